package com.welmerex.xpush.framework.util;

/**
 * Escapes text for XML element content and attribute values.
 */
public class XmlUtil {

	/**
	 * Escapes &amp; &lt; &gt; &quot; and &apos;. null gives "".
	 */
	public static String toXmlText(String text) {
		StringBuilder sb = new StringBuilder();
		appendXmlText(sb, text);
		return sb.toString();
	}

	/**
	 * Appends text to sb escaped as in toXmlText. null appends nothing.
	 */
	public static void appendXmlText(StringBuilder sb, String text) {
		if (text == null) {
			return;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
	}
}
