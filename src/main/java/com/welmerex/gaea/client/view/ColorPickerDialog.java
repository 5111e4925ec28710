package com.welmerex.gaea.client.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

/**
 * Colour picker for the hand signature pen: a hue ring around a disc showing the chosen colour.
 * Dragging on the ring picks a colour; tapping the disc reports it to the listener and closes the
 * dialog.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private final OnColorChangedListener listener_;
	private final int initialColor_;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		listener_ = listener;
		initialColor_ = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new HueRingView(getContext(), initialColor_));
	}

	private class HueRingView extends View {
		/** Hues around the ring, clockwise from the right-hand side; the last equals the first. */
		private final int[] hues_ = new int[] { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
				0xFF0000FF, 0xFFFF00FF, 0xFFFF0000 };
		private final Paint ringPaint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint discPaint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final int outerRadius_;
		private final int discRadius_;
		private final float ringWidth_;
		private boolean downOnDisc_ = false;

		HueRingView(Context context, int color) {
			super(context);
			float density = context.getResources().getDisplayMetrics().density;
			outerRadius_ = (int) (110 * density);
			discRadius_ = (int) (36 * density);
			ringWidth_ = 36 * density;
			Shader shader = new SweepGradient(0, 0, hues_, null);
			ringPaint_.setShader(shader);
			ringPaint_.setStyle(Paint.Style.STROKE);
			ringPaint_.setStrokeWidth(ringWidth_);
			discPaint_.setColor(color);
			discPaint_.setStyle(Paint.Style.FILL);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(outerRadius_ * 2, outerRadius_ * 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float r = outerRadius_ - ringWidth_ / 2;
			canvas.translate(outerRadius_, outerRadius_);
			canvas.drawOval(new RectF(-r, -r, r, r), ringPaint_);
			canvas.drawCircle(0, 0, discRadius_, discPaint_);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX() - outerRadius_;
			float y = event.getY() - outerRadius_;
			boolean onDisc = Math.sqrt(x * x + y * y) <= discRadius_;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downOnDisc_ = onDisc;
				if (!onDisc) {
					pickHue(x, y);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!downOnDisc_) {
					pickHue(x, y);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (downOnDisc_ && onDisc) {
					if (listener_ != null) {
						listener_.colorChanged(discPaint_.getColor());
					}
					dismiss();
				}
				break;
			}
			return true;
		}

		/**
		 * The angle of the touch around the centre selects the colour between two neighbouring
		 * hues of the ring.
		 */
		private void pickHue(float x, float y) {
			double unit = Math.atan2(y, x) / (2 * Math.PI);
			if (unit < 0) {
				unit += 1;
			}
			double pos = unit * (hues_.length - 1);
			int i = (int) pos;
			if (i >= hues_.length - 1) {
				i = hues_.length - 2;
			}
			float f = (float) (pos - i);
			int c0 = hues_[i];
			int c1 = hues_[i + 1];
			int color = Color.rgb(mix(Color.red(c0), Color.red(c1), f),
					mix(Color.green(c0), Color.green(c1), f), mix(Color.blue(c0), Color.blue(c1), f));
			discPaint_.setColor(color);
			invalidate();
		}

		private int mix(int a, int b, float f) {
			return a + Math.round((b - a) * f);
		}
	}
}
