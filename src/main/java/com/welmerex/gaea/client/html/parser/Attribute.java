/*
 * A plain holder; both fields are public and are set only by the constructor here.
 */
package com.welmerex.gaea.client.html.parser;

/**
 * One attribute of a tag as read by the parser: its name and value.
 */
public class Attribute {

	public String name_;

	public String value_;

	public Attribute(String name, String value) {
		name_ = name;
		value_ = value;
	}
}
