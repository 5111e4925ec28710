/*
 * Pairs the received image bytes with the page, control, app and push ids of the request, so the
 * receiver can route them.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.View;

import java.io.ByteArrayOutputStream;

/**
 * Image bytes from the server for the control that asked for them.
 */
public class GetImageRspEvent extends EventObj {
	public View ctrlView_;
	public HtmlPage HtmlPage_;
	public String htmlPageUniqueIdentifier_;
	public String appid_;
	public String pushidentifier_;
	/**
	 * Created empty here, so the reply bytes can be written into it without a null check.
	 */
	public ByteArrayOutputStream image_ = new ByteArrayOutputStream();

	public GetImageRspEvent() {
		super(EventObj.MEVENT_GETIMAGERSP);
	}
}
