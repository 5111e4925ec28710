/*
 * Plain record with no behaviour. Its strings start empty, so a session filled from partial
 * request data carries no null text, while htmlPage_ and ctrlView_ stay null until set.
 */
package com.welmerex.gaea.client.core.data;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.View;

/**
 * One outgoing request of the data module, keyed by dlgId_, with what its reply needs to find its
 * page, control and window.
 */
public class HttpSession {
	public int dlgId_;
	public int target_;
	public int command_;
	public HtmlPage htmlPage_;
	public View ctrlView_;
	public boolean isNewWindow_;
	public boolean isPreview_;
	public boolean isGetImgReq_;
	public String appId_ = "";
	public String htmlPageUniqueIdentifier_ = "";
	public String pageLocation_ = "";
	public String type_ = "";
	public String path_ = "";
	public String pageNum_ = "";
	public String url_ = "";
	public String fileMd5_ = "";
	public String pushidentifier_ = "";
	public String charset_ = "";
	public String winType_ = "";
	public String popupStyle_ = "";
}
