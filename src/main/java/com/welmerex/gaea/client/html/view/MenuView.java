/*
 * Shows a menu element as one tappable TextView with a caption and an optional icon, and opens a
 * selection dialog of its options when tapped. The constructor reads the menu's own attributes.
 * setParent then walks the element's children to build a two-level option list, dropping options
 * whose display attribute is "none". getPreferredSpan sizes the widget from CSS when that is
 * positive, and otherwise from the caption, measured on a shared TextView, plus the icon bitmap.
 * getView builds the widget; a tap either follows the menu's own onclick link or shows the dialog,
 * where an item with children opens a second dialog.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.ViewMeasure;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.customview.MenuAdapter;
import com.welmerex.gaea.client.html.customview.MyTextView;
import com.welmerex.gaea.client.html.customview.Option;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class MenuView extends View {
	
	/**
	 * Fallback sizes that getPreferredSpan uses when there is no icon and the caption is empty or
	 * measures zero.
	 */
	public static final int DEFAULT_WIDTH = Utils.getScreenWidthNum(25);	
	public static final int DEFAULT_HEIGHT = Utils.getScreenHeightNum(20);
	
	/**
	 * Top-level options built by setParent; each option holds its submenu in childOption_, and the
	 * dialogs index this list in the same order as the adapter shows it.
	 */
	private final ArrayList<Option> optionsList_ = new ArrayList<Option>();
	private String caption_;
	private boolean isDisabled_;
	private String icon_;
	private String position_;
	private String onclick_;
	private int border_;
	private String target_;
	

	public MenuView(Element elem) {
		super(elem);
		// Stays at -1 by -1 until getPreferredSpan stores a measured or CSS size.
		size = new Size(-1,-1);
		setPropertiesFromAttributes();
	}

	/**
	 * Position defaults to "bottom" and target to "_blank"; a disabled menu still renders but
	 * ignores taps.
	 */
	private void setPropertiesFromAttributes() {
		AttributeSet set = getAttributes();
		
		name_ = set.getAttribute_Str(HtmlConst.attrIdToName(200), "menu");
		caption_ = set.getAttribute_Str(HtmlConst.attrIdToName(233), "");
		isDisabled_ = set.getAttribute_Bool(HtmlConst.attrIdToName(222), false);
		border_ = set.getAttribute_Int(HtmlConst.attrIdToName(209), 0);
		icon_ = set.getAttribute_Str(HtmlConst.attrIdToName(258), "");
		position_ = set.getAttribute_Str(HtmlConst.attrIdToName(327), "bottom");
		onclick_ = set.getAttribute_Str(HtmlConst.attrIdToName(219), "");
		target_ = set.getAttribute_Str(HtmlConst.attrIdToName(234), "_blank");
		checkBindKey();
		
	}
	
	
	
	@Override
	public void setParent(View parent) {
		super.setParent(parent);

		Element e = pElement_;
		Element opElement;
		Element chElement;
		int n = e.getElementCount();
		if (n>0){
			for(int i=0;i<n;i++){
				opElement = e.getElement(i);
				Option optext = new Option();
				setProperties(opElement,optext);
				
				// An option with no text attribute takes its label from the value attribute of its
				// first child, but only when that child has tag id 83.
				if(optext.optionText_.length() == 0 && opElement.childElements != null && opElement.childElements.size() > 0){
					Element testElement = opElement.getElement(0);
					if(testElement!=null && testElement.getTagId() == 83){
						optext.optionText_ = testElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(201), "");	//取子标签的值做为label
					}
				}
				
				int childcnt = opElement.getElementCount();
				for(int j=0;j < childcnt;j++){
					chElement = opElement.getElement(j);
					// A tag-83 child serves only as its parent's label and is never added as a
					// submenu item.
					if(chElement.getTagId()!= 83){	//该标签的label只作为第一层的label
						Option chtext = new Option();
						setProperties(chElement,chtext);
						
						// method_ defaults to "get" in setProperties, so only an explicit "post"
						// marks the child as a submit.
						if(chtext.method_.equals("post")){
							chtext.isSubmit_ = true;
						}else{
							chtext.isSubmit_ = false;
						}
						
						if(!chtext.optionDisplay_.equals("none")){
							optext.childOption_.add(chtext);
						}	
					}
				}
				
				// A hidden top-level option is dropped together with all of its children.
				if(!optext.optionDisplay_.equals("none")){
					optionsList_.add(optext);
				}
				
				
			}
		}
	}
	
	/**
	 * Copies one element's attributes into an Option, so top-level options and submenu children
	 * share the same defaults: method "get", target "_blank", empty text and no selection.
	 */
	private void setProperties(Element e,Option optext) {
		optext.stylestr_ = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(238), "");
		optext.optionValue_ = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(201), "");
		optext.optionOnClick_ = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(219), "");
		optext.optionUrlType_ = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(361), "");
		optext.method_ = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(224), "get");
		optext.optionTarget_ = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(234), "_blank");
		optext.optionText_ = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(233), "");
		optext.optionSelected_ = e.attributes.getAttribute_Bool(HtmlConst.attrIdToName(232), false);
		optext.optionId_ = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(228), "");
		optext.optionDisabled_ = e.attributes.getAttribute_Bool(HtmlConst.attrIdToName(222), false);
		optext.optionDisplay_ = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(343), "");
	}
	
	

	@Override
	public int getPreferredSpan(int axis,Context context) {
		//计算view的高度和宽度
		Bitmap d = null;
		TextView tv = null;
		switch (axis) {
		case 0:
			// A positive CSS width wins and returns before the caption or icon is examined.
			int width = cssTable_.getStyleWidth(Global.screenWidth_);
			if(width>0){
				size.width_ = width;
				return size.width_;
			}
			//宽度获取值size.width_
			tv = ViewMeasure.textview;
			tv.setText(caption_);
			tv.measure(0, 0);
			
			if(icon_.trim().length()>0){
				// icon_ is replaced by its resolved path, so the stored field holds the resolved
				// form from then on.
				icon_ = getUrlPath(icon_);
				d = FileUtil.getNoCacheBitmap(icon_,context);
			}
			
			// Left or right places icon and text side by side, so the widths add: a 32px icon
			// beside a 60px caption gives 92. Text alone gets 10px of padding.
			if(position_.equalsIgnoreCase("left")||position_.equalsIgnoreCase("right")){
				if(d!=null){
					size.width_ = d.getWidth()+tv.getMeasuredWidth();
				}
				else{
					size.width_ = tv.getMeasuredWidth()+10;
				}
			}
			else{
				// Other positions stack icon and text, so the wider one wins. A 48px icon over
				// 40px text gives 48, while a 30px icon over 40px text gives 50, because only text
				// gets the padding.
				if(d!=null){
					if(d.getWidth()>tv.getMeasuredWidth()){
						size.width_ = d.getWidth();
					}
					else{
						size.width_ = tv.getMeasuredWidth()+10;
					}
				}
				else{
					if("".equals(caption_) || tv.getMeasuredWidth()<=0){
						size.width_ = DEFAULT_WIDTH;
					}
					else{
						size.width_ = tv.getMeasuredWidth()+10;
					}
				}
			}
			// Only the bitmap's dimensions were needed, so it is recycled here.
			if(d!=null){
				d.recycle();
			}
			return size.width_;
		case 1:
			int height = cssTable_.getStyleHeight(0);
			if(height>0){
				size.height_ = height;
				return size.height_;
			}
			//高度获取值size.height_
			tv = ViewMeasure.textview;
			tv.setText(caption_);
			tv.measure(0, 0);
			
			if(icon_.trim().length()>0){
				icon_ = getUrlPath(icon_);
				d = FileUtil.getNoCacheBitmap(icon_,context);
			}
			// A positive CSS width is used below to scale the icon while keeping its aspect ratio.
			int tempWidh= cssTable_.getStyleWidth(Global.screenWidth_);
			// Top or bottom stacks the icon and caption vertically, so their heights add.
			if(position_.equalsIgnoreCase("top")||position_.equalsIgnoreCase("bottom")){	
				if(d!=null){
					if(caption_!=null && caption_.length()!=0){
						size.height_ = d.getHeight()+tv.getMeasuredHeight();
					}else{
						
						// An icon with no caption and a CSS width scales by ratio: width 120 with
						// a 40x20 icon gives height 120*20/40 = 60. Integer division truncates,
						// and size.width_ is set as well.
						if (tempWidh > 0) {
							int w = d.getWidth();
							int h = d.getHeight();
							size.width_ = tempWidh;
							size.height_ = (tempWidh * h) / w;
							if (d != null) {
								d.recycle();
							}
							return size.height_;
						}
						
						size.height_ = d.getHeight();
					}
				}else if(!"".equals(caption_) && tv.getMeasuredHeight()>0){
					size.height_ = tv.getMeasuredHeight()+10;
				}else{
					size.height_ = DEFAULT_HEIGHT;
				}
			}
			else{
				// For the remaining positions, a CSS width with an icon scales the same way
				// whether or not there is a caption.
				if (tempWidh > 0 && d != null) {
					int w = d.getWidth();
					int h = d.getHeight();
					size.width_ = tempWidh;
					size.height_ = (tempWidh * h) / w;
					if (d != null) {
						d.recycle();
					}
					return size.height_;
				}
				
				// Otherwise the taller of icon and text wins, and text gets 10px of padding.
				if(d!=null){
					if(d.getHeight()>tv.getMeasuredHeight()){
						size.height_ = d.getHeight();
					}
					else{
						size.height_ = tv.getMeasuredHeight()+10;
					}
				}
				else{
					if("".equals(caption_) || tv.getMeasuredHeight()<=0){
						size.height_ = DEFAULT_HEIGHT;
					}
					else{
						size.height_ = tv.getMeasuredHeight()+10;
					}
				}
			}
			if(d!=null){
				d.recycle();
			}
			return size.height_;
		}
		// Any axis other than 0 or 1 yields 0.
		return 0;
		
		
	}
	
	@Override
	public android.view.View getView(final Context context){
		boolean flag = false;
		// Only a border value of exactly 1 turns on the bordered MyTextView.
		if(border_==1){
			flag = true;
		}
		TextView view = new MyTextView(context, flag);

		// The icon path is resolved only when it is non-blank; a blank icon_ is passed through
		// unchanged.
		Bitmap bitmapD = FileUtil.getNoCacheBitmap(icon_.trim().length()>0 ? getUrlPath(icon_) : icon_,context);
		BitmapDrawable d = new BitmapDrawable(bitmapD);
		// "left" fills the right drawable slot, "right" the left one and "top" the bottom one,
		// while "center" uses the icon as the background.
		if(position_.equalsIgnoreCase("left")){
			view.setCompoundDrawablesWithIntrinsicBounds(null,null, d, null);
		}
		else if(position_.equalsIgnoreCase("right")){
			view.setCompoundDrawablesWithIntrinsicBounds(d,null, null, null);
		}
		else if(position_.equalsIgnoreCase("top")){
			view.setCompoundDrawablesWithIntrinsicBounds(null,null, null, d);
		}
		else if(position_.equalsIgnoreCase("center")){
			view.setBackgroundDrawable(d);
		}
		else if(caption_.length()>0 || d==null){
			view.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
		}
		else{
			view.setBackgroundDrawable(d);
		}
		view.setText(caption_);
		view.setGravity(Gravity.CENTER);
		view.setId(this.viewId);
		// A disabled menu is drawn in grey and otherwise in white; the same flag blocks clicks
		// below.
		if(isDisabled_){
			view.setTextColor(Color.GRAY);
		}
		else {
			view.setTextColor(Color.WHITE);
		}
		//处理点击事件
		view.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(android.view.View v) {
				if(!isDisabled_){
					// A menu follows its own link only when it has no options and a non-blank
					// onclick. A menu with no options and no onclick still opens a dialog, and
					// that dialog is empty.
					if(optionsList_.size()==0 && onclick_!=null && !"".equals(onclick_.trim())){
						//直接跳转
						String onclick = getUrlPath(onclick_);
						AttributeLink al = Utils.linkHref(target_, onclick);
						if(al!=null){
							// The view's context must be an Activity for this cast to succeed.
							getPage().handleLinkOpen(al, MenuView.this,false, (Activity)v.getContext());
						}
						
					}else{
						//打开menu对话框
						menuDialog(context);
					}
				}
			}
		});
		return view;
		
	}
	
	/**
	 * Lists optionsList_ under a cancel button. A tap on row which selects
	 * optionsList_.get(which), since the adapter is built over the same list.
	 */
	private void menuDialog(final Context context){
		new AlertDialog.Builder(context)
		.setTitle(R.string.pleaseSelect)
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			
		})
		.setAdapter(new MenuAdapter(context, optionsList_), new DialogInterface.OnClickListener() {
			
			
			public void onClick(DialogInterface dialog, int which) {
					final Option item = optionsList_.get(which);
					// An item with children opens a second dialog over its childOption_, and the
					// item's own onclick is not followed.
					if(item.childOption_.size()>0){
						//如果有子菜单，弹出子菜单
						
						new AlertDialog.Builder(context)
						.setTitle(R.string.pleaseSelect)
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							
							
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
							
						})
						.setAdapter(new MenuAdapter(context, item.childOption_), new DialogInterface.OnClickListener() {
							
							
							public void onClick(DialogInterface dialog, int which) {
									Option item2 = item.childOption_.get(which);
									// Disabled children are ignored. The href is resolved and then
									// checked, and it is prefixed with "urltype:" only when
									// isCorrectUrlType accepts the option's URL type.
									if(!item2.optionDisabled_){
										HtmlPage page = getPage();
										String href = getUrlPath(item2.optionOnClick_);
										href = checkUrl(href);
										if(isCorrectUrlType(item2.optionUrlType_)){
											href = item2.optionUrlType_+":"+href;
										}
										AttributeLink al = Utils.linkHref(item2.optionTarget_, href);
										if(al!=null){
											page.handleLinkOpen(al, MenuView.this,false, (Activity)context);
										}
									}	
							}
							
						})
						.show();
					}
					else{
						// A leaf top-level item follows the same steps as a child, except that its
						// onclick is trimmed before it is resolved.
						if(!item.optionDisabled_){
							HtmlPage page = getPage();
							String tHref = item.optionOnClick_;
							tHref = tHref.trim();
							tHref = getUrlPath(tHref);
							tHref = checkUrl(tHref);
							if(isCorrectUrlType(item.optionUrlType_)){
								tHref = item.optionUrlType_+":"+tHref;
							}
							AttributeLink al = Utils.linkHref(item.optionTarget_, tHref);
							if(al!=null){
								page.handleLinkOpen(al, MenuView.this,false, (Activity)context);
							}
						}
					}
					
			}
			
		})
		.show();
		
	}
	
	@Override
	public void release(){
		// Options are cleared before the parent releases its own state.
		optionsList_.clear();
		super.release();
	}

}
