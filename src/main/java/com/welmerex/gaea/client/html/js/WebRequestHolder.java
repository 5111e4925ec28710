/*
 * Holds the state of one script-issued web request and carries it to AjaxManager, which runs it.
 * Script-facing objects fill the URL, method, headers and body, then call send. When the request
 * finishes, callBackFun runs the stored script function on the page that owns the request, or on
 * the active page of the active window if none was set.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.logic.AjaxManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;

import java.util.HashMap;

import org.mozilla.javascript.Function;

public class WebRequestHolder {
	
	/**
	 * Script function run with no arguments when the request completes, through callBackFun.
	 */
	public Function callBackFun_ = null;
	/**
	 * all headers
	 */
	public HashMap<String, String> headers_ = new HashMap<String, String>(0);
	
	public int readyState_ =0;	
	
	public int status_ = 0;
	
	/**
	 * Raw response bytes; readers decide the character decoding.
	 */
	public byte[] responseText_;
	
	public String statusText_;
	
	public int dlgId_ = -1;
	
	/**
	 * Request body buffer; callers clear it before each send so repeated sends do not accumulate.
	 */
	public StringBuffer sendData_ = new StringBuffer();
	public String url_ = "";
	public boolean isPost_ = false;
	public boolean isShowProgress_ = false;
	private HtmlPage page_;
	public String pushidentifier_;
	
	public WebRequestHolder(){
		headers_ = new HashMap<String, String>(0);
		readyState_ =0;	
		
		status_ = 0;
		
		dlgId_ = -1;	
		pushidentifier_="";
	}
	
	/**
	 * Passes this whole holder to the AjaxManager singleton, so every public field must be filled
	 * before calling.
	 */
	public void send(){
		AjaxManager ajaxManager = AjaxManager.getInstance();
		ajaxManager.processAjaxRequest(this);
	}
	
	/**
	 * Any exception, including a missing module, window or page, is printed and swallowed, so a
	 * failed callback never reaches the caller.
	 */
	public void callBackFun(WebRequestHolder pWebRequest){
		try {
			if(page_ != null && page_.js_!=null){	
				page_.js_.CallJSFunction(pWebRequest.callBackFun_, new Object[] {});
			} else {
				// module 0 is the window manager
				WinManagerModule wmm = (WinManagerModule) EventManager.getInstance().getModule((short) 0);
				Window win = wmm.getActiveWindow();
				int activeIndex = win.getActivePageIndex();
				// Falls back to the page at the active index and hands it this request's
				// pushidentifier_ before running the callback there.
				HtmlPage page = win.getHtmlPages().get(activeIndex);
				if (page != null) {
					page.pushidentifier_ = pWebRequest.pushidentifier_;
				}
				if (page != null && page.getJS() != null) {
					page.getJS().CallJSFunction(pWebRequest.callBackFun_,
							new Object[] {});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public HtmlPage getHtmlPage() {
		return page_;
	}

	public void setHtmlPage(HtmlPage page_) {
		this.page_ = page_;
	}
}
