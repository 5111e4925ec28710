/*
 * Script object for a single tab. setView keeps the view as a TabWidgetView, and id, name and
 * class name forward to it, while style comes from JSCtrlValue.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.TabWidgetView;
import com.welmerex.gaea.client.html.view.View;

/**
 * Script object of a tabwidget (one tab of a tabhost), over its TabWidgetView.
 */
public class JSTabwidgetValue extends JSCtrlValue {
	private static final long serialVersionUID = -2210974718953372413L;

	private TabWidgetView tabWidget_;

	@Override
	public void setView(View view) {
		super.setView(view);
		// super.setView runs first so base members see the view. Any other kind of view throws
		// ClassCastException here.
		tabWidget_ = (TabWidgetView) view;
	}

	public String jsGet_id() {
		return tabWidget_.getID();
	}

	public String jsGet_name() {
		return tabWidget_.getName();
	}

	@Override
	public String getClassName() {
		return "JSTabwidgetValue";
	}

	public String jsGet_className() {
		return tabWidget_.getCssClassName();
	}

	public void jsSet_className(String className) {
		tabWidget_.setCssClassName(className);
	}

	public String jsGet_objName() {
		return "tabwidget";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
}
