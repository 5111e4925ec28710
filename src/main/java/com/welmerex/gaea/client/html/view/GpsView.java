/*
 * Shows a GPS result in a bold, black-on-white TextView and builds the form value from a position
 * fix. Callers first set latitude, longitude and time through the setters, then call
 * executeSuccess. That call turns the coordinates into degree.minute.second text and sets the
 * status to 1. getValue returns this string only while the TextView exists and the status is 1,
 * and returns "0,0" otherwise. Text passed to setValue before getView runs is kept in text_ and
 * applied when the view is built.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.Gravity;
import android.widget.TextView;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Size;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GpsView extends View {
	public TextView view;
	private int padtop = 0;
	private int padbottom = 0;
	/**
	 * Starts at -1 and is set to 1 by executeSuccess. Nothing in this class resets it, and
	 * executeError leaves it unchanged.
	 */
	private int status_;
	private double latitude_;
	private double longitude_;
	private long postime_;
	private String addresses_;
	private String m_strOnSuccess;
	private String m_strOnError;

	public String text_;

	public GpsView(Element pElem) {
		super(pElem);
		size = new Size(-1, -1);
		isFocus_ = false;
		status_ = -1;
		addresses_="";
		setPropertiesFromAttributes();
	}

	public void setPropertiesFromAttributes() {
		AttributeSet attrSet = getAttributes();
		name_ = attrSet.getAttribute_Str(HtmlConst.attrIdToName(200), "");
		value_ = attrSet.getAttribute_Str(HtmlConst.attrIdToName(201), "0,0");
		type_ = attrSet.getAttribute_Str(HtmlConst.attrIdToName(204), "");
		id_ = attrSet.getAttribute_Str(HtmlConst.attrIdToName(228), "");
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		int retSize = 0;
		switch (axis) {
		case 0: {
			int cssWidth = cssTable_.getStyleWidth(Global.screenWidth_);
			if (cssWidth > 0) {// css width
				size.width_ = cssWidth;
				retSize = size.width_;
			} else {
				// Unlike the CSS branch, this fallback width is returned without being stored, so
				// size.width_ keeps its previous value (-1 from the constructor).
				retSize = Global.screenWidth_ - 20;
			}
			break;
		}
		case 1: {
			int cssHeight = cssTable_.getStyleHeight(0);
			if (cssHeight > 0) {
				size.height_ = cssHeight;
			} else {
				// With no CSS height, the box is 60 pixels tall.
				size.height_ = 60;

			}
			retSize = size.height_;
			break;
		}
		}

		return retSize;
	}

	@Override
	public int getAlignment(int axis, int defaultAlign)
	{
		return super.getAlignment(axis, 0);
	}
	@Override
	public android.view.View getView(Context context) {
		view = new TextView(context);
		view.setBackgroundColor(Color.WHITE);
		view.setText(text_);
		view.setId(this.viewId);
		view.setTextColor(Color.BLACK);
		view.setGravity(Gravity.LEFT);
		Typeface typeface = Typeface.defaultFromStyle(Typeface.BOLD);
		TextPaint tp = view.getPaint();
		tp.setFakeBoldText(true);
		view.setTypeface(typeface);
		
	   // The stored top padding is used only when the stored top and bottom are both nonzero. The
	   // bottom padding applied is 0 in either branch.
	   if (padtop != 0 &&padbottom!=0) {
			view.setPadding(3, padtop, 2, 0);
		} else {
			view.setPadding(3, 1, 2, 0);
		}
		return view;
	}

	public void setValue(String text) {
		if (view != null) {
			view.setText(text);
		} else {
			this.text_ = text;
		}
	}

	public void setPadding(int left, int top, int right, int bottom) {
		padtop = top;
		padbottom=bottom;
	}

	 public String getErrorMessage() { 	 
	        return  m_strOnError;	 
	    } 
	 
	 public String getSuccessMessage() { 
 	 
	        return  m_strOnSuccess;	 
	    } 
	 
	 @Override
	 public String getValue() { 
		 if(view==null||status_!=1){
			 return "0,0";
		 }
		 return  value_;	 
	    } 
	 
	

	public void executeSuccess() {
		status_=1;
		// Degrees, minutes and seconds come from truncating the value and scaling the remainder by
		// 60. For example, 31.5125 gives 31, then 0.5125*60=30.75 gives 30, then 0.75*60=45 gives
		// 45, so the text is "31.30.45". A negative value truncates toward zero, so the minute and
		// second parts come out negative as well.
		int iLatD =(int)latitude_;
		double fLatd =(latitude_-iLatD)*60;
		int iLatF =(int)fLatd;
		double fLatM =(fLatd-iLatF)*60;
		int iLatM = (int)fLatM;
		
		int iLonD =(int)longitude_;
		double fLond =(longitude_-iLonD)*60;
		int iLonF =(int)fLond;
		double fLonM =(fLond-iLonF)*60;
		int iLonM =(int)fLonM;

		// postime_ is read as milliseconds since the epoch and formatted in the default time zone.
		// The final value_ has the shape "lat|lon|yyyy-MM-dd HH:mm:ss".
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(postime_);
		String posttimes = sf.format(mCalendar.getTime());
		value_="";
		value_ += iLatD+"."+iLatF+"."+iLatM+"|";
		value_ += iLonD+"."+iLonF+"."+iLonM+"|";
		value_ += posttimes;
	}

	public void executeError() {

	}
	
	public void setLatitude(double values) {
		this.latitude_=values;
	}
	
	public void setLongitude(double values) {
		this.longitude_=values;
	}
	
	public void setPostime(long values) {
		this.postime_=values;
	}
	
	public void setAddresses(String values) {
		this.addresses_=values;
	}

	
    
	/**
	 * Text is written only to a view that already exists. Before getView runs, the text is
	 * dropped, unlike in setValue.
	 */
	public void setReuslt(String str){
    	if(view != null)
    	{
    		view.setText(str);
    	}
    }

}
