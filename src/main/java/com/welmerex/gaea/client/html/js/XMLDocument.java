/*
 * Gives scripts an XML document object backed by DomElement trees. A new document starts with an
 * empty element named "root"; parseXmlText and parseXmlFile replace rootElement with a wrapped
 * parse result, and createElement makes detached wrapped elements. jSInit must register the class
 * with Rhino before scripts can create it.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.Utils;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class XMLDocument extends ScriptableObject {

	private static final long serialVersionUID = 7590378880555048750L;

	public JSDomElementValue rootElement;
	
	public XMLDocument() {
		super();
	}
	
	public void jsConstructor() {
		DomElement dom = new DomElement(null);
		dom.name_="root";
		// Wraps the DOM node through the shared script context so scripts receive a
		// JSDomElementValue with the same parent scope as this document.
		rootElement = (JSDomElementValue)JScript.js_context_.newObject(getParentScope(), "JSDomElementValue",new Object[]{dom});
	}
	
	/**
	 * Registers XMLDocument as a script class on the given scope; failures are only printed.
	 */
	public static void jSInit(Context cx, Scriptable obj) {
		try {
			defineClass(obj, XMLDocument.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public JSDomElementValue jsGet_rootElement() {
		return rootElement;
	}
	
	/**
	 * Static form so Rhino passes the raw arguments and the calling object; args[0] must exist or
	 * indexing fails.
	 */
	public static boolean jsFunction_parseXmlText(Context cx, Scriptable thisObj, Object[] args, Function funObj){
		String xtext = Context.toString(args[0]);
		DomElement parsed = DomParser.parseXmlText(xtext);
		DomElement root = new DomElement(null);
		root.name_ = "root";
		XMLDocument doc = (XMLDocument)thisObj;
		// When parsing yields null, rootElement stays as it was, yet the method still returns
		// true.
		if(parsed != null){
			// The parsed tree is tied to the new synthetic root here only by its pParent_, and
			// rootElement then wraps that root.
			parsed.pParent_=root;
			doc.rootElement = (JSDomElementValue)JScript.js_context_.newObject(thisObj.getParentScope(), "JSDomElementValue",new Object[]{root});
		}
		return true;
	}
	
	public static boolean jsFunction_parseXmlFile(Context cx, Scriptable thisObj, Object[] args, Function funObj){
		String path = Context.toString(args[0]);
		// Resolves the path with empty app id and location, and wraps the parsed element itself,
		// with no synthetic root, unlike parseXmlText.
		DomElement parsed = DomParser.parseXmlFile(Utils.getFileFullPath("", path, ""),null);
		XMLDocument doc = (XMLDocument)thisObj;
		if(parsed != null){
			doc.rootElement = (JSDomElementValue)JScript.js_context_.newObject(thisObj.getParentScope(), "JSDomElementValue",new Object[]{parsed});
		}
		return true;
	}
	
	/**
	 * The new element has no parent and is not added under rootElement.
	 */
	public JSDomElementValue jsFunction_createElement(Context cx, Scriptable thisObj, Object[] args, Function funObj){
		String name = Context.toString(args[0]);
		DomElement dom = new DomElement(null);
		dom.name_ = name;
		return (JSDomElementValue)JScript.js_context_.newObject(thisObj.getParentScope(), "JSDomElementValue",new Object[]{dom});
	}
	
	public JSDomElementValue jsFunction_getElementById(String id){		
		return null;
	}
	
	public Object jsFunction_getElementsByName(String name){
		return null;
	}
	
	@Override
	public String getClassName() {
		return "XMLDocument";
	}
}
