/*
 * Reads all display data once in the constructor into final fields, measures a row from its
 * caption and icon, and builds a padded horizontal LinearLayout holding the icon, if it loads, and
 * a single-line caption.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

/**
 * A list item (item): a full-width row with an optional icon (iconwidth wide) and a caption.
 * Tapping it opens its href with its target.
 */
public class ListItemView extends View {
	/** Type of the items that list the files of a previewed archive. */
	public static final String ITEM_TYPE_PREVIEW = "preview";

	/**
	 * Pixels of padding at the row's sides, between icon and caption, and above and below the
	 * measured text.
	 */
	private static final int PADDING = 8;

	private final String icon_;
	private final String caption_;
	private final String href_;
	private final String target_;
	/**
	 * Icon edge length in screen-scaled pixels, used for both width and height.
	 */
	private int iconWidth_;

	public ListItemView(Element pElem) {
		super(pElem);
		size = new Size(-1, -1);
		AttributeSet set = getAttributes();
		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(228), "");
		name_ = set.getAttribute_Str(HtmlConst.attrIdToName(200), "");
		type_ = set.getAttribute_Str(HtmlConst.attrIdToName(204), "");
		icon_ = set.getAttribute_Str(HtmlConst.attrIdToName(258), "");
		caption_ = set.getAttribute_Str(HtmlConst.attrIdToName(233), "");
		href_ = set.getAttribute_Str(HtmlConst.attrIdToName(216), "");
		target_ = set.getAttribute_Str(HtmlConst.attrIdToName(234), "_self");
		// "24px", "24PX" and " 24 " all reduce to "24"; the result is parsed by Utils.parseToInt
		// with 16 as the default, then scaled by Utils.getScreenWidthNum.
		String iconWidth = set.getAttribute_Str("iconwidth", "").toLowerCase().replace("px", "").trim();
		iconWidth_ = Utils.getScreenWidthNum(Utils.parseToInt(iconWidth, 16));
		checkBindKey();
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		switch (axis) {
		case 0: {
			int w = cssTable_.getStyleWidth(Global.screenWidth_);
			// Full screen width unless CSS gives a width.
			size.width_ = (w > 0) ? w : Global.screenWidth_;
			return size.width_;
		}
		case 1: {
			int h = cssTable_.getStyleHeight(0);
			// With no CSS height, the row is as tall as the larger of the padded caption and the
			// padded icon; e.g. an icon of 32 needs 32 + 16 = 48 even if the text measures 40.
			if (h <= 0) {
				TextView tv = new TextView(context);
				tv.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
				tv.setPadding(0, PADDING, 0, PADDING);
				// An empty caption is measured as "Ag", so the row still gets one line of height.
				tv.setText(caption_.length() > 0 ? caption_ : "Ag");
				tv.measure(0, 0);
				h = Math.max(tv.getMeasuredHeight(), iconWidth_ + 2 * PADDING);
			}
			size.height_ = h;
			return size.height_;
		}
		}
		return 0;
	}

	@Override
	public android.view.View getView(final Context context) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(PADDING, 0, PADDING, 0);
		row.setId(viewId);
		int bg = cssTable_.getBackgroundColor(0);
		if (bg != 0) {
			row.setBackgroundColor(bg);
		}

		// The icon is only added when its drawable loads, so a broken icon leaves the caption at
		// the left padding.
		if (icon_.length() > 0) {
			String path = icon_.trim().toLowerCase().startsWith("sys") ? Utils.getUrlImgPath(icon_)
					: getUrlPath(icon_);
			Drawable d = FileUtil.getDrawable(path, context);
			if (d != null) {
				ImageView image = new ImageView(context);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setImageDrawable(d);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconWidth_, iconWidth_);
				lp.rightMargin = PADDING;
				row.addView(image, lp);
			}
		}

		TextView text = new TextView(context);
		text.setText(caption_);
		text.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
		// Caption text defaults to white when CSS sets no colour.
		text.setTextColor(cssTable_.getFontColor(Color.WHITE));
		text.setSingleLine(true);
		// Width 0 with weight 1 lets the caption take all the width after the icon.
		row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

		// Rows without an href get no click listener. The page is found at click time, and the
		// Context is cast to Activity.
		if (href_.length() > 0) {
			row.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					HtmlPage page = getPage();
					if (page == null || popContextmenu(href_, context)) {
						return;
					}
					AttributeLink link = Utils.linkHref(target_, getUrlPath(href_));
					if (link != null) {
						page.handleLinkOpen(link, ListItemView.this, false, (Activity) context);
					}
				}
			});
		}
		return row;
	}
}
