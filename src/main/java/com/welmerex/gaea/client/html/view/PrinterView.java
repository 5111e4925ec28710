/*
 * Form control made of a text field with a button to its right that sends text to the page's
 * printer. Attributes are read once in the constructor. getPreferredSpan measures with the shared
 * ViewMeasure button and edit text, and getView then builds fresh widgets sized from those
 * results, so the height axis must be measured before getView runs. A click sends the typed text,
 * or the stored value when the field is empty. The page and layout fields are static and so are
 * shared by every PrinterView.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.welmerex.gaea.client.base.ViewMeasure;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Size;

public class PrinterView extends View {
	private EditText edt;
	private Button bt;
	public String caption_;
	
	private String mode_;
	private int line_;
	public static HtmlPage page;
	private static RelativeLayout rl;
	
	public PrinterView(Element pElem)
    {
        super(pElem);
        size = new Size(-1, -1);

        setPropertiesFromAttributes();
    }
	
	private void setPropertiesFromAttributes(){
		AttributeSet attrs=getAttributes();
		name_ = attrs.getAttribute_Str(HtmlConst.attrIdToName(200), "");
		value_ = attrs.getAttribute_Str(HtmlConst.attrIdToName(201), "");
		caption_ = attrs.getAttribute_Str(HtmlConst.attrIdToName(233), "");
		type_ = attrs.getAttribute_Str(HtmlConst.attrIdToName(204), "");
		// -1 means no line count is applied to the edit text.
		line_ = attrs.getAttribute_Int(HtmlConst.attrIdToName(264), -1);
		id_ = attrs.getAttribute_Str(HtmlConst.attrIdToName(228), "");
		isDisabled_ = attrs.getAttribute_Bool(HtmlConst.attrIdToName(222),false);
		isReadOnly_ = attrs.getAttribute_Bool(HtmlConst.attrIdToName(215),false);
		// Defaults to "1" and is passed only on the first print call.
		mode_ = attrs.getAttribute_Str(HtmlConst.attrIdToName(268), "1");

	}

	/**
	 * Button width taken from the last height measurement; getView subtracts it from the field
	 * width.
	 */
	private int btWith = 0;

	@Override
	public int getPreferredSpan(int axis, Context c) {
		switch (axis) {
		case 0:
			// Uses the CSS width when it is positive, otherwise the screen width.
			int width = cssTable_.getStyleWidth(Global.screenWidth_);
			if(width > 0){
				size.width_ = width;
			}else{
				size.width_ = Global.screenWidth_;
			}
			return size.width_;
		case 1:
			// Measures the shared ViewMeasure widgets, changing their text, size and line count.
			// The height is the larger of the two measured heights.
			bt = ViewMeasure.button;
	        bt.setText(caption_);
	        bt.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
			bt.measure(0, 0);
			size.height_ = bt.getMeasuredHeight();
			btWith = bt.getMeasuredWidth();
			
			edt = ViewMeasure.edittext; 
			if (line_ != -1)
				edt.setLines(line_);
			edt.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
			edt.measure(0, 0);
			int et = edt.getMeasuredHeight();
			if (et > size.height_) {
				size.height_ = et;
			}
			return size.height_;
		}
		return 0;
	}


	@Override
	public android.view.View getView(Context c) {
		rl = new RelativeLayout(c);
		rl.setGravity(Gravity.CENTER);
		
		edt = new EditText(c);
		edt.setId(viewId);
		// For example, a view 480 wide with a button measured at 120 leaves the field 360 wide.
		edt.setWidth(size.width_ - btWith);
		if (line_ != -1)
			edt.setLines(line_);

		bt = new Button(c);
		bt.setText(caption_);
		bt.setOnClickListener(btClickListener);
		RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The button is placed right of the field, so the field's id must be set before this rule.
		btParams.addRule(RelativeLayout.RIGHT_OF, edt.getId());
		btParams.addRule(RelativeLayout.CENTER_HORIZONTAL, edt.getId());
		bt.setLayoutParams(btParams);

		edt.setHeight(size.height_);
		bt.setHeight(size.height_);

		edt.setTextColor(cssTable_.getFontColor(Color.BLACK));
		edt.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
		
		int fontweight = cssTable_.getFontWeight(0);
		int fontstyle = cssTable_.getFontStyle();
		CSSTable.getTextViewByFontWightAndFontStyle(fontweight, fontstyle, edt);

		bt.setTextColor(cssTable_.getFontColor(Color.BLACK));
		bt.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
		
		CSSTable.getTextViewByFontWightAndFontStyle(fontweight, fontstyle, bt);
		
		// Either flag disables both widgets.
		bt.setEnabled(!(isDisabled_ || isReadOnly_));

		edt.setEnabled(!(isDisabled_ || isReadOnly_));
		
		int backgroundColor = cssTable_.getBackgroundColor(Color.WHITE);
		// The background is applied only when the CSS lookup returns something other than -1.
		if(backgroundColor != -1){
			edt.setBackgroundColor(backgroundColor);
		}
		
		rl.addView(bt);
		rl.addView(edt);
		
		return rl;
	}

	public void setValue(String values) {
		// Each CRLF plus the whitespace after it becomes one LF, so "a\r\n  b" becomes "a\nb". The
		// result is also written back to attribute 201. edt must exist, so getView must have run,
		// and values must be non-null.
		value_ = values.replaceAll("\r\n\\s*", "\n");
		
		AttributeSet attrs=getAttributes();
		attrs.setAttribute(HtmlConst.attrIdToName(201), value_);
		edt.setText(value_);
	}
	
	public void setDisabled_(boolean isDisabled) {
		// The enabled state follows only this flag, so it can override an earlier setReadOnly
		// call, and the reverse holds too.
		isDisabled_ = isDisabled;
		edt.setEnabled(!isDisabled_);
		bt.setEnabled(!isDisabled);
	}

	public void setReadOnly(boolean isReadOnly) {
		isReadOnly_ = isReadOnly;
		edt.setEnabled(!isReadOnly_);
		bt.setEnabled(!isReadOnly_);
	}

	private android.view.View.OnClickListener btClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(android.view.View v) {

			String text = "";
			if("".equals(edt.getText().toString())){
				text = value_;
			}else{
				text = edt.getText().toString();
			}

			// The first click from any instance stores that page in the static field and calls
			// startPrinter with mode_. Every later click, from any instance, calls printer on the
			// stored page with an empty mode.
			if(null == page){
				page = getPage();
				page.startPrinter(v.getContext(), mode_, text,true);
			}else{
				page.printer(v.getContext(), "", text);
			}

		}
	};

	@Override
	public boolean setFocus(boolean isfocus) {
		// Returns false when disabled. Otherwise it requests focus, using FOCUS_DOWN when isfocus
		// is false.
		if(isfocus && (!isDisabled_)){
			return edt.requestFocus();
		}else if(!isDisabled_){
			return edt.requestFocus(android.view.View.FOCUS_DOWN);
		}
		
		return false;
	}
	
	@Override
	public void release() {
		super.release();

		edt = null;
		bt = null;
		// rl is static, so this clears it for all instances.
		rl =null;
	}
}
