/*
 * Event built without arguments; appid_ and the page identifier stay null until the sender fills
 * them in.
 */
package com.welmerex.gaea.client.core.event;

/**
 * Tells the http module that a page closed, so its background requests are dropped.
 */
public class CloseHtmlPageEvent extends EventObj {
	public String appid_;
	public String htmlPageUniqueIdentifier_;

	public CloseHtmlPageEvent() {
		super(EventObj.MEVENT_CLOSEHTMLPAGEEVENT);
	}
}
