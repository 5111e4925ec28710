/*
 * Lets scripts reach a date control. setView casts the view to DateView, and each property or
 * function forwards to it. target and onchange are the two whose setters touch the element's
 * attribute set as well as a view field, and target's getter reads the attribute rather than the
 * field. value carries the date text the view keeps.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.DateView;
import com.welmerex.gaea.client.html.view.View;

/**
 * Script wrapper for a date control, the date counterpart of JSTimeValue.
 */
public class JSDateViewValue extends JSCtrlValue {
	private static final long serialVersionUID = 1656226400917916357L;

	private DateView dateView_;

	@Override
	public void setView(View view) {
		super.setView(view);
		// This must run before any accessor, because each one dereferences dateView_.
		dateView_ = (DateView) view;
	}

	/**
	 * A missing or empty target reads back as "_blank".
	 */
	public String jsGet_target() {
		AttributeSet set = dateView_.getAttributes();
		// With "" as the default, a missing attribute and an empty one land in the same branch.
		String target = set.getAttribute_Str(HtmlConst.attrIdToName(234), "");
		if (target.equals(""))
			return "_blank";
		return target;
	}

	/**
	 * Values other than "_self", "_parent" and "_top", null included, become "_blank".
	 */
	public void jsSet_target(String target) {
		AttributeSet set = dateView_.getAttributes();
		// Calling equals on the constant copes with null; for example "" becomes "_blank", while
		// "_parent" is kept.
		if (!"_self".equals(target) && !"_parent".equals(target)
				&& !"_top".equals(target)) {
			target = "_blank";
		}
		set.setAttribute(HtmlConst.attrIdToName(234), target);
		// The field and the attribute both get the normalised value.
		dateView_.target_ = target;
	}

	public String jsGet_onchange() {
		return this.dateView_.onchange_;
	}

	/**
	 * Attribute and field are both written so they stay in step.
	 */
	public void jsSet_onchange(String onchange) {
		AttributeSet set = dateView_.getAttributes();
		// The raw script string is stored, null included, without any check.
		set.setAttribute(HtmlConst.attrIdToName(220), onchange);
		dateView_.onchange_ = onchange;
	}

	public boolean jsGet_disabled() {
		return dateView_.getDisabled();
	}

	public void jsSet_disabled(boolean disabled) {
		dateView_.setDisabled(disabled);
	}

	public boolean jsGet_readonly() {
		return dateView_.getReadOnly();
	}

	public void jsSet_readonly(boolean readonly) {
		dateView_.setReadOnly(readonly);
	}

	/**
	 * yyyy-MM-dd; an empty or invalid value set becomes today.
	 */
	public String jsGet_value() {
		return dateView_.getValue();
	}

	public void jsSet_value(String value) {
		dateView_.setValue(value);
	}

	public String jsGet_alt() {
		return dateView_.getAlt();
	}

	public void jsSet_alt(String alt) {
		dateView_.setAlt(alt);
	}

	public String jsGet_id() {
		return dateView_.getID();
	}

	public String jsGet_name() {
		return dateView_.getName();
	}

	/**
	 * Fixed, and with no setter type is read-only to scripts.
	 */
	public String jsGet_type() {
		return "date";
	}

	public void jsFunction_focus() {
		dateView_.setFocus(true);
	}

	public void jsFunction_blur() {
		dateView_.setFocus(false);
	}

	@Override
	public String getClassName() {
		return "JSDateViewValue";
	}

	public String jsGet_className() {
		return dateView_.getCssClassName();
	}

	public void jsSet_className(String className) {
		dateView_.setCssClassName(className);
	}

	public String jsGet_objName() {
		return "date";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
}
