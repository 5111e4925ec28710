package com.welmerex.xpush.valueobj;

/**
 * The push server's &lt;result&gt; reply: resultcode (0 = ok) and msg.
 */
public class ResultMsg {
	public int resultCode;
	public String msg;
}
