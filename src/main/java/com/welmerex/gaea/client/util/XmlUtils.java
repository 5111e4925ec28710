package com.welmerex.gaea.client.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes a string map as &lt;map&gt;&lt;string name="key"&gt;value&lt;/string&gt;...&lt;/map&gt;.
 * Both close the stream they get.
 */
public class XmlUtils {

	public static Map<String, String> readMapXml(InputStream in) throws XmlPullParserException, IOException {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
				if (ev == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
					String name = parser.getAttributeValue(null, "name");
					map.put(name, parser.nextText());
				}
			}
		} finally {
			in.close();
		}
		return map;
	}

	public static void writeMapXml(Map<String, String> map, OutputStream out) throws IOException {
		try {
			XmlSerializer s = Xml.newSerializer();
			s.setOutput(out, "UTF-8");
			s.startDocument("UTF-8", true);
			s.startTag(null, "map");
			for (Map.Entry<String, String> e : map.entrySet()) {
				s.startTag(null, "string");
				s.attribute(null, "name", e.getKey());
				s.text(e.getValue() == null ? "" : e.getValue());
				s.endTag(null, "string");
			}
			s.endTag(null, "map");
			s.endDocument();
		} finally {
			out.close();
		}
	}
}
