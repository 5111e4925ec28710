/*
 * Presents a printer control to scripts by forwarding id, name, value, disabled, read-only and
 * focus to the PrinterView given in setView. Reads of disabled and readonly come straight from the
 * view's fields, while writes go through its setters.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.PrinterView;
import com.welmerex.gaea.client.html.view.View;

/**
 * <p>
 * JSPrinterValue
 * </p>
 * 
 */
public class JSPrinterValue extends JSCtrlValue {
	private static final long serialVersionUID = -4739800073893280334L;

	private PrinterView printerView_;

	/**
	 * @param view
	 */
	@Override
	public void setView(View view) {
		super.setView(view);
		// Casts the view; until this runs, printerView_ is null and every accessor throws
		// NullPointerException.
		printerView_ = (PrinterView) view;
	}

	/**
	 * @return the id_
	 */
	public String jsGet_id() {
		return this.printerView_.getID();
	}

	/**
	 * @return the name_
	 */
	public String jsGet_name() {
		return this.printerView_.getName();
	}
	 
	public String jsGet_value(){
		return this.printerView_.getValue();
	}
	
	public void jsSet_value(String value){
		printerView_.setValue(value);
	}
	
	public boolean jsGet_disabled(){
		return printerView_.isDisabled_;
	}
	
	public void jsSet_disabled(boolean isDisabled){
		printerView_.setDisabled(isDisabled);
	}
	
	public boolean jsGet_readonly(){
		return printerView_.isReadOnly_;
	}
	
	public void jsSet_readonly(boolean isReadOnly){
		printerView_.setReadOnly(isReadOnly);
	}
	
	public void jsFunction_blur(){
		printerView_.setFocus(false);
	}
	
	public void jsFunction_focus(){
		printerView_.setFocus(true);
	}

	/**
	 * @return the style_
	 */
	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}

	/**
	 * getClassName
	 * 
	 * @see org.mozilla.javascript.ScriptableObject#getClassName()
	 */
	@Override
	public String getClassName() {
		return "JSPrinterValue";
	}

	/**
	 * jsGet_objName
	 * 
	 * @return
	 */
	public String jsGet_objName() {
		// The script-visible name "print" differs from the class name reported by getClassName.
		return "print";
	}

}
