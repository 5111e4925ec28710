/*
 * The constructor fixes the transaction id; isdeleteTransId_ stays false unless the sender sets
 * it.
 */
package com.welmerex.gaea.client.core.event;

/**
 * Cancels the request with transaction id transId_.
 */
public class InterruptEvent extends EventObj {
	public int transId_;
	public boolean isdeleteTransId_;

	public InterruptEvent(int transId) {
		super(EventObj.MEVENT_INTERRUPTEVENT);
		transId_ = transId;
	}
}
