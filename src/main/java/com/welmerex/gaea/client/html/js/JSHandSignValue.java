/*
 * Binds a signature-pad view to a script object. The framework hands the view to setView, which
 * keeps it as a HandSignView, and every property or function then forwards to that view with no
 * checks or state of its own. Style handling is inherited from JSCtrlValue.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.HandSignView;
import com.welmerex.gaea.client.html.view.View;

/**
 * Script object of a handsign (signature pad), over its HandSignView.
 */
public class JSHandSignValue extends JSCtrlValue {
	private static final long serialVersionUID = -8045119430187290871L;

	private HandSignView handSign_;

	@Override
	public void setView(View view) {
		// The base class takes the view first so its own members work. The cast then throws
		// ClassCastException if the view is not a HandSignView.
		super.setView(view);
		handSign_ = (HandSignView) view;
	}

	public String jsGet_id() {
		return handSign_.getID();
	}

	public String jsGet_name() {
		return handSign_.getName();
	}

	/**
	 * Path of the saved signature, "" after clearSign.
	 */
	public String jsGet_value() {
		return handSign_.getValue();
	}

	public boolean jsGet_disabled() {
		return handSign_.isDisabled_();
	}

	/**
	 * Forwarded as given; any redraw or input blocking is left to the view.
	 */
	public void jsSet_disabled(boolean disabled) {
		handSign_.setDisabled_(disabled);
	}

	public boolean jsGet_readonly() {
		return handSign_.isReadOnly();
	}

	public void jsSet_readonly(boolean readonly) {
		handSign_.setReadOnly(readonly);
	}

	/**
	 * Pen colour as #rrggbb.
	 */
	public String jsGet_fontColor() {
		return handSign_.getFontColor();
	}

	public void jsSet_fontColor(String fontColor) {
		// The string reaches the view unchecked, so the view decides how a bad colour is handled.
		handSign_.setFontColor(fontColor);
	}

	public int jsGet_penWidth() {
		return handSign_.getM_iPenWidth();
	}

	public void jsSet_penWidth(int penWidth) {
		// Rhino converts the script number to an int before this call, so 2.9 arrives as 2.
		handSign_.setM_iPenWidth(penWidth);
	}

	public void jsFunction_clearSign() {
		handSign_.clearSign();
	}

	@Override
	public String getClassName() {
		return "JSHandSignValue";
	}

	public String jsGet_className() {
		return handSign_.getCssClassName();
	}

	public void jsSet_className(String className) {
		handSign_.setCssClassName(className);
	}

	public String jsGet_objName() {
		return "handsign";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
}
