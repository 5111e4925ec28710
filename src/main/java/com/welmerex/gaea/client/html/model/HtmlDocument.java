/*
 * Pairs markup text with the tree parsed from it. loadXHtml replaces both, and release empties the
 * tree and resets the text to empty so the document can be dropped.
 */
package com.welmerex.gaea.client.html.model;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.parser.HtmlParser;

/**
 * A parsed page: its markup text, the element tree built from it, and the page that shows it (may
 * be null). Element offsets index into getText().
 */
public class HtmlDocument {

	private HtmlPage page_;

	private String text_ = "";

	private Element root_;

	public HtmlDocument(HtmlPage page) {
		page_ = page;
	}

	/**
	 * Keeps the text and parses it. On a parse error the root is the part of the tree read so
	 * far, or null.
	 */
	public void loadXHtml(String text) {
		text_ = text;
		// Uses a fresh parser for each load; the document passes itself in, so the elements the
		// parser builds can be tied to this document.
		root_ = new HtmlParser().parse(text, this);
	}

	public Element getRootElement() {
		return root_;
	}

	public void setPage(HtmlPage page) {
		page_ = page;
	}

	public HtmlPage getPage() {
		return page_;
	}

	public String getText() {
		return text_;
	}

	/**
	 * Clears the element tree and drops it with the text.
	 */
	public void release() {
		if (root_ != null) {
			root_.clear();
			root_ = null;
		}
		text_ = "";
	}
}
