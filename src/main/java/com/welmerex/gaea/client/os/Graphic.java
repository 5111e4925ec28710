/*
 * Wraps Canvas drawing so callers pass integer geometry, a colour and a template Paint. Each shape
 * method builds a fresh Paint through copy, so colour and style changes never leak back to the
 * caller. Text drawing and measuring share splitLines and lineHeight. DrawString's layout and
 * MeasureTextHeight's size therefore agree when they get the same Paint, width and wrap setting
 * and lineSpace is 2, the LINE_SPACE that DrawString uses.
 */
package com.welmerex.gaea.client.os;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

/**
 * Drawing helpers for the charts on android.graphics. Shapes are drawn with a copy of the given
 * Paint, so the caller's Paint keeps its style. Alignment codes: 1 centre, 2 right/bottom, any
 * other value left/top. A text rectangle's Y is the baseline of its first line.
 */
public class Graphic {
	/** Pixels between two lines of wrapped text. */
	private static final int LINE_SPACE = 2;

	public Graphic() {
	}

	/**
	 * The Paint copy constructor keeps text size, typeface and flags from paint; only colour and
	 * style are replaced on the copy.
	 */
	private static Paint copy(Paint paint, int color, Paint.Style style) {
		Paint p = new Paint(paint);
		p.setColor(color);
		p.setStyle(style);
		return p;
	}

	/** Draws a line lineWidth pixels wide. */
	public static void DrawLine(int x1, int y1, int x2, int y2, int color, Paint paint, Canvas canvas, int lineWidth) {
		Paint p = copy(paint, color, Paint.Style.STROKE);
		p.setStrokeWidth(lineWidth);
		canvas.drawLine(x1, y1, x2, y2, p);
	}

	/** Draws the outline of a rectangle. */
	public static void DrawRectangle(int x, int y, int width, int height, int color, Paint paint, Canvas canvas) {
		canvas.drawRect(x, y, x + width, y + height, copy(paint, color, Paint.Style.STROKE));
	}

	/**
	 * Takes float sizes, unlike the outline version, so fractional bar lengths are drawn without
	 * rounding.
	 */
	public static void FillRectangle(int x, int y, float width, float height, int color, Paint paint, Canvas canvas) {
		canvas.drawRect(x, y, x + width, y + height, copy(paint, color, Paint.Style.FILL));
	}

	public static void FillRectangle(android.graphics.Rect r, int color, Paint paint, Canvas canvas) {
		canvas.drawRect(r, copy(paint, color, Paint.Style.FILL));
	}

	/** Fills a circle of radius r whose bounding square starts at (x, y). */
	public static void FillCircle(int x, int y, float r, int color, Paint paint, Canvas canvas) {
		// The centre is offset by r from the corner: x 10, y 20, r 5 draws a circle centred at
		// (15, 25).
		canvas.drawCircle(x + r, y + r, r, copy(paint, color, Paint.Style.FILL));
	}

	/** Fills an upward triangle inside the square of side size that starts at (x, y). */
	public static void FillTriangle(int x, int y, float size, int color, Paint paint, Canvas canvas) {
		Path path = new Path();
		// With x 0, y 0 and size 10 the points are (5,0), (10,10) and (0,10); close() adds the
		// last edge back to the apex.
		path.moveTo(x + size / 2, y);
		path.lineTo(x + size, y + size);
		path.lineTo(x, y + size);
		path.close();
		canvas.drawPath(path, copy(paint, color, Paint.Style.FILL));
	}

