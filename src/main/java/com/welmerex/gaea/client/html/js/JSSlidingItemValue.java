/*
 * Script object for one item of a sliding container. setView keeps the view as a SlidingItemView.
 * id and name come from the view's public fields, and innerHTML writes re-parse markup with the
 * page context. index asks the view for its position.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.SlidingItemView;
import com.welmerex.gaea.client.html.view.View;

/**
 * Script object of one item of a sliding container, over its SlidingItemView.
 */
public class JSSlidingItemValue extends JSCtrlValue {
	private static final long serialVersionUID = -7781190716271584366L;

	private SlidingItemView slidingItem_;

	@Override
	public void setView(View view) {
		super.setView(view);
		// super.setView runs first so base members see the view. Any other kind of view throws
		// ClassCastException here.
		slidingItem_ = (SlidingItemView) view;
	}

	public String jsGet_id() {
		// Read from the view's public fields, not getters, so they show whatever those fields hold
		// at the moment.
		return slidingItem_.id_;
	}

	public String jsGet_name() {
		return slidingItem_.name_;
	}

	public String jsGet_innerHTML() {
		return slidingItem_.getInnerHtml();
	}

	/**
	 * Parses the markup and puts its views in place of the item's children.
	 */
	public void jsSet_innerHTML(String innerHTML) {
		// getWindow() supplies the page, whose context is needed to build the new child views.
		slidingItem_.setInnerHtml(innerHTML, getWindow().context);
	}

	/**
	 * Position of the item in its container.
	 */
	public int jsGet_index() {
		return slidingItem_.getSlidingItemIndex();
	}

	@Override
	public String getClassName() {
		return "JSSlidingItemValue";
	}

	public String jsGet_className() {
		return slidingItem_.getCssClassName();
	}

	public void jsSet_className(String className) {
		slidingItem_.setCssClassName(className);
	}

	public String jsGet_objName() {
		return "slidingitem";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
}
