/*
 * Shows a web page inside the page layout by wrapping an Android WebView. The constructor reads
 * the element's attributes once: the URL, whether the URL is local, whether a footer is shown, and
 * link mode. getPreferredSpan sizes the view from CSS or from the screen. getView builds the
 * WebView, clears all cookies, configures it and loads the URL. Every later control method works
 * on the webview field, so it needs getView to have run first and release not yet called.
 * MyWebClient keeps link navigation inside the view and can re-send a stored cookie to the same
 * host.
 */
package com.welmerex.gaea.client.html.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

public class BrowserView extends View {
	public WebView webview;
	public boolean isLink = false;// 只能打开链接，而不能点局部加载
	private boolean isLocalFile_ = false;// 当前显示的url是否是本地路径
	public String url_;// 页面url
	private String fullUrl_;// 页面url
	private boolean isShowFooter = false;// 是否显示底部操作栏，用来调整webview的大小
	public boolean isSetCookie_ = false;// 是否需要用此方式向url发送cookie
	private String cookie_ = "";// 设置cookie的方式打开url，cookie字符串
	private String cookieHost_ = null;// cookie所属的主机
	
	public BrowserView(Element elem) {
		super(elem);
		setPropertiesFromAttributes();
	}

	public void setPropertiesFromAttributes() {
		this.getPage().isGridView = true;
		
		AttributeSet set = getAttributes();
		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(228), "");
		name_ = set.getAttribute_Str(HtmlConst.attrIdToName(200), "");
		isShowFooter = set.getAttribute_Bool(HtmlConst.attrIdToName(311), false);
		url_ = set.getAttribute_Str(HtmlConst.attrIdToName(372), "");
		fullUrl_ = getUrlPath(url_);
		if(fullUrl_.contains("http:/") || fullUrl_.contains("https:/") || fullUrl_.contains("cache@")){
			isLocalFile_ = false;
		}else{
			isLocalFile_ = true;
		}
		isLink = set.getAttribute_Bool(HtmlConst.attrIdToName(377), false);
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		switch (axis) {
		case 0:
			// A non-positive CSS width means none was set. The width then falls back to the screen
			// width minus Utils.getScreenWidthNum(1).
			int _width = cssTable_.getStyleWidth(Global.screenWidth_);
			if (_width > 0)
				size.width_ = _width;
			else {
				size.width_ = Global.screenWidth_
						- Utils.getScreenWidthNum(1);
			}
			return size.width_;
		case 1:
			int _height = cssTable_.getStyleHeight(0);
			if (_height > 0)
				size.height_ = _height;
			else {
			
				// With no CSS height, the view fills Global.screenDrawH and leaves room for the
				// footer when isShowFooter is set. Any axis other than 0 or 1 returns 0.
				size.height_ = Global.screenDrawH;
				if(isShowFooter == true){
					size.height_ -= Utils.getAnScreenHeightNum(50);
				}
			}
			return size.height_;
		}
		return 0;
	}

	@Override
	public android.view.View getView(Context context) {
		webview = new WebView(context);
		webview.setId(viewId);
		// The sync manager is created here so that the CookieSyncManager.getInstance() calls in
		// setJSCookie and MyWebClient have an instance. Removing every cookie means each newly
		// built view starts with none stored.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();//清除cookie
		cookieManager.removeAllCookie();
		
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);// 可用JS
		webSettings.setPluginsEnabled(true);
		webSettings.setAllowFileAccess(true);// 设置可以访问文件
		webSettings.setSupportZoom(true); // 支持缩放
		webSettings.setUseWideViewPort(true);// 将图片调整到适合webview的大小
		webSettings.setUserAgent(1);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultTextEncodingName("utf-8"); // 设置最开始显示的字符集
		if (isLocalFile_ == true) {// 表明是从app中打开本地文件
			webview.loadUrl("file://" + fullUrl_);
		} else {
			webview.loadUrl(fullUrl_);
		}
		// Outside link mode no client is installed, so the WebView keeps its default handling of
		// clicked links.
		if(isLink == true){// 只可以打开链接
			webview.setWebViewClient(new MyWebClient());
		}
		webview.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);// 滚动条风格，不给滚动条留空间，滚动条覆盖在网页上
		webview.requestFocus();

		return webview;
	}

	/**
	 * 设置cookie等相关信息
	 * 
	 * @param url
	 * @param cookie
	 */
	public void setJSCookie(String url, String cookie) {
		// This does nothing before getView or after release. The cookie and its host are stored
		// for MyWebClient, but they are only re-sent on later links while isSetCookie_ is true,
		// which this method does not set.
		if(webview !=null){
		cookie_ = cookie;
		cookieHost_ = Uri.parse(url).getHost();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, cookie);
		CookieSyncManager.getInstance().startSync();
		webview.loadUrl(url);
		}
	}

	// 设置缩放 setinitialScale
	public void setZoomSize(int zoomSize) {
		// Like the navigation methods below, this dereferences webview without a check, so it may
		// only run between getView and release.
		webview.setInitialScale(zoomSize);
	}

	// 加载本地html
	public void setLoadData(String loadDate) {
		webview.loadData(loadDate, "text/html", "utf-8");
		webview.invalidate();
	}

	// 加载本地html,需要设置baseurl
	public void setBaseUrlLoadData(String loadDate, String baseUrl) {
		webview.loadDataWithBaseURL(baseUrl, loadDate, "text/html", "utf-8",
				null);
		webview.invalidate();
	}

	public void setLoadUrl(String url) {
		url_ = url;
		fullUrl_ = getUrlPath(url_);
		if(fullUrl_.contains("http:/") || fullUrl_.contains("https:/") || fullUrl_.contains("cache@")){
			isLocalFile_ = false;
		}else{
			isLocalFile_ = true;
		}
		if (isLocalFile_ == true) {// 表明是本地文件打开
			isLocalFile_ = true;
			webview.loadUrl("file://" + fullUrl_);
		} else {// 在线打开
			isLocalFile_ = false;
			webview.loadUrl(fullUrl_);
		}
		webview.invalidate();
	}

	/**
	 * 前进
	 */
	public void setForward() {
		if (webview.canGoForward()) {
			webview.goForward();
		}
	}

	/**
	 * 后退
	 */
	public void setBack() {
		if (webview.canGoBack()) {
			webview.goBack();
		}
	}

	/**
	 * 停止
	 */
	public void setStop() {
		webview.stopLoading();
	}

	/**
	 * 刷新
	 */
	public void setRefresh() {
		webview.reload();
	}

	@Override
	public void release() {
		super.release();
		// Dropping the reference is why onPageFinished checks webview for null before using it.
		webview = null;
	}

	private class MyWebClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(webview!=null){
			//得到view的焦点
			webview.requestFocusFromTouch();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 如果设置cookie
			if (isSetCookie_ == true && cookie_ != null
					&& cookie_.length() > 0 && cookieHost_ != null
					&& cookieHost_.equalsIgnoreCase(Uri.parse(url).getHost())) {
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				cookieManager.setCookie(url, cookie_);
				CookieSyncManager.getInstance().startSync();
			}
			//不开启外部浏览器
			view.loadUrl(url);// 重新加载url
			view.requestFocus();// 获得焦点
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Builds an alert titled with R.string.error that carries the error description, with
			// an OK button that dismisses it.
			final AlertDialog alertDialog = new AlertDialog.Builder(
					view.getContext()).create();
			alertDialog.setTitle(R.string.error);
			alertDialog.setMessage(description);
			alertDialog.setButton(view.getContext().getText(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
						}
					});
		}
	}
}
