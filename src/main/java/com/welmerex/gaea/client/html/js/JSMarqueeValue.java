/*
 * Script object for a scrolling marquee. setView keeps the view as a MarqueeView. Every property
 * reads or writes that view directly, with no checks of its own, so the view alone decides which
 * values it accepts. This covers behaviour, delay, loop count, direction, link, target and class.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.MarqueeView;
import com.welmerex.gaea.client.html.view.View;

/**
 * Script object of a marquee, over its MarqueeView.
 */
public class JSMarqueeValue extends JSCtrlValue {
	private static final long serialVersionUID = 3660327716880398185L;

	private MarqueeView marquee_;

	@Override
	public void setView(View view) {
		super.setView(view);
		// super.setView runs first so base members see the view. Any other kind of view throws
		// ClassCastException here.
		marquee_ = (MarqueeView) view;
	}

	public String jsGet_id() {
		return marquee_.getID();
	}

	public String jsGet_name() {
		return marquee_.getName();
	}

	public String jsGet_behavior() {
		return marquee_.getBehav();
	}

	public void jsSet_behavior(String behavior) {
		// The script name behavior maps to the view's getBehav and setBehav, and the text is
		// passed through unchecked.
		marquee_.setBehav(behavior);
	}

	public int jsGet_scrollDelay() {
		return marquee_.getScrollDelay();
	}

	public void jsSet_scrollDelay(int scrollDelay) {
		// Rhino converts the script number to an int before this call, so 12.7 arrives as 12.
		marquee_.setScrollDelay(scrollDelay);
	}

	public int jsGet_loop() {
		return marquee_.getLoop();
	}

	public void jsSet_loop(int loop) {
		// Passed as is, so the view decides what a zero or negative count means.
		marquee_.setLoop(loop);
	}

	public String jsGet_direction() {
		return marquee_.getDirection();
	}

	public void jsSet_direction(String direction) {
		marquee_.setDirection(direction);
	}

	public String jsGet_href() {
		return marquee_.getHref();
	}

	public void jsSet_href(String href) {
		marquee_.setHref(href);
	}

	public String jsGet_target() {
		return marquee_.getTarget();
	}

	public void jsSet_target(String target) {
		marquee_.setTarget(target);
	}

	@Override
	public String getClassName() {
		return "JSMarqueeValue";
	}

	public String jsGet_className() {
		return marquee_.getCssClassName();
	}

	public void jsSet_className(String className) {
		marquee_.setCssClassName(className);
	}

	public String jsGet_objName() {
		return "marquee";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
}
