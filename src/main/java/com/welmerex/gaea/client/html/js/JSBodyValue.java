/*
 * Lets scripts reach the page body. setView casts the view to BodyView, and the id and className
 * members forward to it, while style comes from the base class. Only id, className, objName and
 * style are defined, so a body has no name or value for scripts.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.BodyView;
import com.welmerex.gaea.client.html.view.View;

/**
 * Script object of the page body, over its BodyView. JSDocumentValue passes the view also as a
 * constructor argument; having no jsConstructor, the class ignores it and takes the view from
 * setView.
 */
public class JSBodyValue extends JSCtrlValue {
	private static final long serialVersionUID = -3306776281406431232L;

	private BodyView body_;

	@Override
	public void setView(View view) {
		super.setView(view);
		// This must run before any accessor, because each one dereferences body_.
		body_ = (BodyView) view;
	}

	public String jsGet_id() {
		return body_.getID();
	}

	@Override
	public String getClassName() {
		return "JSBodyValue";
	}

	public String jsGet_className() {
		return body_.getCssClassName();
	}

	public void jsSet_className(String className) {
		body_.setCssClassName(className);
	}

	public String jsGet_objName() {
		return "body";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
}
