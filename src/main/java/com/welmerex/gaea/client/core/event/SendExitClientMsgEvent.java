/*
 * The constructor leaves setList_ null, so by default the exit notice goes to the current server.
 */
package com.welmerex.gaea.client.core.event;

import java.util.ArrayList;

/**
 * Tells the server that the client exits; setList_ (ip, port, sslport) or null for the current
 * server.
 */
public class SendExitClientMsgEvent extends EventObj {
	public ArrayList<String> setList_;

	public SendExitClientMsgEvent() {
		super(EventObj.MEVENT_SENDEXITCLIENTMSGEVENT);
	}
}
