/*
 * Event whose edited text stays null until the sender assigns it.
 */
package com.welmerex.gaea.client.core.event;

/**
 * Carries the edited text of an input control back to the control.
 */
public class EditorFinishEvent extends EventObj {
	public String pValue_;

	public EditorFinishEvent() {
		super(EventObj.MEVENT_EDITOR_FINISH);
	}
}
