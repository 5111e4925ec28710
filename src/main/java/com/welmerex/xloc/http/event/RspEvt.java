package com.welmerex.xloc.http.event;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A reply of the location server: &lt;response&gt;&lt;resultcode&gt;0&lt;/resultcode&gt;...&lt;/response&gt;,
 * where resultcode 0 means success. Subclasses read the rest of the document.
 */
public abstract class RspEvt {
	protected String resultCode = "";

	public String getResultCode() {
		return resultCode;
	}

	/**
	 * Parses the reply body. False when it is not XML or has no resultcode.
	 */
	public boolean parse(String xml) {
		if (xml == null || xml.trim().length() == 0) {
			return false;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler()); // no console output for a bad reply
			Document doc = builder.parse(new ByteArrayInputStream(xml.trim().getBytes("UTF-8")));
			Element root = doc.getDocumentElement();
			String code = childText(root, "resultcode");
			if (code == null) {
				return false;
			}
			resultCode = code;
			parseBody(root);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads what follows resultcode. root is the response element.
	 */
	protected void parseBody(Element root) {
	}

	/**
	 * The trimmed text of the first element named name below parent, or null when there is none.
	 */
	static String childText(Element parent, String name) {
		NodeList list = parent.getElementsByTagName(name);
		if (list.getLength() == 0) {
			return null;
		}
		return list.item(0).getTextContent().trim();
	}
}
