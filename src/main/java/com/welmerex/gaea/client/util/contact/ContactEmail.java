package com.welmerex.gaea.client.util.contact;

/**
 * An email address with its provider type code as a string.
 */
public class ContactEmail {
	private final String address;
	private final String type;

	public ContactEmail(String address, String type) {
		this.address = address;
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public String getType() {
		return type;
	}
}
