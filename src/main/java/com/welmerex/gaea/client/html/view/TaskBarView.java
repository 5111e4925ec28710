/*
 * isShown always returns false, marking the element as not displayed. The constructor only passes
 * the element on to View.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.model.Element;

/**
 * The task bar element a full-screen page gets (tag 13). The page activities draw their own
 * bars, so this one is never shown and has no native view; BlockView then gives it no size.
 */
public class TaskBarView extends View {

	public TaskBarView(Element pElem) {
		super(pElem);
	}

	public boolean isShown() {
		return false;
	}
}
