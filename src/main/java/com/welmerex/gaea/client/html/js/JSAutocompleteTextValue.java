/*
 * Bridges script code to an autocomplete text field. setView casts the view once, and each
 * property or function then forwards to that AutoCompleteTextView. The onchange and target setters
 * write both the element's attribute set and the matching view field, so a later read from either
 * gives the same value. The suggestion list is read as a script array and changed through add,
 * remove and removeAll.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.AutoCompleteTextView;
import com.welmerex.gaea.client.html.view.View;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * Script object of an autocompletetext input, over its AutoCompleteTextView: the text field and
 * its list of suggestions.
 */
public class JSAutocompleteTextValue extends JSCtrlValue {
	private static final long serialVersionUID = -4986707446146770384L;

	private AutoCompleteTextView autoText_;

	@Override
	public void setView(View view) {
		super.setView(view);
		autoText_ = (AutoCompleteTextView) view;
	}

	public String jsGet_onchange() {
		return autoText_.onchange_;
	}

	/**
	 * Written to the attribute set and to onchange_, so the two stay in step.
	 */
	public void jsSet_onchange(String onchange) {
		AttributeSet set = autoText_.getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(220), onchange);
		autoText_.onchange_ = onchange;
	}

	/**
	 * A missing or empty target reads back as "_blank".
	 */
	public String jsGet_target() {
		AttributeSet set = autoText_.getAttributes();
		// Passing "" as the default folds a missing attribute into the empty case below, so both
		// return "_blank".
		String target = set.getAttribute_Str(HtmlConst.attrIdToName(234), "");
		if (target.equals("")) {
			return "_blank";
		}
		return target;
	}

	/**
	 * Values other than "_self", "_parent" and "_top", null included, become "_blank".
	 */
	public void jsSet_target(String target) {
		AttributeSet set = autoText_.getAttributes();
		// Calling equals on the constant keeps a null target from throwing; for example "main" and
		// null both become "_blank", while "_top" is kept.
		if (!"_self".equals(target) && !"_parent".equals(target)
				&& !"_top".equals(target)) {
			target = "_blank";
		}
		set.setAttribute(HtmlConst.attrIdToName(234), target);
		autoText_.target_ = target;
	}

	public String jsGet_id() {
		return autoText_.getID();
	}

	public String jsGet_name() {
		return autoText_.getName();
	}

	public String jsGet_value() {
		return autoText_.getValue();
	}

	public void jsSet_value(String value) {
		autoText_.setValue(value);
	}

	public boolean jsGet_disabled() {
		return autoText_.getDisabled();
	}

	public void jsSet_disabled(boolean disabled) {
		autoText_.setDisabled(disabled);
	}

	public boolean jsGet_readonly() {
		return autoText_.getReadOnly();
	}

	public void jsSet_readonly(boolean readonly) {
		autoText_.setReadOnly(readonly);
	}

	/**
	 * The suggestions as an array of strings.
	 */
	public Object jsGet_options() {
		// A new script array is made on each read, in the shared global scope JScript.js_global.
		return JScript.js_context_.newArray(JScript.js_global, autoText_.getOptions());
	}

	/**
	 * add(value) appends a suggestion; add(value, index) inserts it at index unless it is already
	 * in the list.
	 */
	public static void jsFunction_add(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		// The method is static with the Rhino varargs signature, so Rhino passes the raw argument
		// list; thisObj is cast back to reach the view.
		AutoCompleteTextView view = ((JSAutocompleteTextValue) thisObj).autoText_;
		// Any other argument count, zero or three and up, is ignored without error.
		if (args.length == 1) {
			view.add(Context.toString(args[0]));
		} else if (args.length == 2) {
			// toNumber followed by an int cast truncates the index: 2.7 becomes 2, and NaN becomes
			// 0.
			view.add(Context.toString(args[0]), (int) Context.toNumber(args[1]));
		}
	}

	public void jsFunction_remove(int index) {
		autoText_.remove(index);
	}

	public void jsFunction_removeAll() {
		autoText_.removeAll();
	}

	@Override
	public String getClassName() {
		return "JSAutocompleteTextValue";
	}

	public String jsGet_className() {
		return autoText_.getCssClassName();
	}

	public void jsSet_className(String className) {
		autoText_.setCssClassName(className);
	}

	public String jsGet_objName() {
		return "autocompletetext";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
}
