/*
 * Carries a page's markup and where to place it. Most strings start empty, and the parameter map
 * and preview buffer are created here, so receivers can read them without null checks. xhtml_ and
 * reportView_ stay null until the sender sets them.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.View;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Asks the window module to show the page xhtml_ of app appId; target_ says where it goes in the
 * window (0 replace, 1 next, 2 previous, 3 append).
 */
public class OpenPageEvent extends EventObj {
	public String xhtml_;
	public String appId = "";
	public int target_;
	public boolean isNewWindow_;
	public String pushidentifier_ = "";
	public String winPush_ = "";
	// "pop" or "pushlist"
	public String winType_ = "";
	public String popupStyle = "";
	public String pageId_ = "";
	public String pageLocation_ = "";
	public HashMap<String, String> pageParameters_ = new HashMap<String, String>();
	public ByteArrayOutputStream previewImgData_ = new ByteArrayOutputStream();
	// -1 when the page is not a report preview
	public int reportType_ = -1;
	public View reportView_;
	public boolean isOpenAppDefaultSrc_;
	// 1 or 2 keep the page out of a new window
	public int openType_;

	public OpenPageEvent() {
		super(EventObj.MEVENT_OPENPAGE);
	}
}
