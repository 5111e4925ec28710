package com.welmerex.xloc.http.event;

import com.welmerex.xpush.framework.util.XmlUtil;

/**
 * A request to the location server, sent by HttpThread as the XML body of an HTTP POST. It names
 * the handler message type of its reply and makes the reply object that parses it.
 */
public abstract class ReqEvt {

	/**
	 * msg.what of the reply message HttpThread sends to its handler.
	 */
	public abstract int getMsgType();

	/**
	 * The request document.
	 */
	public abstract String toXml();

	/**
	 * A new, empty reply of this request's type.
	 */
	public abstract RspEvt createRsp();

	static void appendElement(StringBuilder sb, String name, String value) {
		sb.append('<').append(name).append('>');
		XmlUtil.appendXmlText(sb, value);
		sb.append("</").append(name).append('>');
	}

	static void appendAttribute(StringBuilder sb, String name, String value) {
		sb.append(' ').append(name).append("=\"");
		XmlUtil.appendXmlText(sb, value);
		sb.append('"');
	}
}
