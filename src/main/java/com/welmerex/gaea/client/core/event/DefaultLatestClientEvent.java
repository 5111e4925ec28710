/*
 * command_ defaults to the client version command and the id strings start empty. pEvent_ stays
 * null until the sender stores the held request in it.
 */
package com.welmerex.gaea.client.core.event;

/**
 * The client version query (command 12) sent ahead of the first request of the process; the held
 * request in pEvent_ is replayed when no upgrade is offered.
 */
public class DefaultLatestClientEvent extends EventObj {
	public Object pEvent_;
	public String appid_ = "";
	public String pushidentifier_ = "";
	public int command_ = EventObj.Command_GetClientVersion;
	public boolean isDefaultLatestClient_ = true;

	public DefaultLatestClientEvent() {
		super(EventObj.MEVENT_DEFAULTLATESTCLIENTEVENT);
	}
}
