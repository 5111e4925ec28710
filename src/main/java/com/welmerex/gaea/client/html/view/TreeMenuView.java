/*
 * Only switches singleBranch_ on after NewTreeView's constructor has run; all tree building and
 * opening logic stays in NewTreeView.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.model.Element;

/**
 * A multi-level menu (treemenu): a tree whose top-level items are shown as bars and in which
 * only one branch per level is open at a time; opening an item closes its open siblings.
 */
public class TreeMenuView extends NewTreeView {

	public TreeMenuView(Element pElem) {
		super(pElem);
		singleBranch_ = true;
	}
}
