/*
 * Script object for a tree item with no view field of its own. Every member reads the base view_
 * from JSCtrlValue, so setView must have run before any property is used.
 */
package com.welmerex.gaea.client.html.js;

/**
 * Script object of one item of a tree, over the item's view. It is registered, but no code makes
 * one: NewTreeView keeps its nodes to itself.
 */
public class JSTreeItemValue extends JSCtrlValue {
	private static final long serialVersionUID = -3046214690370592612L;

	public String jsGet_id() {
		return view_.getID();
	}

	public String jsGet_name() {
		return view_.getName();
	}

	@Override
	public String getClassName() {
		// Rhino registers the constructor under this string, so code that looks the class up must
		// use it exactly as written here.
		return "JSTreeItemVlaue";
	}

	public String jsGet_className() {
		return view_.getCssClassName();
	}

	public void jsSet_className(String className) {
		view_.setCssClassName(className);
	}

	public String jsGet_objName() {
		return "treeitem";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
}
