/*
 * Plain holder of four marquee settings with their defaults; it does no work of its own.
 */
package com.welmerex.gaea.client.html.view;

/**
 * Scroll settings of a marquee handed from MarqueeView to ScrollTextView: loop count (0 means
 * endless), behavior ("scroll" or "alternate"), direction ("left", "right", "up", "down") and
 * whether the text bounces back.
 */
public class MarqueeEntity {
	/**
	 * 0 by default, the endless case.
	 */
	private int loop_ = 0;
	private String behavior_ = "scroll";
	private String direction_ = "left";
	private boolean isalternate_ = false;

	public int getLoop() {
		return loop_;
	}

	public void setLoop(int loop) {
		loop_ = loop;
	}

	public String getBehavior() {
		return behavior_;
	}

	/**
	 * Stored as given, with no check against the listed values or for null; setDirection behaves
	 * the same way.
	 */
	public void setBehavior(String behavior) {
		behavior_ = behavior;
	}

	public String getDirection() {
		return direction_;
	}

	public void setDirection(String direction) {
		direction_ = direction;
	}

	public boolean getIsalternate() {
		return isalternate_;
	}

	public void setIsalternate(boolean isalternate) {
		isalternate_ = isalternate;
	}
}
