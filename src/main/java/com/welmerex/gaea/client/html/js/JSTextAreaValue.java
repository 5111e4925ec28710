/*
 * Script handle for a textarea view: after setView binds the view, properties and functions pass
 * straight to TextAreaView getters and setters. onchange and target are written both to the view's
 * attribute set, under names from HtmlConst.attrIdToName, and to fields on the view, so both keep
 * the same value. The target setter accepts only "_self", "_parent" or "_top" and stores anything
 * else as "_blank". When the attribute is absent or empty, reading target gives "_blank".
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.TextAreaView;
import com.welmerex.gaea.client.html.view.View;

/**
 * 实现textarea控件对象，投影的是textarea句柄
 */
public class JSTextAreaValue extends JSCtrlValue {
	private static final long serialVersionUID = -3841532672999877621L;

	/**
	 * Null until setView runs, so every accessor requires the view to be bound first.
	 */
	private TextAreaView textArea_;

	@Override
	public void setView(View view) {
		super.setView(view);
		textArea_ = (TextAreaView) view;

	}

	public String jsGet_onchange() {
		return textArea_.onchange_;
	}

	public void jsSet_onchange(String onclick) {
		AttributeSet set = textArea_.getAttributes();
		// The attribute and the onchange_ field are both updated, and jsGet_onchange reads the
		// field.
		set.setAttribute(HtmlConst.attrIdToName(220), onclick);
		textArea_.onchange_ = onclick;
	}

	public String jsGet_target() {
		AttributeSet set = textArea_.getAttributes();
		String target = set.getAttribute_Str(
				HtmlConst.attrIdToName(234), "");
		// The empty default means a missing attribute and an empty one both read as "_blank".
		if (target.equals(""))
			return "_blank";
		return target;
	}

	public void jsSet_target(String target) {
		AttributeSet set = textArea_.getAttributes();
		// For example "_top" is stored as it is, while "main", "" or null is stored as "_blank".
		if (!"_self".equals(target) && !"_parent".equals(target)
				&& !"_top".equals(target)) {
			target = "_blank";
		}
		set.setAttribute(HtmlConst.attrIdToName(234), target);
		// The view's target_ field is kept equal to the stored attribute.
		textArea_.target_ = target;

	}

	@Override
	public String getClassName() {
		return "JSTextAreaValue";
	}

	public String jsGet_className() {
		return textArea_.getCssClassName();
	}

	public void jsSet_className(String className) {
		textArea_.setCssClassName(className);
	}

	public String jsGet_objName() {
		return "textarea";
	}

	public void jsFunction_blur() {
		textArea_.setFocus(false);
	}

	public void jsFunction_select() {
		textArea_.select();
	}

	public void jsFunction_focus() {
		textArea_.setFocus(true);
	}

	public int jsGet_cols() {
		return textArea_.getCols();
	}

	public void jsSet_cols(int cols) {
		textArea_.setCols(cols);
	}

	public String jsGet_defaultValue() {
		return textArea_.getDefaultValue();
	}

	public void jsSet_defaultValue(String defaultValue) {
		textArea_.setDefaultValue(defaultValue);
	}

	public boolean jsGet_disabled() {
		return textArea_.getDisabled();
	}

	public void jsSet_disabled(boolean disabled) {
		textArea_.setDisabled(disabled);
	}

	public String jsGet_id() {
		return textArea_.getID();
	}

	public String jsGet_name() {
		return textArea_.getName();
	}

	public boolean jsGet_readonly() {
		return textArea_.getReadOnly();
	}

	public void jsSet_readonly(boolean readOnly) {
		textArea_.setReadOnly(readOnly);
	}

	public int jsGet_rows() {
		return textArea_.getRows();
	}

	public void jsSet_rows(int rows) {
		textArea_.setRows(rows);
	}

	public String jsGet_type() {
		return "textarea";
	}

	public String jsGet_value() {
		return textArea_.getValue();
	}

	public void jsSet_value(String value) {
		textArea_.setValue(value);
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}

	/**
	 * 获得控件的placeholder
	 * @return
	 */
	public String jsGet_prompt() {
		return textArea_.getPrompt();
	}

	/**
	 * 设置控件的placeholder
	 * @param prompt
	 */
	public void jsSet_prompt(String prompt) {
		textArea_.setPrompt(prompt);
	}

	/**
	 * 设置控件的placeholder颜色
	 * @param color
	 */
	public void jsSet_promptcolor(String color) {
		textArea_.setPromptColor(color);
	}
	
	/**
	 * 获取控件的placeholder颜色
	 * @return
	 */
	public String jsGet_promptcolor() {
		return textArea_.getPromptColor();
	}
}
