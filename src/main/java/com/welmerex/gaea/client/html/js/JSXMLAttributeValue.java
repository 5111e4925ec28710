/*
 * Fixed name and value pair for scripts. Both are set by the constructor and only getters are
 * exposed, so a script cannot change an attribute through this object.
 */
package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * Script "XMLAttribute" object: one attribute of an XMLElement (its attributes property).
 */
public class JSXMLAttributeValue extends ScriptableObject {
	private static final long serialVersionUID = 6005963911271913868L;

	private String name_;
	private String value_;

	public void jsConstructor(String name, String value) {
		name_ = name;
		value_ = value;
	}

	public String jsGet_name() {
		return name_;
	}

	public String jsGet_value() {
		return value_;
	}

	@Override
	public String getClassName() {
		return "XMLAttribute";
	}

	public String jsGet_objName() {
		return "xmlattribute";
	}
}
