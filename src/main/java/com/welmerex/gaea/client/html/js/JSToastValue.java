/*
 * A Toast object scripts can construct: the constructor takes the page from the enclosing
 * JSWindowValue scope and creates a CustomToast on the page's context, and setText, setDuration
 * and show pass through to it. The constructor must run before these functions, since toast and
 * htmlPage stay null until then.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.view.CustomToast;

/**
 * 提供jvm层面的Toast js对象实现
 */
public class JSToastValue extends JSCtrlValue {
	
	private static final long serialVersionUID = 1123123341315L;
	private HtmlPage htmlPage;
	private CustomToast toast;
	
	public void jsConstructor() {
		// The parent scope must be a JSWindowValue, or the cast throws.
		JSWindowValue window =(JSWindowValue)getParentScope();
		htmlPage = window.getWindow();
		toast = new CustomToast(htmlPage.context);
	}

	@Override
	public String getClassName() {
		return "Toast";
	}

	public String jsGet_objName() {
		return "toast";
	}
	
	/**
	 * setText(param) - 设置Toast浮层文字信息 - 支持
	 * 
	 * @param text
	 */
	public void jsFunction_setText(String text){
		toast.setText(text);
	}
	
	/**
	 * setDuration(param) - 设置Toast浮层持续时间 - 支持
	 * 
	 * @param time
	 */
	public void jsFunction_setDuration(int time){
		toast.setDuration(time);
	}
	
	/**
	 * show(param) - 显示Toast浮层 - 支持
	 * 
	 * @param isBlock, isBlock = true:当前页面阻断操作
	 */
	public void jsFunction_show(boolean isBlock){
		toast.show(isBlock);
		// Showing a toast also clears the page's lastLink.
		this.htmlPage.lastLink = null;
	}
}
