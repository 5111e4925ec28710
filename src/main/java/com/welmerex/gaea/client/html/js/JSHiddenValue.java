/*
 * Script object for a hidden form input. setView keeps the view as a HiddenView, and value reads
 * and writes go straight to it. type always answers "hidden", as a DOM input of that kind would.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.HiddenView;
import com.welmerex.gaea.client.html.view.View;

/**
 * Script object of a hidden input, over its HiddenView.
 */
public class JSHiddenValue extends JSCtrlValue {
	private static final long serialVersionUID = 7421357617440011850L;

	private HiddenView hidden_;

	@Override
	public void setView(View view) {
		super.setView(view);
		// super.setView runs first so the base members work. Binding any other kind of view throws
		// ClassCastException here.
		this.hidden_ = (HiddenView) view;
	}

	public String jsGet_id() {
		return this.hidden_.getID();
	}

	public String jsGet_name() {
		return this.hidden_.getName();
	}

	public String jsGet_value() {
		return this.hidden_.getValue();
	}

	/**
	 * Sets the value that is posted with the form.
	 */
	public void jsSet_value(String value) {
		this.hidden_.setValue(value);
	}

	public String jsGet_type() {
		return "hidden";
	}

	@Override
	public String getClassName() {
		return "JSHiddenValue";
	}

	public String jsGet_objName() {
		return "hidden";
	}
}
