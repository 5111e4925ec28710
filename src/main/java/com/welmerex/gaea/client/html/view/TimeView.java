/*
 * Renders a form time field as a centred button showing the time as hh:mm:ss, and opens a 24-hour
 * TimePickerDialog when it is tapped. The constructor parses the value attribute into mHour,
 * mMinutes and mSeconds, falling back to the current clock time. The picker callback stores the
 * chosen hour and minute and calls updateDisplay. When the value really changed, updateDisplay
 * rewrites the button text and the element attribute and opens the onchange link. focus, blur and
 * updateDisplay use the button made by getView, so getView has to run first.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.KeyValueList;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.Utils;

import java.util.Calendar;

public class TimeView extends View {

	/**
	 * 小时
	 */
	private int mHour = -1;

	/**
	 * 分钟
	 */
	private int mMinutes = 0;

	/**
	 * 秒数
	 */
	private int mSeconds = 0;

	/**
	 * Returned by getAlt and written to the element by setAlt; no other code here reads it.
	 */
	private String alt_;

	/**
	 * If non-blank, it is resolved with getUrlPath and opened as a link in target_ whenever the
	 * picked time differs from the previous value.
	 */
	public String onchange_;

	public String target_;

	private Button time = null;

	/**
	 * Created on the first tap, seeded with the current mHour and mMinutes. It is set back to null
	 * after a time is picked, so the next tap builds a fresh dialog that starts at the new time.
	 */
	private TimePickerDialog timeDialog = null;

	/**
	 * Holds value_ as it was when the button was tapped; updateDisplay compares against it after
	 * trimming, so picking the same time again does nothing.
	 */
	private String preValue = "";

	public TimeView(Element pElem) {
		super(pElem);
		value_ = "";
		target_ = "_blank";
		// Both sides stay -1 until getPreferredSpan measures or reads a CSS size.
		size = new Size(-1, -1);
		setPropertiesFromAttributes();
	}

	private void setPropertiesFromAttributes() {
		AttributeSet set = getAttributes();
		value_ = set.getAttribute_Str(HtmlConst.attrIdToName(201), "");
		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(228), "");
		type_ = set.getAttribute_Str(
				HtmlConst.attrIdToName(204), "timeview");
		name_ = set.getAttribute_Str(HtmlConst.attrIdToName(200), "");
		isReadOnly_ = set.getAttribute_Bool(HtmlConst.attrIdToName(215), false);
		onchange_ = set.getAttribute_Str(HtmlConst.attrIdToName(220), "");
		target_ = set.getAttribute_Str(HtmlConst.attrIdToName(234), "_blank");
		isDisabled_ = set.getAttribute_Bool(HtmlConst.attrIdToName(222), false);
		
		try {
			// Only a non-blank value is parsed; a blank value leaves mHour at -1, so the clock
			// fallback below runs but value_ stays blank.
			if(value_.trim().length()>0){
				String[] strs = value_.toString().split(":");
				// Exactly three colon-separated parts are required: "9:05:30" gives 9, 5, 30,
				// while "09:05" resets to the -1 sentinel. A non-numeric part makes
				// Integer.valueOf throw, and the catch below also resets.
				if (strs.length == 3) {
					mHour = Integer.valueOf(strs[0]);
					mMinutes = Integer.valueOf(strs[1]);
					mSeconds = Integer.valueOf(strs[2]);
					// Accepted ranges are hours 0 to 24 and minutes and seconds 0 to 59; anything
					// else falls back to the sentinel.
					if (mHour < 0 || mHour > 24 || mMinutes < 0
							|| mMinutes > 59 ||
							mSeconds < 0 || mSeconds > 59) {
						mHour = -1;
						mMinutes = 0;
						mSeconds = 0;
					}
				} else {
					mHour = -1;
					mMinutes = 0;
					mSeconds = 0;
				}
			}
		} catch (Exception e) {
			mHour = -1;
			mMinutes = 0;
			mSeconds = 0;
		}

		if(mHour == -1){
			// 无有效时间时取当前时间
			Calendar c = Calendar.getInstance();
			mHour = c.get(Calendar.HOUR_OF_DAY);
			mMinutes = c.get(Calendar.MINUTE);
			mSeconds = c.get(Calendar.SECOND);
			// A non-blank but unusable value is replaced by the current time, e.g. "abc" at
			// 14:03:07 becomes "14:03:07". A blank value stays blank, so the button starts empty
			// while the picker still opens at the current time.
			if(!"".equals(value_.trim())){
				value_ = pad(mHour) + ":" + pad(mMinutes) + ":"
						+ pad(mSeconds);
			}
			set.setAttribute(HtmlConst.attrIdToName(201), value_);
		}		
		// setDefaultValue restores this normalised value.
		defaultValue_ = value_;
	}

	/**
	 * Zero-pads to two digits: 7 gives "07" and 12 gives "12".
	 */
	private static String pad(int c) {
		return (c >= 10) ? String.valueOf(c) : "0"
				+ String.valueOf(Math.abs(c));
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		// Axis 0 returns the width, axis 1 returns the height, and any other axis or a missing
		// cssTable_ gives 0.
		int i = 0;
		if (cssTable_ == null) {
			i = 0;
		} else if (axis == 0) { // the width
			// A positive CSS width wins. Otherwise a throwaway TextView holding the sample "
			// 09:01:01 ", with this field's font size, weight and style, is measured and 10 real
			// pixels are added. This branch also fills size.height_.
			if (cssTable_.getStyleWidth(Global.screenWidth_) > 0) {
				size.width_ = cssTable_.getStyleWidth(Global.screenWidth_);
			} else {
				TextView bt = new TextView(context);
				bt.setPadding(1, 1, 1, 1);
				bt.setText(" 09:01:01 ");
				bt.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));

				int fw = cssTable_.getFontWeight(0);
				int fs = cssTable_.getFontStyle();				
				CSSTable.getTextViewByFontWightAndFontStyle(fw, fs, bt);
				// A measure spec of 0 is UNSPECIFIED with size 0, so the TextView reports the
				// natural size of its text.
				bt.measure(0, 0);
				
				int wid = bt.getMeasuredWidth();
				size.width_ = Utils.getRealPixel(10) + wid;  
				size.height_ = bt.getMeasuredHeight()+ Utils.getRealPixel(10);
			}

			i = size.width_;
		} else if (axis == 1) { // the height
			if (cssTable_.getStyleHeight(0) > 0) {
				size.height_ = cssTable_.getStyleHeight(0);
			} else {
				TextView bt = new TextView(context);
				bt.setPadding(1, 1, 1, 1);
				bt.setText(" 09:01:01 ");
				bt.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));

				int fw = cssTable_.getFontWeight(0);
				int fs = cssTable_.getFontStyle();
				
				CSSTable.getTextViewByFontWightAndFontStyle(fw, fs, bt);
				bt.measure(0, 0);
				
				size.height_ = bt.getMeasuredHeight() + Utils.getRealPixel(10);
			}
			i = size.height_;
		}
		return i;
	}

	@Override
	public void getParagraphPostParams(KeyValueList postParams) {
		// The disabled flag is read from the attributes, not from isDisabled_. Disabled fields and
		// fields with a blank name post nothing, and trimming drops the trailing space that
		// updateDisplay appends.
		AttributeSet attr = getAttributes();
		boolean disabled = attr.getAttribute_Bool(
				HtmlConst.attrIdToName(222), false);

		if (!disabled) {
			String name = attr.getAttribute_Str(
					HtmlConst.attrIdToName(200), "");
			String value = attr.getAttribute_Str(
					HtmlConst.attrIdToName(201), "");
			if (name.trim().length() > 0) {
				postParams.add(name, value.trim());
			}
		}
	}

	@Override
	public void setDefaultValue() {
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(201),
				defaultValue_);
		// Only the text value is reset; mHour, mMinutes and mSeconds keep the last picked time, so
		// the picker still opens there.
		value_ = defaultValue_;

		if (time != null) {
			time.setText(defaultValue_);
		}
	}

	@Override
	public android.view.View getView(final Context context) {
		// Each call builds a new button and replaces time, so later updates go to the newest
		// button.
		time = new Button(context);
		time.setId(viewId);
		time.setText(value_);
		time.setPadding(3, 0, 1, 0);
		time.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
		time.setGravity(Gravity.CENTER);		
		time.setBackgroundResource(R.drawable.timeanddateview);

		int fw = cssTable_.getFontWeight(0);
		int fs = cssTable_.getFontStyle();	
		CSSTable.getTextViewByFontWightAndFontStyle(fw, fs, time);		
		time.setTextColor(cssTable_.getFontColor(-1));

		if (isDisabled_ || isReadOnly_) {
			time.setFocusable(false);
			time.setClickable(false);
			time.setBackgroundResource(R.drawable.timeanddateview_disable);
		} else {
			time.setClickable(true);
			time.setFocusable(true);
			time.setBackgroundResource(R.drawable.timeanddateview);
		}

		// Any non-zero CSS background colour replaces the drawable chosen above with a plain
		// colour that has rounded corners of radius 3.
		if (cssTable_.getBackgroundColorSupportTransparent(0) != 0) {
			GradientDrawable drawable = new GradientDrawable();
			drawable.setColor(cssTable_.getBackgroundColor(0));	
			drawable.setCornerRadius(3);
			time.setBackgroundDrawable(drawable);
		}

		// The listener is built even for disabled or read-only fields, so setDisabled and
		// setReadOnly can attach it later.
		onClickListener = new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				// The snapshot is taken before the dialog opens so updateDisplay can tell whether
				// the pick changed anything.
				preValue = value_;
				if (timeDialog == null) {
					timeDialog = new TimePickerDialog(context,
							mTimeSetListener, mHour, mMinutes, true);
				}
				// 显示
				if (!timeDialog.isShowing()) {
					timeDialog.show();
				}
			}
		};

		if (isDisabled_ || isReadOnly_) {
			time.setTextColor(Color.argb(255, 100, 100, 100));
		} else {
			time.setOnClickListener(onClickListener);
		}		
		return time;
	}

	public void focus() {
		time.requestFocus();
	}

	public void blur() {
		time.clearFocus();
	}

	/**
	 * 更新时间显示
	 */
	private void updateDisplay() {
		// The value is rebuilt from the fields with a trailing space, e.g. "09:05:00 "; the check
		// below compares trimmed strings.
		value_ = pad(mHour) + ":" + pad(mMinutes) + ":" + pad(mSeconds)
				+ " ";
		if(! preValue.trim().equals(value_.trim())){
		    time.setText(value_);
		    AttributeSet set = getAttributes();
		    set.setAttribute(HtmlConst.attrIdToName(201),
		    		value_);
		    if (onchange_ != null && !"".equals(onchange_.trim())) {
		    	HtmlPage page = getPage();
		    	String changeUrl = getUrlPath(onchange_);
		    	AttributeLink link = Utils.linkHref(target_, changeUrl);
		    	// The Activity cast relies on the button having been created with an Activity
		    	// context.
		    	if (link != null)
		    		page.handleLinkOpen(link, this, false, (Activity)time.getContext());
		    }
		}
	}

	private android.view.View.OnClickListener onClickListener;

	/**
	 * 设置时间
	 */
	private final TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// The picker supplies only hour and minute, so mSeconds keeps its earlier value.
			mHour = hourOfDay;
			mMinutes = minute;
			updateDisplay();
			timeDialog = null;
		}
	};

	public String getType() {
		return type_;
	}

	@Override
	public String getValue() {
		return value_;
	}

	@Override
	public String getID() {
		return id_;
	}

	public String getAlt() {
		return alt_;
	}

	@Override
	public String getName() {
		return name_;
	}

	@Override
	public boolean getDisabled() {
		return isDisabled_;
	}

	public boolean getReadOnly() {
		return isReadOnly_;
	}

	@Override
	public void setDisabled(boolean disabled) {
		isDisabled_ = disabled;

		AttributeSet set = getAttributes();
		// Disabling stores "true" and enabling removes the attribute. Re-enabling reattaches the
		// listener only when the field is not read-only.
		if (isDisabled_) {
			set.setAttribute(
					HtmlConst.attrIdToName(222), "true");

			if (time != null) {
				time.setOnClickListener(null);
				time.setTextColor(Color.GRAY);
			}
		} else {
			set.removeAttribute(HtmlConst.attrIdToName(222));

			if (time != null && !isReadOnly_) {
				time.setOnClickListener(onClickListener);
				time.setTextColor(Color.WHITE);
			}
		}
	}

	public void setReadOnly(boolean readonly) {
		isReadOnly_ = readonly;
		AttributeSet set = getAttributes();
		// Clearing read-only stores "false" rather than removing the attribute, and reattaches the
		// listener whenever the button exists.
		if (isReadOnly_) {
			set.setAttribute(
					HtmlConst.attrIdToName(215), "true");
			if (time != null) {
				time.setOnClickListener(null);
				time.setTextColor(android.graphics.Color.GRAY);
			}
		} else {
			set.setAttribute(HtmlConst.attrIdToName(215),
					"false");
			if (time != null) {
				time.setOnClickListener(onClickListener);
				time.setTextColor(Color.WHITE);
			}
		}
	}

	public void setName(String name) {
		name_ = name;
		AttributeSet set = getAttributes();
		set.setAttribute(
				HtmlConst.attrIdToName(200), name_);
	}

	public void setValue(String value) {
		// No onchange link is opened here. Bad input keeps the previous time: after 09:05:00,
		// setValue("25:00:00") still yields "09:05:00".
		value_ = parseTime(value);
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(201),
				value_.toString());

		if (time != null) {
			time.setText(value_);
		}
	}

	public void setID(String id) {
		id_ = id;
		AttributeSet set = getAttributes();
		set.setAttribute(
				HtmlConst.attrIdToName(228), id_);
	}

	public void setAlt(String alt) {
		alt_ = alt;
		AttributeSet set = getAttributes();
		set.setAttribute(
				HtmlConst.attrIdToName(227), alt_);
	}

	/**
	 * 解析时间 .
	 * 
	 * @param val
	 *            形如hh:mm:ss的字符串
	 */
	private String parseTime(String val) {
		
		try {
			if (val != null && val.length() > 0) {
				String[] strs = val.split(":");
				if (strs.length == 3) {
					int hh = Integer.valueOf(strs[0]);
					int mm = Integer.valueOf(strs[1]);
					int ss = Integer.valueOf(strs[2]);
					// An out-of-range time is ignored without an error, leaving the fields
					// unchanged.
					if (hh < 0 || hh > 24 || mm < 0 || mm > 59
							|| ss < 0 || ss > 59) {
					} else {
						mHour = hh;
						mMinutes = mm;
						mSeconds = ss;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result is always reformatted from the fields, so it has no trailing space, unlike
		// updateDisplay's output.
		value_ = pad(mHour) + ":" + pad(mMinutes) + ":"
				+ pad(mSeconds);
		return value_;
	}

	@Override
	public void release() {
		// Drops the button, listener and dialog; getView has to be called again before focus or
		// blur.
		time = null;
		onClickListener = null;
		timeDialog = null;
		super.release();
	}
}
