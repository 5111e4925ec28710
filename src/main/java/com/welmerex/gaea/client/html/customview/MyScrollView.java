/*
 * A nested ScrollView that takes over the page scroll view's touches while it is being touched. On
 * ACTION_DOWN it registers itself as the touch listener of page_.pageSv. onTouch then
 * re-dispatches pageSv events here, with coordinates mapped into this view. ACTION_UP removes the
 * listener again. In table mode a scroll-position check and the parity of timer decide whether to
 * take over.
 */
package com.welmerex.gaea.client.html.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.os.Global;

public class MyScrollView extends ScrollView implements View.OnTouchListener{
	HtmlPage page_ = null;
	private int timer = 0;
	private boolean isTable;
	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyScrollView(Context context,boolean istable, HtmlPage page) {
		super(context);
		page_ = page;
		isTable = istable;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int[] location = new int[2];
		this.getLocationInWindow(location);
		Context con = this.getContext();
		// The same offset as the hand-sign mapping: the status, title and header height less the
		// view's window position. The context must be a PageActivity.
		int itop = Global.screenHeight_-Global.screenDrawH+((PageActivity)con).titleHeight+((PageActivity)con).headerHeight;
		if(v==page_.pageSv){
			return this.dispatchTouchEvent(MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), event.getX()-location[0], event.getY()+itop-location[1], event.getMetaState()));
		}
		return true;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Table mode takes over only while the content is not scrolled to the bottom. At the
			// top (scrollY 0), timer 0 registers and becomes 1. The next down at the top finds
			// timer odd, so it breaks without registering or counting. Once scrolled, it registers
			// again and timer becomes 2.
			if(isTable){
	            if(this.getScrollY()+this.getHeight() < this.computeVerticalScrollRange()) {
	            	if (timer % 2 == 0 || this.getScrollY() != 0 
	            			|| (timer % 2 == 1 && this.getScrollY() != 0)) {
	            		page_.pageSv.setOnTouchListener(this);
					} else if (timer % 2 == 1) {
						break;
					}
	            	timer++;
				}
			}else{
				page_.pageSv.setOnTouchListener(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			page_.pageSv.setOnTouchListener(null);
			break;
			
		// ACTION_CANCEL is consumed here and never reaches the ScrollView.
		case MotionEvent.ACTION_CANCEL:
			return true;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		}
		
		return super.dispatchTouchEvent(ev);
	}
}
