/*
 * A mutable row record: views are appended to the list it returns and the height is set from
 * outside; BlockLine computes nothing itself.
 */
package com.welmerex.gaea.client.html.view;

import java.util.ArrayList;

/**
 * One row of a block's flow layout: the views placed side by side in it and the row height.
 * BlockView.adjustDivPosition fills it, and BlockView.getView builds one native row from it.
 */
public class BlockLine {
	private final ArrayList<View> viewList_ = new ArrayList<View>();
	/**
	 * Zero until the layout sets it.
	 */
	private int lineHeight_ = 0;

	public BlockLine() {
	}

	/**
	 * The row's own list, so callers add to it directly.
	 */
	public ArrayList<View> getViewList() {
		return viewList_;
	}

	public void setLineHeight(int lineHeight) {
		lineHeight_ = lineHeight;
	}

	public int getLineHeight() {
		return lineHeight_;
	}
}
