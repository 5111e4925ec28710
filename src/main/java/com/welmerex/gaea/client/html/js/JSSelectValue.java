/*
 * Exposes a SelectView to Rhino scripts. jsGet_/jsSet_ members map script properties onto the
 * view, and jsFunction_ members map script methods onto it. setView must run first, because every
 * member dereferences select_. Reading options wraps each Option in a JSOptionValue created in the
 * page's global scope. add and remove change the view's option list directly.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.customview.Option;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.SelectView;
import com.welmerex.gaea.client.html.view.View;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * 对应js里面的JSSelectValue
 */
public class JSSelectValue extends JSCtrlValue {
	private static final long serialVersionUID = -7656885521850071543L;
	private SelectView select_;

	/**
	 * Keeps a typed reference to the view; a view that is not a SelectView makes the cast throw
	 * ClassCastException.
	 */
	@Override
	public void setView(View value) {
		super.setView(value);
		this.select_ = (SelectView) value;
	}

	/**
	 * Builds a new script array with new wrapper objects on every read. Each wrapper is bound to
	 * its Option and to this select view.
	 */
	public Object jsGet_options() {
		HtmlPage page = select_.getPage();
		List<Option> opts = select_.getOptions();
		int len = opts.size();
		List<JSOptionValue> jsOpts = new ArrayList<JSOptionValue>(len);
		for (int i = 0; i < len; i++) {
			Option o = opts.get(i);
			JSOptionValue obj = (JSOptionValue) JScript.js_context_.newObject(
					page.js_.glob_, "JSOptionValue", new Object[] {});
			obj.setOption(o);
			obj.setView(select_);
			jsOpts.add(obj);
		}
		return JScript.js_context_.newArray(page.js_.glob_, jsOpts.toArray());
	}

	public void jsSet_options(Object options) {
	}

	public String jsGet_target() {
		AttributeSet set = select_.getAttributes();
		String target = set.getAttribute_Str(HtmlConst
				.attrIdToName(234), "");
		// A missing or empty attribute reads as "_blank".
		if (target.equals("")) {
			target = "_blank";
		}
		return target;
	}

	public void jsSet_target(String target) {
		AttributeSet set = select_.getAttributes();
		// Only "_self", "_parent" and "_top" are kept; any other value, including null, becomes
		// "_blank". The result is written to both the attribute set and the view's target_ field.
		if ((!"_self".equals(target)) && (!"_parent".equals(target))
				&& (!"_top".equals(target))) {
			target = "_blank";
		}
		set.setAttribute(HtmlConst.attrIdToName(234), target);
		select_.target_ = target;
	}

	public boolean jsGet_disabled() {
		return this.select_.isDisabled_;
	}

	public void jsSet_disabled(boolean disabled) {
		this.select_.setDisabled(disabled);
	}

	public String jsGet_id() {
		return this.select_.getID();
	}

	public int jsGet_length() {
		return this.select_.getLength();
	}

	public void jsSet_length(int length) {
		// Negative lengths are ignored.
		if (length >= 0) {
			this.select_.setLength(length);
		}
	}

	public boolean jsGet_multiple() {
		return this.select_.getMultiple();
	}

	public String jsGet_name() {
		return this.select_.getName();
	}

	public int jsGet_selectedIndex() {
		return this.select_.getSelectedIndex();
	}

	public void jsSet_selectedIndex(int selectedIndex) {
		this.select_.setSelectedIndex(selectedIndex);
	}

	public int jsGet_size() {
		return this.select_.size_;
	}

	public String jsGet_type() {
		return "select-one";
	}

	/**
	 * Prefers a function handler and falls back to the stored script string.
	 */
	public Object jsGet_onchange() {
		if (this.select_.onchangeFunc_ == null) {
			return this.select_.onchange_;
		}
		return this.select_.onchangeFunc_;
	}

	/**
	 * Stores this wrapper on the view as thisObj. A string clears any function handler and a
	 * Function clears the string. Other types change only thisObj.
	 */
	public void jsSet_onchange(Object onchange) {
		this.select_.thisObj = this;
		if (onchange instanceof String) {
			this.select_.onchange_ = (String) onchange;
			this.select_.onchangeFunc_ = null;
		} else if (onchange instanceof Function) {
			this.select_.onchange_ = "";
			this.select_.onchangeFunc_ = (Function) onchange;
		}
	}

	/**
	 * Static with Rhino's variadic signature so that the index is optional. With one argument the
	 * option is added at -1. With two, the second is parsed via toString and truncated, e.g. "2.7"
	 * gives 2, and an unparsable value leaves -1. Other argument counts do nothing. In both
	 * handled cases the option's view is bound to this select before it is added.
	 */
	public static void jsFunction_add(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		if (args.length == 1) {
			JSOptionValue option = (JSOptionValue) args[0];
			option.setView(((JSSelectValue) thisObj).select_);
			((JSSelectValue) thisObj).select_.add(option.getView(), -1);
		} else if (args.length == 2) {
			JSOptionValue option = (JSOptionValue) args[0];
			option.setView(((JSSelectValue) thisObj).select_);
			int indexOption = -1;
			try {
				indexOption = (int) Double.parseDouble(args[1].toString());
			} catch (Exception e) {
			}

			((JSSelectValue) thisObj).select_.add(option.getView(), indexOption);
		}
	}

	public void jsFunction_remove(int index) {
		this.select_.remove(index);
	}

	public void jsFunction_blur() {
		this.select_.setFocus(false);
	}

	public void jsFunction_focus() {
		this.select_.setFocus(true);
	}

	public SelectView getView() {
		return this.select_;
	}

	@Override
	public String getClassName() {
		return "JSSelectValue";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}

	public String jsGet_className() {
		return this.select_.getCssClassName();
	}

	public void jsSet_className(String className) {
		this.select_.setCssClassName(className);
	}

	public String jsGet_objName() {
		return "select";
	}
}
