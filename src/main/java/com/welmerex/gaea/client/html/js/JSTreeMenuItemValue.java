/*
 * Script object for a treemenu item with no view field of its own. Every member reads the base
 * view_ from JSCtrlValue, so setView must have run first.
 */
package com.welmerex.gaea.client.html.js;

/**
 * Script object of one item of a treemenu, over the item's view. It is registered, but no code
 * makes one: TreeMenuView keeps its nodes to itself.
 */
public class JSTreeMenuItemValue extends JSCtrlValue {
	private static final long serialVersionUID = 1457735203622860841L;

	public String jsGet_id() {
		// Throws NullPointerException when no view was bound, since only setView sets view_.
		return view_.getID();
	}

	public String jsGet_name() {
		return view_.getName();
	}

	@Override
	public String getClassName() {
		return "JSTreeMenuItemValue";
	}

	public String jsGet_className() {
		return view_.getCssClassName();
	}

	public void jsSet_className(String className) {
		view_.setCssClassName(className);
	}

	public String jsGet_objName() {
		return "treemenuitem";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
}
