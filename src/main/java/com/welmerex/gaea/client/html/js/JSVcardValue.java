/*
 * Plain holder of four contact strings that scripts read and write as properties. The class does
 * no validation or formatting, so whatever script or Java code stores comes back unchanged.
 */
package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * Script "Vcard" object: one phone contact as read and written by Util.getVcard(s), addVcard and
 * setVcard.
 */
public class JSVcardValue extends ScriptableObject {
	private static final long serialVersionUID = -5517385712093785128L;

	/**
	 * All four start null, so an unset field reads as null in script rather than "".
	 */
	private String name_;
	private String mobile_;
	private String email_;
	private String address_;

	public String jsGet_name() {
		return name_;
	}

	public void jsSet_name(String name) {
		name_ = name;
	}

	public String jsGet_mobile() {
		return mobile_;
	}

	public void jsSet_mobile(String mobile) {
		mobile_ = mobile;
	}

	public String jsGet_email() {
		return email_;
	}

	public void jsSet_email(String email) {
		email_ = email;
	}

	public String jsGet_address() {
		return address_;
	}

	public void jsSet_address(String address) {
		address_ = address;
	}

	@Override
	public String getClassName() {
		return "Vcard";
	}

	public String jsGet_objName() {
		return "vcard";
	}
}
