/*
 * Lets scripts read and drive a checkbox input. setView casts the view to CheckBoxView, and the
 * properties and functions forward to it. The onclick and target setters write the element's
 * attribute set and the view's field together, so both report the same value. checked and
 * defaultChecked share one state, and click takes the same path as a tap.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.CheckBoxView;
import com.welmerex.gaea.client.html.view.View;

/**
 * Script object of a checkbox input, over its CheckBoxView.
 */
public class JSCheckBoxValue extends JSCtrlValue {
	private static final long serialVersionUID = -1146424311468658071L;

	private CheckBoxView checkBox_;

	@Override
	public void setView(View view) {
		super.setView(view);
		// This must run before any accessor, because each one dereferences checkBox_.
		this.checkBox_ = (CheckBoxView) view;
	}

	public String jsGet_onclick() {
		return this.checkBox_.onclick_;
	}

	/**
	 * Written to the attribute set and to onclick_, so the two stay in step.
	 */
	public void jsSet_onclick(String onclick) {
		AttributeSet set = this.checkBox_.getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(219), onclick);
		this.checkBox_.onclick_ = onclick;
	}

	/**
	 * A missing or empty target attribute reads as "_blank".
	 */
	public String jsGet_target() {
		AttributeSet set = this.checkBox_.getAttributes();
		// Passing "" as the default makes an absent attribute and an empty one take the same
		// branch.
		String target = set.getAttribute_Str(HtmlConst.attrIdToName(234), "");
		if (target.equals("")) {
			return "_blank";
		}
		return target;
	}

	/**
	 * Any target other than _self, _parent or _top, null included, is stored as "_blank".
	 */
	public void jsSet_target(String target) {
		AttributeSet set = this.checkBox_.getAttributes();
		// Calling equals on the constant tolerates null; for example "frame1" becomes "_blank"
		// while "_top" is kept.
		if (!"_self".equals(target) && !"_parent".equals(target)
				&& !"_top".equals(target)) {
			target = "_blank";
		}
		// Both the attribute and the field receive the normalised value, not the script's raw one.
		set.setAttribute(HtmlConst.attrIdToName(234), target);
		this.checkBox_.target_ = target;
	}

	public void jsFunction_blur() {
		this.checkBox_.setFocus(false);
	}

	/**
	 * Clicks the box as a tap does: it toggles and runs onclick.
	 */
	public void jsFunction_click() {
		this.checkBox_.imitateClick();
	}

	public void jsFunction_focus() {
		this.checkBox_.setFocus(true);
	}

	@Override
	public String getClassName() {
		return "JSCheckBoxValue";
	}

	public String jsGet_className() {
		return this.checkBox_.getCssClassName();
	}

	public void jsSet_className(String className) {
		this.checkBox_.setCssClassName(className);
	}

	public String jsGet_objName() {
		return "checkbox";
	}

	public boolean jsGet_disabled() {
		return this.checkBox_.getDisabled();
	}

	public void jsSet_disabled(boolean disabled) {
		this.checkBox_.setDisabled(disabled);
	}

	public boolean jsGet_readonly() {
		return this.checkBox_.getReadOnly();
	}

	public void jsSet_readonly(boolean readonly) {
		this.checkBox_.setReadOnly(readonly);
	}

	public String jsGet_id() {
		return this.checkBox_.getID();
	}

	public String jsGet_name() {
		return this.checkBox_.getName();
	}

	public String jsGet_type() {
		return "checkbox";
	}

	public String jsGet_value() {
		return this.checkBox_.getValue();
	}

	public void jsSet_value(String value) {
		this.checkBox_.setValue(value);
	}

	public boolean jsGet_checked() {
		return this.checkBox_.getChecked();
	}

	public void jsSet_checked(boolean checked) {
		this.checkBox_.setChecked(checked);
	}

	/**
	 * Reads and writes the current checked state, as the radio button does.
	 */
	public boolean jsGet_defaultChecked() {
		return this.checkBox_.getChecked();
	}

	public void jsSet_defaultChecked(boolean defaultChecked) {
		// This changes the checked state at once, since there is no separate default state here.
		this.checkBox_.setChecked(defaultChecked);
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
}
