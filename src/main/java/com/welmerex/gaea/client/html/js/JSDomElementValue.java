/*
 * Gives scripts an object that carries one DomElement: the script constructor receives the element
 * as a plain Object and keeps it in a private field that no script property exposes.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.os.xml.DomElement;

import org.mozilla.javascript.ScriptableObject;

/**
 * Script object over one DomElement, made by the class XMLDocument for its root and new elements.
 * That class is never registered (the script "XMLDocument" is JSXMLDocumentValue), so this one
 * only holds the element.
 */
public class JSDomElementValue extends ScriptableObject {
	private static final long serialVersionUID = -1453092387009548330L;

	private DomElement domElement_;

	/**
	 * domElement is a DomElement; Rhino allows no parameter of that type here.
	 */
	public void jsConstructor(Object domElement) {
		// Any other argument, including null or a missing one, leaves the field null and
		// construction still succeeds.
		if (domElement instanceof DomElement) {
			domElement_ = (DomElement) domElement;
		}
	}

	@Override
	public String getClassName() {
		return "JSDomElementValue";
	}
}
