/*
 * Event made only of its type code, with no data fields.
 */
package com.welmerex.gaea.client.core.event;

/**
 * Sent once to every module by EventManager.init.
 */
public class InitEvent extends EventObj {
	public InitEvent() {
		super(EventObj.MEVENT_INIT);
	}
}
