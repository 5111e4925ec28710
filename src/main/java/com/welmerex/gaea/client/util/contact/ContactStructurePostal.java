package com.welmerex.gaea.client.util.contact;

/**
 * A postal address (the formatted text) with its provider type code as a string.
 */
public class ContactStructurePostal {
	private final String address;
	private final String type;

	public ContactStructurePostal(String address, String type) {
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
