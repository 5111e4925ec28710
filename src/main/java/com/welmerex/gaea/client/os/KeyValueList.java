/*
 * Two parallel lists hold keys and values at the same index; every mutator changes both together
 * so the indices stay aligned.
 */
package com.welmerex.gaea.client.os;

import java.util.ArrayList;

/**
 * Key/value string pairs kept in the order they were added. A key may occur more than once
 * (form fields with the same name).
 */
public class KeyValueList {
	private final ArrayList<String> keys_ = new ArrayList<String>();
	private final ArrayList<String> values_ = new ArrayList<String>();

	public KeyValueList() {
	}

	public void add(String key, String value) {
		keys_.add(key);
		values_.add(value);
	}

	/** The value of the first pair with this key, or null. */
	public String getValueByKey(String key) {
		// indexOf compares with equals, so a null key finds the first null key; later duplicates
		// are reachable only by index through getValue.
		int i = keys_.indexOf(key);
		return i < 0 ? null : values_.get(i);
	}

	public String getKey(int index) {
		return keys_.get(index);
	}

	public String getValue(int index) {
		return values_.get(index);
	}

	public int size() {
		return keys_.size();
	}

	public void remove(int index) {
		keys_.remove(index);
		values_.remove(index);
	}

	public void clear() {
		keys_.clear();
		values_.clear();
	}
}
