/*
 * A ListView placed inside the activity's R.id.scrollView. On ACTION_DOWN, if isScrolled is true,
 * it becomes the scroll view's touch listener; the scroll view's events are then re-dispatched
 * here, shifted by this list's position and the scroll offset. It records the down and up Y and
 * the first vertical direction of a drag. clear() removes the listener on ACTION_UP and on some
 * cancels.
 */
package com.welmerex.gaea.client.html.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import com.welmerex.gaea.client.R;

public class MyTouchListView extends ListView implements View.OnTouchListener {

	private boolean touchable = true;
	boolean isScrolled = true;	

	public void setScrolled(boolean isScrolled) {
		this.isScrolled = isScrolled;
	}

	float oldy = 0;
	float getmoursedownY;
	float getmourseupY;

	public float getGetmoursedownY() {
		return getmoursedownY;
	}

	public float getGetmourseupY() {
		return getmourseupY;
	}

	String direction = "";
	public MyTouchListView(Context context) {
		super(context);

	}

	public MyTouchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// When not touchable, it returns false so the scroll view handles the event itself.
		// Otherwise it subtracts left and top and adds the scroll view's scrollY.
		if(v instanceof ScrollView) {
			if (!isTouchable()) {
				return false;
			}
			this.dispatchTouchEvent(MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), event.getX()-this.getLeft(), event.getY()+v.getScrollY()-this.getTop(), event.getMetaState()));
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xFF000000);
	}
	boolean simulate = false;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			oldy = ev.getY();
			getmoursedownY = ev.getY();
			direction = "";
			// The context must be an Activity. When isScrolled is false, any listener left from an
			// earlier gesture is removed.
			ScrollView sv = ((ScrollView)((Activity)getContext()).findViewById(R.id.scrollView));
			if(sv != null){
				if (isScrolled) {
					sv.setOnTouchListener(MyTouchListView.this);
				} else {
					sv.setOnTouchListener(null);
				}
			}

			break;
		case MotionEvent.ACTION_MOVE:
			getmourseupY = ev.getY();
			// The direction is fixed by the first move that changes Y; "down" means Y grew.
			// Example: down at 100, move to 120 gives "down".
			if (direction.equals("")) {
				if (oldy < ev.getY()) {
					direction = "down";
				} else if (oldy > ev.getY()) {
					direction = "up";

				}
			}
			break;
		case MotionEvent.ACTION_UP:
			getmourseupY = ev.getY();
			clear();
			break;
		// While touchable, and with simulate false, a cancel is consumed and never reaches the
		// ListView. Otherwise it clears state and passes on.
		case MotionEvent.ACTION_CANCEL:
			if (!isTouchable()) {
				clear();
				break;
			}
			if(simulate) {
				clear();
				simulate=false;
				break;
			}

			return true;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	void clear() {
		ScrollView sv2 = ((ScrollView)((Activity)getContext()).findViewById(R.id.scrollView));
		if(sv2 != null){
			sv2.setOnTouchListener(null);
		}
		oldy = 0;
		direction = "";
	}

	public boolean isTouchable() {
		return touchable;
	}

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}
}
