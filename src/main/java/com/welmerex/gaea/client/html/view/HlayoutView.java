/*
 * Lays out child views in a single horizontal row and makes the row clickable. layoutX places each
 * displayed child from left to right and adds its margins. It clamps CSS widths to the row width
 * and stops once no width remains. The content size comes from the total width and the tallest
 * child plus the insets, and adjustDivPosition then aligns the children. getView attaches a
 * listener that opens this view's href, or else the href of the nearest ancestor that has one.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class HlayoutView extends BlockView {

	public HlayoutView(Element pElem) {
		super(pElem);
		
		AttributeSet attrSet = this.getAttributes();

		this.target_ = attrSet.getAttribute_Str(HtmlConst.attrIdToName(234), "");
		this.href_ = attrSet.getAttribute_Str(HtmlConst.attrIdToName(216), "");
	}
	
	/**
	 * If there is no page, a click does nothing. The href is resolved through getUrlPath, then
	 * opened with target_ in the clicked view's activity.
	 */
	android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener(){

		@Override
		public void onClick(android.view.View v) {
			HtmlPage page_ = getPage();
			if(page_!=null)
			{
				if(href_!=null&&href_.length()>0)
				{
					String href = getUrlPath(href_);
					AttributeLink link = Utils.linkHref(target_, href);
					if(link!=null)
					{
						page_.handleLinkOpen(link,HlayoutView.this,false,(Activity)v.getContext());
					}
				}else if(getParent() != null)
				{
					// walk up to the nearest ancestor that has a link
					BlockView parent = (BlockView) getParent();
					// The walk stops at the first ancestor with a non-empty href or at the root.
					// Every ancestor is cast to BlockView.
					while (parent != null) {
						if (parent.href_ != null && parent.href_.length() > 0) {
							parent.handleLinkOpen(v.getContext());
							break;
						}else if(parent.getParent() == null)
						{
							break;
						}else
						 parent = (BlockView) parent.getParent();
			        }
				}
			}
		}};

		@Override
		public void layoutX(int width, Context context) {
			v_align_height  = 0;
			
			// The lists are reused between passes. Location and size lists are filled with one
			// zero Size per element, so set(index, ...) below can replace entries. Children that
			// are hidden or skipped keep (0,0).
			if (rowchilds == null) {
				rowchilds = new ArrayList<BlockLine>();
			} else {
				rowchilds.clear();
			}

			if (childLocations_ == null) {
				childLocations_ = new ArrayList<Size>();
			} else {
				childLocations_.clear();
			}

			if (childSizes_ == null) {
				childSizes_ = new ArrayList<Size>();
			} else {
				childSizes_.clear();
			}

			Element e = pElement_;
			int n = e.getElementCount();
			if (n > 0) {
				for (int i = 0; i < n; i++) {
					childLocations_.add(new Size(0, 0));
					childSizes_.add(new Size(0, 0));
				}
			}

			int lefInset = leftInsets_;
			int topInset = topInsets_;

			int align = getAlignment(0, 0);

			int viewSize = childViews_.size();

			int nextStart = 0;
			
			int x_offset = 0;
			int divmaxheight = 0;
			int divwidth = width;
			int divstart = 0;
			for (int index = 0; index < viewSize; index++) {
				View v = childViews_.get(index);
				// A null child stops the whole layout, leaving the content size from the previous
				// pass.
				if (v == null) {
					return;
				}
				int marginTop = v.cssTable_.getMarginTop(divwidth);
				int marginRight = v.cssTable_.getMarginRight(divwidth);
				int marginBottom = v.cssTable_.getMarginBottom(divwidth);
				int marginLeft = v.cssTable_.getMarginLeft(divwidth);
				

				if (v.isCSSDisplay()) {
					int paddHeight = 0;
					int tagType = v.getTagType();
					// Non-block children are measured on both axes before their CSS size is read.
					// Block children skip this step.
					if(!HtmlConst.isBlockTag(tagType)){
						v.getPreferredSpan(0, context);
						v.getPreferredSpan(1, context);
					}
					int cssHeight = v.cssTable_.getStyleHeight(0);
					if (cssHeight > 0) {
						paddHeight = cssHeight;
					}
					int cssWidth = v.cssTable_.getStyleWidth(divwidth);
					// CSS widths are clamped to the row. For example, a 400-pixel CSS width in a
					// 300-pixel row becomes 300.
					if(cssWidth > 0 && cssWidth > divwidth)
					{
						cssWidth = divwidth;
					}
					// Once the offset reaches the row width, layout stops. For example, in a
					// 300-pixel row, two 150-pixel children with no margins use it all, so a third
					// child is not placed.
					int redivwidth = divwidth-x_offset;
					if(redivwidth<=0){
						break;
					}
					// A missing CSS height is passed as 0. When there is no CSS width, the width
					// falls back to the child's preferred span.
					v.setSize(cssWidth, paddHeight, context);
					int tempWidth = cssWidth;
					if(tempWidth<=0){
						tempWidth = v.getPreferredSpan(0, context);
					}
					int tempHeigth = v.getPreferredSpan(1, context);
					cssHeight = v.cssTable_.getStyleHeight(0);
					if (cssHeight > 0) {
						tempHeigth = cssHeight;
					}
					// Row height is the tallest child including its top and bottom margins.
					divmaxheight = Math.max(divmaxheight, tempHeigth + marginTop
							+ marginBottom);
					
					childSizes_.set(index, new Size(tempWidth, tempHeigth));
					
					// For example, a child with left margin 5, width 100 and right margin 5 sits
					// at x = offset + 5, and the next child starts 110 pixels further on.
					childLocations_.set(index, new Size(x_offset+marginLeft, marginTop));
					
					x_offset += tempWidth+marginLeft+marginRight;
					nextStart = x_offset;
				}
			}

			// A positive visible width overrides the summed row width.
			if (visiableSize_.width_ > 0) {
				contentSize_.width_ = visiableSize_.width_;
			} else {
				contentSize_.width_ = lefInset + nextStart + rightInsets_;
			}
			contentSize_.height_ = topInset + divmaxheight + bottomInsets_;
			// Alignment runs only if some child advanced the offset. It covers child indexes 0
			// through viewSize-1.
			if(x_offset>0){
				adjustDivPosition(divstart, viewSize-1,align,width,childLocations_,childSizes_,divmaxheight);
			}
		}

		@Override
		public android.view.View getView(Context context) {
			android.view.View view = super.getView(context);
			if(view!=null)
			{
				// The listener goes on whatever view BlockView.getView returns, when it returns
				// one.
				view.setOnClickListener(onClickListener);
			}
			return view;
		}
	
}
