package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.os.LinkeHashMap;

/**
 * A "script:..." command for the logic module; postParam holds the form values some commands
 * read.
 */
public class ExecuteScriptEvent extends EventObj {
	public String script_;
	public LinkeHashMap postParam;

	public ExecuteScriptEvent() {
		super(EventObj.MEVENT_EXECUTESCRIPT);
	}
}
