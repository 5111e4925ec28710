/*
 * Reads id, name, value and the read-only and disabled flags once in the constructor, sizes the
 * field in getPreferredSpan, and builds the native field in getView. The value lives both in
 * value_ and in the element's value attribute, and setDecodeNumber and setDefaultValue keep the
 * two equal, so posting, reading and resetting see the same string. The box can't be typed into,
 * so apart from a reset the decoder result is the only way to change the value.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.KeyValueList;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;

/**
 * Barcode field (input type="decode"): a text box with a decode button. The button starts the
 * external decoder app with the view id as request code; PageActivity hands its result (extra
 * "styled") to MyDecodeView.setDecodeNumber, which fills the box and the posted value.
 */
public class DecodeView extends View {
	/** Action of the external decoder app. */
	private static final String DECODE_ACTION = "com.google.zxing.client.android.SCAN";

	private MyDecodeView view;

	public DecodeView(Element elem) {
		super(elem);
		// Stays -1 by -1 until getPreferredSpan runs for both axes; MyDecodeView reads it, so
		// sizing must come before getView.
		size = new Size(-1, -1);
		AttributeSet set = getAttributes();
		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(228), "");
		name_ = set.getAttribute_Str(HtmlConst.attrIdToName(200), "");
		value_ = set.getAttribute_Str(HtmlConst.attrIdToName(201), "");
		// The value at load time, which setDefaultValue restores.
		defaultValue_ = value_;
		isReadOnly_ = set.getAttribute_Bool(HtmlConst.attrIdToName(215), false);
		isDisabled_ = set.getAttribute_Bool(HtmlConst.attrIdToName(222), false);
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		switch (axis) {
		case 0: {
			int width = cssTable_.getStyleWidth(Global.screenWidth_);
			// Example: with no CSS width on a 480 wide screen, the width is 480 minus
			// getScreenWidthNum(1).
			size.width_ = (width > 0) ? width : Global.screenWidth_ - Utils.getScreenWidthNum(1);
			return size.width_;
		}
		case 1: {
			int height = cssTable_.getStyleHeight(0);
			if (height > 0) {
				size.height_ = height;
			} else {
				EditText edt = new EditText(context);
				edt.setSingleLine(true);
				edt.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
				// measure(0, 0) passes unspecified specs, so this is the natural height of one
				// line at the CSS font size.
				edt.measure(0, 0);
				size.height_ = edt.getMeasuredHeight();
			}
			return size.height_;
		}
		default:
			return 0;
		}
	}

	@Override
	public void getParagraphPostParams(KeyValueList postParams) {
		AttributeSet attr = getAttributes();
		// A disabled field posts nothing, and neither does one with a blank name; an empty value
		// is still posted. The value comes from the attribute, not from value_.
		if (!attr.getAttribute_Bool(HtmlConst.attrIdToName(222), false)) {
			String name = attr.getAttribute_Str(HtmlConst.attrIdToName(200), "");
			String value = attr.getAttribute_Str(HtmlConst.attrIdToName(201), "");
			if (name.trim().length() > 0) {
				postParams.add(name, value);
			}
		}
	}

	@Override
	public android.view.View getView(Context context) {
		// Each call builds a new native field and replaces the one kept in view, which later
		// updates go to.
		view = new MyDecodeView(context, viewId);
		view.setId(viewId);
		view.setTag("decode");
		return view;
	}

	@Override
	public String getValue() {
		return value_;
	}

	@Override
	public void setDefaultValue() {
		// When a native field exists, the reset goes through setDecodeNumber so the box shows it
		// too; otherwise only the value and the attribute change.
		if (view != null) {
			view.setDecodeNumber(defaultValue_);
		} else {
			value_ = defaultValue_;
			getAttributes().setAttribute(HtmlConst.attrIdToName(201), value_);
		}
	}

	@Override
	public void setDisabled(boolean disabled) {
		isDisabled_ = disabled;
		AttributeSet set = getAttributes();
		if (disabled) {
			// Disabling is recorded in attribute 222 so getParagraphPostParams sees it; enabling
			// removes the attribute.
			set.setAttribute(HtmlConst.attrIdToName(222), "true");
		} else {
			set.removeAttribute(HtmlConst.attrIdToName(222));
		}
		if (view != null) {
			view.button.setEnabled(!isDisabled_ && !isReadOnly_);
		}
	}

	@Override
	public void release() {
		view = null;
		super.release();
	}

	/**
	 * The native field: the text box (carrying the view id too) and the decode button right of it.
	 */
	public class MyDecodeView extends RelativeLayout {
		private final EditText decodeText;
		private final Button button;

		public MyDecodeView(final Context context, int vid) {
			super(context);
			Drawable buttonDrawable = context.getResources().getDrawable(R.drawable.decode_button_click);
			buttonDrawable.setBounds(0, 0, buttonDrawable.getIntrinsicWidth(),
					buttonDrawable.getIntrinsicHeight());

			decodeText = new EditText(context);
			// Leaves room for the button: a 400 wide field with a 60 wide button drawable gives a
			// 340 wide box.
			decodeText.setWidth(size.width_ - buttonDrawable.getIntrinsicWidth());
			decodeText.setHeight(size.height_);
			decodeText.setSingleLine(true);
			decodeText.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
			decodeText.setTextColor(cssTable_.getFontColor(Color.BLACK));
			CSSTable.getTextViewByFontWightAndFontStyle(cssTable_.getFontWeight(0),
					cssTable_.getFontStyle(), decodeText);
			// The decoder fills the box; it is not typed into.
			decodeText.setClickable(false);
			decodeText.setFocusable(false);
			// Must be set before the button's RIGHT_OF rule below, which places the button by this
			// id.
			decodeText.setId(vid);
			decodeText.setText(value_);
			if (isDisabled_ || isReadOnly_) {
				decodeText.setBackgroundResource(R.drawable.edit_dis);
			}

			button = new Button(context);
			button.setWidth(buttonDrawable.getIntrinsicWidth());
			button.setBackgroundDrawable(buttonDrawable);
			// The button is off when the field is disabled or read-only, which also keeps the UI
			// from reaching startDecode.
			button.setEnabled(!isDisabled_ && !isReadOnly_);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.RIGHT_OF, decodeText.getId());
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			button.setLayoutParams(params);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					startDecode(context);
				}
			});

			addView(decodeText);
			addView(button);
		}

		/**
		 * Takes the decoder's result into the box and the posted value.
		 */
		public void setDecodeNumber(String number) {
			// A null result clears the box; the caret is then moved to the end of the text.
			value_ = (number == null) ? "" : number;
			getAttributes().setAttribute(HtmlConst.attrIdToName(201), value_);
			decodeText.setText(value_);
			decodeText.setSelection(decodeText.getText().length());
		}

		private void startDecode(Context context) {
			// Checked again here, so a call made while disabled or read-only starts nothing.
			if (isDisabled_ || isReadOnly_) {
				return;
			}
			try {
				((Activity) context).startActivityForResult(new Intent(DECODE_ACTION), viewId);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(context, StringUtil.getResourceString("res_msg_decodenotfind", context),
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
