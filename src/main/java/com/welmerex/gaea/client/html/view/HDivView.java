/*
 * Extends DivView with an orientation flag and a scroll handler, both read from attributes. The
 * onscroll attribute text is stored in onscroll and also in callBackFun_. onSrcoll runs
 * callBackFun_ through the page's script engine: as a Function when one has been assigned, or as
 * script source when it is a String. Only when callBackFun_ is null does it treat onscroll as a
 * link. In that case it resolves the link with the target attribute and opens it in the page's
 * activity.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.util.Utils;

import org.mozilla.javascript.Function;

public class HDivView extends DivView{
	public boolean isupordown;//true是横向的表情 false为竖向表情
	private String onscroll;
	public Object callBackFun_ = null; 
	public HDivView(Element pElem) {
		super(pElem);
		setPropertiesFromAttributes();
	}
	
	private void setPropertiesFromAttributes() {
		
        AttributeSet attrSet = this.getAttributes();
        this.href_ = attrSet.getAttribute_Str(HtmlConst.attrIdToName(216), "");
        this.isupordown=attrSet.getAttribute_Bool(HtmlConst.attrIdToName(388), false);
        this.onscroll=attrSet.getAttribute_Str(HtmlConst.attrIdToName(389), "");
        // Seeding callBackFun_ with the attribute string means a scroll runs that text as script.
        // Assigning a Function object later replaces it.
        callBackFun_=onscroll;
    }



	
	
	@Override
	public android.view.View getView(Context context) {
		return super.getView(context);
	}
	
	public boolean getType() {
		return this.isupordown;
	}
	
	 public void onSrcoll() {
     	HtmlPage page = getPage();
     	
     	if(callBackFun_ != null)
     	{
     		if(this.callBackFun_ instanceof Function){
     			if(page != null && page.js_ != null)
     				page.js_.CallJSFunction((Function)this.callBackFun_,new Object[0]);
     		}else if(this.callBackFun_ instanceof String){
     			if(page != null && page.js_ != null)
     				page.js_.parseScript(String.valueOf(this.callBackFun_),false);
     		}
     		
     	}else
     	{
     		AttributeSet attrSet = this.getAttributes();
     		// The resolved path is written back into onscroll, so each later call resolves the
     		// already-resolved value.
     		this.onscroll = this.getUrlPath(this.onscroll);
  		
     		String target = attrSet.getAttribute_Str(HtmlConst.attrIdToName(234), "");
     		AttributeLink link = Utils.linkHref(target, this.onscroll);
     		if (link != null) {
     			page.handleLinkOpen(link, null, false, (Activity)page.context);
     		}
     	}
     }

}
