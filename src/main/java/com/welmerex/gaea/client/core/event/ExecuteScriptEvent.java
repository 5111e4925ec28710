/*
 * script_ and postParam both stay null until the sender sets them; unlike ConnectURLEvent, no
 * empty list is created here.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.os.KeyValueList;

/**
 * A "script:..." command for the logic module; postParam holds the form values some commands
 * read.
 */
public class ExecuteScriptEvent extends EventObj {
	public String script_;
	public KeyValueList postParam;

	public ExecuteScriptEvent() {
		super(EventObj.MEVENT_EXECUTESCRIPT);
	}
}
