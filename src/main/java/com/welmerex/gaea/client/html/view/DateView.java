/*
 * Renders an HTML form date field as an Android button that opens a date picker. The constructor
 * reads the element's attributes and checks the value against the yyyy-MM-dd format. getView
 * builds the button; its click listener seeds a picker dialog from the current value. A picked
 * date flows through mDateSetListener into updateDisplay, which updates the button text and the
 * value attribute and fires the onchange link when the date changed. The setters keep the
 * attribute set, the fields and any existing button in step, and updateDisplay relies on getView
 * having created the button first.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.customview.MyDateDialog;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.KeyValueList;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateView extends View{
    private String type_;        //--属性type
    private String alt_;         //--属性alt
    private boolean isDisabled_; //--是否禁用
    public String onchange_;     //--事件onchange
    private DatePickerDialog dateDialog = null;
    private Button date = null;
    /**
     * Holds the picker date with a 1-based month; it is converted back to 0-based when passed to
     * the dialog.
     */
    private int mYear = 0,mMonth = 0,mDay = 0;
    /**
     * The value captured when the button is clicked, compared in updateDisplay to decide whether
     * the pick is a change.
     */
    private String preValue = "";

    /**
     * The picker reports a 0-based month, so January arrives as 0 and is stored as 1. Clearing
     * dateDialog makes the next click build a fresh dialog seeded from the new value.
     */
    private final DatePickerDialog.OnDateSetListener mDateSetListener= new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear+1;
            mDay = dayOfMonth;
            updateDisplay();
            dateDialog = null;
        }
    };

    private String value = ""; // -- 属性value
    private boolean readOnly_ = false; // --是否只读
    public String target_ = "_blank";
    private android.view.View.OnClickListener onClickListener;

    public DateView(Element elem) {
        super(elem);
        // A size of -1 marks it as not yet measured; getPreferredSpan for the height only measures
        // text while the height is still zero or negative.
        size = new Size(-1, -1);
        setPropertiesFromAttributes();
    }

    private void setPropertiesFromAttributes() {
        AttributeSet set = getAttributes();
        value = set.getAttribute_Str(HtmlConst.attrIdToName(201), "");
        id_ = set.getAttribute_Str(HtmlConst.attrIdToName(228), "");
        type_ = set.getAttribute_Str(HtmlConst.attrIdToName(204), "dateview");
        name_ = set.getAttribute_Str(HtmlConst.attrIdToName(200), "");
        target_ = set.getAttribute_Str(HtmlConst.attrIdToName(234), "_blank");

        onchange_ = set.getAttribute_Str(HtmlConst.attrIdToName(220), "");
        isDisabled_ = set.getAttribute_Bool(HtmlConst.attrIdToName(222), false);
        readOnly_ = set.getAttribute_Bool(HtmlConst.attrIdToName(215), false);

        // An empty value stays empty. A non-empty invalid value is replaced with today's date and
        // written back, so the attributes and the field agree.
        if (value.trim().length() > 0 && !validate(value)) {
            value = initDate();
            set.setAttribute(HtmlConst.attrIdToName(201),value);
        }

        // Captured after the correction, so setDefaultValue restores a valid date or an empty
        // string.
        defaultValue_ =value;
        // Seeds the picker fields with today's date; a click later overrides them from a valid
        // value.
        if(mYear==0){
            Calendar date = Calendar.getInstance();
            mYear = date.get(Calendar.YEAR);
            mMonth = date.get(Calendar.MONTH)+1;
            mDay = date.get(Calendar.DAY_OF_MONTH);
        }
    }

    /**
     * Axis 0 is the width and axis 1 the height. For the width, the CSS width is used if it is
     * positive; otherwise a sample date string is measured in the field's font, 10 real pixels are
     * added, and the height is filled in at the same time. The height reuses that result unless a
     * CSS height applies.
     */
    public int getPreferredSpan(int axis, Context context) {
        switch (axis) {
        case 0:
            if (cssTable_.getStyleWidth(Global.screenWidth_) > 0){
                size.width_ = cssTable_.getStyleWidth(Global.screenWidth_);
            }
            else{
                TextView bt = new TextView(context);
                bt.setPadding(1, 1, 1, 1);
                bt.setText(" 2010:01:01 ");
                bt.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
                int fw = cssTable_.getFontWeight(0);
                int fs = cssTable_.getFontStyle();
                CSSTable.getTextViewByFontWightAndFontStyle(
                        fw, fs, bt);
                // Both specs are 0, which is UNSPECIFIED mode, so the text view reports its
                // natural size.
                bt.measure(0, 0);
                int wid = bt.getMeasuredWidth();
                size.width_ = Utils.getRealPixel(10) +wid;
                size.height_ = bt.getMeasuredHeight() + Utils.getRealPixel(10);
            }

            return size.width_;

        case 1:
            if (cssTable_.getStyleHeight(0) > 0)
                size.height_ = cssTable_.getStyleHeight(0);
            else {
                if (size.height_ <= 0) {
                    TextView bt = new TextView(context);
                    bt.setPadding(1, 1, 1, 1);
                    bt.setText(" 2010-01-01 ");
                    bt.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
                    int fw = cssTable_.getFontWeight(0);
                    int fs = cssTable_.getFontStyle();
                    CSSTable.getTextViewByFontWightAndFontStyle(
                            fw, fs, bt);
                    bt.measure(0, 0);
                    int hid = bt.getMeasuredHeight();
                    size.height_ = Utils.getRealPixel(10) + hid;
                }
                Log.i("size.height=" + size.height_);
            }
            return size.height_;
        }
        // Any axis other than 0 or 1 has no span.
        return 0;
    }

    /**
     * Reads from the attribute set rather than the fields, so setter changes are included. The
     * value is trimmed, which drops the trailing space that updateDisplay appends. A disabled
     * field or a blank name adds nothing.
     */
    public void getParagraphPostParams(KeyValueList postParams) {
        AttributeSet attr = getAttributes();
        boolean disabled = attr.getAttribute_Bool(HtmlConst.attrIdToName(222),
                false);
        if (!disabled) {
            String name = attr.getAttribute_Str(HtmlConst.attrIdToName(200), "");
            String value = attr.getAttribute_Str(HtmlConst.attrIdToName(201), "");
            if (name.trim().length() > 0) {
                postParams.add(name, value.trim());
            }
        }          
    }

    /**
     * 验证日期是否合法
     *
     * @return boolean true 合法，false 非法
     */
    private boolean validate(String value) {
        // Accepts only exact zero-padded dates. "2010-1-1" passes the length check, but it parses
        // and formats back to "2010-01-01", so the comparison fails. Non-lenient parsing rejects
        // dates such as "2010-02-30".
        if (value.length() > 10 || value.length() < 8) {
            return false;
        }

        boolean ret =false;
        try { // determines whether the date is valid.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            df.setLenient(false);
            String date = df.format(df.parse(value));
            ret = date.equals(value);

        } catch (Exception e) {
            ret = false;
        }

        return ret;
    }

    /**
     * Builds today's date with the month and day zero-padded; for example, a Calendar month of 0
     * and day 5 give "yyyy-01-05".
     */
    public String initDate() {
        Calendar date = Calendar.getInstance();
        int y = date.get(Calendar.YEAR);
        int m = date.get(Calendar.MONTH) + 1;
        int d = date.get(Calendar.DAY_OF_MONTH);
        StringBuffer sb = new StringBuffer();
        sb.append(y).append("-");
        sb.append(pad(m)).append("-");
        sb.append(pad(d));
        return sb.toString();
    }

    public android.view.View getView(final Context context) {
        // Each call creates a new button and stores it in date, which the later setters and
        // updateDisplay update.
        date = new Button(context);
        date.setText(value);
        date.setPadding(3, 0, 1, 0);
        date.setId(viewId);
        date.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
        date.setGravity(Gravity.CENTER);
        date.setBackgroundResource(R.drawable.timeanddateview);
        date.setTextColor(cssTable_.getFontColor(Color.WHITE));
        int fw = cssTable_.getFontWeight(0);
        int fs = cssTable_.getFontStyle();
        CSSTable.getTextViewByFontWightAndFontStyle(
                fw, fs, date);
        if (isDisabled_ || readOnly_) {
            date.setFocusable(false);
            date.setClickable(false);
            date.setBackgroundResource(R.drawable.timeanddateview_disable);
        } else {
            date.setClickable(true);
            date.setFocusable(true);
            date.setBackgroundResource(R.drawable.timeanddateview);
        }
        
        // A non-zero background colour replaces the drawable resource with a solid, rounded-corner
        // fill.
        if(cssTable_.getBackgroundColorSupportTransparent(0) != 0)
        {
        	GradientDrawable drawable = new GradientDrawable();
        	drawable.setColor(cssTable_.getBackgroundColor(0));
        	drawable.setCornerRadius(3);
        	date.setBackgroundDrawable(drawable);
        }

        onClickListener = new android.view.View.OnClickListener(){
            public void onClick(android.view.View v) {
                preValue = value;

                // After a pick, value carries a trailing space, so it is 11 characters long and
                // fails validation. In that case the fields keep the last picked date, which
                // already matches.
                if (validate(value.toString())) {
                    String[] strs = value.toString().split("-");
                    if (strs.length == 3) {
                        mYear = Integer.valueOf(strs[0]);
                        mMonth = Integer.valueOf(strs[1]);
                        mDay = Integer.valueOf(strs[2]);
                    }
                }

                // An existing dialog is reused. setValue, setDefaultValue and a completed pick all
                // null it, so it is rebuilt with the current date.
                if (dateDialog == null) {
                    dateDialog = new MyDateDialog(context,
                            mDateSetListener, mYear,mMonth -1, mDay);
                }

                if (!dateDialog.isShowing()) {
                    dateDialog.show();
                }
            }
        };
        
        // Disabled or read-only fields get grey text and no click listener at all.
        if (isDisabled_ || readOnly_)
            date.setTextColor(Color.argb(255, 100, 100, 100));
        else
            date.setOnClickListener(onClickListener);

        return date;
    }

    private void updateDisplay() {
        if(mYear > 0){
            // The trailing space is kept in value; getValue and getParagraphPostParams trim it.
            value = mYear +"-"+pad(mMonth)+"-"+pad(mDay)+" ";               
        }

        // The comparison is made on trimmed text, so picking the same date again changes nothing
        // and fires no onchange.
        if(!preValue.trim().equals(value.trim())){
            date.setText(value);

            AttributeSet set = getAttributes();
            set.setAttribute(HtmlConst.attrIdToName(201), value);

            // The onchange text is resolved as a URL relative to the page and opened as a link
            // using the button's context as the Activity.
            if (onchange_ != null && !"".equals(onchange_.trim())) {
                HtmlPage page = this.getPage();
                String changeUrl = this.getUrlPath(onchange_);
                AttributeLink link = Utils.linkHref(target_, changeUrl);
                if (link != null) {
                    page.handleLinkOpen(link, this, false, (Activity) date.getContext());
                }
            }
        }
    }

    /**
     * Pads to two digits: 5 becomes "05" and 12 stays "12".
     */
    private static String pad(int c) {
        return c >= 10 ? "" + c : "0" + c;
    }

    public void setDefaultValue() {
        AttributeSet set = getAttributes();
        // Restores the value captured at construction, in the attributes, the value field and the
        // button text, and drops the picker dialog built for the old date.
        set.setAttribute(HtmlConst.attrIdToName(201), defaultValue_);
        value = defaultValue_;
        dateDialog = null;
        if (date != null) {
            date.setText(defaultValue_);
        }
    }

    public String getType() {
        return type_;
    }

    public String getValue() {
        return value.trim();
    }

    public String getID() {
        return id_;
    }

    public String getAlt() {
        return alt_;
    }

    public String getName() {
        return name_;
    }

    public boolean getDisabled() {
        return isDisabled_;
    }

    public boolean getReadOnly() {
        return readOnly_;
    }  

    /**
     * The flag is stored as "true" or removed from the attributes. Re-enabling restores the
     * listener and white text only when the field is not read-only.
     */
    public void setDisabled(boolean disabled) {
        isDisabled_ = disabled;
        AttributeSet set = getAttributes();

        if (isDisabled_) {
            set.setAttribute(HtmlConst.attrIdToName(222), "true");
            if (date != null) {
                date.setOnClickListener(null);
                date.setTextColor(Color.GRAY);
            }
        } else {
            set.removeAttribute(HtmlConst.attrIdToName(222));
            if (date != null && !readOnly_) {
                date.setOnClickListener(onClickListener);
                date.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * Unlike the disabled flag, this attribute is written explicitly as "true" or "false".
     */
    public void setReadOnly(boolean readonly) {
        readOnly_ = readonly;
        AttributeSet set = getAttributes();
        if (readOnly_) {
            set.setAttribute(HtmlConst.attrIdToName(215), "true");
            if (date != null) {
                date.setOnClickListener(null);
                date.setTextColor(Color.GRAY);
            }
        } else {
            set.setAttribute(HtmlConst.attrIdToName(215), "false");
            if (date != null) {
                date.setOnClickListener(onClickListener);
                date.setTextColor(Color.WHITE);
            }
        }
    }

    public void setName(String name) {
        name_ = name;
        AttributeSet set = getAttributes();
        set.setAttribute(HtmlConst.attrIdToName(200),name_);
    }  

    /**
     * Unlike the constructor, an empty or invalid value becomes today's date here; for example,
     * setValue("") stores today. The dialog is dropped so the next click seeds it from the new
     * value.
     */
    public void setValue(String val) {
        StringBuffer sb = new StringBuffer();
        sb.append(val);

        if (sb.toString().length() > 0) {
            if (!validate(sb.toString())) {
                // replace the invalid value with today's date
                sb.setLength(0);
                sb.append(initDate());
            }
        } else {
            sb.append(initDate());
        }

        value = sb.toString();
        AttributeSet set = getAttributes();
        set.setAttribute(HtmlConst.attrIdToName(201), value);
        if (date != null){ 
            date.setText(value);
        }

        dateDialog = null;
    }  

    public void setID(String id) {
        id_ = id;
        AttributeSet set = getAttributes();
        set.setAttribute(HtmlConst.attrIdToName(228),id_);
    }

    public void setAlt(String alt) {
        alt_ = alt;
        AttributeSet set = getAttributes();
        set.setAttribute(HtmlConst.attrIdToName(227),alt_);
    }

    /**
     * Drops the button and dialog references before the base class releases its own state.
     */
    public void release() {
        date = null;
        dateDialog = null;
        super.release();
    }
}
