package com.welmerex.gaea.client.util.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * One XML element (org.w3c.dom). After loadXml / loadInputStream it is the document element, and
 * the select methods look at the children of the element.
 */
public class XmlNode {
	public Element root_;

	public XmlNode() {
	}

	XmlNode(Element element) {
		root_ = element;
	}

	/** Parses the stream (and closes it); false when it is no well-formed XML. */
	public boolean loadInputStream(InputStream in) {
		try {
			root_ = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			return root_ != null;
		} catch (Exception e) {
			root_ = null;
			return false;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public boolean loadXml(byte[] xml) {
		return loadInputStream(new ByteArrayInputStream(xml));
	}

	/** The first child element called name (surrounding blanks ignored), or null. */
	public XmlNode selectSingleNode(String name) {
		XmlNodeList list = selectChildNodes(name);
		return list.count() == 0 ? null : list.get(0);
	}

	/** The child elements called name (surrounding blanks ignored), in document order. */
	public XmlNodeList selectChildNodes(String name) {
		XmlNodeList list = new XmlNodeList();
		if (root_ == null)
			return list;
		String n = name.trim();
		for (Node c = root_.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element && n.equals(c.getNodeName()))
				list.add(new XmlNode((Element) c));
		}
		return list;
	}

	/** The text of the element and its descendants. */
	public String getText() {
		return root_ == null ? "" : root_.getTextContent();
	}

	/** The attribute value, "" when absent. */
	public String getAttribute(String name) {
		return root_ == null ? "" : root_.getAttribute(name);
	}
}
