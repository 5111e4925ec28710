/*
 * The constructor leaves pushidentifier_ null; the sender must assign it before posting the event.
 */
package com.welmerex.gaea.client.core.event;

/**
 * Asks the window module to close the pages opened for a push message.
 */
public class ClosePushidentifierEvent extends EventObj {
	public String pushidentifier_;

	public ClosePushidentifierEvent() {
		super(EventObj.MEVENT_CLOSEPUSHIDENTIFIEREVENT);
	}
}
