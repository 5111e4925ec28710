/*
 * Wraps an org.json JSONArray for scripts. The constructor starts an empty array, and parse
 * replaces it with parsed text. get, getchildObject and put work on whichever array is current.
 * Errors are printed and turned into false or null instead of reaching the script.
 */
package com.welmerex.gaea.client.html.js;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.ScriptableObject;

/**
 * Script "JsonArray" object, the array counterpart of Json.
 */
public class JsonArray extends ScriptableObject {

	private static final long serialVersionUID = -1286532096711283470L;

	/**
	 * Null until jsConstructor or parse runs, so a Java-side new JsonArray() with neither throws
	 * on first use.
	 */
	private JSONArray json;

	public JsonArray() {
		super();
	}

	public void jsConstructor() {
		json = new JSONArray();
	}

	public boolean jsFunction_parse(String jsonStr) {
		boolean re = false;
		try {
			// Replaced only on success: bad text keeps the previous array, and the call returns
			// false.
			this.json = new JSONArray(jsonStr);
			re = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return re;
	}

	public int jsFunction_length() {
		return json.length();
	}

	public Object jsFunction_get(int index) {
		Object value = null;
		try {
			// An index with no value prints the error and returns null; for example, get(3) on
			// [1,2] gives null.
			value = json.get(index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * The object at index as a Json, null when there is none.
	 */
	public Object jsFunction_getchildObject(int index) {
		Json js = null;
		try {
			// Throws JSONException when the element is not an object, for example index 0 of [1],
			// and the result is then null. The new Json is made in the global scope through the
			// shared static context.
			JSONObject json1 = json.getJSONObject(index);
			js = (Json) JScript.js_context_.newObject(JScript.js_global,
					"Json", new Object[] {});
			js.setJosn(json1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js;
	}

	public void jsFunction_put(Object value) {
		// Appends to the end of the current array.
		json.put(value);
	}

	@Override
	public String getClassName() {
		return "JsonArray";
	}

	/**
	 * Script and Java toString both give the compact JSON text of the current array.
	 */
	public String jsFunction_toString() {
		return json.toString();
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
