/*
 * Both request kinds go through newRequest, which builds the command-8 event with a fresh dialog
 * id, and then through send, which files the script object under that id and posts the event to
 * module 3. A reply removes its entry through takeRequest and is answered by kind: an Ajax object
 * through answerAjax, an XMLHttpRequest holder by filling its response fields and calling its
 * callback. An entry is removed exactly once, so a second reply for the same id finds nothing and
 * is ignored.
 */
package com.welmerex.gaea.client.core.logic;

import android.content.Context;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.GaeaReqEvent;
import com.welmerex.gaea.client.core.event.GaeaRspEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSAjaxValue;
import com.welmerex.gaea.client.html.js.WebRequestHolder;
import com.welmerex.gaea.client.util.Utils;

import org.mozilla.javascript.Function;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends the page scripts' AJAX requests (the Ajax object and XMLHttpRequest) to the server as
 * AJAXREQ (command 8) and answers their callbacks. Each request waits here under its dialog id
 * until the logic module hands back the reply.
 */
public class AjaxManager {

	private static AjaxManager instance_ = null;

	/**
	 * JSAjaxValue or WebRequestHolder by dialog id; failure replies carry only the id.
	 */
	private final HashMap<Integer, Object> requests_ = new HashMap<Integer, Object>();

	/**
	 * Created lazily under the class lock, so simultaneous first calls still share one instance.
	 */
	public static synchronized AjaxManager getInstance() {
		if (instance_ == null) {
			instance_ = new AjaxManager();
		}
		return instance_;
	}

	/**
	 * Request of a script Ajax object; wParam_ 1 marks its reply.
	 */
	public void processAjaxReq(JSAjaxValue ajax) {
		JSAjaxValue.AjaxValueInfo info = ajax.ajaxInfo;
		HtmlPage page = info.mPage;
		// The method is compared ignoring case, so "POST" and "post" both send method 2; any other
		// value, null included, sends 1.
		GaeaReqEvent req = newRequest(page, info.mUrl, "post".equalsIgnoreCase(info.mMethod),
				info.mData, info.isShowProcess);
		req.wParam_ = 1;
		Iterator<?> it = info.mRequestHeader.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
			// String.valueOf turns a null header key or value into the text "null" rather than
			// failing.
			req.hashMap_.add(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
		}
		send(req, ajax, page);
	}

	/**
	 * Request of a script XMLHttpRequest.
	 */
	public void processAjaxRequest(WebRequestHolder holder) {
		HtmlPage page = holder.getHtmlPage();
		// A holder without a page borrows the current page from Utils, which may also be null;
		// newRequest then uses an empty app id and GB2312.
		if (page == null) {
			page = Utils.getPageButAlertPage();
		}
		// The callback gives the holder's pushidentifier_ back to the page.
		if (holder.pushidentifier_.length() == 0 && page != null && page.pushidentifier_ != null) {
			holder.pushidentifier_ = page.pushidentifier_;
		}
		GaeaReqEvent req = newRequest(page, holder.url_, holder.isPost_,
				holder.sendData_.toString(), holder.isShowProgress_);
		// Replaces the page's push id that newRequest set, so the holder's own id wins; it stays
		// empty when neither had one.
		req.pushidentifier_ = holder.pushidentifier_;
		for (Map.Entry<String, String> entry : holder.headers_.entrySet()) {
			req.hashMap_.add(entry.getKey(), entry.getValue());
		}
		// The holder learns its dialog id before the request goes out.
		holder.dlgId_ = req.dlgid_;
		send(req, holder, page);
	}

	/**
	 * Reply of an Ajax object request (wParam_ 1).
	 */
	public void processAjaxRsp(GaeaRspEvent rsp, Context context) {
		// An unknown or already answered id yields null and nothing happens. An entry of the other
		// kind is also dropped here, because it has already been removed from the map.
		Object req = takeRequest(rsp.dlgid_);
		if (req instanceof JSAjaxValue) {
			answerAjax((JSAjaxValue) req, rsp);
		}
	}

