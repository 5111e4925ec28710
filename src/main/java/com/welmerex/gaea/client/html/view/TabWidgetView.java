/*
 * Adds nothing to BlockView. TabHostView finds its pages by this type and reads their attributes
 * for the tab caption and the starting selection.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.model.Element;

/**
 * One page of a tab host (tabwidget). Its content is an ordinary block; TabHostView shows its
 * caption in the tab bar and its content while it is the selected tab. Text directly inside it
 * takes its font size and colour (LabelView).
 */
public class TabWidgetView extends BlockView {

	public TabWidgetView(Element pElem) {
		super(pElem);
	}
}
