/*
 * Holds one call-log entry as plain strings for scripts. Every property is a field with a getter
 * and a setter, and nothing is checked or converted, so scripts can also overwrite the values. The
 * object keeps no link to the log it was filled from.
 */
package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * Script "CallRecord" object: one entry of the phone's call log (Util.getCallRecords).
 */
public class JSCallRecordValue extends ScriptableObject {
	private static final long serialVersionUID = 4636069711562712297L;

	/**
	 * All five fields start null, so an unset property reads as null in script.
	 */
	private String phoneNumber_;
	private String name_;
	private String startTime_;
	private String endTime_;
	private String callType_;

	public String jsGet_phoneNumber() {
		return phoneNumber_;
	}

	public void jsSet_phoneNumber(String phoneNumber) {
		phoneNumber_ = phoneNumber;
	}

	public String jsGet_name() {
		return name_;
	}

	public void jsSet_name(String name) {
		name_ = name;
	}

	public String jsGet_startTime() {
		return startTime_;
	}

	public void jsSet_startTime(String startTime) {
		startTime_ = startTime;
	}

	public String jsGet_endTime() {
		return endTime_;
	}

	public void jsSet_endTime(String endTime) {
		endTime_ = endTime;
	}

	/**
	 * 1 outgoing not answered, 2 outgoing answered, 3 incoming, 4 missed.
	 */
	public String jsGet_callType() {
		// The type is stored as a string, so a strict script comparison must use "3", not 3.
		return callType_;
	}

	public void jsSet_callType(String callType) {
		callType_ = callType;
	}

	@Override
	public String getClassName() {
		return "CallRecord";
	}

	public String jsGet_objName() {
		return "callrecord";
	}
}
