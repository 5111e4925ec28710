package com.welmerex.xloc.http.event;

import com.welmerex.xloc.model.LocTaskInfo;
import com.welmerex.xloc.model.XLocConfig;

/**
 * Asks the location server for the task of the current settings (reply: RspQueryTaskEvt, message
 * type 5). The key is XLocConfig.getKey(), Base64 of "imsi|imei|tenantid|userid|taskid":
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;request type="querytask"&gt;&lt;key&gt;BASE64&lt;/key&gt;&lt;/request&gt;
 * </pre>
 */
public class ReqQueryTaskEvt extends ReqEvt {

	private static final int MSG_TYPE = 5;

	public ReqQueryTaskEvt() {
	}

	@Override
	public int getMsgType() {
		return MSG_TYPE;
	}

	@Override
	public String toXml() {
		XLocConfig config = LocTaskInfo.getConfigInfo();
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<request type=\"querytask\">");
		appendElement(sb, "key", config != null ? config.getKey() : "");
		sb.append("</request>");
		return sb.toString();
	}

	@Override
	public RspEvt createRsp() {
		return new RspQueryTaskEvt();
	}
}
