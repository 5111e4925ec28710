/*
 * Gives each HtmlPage's scripts a Rhino `window` object: page name and id, opener lookup, dialogs,
 * page opening, timers, session values, printing and scrolling. Each unprefixed static method
 * (alert, open, setTimeout and so on) is given the scope as thisObj. It reads that scope's
 * "window" property and passes it to the matching jsFunction_ method, which casts it to
 * JSWindowValue. Most jsFunction_ methods use the bound page, or the active page when that page's
 * Activity is missing or finishing. Work is handed to Utils dialogs, EventManager.postEvent or
 * Utils.openPageHander. Timers from every window share one static id counter and one static map of
 * ids to Timers.
 */
package com.welmerex.gaea.client.html.js;

import android.app.Activity;

import com.welmerex.gaea.client.core.event.ConnectURLEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * One instance serves one page. Rhino builds it with the page scope, then setHtmlPage binds it to
 * its HtmlPage. Each jsGet_/jsSet_ pair becomes a script property and each instance jsFunction_
 * method becomes a script method.
 */
public class JSWindowValue extends ScriptableObject {
	private static final long serialVersionUID = 10000000001L;
	/**
	 * Shared by setInterval and setTimeout and pre-incremented before use, so the first id handed
	 * out is 101 and no two timers share an id. Because both kinds of id live in the same map,
	 * clearInterval can cancel a timeout and clearTimeout can cancel an interval.
	 */
	private static int timerId = 100;
	// 定时器句柄集合
	private static HashMap<Integer, Timer> hashMapTime_ = new HashMap<Integer, Timer>();

	/**
	 * Stays null until setHtmlPage runs with isCreateDoc true, and becomes null again after
	 * release.
	 */
	public JSDocumentValue document;
	/**
	 * The scope given to jsConstructor. setHtmlPage creates the document inside it and defines the
	 * document, Document and name properties on it.
	 */
	private Scriptable global;
	/**
	 * Stays null until setHtmlPage, so getWindow and the page-backed properties need that call
	 * first.
	 */
	private HtmlPage page_;

	/**
	 * Rhino calls this when the object is built with the scope as its argument. The stored scope
	 * must be in place before setHtmlPage, which creates the document from it.
	 */
	public void jsConstructor(Scriptable parent) {
		// The timer map is static and shared by every window, so ids handed out by one page stay
		// found by clearInterval and clearTimeout after other pages open.
		this.global = parent;
	}

	/**
	 * Returns the live shared map, not a copy, so changes made by a caller are seen by
	 * clearInterval, clearTimeout and onDestroyed.
	 */
	public static HashMap<Integer, Timer> getTimerMap() {
		return hashMapTime_;
	}

	/**
	 * Returns the same object as jsGet_window, so in script window.self and window.window are both
	 * this window.
	 */
	public JSWindowValue jsGet_self() {
		return this;
	}

	/**
	 * Resolves the opener in two stages. First, a cached parentGlob_ is kept only while some page
	 * of the active window still has it as its global object, searching from the newest page down.
	 * Second, if nothing is cached, the page just before this one is used. Example: with active
	 * index 3 and pageIndex_ -1, page 2 is returned unless it belongs to the home app. The result
	 * is cached in parentGlob_ for later calls.
	 */
	public JSWindowValue jsGet_openner() {
		JSWindowValue parentObj = getWindow().getJS().parentGlob_;
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
				.getModule((short) 0);
		Window win = wmm.getActiveWindow();
		Utils.getPageButAlertPage();
		if (parentObj != null) {// 判断父脚本是否存在,如果存在则判断是否存在当前窗口中
			boolean isFind = false;
			ArrayList<HtmlPage> pages = win.getHtmlPages();
			for (int i = pages.size() - 1; i >= 0; i--) {
				HtmlPage page = pages.get(i);
				if (page.getJS().getGlobalObj() == parentObj) {
					isFind = true;
					break;
				}
			}
			// Once the cached parent's page has left the window, the cache is dropped so the
			// fallback below picks a current page.
			if (!isFind) {
				parentObj = null;
				getWindow().getJS().parentGlob_ = null;
			}
		}

		if (parentObj == null) {// 如果父脚本不存在
			int activeIndex = win.getActivePageIndex();// 获取当前页面索引
			// A recorded pageIndex_ wins over the window's active index. This way a page reached
			// as someone's opener finds its own predecessor rather than the predecessor of the top
			// page. Example: pageIndex_ 1 with active index 4 gives opener page 0.
			if (page_.pageIndex_ >= 0 && page_.pageIndex_ != activeIndex) {
				activeIndex = page_.pageIndex_;
			}
			// The first page has nothing before it, so it has no opener.
			if (activeIndex == 0) {// 如果当前页面是第一个页面则无法获取父脚本
				parentObj = null;
			} else {
				HtmlPage parentHtmlPage = win.getHtmlPages()
						.get(activeIndex - 1);
				// A page whose appid_ is EventObj.HOMEAPPID is never returned as an opener; null
				// is returned instead.
				if (parentHtmlPage != null
						&& !EventObj.HOMEAPPID.equals(parentHtmlPage.appid_)) {
					// Records the parent's position so that, when the parent's own script asks for
					// its opener, the lookup starts from its place and not from the active page.
					parentHtmlPage.pageIndex_ = activeIndex - 1;
					parentObj = parentHtmlPage.getJS().getWindowValue();
					getWindow().getJS().parentGlob_ = parentObj;
				} else {
					parentObj = null;
				}
			}
		}
		return parentObj;
	}

	public String jsGet_name() {
		return page_.getName();
	}

	/**
	 * Writes through to the page. The name property defined on the scope in setHtmlPage reaches
	 * the page through getName/setName.
	 */
	public void jsSet_name(String name) {
		page_.setName(name);
	}

	/**
	 * Exposes page_.pageUniqueIdentifier_ directly, and jsSet_id overwrites that field with
	 * whatever string the script assigns.
	 */
	public String jsGet_id() {
		return page_.pageUniqueIdentifier_;
	}

