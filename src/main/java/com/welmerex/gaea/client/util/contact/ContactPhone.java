package com.welmerex.gaea.client.util.contact;

/**
 * A phone number with its provider type code as a string (for example "1" home, "2" mobile).
 */
public class ContactPhone {
	private final String number;
	private final String type;

	public ContactPhone(String number, String type) {
		this.number = number;
		this.type = type;
	}

	public String getNumber() {
		return number;
	}

	public String getType() {
		return type;
	}
}
