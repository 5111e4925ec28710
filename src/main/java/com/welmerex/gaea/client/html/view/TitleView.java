/*
 * Writes into the page while it is being constructed, so the title and bar flag are set only if
 * getPage already returns the page at that point.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;

/**
 * The page title (title). Its text becomes the title the page activity shows in its title bar;
 * show="false" hides that bar. It has no view of its own.
 */
public class TitleView extends View {

	public TitleView(Element pElem) {
		super(pElem);
		HtmlPage page = getPage();
		if (page != null) {
			// The first child element holds the text, which is trimmed before it becomes the
			// title.
			Element text = pElem.getElement(0);
			if (text != null) {
				page.title_ = text.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(201), "").trim();
			}
			String show = getAttributes().getAttribute_Str(HtmlConst.attrIdToName(311), "");
			// Any value other than "false" in any case, including an empty or missing one, shows
			// the bar.
			page.isTitleShow = !"false".equalsIgnoreCase(show.trim());
		}
	}
}
