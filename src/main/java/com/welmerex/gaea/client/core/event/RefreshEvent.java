/*
 * Event made only of its type code, with no data fields.
 */
package com.welmerex.gaea.client.core.event;

/**
 * Asks the window module to refresh the active page.
 */
public class RefreshEvent extends EventObj {
	public RefreshEvent() {
		super(EventObj.MEVENT_REFRESH);
	}
}
