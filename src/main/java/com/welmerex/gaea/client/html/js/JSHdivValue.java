/*
 * Script object for a div-like container. setView keeps the view as an HDivView, and the
 * properties forward to it. innerHTML writes rebuild the children using the page's context.
 * onscroll stores the handler straight into the view's public callBackFun_ field.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.HDivView;
import com.welmerex.gaea.client.html.view.View;

/**
 * Script object of an hdiv, over its HDivView: a div plus the onscroll handler.
 */
public class JSHdivValue extends JSCtrlValue {
	private static final long serialVersionUID = 4011869101522839437L;

	private HDivView hdiv_;

	@Override
	public void setView(View view) {
		// super.setView runs first so base members see the view. The cast throws
		// ClassCastException for any other kind of view.
		super.setView(view);
		hdiv_ = (HDivView) view;
	}

	public String jsGet_id() {
		return hdiv_.getID();
	}

	public String jsGet_name() {
		return hdiv_.getName();
	}

	public String jsGet_innerHTML() {
		return hdiv_.getInnerHtml();
	}

	/**
	 * Parses the markup and puts its views in place of the hdiv's children.
	 */
	public void jsSet_innerHTML(String innerHTML) {
		// getWindow() supplies the page, whose Android context is needed to build the new child
		// views.
		hdiv_.setInnerHtml(innerHTML, getWindow().context);
	}

	/**
	 * The handler run on scrolling: script text or a function.
	 */
	public Object jsGet_onscroll() {
		return hdiv_.callBackFun_;
	}

	public void jsSet_onscroll(Object onscroll) {
		// No type check is made: any script value, including null, replaces the previous handler
		// as is.
		hdiv_.callBackFun_ = onscroll;
	}

	@Override
	public String getClassName() {
		return "JSHdivValue";
	}

	public String jsGet_className() {
		return hdiv_.getCssClassName();
	}

	public void jsSet_className(String className) {
		hdiv_.setCssClassName(className);
	}

	public String jsGet_objName() {
		return "hdiv";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
}
