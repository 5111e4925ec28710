/*
 * Script object for a treemenu. setView keeps the view as a TreeMenuView, and id, name and class
 * name forward to it, while style comes from JSCtrlValue.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.TreeMenuView;
import com.welmerex.gaea.client.html.view.View;

/**
 * Script object of a treemenu, over its TreeMenuView.
 */
public class JSTreeMenuValue extends JSCtrlValue {
	private static final long serialVersionUID = -6924317416609470371L;

	private TreeMenuView treeMenu_;

	@Override
	public void setView(View view) {
		super.setView(view);
		// super.setView runs first so base members see the view. Any other kind of view throws
		// ClassCastException here.
		treeMenu_ = (TreeMenuView) view;
	}

	public String jsGet_id() {
		return treeMenu_.getID();
	}

	public String jsGet_name() {
		return treeMenu_.getName();
	}

	@Override
	public String getClassName() {
		return "JSTreeMenuValue";
	}

	public String jsGet_className() {
		return treeMenu_.getCssClassName();
	}

	public void jsSet_className(String className) {
		treeMenu_.setCssClassName(className);
	}

	public String jsGet_objName() {
		return "treemenu";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
}
