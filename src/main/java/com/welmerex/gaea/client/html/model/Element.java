/*
 * Holds one node of the tree that HtmlParser builds: children are kept in document order in
 * childElements, and each child points back through pParentElement. toXml walks the subtree
 * recursively to rebuild markup, and clear walks it to empty every child list from the leaves up.
 */
package com.welmerex.gaea.client.html.model;

import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Node of a parsed page: a tag with its attributes and child elements, or a text run (tag id 83,
 * no name, text in the value attribute). startOffset and endOffset give the element's range in
 * the document text. The constructor does not add the element to its parent.
 */
public class Element {

	/** lower-case tag name, null for text runs and elements made by the code */
	public String name;

	public int tagId;

	public AttributeSet attributes;

	public ArrayList<Element> childElements;

	public Element pParentElement;

	public HtmlDocument pDocument;

	public int startOffset;

	public int endOffset;

	public Element(HtmlDocument doc, Element parent, int startOffset, int endOffset) {
		pDocument = doc;
		pParentElement = parent;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		// Starts empty; callers append the children and must set tagId and name themselves.
		childElements = new ArrayList<Element>();
		attributes = new AttributeSet();
	}

	public int getTagId() {
		return tagId;
	}

	public String getName() {
		return name;
	}

	public AttributeSet getAttributes() {
		return attributes;
	}

	public int getElementCount() {
		return childElements.size();
	}

	/**
	 * Returns null when the index is out of range.
	 */
	public Element getElement(int index) {
		if (index < 0 || index >= childElements.size()) {
			return null;
		}
		return childElements.get(index);
	}

	public HtmlDocument getDocument() {
		return pDocument;
	}

	/**
	 * Clears the subtree below this element. The attributes stay readable.
	 */
	public void clear() {
		// Depth first: each child empties its own subtree before this list is emptied, and parent
		// links are left as they are.
		for (int i = 0; i < childElements.size(); i++) {
			childElements.get(i).clear();
		}
		childElements.clear();
	}

	/**
	 * Markup of the element: its opening tag with the attributes, then the children. A text run
	 * gives its escaped text, an element without children a self-closing tag.
	 */
	public String toXml() {
		StringBuffer sb = new StringBuffer();
		// A text run is recognised only when the name is null; attribute 201 is value in
		// HtmlConst.ATTRS.
		if (name == null && tagId == 83) {
			String text = attributes.getAttribute(HtmlConst.attrIdToName(201));
			if (text != null) {
				sb.append(Utils.escapexml(text));
			}
			return sb.toString();
		}
		// For an id with no name in HtmlConst the tag is empty, so only the children's markup is
		// written, with no wrapping tags.
		String tag = (name != null) ? name : HtmlConst.TagIdToName(tagId);
		if (tag.length() > 0) {
			sb.append('<').append(tag);
			HashMap<String, String> map = attributes.getAttributes_();
			if (map != null) {
				// Entries come in HashMap order, so the attribute order in the output is not
				// fixed.
				for (Map.Entry<String, String> e : map.entrySet()) {
					sb.append(' ').append(e.getKey()).append("=\"")
							.append(Utils.escapexml(e.getValue())).append('"');
				}
			}
			// For example, an element named p with no attributes and no children gives <p/>; with
			// one child it gives <p>, then the child's markup, then </p>.
			if (childElements.isEmpty()) {
				return sb.append("/>").toString();
			}
			sb.append('>');
		}
		for (int i = 0; i < childElements.size(); i++) {
			sb.append(childElements.get(i).toXml());
		}
		if (tag.length() > 0) {
			sb.append("</").append(tag).append('>');
		}
		return sb.toString();
	}
}
