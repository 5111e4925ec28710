/*
 * Copies the page-level location and target, trimmed, from the element's attributes onto the page
 * at construction; blank or absent attributes leave the page unchanged.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;

public class BaseURLView extends View{

	private String pageLocation_;
	private String target_;
	
	public BaseURLView(Element elem) {
		super(elem);
		
		setPropertiesFromAttributes();
	}
	
	private void setPropertiesFromAttributes() {
		pageLocation_ = pElement_.attributes.getAttribute_Str(HtmlConst.attrIdToName(216), "");
		target_ = pElement_.attributes.getAttribute_Str(HtmlConst.attrIdToName(234), "");
		// getPage must return a page here, since it is used unchecked whenever either attribute is
		// set.
		HtmlPage page = getPage();
		if(pageLocation_ != null && pageLocation_.length() > 0) {
		    page.pageLocation_ = pageLocation_.trim();
		}
		if(target_ != null && target_.length() > 0) {
		    page.target_ = target_.trim();
		}
	}
}
