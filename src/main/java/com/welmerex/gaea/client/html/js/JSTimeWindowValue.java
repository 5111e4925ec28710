/*
 * Each script object owns its own JSTimeWindowHolder, made in the constructor with a reference
 * back to this object. Every property and function forwards to that holder. A script sets mode and
 * onCallback, calls startWindow, and reads value or isSuccess once the picker has reported back.
 */
package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * Script "TimeWindow" object: opens a date or time picker and calls onCallback once a value is
 * chosen. Defined in the page scope, so its parent scope is the page's window object.
 */
public class JSTimeWindowValue extends ScriptableObject {
	private static final long serialVersionUID = -4429263402858424705L;

	private JSTimeWindowHolder holder;

	public void jsConstructor() {
		holder = new JSTimeWindowHolder();
		// Set right after creation so the holder can refer back to this script object.
		holder.thisObj = this;
	}

	/**
	 * "time" for a time picker, anything else for a date picker.
	 */
	public String jsGet_mode() {
		return holder.mode_;
	}

	public void jsSet_mode(String mode) {
		holder.mode_ = mode;
	}

	/**
	 * Reads and writes the holder's field directly, so a later assignment replaces the function
	 * the picker will call.
	 */
	public Function jsGet_onCallback() {
		return holder.onCallback;
	}

	public void jsSet_onCallback(Function onCallback) {
		holder.onCallback = onCallback;
	}

	/**
	 * The chosen value, yyyy-MM-dd in date mode, HH:mm:ss in time mode.
	 */
	public String jsGet_value() {
		return holder.getResult();
	}

	public void jsFunction_startWindow() {
		holder.startWindow();
	}

	public boolean jsFunction_isSuccess() {
		return holder.isSuccess();
	}

	@Override
	public String getClassName() {
		return "TimeWindow";
	}

	public String jsGet_objName() {
		return "timewindow";
	}
}
