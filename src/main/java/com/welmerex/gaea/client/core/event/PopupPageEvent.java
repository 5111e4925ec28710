/*
 * Event with no defaults: every field, including the position rectangle client and the clicked
 * control, stays null, false or 0 until the sender fills it.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.os.Rect;

/**
 * Asks the window module to show xhtml as a pop-up page over the control clickModule_.
 */
public class PopupPageEvent extends EventObj {
	public String xhtml;
	public boolean isNewWindow;
	public int target;
	public Rect client;
	public Object clickModule_;
	public boolean isSys_;
	public String appid_;
	public String pageid_;
	public String pageLocation_;

	public PopupPageEvent() {
		super(EventObj.MEVENT_POPUP_PAGE);
	}
}
