/*
 * Builds a thin bar for an hr element: the constructor reads thickness and colour from attributes,
 * layout calls getPreferredSpan and setSize, and getView makes a plain Android view filled with
 * one colour. The height is always the thickness, and the width is whatever setSize was last
 * given.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;

/**
 * A horizontal rule (hr): a line across the width it is given (the full line unless CSS sets a
 * width), as thick as its size attribute (default 2). Its colour is the CSS background-color,
 * else the CSS color, else its color attribute, else gray.
 */
public class HRuleView extends View {
	private int thickness_;
	private final int color_;

	public HRuleView(Element pElem) {
		super(pElem);
		AttributeSet set = getAttributes();
		thickness_ = set.getAttribute_Int(HtmlConst.attrIdToName(205), 2);
		// A thickness of zero or below still gives a visible line: 0 or -3 both become 1.
		if (thickness_ <= 0) {
			thickness_ = 1;
		}
		color_ = set.getAttribute_Color(HtmlConst.attrIdToName(206), Color.GRAY);
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		return axis == 1 ? thickness_ : size.width_;
	}

	@Override
	public void setSize(int width, int height, Context context) {
		size.width_ = Math.max(width, 0);
		size.height_ = thickness_;
	}

	@Override
	public android.view.View getView(Context context) {
		android.view.View line = new android.view.View(context);
		// The attribute colour is the fallback for getFontColor, and that result is in turn the
		// fallback for getBackgroundColor.
		line.setBackgroundColor(cssTable_.getBackgroundColor(cssTable_.getFontColor(color_)));
		line.setId(viewId);
		return line;
	}
}
