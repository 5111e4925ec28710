/*
 * Draws a cell frame over the children after they have been drawn.
 */
package com.welmerex.gaea.client.html.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.LinearLayout;

/**
 * Layout of a table cell (TdView): a LinearLayout that draws a frame border pixels wide in
 * borderColor around its content; no frame when border is 0 or less.
 */
public class MyLinearLayout extends LinearLayout {
	private final int border_;
	private final Paint paint_ = new Paint();

	public MyLinearLayout(Context context, int border, int borderColor) {
		super(context);
		border_ = border;
		paint_.setColor(borderColor);
		paint_.setStyle(Paint.Style.STROKE);
		// A negative border becomes a stroke width of 0.
		paint_.setStrokeWidth(Math.max(border, 0));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The frame is drawn after the children, so it lies on top of them.
		super.dispatchDraw(canvas);
		if (border_ > 0) {
			// A stroke is centred on its rectangle, so insetting by half its width keeps it inside
			// the view. A border of 4 draws at 2 and width - 2, which covers pixels 0 to width.
			float half = border_ / 2f;
			canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint_);
		}
	}
}
