/*
 * Shows a toast-like message by inflating a layout into a full-screen PopupWindow centred on the
 * activity's decor view, then hides it after a delay posted to a shared handler. setText and
 * setDuration should be called before show, which builds a new popup on every call. When isBlock
 * is set, tapping the content closes it early and cancels the pending hide.
 */
package com.welmerex.gaea.client.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

public class CustomToast{
	
	private long mDuration =1500;
	private Context mContext;
	private View contentView;
	private PopupWindow popup;
	
	public CustomToast(Context context){
		// A null context falls back to the top activity; show casts the context to Activity, so it
		// must be one.
		if(context!=null)
			mContext =context;
		else
			mContext=AppActivityManager.getTopActivity();
		LayoutInflater inflater_ = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater_.inflate(R.layout.toast_view, null);
	}
	
	public void setText(String text) {
		 TextView tv=(TextView)contentView.findViewById(R.id.toast_tv);
		 tv.setText(text);
	}
	
	public void setDuration(long duration) {
		// Values of zero or less are ignored and larger ones are capped at 15000 ms; for example
		// 20000 becomes 15000.
		if(duration>0)
			mDuration=Math.min(duration, 15000);
	}
	
	public void show(boolean isBlock){
		
		popup = new PopupWindow(contentView,Global.screenWidth_,Global.screenHeight_);
		popup.setAnimationStyle(android.R.style.Animation_Toast);
		
		popup.setFocusable(true);
		popup.showAtLocation(((Activity)mContext).getWindow().getDecorView(),Gravity.CENTER,0,0);
		if(isBlock){
			contentView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Removing the queued hide keeps it from running dismiss a second time after
					// the tap.
					Utils.openPageHander.removeCallbacks(hideToast);
					if(mContext==null||((Activity)mContext).isFinishing())
					   return;
					popup.dismiss();
				}
			});
		}
		Utils.openPageHander.postDelayed(hideToast, mDuration);
	}
	
	
	private Runnable hideToast= new Runnable() {
		@Override
		public void run() {
			if(mContext==null||((Activity)mContext).isFinishing())
			   return;
			popup.dismiss();
		}
	};
}
