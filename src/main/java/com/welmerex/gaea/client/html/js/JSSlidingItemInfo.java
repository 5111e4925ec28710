/*
 * Plain holder of an id, a CSS class and markup. Scripts set them through properties, and Java
 * code reads them back through getID, getStrCssClass and getinnerHTML, which return the same
 * fields. All three start as "", so a field a script never sets reads as empty, not null.
 */
package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * Script "SlidingItemInfo" object: the id, class and markup of a sliding item a script builds
 * and passes to addSlidingItem of a sliding container.
 */
public class JSSlidingItemInfo extends ScriptableObject {
	private static final long serialVersionUID = -3624791958201389626L;

	private String id_ = "";
	private String cssClass_ = "";
	private String innerHTML_ = "";

	public String getID() {
		return id_;
	}

	public String getStrCssClass() {
		return cssClass_;
	}

	public String getinnerHTML() {
		return innerHTML_;
	}

	public String jsGet_id() {
		return id_;
	}

	public void jsSet_id(String id) {
		id_ = id;
	}

	public String jsGet_className() {
		return cssClass_;
	}

	public void jsSet_className(String className) {
		// The script property is className, stored in cssClass_.
		cssClass_ = className;
	}

	public String jsGet_innerHTML() {
		return innerHTML_;
	}

	public void jsSet_innerHTML(String innerHTML) {
		innerHTML_ = innerHTML;
	}

	@Override
	public String getClassName() {
		return "SlidingItemInfo";
	}

	public String jsGet_objName() {
		return "slidingiteminfo";
	}
}