	/**
	 * Draws text in rect. singleLine keeps it on one line, otherwise it wraps at rect.Width and at
	 * '\n'. With clip the drawing is limited to clipRect.
	 */
	public static void DrawString(String text, Paint paint, int color, Rect_ rect, int alignX, int alignY,
			boolean singleLine, boolean underline, boolean clip, Canvas canvas, Rect_ clipRect) {
		// Null or empty text returns before any save, so the canvas state is left untouched.
		if (text == null || text.length() == 0)
			return;
		Paint p = copy(paint, color, Paint.Style.FILL);
		p.setUnderlineText(underline);
		// With singleLine the whole text stays one line even if it contains '\n' or is wider than
		// rect.
		ArrayList<String> lines = splitLines(text, p, rect.Width, !singleLine);
		int lineHeight = lineHeight(p);
		// Block height is n lines plus n-1 gaps: 3 lines of height 17 give 3*19-2 = 55.
		int textHeight = lines.size() * (lineHeight + LINE_SPACE) - LINE_SPACE;
		int y = rect.Y;
		// Vertical alignment shifts the first baseline: rect.Height 100, textHeight 55 and alignY
		// 1 add 22.
		if (alignY == 1)
			y += (rect.Height - textHeight) / 2;
		else if (alignY == 2)
			y += rect.Height - textHeight;
		if (clip && clipRect != null) {
			// The same condition guards save and restore, so they always stay paired.
			canvas.save();
			canvas.clipRect(clipRect.X, clipRect.Y, clipRect.X + clipRect.Width, clipRect.Y + clipRect.Height);
		}
		for (String line : lines) {
			int w = getFontWidth(line, p);
			int x = rect.X;
			// Each line is aligned on its own width, so wrapped lines centre separately; a line
			// wider than rect gets a negative offset under centre or right alignment.
			if (alignX == 1)
				x += (rect.Width - w) / 2;
			else if (alignX == 2)
				x += rect.Width - w;
			canvas.drawText(line, x, y, p);
			y += lineHeight + LINE_SPACE;
		}
		if (clip && clipRect != null)
			canvas.restore();
	}

	/**
	 * Size of text drawn with paint: wrapped at maxWidth when wrap is set, lineSpace pixels
	 * between lines.
	 */
	public static Size MeasureTextHeight(String text, Paint paint, int maxWidth, boolean wrap, int lineSpace) {
		// Null text is measured as one empty line: width 0 and the height of a single line.
		ArrayList<String> lines = splitLines(text == null ? "" : text, paint, maxWidth, wrap);
		int width = 0;
		for (String line : lines)
			width = Math.max(width, getFontWidth(line, paint));
		return new Size(width, lines.size() * (lineHeight(paint) + lineSpace) - lineSpace);
	}

	public static int getFontWidth(String text, Paint paint) {
		// Rounds up, so a measured 12.2 px reports 13; null text measures 0.
		return text == null ? 0 : (int) Math.ceil(paint.measureText(text));
	}

	/** Height of one line of text of size fontSize. */
	public static int getSingleHeight(int fontSize) {
		// A default Paint is used, so the result is for the default typeface.
		Paint p = new Paint();
		p.setTextSize(fontSize);
		return lineHeight(p);
	}

	/** Height of one line of text of size fontSize in the typeface of paint. */
	public static int getSingleHeight(int fontSize, String text, Paint paint) {
		// Copies paint for its typeface and flags; text does not affect the result.
		Paint p = new Paint(paint);
		p.setTextSize(fontSize);
		return lineHeight(p);
	}

	/** Width of text at size fontSize. */
	public static int getSingleWidth(int fontSize, String text) {
		Paint p = new Paint();
		p.setTextSize(fontSize);
		return getFontWidth(text, p);
	}

	private static int lineHeight(Paint p) {
		Paint.FontMetrics fm = p.getFontMetrics();
		// Ascent to descent, rounded up; font leading is not included.
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	private static ArrayList<String> splitLines(String text, Paint p, int maxWidth, boolean wrap) {
		ArrayList<String> lines = new ArrayList<String>();
		// Without wrap the text is returned whole as one line, newlines included.
		if (!wrap) {
			lines.add(text);
			return lines;
		}
		// Limit -1 keeps trailing empty strings, so "a\n" gives two lines, the second empty.
		for (String part : text.split("\n", -1)) {
			do {
				// breakText counts the characters that fit in maxWidth; Math.max(1, ...) takes at
				// least one character so a glyph wider than maxWidth still advances and the loop
				// ends. maxWidth 0 or less turns width wrapping off.
				int n = part.length() == 0 ? 0
						: Math.max(1, maxWidth > 0 ? p.breakText(part, true, maxWidth, null) : part.length());
				lines.add(part.substring(0, n));
				part = part.substring(n);
			} while (part.length() > 0);
		}
		return lines;
	}
}
