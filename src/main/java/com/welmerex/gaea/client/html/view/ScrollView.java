/*
 * Wraps this block's content view in a MyScrollView and forwards touch gestures to the activity's
 * scroll view with id R.id.scrollView, shifting coordinates into that view's space. getView must
 * run first with an Activity context, since dispatchTouchEvent and clear cast context_ to
 * Activity. An ACTION_DOWN registers this object as the outer scroll view's touch listener, so
 * later events come back through onTouch. ACTION_UP and ACTION_CANCEL call clear, which detaches
 * the listener again.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.customview.MyScrollView;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.CSSUtil;

public class ScrollView extends  BlockView implements android.view.View.OnTouchListener {
	
	public Context context_;

    private boolean touchable = true; 
    public ScrollView(Element pElem) {
        super(pElem);
        
    }
    
    /**
     * Axis 0 uses the CSS width measured against the screen width, falling back to the full screen
     * width. Axis 1 uses the CSS height, then a positive visible height, then the content height.
     * Positive CSS values are also stored into contentSize_, and any other axis returns 0.
     */
    public int getPreferredSpan(int axis, Context context) {
        int result = 0;
        
        switch (axis) {
        case 0: // horizontal axis
            
            int wsize = cssTable_.getStyleWidth(Global.screenWidth_);
            if (wsize > 0) {
                contentSize_.width_ = wsize;
                result = contentSize_.width_;
            } else {
                result = Global.screenWidth_;
            }
            
            break;
            
        case 1: // vertical axis
            
            int hsize = cssTable_.getStyleHeight(0);
            
            if (hsize > 0) {
                contentSize_.height_ = hsize;
                result = contentSize_.height_;
            } else {
                result = visiableSize_.height_ > 0? 
                        visiableSize_.height_ : contentSize_.height_;
            }

            break;
        default:
            break;
        }
        
        return result;
    }
    

    public android.view.View getView(Context context) {
    	
    	// Copies this block's CSS line height into the static CSSUtil.lingHeight before
    	// super.getView builds the content, so the value is shared by every view rather than kept
    	// per view.
    	CSSUtil.lingHeight = cssTable_.getlineheight();
    	
    	// Stored for dispatchTouchEvent and clear, which look the outer scroll view up through
    	// this Activity.
    	context_ = context;

        MyScrollView sv = new MyScrollView(context, false, getPage());
        
        sv.setFadingEdgeLength(0);
        
        android.view.View sView = super.getView(context);

        ViewGroup.LayoutParams viewLayout = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        
        
        // The content's background is moved onto the scroll container and the content is made
        // transparent, so the container paints it once and it is not drawn on the scrolled child.
        if (sView != null) {
            sv.addView(sView, viewLayout);
            
            sv.setBackgroundDrawable(sView.getBackground());
            sView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }
        
        return sv;
    }
    
    public ViewGroup.LayoutParams getLayoutParam() {
    	return super.getLayoutParam();
    }
    
	public boolean onTouch(android.view.View v, MotionEvent event) {
		if(v instanceof android.widget.ScrollView)
		{
			if(!isTouchable())return false;
			
			
			// Re-dispatches a copy shifted into the outer view's coordinates: x minus v's left
			// edge, and y plus v's scroll offset minus its top. For example, y=50 with top 20 and
			// scrollY 100 becomes 130.
			dispatchTouchEvent(MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
					event.getAction(), event.getX() - v.getLeft(),
					event.getY() + v.getScrollY() - v.getTop(), event.getMetaState()));
		}
		
		// Returns true in every case, so each event that reaches this listener is consumed,
		// including events from views that are not ScrollViews.
		return true;
	}
	
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		boolean result;
		
		// The outer view is looked up again on each event. If it is absent, the method returns
		// false and leaves the gesture state unchanged.
		android.widget.ScrollView listView = (android.widget.ScrollView) ((Activity) context_).findViewById(R.id.scrollView);
        
		if(listView == null)
		{
			result = false;
			return result;
		}
		
		switch(ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				oldy = ev.getY();
				direction = "";
				listView.setOnTouchListener(this);	
			
			    break;
			    
			case MotionEvent.ACTION_MOVE:
				
				// The direction is fixed once per gesture, by the first move whose y differs from
				// the down y. A larger y gives "down". An equal y leaves it empty until a later
				// move.
				if(direction.equals(""))
				{
					if(oldy< ev.getY())direction = "down";
					else if(oldy>ev.getY())direction = "up";
				}
				
				break;
			case MotionEvent.ACTION_UP:
				clear();						
				break;
			case MotionEvent.ACTION_CANCEL:
			
				// A cancel while touchable with simulate false returns true and keeps the listener
				// attached, without forwarding the event. Every other cancel clears the state and
				// is forwarded.
				if (isTouchable())
				{
					if(simulate)						
					{
						clear();
						simulate = false;
					}
					else
					{
						result = true;
						return result;
					}
				}
				else
				{
					clear();
				}
				
				break;
			default:
				break;
		}
		 
		// All paths that did not return early forward the original, untranslated event to the
		// outer scroll view.
		result = listView.dispatchTouchEvent(ev); 
		
		return result;
	}


	float oldy = 0.0f;
	boolean simulate = false;
	
	void clear()
	{
		android.widget.ScrollView listView = (android.widget.ScrollView) ((Activity) context_).findViewById(R.id.scrollView);
		if (listView != null) {
			listView.setOnTouchListener(null);
		}
		oldy = 0.0f;
		direction = "";
	}
	
	String direction = "";

    public boolean isTouchable() {
		return touchable;
	}

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}
}
