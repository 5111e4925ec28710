/*
 * The constructor fixes the app and the command. Everything else is set by the sender afterwards,
 * and the defaults below apply when it is not.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.KeyValueList;

/**
 * A server request (command_, usually 6) for a page or control; the data module keeps a session
 * for it so the reply finds its page. formData_ goes into the body, postParam_ into the headers.
 */
public class ConnectURLEvent extends EventObj {
	public String appId_;
	public int command_;
	/**
	 * Both lists are created here, so a sender can add form values and headers without a null
	 * check.
	 */
	public KeyValueList formData_ = new KeyValueList();
	public KeyValueList postParam_ = new KeyValueList();
	public HtmlPage htmlPage_;
	public View ctrlView_;
	public boolean isNewWindow_;
	public boolean isHttpPage_;
	public boolean isPreview_;
	public boolean isGetImgReq_;
	public boolean isBackGroundReq_;
	public int target_ = 1;
	/**
	 * The identifier, location, push id and window strings start empty rather than null, so
	 * readers get empty text when a sender leaves them unset.
	 */
	public String htmlPageUniqueIdentifier_ = "";
	public String pageLocation_ = "";
	public String pushidentifier_ = "";
	public String winType_ = "";
	public String popupStyle_ = "";

	public ConnectURLEvent(String appId, int command) {
		super(EventObj.MEVENT_CONNECTURLEVENT);
		appId_ = appId;
		command_ = command;
	}
}
