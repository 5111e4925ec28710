/*
 * Script object for a tree. setView keeps the view as a NewTreeView, and id, name and class name
 * forward to it, while style comes from JSCtrlValue.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.NewTreeView;
import com.welmerex.gaea.client.html.view.View;

/**
 * Script object of a tree, over its NewTreeView.
 */
public class JSTreeValue extends JSCtrlValue {
	private static final long serialVersionUID = 8861571929263516047L;

	private NewTreeView tree_;

	@Override
	public void setView(View view) {
		super.setView(view);
		// super.setView runs first so base members see the view. Any other kind of view throws
		// ClassCastException here.
		tree_ = (NewTreeView) view;
	}

	public String jsGet_id() {
		return tree_.getID();
	}

	public String jsGet_name() {
		return tree_.getName();
	}

	@Override
	public String getClassName() {
		return "JSTreeValue";
	}

	public String jsGet_className() {
		return tree_.getCssClassName();
	}

	public void jsSet_className(String className) {
		tree_.setCssClassName(className);
	}

	public String jsGet_objName() {
		return "tree";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
}
