/*
 * Collects a menu item element and its direct children into one MenuItem tree at construction, and
 * reports a preferred size for layout. Each child becomes a child MenuItem, read with the same
 * attributes and defaults as the parent: method get, target _blank, and selected only when the
 * integer attribute is positive. Grandchildren are not read.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.util.Utils;

public class MenuItemView extends View {
	
	/**菜单项的数据*/
	private MenuItem menuItem_ = new MenuItem();
	
	public MenuItemView(Element elem){
		super(elem);
		
		setPropertiesFromAttributes();
	}
	
	private void setPropertiesFromAttributes(){
		Element e = pElement_;
		
		menuItem_.value_ = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(201), "");
		menuItem_.text_ = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(233), "");
		// A missing or zero value gives 0, so isSelected_ is false; any positive number, such as
		// 1, makes it true.
		int sel = e.attributes.getAttribute_Int(HtmlConst.attrIdToName(232), 0);
		menuItem_.isSelected_ = sel>0?true:false;
		menuItem_.onClick_ = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(219), "");
		menuItem_.method_ = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(224), "get");
		menuItem_.target_ = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(234), "_blank");
		
		menuItem_.strstyle_ = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(238), "");
		
		// Children are appended in element order, so childMenuItems_ keeps the document order of
		// the child elements.
		int childcnt = e.getElementCount();
		

		for(int i = 0; i < childcnt; i++){
			MenuItem chText = new MenuItem();
			Element chElement = e.getElement(i);
			chText.value_ = chElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(201), "");
			chText.strstyle_ = chElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(238), "");
			chText.text_ = chElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(233), "");
			chText.onClick_ = chElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(219), "");
			chText.method_ = chElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(224), "get");
			chText.target_ = chElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(234), "_blank");
			sel = chElement.attributes.getAttribute_Int(HtmlConst.attrIdToName(232), 0);
			chText.isSelected_ = sel>0?true:false;
			menuItem_.childMenuItems_.add(chText);
		}
	}
	
	/**
	 * Width follows the page rectangle only for a pop page and is 0 otherwise; height comes from
	 * Utils.getScreenHeightNum(35); any other axis gives 0.
	 */
	@Override
	public int getPreferredSpan(int axis, Context p) {
		int ret = 0;
		
		switch(axis){
		case 0:
			HtmlPage pFrame =getPage();
			
			if(pFrame.isPopPage_){
				ret =pFrame.pageRect_.width();
			}
			
			break;
		case 1:
			
			ret = Utils.getScreenHeightNum(35);
			
			break;
		}
		
		return ret;
	}
}
