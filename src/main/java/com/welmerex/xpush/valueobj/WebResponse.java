package com.welmerex.xpush.valueobj;

import java.util.LinkedHashMap;

/**
 * Result of one push HTTP request. statusCode is the HTTP status, or 1000 timeout, 1001 connect
 * failed, 1002 cancelled. Header names are lower-cased. A body saved to a file leaves body null and
 * sets bodyFilepath.
 */
public class WebResponse {
	public int statusCode;
	public LinkedHashMap<String, String> headers;
	public String body;
	public int bodyLength;
	public String bodyFilepath;
}
