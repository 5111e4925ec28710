/*
 * Supplies a Baidu MapView sized to the full screen width and to the screen height minus the
 * global menu height. getPreferredSpan stores each span in size, and getLayoutParam copies both
 * values out, so both axes must be measured before getLayoutParam is called.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.view.ViewGroup;

import com.baidu.mapapi.MapView;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Global;

public class GmapView extends View {

	
	public GmapView(Element pElem){
		super(pElem);
	}
	
	@Override
	public int getPreferredSpan(int axis, Context context) {
		int ret = 0;
		switch (axis) {
		case 0: {
			size.width_ = Global.screenWidth_;
			ret = size.width_;
			break;
		}
		case 1: {
			size.height_ = Global.screenHeight_
					- Global.getGlobal().menuHeight_;
			ret = size.height_;
			break;
		}
		}

		return ret;
	}
	
	
	@Override
	public int getAlignment(int axis, int defaultAlign) {
		// The caller's default alignment is ignored, and 0 is always passed up instead.
		return super.getAlignment(axis, 0);
	}
	
	@Override
	public android.view.View getView(Context context) {
		MapView mapView = new MapView(context);
		
		return mapView;
	}
	
	
	@Override
	public ViewGroup.LayoutParams getLayoutParam() {
		layoutParams_.width = size.width_;
		layoutParams_.height = size.height_;
		
		return layoutParams_;
	}
	
	
}
