/*
 * Holds loose syntactic checks for phone numbers, server ports, server addresses and user names.
 * None of them contacts a server.
 */
package com.welmerex.xpush.framework.util;

public class ValidateUtil {

	/**
	 * Any 11-character string passes before the numeric test; other lengths pass only if the whole
	 * string parses as a long.
	 */
	public static boolean isMsisdn(String username) {
		if (username.length() == 11) {
			return true;
		}
		
		try {
			Long.parseLong(username);
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Accepts ports 1 through 65535, and non-numeric text yields false.
	 */
	public static boolean isServerPort(String port) {
		try {
			int p = Integer.parseInt(port);
			return (p > 0 && p < 65536);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Only shape is checked: at least six characters, no doubled dot, and no leading or trailing
	 * dot, so "a.b.cd" passes.
	 */
	public static boolean isServerIpOrDomain(String addr) {
		return addr.length() < 6
				? false
				: (addr.indexOf("..") >= 0
						? false
						: (!addr.startsWith(".") && !addr.endsWith(".") ? true : false)); 
	}
	
	/**
	 * Accepts 2 to 19 characters that contain none of &, < or >.
	 */
	public static boolean isUsername(String username) {
		return username.length() == 0
				? false
				: (username.indexOf('&') >= 0
						? false
						: (username.indexOf('>') >= 0
								? false
								: (username.indexOf('<') >= 0
										? false
										: (username.length() < 20 && username.length() > 1 ? true : false))));
	}
}
