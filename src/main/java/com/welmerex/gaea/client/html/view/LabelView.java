/*
 * Builds a text label from an HTML element. The constructors read the text, font attributes and
 * CSS into fields. getPreferredSpan measures the text with the shared ViewMeasure.textview, and
 * getView creates the on-screen MyLabelTextView from those fields. Width measuring (axis 0) also
 * works out the height, the typeface and the extra line spacing, while height measuring (axis 1)
 * recomputes the height only after it has been cleared, as setSize does after narrowing the width.
 * getView reuses fonttypeface, add and mult from measuring, so it expects getPreferredSpan(0) to
 * have run first.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmerex.gaea.client.base.ViewMeasure;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.css.MyStyle;
import com.welmerex.gaea.client.html.customview.MyLabelTextView;
import com.welmerex.gaea.client.html.model.AttributeFont;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.Utils;

public class LabelView extends View {

	/**
	 * Created by getView and set to null in release; refreshUI and setName skip it while it is
	 * null.
	 */
	private MyLabelTextView lview;

	/**
	 * 标签名称
	 */
	private String labelName;

	/**
	 * 文本格式
	 */
	private short fontTextStyle = 0;
	/**
	 * 文本大小
	 */
	private int fontTextSize = Font.FONT_NORMAL;
	/**
	 * 文本标记
	 */
	private int fontTextFlag = 0;
	/**
	 * 文本颜色
	 */
	private int fontTextColor = UIbase.COLOR_White;

	private boolean underLine;
	
	/**
	 * Extra line spacing in pixels and its multiplier, worked out while measuring; getView applies
	 * them again when add is positive.
	 */
	private float add = 0;
	private float mult = 0;

	private int fontstyle;
	private int fontweight;

	private int cssFontColor;
	/**
	 * Typeface style picked during measuring; it stays -1 until a measuring pass that sets it has
	 * run.
	 */
	private int fonttypeface = -1;

	/**
	 * 初始化label
	 */
	public LabelView(Element pElem) {
		super(pElem);
		fontTextColor = UIbase.COLOR_White;
		size = new Size(-1, -1);
		underLine = false;

		// An offset of 0 with len -1 takes the whole text attribute as the label.
		setPropertiesFromAttributes(0, -1);
	}
	
	/**
	 * 初始化label
	 */
	public LabelView(Element pElem, int offset, int len) {
		super(pElem);

		// Shows only part of the text attribute, using offset and len as the begin and end indices
		// for substring.
		setPropertiesFromAttributes(offset, len);
	}

	/**
	 * set from attributes
	 */
	private void setPropertiesFromAttributes(int offset, int len) {

		AttributeSet set = getAttributes();

		// The label text comes from attribute id 201; a missing attribute gives an empty label.
		value_ = set.getAttribute_Str(HtmlConst.attrIdToName(201), "");

		// font
		AttributeFont font = set.getAttribute_Font();
		if (font != null) {
			fontTextStyle = (short) font.style_;
			fontTextSize = (font.size_ > 0) ? font.size_ : Font.FONT_NORMAL;
			fontTextFlag = font.flag_;
			fontTextColor = font.color_;
		}

		// Inline CSS from the font attribute is parsed into hCSS_ and applied; in landscape the
		// landscape style is parsed after it, so its values take effect last.
		if (font != null && font.cssStyle_.length() > 0) {
			MyStyle.parserProperty(font.cssStyle_, hCSS_);
			cssTable_.beginCSS(hCSS_);
		}
		if (Global.getGlobal().isLandscape && font != null && font.landStyle != null && font.landStyle.length() > 0) {
			MyStyle.parserProperty(font.landStyle, hCSS_);
			cssTable_.beginCSS(hCSS_);
		}
		// CSS may replace the colour only when no attribute set it, while the font size always
		// goes through CSS.
		if(!font.setAttrColor){
			fontTextColor = cssTable_.getFontColor(fontTextColor);
		}
		fontTextSize = cssTable_.getFontSize(fontTextSize);

		
		if (-1 == len) {
			labelName = value_;
		} else {
			// With len -1 the whole text is kept; otherwise len is an exclusive end index, so
			// offset 2 and len 5 on "abcdefg" give "cde".
			labelName = value_.substring(offset, len);
		}

		// Font styles 8, 10, 12 or 14, or a CSS text decoration of 8, turn underline on; nothing
		// here turns it off.
		int cssfonttype = cssTable_.getTextDecoration(fontTextStyle);
		if (fontTextStyle == 8
				|| fontTextStyle == 10
				|| fontTextStyle == 12
				|| fontTextStyle == 14 || cssfonttype == 8) {
			underLine = true;
		}

		checkBindKey();
	}

	public void loadCSS() {
		super.loadCSS();
		// Works out the colour and underline again after the base class reloads CSS, since the CSS
		// table may have changed.
		fontTextColor = cssTable_.getFontColor(fontTextColor);
		int cssfonttype = cssTable_.getTextDecoration(fontTextStyle);
		if (fontTextStyle == 8
				|| fontTextStyle == 10
				|| fontTextStyle == 12
				|| fontTextStyle == 14 || cssfonttype == 8) {
			underLine = true;
		}
	}

	@Override
	public void setParent(View parent) {
		// The element is renamed to "text" before the base class attaches it to the parent.
		pElement_.name = "text";
		super.setParent(parent);
	}

	public void setSize(int width, int height, Context context) {
		// Only narrows the label: with a measured width of 300 and a new width of 200, the width
		// becomes 200 and the height is cleared so getPreferredSpan(1) measures it again, wrapped
		// at 200.
		if (width > 0 && size.width_ > width) {

			size.width_ = width;
			size.height_ = 0;
			getPreferredSpan(1, context);
		}
	}
	
	public int getPreferredSpan(int axis, Context context) {

		if (0 == axis) {
			
			
			// A CSS width wins outright, so the text is not measured and the height is cleared for
			// the height pass.
			int cssWidth = this.cssTable_.getStyleWidth(Global.screenWidth_);
			if (cssWidth > 0) {
				size.width_ = cssWidth;
				size.height_ = 0;
				return size.width_;
			}
			
			TextView tv=ViewMeasure.textview;
			int fontsize;
			// getFontSize returns its argument when no CSS size is set, so -9999 marks "no own
			// size" and the loop takes the size of the nearest ancestor that has one.
			if(cssTable_.getFontSize(-9999)==-9999){
				View pView = getParent();
				while (pView != null) 
				{
					int pSzie = pView.cssTable_.getFontSize(-9999);
					if(pSzie!=-9999){
						fontTextSize = pSzie;
						break;
					}
					pView = pView.getParent();
				}
			}else{
				fontsize = Font.FONT_NORMAL;
				if(fontTextSize>0){
					fontsize = fontTextSize;
				}
				fontTextSize = (short) cssTable_.getFontSize(fontsize);
			}
			
			tv.setTextSize(fontTextSize);
			Paint p1 = new Paint();
			p1.setTextSize(fontTextSize);
			// A global font size above normal overrides the size of the measuring view, while the
			// Paint keeps fontTextSize.
			if(CSSUtil.fontSize>Font.FONT_NORMAL){
				tv.setTextSize(CSSUtil.fontSize);
			}
			tv.setText(labelName);
			
			fontweight = cssTable_.getFontWeight(0);
			fontstyle=cssTable_.getFontStyle();
			// Weight 2 or style 2 counts as bold, and font style 4 or style 4 counts as italic;
			// styles 6 and 14 force bold italic, and the one-style branches also treat 10 as bold
			// and 12 as italic.
			if(((fontweight==2||fontTextStyle==2)&&(fontstyle==4||fontTextStyle==4))||fontTextStyle==6||fontTextStyle==14){
				fonttypeface = Typeface.BOLD_ITALIC;
			}else if((fontweight==2||fontTextStyle==2||fontTextStyle==10)&&!(fontstyle==4||fontTextStyle==4||fontTextStyle==12)){
				fonttypeface = Typeface.BOLD;
			}else if(!(fontweight==2||fontTextStyle==2||fontTextStyle==10)&&(fontstyle==4||fontTextStyle==4||fontTextStyle==12)){
				fonttypeface = Typeface.ITALIC;
			}else{
				fonttypeface = Typeface.NORMAL;
			}
			tv.setTypeface(Typeface.MONOSPACE,fonttypeface);
			p1.setTypeface(Typeface.DEFAULT_BOLD);
			Paint.FontMetrics fm = p1.getFontMetrics();
			int cssHeight = this.cssTable_.getStyleHeight(0);
			// Extra spacing is the CSS height minus the text's line height, never negative: a CSS
			// height of 40 with an ascent-to-descent span of 30 gives add 10 and mult 1.
			float fontheight = (float) Math.ceil(fm.descent - fm.ascent);
			add = Math.max(0, cssHeight - fontheight);
			mult = 1;
			tv.setLineSpacing(add, mult);
			Element pParentElement =pElement_.pParentElement;
			
			// Inside a div, the global line height replaces that spacing when it is above 1;
			// otherwise the spacing is removed.
			if("div".equals(pParentElement.name))
			{
				if(CSSUtil.lingHeight>1){
					add = CSSUtil.lingHeight;
					tv.setLineSpacing(add, 1);
				}else{
					tv.setLineSpacing(0,1);
				}
			}
			
			// Integer.MIN_VALUE is MeasureSpec AT_MOST, so the text may wrap at the screen width;
			// a height spec of 0 is UNSPECIFIED.
			tv.measure(Integer.MIN_VALUE + Global.screenWidth_, 0);
			size.width_ = tv.getMeasuredWidth();
			// add is subtracted so the stored height leaves out the extra spacing that getView
			// applies through setLineSpacing.
			size.height_ = (int) (tv.getMeasuredHeight() - add);
			
			//防止出现超大高度计算错误
			if (size.width_ == 0 && labelName.length()>100) {
				// With a width of 0 and text over 100 characters, the width becomes the screen
				// width and the height is divided by 21, so 2100 becomes 100.
				size.width_ = Global.screenWidth_;
				size.height_ = size.height_/21;
                
			}
			
			return size.width_;
		} else if (1 == axis) {
			
			// The height is measured only after it has been cleared, for example by setSize or a
			// CSS width; otherwise the value stored by width measuring is returned.
			if (size.height_ <= 0) 
			{
				TextView tv=ViewMeasure.textview;
				int fontsize;
				if(cssTable_.getFontSize(-9999)==-9999){
					View pView = getParent();
					while (pView != null) 
					{
						int pSzje = pView.cssTable_.getFontSize(-9999);
						if(pSzje!=-9999){
							fontTextSize = pSzje;
							break;
						}
						pView = pView.getParent();
					}
					
				}else{
					fontsize = Font.FONT_NORMAL;
					if(fontTextSize>0){
						fontsize = fontTextSize;
					}
					fontTextSize = (short) cssTable_.getFontSize(fontsize);
				}
				
				tv.setTextSize(fontTextSize);
				Paint p1 = new Paint();
				p1.setTextSize(fontTextSize);
				
				if(CSSUtil.fontSize>Font.FONT_NORMAL){
					tv.setTextSize(CSSUtil.fontSize);
				}
				tv.setText(labelName);
				//设置css_style 
				fontweight = cssTable_.getFontWeight(0);
				fontstyle=cssTable_.getFontStyle();
				if(((fontweight==2||fontTextStyle==2)&&(fontstyle==4||fontTextStyle==4))||fontTextStyle==6||fontTextStyle==14){
					fonttypeface = Typeface.BOLD_ITALIC;
				}else if((fontweight==2||fontTextStyle==2||fontTextStyle==10)&&!(fontstyle==4||fontTextStyle==4||fontTextStyle==12)){
					fonttypeface = Typeface.BOLD;
				}else if(!(fontweight==2||fontTextStyle==2||fontTextStyle==10)&&(fontstyle==4||fontTextStyle==4||fontTextStyle==12)){
					fonttypeface = Typeface.ITALIC;
				}else{
					fonttypeface = Typeface.NORMAL;
				}
				tv.setTypeface(Typeface.MONOSPACE,fonttypeface);
				p1.setTypeface(Typeface.DEFAULT_BOLD);
				Paint.FontMetrics fm = p1.getFontMetrics();
				int cssHeight = this.cssTable_.getStyleHeight(0);
				float fontheight = (float) Math.ceil(fm.descent - fm.ascent);
				add = Math.max(0, cssHeight - fontheight);
				mult = 1;
				tv.setLineSpacing(add, mult);
				Element pParentElement =pElement_.pParentElement;
				if("div".equals(pParentElement.name))
				{
					if(CSSUtil.lingHeight>1){
						add = (float) CSSUtil.lingHeight;
						tv.setLineSpacing(CSSUtil.lingHeight, 1);
					}
				}
				// Measures at most the current width, so the wrapping matches the width chosen by
				// the width pass or by setSize.
				tv.measure(Integer.MIN_VALUE + size.width_, 0);
				size.height_ = (int) (tv.getMeasuredHeight() - add);
			}
			
			return size.height_;
		} 

		return 0;
	}

	public int getAlignment(int axis, int defaultAlign) {

		int textAlign = super.getAlignment(axis, defaultAlign);
		return textAlign;
	}

	/**
	 * 刷新标签视图
	 */
	public void refreshUI() {

		// Passes the CSS text decoration to the label view; when no view exists yet, nothing
		// happens.
		int line = cssTable_.getTextDecoration(fontTextStyle);
		if (lview != null) {
			lview.setLine(line);
		}
	}

	/**
	 * 创建标签视图
	 */
	@Override
	public android.view.View getView(final Context context) {

		// A CSS text decoration other than -1 replaces both the flag and the style; a decoration
		// of 0 turns underline off and 8 turns it on.
		int cssfonttype = cssTable_.getTextDecoration(fontTextStyle);
		if (cssfonttype != -1) {
			fontTextFlag = (short) cssTable_.getTextDecoration(fontTextStyle);
			fontTextStyle = (short) cssTable_.getTextDecoration(fontTextStyle);
			if (fontTextFlag == 0) {
				underLine = false;
			} else if (fontTextStyle == 8) {
				underLine = true;
			}
		}

		if (fontTextColor == -1) {
			cssFontColor = cssTable_.getFontColor(-1);
			if (cssFontColor != -1
					&& fontTextColor == UIbase.COLOR_White) {
				fontTextColor = cssFontColor;
			}
		}
		
		// Without underline, the style passed to the view is -1.
		if (underLine) {
			lview = new MyLabelTextView(context, underLine, fontTextStyle,
					fontTextSize, fontTextColor, fontTextFlag);
		} else {
			lview = new MyLabelTextView(context, underLine, -1, fontTextSize,
					fontTextColor, fontTextFlag);
		}
		lview.setText(labelName);

		lview.setTextColor(fontTextColor);
		lview.setTextSize(fontTextSize);

		int fw = cssTable_.getFontWeight(0);
		int fs = cssTable_.getFontStyle();
		if (((fw == 2 || fontTextStyle == 2)
				&& (fs == 4 || fontTextStyle == 4))
				|| fontTextStyle == 6 || fontTextStyle == 14) {
			lview.setTypeface(Typeface.MONOSPACE,Typeface.BOLD_ITALIC);
		} else if ((fw == 2 || fontTextStyle == 2 || fontTextStyle == 10)
				&& !(fs == 4 || fontTextStyle == 4 || fontTextStyle == 12)) {
			lview.setTypeface(Typeface.MONOSPACE,Typeface.BOLD);
		}else if (!(fw == 2 || fontTextStyle == 2 || fontTextStyle == 10)
				&& (fs == 4 || fontTextStyle == 4 || fontTextStyle == 12)) {
			lview.setTypeface(Typeface.MONOSPACE,Typeface.ITALIC);
		}
		
		// The typeface chosen during measuring is applied after the choice above, so it decides
		// the final typeface.
		lview.setTypeface(Typeface.MONOSPACE,fonttypeface);
		
		// With no CSS colour of its own and no colour attribute, the label takes the colour of the
		// nearest ancestor that has a CSS colour.
		if (cssTable_.getFontColor(-9999) == -9999
				&& !getAttributes().getAttribute_Font().setAttrColor) 
		{ 
			View pView = getParent();
			while (pView != null) 
			{
				int pColor = pView.cssTable_.getFontColor(-9999);
				if(pColor!=-9999){
					lview.setTextColor(pColor);
					break;
				}
				pView = pView.getParent();
			}
		}
		
		if(CSSUtil.lingHeight>1){
			lview.setLineSpacing(CSSUtil.lingHeight, 1);
		}
		
		if(pElement_!=null && pElement_.pParentElement!=null)
		{
			if(pElement_.pParentElement.pParentElement!=null)
			{
				// When the grandparent element is a td or th cell, the cell's horizontal and
				// vertical alignment become the text gravity, and the grandparent view is cast to
				// TdView.
				if ("td".equals(pElement_.pParentElement.pParentElement.name)
						|| "th".equals(pElement_.pParentElement.pParentElement.name)) 
				{
					
					TdView tdview = (TdView) this.pParentView_.pParentView_;
					if (tdview != null) 
					{
						lview.setGravity(CSSUtil.getalign(tdview.tempAlign_)|CSSUtil.getValign(tdview.tempValign_));
						lview.setTextSize(fontTextSize);
					}
					
				}
			}
			else
			{
				Element pParentElement =pElement_.pParentElement;
				// With no grandparent element, a tabwidget parent supplies size, colour, weight
				// and style, falling back to the global values in CSSUtil.
				if("tabwidget".equals(pParentElement.name))
				{
					TabWidgetView twv = (TabWidgetView) pParentView_;
					
					int textSize = twv.cssTable_.getFontSize(Font.FONT_NORMAL);
					if(textSize!=Font.FONT_NORMAL){
						lview.setTextSize(textSize);
					}else{
						lview.setTextSize(CSSUtil.fontSize);
						// The global font size is reset after use, so later labels no longer pick
						// it up.
						CSSUtil.fontSize =Font.FONT_NORMAL;
					}
					
					int fontColor = twv.cssTable_.getFontColor(-1);
					if(fontColor!=-1){
						lview.setTextColor(fontColor);
					}else{
						lview.setTextColor(CSSUtil.fontColor);
					}
					
					int fw_ = twv.cssTable_.getFontWeight(0);
					int fs_ = twv.cssTable_.getFontStyle();
					if ((fw_ == 2 || CSSUtil.fontWeight == 2)
							&& (fs_ == 4 || CSSUtil.fontStyle == 4))
					{
						lview.setTypeface(Typeface.MONOSPACE,Typeface.BOLD_ITALIC);

					} 
					else if (fw_ == 2 || CSSUtil.fontWeight == 2) {
						lview.setTypeface(Typeface.MONOSPACE,Typeface.BOLD);
					}else if (fs_ == 4 || CSSUtil.fontStyle == 4) {
						lview.setTypeface(Typeface.MONOSPACE,Typeface.ITALIC);
					}
					if(CSSUtil.lingHeight>1){
						lview.setLineSpacing(CSSUtil.lingHeight, 1);
					}
				}
			}
		}
		
		lview.setId(viewId);

		// 点击事件
		final HtmlPage page = getPage();
		AttributeSet set = getAttributes();
		final AttributeLink link = set
				.getAttribute_Link(218);

		// The view is clickable only when attribute 218 holds a link with a non-empty href.
		if (link != null && link.href_.length() > 0) {

			lview.setOnTouchListener(new android.view.View.OnTouchListener() {
				@Override
				public boolean onTouch(android.view.View v, MotionEvent event) {

					// Pressing down paints a highlight background and lifting up clears it; move
					// and cancel follow the view's selected state.
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						v.setBackgroundColor(0);
						break;
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundColor(0xffae750e);
						break;
					case MotionEvent.ACTION_MOVE:
					case MotionEvent.ACTION_CANCEL:
						if (v.isSelected()) {
							v.setBackgroundColor(0xffae750e);
						} else {
							v.setBackgroundColor(0);
						}
						break;
					}

					// Returning false leaves the event unconsumed, so the click listener below
					// still fires.
					return false;
				}

			});

			lview.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(android.view.View v) {

					// The resolved path is written back into the link before the page opens it.
					link.href_ = getUrlPath(link.href_.trim());
					page.handleLinkOpen(link, LabelView.this, false,
							(Activity) context);
				}
			});
		}
		// Applies the spacing from measuring last, since the div and global line-height steps
		// above may have changed it.
		if(add>0){
			lview.setLineSpacing(add, mult);
		}
		
		return lview;
	}

	public String getName() {
		return labelName;
	}

	public void setName(String newName) {

		// A new layout is requested only when a view exists and the text length changes, so "abc"
		// to "abcd" triggers it while "abc" to "xyz" only replaces the text.
		boolean isNeedRefresh = false;
		if (null != labelName && null != newName
				&& labelName.length() != newName.length()) {
			isNeedRefresh = true;
		}
		this.labelName = newName;
		if (lview != null) {
			lview.setText(newName);
			if (isNeedRefresh) {
				preferenceChanged(null, 0, 0);
			}
		}
	}

	public boolean setFocus(boolean isfocus) {
		// Focus is requested only when asked for and the label is enabled; otherwise false is
		// returned.
		return isfocus && !isDisabled_ ? lview.requestFocus() : false;

	}

	public void imitateClick() {

		// Simulates a click from the attribute with id 216 and the target from id 234; a null
		// resolved path, or no link from Utils.linkHref, does nothing.
		if (!isDisabled_) {
			HtmlPage page = getPage();
			AttributeSet set = getAttributes();
			String onclick = set.getAttribute_Str(
					HtmlConst.attrIdToName(216), "");
			onclick = getUrlPath(onclick);
			if (null != onclick) {
				String target = set
						.getAttribute_Str(HtmlConst
								.attrIdToName(234), "");
				AttributeLink link = Utils.linkHref(target, onclick);
				if (null != link) {
					page.handleLinkOpen(link, this, false,
							(Activity) page.context);
				}
			}
		}
	}
	
	public ViewGroup.LayoutParams getLayoutParam()
	{
		// The layout size is the measured size, so it holds real values only after
		// getPreferredSpan has run.
		layoutParams_.width = size.width_;
		layoutParams_.height = size.height_;
		return layoutParams_;
	}
	
	public void release()
	{
		// Drops the label view before the base class releases its own state.
		lview = null;
		super.release();
	}

}
