/*
 * Script object for a list item. setView keeps the view as a ListItemView, and id, name and class
 * name forward to it, while style comes from JSCtrlValue.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.ListItemView;
import com.welmerex.gaea.client.html.view.View;

/**
 * Script object of a list item, over its ListItemView.
 */
public class JSListItemValue extends JSCtrlValue {
	private static final long serialVersionUID = 3318095466215104921L;

	private ListItemView listItem_;

	@Override
	public void setView(View view) {
		super.setView(view);
		// super.setView runs first so base members see the view. Any other kind of view throws
		// ClassCastException here.
		listItem_ = (ListItemView) view;
	}

	public String jsGet_id() {
		return listItem_.getID();
	}

	public String jsGet_name() {
		return listItem_.getName();
	}

	@Override
	public String getClassName() {
		return "JSListItemValue";
	}

	public String jsGet_className() {
		return listItem_.getCssClassName();
	}

	public void jsSet_className(String className) {
		listItem_.setCssClassName(className);
	}

	public String jsGet_objName() {
		// Scripts see "item", not "listitem", when they check objName.
		return "item";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
}
