/*
 * Does all its work in the constructor, copying any charset it finds to the page.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;

/**
 * Page meta data (meta). A charset, given as charset="X" or as content="...charset=X", becomes
 * the page charset used for its requests. It has no view of its own.
 */
public class MetaView extends View {

	public MetaView(Element pElem) {
		super(pElem);
		AttributeSet set = getAttributes();
		String charset = set.getAttribute_Str(HtmlConst.attrIdToName(226), "").trim();
		if (charset.length() == 0) {
			String content = set.getAttribute_Str("content", "");
			// Only the search is lower-cased, so the charset keeps its case. E.g. content
			// "text/html; Charset=GBK; x" yields "GBK", with 8 being the length of "charset=".
			int pos = content.toLowerCase().indexOf("charset=");
			if (pos >= 0) {
				charset = content.substring(pos + 8);
				int end = charset.indexOf(';');
				if (end >= 0) {
					charset = charset.substring(0, end);
				}
				charset = charset.trim();
			}
		}
		HtmlPage page = getPage();
		// Without a page, or with no charset found, the page charset is left unchanged.
		if (page != null && charset.length() > 0) {
			page.charset_ = charset;
		}
	}
}
