/*
 * The constructor fixes the app id and its current version. pEvent_ stays null until the sender
 * stores the held request in it, and the push id starts empty.
 */
package com.welmerex.gaea.client.core.event;

/**
 * Asks the server for an app's latest version before the held request in pEvent_ goes out.
 */
public class QueryLatestAppEvent extends EventObj {
	public String appId_;
	public String version_;
	public Object pEvent_;
	public boolean isHomepageUseNet_;
	public boolean isBackGroundReq_;
	public String pushidentifier_ = "";

	public QueryLatestAppEvent(String appId, String version) {
		super(EventObj.MEVENT_QUERYLATESTAPPEVENT);
		appId_ = appId;
		version_ = version;
	}
}
