package com.welmerex.gaea.client.util.xml;

import java.util.ArrayList;

/**
 * The elements an XmlNode selection found.
 */
public class XmlNodeList {
	private final ArrayList<XmlNode> nodes_ = new ArrayList<XmlNode>();

	void add(XmlNode node) {
		nodes_.add(node);
	}

	public int count() {
		return nodes_.size();
	}

	public XmlNode get(int index) {
		return nodes_.get(index);
	}
}
