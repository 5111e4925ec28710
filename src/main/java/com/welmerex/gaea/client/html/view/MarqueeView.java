/*
 * Turns a marquee element into a scrolling single-line text view. setParent reads the element's
 * attributes into fields and normalises them. getPreferredSpan computes width and height and
 * stores the height in viewHeight_. getView then builds a ScrollTextView from those fields and the
 * CSS table, wires click-to-link and focus highlighting, and starts the scroll. Because getView
 * uses viewHeight_, asking for the height span first makes the view take the styled or measured
 * height instead of the initial 25.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.ViewMeasure;
import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

public class MarqueeView extends View {
	/**字体大小 正常*/
	public static final int FONT_NORMAL = 14;
	
	public static final int DIRECTION_LEFT = 1;
	public static final int DIRECTION_RIGHT = 2;
	public static final int DIRECTION_UP = 3;
	public static final int DIRECTION_DOWN = 4;

	private String behav_;
	private String direction_;
	private String caption_;
	private int scrollDelay_;
	/**
	 * A value of -1 means no loop count was given; getView passes it to the scroll entity as 0.
	 */
	private int loop_;
	public String href_;
	public String target_;
	private boolean isalternate;

	private ScrollTextView marqueeView = null;

	private Drawable drawable = null;

	/**
	 * This starting height is used until getPreferredSpan on the vertical axis replaces it.
	 */
	private int viewHeight_ = 25;

	/**
	 * These defaults hold only until setParent reads the attributes, which sets both fields again
	 * with the same fallbacks.
	 */
	public MarqueeView(Element pElem) {
		super(pElem);
		
		loop_ = -1;
		scrollDelay_ = 100;
	}

	@Override
	public void setParent(View parent) {
		super.setParent(parent);

		AttributeSet pAttrSet = getAttributes();
		id_ = pAttrSet.getAttribute_Str(HtmlConst.attrIdToName(228),
				"");
		name_ = pAttrSet.getAttribute_Str(HtmlConst.attrIdToName(200),
				"");
		behav_ = pAttrSet.getAttribute_Str(
				HtmlConst.attrIdToName(300), "scroll");
		// Any behaviour other than scroll or alternate falls back to scroll, so behav_ is always
		// one of those two after this method.
		if(!behav_.equals("scroll")&&!behav_.equals("alternate")){
			behav_ = "scroll";
		}
		href_ = pAttrSet.getAttribute_Str(
				HtmlConst.attrIdToName(216), "");
		direction_ = pAttrSet.getAttribute_Str(
				HtmlConst.attrIdToName(303), "left");
		// Likewise, direction_ ends up as left, right, up or down, with left used for anything
		// else.
		if(!direction_.equals("left")&&!direction_.equals("right")&&
				!direction_.equals("up")&&!direction_.equals("down")){
			direction_ = "left";
		}

		// The caption is taken from the first child element, so the marquee element is expected to
		// have at least one child.
		Element text = pElement_.getElement(0);
		caption_ = text.attributes.getAttribute_Str(
				HtmlConst.attrIdToName(201), "");

		loop_ = pAttrSet.getAttribute_Int(HtmlConst.attrIdToName(302),
				-1);

		scrollDelay_ = pAttrSet.getAttribute_Int(
				HtmlConst.attrIdToName(301), 100);
		// Delays at or below 50 are raised to 50: for example, 30 becomes 50 while 120 is kept.
		if (scrollDelay_ <= 50) {
			scrollDelay_ = 50;
		}
		target_ = pAttrSet.getAttribute_Str(HtmlConst.attrIdToName(234),
				"_blank");

		checkBindKey();
	}

	/**
	 * Axis 0 is width and axis 1 is height; any other axis returns 0 and leaves size untouched.
	 */
	@Override
	public int getPreferredSpan(int axis, Context p) {
		int ret = 0;
		switch (axis) {
		case 0:
			int width = cssTable_.getStyleWidth(Global.screenWidth_);
			if (width > 0) {
				size.width_ = width;
			} else {
				// Without a positive style width, the view spans the screen width less one pixel,
				// for example 479 on a 480-wide screen.
				size.width_ = Global.screenWidth_ - 1;
			}
			ret = size.width_;
			break;
		case 1:
			int styleHeight = cssTable_.getStyleHeight(0);
			if(styleHeight > 0){
				viewHeight_ = styleHeight;
			}else{
				// With no style height, the shared measuring TextView is given sample text at the
				// CSS font size and measured unconstrained, and its height becomes the marquee
				// height.
				TextView tv = ViewMeasure.textview;
				tv.setText("滚动");
				tv.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
				tv.measure(0, 0);
				viewHeight_ = tv.getMeasuredHeight();
			}

			size.height_ = viewHeight_;
			ret = size.height_;
			break;
		}
		return ret;
	}

	@Override
	public android.view.View getView(Context ctx) {
		MarqueeEntity mte = new MarqueeEntity();
		// A missing loop count (-1) is passed on as 0.
		mte.setLoop(loop_ == -1 ? 0 : loop_);
		mte.setBehavior(behav_);
		mte.setDirection(direction_);
		mte.setIsalternate(isalternate);
		marqueeView = new ScrollTextView(ctx, mte);
		marqueeView.setHeight(viewHeight_);
		marqueeView.setSingleLine(true);
		marqueeView.setText(caption_);
		marqueeView.setTextColor(cssTable_.getFontColor(Color.WHITE));
		// The animation duration adds 400 to the delay, so the default delay of 100 gives 500.
		marqueeView.setDuration(scrollDelay_ + 400);
		marqueeView.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
		// handle view ycenter
		marqueeView.setGravity(Gravity.CENTER_VERTICAL);
		int fw = cssTable_.getFontWeight(0);
		int fs = cssTable_.getFontStyle();
		CSSTable.getTextViewByFontWightAndFontStyle(fw, fs, marqueeView);

		marqueeView.measure(0, 0);
		// A zero colour is treated as no background and leaves the view's default background in
		// place.
		final int color = cssTable_.getBackgroundColorSupportTransparent(0);
		if (color != 0) {
			marqueeView.setBackgroundColor(color);
		}

		// background_image
		String backgrountImage = cssTable_.getBackgroundImage();
		// A non-empty background image path is resolved through getUrlPath before loading; if a
		// drawable loads, it is applied over any background colour set above.
		if ((backgrountImage != null) && (backgrountImage.length() > 0)) {
			backgrountImage = getUrlPath(backgrountImage);
			drawable = FileUtil.getDrawable(backgrountImage, ctx);
		}

		if (drawable != null) {
			marqueeView.setBackgroundDrawable(drawable);
		}

		marqueeView.setFocusable(false);

		marqueeView.setTextColor(cssTable_.getFontColor(Color.WHITE));
		
		if (href_.length() > 0) {
			popContextmenu(href_, ctx);
		}

		// A click opens href_ through the page only when href_ is non-empty and Utils.linkHref
		// returns link data; the resolved path is stored back into href_.
		marqueeView.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(android.view.View v) {
				if (href_.length() > 0) {
					href_ = getUrlPath(href_);
					AttributeLink linkData = Utils.linkHref(target_,
							href_);
					if (linkData != null) {
						getPage().handleLinkOpen(linkData,
								MarqueeView.this, false, (Activity) v.getContext());
					}
				}
			}
		});

		marqueeView.startScroll();
		marqueeView.setId(viewId);
		marqueeView.setSelected(true);
		marqueeView.setFocusable(false);

		// Gaining focus shows the focus selector drawable; losing focus clears the background only
		// when a background colour was set.
		marqueeView
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(android.view.View v,
							boolean hasFocus) {
						if (hasFocus) {
							v.setBackgroundResource(R.drawable.list_selector_background_focus);
						} else {
							if(color != 0){
								v.setBackgroundColor(0);
							}
						}
					}
				});
		return marqueeView;
	}

	public String getBehav() {
		return behav_;
	}

	/**
	 * setBehav, setScrollDelay, setLoop and setDirection each update both the field and the
	 * matching entry in the element's attribute set; setHref and setTarget change only the field.
	 */
	public void setBehav(String behav_) {
		this.behav_ = behav_;
		
		//更新Attribute
		AttributeSet pAttrSet = getAttributes();
		pAttrSet.setAttribute(HtmlConst.attrIdToName(300), behav_);
	}

	public int getScrollDelay() {
		return scrollDelay_;
	}

	/**
	 * The attribute receives the delay plus 400, the same sum getView uses as the animation
	 * duration, while the field keeps the bare delay.
	 */
	public void setScrollDelay(int scrollDelay_) {
		this.scrollDelay_ = scrollDelay_;

		//更新Attribute
		AttributeSet pAttrSet = getAttributes();
		pAttrSet.setAttribute(
				HtmlConst.attrIdToName(301),
				scrollDelay_ + 400 + "");
	}

	public int getLoop() {
		return loop_;
	}

	public void setLoop(int loop_) {
		this.loop_ = loop_;
		
		//更新Attribute
		AttributeSet pAttrSet = getAttributes();
		pAttrSet.setAttribute(HtmlConst.attrIdToName(302), loop_ + "");
	}

	public String getDirection() {
		return direction_;
	}

	public void setDirection(String direction_) {
		this.direction_ = direction_;
		
		//更新Attribute
		AttributeSet pAttrSet = getAttributes();
		pAttrSet.setAttribute(HtmlConst.attrIdToName(303), direction_);
	}

	public String getHref() {
		return href_;
	}

	public void setHref(String href_) {
		this.href_ = href_;
	}

	public String getTarget() {
		return target_;
	}

	public void setTarget(String target_) {
		this.target_ = target_;
	}

	/**
	 * Drops the loaded drawable and the built view before the base release.
	 */
	@Override
	public void release() {
		drawable = null;
		marqueeView = null;
		super.release();
	}
}
