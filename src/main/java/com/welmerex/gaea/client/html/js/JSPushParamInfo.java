/*
 * Holds one key and value pair for scripts to fill. Both are public fields as well as script
 * properties, so Java code reads them directly.
 */
package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * Script "PushParamInfo" object: one key/value parameter of a channel subscription
 * (PushManager.startSubscribe).
 */
public class JSPushParamInfo extends ScriptableObject {
	private static final long serialVersionUID = 3390457526712957095L;

	/**
	 * Both are null until set, and nothing here rejects an empty or repeated key.
	 */
	public String key;
	public String value;

	public String jsGet_key() {
		return key;
	}

	public void jsSet_key(String key) {
		this.key = key;
	}

	public String jsGet_value() {
		return value;
	}

	public void jsSet_value(String value) {
		this.value = value;
	}

	@Override
	public String getClassName() {
		return "PushParamInfo";
	}

	public String jsGet_objName() {
		return "pushparaminfo";
	}
}