	/**
	 * Reply of an XMLHttpRequest, or a failed request of either kind (status 404, without
	 * wParam_).
	 */
	public void processAjaxResponse(GaeaRspEvent rsp, Context context) {
		Object req = takeRequest(rsp.dlgid_);
		if (req instanceof WebRequestHolder) {
			WebRequestHolder holder = (WebRequestHolder) req;
			holder.responseText_ = rsp.httpBody;
			holder.status_ = rsp.resultcode_;
			// Only HTTP_SUCCESS reads as "OK"; a 404 failure reply gets "Error".
			holder.statusText_ = rsp.resultcode_ == EventObj.HTTP_SUCCESS ? "OK" : "Error";
			// The fields are filled before the callback runs, so it reads a finished request in
			// state 4.
			holder.readyState_ = 4;
			holder.callBackFun(holder);
		} else if (req instanceof JSAjaxValue) {
			answerAjax((JSAjaxValue) req, rsp);
		}
	}

	/**
	 * Body records: "content:<data>", then url, method (2 post, 1 get) and charset.
	 */
	private GaeaReqEvent newRequest(HtmlPage page, String url, boolean isPost, String data,
			boolean isShowProgress) {
		String appid = (page != null) ? page.appid_ : "";
		GaeaReqEvent req = new GaeaReqEvent(appid, EventObj.Command_Ajax);
		// A fresh dialog id per request; send files the script object under it, and the reply is
		// matched by it.
		req.dlgid_ = Utils.getDlgId();
		req.isShowProgress_ = isShowProgress;
		req.pData_ = data;
		req.formData_.add("url", url);
		req.formData_.add("method", isPost ? "2" : "1");
		// A null, empty or blank page charset falls back to GB2312. For example, a charset of two
		// spaces trims to empty and is replaced.
		String charset = (page != null && page.charset_ != null && page.charset_.trim().length() > 0)
				? page.charset_ : "GB2312";
		req.formData_.add("charset", charset);
		// The app id also goes into the headers; it is empty when there is no page.
		req.hashMap_.add("appid", appid);
		if (page != null && page.pushidentifier_ != null) {
			req.pushidentifier_ = page.pushidentifier_;
		}
		return req;
	}

	/**
	 * Sent from the logic module, so the reply comes back there.
	 */
	private void send(GaeaReqEvent req, Object owner, HtmlPage page) {
		// Filed before the event is sent, so a reply that comes back at once still finds its
		// owner.
		synchronized (requests_) {
			requests_.put(Integer.valueOf(req.dlgid_), owner);
		}
		// The page's own context is preferred; otherwise the top activity travels with the event.
		Context context = (page != null && page.context != null) ? page.context
				: AppActivityManager.getTopActivity();
		// Destination 3 is the http module in the numbering that Module describes.
		EventManager.getInstance().getModule((short) 2).aSend(3, req, context);
	}

	private Object takeRequest(int dlgId) {
		synchronized (requests_) {
			return requests_.remove(Integer.valueOf(dlgId));
		}
	}

	/**
	 * Status 200 calls the success function, anything else the fail function, with the Ajax
	 * object as argument.
	 */
	private void answerAjax(JSAjaxValue ajax, GaeaRspEvent rsp) {
		JSAjaxValue.AjaxValueInfo info = ajax.ajaxInfo;
		info.mResponseText = rsp.httpBody;
		info.mStatus = rsp.resultcode_;
		// For example, status 200 picks mSuccessFunction, and a 404 failure reply picks
		// mFailFunction.
		Function fn = (rsp.resultcode_ == EventObj.HTTP_SUCCESS) ? info.mSuccessFunction : info.mFailFunction;
		HtmlPage page = info.mPage;
		// No callback runs when the chosen function is unset, or when the page or its script
		// engine is gone. The response text and status are still written.
		if (fn != null && page != null && page.js_ != null) {
			page.js_.CallJSFunction(fn, new Object[] { ajax });
		}
	}
}
