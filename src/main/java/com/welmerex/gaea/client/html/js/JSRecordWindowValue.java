/*
 * Script face of the audio recorder. Every instance forwards to the one static
 * JSRecordWindowHolder, so all Record objects share one recording state, path and time limit. The
 * first constructor call creates the holder. After that, each member checks the holder for null:
 * while it is absent, getters answer "", 0 or false and actions do nothing.
 */
package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * Script "Record" object (Util.getRecord()). All instances share one static recorder holder, as
 * the audio player does; closing a window stops and drops it.
 */
public class JSRecordWindowValue extends ScriptableObject {
	private static final long serialVersionUID = 3941672208835916522L;

	/**
	 * Public and static, so other code can reach and clear it. While it is null, every member
	 * falls back to its default.
	 */
	public static JSRecordWindowHolder recordwindowholder = null;

	/**
	 * Builds the shared holder when there is none yet.
	 */
	public void jsConstructor() {
		// A second Record reuses the existing holder, so its settings and any running recording
		// carry over.
		if (recordwindowholder == null) {
			recordwindowholder = new JSRecordWindowHolder();
		}
	}

	public void jsFunction_startRecord() {
		if (recordwindowholder != null) {
			recordwindowholder.startRecord();
		}
	}

	public void jsFunction_stopRecord() {
		if (recordwindowholder != null) {
			recordwindowholder.stopRecord();
		}
	}

	public boolean jsFunction_isRecord() {
		// Answers false when there is no holder instead of throwing.
		return recordwindowholder != null && recordwindowholder.isRecord();
	}

	/**
	 * Folder the recordings go to, relative to the page's app.
	 */
	public String jsGet_path() {
		return recordwindowholder != null ? recordwindowholder.getRecordPath() : "";
	}

	public void jsSet_path(String path) {
		if (recordwindowholder != null) {
			recordwindowholder.setRecordPath(path);
		}
	}

	/**
	 * Longest recording in seconds (1 to 3600).
	 */
	public int jsGet_maxtime() {
		return recordwindowholder != null ? recordwindowholder.getRecordMaxTime() : 0;
	}

	public void jsSet_maxtime(int maxtime) {
		if (recordwindowholder != null) {
			// Passed on as given; this class makes no range check of its own.
			recordwindowholder.setRecordMaxTime(maxtime);
		}
	}

	/**
	 * Full path of the last recording file.
	 */
	public String jsGet_value() {
		return recordwindowholder != null ? recordwindowholder.getRecordValue() : "";
	}

	/**
	 * Length of the last recording in seconds, 0 while recording.
	 */
	public int jsGet_recordtime() {
		return recordwindowholder != null ? recordwindowholder.getRecordTime() : 0;
	}

	@Override
	public String getClassName() {
		return "Record";
	}

	public String jsGet_objName() {
		return "record";
	}
}
