/*
 * Adds an optional gray frame to a plain TextView, drawn on top of the text.
 */
package com.welmerex.gaea.client.html.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * Text view of a menu (MenuView) that draws a one-pixel gray frame when border is set.
 */
public class MyTextView extends TextView {
	private final boolean border_;
	private final Paint paint_ = new Paint();

	public MyTextView(Context context, boolean border) {
		super(context);
		border_ = border;
		paint_.setColor(Color.GRAY);
		paint_.setStyle(Paint.Style.STROKE);
		paint_.setStrokeWidth(1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (border_) {
			// The half-pixel inset centres the one-pixel stroke on the outermost row and column of
			// pixels, so the frame is not clipped at the edges.
			canvas.drawRect(0.5f, 0.5f, getWidth() - 0.5f, getHeight() - 0.5f, paint_);
		}
	}
}
