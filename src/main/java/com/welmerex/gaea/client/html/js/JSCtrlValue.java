/*
 * Shared base of the control wrappers. A subclass's setView first calls this one, which stores the
 * view and makes its Style object, and then casts the view to its own type. getWindow finds the
 * control's page through a chain of fallbacks. release drops all three references, so the wrapper
 * no longer keeps the view, page or style alive.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.util.Utils;

import org.mozilla.javascript.ScriptableObject;

/**
 * Base of the script objects that stand for a page control. It keeps the wrapped view, the page
 * and the control's "Style" object. Rhino reads only the methods a class declares itself, so a
 * subclass that shows style to scripts redeclares jsGet_style and calls this one.
 */
public class JSCtrlValue extends ScriptableObject {
	private static final long serialVersionUID = 2517460352184369154L;

	/**
	 * The wrapped view, null until setView.
	 */
	protected View view_;

	/**
	 * The page the control belongs to, set by setValue.
	 */
	protected HtmlPage window_;

	/**
	 * The "Style" object made by setView for the same view.
	 */
	protected JSStyleValue style;

	/**
	 * Rhino builds one instance as the class prototype, so this does no work.
	 */
	public JSCtrlValue() {
	}

	/**
	 * Binds the view and gives the control a "Style" object of its own over that view.
	 */
	public void setView(View view) {
		view_ = view;
		// The Style object is made through the script context rather than with new, so it is a
		// Rhino object of the registered "Style" class in the shared global scope; the cast
		// expects that class to be JSStyleValue.
		style = (JSStyleValue) JScript.js_context_.newObject(JScript.js_global,
				"Style");
		// Each setView call makes a fresh Style, so binding the wrapper to another view drops the
		// old one.
		style.setView(view);
	}

	public void setValue(HtmlPage window) {
		window_ = window;
	}

	/**
	 * The page given to setValue, else the page of the wrapped view, else the topmost page that is
	 * not an alert page.
	 */
	public HtmlPage getWindow() {
		if (window_ != null) {
			return window_;
		}
		if (view_ != null) {
			return view_.getPage();
		}
		return Utils.getPageButAlertPage();
	}

	public Object jsGet_style() {
		return style;
	}

	/**
	 * After this, getWindow falls back to the topmost non-alert page and jsGet_style returns null.
	 */
	public void release() {
		view_ = null;
		window_ = null;
		style = null;
	}

	@Override
	public String getClassName() {
		return "JSCtrlValue";
	}
}
