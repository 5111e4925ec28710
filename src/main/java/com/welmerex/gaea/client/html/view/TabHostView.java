/*
 * Combines BlockView layout with a custom native structure. setParent turns the selected attribute
 * into an index among the tabwidget children. layoutX keeps BlockView's child sizes but replaces
 * the content height with the insets, the bar and the tallest page. getView builds the bar and a
 * FrameLayout of overlapping pages, keeping tabs_ and pages_ paired by index. showSelected then
 * toggles styles and visibility from selected_.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.UIbase;

import java.util.ArrayList;

/**
 * A tab host (tabhost): a bar with one tab per tabwidget child and, below it, the content of the
 * selected tab. Tapping a tab switches to it. The first tabwidget marked selected starts
 * selected, else the first one. The host fills the width it is given; every page is laid out to
 * that width, and the host is as high as the bar plus its tallest page, so switching needs no
 * new layout.
 */
public class TabHostView extends BlockView {
	private static final int TAB_PADDING = 10;

	/**
	 * Index among tabwidget children only, not among all children. The bar height is filled in by
	 * layoutX, which must run before getView.
	 */
	private int selected_ = 0;
	private int tabBarHeight_ = 0;
	private final ArrayList<TextView> tabs_ = new ArrayList<TextView>();
	private final ArrayList<android.view.View> pages_ = new ArrayList<android.view.View>();

	public TabHostView(Element pElem) {
		super(pElem);
	}

	@Override
	public void setParent(View parent) {
		super.setParent(parent);
		int index = 0;
		// Only tabwidget children are counted, so with children div, tabwidget and a selected
		// tabwidget, selected_ becomes 1. The first selected one wins.
		for (int i = 0; i < childViews_.size(); i++) {
			View child = childViews_.get(i);
			if (child instanceof TabWidgetView) {
				if (child.getAttributes().getAttribute_Bool(HtmlConst.attrIdToName(232), false)) {
					selected_ = index;
					break;
				}
				index++;
			}
		}
	}

	@Override
	public void layoutX(int width, Context context) {
		super.layoutX(width, context);

		// Measures the bar height on a sample one-line TextView with the same font size and
		// vertical padding that the real tabs get in getView.
		TextView sample = new TextView(context);
		sample.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
		sample.setPadding(0, TAB_PADDING, 0, TAB_PADDING);
		sample.setText("Tab");
		sample.measure(0, 0);
		tabBarHeight_ = sample.getMeasuredHeight();

		// The tallest tabwidget, margins included, taken from the sizes super.layoutX computed.
		// Pages of 200 and 300 with 10 px top and bottom margins give 320.
		int pageHeight = 0;
		if (childSizes_ != null) {
			for (int i = 0; i < childViews_.size() && i < childSizes_.size(); i++) {
				View child = childViews_.get(i);
				if (child instanceof TabWidgetView) {
					int h = childSizes_.get(i).height_ + child.cssTable_.getMarginTop(width)
							+ child.cssTable_.getMarginBottom(width);
					pageHeight = Math.max(pageHeight, h);
				}
			}
		}
		contentSize_.height_ = topInsets_ + tabBarHeight_ + pageHeight + bottomInsets_;
		// A tab host fills the width it is given.
		contentSize_.width_ = (visiableSize_.width_ > 0) ? visiableSize_.width_
				: leftInsets_ + width + rightInsets_;
	}

	@Override
	public android.view.View getView(Context context) {
		// Detaches the previous layout's children before a new layout replaces it.
		if (mBodylayout != null) {
			mBodylayout.removeAllViews();
		}
		mBodylayout = new LinearLayout(context);
		return getView(context, mBodylayout);
	}

	@Override
	public android.view.View getView(Context context, LinearLayout host) {
		// Also used directly when a parent supplies the layout. tabs_ and pages_ are rebuilt
		// together so their indices stay paired.
		mBodylayout = host;
		host.setOrientation(LinearLayout.VERTICAL);
		host.setPadding(leftInsets_, topInsets_, rightInsets_, bottomInsets_);
		host.setId(viewId);
		bgColor_ = cssTable_.getBackgroundColor(UIbase.COLOR_TRANSPARENT);
		if (bgColor_ != UIbase.COLOR_TRANSPARENT) {
			host.setBackgroundColor(bgColor_);
		}

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout frame = new FrameLayout(context);
		tabs_.clear();
		pages_.clear();

		int textSize = cssTable_.getFontSize(Font.FONT_NORMAL);
		int textColor = cssTable_.getFontColor(Color.WHITE);
		for (int i = 0; i < childViews_.size(); i++) {
			View child = childViews_.get(i);
			if (!(child instanceof TabWidgetView)) {
				continue;
			}
			// The tab's position among the tabwidgets, captured for the click listener. It also
			// indexes pages_, which grows in step with tabs_.
			final int index = tabs_.size();
			TextView tab = new TextView(context);
			tab.setText(getCaption(child, index));
			tab.setTextSize(textSize);
			tab.setTextColor(textColor);
			tab.setGravity(Gravity.CENTER);
			tab.setMaxLines(1);
			tab.setEllipsize(TextUtils.TruncateAt.END);
			tab.setPadding(0, TAB_PADDING, 0, TAB_PADDING);
			tab.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					selected_ = index;
					showSelected();
				}
			});
			// Zero width with weight 1 shares the bar equally among the tabs.
			bar.addView(tab, new LinearLayout.LayoutParams(0, tabBarHeight_, 1f));
			tabs_.add(tab);

			android.view.View page = child.getView(context);
			ViewGroup.LayoutParams lp = child.getLayoutParam();
			// All pages share one FrameLayout and overlap, offset only by their left and top
			// margins; showSelected leaves just one of them visible.
			FrameLayout.LayoutParams pageParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, lp.height);
			pageParams.setMargins(child.cssTable_.getMarginLeft(contentSize_.width_),
					child.cssTable_.getMarginTop(contentSize_.width_), 0, 0);
			frame.addView(page, pageParams);
			pages_.add(page);
		}
		// A selected index past the last tab, for example when fewer tabwidgets exist now, falls
		// back to the first tab.
		if (selected_ >= tabs_.size()) {
			selected_ = 0;
		}

		host.addView(bar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, tabBarHeight_));
		// The frame gets what remains of the layoutX height below the bar; a negative result is
		// clamped to 0.
		int frameHeight = contentSize_.height_ - topInsets_ - bottomInsets_ - tabBarHeight_;
		host.addView(frame, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, Math.max(frameHeight, 0)));
		showSelected();
		return host;
	}

	/**
	 * The tab text: the tabwidget's caption, else its id, else its number.
	 */
	private String getCaption(View tabWidget, int index) {
		AttributeSet set = tabWidget.getAttributes();
		String caption = set.getAttribute_Str(HtmlConst.attrIdToName(233), "");
		if (caption.length() == 0) {
			caption = set.getAttribute_Str(HtmlConst.attrIdToName(228), "");
		}
		if (caption.length() == 0) {
			caption = String.valueOf(index + 1);
		}
		return caption;
	}

	private void showSelected() {
		// Relies on tabs_ and pages_ having equal length, which getView keeps by adding one of
		// each per tabwidget.
		for (int i = 0; i < tabs_.size(); i++) {
			boolean selected = (i == selected_);
			TextView tab = tabs_.get(i);
			tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
			tab.setBackgroundColor(selected ? Color.DKGRAY : Color.TRANSPARENT);
			pages_.get(i).setVisibility(selected ? android.view.View.VISIBLE : android.view.View.GONE);
		}
	}
}
