/*
 * Animates a TextView's content by scrolling it a fixed step on each tick, posted to the view's
 * own message queue. startScroll resets the pass state and posts the first tick. Each tick
 * recomputes its bounds from the current size and text, moves offset_, handles the end of a pass
 * and posts the next tick. Detaching cancels the pending tick and attaching posts it again, so
 * ticks run only while the view is in a window and running_ is set.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.widget.TextView;

/**
 * Text view of a marquee. startScroll moves the text across the view in the entity's direction,
 * a few pixels per tick; the tick delay follows the duration (a longer duration scrolls slower).
 * "scroll" restarts the text from the far side after each pass, "alternate" bounces it between
 * the edges. A positive loop count stops after that many passes and puts the text back in place.
 */
public class ScrollTextView extends TextView {
	private static final int STEP = 2;

	private final MarqueeEntity entity_;
	private int duration_ = 500;
	private boolean running_ = false;
	private boolean started_ = false;
	/**
	 * Position of the text along the scroll axis; sign_ is its direction of travel and passes_
	 * counts the passes completed since startScroll.
	 */
	private int offset_ = 0;
	private int sign_ = -1;
	private int passes_ = 0;

	private final Runnable ticker_ = new Runnable() {
		@Override
		public void run() {
			tick();
		}
	};

	public ScrollTextView(Context context, MarqueeEntity entity) {
		super(context);
		entity_ = entity;
		setHorizontallyScrolling(true);
	}

	/**
	 * @param duration milliseconds for 25 ticks of the scroll
	 */
	public void setDuration(int duration) {
		duration_ = duration;
	}

	public void startScroll() {
		removeCallbacks(ticker_);
		running_ = true;
		started_ = false;
		passes_ = 0;
		postDelayed(ticker_, tickDelay());
	}

	private int tickDelay() {
		// With the default 500 ms, each tick waits 20 ms. Durations below 250, including zero or
		// negative ones, are clamped to a 10 ms tick.
		return Math.max(10, duration_ / 25);
	}

	private boolean isVertical() {
		String dir = entity_.getDirection();
		return "up".equals(dir) || "down".equals(dir);
	}

	private boolean isAlternate() {
		return entity_.getIsalternate() || "alternate".equals(entity_.getBehavior());
	}

	/** Room along the scroll axis: the inner view size. */
	private int room() {
		if (isVertical()) {
			return getHeight() - getPaddingTop() - getPaddingBottom();
		}
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	/** Text length along the scroll axis. */
	private int extent() {
		if (isVertical()) {
			return getLineHeight() * Math.max(1, getLineCount());
		}
		CharSequence text = getText();
		return (int) getPaint().measureText(text == null ? "" : text.toString());
	}

	private void tick() {
		if (!running_) {
			return;
		}
		int room = room();
		if (room <= 0) {
			// Not laid out yet.
			postDelayed(ticker_, tickDelay());
			return;
		}
		int extent = extent();
		String dir = entity_.getDirection();
		// Text moving toward smaller offsets for left and up, larger for right and down.
		boolean backward = !("right".equals(dir) || "down".equals(dir));
		int low, high;
		// In alternate mode the text stays inside the view. With room 300 and extent 500 the
		// offset runs from -200 to 0, so each end of the text can reach an edge; with extent 100
		// it runs from 0 to 200. Otherwise the text runs from fully off one side (-extent) to
		// fully off the other (room).
		if (isAlternate()) {
			low = Math.min(0, room - extent);
			high = Math.max(0, room - extent);
		} else {
			low = -extent;
			high = room;
		}
		// The first tick that has room picks the starting bound: backward motion starts at high
		// and moves down, forward motion starts at low and moves up.
		if (!started_) {
			started_ = true;
			offset_ = backward ? high : low;
			sign_ = backward ? -1 : 1;
		}
		offset_ += sign_ * STEP;
		// Crossing either bound completes one pass.
		if (offset_ < low || offset_ > high) {
			passes_++;
			int loop = entity_.getLoop();
			if (loop > 0 && passes_ >= loop) {
				running_ = false;
				scrollTo(0, 0);
				return;
			}
			if (isAlternate()) {
				sign_ = -sign_;
				// Clamps to the bound that was crossed, then travels back the other way.
				offset_ = offset_ < low ? low : high;
			} else {
				offset_ = backward ? high : low;
			}
		}
		if (isVertical()) {
			// scrollTo moves the viewport rather than the text, so the offset is negated.
			scrollTo(0, -offset_);
		} else {
			scrollTo(-offset_, 0);
		}
		postDelayed(ticker_, tickDelay());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (running_) {
			removeCallbacks(ticker_);
			postDelayed(ticker_, tickDelay());
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(ticker_);
		super.onDetachedFromWindow();
	}
}
