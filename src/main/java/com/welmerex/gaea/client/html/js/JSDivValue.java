/*
 * Lets scripts read a div's id, name and markup, and replace its content. setView casts the view
 * to DivView. Setting innerHTML rebuilds the div's children using the context of the control's
 * page.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.DivView;
import com.welmerex.gaea.client.html.view.View;

/**
 * Script object of a div, over its DivView; innerHTML rebuilds the div's content.
 */
public class JSDivValue extends JSCtrlValue {
	private static final long serialVersionUID = -1390513725565004431L;

	private DivView div_;

	@Override
	public void setView(View view) {
		super.setView(view);
		// This must run before any accessor, because each one dereferences div_.
		div_ = (DivView) view;
	}

	public String jsGet_id() {
		return div_.getID();
	}

	public String jsGet_name() {
		return div_.getName();
	}

	public String jsGet_innerHTML() {
		return div_.getInnerHtml();
	}

	/**
	 * Parses the markup and puts its views in place of the div's children.
	 */
	public void jsSet_innerHTML(String innerHTML) {
		// The page's context comes from getWindow's chain of fallbacks, so a div bound to no page
		// still builds its new views with the topmost non-alert page's context.
		div_.setInnerHtml(innerHTML, getWindow().context);
	}

	@Override
	public String getClassName() {
		return "JSDivValue";
	}

	public String jsGet_className() {
		return div_.getCssClassName();
	}

	public void jsSet_className(String className) {
		div_.setCssClassName(className);
	}

	public String jsGet_objName() {
		return "div";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
}
