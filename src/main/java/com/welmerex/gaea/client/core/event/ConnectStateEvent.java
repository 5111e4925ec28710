/*
 * Event made only of its type code, which the constructor sets.
 */
package com.welmerex.gaea.client.core.event;

/**
 * Connection state notice for the window module; it carries no data.
 */
public class ConnectStateEvent extends EventObj {
	public ConnectStateEvent() {
		super(EventObj.MEVENT_CONNECTSTATE);
	}
}
