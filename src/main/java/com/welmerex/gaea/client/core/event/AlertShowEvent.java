/*
 * The constructor fixes the alert's type, title, message and confirm script. cancelNextAction_
 * stays null unless the sender assigns it afterwards.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.os.UIbase;

/**
 * Asks the window module to show an alert; script_ runs when it is confirmed and
 * cancelNextAction_ when it is cancelled.
 */
public class AlertShowEvent extends EventObj {
	public UIbase.AlertType itype_;
	public String title_;
	public String msg_;
	public String script_;
	public String cancelNextAction_;

	public AlertShowEvent(UIbase.AlertType itype, String title, String msg, String script) {
		super(EventObj.MEVENT_ALERT_SHOW);
		itype_ = itype;
		title_ = title;
		msg_ = msg;
		script_ = script;
	}
}
