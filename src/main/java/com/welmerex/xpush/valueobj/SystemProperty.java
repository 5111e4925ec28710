package com.welmerex.xpush.valueobj;

/**
 * Device identity last read for the push request headers.
 */
public class SystemProperty {
	public static String imsi;
	public static String esn;
}
