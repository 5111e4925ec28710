/*
 * Classifies content-type strings with prefix or case-insensitive matches; every check returns
 * false for null input.
 */
package com.welmerex.gaea.client.core.data;

public class MimeTypes {
	/**
	 * Exact case-insensitive match on PNG and GIF only, so "image/jpeg" returns false.
	 */
	public static boolean IsImageType(String type) {
		if (null == type) {
			return false;
		}
		if ("image/png".equalsIgnoreCase(type)
				|| "image/gif".equalsIgnoreCase(type)) {
			return true;
		}
		return false;
	}

	/**
	 * Case-sensitive prefix match, so a type followed by parameters such as a charset still
	 * counts.
	 */
	public boolean IsUixmlType(String type) {
		if (null == type) {
			return false;
		}

		if (type.startsWith("text/uixml")) {
			return true;
		}
		return false;
	}

	public boolean IsReflashType(String type) {
		if (null == type) {
			return false;
		}

		if (type.startsWith("reflash")) {
			return true;
		}
		return false;
	}

}
