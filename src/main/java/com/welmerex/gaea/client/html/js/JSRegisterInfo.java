/*
 * Reads and writes the registration fields of the settings object taken in the constructor.
 * Getters and setters work on its public fields, so every change lands in that object at once,
 * before any save.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.SettingInfo;

import org.mozilla.javascript.ScriptableObject;

/**
 * Script "RegisterInfo" object: the user's registration (name, phone number, enterprise code) in
 * the shared settings. Setters change the settings directly; Util.setRegister saves them.
 */
public class JSRegisterInfo extends ScriptableObject {
	private static final long serialVersionUID = 2755339826366017340L;

	private SettingInfo oaSet;

	public void jsConstructor() {
		// Taken once at construction, and every property of this instance then works on that same
		// object.
		oaSet = Global.getOaSetInfo();
	}

	public String jsGet_username() {
		return oaSet.userName_;
	}

	public void jsSet_username(String username) {
		oaSet.userName_ = username;
	}

	public String jsGet_phonenum() {
		return oaSet.userPhoneNum_;
	}

	public void jsSet_phonenum(String phonenum) {
		oaSet.userPhoneNum_ = phonenum;
	}

	public String jsGet_ec() {
		return oaSet.ec_;
	}

	public void jsSet_ec(String ec) {
		oaSet.ec_ = ec;
	}

	@Override
	public String getClassName() {
		return "RegisterInfo";
	}

	public String jsGet_objName() {
		return "registerinfo";
	}
}
