/*
 * Lays out the non-text children as a grid of equal cells. getPreferredSpan on axis 1 must run
 * before getView, because it fixes iconSize_ and cellHeight_, which getView uses for every row and
 * icon. Each cell is a vertical stack of a square icon and a one-line caption, and only items with
 * an href get a click listener.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

/**
 * An icon grid (jiugong, the "nine-square" menu): its child elements are shown three to a row,
 * each as its icon above its caption. Tapping one opens its href with its target.
 */
public class JiuGongView extends View {
	/**
	 * Cells per row; also the weight sum of each row.
	 */
	private static final int COLUMNS = 3;
	/**
	 * Vertical padding in pixels inside each cell.
	 */
	private static final int PADDING = 6;

	/**
	 * Filled once in the constructor; later changes to the element's children are not seen.
	 */
	private final ArrayList<Element> items_ = new ArrayList<Element>();
	/**
	 * Both stay 0 until the height is measured, and getView sizes icons and rows with them.
	 */
	private int iconSize_ = 0;
	private int cellHeight_ = 0;

	public JiuGongView(Element pElem) {
		super(pElem);
		size = new Size(-1, -1);
		AttributeSet set = getAttributes();
		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(228), "");
		name_ = set.getAttribute_Str(HtmlConst.attrIdToName(200), "");
		int n = pElem.getElementCount();
		for (int i = 0; i < n; i++) {
			Element child = pElem.getElement(i);
			// Text runs (tag 83) between the items are not items.
			if (child != null && child.getTagId() != 83) {
				items_.add(child);
			}
		}
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		switch (axis) {
		case 0: {
			int w = cssTable_.getStyleWidth(Global.screenWidth_);
			size.width_ = (w > 0) ? w : Global.screenWidth_;
			return size.width_;
		}
		case 1: {
			// 40, scaled to the screen by Utils.getScreenWidthNum.
			iconSize_ = Utils.getScreenWidthNum(40);
			TextView tv = new TextView(context);
			tv.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
			tv.setText("Ag");
			tv.measure(0, 0);
			// Cell height is the icon, one measured line of text and three paddings; e.g. an 80
			// icon and a 40 line give 80 + 40 + 18 = 138.
			cellHeight_ = iconSize_ + tv.getMeasuredHeight() + 3 * PADDING;
			// Ceiling division: 7 items give (7 + 2) / 3 = 3 rows, and no items give a height of
			// 0.
			int rows = (items_.size() + COLUMNS - 1) / COLUMNS;
			size.height_ = rows * cellHeight_;
			return size.height_;
		}
		}
		return 0;
	}

	@Override
	public android.view.View getView(final Context context) {
		LinearLayout grid = new LinearLayout(context);
		grid.setOrientation(LinearLayout.VERTICAL);
		grid.setId(viewId);
		int bg = cssTable_.getBackgroundColor(0);
		if (bg != 0) {
			grid.setBackgroundColor(bg);
		}
		int textSize = cssTable_.getFontSize(Font.FONT_NORMAL);
		int textColor = cssTable_.getFontColor(Color.WHITE);

		LinearLayout row = null;
		for (int i = 0; i < items_.size(); i++) {
			// A new row starts at items 0, 3, 6, and so on; with a weight sum of 3, a short last
			// row keeps its cells at one third of the width instead of stretching them, so a
			// seventh item alone fills only a third.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setWeightSum(COLUMNS);
				grid.addView(row, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, cellHeight_));
			}
			AttributeSet set = items_.get(i).getAttributes();
			final String href = set.getAttribute_Str(HtmlConst.attrIdToName(216), "");
			// Items without a target default to "_self".
			final String target = set.getAttribute_Str(HtmlConst.attrIdToName(234), "_self");

			LinearLayout cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(0, PADDING, 0, PADDING);

			String icon = set.getAttribute_Str(HtmlConst.attrIdToName(258), "");
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The ImageView is added even without an icon, so captions stay aligned across cells.
			if (icon.length() > 0) {
				String path = icon.trim().toLowerCase().startsWith("sys") ? Utils.getUrlImgPath(icon)
						: getUrlPath(icon);
				Drawable d = FileUtil.getDrawable(path, context);
				if (d != null) {
					image.setImageDrawable(d);
				}
			}
			cell.addView(image, new LinearLayout.LayoutParams(iconSize_, iconSize_));

			TextView text = new TextView(context);
			text.setText(getCaption(items_.get(i)));
			text.setTextSize(textSize);
			text.setTextColor(textColor);
			text.setGravity(Gravity.CENTER_HORIZONTAL);
			text.setMaxLines(1);
			text.setEllipsize(TextUtils.TruncateAt.END);
			cell.addView(text, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			if (href.length() > 0) {
				cell.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(android.view.View v) {
						HtmlPage page = getPage();
						// The page is looked up at click time; popContextmenu returning true
						// consumes the tap.
						if (page == null || popContextmenu(href, context)) {
							return;
						}
						AttributeLink link = Utils.linkHref(target, getUrlPath(href));
						if (link != null) {
							page.handleLinkOpen(link, JiuGongView.this, false, (Activity) context);
						}
					}
				});
			}
			// row is never null here, because item 0 always opens a row.
			row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		}
		return grid;
	}

	/**
	 * The caption attribute, else the item's own text.
	 */
	private static String getCaption(Element item) {
		// Only a text run as the first child counts; its text is trimmed, and any other first
		// child gives an empty caption.
		String caption = item.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(233), "");
		if (caption.length() == 0) {
			Element text = item.getElement(0);
			if (text != null && text.getTagId() == 83) {
				caption = text.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(201), "").trim();
			}
		}
		return caption;
	}
}
