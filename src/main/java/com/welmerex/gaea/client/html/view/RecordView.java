/*
 * Builds a fixed recorder panel: a title strip, an empty middle area, and a bottom bar with play,
 * stop, record and save icons. getPreferredSpan claims the full screen width and the screen height
 * minus the menu height. getLayoutParam copies those cached sizes, so it must run after
 * getPreferredSpan. getTimestr formats a time in seconds and resets status_ to WAIT_ING once the
 * time reaches duration_.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

public class RecordView extends View {


	/**
	 * Status codes held in status_; WAIT_ING is the starting value and the one getTimestr falls
	 * back to.
	 */
	public static final int PLAY_ING=0;
	public static final int RECORD_ING=1;
	public static final int STOP_ED=2;
	public static final int SAVE_D=3;
	public static final int WAIT_ING=-1;

	public static final int DEFAULT_HEIGHT=Utils.getScreenHeightNum(80);	


	private int duration_;

	private int status_=WAIT_ING;


	public RecordView(Element pElem) {	
		super(pElem);


	}

	@Override
	public int getPreferredSpan(int axis,Context context) {	
		switch (axis) {
		case 0:
			size.width_ = Global.screenWidth_;
			return size.width_;

		case 1:
			size.height_ = Global.screenHeight_ - Global.getGlobal().menuHeight_;
			return size.height_;
		}

		return 0;
	}

	/**
	 * Ignores the caller's default alignment and always asks the base class with 0.
	 */
	@Override
	public int getAlignment(int axis,int defaultalignment) {
		return super.getAlignment(axis, 0);
	}



	/**
	 * Formats whole seconds as zero-padded minutes and seconds joined by " : ". For example, 125
	 * gives "02 : 05" and 7 gives "00 : 07". Minutes are not capped, so 6000 gives "100 : 00".
	 */
	public String getTimestr(int time){
		// Side effect: any time at or past duration_ puts status_ back to WAIT_ING.
		if(time>=duration_){
			//播放完毕
			status_=WAIT_ING;
		}
		StringBuffer str=new StringBuffer();
		if(time>=60){
			//大于1分钟
			int min=time/60;
			if(min<10){
				str.append("0").append(min).append(" : ");
			}else{
				str.append(min).append(" : ");
			}

			int second=time-min*60;
			if(second<10){
				str.append("0").append(second);
			}else{
				str.append(second);
			}

		}else{
			str.append("00").append(" : ");
			if(time<10){
				str.append("0").append(time);
			}else{
				str.append(time);
			}
		}
		return str.toString();

	}

	@Override
	public android.view.View getView(Context context) {
		// The title strip is added with param1 (240 by 27), which replaces the 320 by 27 params
		// set on it just before.
		LinearLayout.LayoutParams param1=new LinearLayout.LayoutParams(240,27);

		LinearLayout outerLayout = new LinearLayout(context);
		outerLayout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout.LayoutParams outerLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		outerLayout.setLayoutParams(outerLp);
		
		

		LinearLayout ltitle = new LinearLayout(context);
	    ltitle.setLayoutParams(new LinearLayout.LayoutParams(320, 27));
	    ltitle.setBackgroundResource(R.drawable.title);
	    outerLayout.addView(ltitle, param1);
		
	    LinearLayout lmiddle = new LinearLayout(context);
	    LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    
	    outerLayout.addView(lmiddle, param3);
	    
		LinearLayout lbottom = new LinearLayout(context);
		lbottom.setBackgroundResource(R.drawable.menubar_desktopview);
		lbottom.setOrientation(LinearLayout.HORIZONTAL);
		lbottom.setGravity(Gravity.CENTER_HORIZONTAL);
		
		//播放
		ImageView iv1 = new ImageView(context);
		iv1.setImageResource(R.drawable.play);
		lbottom.addView(iv1);
		//停止
		ImageView iv2 =new ImageView(context);
		iv2.setImageResource(R.drawable.stop);
		lbottom.addView(iv2);
		//录音
		ImageView iv3 =new ImageView(context);
		iv3.setImageResource(R.drawable.record);
		lbottom.addView(iv3);
		//保存
		ImageView iv4 =new ImageView(context);
		iv4.setImageResource(R.drawable.save);
		lbottom.addView(iv4);
	    // The bottom bar is fixed at 320 by 35 pixels and is not scaled to the screen.
	    LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(320,35);
		outerLayout.addView(lbottom, param2);
		
		return outerLayout;
	}
	@Override
	public ViewGroup.LayoutParams getLayoutParam() {
		layoutParams_.width = size.width_;
		layoutParams_.height = size.height_;
		return layoutParams_;
	}


}
