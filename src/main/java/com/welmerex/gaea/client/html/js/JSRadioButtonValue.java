/*
 * Presents a radio button to scripts by reading and writing the RadioButtonView given in setView.
 * onchange and target are written both into the view's attribute set and into its fields, while
 * target is read back from the attribute set. The remaining properties forward to the view's
 * getters and setters.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.RadioButtonView;
import com.welmerex.gaea.client.html.view.View;

/**
 * <p>
 * JSRadioButtonValue
 * </p>
 * 
 */
public class JSRadioButtonValue extends JSCtrlValue {
	private static final long serialVersionUID = -3276833250635136950L;

	private RadioButtonView radioButton_;

	/**
	 * jsGet_onchange
	 * 
	 * @return
	 */
	public String jsGet_onchange() {
		// Reads the field, which the setter below keeps in step with the attribute.
		return this.radioButton_.onchange_;
	}

	/**
	 * jsSet_onchange
	 * 
	 * @param onclick
	 */
	public void jsSet_onchange(String onclick) {
		AttributeSet set = this.radioButton_.getAttributes();
		// Stores the handler under the attribute name HtmlConst gives for id 220, and also in
		// onchange_.
		set.setAttribute(HtmlConst.attrIdToName(220),
				onclick);
		this.radioButton_.onchange_ = onclick;
	}
	
	/**
	 * jsGet_target
	 * 
	 * @return
	 */
	public String jsGet_target() {
		AttributeSet set = this.radioButton_.getAttributes();
		String target = set.getAttribute_Str(
				HtmlConst.attrIdToName(234), "");
		// A missing or empty target attribute is reported as "_blank".
		if (target.equals("")) {
			return "_blank";
		}
		return target;
	}

	/**
	 * jsSet_target
	 * 
	 * @param target
	 */
	public void jsSet_target(String target) {
		AttributeSet set = this.radioButton_.getAttributes();
		// Only _self, _parent and _top are kept; any other value, null included, is stored as
		// _blank in both the attribute and target_.
		if ("_self".equals(target)
				|| "_parent".equals(target)
				|| "_top".equals(target)) {
		} else {
			target = "_blank";
		}
		set.setAttribute(HtmlConst.attrIdToName(234), target);
		this.radioButton_.target_ = target;
	}

	/**
	 * jsFunction_blur
	 */
	public void jsFunction_blur() {
		this.radioButton_.setFocus(false);
	}

	/**
	 * jsFunction_click
	 */
	public void jsFunction_click() {
		// Marks the button checked before performClick, so anything that call triggers already
		// sees the checked state.
		this.radioButton_.setChecked(true);
		this.radioButton_.performClick();
	}

	/**
	 * jsFunction_focus
	 */
	public void jsFunction_focus() {
		this.radioButton_.setFocus(true);
	}

	/**
	 * setView
	 */
	@Override
	public void setView(View view) {
		super.setView(view);
		// Casts the view; until this runs, every accessor throws NullPointerException.
		this.radioButton_ = (RadioButtonView) view;
	}

	/**
	 * getClassName
	 */
	@Override
	public String getClassName() {
		return "JSRadioButtonValue";
	}

	/**
	 * jsGet_className
	 * 
	 * @return
	 */
	public String jsGet_className() {
		return this.radioButton_.getCssClassName();
	}

	/**
	 * jsSet_className
	 * 
	 * @param className
	 */
	public void jsSet_className(String className) {
		this.radioButton_.setCssClassName(className);
	}

	/**
	 * jsGet_objName
	 * 
	 * @return
	 */
	public String jsGet_objName() {
		return "radio";
	}

	/**
	 * jsGet_disabled
	 * 
	 * @return
	 */
	public boolean jsGet_disabled() {
		return this.radioButton_.getDisabled();
	}

	/**
	 * jsSet_disabled
	 * 
	 * @param disabled
	 */
	public void jsSet_disabled(boolean disabled) {
		this.radioButton_.setDisabled(disabled);
	}

	/**
	 * jsGet_id
	 * 
	 * @return
	 */
	public String jsGet_id() {
		return this.radioButton_.getID();
	}

	/**
	 * jsGet_name
	 * 
	 * @return
	 */
	public String jsGet_name() {
		return this.radioButton_.getName();
	}

	/**
	 * jsGet_type
	 * 
	 * @return
	 */
	public String jsGet_type() {
		return "radio";
	}

	/**
	 * jsGet_value
	 * 
	 * @return
	 */
	public String jsGet_value() {
		return this.radioButton_.getValue();
	}

	/**
	 * jsSet_value
	 * 
	 * @param value
	 */
	public void jsSet_value(String value) {
		this.radioButton_.setValue(value);
	}

	/**
	 * jsGet_checked
	 * 
	 * @return
	 */
	public boolean jsGet_checked() {
		return this.radioButton_.getChecked();
	}

	/**
	 * jsSet_checked
	 * 
	 * @param checked
	 */
	public void jsSet_checked(boolean checked) {
		this.radioButton_.setChecked(checked);
	}

	/**
	 * jsGet_defaultChecked
	 * 
	 * @return
	 */
	public boolean jsGet_defaultChecked() {
		// Shares the checked state: defaultChecked reads and writes the same value as checked,
		// with no separate default.
		return this.radioButton_.getChecked();
	}

	/**
	 * jsSet_defaultChecked
	 * 
	 * @param defaultChecked
	 */
	public void jsSet_defaultChecked(boolean defaultChecked) {
		this.radioButton_.setChecked(defaultChecked);
	}

	/**
	 * jsGet_style
	 * 
	 * @return
	 */
	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
}
