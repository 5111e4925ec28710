/*
 * Gives scripts a canvas's id, tag name and style. With no setView override, it reads the id
 * through the base class's view_, which setView must have set first.
 */
package com.welmerex.gaea.client.html.js;

/**
 * Script object of a canvas, over its CanvasView.
 */
public class JSCanvasValue extends JSCtrlValue {
	private static final long serialVersionUID = 3419920377151204916L;

	public String jsGet_id() {
		return view_.getID();
	}

	@Override
	public String getClassName() {
		return "JSCanvasValue";
	}

	public String jsGet_objName() {
		return "canvas";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
}
