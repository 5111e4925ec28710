package com.welmerex.xloc.http.event;

/**
 * The location server's reply to a status notify:
 * &lt;response&gt;&lt;resultcode&gt;0&lt;/resultcode&gt;&lt;/response&gt; (0 = the locations were taken).
 */
public class RspStatusnotifyEvt extends RspEvt {
}
