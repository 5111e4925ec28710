/*
 * Sets up a text view's size and colour, plus underline or strike-through through its paint flags.
 * CSS can change the underline later through setLine.
 */
package com.welmerex.gaea.client.html.customview;

import android.content.Context;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * Text view of a text run (LabelView). It takes the run's size and colour, is underlined when
 * asked (or when the style has the underline bit 8), and is struck through when the font flag
 * has the strike bits (0xc) set.
 */
public class MyLabelTextView extends TextView {

	public MyLabelTextView(Context context, boolean underline, int style, int size, int color, int flag) {
		super(context);
		// setTextSize with one argument takes scaled pixels, so size follows the user's font
		// scale.
		setTextSize(size);
		setTextColor(color);
		int flags = getPaintFlags();
		// The check style > 0 keeps negative values out, because their set sign bits would
		// otherwise pass the bit-8 test.
		if (underline || (style > 0 && (style & 8) != 0)) {
			flags |= Paint.UNDERLINE_TEXT_FLAG;
		}
		// Either the 4 or the 8 bit of flag is enough; for example, flag 4 strikes the text
		// through.
		if ((flag & 0xc) != 0) {
			flags |= Paint.STRIKE_THRU_TEXT_FLAG;
		}
		setPaintFlags(flags);
	}

	/**
	 * Applies a CSS text decoration: 8 underlines, 0 removes the underline, -1 (none given)
	 * leaves it as it is.
	 */
	public void setLine(int line) {
		if (line == 8) {
			setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		} else if (line == 0) {
			setPaintFlags(getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
		}
		// Redraws even when line left the flags unchanged.
		invalidate();
	}
}
