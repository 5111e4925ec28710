/*
 * Lets scripts show and hide the shared progress dialog. The constructor finds the page from its
 * window scope. show passes that page's context to ProgressBarManager before showing, while hide
 * needs no context.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.manager.ProgressBarManager;

import org.mozilla.javascript.ScriptableObject;

/**
 * Script "ProgressBar" object: shows and hides the client's progress dialog over the page.
 * Defined in the page scope, so its parent scope is the page's window object.
 */
public class JSProgressBar extends ScriptableObject {
	private static final long serialVersionUID = -1738468815327050127L;

	private HtmlPage htmlPage;

	public void jsConstructor() {
		// Throws ClassCastException when the parent scope is not a JSWindowValue.
		JSWindowValue window = (JSWindowValue) getParentScope();
		htmlPage = window.getWindow();
	}

	public void jsFunction_show() {
		// Called only for its effect: the returned instance is discarded. The call hands the
		// manager this page's context before the static show runs.
		ProgressBarManager.getInstance(htmlPage.context);
		ProgressBarManager.showProgressBar();
	}

	public void jsFunction_hide() {
		ProgressBarManager.hideProgressBar();
	}

	@Override
	public String getClassName() {
		return "ProgressBar";
	}

	public String jsGet_objName() {
		return "progressbar";
	}
}
