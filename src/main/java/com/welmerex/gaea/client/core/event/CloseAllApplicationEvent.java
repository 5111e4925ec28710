/*
 * The two exit flags are fixed at construction. The constructor leaves setList_ null, which means
 * the current server, so senders assign it only to address another one.
 */
package com.welmerex.gaea.client.core.event;

import java.util.ArrayList;

/**
 * Asks the window module to close every app window; setList_ (ip, port, sslport) names the server
 * the close notices go to, or null for the current one.
 */
public class CloseAllApplicationEvent extends EventObj {
	public boolean isExitClient_;
	public boolean isExitApp_;
	public ArrayList<String> setList_;

	public CloseAllApplicationEvent(boolean isExitClient, boolean isExitApp) {
		super(EventObj.MEVENT_CLOSEALLAPPLICATIONEVENT);
		isExitClient_ = isExitClient;
		isExitApp_ = isExitApp;
	}
}
