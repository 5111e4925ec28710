/*
 * Event for opening a local page file. href_ and pageParameters_ stay null until the sender sets
 * them, while the push id, app id and location strings start empty.
 */
package com.welmerex.gaea.client.core.event;

import java.util.HashMap;

/**
 * Opens a local page file (href_) through the data module.
 */
public class OpenLinkEvent extends EventObj {
	public boolean isNetConnect_;
	public boolean isNewWindow_;
	public String href_;
	public int target_;
	public HashMap<String, String> pageParameters_;
	public String pushidentifier_ = "";
	public String appId = "";
	public String pageLocation_ = "";

	public OpenLinkEvent() {
		super(EventObj.MEVENT_OPENLINK);
	}
}
