/*
 * Exposes a link's label to scripts. setView must run before any property is read: it casts the
 * view to LabelView, and every property or function then forwards to that label. The id, name,
 * className and focus members read or change the label directly, and click takes the same path as
 * a tap.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.LabelView;
import com.welmerex.gaea.client.html.view.View;

/**
 * Script object of a text run or link (tag a), over its LabelView. Its name is the shown text.
 */
public class JSAnchorValue extends JSCtrlValue {
	private static final long serialVersionUID = 2095766493186431618L;

	private LabelView label_;

	@Override
	public void setView(View view) {
		super.setView(view);
		// The cast throws ClassCastException if the view is not a LabelView; the base call has
		// already stored the same view as view_ and built its Style object.
		label_ = (LabelView) view;
	}

	public String jsGet_id() {
		return label_.getID();
	}

	public String jsGet_name() {
		return label_.getName();
	}

	/**
	 * Replaces the shown text.
	 */
	public void jsSet_name(String name) {
		label_.setName(name);
	}

	/**
	 * Opens the link as a tap does.
	 */
	public void jsFunction_click() {
		label_.imitateClick();
	}

	public void jsFunction_focus() {
		label_.setFocus(true);
	}

	public void jsFunction_blur() {
		label_.setFocus(false);
	}

	@Override
	public String getClassName() {
		return "JSAnchorValue";
	}

	public String jsGet_className() {
		return label_.getCssClassName();
	}

	public void jsSet_className(String className) {
		label_.setCssClassName(className);
	}

	/**
	 * This is the tag name scripts see, fixed whatever the label's CSS class.
	 */
	public String jsGet_objName() {
		return "a";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
}
