/*
 * Script handle for a time input view, bound by setView, that passes value, disabled, id, name,
 * class, focus and blur to TimeView. onchange is written to both the attribute set and the view's
 * onchange_ field. target is forced to "_self", "_parent", "_top" or "_blank" before being stored
 * in both places, and reads back as "_blank" when the attribute is missing or empty.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.TimeView;
import com.welmerex.gaea.client.html.view.View;

public class JSTimeValue  extends JSCtrlValue {
	private static final long serialVersionUID = 4785611529844138460L;
	/**
	 * Null until setView, which every other accessor relies on.
	 */
	private TimeView timeView_;

	@Override
	public void setView(View view) {
		super.setView(view);
		timeView_ = (TimeView) view;
	}

	public String jsGet_target() {
		AttributeSet set = timeView_.getAttributes();
		String target = set.getAttribute_Str(
				HtmlConst.attrIdToName(234), "");
		// A missing attribute and an empty one both read as "_blank".
		if (target.equals(""))
			return "_blank";
		return target;
	}

	public String jsGet_onchange() {
		return this.timeView_.onchange_;
	}

	public void jsSet_onchange(String onclick) {
		AttributeSet set = timeView_.getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(220), onclick);
		timeView_.onchange_ = onclick;
	}

	public void jsSet_target(String target) {
		AttributeSet set = timeView_.getAttributes();
		// Any other value, including null, is replaced by "_blank"; for example "frame1" becomes
		// "_blank".
		if (!"_self".equals(target) && !"_parent".equals(target)
				&& !"_top".equals(target)) {
			target = "_blank";
		}
		set.setAttribute(HtmlConst.attrIdToName(234), target);
		timeView_.target_ = target;
	}
	public void jsSet_disabled(boolean disabled) {
		timeView_.setDisabled(disabled);
	}
	public void jsSet_value(String value) {
		timeView_.setValue(value);
	}

	public String jsGet_id() {
		return timeView_.getID();
	}

	public String jsGet_name() {
		return timeView_.getName();
	}

	public boolean jsGet_disabled() {
		return timeView_.getDisabled();
	}
	public String jsGet_value() {
		return  this.timeView_.getValue();
	}
	public String jsGet_type() {
		// Fixed, whatever the view holds.
		return "time";
	}
	public void jsFunction_focus() {
		timeView_.focus();
	}

	public void jsFunction_blur() {
		timeView_.blur();
	}
	@Override
	public String getClassName() {
		return "JSTimeValue";
	}

	public String jsGet_className() {
		return timeView_.getCssClassName();
	}

	public void jsSet_className(String className) {
		timeView_.setCssClassName(className);
	}

	public String jsGet_objName() {
		return "time";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}

	
}
