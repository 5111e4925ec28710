/*
 * Holds one line of a laid-out paragraph. acceptNode decides whether a view of a given width still
 * fits, addNode places it at the running x offset and grows the line height, and getFirstNode and
 * getNext walk the placed nodes with a shared cursor. The line's yOff_ is fixed at construction
 * and applied to every node added.
 */
package com.welmerex.gaea.client.html.view;

import java.util.ArrayList;

public class ParaViewLine {

	public ArrayList<ParaViewNode> nodes;

	public int size_;

	/**
	 * This cursor is shared by getFirstNode and getNext, so two walks over the same line
	 * interfere.
	 */
	private int index = 0;
	
	public boolean isBR = false;

	public int height_;

	public int xOff_ = 0;

	public int yOff_;

	public int maxYSpan_;

	public ParaViewLine(int yoff) {
		size_ = 0;
		height_ = 0;
		yOff_ = yoff;
		nodes = new ArrayList<ParaViewNode>(0);
		maxYSpan_ = 0;
	}


	public ParaViewNode getFirstNode() {
		ParaViewNode ret = null;
		if (nodes.size() == 0)
			return null;

		index = 0;
		ret = nodes.get(index);
		return ret;
	}


	/**
	 * Must follow getFirstNode. It returns null once past the last node and keeps incrementing on
	 * further calls.
	 */
	public ParaViewNode getNext() {
		index++;
		if (index >= nodes.size())
			return null;

		ParaViewNode ret = nodes.get(index);
		return ret;
	}

	/**
	 * Looks the node up by equality, so it does not depend on the cursor. Returns null for the
	 * last node or for a node not on this line.
	 */
	public ParaViewNode getNodeNext(ParaViewNode pFindNode) {
		int index = nodes.indexOf(pFindNode);
		
		if (index < (nodes.size() -1) && index >= 0)
			return nodes.get(index+1);

		return null;
	}

	/**
	 * An empty line accepts any width, so an oversized view still gets a line of its own.
	 * Otherwise, e.g., an xOff_ of 80 plus an xSpan of 30 exceeds a width of 100 and is refused.
	 */
	public boolean acceptNode(int xSpan, int paraWidth) {
		if (xOff_ == 0)
			return true;
		else if (xOff_ + xSpan <= paraWidth)
			return true;

		return false;
	}

	public void addNode(View pView, int xSpan, int ySpan, int paraWidth) {
		int leftMargin = 0, rightMargin = 0, topMargin = 0, bottomMargin = 0;
		
		rightMargin = pView.cssTable_.getMarginRight(paraWidth);
		leftMargin = pView.cssTable_.getMarginLeft(paraWidth);
		topMargin = pView.cssTable_.getMarginTop(paraWidth);
		bottomMargin = pView.cssTable_.getMarginBottom(paraWidth);
		// Horizontal margins are dropped when they would push the view past the paragraph width,
		// e.g. 10+90+10 > 100; vertical margins are always kept.
		if( (leftMargin + xSpan + rightMargin) > paraWidth ){
			leftMargin = rightMargin = 0;
		}
		
		ParaViewNode pNode = new ParaViewNode();
		pNode.pNext = null;
		pNode.xoffset = xOff_ + leftMargin;
		// The top margin moves the node down and the bottom margin moves it up, relative to the
		// line's y offset.
		pNode.yoffset = yOff_ + topMargin - bottomMargin;
		pNode.xspan = xSpan;
		pNode.yspan = ySpan;
		pNode.pView = pView;
		nodes.add(pNode);
		size_++;

		xOff_ += xSpan + leftMargin + rightMargin;
		// height_ includes vertical margins, while maxYSpan_ and lineHeight_ hold the bare view
		// height.
		height_ = Math.max(height_, ySpan + topMargin + bottomMargin);
		pNode.lineHeight_ = ySpan;
		maxYSpan_ = Math.max(maxYSpan_, ySpan);
	}

	public int size() {
		return size_;
	}

	public int getXOffset() {
		return xOff_;
	}

	public int getYOffset() {
		return yOff_;
	}

	public int getHeight() {
		return height_;
	}

	public int getMaxYSpan() {
		return maxYSpan_;
	}
}