	public void jsSet_id(String id) {
		page_.pageUniqueIdentifier_ = id;
	}
	
	/**
	 * Only stored and returned by its getter and setter; nothing else in this class reads it.
	 */
	private String defaultStatus;
	
	public String jsGet_defaultStatus()
	{
		return defaultStatus;
	}
	
	public void jsSet_defaultStatus(String defaultStatus)
	{
		this.defaultStatus = defaultStatus;
	}


	public JSDocumentValue jsGet_document() {
		return document;
	}

	public JSWindowValue jsGet_window() {
		return this;
	}

	/**
	 * Returns the constant "window", whatever the page.
	 */
	public String jsGet_objName() {
		return "window";
	}

	// 设置窗口
	public void setHtmlPage(HtmlPage page, boolean isCreateDoc) {
		// Binding the page comes first because the name getter and setter below reach the page
		// through getWindow().
		page_ = page;
		// Context.getCurrentContext() is used here, so with isCreateDoc true this must run on a
		// thread that has entered a Rhino Context.
		if (isCreateDoc) {
			document = (JSDocumentValue) Context.getCurrentContext()
					.newObject(global, "JSDocumentValue", new Object[] {});
			document.setDocument(page_.document_, global);
			// Both spellings are bound to one object as constants, so scripts cannot reassign
			// document or Document.
			ScriptableObject.putConstProperty(global, "document", document);
			ScriptableObject.putConstProperty(global, "Document", document);

			try {
				// Looks up the static getName(Scriptable) and setName(Scriptable, String) by
				// reflection and installs them as accessors of a DONTENUM name property on the
				// scope, so for-in loops skip it. If either lookup fails, only a stack trace is
				// printed and the property is not defined.
				Method getter = getClass().getMethod("getName",
						new Class[] { Scriptable.class });
				Method setter = getClass().getMethod("setName",
						new Class[] { Scriptable.class, String.class });
				((ScriptableObject) global).defineProperty("name",
						page_.getName(), getter, setter,
						ScriptableObject.DONTENUM);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置窗口名称
	 * 
	 * @param thisObj
	 * @param name
	 */
	public static void setName(Scriptable thisObj, String name) {
		((JSWindowValue) thisObj).getWindow().setName(name);
	}

	/**
	 * 获取窗口名称
	 * 
	 * @param thisObj
	 * @return
	 */
	public static String getName(Scriptable thisObj) {
		// Assumes thisObj is a JSWindowValue; a call with any other object fails the cast.
		return ((JSWindowValue) thisObj).getWindow().getName();
	}

	/**
	 * Shows an info-type dialog with no callback, titled with the "res_msg_tip" resource of the
	 * given Android context. The other dialogs and the error messages in this class use it.
	 */
	public static void win_alert(android.content.Context context, String msg) {
		String title = StringUtil.getResourceString("res_msg_tip", context);
		Utils.showAlert(UIbase.AlertType.ALERT_INFO, title, msg, "", context,
				null);
	}

	/**
	 * alert(message)JS方法
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void alert(Context cx, Scriptable thisObj, Object[] args,
			Function funObj) {
		// thisObj is a scope here, not the window, so the window is read from its "window"
		// property. That property must hold a JSWindowValue or the cast throws.
		JSWindowValue window = (JSWindowValue) thisObj.get("window", thisObj);
		jsFunction_alert(cx, window, args, funObj);
	}

	public static void jsFunction_alert(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		JSWindowValue window = (JSWindowValue) thisObj;
		HtmlPage alertHtmlPage = window.getWindow();
		// A dialog needs a live Activity, so when this page is unbound or its Activity is
		// finishing, the dialog goes to the page from Utils.getPageButAlertPage instead.
		if (alertHtmlPage == null || alertHtmlPage.context == null
				|| ((Activity) alertHtmlPage.context).isFinishing()) {
			alertHtmlPage = Utils.getPageButAlertPage();
		}

		// Chosen by argument count. alert("hi") shows a plain dialog. alert("hi", fn) runs fn from
		// the OK button through a JsCallBack tied to the page's script. alert("hi", 5) falls back
		// to a plain dialog. Zero or three and more arguments show a fixed error text instead.
		switch (args.length) {
		case 1: {
			win_alert(alertHtmlPage.context,
					ScriptRuntime.toString(args[0]));
		}
			break;
		case 2: {
			if (args[1] instanceof Function) {
				Function fn = (Function) args[1];
				JsCallBack callBackInfo = new JsCallBack();
				callBackInfo.okCallBackFun_ = fn;
				callBackInfo.jsScript_ = alertHtmlPage.getJS();
				String title = StringUtil.getResourceString(
						"res_msg_tip", alertHtmlPage.context);
				Utils.showAlert(UIbase.AlertType.ALERT_INFO, title,
						ScriptRuntime.toString(args[0]), "",
						alertHtmlPage.context, callBackInfo);
			} else {
				win_alert(alertHtmlPage.context,
						ScriptRuntime.toString(args[0]));
			}
		}
			break;
		default: {
			win_alert(alertHtmlPage.context, "alert方法请求参数不正确");
		}
		}
	}

	/**
	 * confirm(message)JS方法
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void confirm(Context cx, Scriptable thisObj, Object[] args,
			Function funObj) {
		// Resolves the window from the scope the same way as alert.
		JSWindowValue window = (JSWindowValue) thisObj.get("window", thisObj);
		jsFunction_confirm(cx, window, args, funObj);
	}

	public static void jsFunction_confirm(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		JSWindowValue window = (JSWindowValue) thisObj;
		HtmlPage alertHtmlPage = window.getWindow();
		// When the page is unusable, the active page of the active window is used.
		if (alertHtmlPage == null || alertHtmlPage.context == null
				|| ((Activity) alertHtmlPage.context).isFinishing()) {
			WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
					.getModule((short) 0);
			Window win = wmm.getActiveWindow();
			alertHtmlPage = win.getActivePage();
		}
		
		String msgS;
		// confirm returns nothing to the script, so the answer only reaches it through callbacks.
		// With one argument only an info dialog is shown. With two, args[1] must be a Function
		// (the cast throws otherwise) and runs on OK. With three, args[2] runs on cancel.
		switch (args.length) {
		case 1: {// confirm("hello word")
			msgS = ScriptRuntime.toString(args[0]);
			win_alert(alertHtmlPage.context, msgS);
		}
			break;
		case 2: {// confirm("hello word",function(){})
			msgS = ScriptRuntime.toString(args[0]);
			Function okFn = (Function) args[1];
			JsCallBack callBackInfo = new JsCallBack();
			callBackInfo.okCallBackFun_ = okFn;
			callBackInfo.jsScript_ = alertHtmlPage.js_;
			String title = StringUtil.getResourceString("res_msg_tip",
					alertHtmlPage.context);
			Utils.showAlert(UIbase.AlertType.ALERT_ASK, title, msgS, "",
					alertHtmlPage.context, callBackInfo);
		}
			break;
		case 3: {
			msgS = ScriptRuntime.toString(args[0]);
			Function okFn = (Function) args[1];
			Function cancelFn = (Function) args[2];
			JsCallBack callBackInfo = new JsCallBack();
			callBackInfo.okCallBackFun_ = okFn;
			callBackInfo.cancelCallBackFun_ = cancelFn;
			callBackInfo.jsScript_ = alertHtmlPage.js_;
			String title = StringUtil.getResourceString("res_msg_tip",
					alertHtmlPage.context);
			Utils.showAlert(UIbase.AlertType.ALERT_ASK, title, msgS, "",
					alertHtmlPage.context, callBackInfo);
		}
			break;
		default: {
			win_alert(alertHtmlPage.context, "confirm方法请求参数不正确");
		}
		}
	}

	public static void jsFunction_close(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		JSWindowValue window = (JSWindowValue) thisObj;
		HtmlPage alertHtmlPage = window.getWindow();
		if (alertHtmlPage == null || alertHtmlPage.context == null
				|| ((Activity) alertHtmlPage.context).isFinishing()) {
			alertHtmlPage = Utils.getPageButAlertPage();
		}
		// Asks the page to close its own window using the page's Android context.
		alertHtmlPage.closeWindow(alertHtmlPage.context);
	}

	/**
	 * close() JS方法
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void close(Context cx, Scriptable thisObj, Object[] args,
			Function funObj) {
		JSWindowValue window = (JSWindowValue) thisObj.get("window", thisObj);
		jsFunction_close(cx, window, args, funObj);
	}

	public static void jsFunction_startPrinter(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		JSWindowValue window = (JSWindowValue) thisObj;
		HtmlPage alertHtmlPage = window.getWindow();
		if (alertHtmlPage == null || alertHtmlPage.context == null
				|| ((Activity) alertHtmlPage.context).isFinishing()) {
			WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
					.getModule((short) 0);
			Window win = wmm.getActiveWindow();
			alertHtmlPage = win.getActivePage();
		}
		// args[0] must be a String; other values fail the cast.
		String type = (String) args[0];
		alertHtmlPage.startPrinter(alertHtmlPage.context, type, "", false);
	}

	/**
	 * printer JS方法
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void jsFunction_printer(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		JSWindowValue window = (JSWindowValue) thisObj;
		HtmlPage alertHtmlPage = window.getWindow();
		if (alertHtmlPage == null || alertHtmlPage.context == null
				|| ((Activity) alertHtmlPage.context).isFinishing()) {
			WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
					.getModule((short) 0);
			Window win = wmm.getActiveWindow();
			alertHtmlPage = win.getActivePage();
		}
		String content = (String) args[0];
		alertHtmlPage.printer(alertHtmlPage.context, alertHtmlPage.title_,
				content);
	}

	/**
	 * closePrinter JS方法
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void jsFunction_closePrinter(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		JSWindowValue window = (JSWindowValue) thisObj;
		HtmlPage alertHtmlPage = window.getWindow();
		if (alertHtmlPage == null || alertHtmlPage.context == null
				|| ((Activity) alertHtmlPage.context).isFinishing()) {
			WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
					.getModule((short) 0);
			Window win = wmm.getActiveWindow();
			alertHtmlPage = win.getActivePage();
		}
		// args[0] must be a String; the type is passed as given to HtmlPage.closePrinter.
		String type = (String) args[0];
		alertHtmlPage.closePrinter(alertHtmlPage.context, type);
	}

	// open(url, isNewWindow, isPop, style, params)
	public static void jsFunction_open(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		// Defaults used for any argument not passed: same-window flag true (open in a new window),
		// not a popup, no style and no parameters.
		String uslS = "";
		boolean isNewWindowS = true;
		boolean isPop = false;// 为true时打开pop窗口
		String style = "";
		String param = "";

		// 得到当前的显示窗口，将当前页面中的值赋给打开的页面
		JSWindowValue window = (JSWindowValue) thisObj;
		HtmlPage alertHtmlPage = window.getWindow();
		if (alertHtmlPage == null || alertHtmlPage.context == null
				|| ((Activity) alertHtmlPage.context).isFinishing()) {
			WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
					.getModule((short) 0);
			Window win = wmm.getActiveWindow();
			alertHtmlPage = win.getActivePage();
		}

		switch (args.length) {
		case 1: {// 仅传入url参数
			uslS = String.valueOf(args[0]);
		}
			break;
		case 2: {// 仅传入url、target参数
			uslS = String.valueOf(args[0]);
			// Only a value whose string form is exactly "false" clears a flag, so the string
			// "false" and the boolean false both work, while "no" or 0 still count as true.
			isNewWindowS = String.valueOf(args[1]).equals("false") ? false
					: true;
		}
			break;
		case 3: {// 仅传入url、target、isPop参数
			uslS = String.valueOf(args[0]);// 地址
			isNewWindowS = String.valueOf(args[1]).equals("false") ? false
					: true;// 是否打开新窗口
			isPop = String.valueOf(args[2]).equals("false") ? false : true;// 是否是PopWindow窗口
		}
			break;
		case 4: {// 仅传入url、target、isPop、style参数
			uslS = String.valueOf(args[0]);// 地址
			isNewWindowS = String.valueOf(args[1]).equals("false") ? false
					: true;// 是否打开新窗口
			isPop = String.valueOf(args[2]).equals("false") ? false : true;// 是否是PopWindow窗口
			style = String.valueOf(args[3]);// 样式
		}
			break;
		case 5: {// 传入url、target、isPop、style、params参数
			uslS = String.valueOf(args[0]);// 地址
			isNewWindowS = String.valueOf(args[1]).equals("false") ? false
					: true;// 是否打开新窗口
			isPop = String.valueOf(args[2]).equals("false") ? false : true;// 是否是PopWindow窗口
			style = String.valueOf(args[3]);// 样式
			param = String.valueOf(args[4]);// 参数
			// A parameter string gets a leading "?" when it lacks one, so "id=3" becomes "?id=3"
			// and "?id=3" is left as is.
			if (!param.equals("") && !param.startsWith("?")) {
				param = "?".concat(param);
			}
		}
			break;
		default: {
			win_alert(alertHtmlPage.context, "openData方法请求参数不正确");
		}
			break;
		}

		AttributeLink link;
		// Any url starting with "http" (https included) is fetched as an external page through a
		// ConnectURLEvent posted to module 1. The charset falls back to "GB2312" when the page's
		// charset_ is empty. target_ 1 means a new window and 0 the current one.
		if (uslS.startsWith("http")) {
			// 外部页面
			ConnectURLEvent request = new ConnectURLEvent(alertHtmlPage.appid_,
					EventObj.Command_OpenUrl);
			request.isNewWindow_ = false;
			request.htmlPage_ = alertHtmlPage;
			request.isHttpPage_ = true;
			request.isPreview_ = true;
			request.htmlPageUniqueIdentifier_ = alertHtmlPage.uniqueIdentifier_;
			request.srcModule_ = 0;

			// 指定打开的目标
			if (isNewWindowS) {
				request.target_ = 1;
			} else {
				// 在窗口中打开
				request.target_ = 0;
			}

			if (isPop) {
				request.winType_ = "pop";
				request.popupStyle_ = style;
			}

			request.appId_ = alertHtmlPage.appid_;
			request.pageLocation_ = alertHtmlPage.pageLocation_;
			request.pushidentifier_ = alertHtmlPage.pushidentifier_;

			// 把页面执行的URL地址保存
			request.formData_.add("url", uslS);
			// 把编码格式保存
			request.formData_.add("charset", "".equals(alertHtmlPage.charset_) ? "GB2312": alertHtmlPage.charset_);
			// 把AppId保存
			request.postParam_.add("appid", request.appId_);
			// 发送请求
			EventManager.getInstance().postEvent(
					1, request, // 发起连接
					alertHtmlPage.context);
		} else if (isPop) {
			StringBuffer sb = new StringBuffer();
			// 显示PopWindow窗口
			OpenPageEvent event = new OpenPageEvent();

			String path = alertHtmlPage.getUrlPath(uslS);
			Utils.readTxtFile(path, sb);
			String data = sb.toString();

			HtmlDocument doc = new HtmlDocument(null);
			doc.loadXHtml(data);

			Element pRootElem = doc.getRootElement();
			if (pRootElem != null) {
				String tempstring = pRootElem.getAttributes().getAttribute_Str("type", "");
				if (tempstring.equalsIgnoreCase("pop")) {
					event.popupStyle = style;
				} else {
					event.popupStyle = style;
				}
			}

			event.xhtml_ = data;
			if (!param.equals("")) {
				Utils.getPageParameter(param, event.pageParameters_);
			}

			event.isNewWindow_ = false;
			if (isNewWindowS) {
				// 新窗口打开
				event.target_ = 1;
			} else {
				// 在窗口中打开
				event.target_ = 0;
			}
			event.winType_ = "pop";
			// Posted to module 0 with the calling page's context; the popup style comes from the
			// style argument.
			EventManager.getInstance().postEvent(0, event,
					alertHtmlPage.context);
		} else {
			// 内部页面
			if (!param.equals("")) {
				uslS = uslS.concat(param);
			}
			String uslS1 = alertHtmlPage.getUrlPath(uslS);

			// The short passed to AttributeLink follows the same rule as target_: 1 for a new
			// window, 0 for the current one.
			if (isNewWindowS) {
				link = new AttributeLink(uslS1, (short) 1);
			} else {
				link = new AttributeLink(uslS1, (short) 0);
			}

			// When the path cannot be resolved, nothing is opened. Otherwise the link carries the
			// calling page's app id and page id as its source.
			if (uslS1 != null) {
				// 设置打开来源
				link.appID_ = alertHtmlPage.appid_;
				link.id_ = alertHtmlPage.pageid_;
				alertHtmlPage
						.handleLinkOpen(link, null, false,
								(Activity) alertHtmlPage.context);
			}
		}
	}

	/**
	 * open(url,isNewWindow,isPopWindow,style,params) JS方法
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void open(Context cx, Scriptable thisObj, Object[] args,
			Function funObj) {
		JSWindowValue window = (JSWindowValue) thisObj.get("window", thisObj);
		jsFunction_open(cx, window, args, funObj);
	}

	public static int jsFunction_setInterval(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		// Each interval gets its own Timer thread. args[1] is converted with Context.toNumber and
		// cut to int, and the first tick waits as long as the period (for example 500 ms, then
		// every 500 ms).
		Timer timer_ = new Timer(); // 计时器
		JSWindowValue window = (JSWindowValue) thisObj;
		final HtmlPage htmlPage = window.getWindow();
		final Object javaScript = args[0];
		int millseconds = (int) Context.toNumber(args[1]);
		final Scriptable thisObj1 = thisObj;
		final TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				try {
					// The timer thread never runs script itself: each tick posts an
					// IntervalRunnable to Utils.openPageHander, which runs it on that handler's
					// thread.
					Utils.openPageHander
							.post(new IntervalRunnable(javaScript, thisObj1,
									this));
				} catch (Exception e) {
					win_alert(htmlPage.context, e.getMessage());
					e.printStackTrace();
					// Cancelling the task stops further ticks, but the Timer stays in the map
					// until one of the clear methods or onDestroyed removes it.
					cancel();
				}
			}
		};
		// The id is incremented and stored before scheduling. The value returned is that id, for
		// example 101 for the first timer of the process.
		hashMapTime_.put(++timerId, timer_);
		timer_.schedule(tt, millseconds, millseconds);
		return timerId;
	}

	public static void jsFunction_clearInterval(Context cx,
			Scriptable thisObj, Object[] args, Function funObj) {
		final JSWindowValue window = (JSWindowValue) thisObj;
		// An unknown or already cleared id is ignored quietly; only a call with no arguments shows
		// an error.
		if (args.length > 0) {
			int timerid = (int) Context.toNumber(args[0]);
			Timer tt = hashMapTime_.get(timerid);
			if (tt != null) {
				hashMapTime_.remove(timerid);
				tt.cancel();
			}
		} else {
			win_alert(window.page_.context, "clearInterval参数无效");
		}
	}

	/**
	 * setInterval(方法,毫秒)JS方法 将启动一个计时器，并返回计时器的句柄
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 * @return
	 */
	public static int setInterval(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		JSWindowValue window = (JSWindowValue) thisObj.get("window", thisObj);
		return jsFunction_setInterval(cx, window, args, funObj);
	}

	/**
	 * 清除定时的句柄
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void clearInterval(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		JSWindowValue window = (JSWindowValue) thisObj.get("window", thisObj);
		jsFunction_clearInterval(cx, window, args, funObj);
	}

	public static int jsFunction_setTimeout(final Context cx,
			final Scriptable thisObj, final Object[] args, final Function funObj) {
		final Timer timer_ = new Timer(); // 计时器
		final int id = ++timerId;
		JSWindowValue window = (JSWindowValue) thisObj;
		final HtmlPage htmlPage = window.getWindow();
		final Object javaScript = args[0];
		int millseconds = (int) Context.toNumber(args[1]);
		// The task runs once. Its body is posted to Utils.openPageHander so the script runs on the
		// handler's thread, inside its own Context.enter/Context.exit pair.
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				Utils.openPageHander.post(new Runnable() {
					@Override
					public void run() {
						// Removing the entry and cancelling the Timer first ends its thread, so a
						// later clearTimeout with this id finds nothing to do.
						hashMapTime_.remove(id);
						timer_.cancel();
						Context cx = Context.enter();
						try {
							Scriptable threadScope = cx.newObject(thisObj
									.getParentScope());
							threadScope.setPrototype(thisObj.getParentScope());
							threadScope.setParentScope(null);
							// A string is evaluated in the page's global scope glob_. A function
							// is called with the window's parent scope as both scope and this. Any
							// other value only shows an error dialog.
							if (javaScript instanceof String) {
								cx.evaluateString(htmlPage.js_.glob_,
										(String) javaScript, "javaScript", 1,
										null);
							} else if (javaScript instanceof Function) {
								((Function) javaScript).call(cx,
										thisObj.getParentScope(),
										thisObj.getParentScope(),
										new Object[] {});
							} else {
								win_alert(htmlPage.context, "setTimeout参数无效");
							}
						} catch (Exception e) {
							win_alert(htmlPage.context, e.getMessage());
							e.printStackTrace();
						} finally {
							Context.exit();
						}
					}
				});
			}
		};
		// The entry is removed and its Timer cancelled when the timeout fires, or earlier by
		// clearTimeout, clearInterval or onDestroyed.
		hashMapTime_.put(id, timer_);
		timer_.schedule(tt, millseconds);
		return id;
	}

	/**
	 * setTimeout(方法,毫秒)JS方法 将启动一个计时器，并返回计时器的句柄
	 */
	public static int setTimeout(Context cx, Scriptable thisObj, Object[] args,
			Function funObj) {
		JSWindowValue window = (JSWindowValue) thisObj.get("window", thisObj);
		return jsFunction_setTimeout(cx, window, args, funObj);
	}

	public static void jsFunction_clearTimeout(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		// Context.toNumber accepts numbers and numeric strings, so "105" and 105 clear the same
		// timer.
		int timerid = (int) Context.toNumber(args[0]);
		Timer tt = hashMapTime_.get(timerid);
		if (tt != null) {
			hashMapTime_.remove(timerid);
			tt.cancel();
		}
	}

	/**
	 * 清除定时的句柄
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void clearTimeout(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		JSWindowValue window = (JSWindowValue) thisObj.get("window", thisObj);
		jsFunction_clearTimeout(cx, window, args, funObj);

	}

	public static void openData(Context cx, Scriptable thisObj, Object[] args,
			Function funObj) {
		String uslS = "";
		// Same argument rules as jsFunction_open, but the new-window flag is held as 1 or 0.
		int isNewWindowS = 1;
		boolean isPop = false;// 为true时打开pop窗口
		String style = "";
		String param = "";

		// 得到当前的显示窗口，将当前页面中的值赋给打开的页面
		JSWindowValue window = (JSWindowValue) thisObj;
		HtmlPage alertHtmlPage = window.getWindow();
		if (alertHtmlPage == null || alertHtmlPage.context == null
				|| ((Activity) alertHtmlPage.context).isFinishing()) {
			WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
					.getModule((short) 0);
			Window win = wmm.getActiveWindow();
			alertHtmlPage = win.getActivePage();
		}

		switch (args.length) {
		case 1: {// 仅传入url参数
			uslS = String.valueOf(args[0]);
		}
			break;
		case 2: {// 仅传入url、target参数
			uslS = String.valueOf(args[0]);
			isNewWindowS = String.valueOf(args[1]).equals("false") ? 0 : 1;
		}
			break;
		case 3: {// 仅传入url、target、isPop参数
			uslS = String.valueOf(args[0]);// 地址
			boolean isNewWindowS1 = String.valueOf(args[1]).equals("false") ? false
					: true;// 是否打开新窗口
			isPop = String.valueOf(args[2]).equals("false") ? false : true;// 是否是PopWindow窗口
			isNewWindowS = isNewWindowS1 ? 1 : 0;
		}
			break;
		case 4: {// 仅传入url、target、isPop、style参数
			uslS = String.valueOf(args[0]);// 地址
			boolean isNewWindowS1 = String.valueOf(args[1]).equals("false") ? false
					: true;// 是否打开新窗口
			isPop = String.valueOf(args[2]).equals("false") ? false : true;// 是否是PopWindow窗口
			style = String.valueOf(args[3]);// 样式
			isNewWindowS = isNewWindowS1 ? 1 : 0;
		}
			break;
		case 5: {// 传入url、target、isPop、style、params参数
			uslS = String.valueOf(args[0]);// 地址
			boolean isNewWindowS1 = String.valueOf(args[1]).equals("false") ? false
					: true;// 是否打开新窗口
			isPop = String.valueOf(args[2]).equals("false") ? false : true;// 是否是PopWindow窗口
			style = String.valueOf(args[3]);// 样式
			param = String.valueOf(args[4]);// 参数
			if (!param.equals("") && !param.startsWith("?")) {
				param = "?".concat(param);
			}
			isNewWindowS = isNewWindowS1 ? 1 : 0;
		}
			break;
		default: {
			win_alert(alertHtmlPage.context, "openData方法请求参数不正确");
		}
			break;
		}

		// Urls starting with "http" take the same external path as open, including the "GB2312"
		// charset default.
		if (uslS.startsWith("http")) {
			// 外部页面
			ConnectURLEvent request = new ConnectURLEvent(alertHtmlPage.appid_,
					EventObj.Command_OpenUrl);
			request.isNewWindow_ = false;
			request.htmlPage_ = alertHtmlPage;
			request.isHttpPage_ = true;
			request.isPreview_ = true;
			request.htmlPageUniqueIdentifier_ = alertHtmlPage.uniqueIdentifier_;
			request.srcModule_ = 0;

			if (isNewWindowS != 0) {
				// 新窗口打开
				request.target_ = 1;
			} else {
				// 在窗口中打开
				request.target_ = 0;
			}

			if (isPop) {
				request.winType_ = "pop";
				request.popupStyle_ = style;
			}

			request.appId_ = alertHtmlPage.appid_;
			request.pageLocation_ = alertHtmlPage.pageLocation_;
			request.pushidentifier_ = alertHtmlPage.pushidentifier_;

			// 把页面执行的URL地址保存
			request.formData_.add("url", uslS);
			// 把编码格式保存
			request.formData_.add("charset", "".equals(alertHtmlPage.charset_) ? "GB2312"
					: alertHtmlPage.charset_);
			// 把AppId保存
			request.postParam_.add("appid", request.appId_);
			// 发送请求
			EventManager.getInstance().postEvent(
					1, request, // 发起连接
					alertHtmlPage.context);
		} else if (isPop) {
			// 显示PopWindow窗口
			OpenPageEvent event = new OpenPageEvent();

			// Here the first argument is xhtml markup itself, not a path. It is parsed only so
			// that the style is set when a root element exists, and is then passed as the page
			// text.
			String data = uslS;
			HtmlDocument doc = new HtmlDocument(null);
			doc.loadXHtml(data);

			Element pRootElem = doc.getRootElement();
			if (pRootElem != null) {
				event.popupStyle = style;
			}

			event.xhtml_ = data;
			if (!param.equals("")) {
				Utils.getPageParameter(param, event.pageParameters_);
			}

			event.isNewWindow_ = false;
			if (isNewWindowS != 0) {
				// 新窗口打开
				event.target_ = 1;
			} else {
				// 在窗口中打开
				event.target_ = 0;
			}
			// Always "pop" in this branch, since it is reached only when isPop is true.
			event.winType_ = isPop ? "pop" : "";
			EventManager.getInstance().postEvent(0, event,
					alertHtmlPage.context);
		} else {
			// 内部页面
			OpenPageEvent event = new OpenPageEvent();

			String data = uslS;
			HtmlDocument doc = new HtmlDocument(null);
			doc.loadXHtml(data);

			Element pRootElem = doc.getRootElement();
			if (pRootElem != null) {
				event.popupStyle = style;
			}

			// Unlike the popup branch, the internal page also carries the calling page's
			// pageLocation_ and app id.
			event.xhtml_ = data;
			if (!param.equals("")) {
				Utils.getPageParameter(param, event.pageParameters_);
			}

			event.isNewWindow_ = false;
			if (isNewWindowS != 0) {
				// 新窗口打开
				event.target_ = 1;
			} else {
				// 在窗口中打开
				event.target_ = 0;
			}
			event.winType_ = isPop ? "pop" : "";
			event.pageLocation_ = alertHtmlPage.pageLocation_;
			event.appId = alertHtmlPage.appid_;
			EventManager.getInstance().postEvent(0, event,
					alertHtmlPage.context);
		}
	}

	/**
	 * openData(xhtml文本)打开一个xhtml对象字符串的页面。打开渲染的界面
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void jsFunction_openData(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		// thisObj must already be the window object, because openData casts it straight to
		// JSWindowValue.
		openData(cx, thisObj, args, funObj);
	}

	public static Object jsFunction_getParameter(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		// args[0] is required and turned into the key with toString().
		String dataS = args[0].toString();
		String value = "";

		// 得到当前的显示窗口，将当前页面中的值赋给打开的页面
		JSWindowValue window = (JSWindowValue) thisObj;
		HtmlPage alertHtmlPage = window.getWindow();
		if (alertHtmlPage == null || alertHtmlPage.context == null
				|| ((Activity) alertHtmlPage.context).isFinishing()) {
			WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
					.getModule((short) 0);
			Window win = wmm.getActiveWindow();
			alertHtmlPage = win.getActivePage();
		}
		// 判断当前页面是否有页面参数
		if (alertHtmlPage != null && alertHtmlPage.pageParameters_ != null) {
			value = alertHtmlPage.pageParameters_.get(dataS);
			if (value == null) {
				value = "";
			}
		}
		return value;
	}

	public static Object jsFunction_callFunction(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		JSWindowValue window = (JSWindowValue) thisObj;
		HtmlPage alertHtmlPage = window.getWindow();
		if (alertHtmlPage == null || alertHtmlPage.context == null
				|| ((Activity) alertHtmlPage.context).isFinishing()) {
			WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
					.getModule((short) 0);
			Window win = wmm.getActiveWindow();
			alertHtmlPage = win.getActivePage();
		}
		String functionStr = args[0].toString();
		// A bare name is called with no arguments: "refresh" becomes "refresh()", while
		// "refresh(1)" is left as is. The result is evaluated in the page's global scope, and its
		// value is returned to the caller.
		if (!functionStr.endsWith(")")) {
			functionStr = functionStr.concat("()");
		}
		return alertHtmlPage.js_.getContext().evaluateString(
				alertHtmlPage.js_.glob_, functionStr, "callFunction", 1,
				null);
	}

	/**
	 * 设置字符串类型的session
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void setStringSession(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		JSWindowValue window = (JSWindowValue) thisObj.get("window", thisObj);
		jsFunction_setStringSession(cx, window, args, funObj);
	}

	/**
	 * 获取字符串类型的session
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 * @return
	 */
	public static String getStringSession(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		JSWindowValue window = (JSWindowValue) thisObj.get("window", thisObj);
		return jsFunction_getStringSession(cx, window, args, funObj);
	}

	/**
	 * 设置字符串类型的session
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void jsFunction_setStringSession(Context cx,
			Scriptable thisObj, Object[] args, Function funObj) {
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
				.getModule((short) 0);
		Window win = wmm.getActiveWindow();
		// Values live on the active window, not on this page, so every page of that window sees
		// the same session. Both key and value are stored through toString().
		win.stringSession_.put(args[0].toString(), args[1].toString());
	}

	/**
	 * 获取字符串类型的session
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 * @return
	 */
	public static String jsFunction_getStringSession(Context cx,
			Scriptable thisObj, Object[] args, Function funObj) {
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
				.getModule((short) 0);
		Window win = wmm.getActiveWindow();
		String strValue = win.stringSession_.get(args[0]);
		// A missing key and an empty stored string both come back as "".
		if (strValue == null || strValue.length() <= 0) {
			return "";
		} else {
			return strValue;
		}
	}

	/**
	 * 设置数组类型session
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void setArraySession(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		JSWindowValue window = (JSWindowValue) thisObj.get("window", thisObj);
		jsFunction_setArraySession(cx, window, args, funObj);
	}

	/**
	 * 获取数组类型的session
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 * @return
	 */
	public static Object getArraySession(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		JSWindowValue window = (JSWindowValue) thisObj.get("window", thisObj);
		return jsFunction_getArraySession(cx, window, args, funObj);
	}

	/**
	 * 设置数组类型session
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void jsFunction_setArraySession(Context cx,
			Scriptable thisObj, Object[] args, Function funObj) {
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
				.getModule((short) 0);
		Window win = wmm.getActiveWindow();
		// The value is stored as its script string form. A JS array [1,2,3] is stored as "1,2,3".
		win.arraySession_.put(args[0].toString(),
				ScriptRuntime.toString(args[1]));
	}

	/**
	 * 获取数组类型session
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 * @return
	 */
	public static Object jsFunction_getArraySession(Context cx,
			Scriptable thisObj, Object[] args, Function funObj) {
		Scriptable jsrs = null;
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
				.getModule((short) 0);
		Window win = wmm.getActiveWindow();
		// A missing key returns null. Otherwise the stored text is split on ',' into a new JS
		// array in JScript.js_global, so elements come back as strings: "1,2,3" gives
		// ["1","2","3"], and a stored ["a,b"] comes back as ["a","b"].
		String arrayValue = win.arraySession_.get(args[0]);
		if (arrayValue != null) {
			ArrayList<String> result = new ArrayList<String>();
			Utils.splitStr(arrayValue, ',', result);
			jsrs = JScript.js_context_.newArray(JScript.js_global,
					result.toArray());
		}
		return jsrs;
	}

	/**
	 * 滚动页面
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void jsFunction_scrollTo(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		// The page from Utils.getPageButAlertPage is preferred; this window's page is used only
		// when that returns null.
		HtmlPage page = Utils.getPageButAlertPage();
		String dis = ScriptRuntime.toString(args[0]);
		if (page == null) {
			JSWindowValue window = (JSWindowValue) thisObj;
			page = window.getWindow();
		}
		if (page != null && page.pageSv != null && dis != null
				&& dis.length() > 0) {
			int locationY = 0;
			// "top" gives 0. "middle" gives (WholeBodyH - visible height) / 2, for example (2000 -
			// 800) / 2 = 600. "bottom" gives WholeBodyH. Any other text is parsed as a number,
			// with 0 when parsing fails.
			if (dis.equalsIgnoreCase("top")) { // top
				locationY = 0;
			} else if (dis.equalsIgnoreCase("middle")) { // middle
				locationY = (page.WholeBodyH - page.pageSv.getHeight()) / 2;
			} else if (dis.equalsIgnoreCase("bottom")) { // bottom
				locationY = page.WholeBodyH;
			} else {
				locationY = Utils.parseToInt(dis, 0);
			}
			final HtmlPage fPage = page;
			final int flocationY = locationY;
			// The scroll itself is posted to Utils.openPageHander; lastLink is cleared right away,
			// before the scroll runs.
			Utils.openPageHander.post(new Runnable() {
				@Override
				public void run() {
					fPage.pageSv.scrollTo(0, flocationY);
				}
			});
			page.lastLink = null;
		}
	}

	/**
	 * 滚动页面
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void jsFunction_scrollBy(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		HtmlPage page = Utils.getPageButAlertPage();
		String dis = ScriptRuntime.toString(args[0]);
		// The amount is relative: "-100" moves up 100 pixels, and text that does not parse moves
		// nothing. The scroll is applied directly, not posted to the handler.
		int scrollHeight = Utils.parseToInt(dis, 0);
		if (page == null) {
			JSWindowValue window = (JSWindowValue) thisObj;
			page = window.getWindow();
		}
		if (page != null && page.pageSv != null && dis != null
				&& dis.length() > 0) {
			page.pageSv.scrollBy(0, scrollHeight);
			page.lastLink = null;
		}

	}
	
	/**
	 * 滚动到标签指定Id的标签
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void jsFunction_scrollToCtrl(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		// Only the page from Utils.getPageButAlertPage is used; there is no fallback to this
		// window's page.
		final HtmlPage page = Utils.getPageButAlertPage();
		final String ctrlId = ScriptRuntime.toString(args[0]);
		if (page != null && page.pageSv != null && page.context != null
				&& ctrlId != null && ctrlId.length() > 0) {
			Utils.openPageHander.post(new Runnable() {
				@Override
				public void run() {
					// The view lookup and the measuring run on the handler's thread, where
					// on-screen positions can be read. The page context must be a PageActivity
					// because of the casts below.
					View pageView = page.getElementById(ctrlId);
					android.view.View w = null;
					if (pageView != null) {
						w = ((Activity) page.context).findViewById(pageView.getViewId());
					}
					if (w != null) {
						int[] location = new int[2];
						w.getLocationOnScreen(location);
			            int titleAndHeaderHeight = ((PageActivity)page.context).titleHeight + ((PageActivity)page.context).headerHeight;
			            // The screen height minus the drawable height, plus the title and header
			            // heights, is what lies above the scroll content. Subtracting it turns the
			            // view's screen Y into a Y within the visible page.
			            int taskAndTitleAndHeaderHeight = Global.screenHeight_ - Global.screenDrawH + titleAndHeaderHeight;
						int absoluteY = location[1] - taskAndTitleAndHeaderHeight;
						int absoluteY1 = absoluteY + pageView.size.height_;
						int scrollBottom = page.pageSv.getBottom() - titleAndHeaderHeight ;
						// Scrolls only when the control is partly out of view. Above the top, it
						// scrolls up by the overshoot plus an extra margin from
						// getScreenWidthNum(2). Below the bottom, for example Y 900 with height
						// 100 against scrollBottom 800, it scrolls down by 1000 - 800 = 200.
						if (absoluteY < 0 || absoluteY1 > scrollBottom) {
							if (absoluteY < 0) {
								page.pageSv.scrollBy(0, absoluteY - Utils.getScreenWidthNum(2));
							} else if (absoluteY1 > scrollBottom) {
								page.pageSv.scrollBy(0, absoluteY1 - scrollBottom);
							}
						}
					}
				}
			});
			page.lastLink = null;
		}
	}

	public void jsFunction_beignPreferenceChange() {
		page_.beignPreferenceChange();
	}

	public void jsFunction_endPreferenceChange() {
		page_.endPreferenceChange();
	}

	/**
	 * Returns the bound HtmlPage, or null before setHtmlPage. The jsFunction_ methods test for
	 * null before using it.
	 */
	public HtmlPage getWindow() {
		return page_;
	}

	@Override
	public String getClassName() {
		// Rhino registers the constructor under this string, which is the name other code passes
		// to newObject.
		return "JSWindowValue";
	}

	/**
	 * Runs only while the static isClearTimer is true, and cancels every timer in the shared map,
	 * including those started by other windows. The map is left empty for the pages still open.
	 */
	public void onDestroyed() {
		if (hashMapTime_ != null && isClearTimer) {
			Iterator<Timer> it = hashMapTime_.values().iterator();
			while (it.hasNext()) {
				it.next().cancel();
			}
			isClearTimer=true;
			hashMapTime_.clear();
		}
	}

	/**
	 * Public and static, so the setting is shared by all windows and onDestroyed clears timers
	 * only while it is true. This class only ever sets it to true.
	 */
	public static boolean isClearTimer=true;
	
	/**
	 * Gives script string conversion of the window a fixed text.
	 */
	public String toString() {
		return "[Object window]";
	}

	public void release() {
		// Hands cleanup to the document first, then drops the reference so this window no longer
		// holds it.
		if (document != null) {
			document.release();
		}
		document = null;
	}

	/**
	 * One tick of a setInterval timer, run on the handler's thread. It keeps the script (string or
	 * function), the window and the task, so that a failing tick can cancel later ticks.
	 */
	final static class IntervalRunnable implements Runnable {
		Object javaScript;
		Scriptable so;
		TimerTask tt;

		public IntervalRunnable(Object javaScript, Scriptable so, TimerTask tt) {
			this.javaScript = javaScript;
			this.so = so;
			this.tt = tt;
		}

		@Override
		public void run() {
			Context cx = Context.enter();
			// 检查此时的窗体是否可用
			JSWindowValue window = (JSWindowValue) so;
			final HtmlPage htmlPage = window.getWindow();
			// A window whose page is unbound is skipped for this tick, and the timer keeps firing.
			if (htmlPage != null) {
				try {
					Scriptable threadScope = cx.newObject(so.getParentScope());
					threadScope.setPrototype(so.getParentScope());
					threadScope.setParentScope(null);
					// A string is evaluated in the page's global scope. A function is called with
					// the window's parent scope as scope and this. Any other value alerts and
					// cancels the task, so the error is shown only once.
					if (javaScript instanceof String) {
						cx.evaluateString(htmlPage.js_.glob_,
								(String) javaScript, "javaScript", 1, null);
					} else if (javaScript instanceof Function) {
						((Function) javaScript).call(cx, so.getParentScope(),
								so.getParentScope(), new Object[] {});
					} else {
						win_alert(htmlPage.context, "setInterval参数无效");
						tt.cancel();
					}
				} catch (Exception e) {
					win_alert(htmlPage.context, e.getMessage());
					e.printStackTrace();
					// After any exception the task is cancelled, so a broken interval script shows
					// one error dialog and does not repeat every period.
					tt.cancel();
				} finally {
					Context.exit();
				}
			}
		}
	}
}
