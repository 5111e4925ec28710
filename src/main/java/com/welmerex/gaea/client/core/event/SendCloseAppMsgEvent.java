/*
 * The constructor fixes the app id. setList_ stays null, meaning the current server, unless the
 * sender assigns a server triple.
 */
package com.welmerex.gaea.client.core.event;

import java.util.ArrayList;

/**
 * Tells the server that app appid_ closed; setList_ (ip, port, sslport) or null for the current
 * server.
 */
public class SendCloseAppMsgEvent extends EventObj {
	public String appid_;
	public ArrayList<String> setList_;

	public SendCloseAppMsgEvent(String appid) {
		super(EventObj.MEVENT_SENDCLOSEAPPMSGEVENT);
		appid_ = appid;
	}
}
