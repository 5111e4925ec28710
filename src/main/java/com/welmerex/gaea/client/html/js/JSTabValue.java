/*
 * Script object for a tab host. setView keeps the view as a TabHostView, and id, name and class
 * name forward to it, while style comes from JSCtrlValue.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.TabHostView;
import com.welmerex.gaea.client.html.view.View;

/**
 * Script object of a tabhost, over its TabHostView.
 */
public class JSTabValue extends JSCtrlValue {
	private static final long serialVersionUID = 6614283004391127925L;

	private TabHostView tabHost_;

	@Override
	public void setView(View view) {
		super.setView(view);
		// super.setView runs first so base members see the view. Any other kind of view throws
		// ClassCastException here.
		tabHost_ = (TabHostView) view;
	}

	public String jsGet_id() {
		return tabHost_.getID();
	}

	public String jsGet_name() {
		return tabHost_.getName();
	}

	@Override
	public String getClassName() {
		return "JSTabValue";
	}

	public String jsGet_className() {
		return tabHost_.getCssClassName();
	}

	public void jsSet_className(String className) {
		tabHost_.setCssClassName(className);
	}

	public String jsGet_objName() {
		return "tab";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
}
