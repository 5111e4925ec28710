/*
 * Overrides BlockView.layoutX to stack the displayed children vertically, one per row. It fills
 * childSizes_ and childLocations_ and registers each row through adjustDivPosition. Hidden
 * children keep a zero size and location. The content height is the insets plus the row heights,
 * plus line-height spacing between rows.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Size;

import java.util.ArrayList;

/**
 * Places each displayed child on a row of its own, top to bottom, the counterpart of
 * HlayoutView. A child is as wide as its CSS width, else the whole row; the row is as high as the
 * child plus its vertical margins, and the block's alignment places it across the row.
 */
public class VlayoutView extends BlockView {

	public VlayoutView(Element pElem) {
		super(pElem);

		AttributeSet attrSet = this.getAttributes();
		this.target_ = attrSet.getAttribute_Str(HtmlConst.attrIdToName(234), "");
		this.href_ = attrSet.getAttribute_Str(HtmlConst.attrIdToName(216), "");
	}

	@Override
	public void layoutX(int width, Context context) {
		v_align_height = 0;
		// rowchilds is reused across layouts. Clearing it keeps the row count, which decides the
		// spacing below, from counting old rows.
		if (rowchilds == null) {
			rowchilds = new ArrayList<BlockLine>();
		} else {
			rowchilds.clear();
		}

		int childCnt = childViews_.size();
		// Fresh zero sizes, one slot per child, so indices match childViews_ even for children
		// that are skipped.
		childLocations_ = new ArrayList<Size>(childCnt);
		childSizes_ = new ArrayList<Size>(childCnt);
		for (int i = 0; i < childCnt; i++) {
			childLocations_.add(new Size(0, 0));
			childSizes_.add(new Size(0, 0));
		}

		int align = getAlignment(0, 0);
		int yOffset = 0;
		int maxWidth = 0;
		contentSize_.width_ = 0;
		for (int i = 0; i < childCnt; i++) {
			View v = childViews_.get(i);
			// A null child ends the layout early. The remaining slots stay zero-sized, and
			// contentSize_ keeps only the width reset above.
			if (v == null) {
				return;
			}
			if (!v.isCSSDisplay()) {
				continue;
			}
			int marginTop = v.cssTable_.getMarginTop(width);
			int marginRight = v.cssTable_.getMarginRight(width);
			int marginBottom = v.cssTable_.getMarginBottom(width);
			int marginLeft = v.cssTable_.getMarginLeft(width);

			// Non-block children compute their preferred spans first. Their size.width_ and
			// size.height_ are read below when no CSS size is given.
			if (!HtmlConst.isBlockTag(v.getTagType())) {
				v.getPreferredSpan(0, context);
				v.getPreferredSpan(1, context);
			}
			int cssHeight = v.cssTable_.getStyleHeight(0);
			int cssWidth = v.cssTable_.getStyleWidth(width);
			// A CSS width wider than the row is capped, so 500 in a 320 row becomes 320.
			if (cssWidth > width) {
				cssWidth = width;
			}
			v.setSize(cssWidth > 0 ? cssWidth : width, cssHeight > 0 ? cssHeight : 0, context);

			int childWidth = cssWidth;
			if (childWidth <= 0) {
				childWidth = HtmlConst.isBlockTag(v.getTagType()) ? v.getPreferredSpan(0, context)
						: v.size.width_;
			}
			int childHeight = cssHeight;
			if (childHeight <= 0) {
				childHeight = HtmlConst.isBlockTag(v.getTagType()) ? v.getPreferredSpan(1, context)
						: v.size.height_;
			}
			// A 40 px child with a 5 px top and a 10 px bottom margin takes a 55 px row.
			int rowHeight = childHeight + marginTop + marginBottom;

			childSizes_.set(i, new Size(childWidth, childHeight));
			childLocations_.set(i, new Size(marginLeft, marginTop));
			// One BlockLine per child.
			adjustDivPosition(i, i, align, width, childLocations_, childSizes_, rowHeight);

			yOffset += rowHeight;
			maxWidth = Math.max(maxWidth, childWidth + marginLeft + marginRight);
		}

		if (visiableSize_.width_ > 0) {
			contentSize_.width_ = visiableSize_.width_;
		} else {
			// Without a visible width, the block is at least as wide as its widest child plus
			// margins and insets.
			contentSize_.width_ = Math.max(contentSize_.width_, leftInsets_ + maxWidth + rightInsets_);
		}
		contentSize_.height_ = topInsets_ + yOffset + bottomInsets_;
		// Same row spacing as BlockView.layoutX; getView adds the matching spacers.
		lineHeight_ = this.cssTable_.getlineheight();
		// Spacing goes only between rows: three rows with line-height 8 add 16.
		if (lineHeight_ > 0 && rowchilds.size() > 1) {
			contentSize_.height_ += lineHeight_ * (rowchilds.size() - 1);
		}
	}
}
