/*
 * One class serves two kinds of object. A wrapper made for a decode input gets setView and reads
 * its DecodeView; an object made by script "new" gets a JSDecodeHolder from jsConstructor and uses
 * it for the scan, its result and the callback. value picks its source by whether a view is bound,
 * while time, onCallback, startDecode and isSuccess always go to the holder.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.DecodeView;
import com.welmerex.gaea.client.html.view.View;

import org.mozilla.javascript.Function;

/**
 * Script "Decode" object. Made by document.getElementById for a decode input it wraps the
 * DecodeView; made by "new Decode()" it starts the barcode decoder and hands the result to
 * onCallback.
 */
public class JSDecodeValue extends JSCtrlValue {
	private static final long serialVersionUID = -2950466830286151843L;

	private DecodeView decodeView_;

	private JSDecodeHolder holder;

	public void jsConstructor() {
		// The holder points back at this object, so the callback runs with this object as its
		// this.
		holder = new JSDecodeHolder();
		holder.thisObj = this;
	}

	@Override
	public void setView(View view) {
		super.setView(view);
		decodeView_ = (DecodeView) view;
	}

	public String jsGet_id() {
		return decodeView_.getID();
	}

	public String jsGet_name() {
		return decodeView_.getName();
	}

	/**
	 * The text of the wrapped input, or for a "new Decode()" the last decoded number.
	 */
	public String jsGet_value() {
		// A bound view wins; only when decodeView_ is null does the holder's number answer, and
		// that is "" before the first scan.
		if (decodeView_ != null) {
			return decodeView_.getValue();
		}
		return holder.number_;
	}

	/**
	 * When the last decode returned, as yyyy-MM-dd HH:mm:ss.
	 */
	public String jsGet_time() {
		return holder.time_;
	}

	public boolean jsGet_disabled() {
		return decodeView_.getDisabled();
	}

	public void jsSet_disabled(boolean disabled) {
		decodeView_.setDisabled(disabled);
	}

	public Function jsGet_onCallback() {
		return holder.onCallback;
	}

	public void jsSet_onCallback(Function onCallback) {
		holder.onCallback = onCallback;
	}

	public void jsFunction_startDecode() {
		// The result comes later through afterReturn, which fills the holder and then calls
		// onCallback.
		holder.startDecode();
	}

	public boolean jsFunction_isSuccess() {
		return holder.isSuccess();
	}

	public String jsGet_className() {
		return decodeView_.getCssClassName();
	}

	public void jsSet_className(String className) {
		decodeView_.setCssClassName(className);
	}

	@Override
	public String getClassName() {
		return "Decode";
	}

	public String jsGet_objName() {
		return "decode";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
}
