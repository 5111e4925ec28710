/*
 * Wraps an org.json object so scripts can use it through Rhino, which maps the jsFunction_ methods
 * to script methods and jsConstructor to the script-side "new Json()". The wrapped object is
 * replaced by parse or setJosn, read by get, has and getchildObject, and changed by put. Parse and
 * lookup errors are printed and turned into false or null, never thrown into the script.
 */
package com.welmerex.gaea.client.html.js;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.ScriptableObject;

public class Json extends ScriptableObject {

	private static final long serialVersionUID = 7605811341100817561L;

	private JSONObject json;

	public Json() {
		super();
	}

	/**
	 * Rhino runs this for a script "new Json()"; an instance built only by the Java constructor
	 * has a null json until parse or setJosn is called.
	 */
	public void jsConstructor() {
		json = new JSONObject();
	}

	public void setJosn(JSONObject json) {
		this.json = json;
	}

	public boolean jsFunction_parse(String jsonStr) {
		boolean re = false;
		try {
			this.json = new JSONObject(jsonStr);
			re = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return re;
	}

	public Object jsFunction_getchildObject(String key) {
		Json js = null;
		try {
			// The child is created through the shared script context so it is a real script
			// object, then pointed at the nested JSONObject rather than a copy, so puts on the
			// child change the parent's data.
			js = (Json) JScript.js_context_.newObject(JScript.js_global,
					"Json", new Object[] {});
			// getJSONObject throws on a missing key or a non-object value; the catch below turns
			// that into a null result.
			JSONObject json1 = json.getJSONObject(key);
			if (json1 == null) {
				js = null;
			} else {
				js.setJosn(json1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			js = null;
		}
		return js;
	}

	public void jsFunction_put(String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Object jsFunction_get(String jsonStr) {
		Object value=null;

		try {
			value = json.get(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return value;
	}

	public boolean jsFunction_has(String key){
		return json.has(key);
	}
	@Override
	public String getClassName() {
		return "Json";
	}

	public String jsFunction_toString(){
		// Strips every backslash and the quotes around nested arrays and objects stored as
		// strings, e.g. {"a":"{\"b\":1}"} becomes {"a":{"b":1}} after the backslash, "{ and }"
		// replacements.
		return json.toString().replace("\\", "").replace("\"[", "[").replace("\"{", "{").replace("}\"","}").replace("]\"", "]");
	}
	
	@Override
	public String toString() {
		return json.toString().replace("\\", "");
	}

}
