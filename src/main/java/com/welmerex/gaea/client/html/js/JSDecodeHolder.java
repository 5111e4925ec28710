/*
 * Carries one barcode request from script to result. startDecode launches the decoder from the top
 * PageActivity and registers this holder on that activity's page. When the result arrives,
 * afterReturn records success, number and time, then runs the callback in the scope of the page
 * saved at launch. isSuccess stays false from launch until a result is recorded.
 */
package com.welmerex.gaea.client.html.js;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.StringUtil;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * Holds one barcode decode request of a script "Decode" object: it starts the decoder app for
 * request 1909, and afterReturn, called by PageActivity with the result, stores it and calls the
 * script callback.
 */
public class JSDecodeHolder {
	/**
	 * Action of the decoder app (CaptureActivity) that returns the text in the extra "styled".
	 */
	private static final String DECODE_ACTION = "com.google.zxing.client.android.SCAN";

	/**
	 * This is the script object passed to the callback as its this.
	 */
	protected Scriptable thisObj;

	protected Function onCallback;

	private boolean isSuccess_ = false;

	/**
	 * number_ and time_ start as empty strings, so reads before the first result give "" rather
	 * than null.
	 */
	protected String number_ = "";

	protected String time_ = "";

	/**
	 * The page that started the decoder. The script's "Decode" constructor is the one defined in
	 * the shared scope (a page's own defineClass finds it there and reuses it), so the object's
	 * parent scope is not the page's window and cannot lead to the page.
	 */
	private HtmlPage page_;

	/**
	 * Calls the callback with no arguments in the page's global scope; a failure is only logged.
	 */
	private void executeonCallback() {
		Log.i("start to execute decode callback");
		try {
			// Without a page there is no global scope to run in, so the callback is skipped; this
			// happens when afterReturn runs with no earlier successful startDecode.
			if (onCallback != null && page_ != null) {
				onCallback.call(JScript.js_context_, page_.js_.glob_, thisObj,
						new Object[0]);
			}
		} catch (Exception e) {
			Log.e("JSDecodeHolder.executeonCallback() = " + e.getMessage());
		}
	}

	/**
	 * Opens the decoder (the same app DecodeView uses) from the top page activity, which keeps
	 * this holder for the result.
	 */
	public void startDecode() {
		PageActivity top = (PageActivity) AppActivityManager.getTopActivity();
		try {
			// The flag is reset first, so a script polling isSuccess during the new scan does not
			// see the previous result.
			isSuccess_ = false;
			top.startActivityForResult(new Intent(DECODE_ACTION), 1909);
			// Registration comes after the launch: if no decoder app is installed, the launch
			// throws and neither this nor page_ is set, so the page keeps its earlier holder.
			top.page.jsDecodeHolder = this;
			page_ = top.page;
		} catch (ActivityNotFoundException e) {
			// The user sees the string resource named res_msg_decodenotfind; the request is
			// dropped and no callback runs.
			Toast.makeText(top, StringUtil.getResourceString("res_msg_decodenotfind", top),
					Toast.LENGTH_LONG).show();
		}
	}

	public void afterReturn(boolean isSuccess, String number, String time) {
		// The result is stored before the callback runs, so the callback can read value, time and
		// isSuccess.
		this.isSuccess_ = isSuccess;
		this.number_ = number;
		this.time_ = time;
		executeonCallback();
	}

	public boolean isSuccess() {
		return isSuccess_;
	}
}
