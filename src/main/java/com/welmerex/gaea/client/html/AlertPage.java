/*
 * Turns an alert markup document into a system pop-up page. loadXhtml walks body and then alert,
 * and reads the icon type, title, message, next actions and hidden inputs into fields. If there is
 * message text it launches AlertActivity through create; if not, it runs the next actions at once.
 * Next actions go one of two ways: collected hidden inputs are packed into one SubmitFormEvent
 * posted to the EventManager, and otherwise each link is opened through handleLinkOpen. create and
 * the link branch cast the context to Activity, so callers must pass an Activity.
 */
package com.welmerex.gaea.client.html;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.SubmitFormEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.activity.AlertActivity;
import com.welmerex.gaea.client.html.activity.BaseActivity;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.ParamStack;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

/**
 * the view of alert page
 *
 */
public class AlertPage extends HtmlPage {
	
	/**
	 * the message of alert 
	 */
	public String msg_;			
	/**
	 * the title of alert 
	 */
	public String title_;
	/**
	 * the url of next page
	 */
	public ArrayList<AttributeLink> nextActions_;
	/**
	 * the data of next page
	 */
	public HashMap<String, String> data_ = null;
	/**
	 * the icon type of alert 
	 */
	public UIbase.AlertType iType_ = UIbase.AlertType.ALERT_INFO;
	
	/**
	 * Lower-cased method attribute of the last nextaction element read; executeNextActions copies
	 * it into the submitted event, where only "post" in any case becomes method "2".
	 */
	public String method_;			//请求方式

	public String cancelNextAction_;	
	
	/**
	 * 打开窗口的目标
	 */
	public int target_ = 1;

	public boolean isLicenseShow_;

	public JsCallBack callBackInfo_;

	/**
	 * 
	 * @param appid appid
	 * @param pageid page id
	 * @param pagelocation page Location
	 * @param ptarget 打开窗口的目标
	 */
	public AlertPage(String appid, String pageid, String pagelocation, int ptarget) {
		// A ptarget of 0 makes create check the page beneath the alert and open the alert with
		// target "self"; any other value skips that step.
		this.target_ = ptarget;
		isSysPop_ = true;
		isPopPage_ = true;
		isLicenseShow_ = false;
		this.pageType_ = "";

		// A null or empty appid is stored as an empty string, so appid_ is never null after
		// construction.
		if(appid!=null && appid.length()>0){
			this.appid_ = appid;
		}else{
			this.appid_ = "";
		}
		if(pageid!=null){
			this.pageid_ = pageid;
		}else{
			this.pageid_ = "";
		}
		if(pagelocation!=null){
			this.pageLocation_ = pagelocation;
		}else{
			this.pageLocation_ = "";
		}
		this.pWindow_ = null;
		this.pushidentifier_ = "";
		this.method_ = "";
		this.cancelNextAction_ = "";
		this.nextActions_ = new ArrayList<AttributeLink>(0);
		this.callBackInfo_ = null;
		Calendar ca = Calendar.getInstance();										// 得到Calendar
		int dh = ca.get(Calendar.HOUR_OF_DAY);										// 得到小时
		int dm = ca.get(Calendar.MINUTE);											// 得到分钟
		int ds = ca.get(Calendar.SECOND);											// 得到秒
		// Unpadded hour, minute and second are appended to appid_, e.g. appid "app" at 9:05:07
		// gives "app957"; two alerts for the same app created in the same second get the same
		// value.
		uniqueIdentifier_ = this.appid_  + dh + dm + ds;
	}

	/**
	 * This constructor keeps the field default target_ of 1, so create takes the target 0 path
	 * only if target_ is changed later; pWindow_ is not assigned here.
	 */
	public AlertPage() {
		isSysPop_ = true;
		isPopPage_ = true;
		isLicenseShow_ = false;
		this.pageType_ = "";
		this.appid_ = "";
		this.pageid_ = "";
		this.pageLocation_ = "";
		this.method_ = "";
		this.pushidentifier_ = "";
		this.cancelNextAction_ = "";
		this.nextActions_ = new ArrayList<AttributeLink>(0);
		this.callBackInfo_ = null;
		Calendar ca = Calendar.getInstance();										// 得到Calendar
		int dh = ca.get(Calendar.HOUR_OF_DAY);										// 得到小时
		int dm = ca.get(Calendar.MINUTE);											// 得到分钟
		int ds = ca.get(Calendar.SECOND);											// 得到秒
		uniqueIdentifier_ = this.appid_  + dh + dm + ds;
	}

	/**
	 * The string is parsed into a document bound to this page, and that document is handled by the
	 * overload below with false passed in place of isUnLoadJs.
	 */
	@Override
	public boolean loadXhtml(String str,boolean isUnLoadJs,Context context){
		HtmlDocument doc = new HtmlDocument(this);
		doc.loadXHtml(str);
		
		return loadXhtml(doc,false,context);
	}
	
	@Override
	public boolean loadXhtml(HtmlDocument doc,boolean isUnLoadJs,Context context){

		// A missing root, body or alert element returns false before any field is set; each lookup
		// searches only direct children.
		Element pRootElem = doc.getRootElement();
		if (pRootElem == null){
			return false;
		}
		
		doc.setPage(this);
		
		Element bodyEl = getElementByName(pRootElem, "body");
		if (bodyEl == null){
			return false;
		}
		Element alertEl = getElementByName(bodyEl, "alert");
		if (alertEl==null)
			return false;

		// An empty or unrecognized icon attribute ends up as ALERT_INFO through getAlertType.
		String iconType = alertEl.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(314), "");
		iType_ = this.getAlertType(iconType,context);

		this.title_ = alertEl.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(382), "");

		Element msgEl = null; 
		int cnt = alertEl.getElementCount();
		// Children are read in document order: a later msg replaces an earlier one, each
		// nextaction adds a link, and each hidden input stores a name/value pair, with a later
		// duplicate name overwriting the earlier value.
		for(int i=0; i<cnt; i++){
			Element el = alertEl.getElement(i);
			if(el!=null && el.getName()!=null){
				if(el.getName().equals("msg")){
					msgEl = el;
				}else if(el.getName().equals("nextaction")){
					AttributeLink link = new AttributeLink();

					String href = el.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(216), "");
					link.href_ = href.trim();

					String target = el.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(234), "");
					link.target_ = Utils.linkTargetType(target);

					// method_ and charset_ are page-level fields, so with several nextaction
					// elements the values of the last one are the ones executeNextActions later
					// sends.
					method_ = el.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(224), "");
					if(method_.length() > 0){

						method_ = method_.toLowerCase();
						// The link method is "1" only for "get"; any other non-empty value, e.g.
						// "POST" lower-cased to "post", gives "2". With no method attribute,
						// link.method_ is left unset.
						link.method_ = "get".equals(method_) ? "1" : "2";
					}

					charset_ = el.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(226), "");

					nextActions_.add(link);

				} 
				else if (el.getName().equals("input")) {
					String Type = el.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(204), "");

					if (Type.equalsIgnoreCase("hidden")) {
						// data_ is created lazily and stays null when there are no hidden inputs;
						// that null is what sends executeNextActions down the link-opening branch.
						if (data_ == null) {
							data_ = new HashMap<String, String>(0);
						}
						String name = el.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(200),
								"");
						String value = el.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(201),
								"");
						data_.put(name, value);
					}
				}
			}
		}

		// The message comes from the first child of msg. With no msg, a msg with no children, or
		// an empty value, no dialog is shown: the next actions run with isRedirectAlert true and
		// false is returned.
		if(msgEl!=null && msgEl.getElementCount()>0){
			Element textEl = msgEl.getElement(0);

			msg_ = textEl.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(201),"");
			if (msg_.length() <= 0) {
				executeNextActions(true,context);

				return false;
			}

			create(context);

			return true;
		}else {
			executeNextActions(true,context);

			return false;
		}
	}
	
	/**
	 * create a alert page
	 * @param context the context of this page
	 */
	public void create(Context context) {
		// A null context does nothing at all, not even the ParamStack pushes.
		if(context!=null){
			Intent it = new Intent(context, AlertActivity.class);
			if(target_ == 0){
				//背景为前后结构 
				com.welmerex.gaea.client.core.event.Module mod = EventManager.getInstance().getModule((short) 0);
				if(mod!=null){
					Window win = ((WinManagerModule)mod).getActiveWindow();
					// With target_ 0, when the alert is not the first page in the active window,
					// the page just below it is checked. If that page's Activity is missing or
					// finishing, a BaseActivity is started for its index with isfirstLoad false,
					// before AlertActivity.
					if(win!=null && win.getActivePageIndex()>0){
						//当前alertpage为顶层，则获取上一层page
						HtmlPage parentPage_ = win.getHtmlPages().get(win.getActivePageIndex()-1);
						int index = win.getActivePageIndex() - 1;
						
						if(parentPage_.context == null || (((Activity)parentPage_.context).isFinishing())){
							//创建BaseActivity
							Intent it1 = new Intent(context, BaseActivity.class);
							it1.putExtra("pageIndex", index);
							it1.putExtra("isfirstLoad", false);
							context.startActivity(it1);
						}
					}
				}
				
				//alert界面以self方式打开
				it.putExtra("target", "self");
			}
			
			// This page and the calling Activity are pushed before AlertActivity starts; a context
			// that is not an Activity throws ClassCastException here.
			ParamStack.pushAlertPage(this);
			ParamStack.push((Activity)context);
			context.startActivity(it);
		}
	}
	
	/**
	 * translate string type to AlertType
	 * @param alertType string type of alert
	 * @param context the context of this alert
	 * @return AlertType
	 */
	private UIbase.AlertType getAlertType(String alertType,Context context) {
		
		// Matching ignores case. "alert", an empty string and any unmatched string all give
		// ALERT_INFO. The context parameter is not used.
		UIbase.AlertType itmp = UIbase.AlertType.ALERT_INFO;
		
		if (alertType.equalsIgnoreCase("alert")){
			itmp = UIbase.AlertType.ALERT_INFO;
		}else if (alertType.equalsIgnoreCase("alarm")){
			itmp = UIbase.AlertType.ALERT_ALARM;
		}else if (alertType.equalsIgnoreCase("error")){
			itmp = UIbase.AlertType.ALERT_ERROR;
		}else if (alertType.equalsIgnoreCase("ask")){
			itmp = UIbase.AlertType.ALERT_ASK;
		}
		return itmp;
	}

	/**
	 * get a Element by name
	 * @param el 
	 * @param name
	 * @return Element
	 */
	private Element getElementByName(Element el, String name){
		// Returns the first direct child whose name equals name. Null entries and entries with
		// null names are skipped, and no match returns null.
		int cnt = el.getElementCount();
		Element childEl = null;
		for(int i=0; i<cnt; i++){
			childEl = el.getElement(i);
			if(childEl!=null && childEl.getName()==null){
				continue;
			}
			if(childEl!=null && childEl.getName().equals(name)){
				return childEl;
			}
		}	
		
		return null;
	}
	
	/**
	 * execute next actions
	 * @param isRedirectAlert_ 
	 * @param context
	 */
	private void executeNextActions(boolean isRedirectAlert_,Context context) {
		// When hidden data exists, everything goes out as one form submission and no link is
		// opened. Without it, each link with a non-empty href is resolved through getUrlPath and
		// opened in turn.
		if (data_ != null) {
			SubmitFormEvent event = new SubmitFormEvent();
			event.url_ = "";
			event.enctype_ = "";
			event.charset_ = charset_;
			event.method_ = method_;
			if (appid_ != null && appid_.length() > 0) {
				event.appId_ = appid_;
			} else {
				event.appId_ = "";
			}

			// After this loop, url_ and target_ hold the href and target of the last link; with no
			// links, url_ stays empty.
			for (int i = 0; i < nextActions_.size(); i++) {
				AttributeLink link = nextActions_.get(i);
				event.url_ = link.href_.trim();
				event.target_ = link.target_.shortValue();
			}
			// An empty appId_ returns before anything is posted, and data_ is left filled.
			if (event.appId_.length() <= 0) {
				return;
			}

			if (event.url_.length() > 0) {
				event.formData_.add("url", event.url_);
			}

			// enctype_ was set to empty above, so this branch adds enctype "1".
			if (event.enctype_.length() <= 0) {
				event.formData_.add("enctype", "1");
			} else {
				if (event.enctype_.equalsIgnoreCase("multipart/form-data")) {
					event.formData_.add("enctype", "2");
				} else {
					event.formData_.add("enctype", "1");
				}
			}
			event.formData_.add("charset", "".equals(event.charset_) ? "GB2312" : event.charset_);
			// Here "post" in any case gives "2" and anything else, including empty, gives "1". In
			// loadXhtml, by contrast, only "get" gives "1".
			if (event.method_.length() <= 0) {
				event.formData_.add("method", "1");
			} else {
				if (event.method_.equalsIgnoreCase("post")) {
					event.formData_.add("method", "2");
				} else {
					event.formData_.add("method", "1");
				}
			}

			Iterator<String> data_keyIt = data_.keySet().iterator();
			while (data_keyIt.hasNext()) {
				String key = data_keyIt.next();
				String value = data_.get(key);

				// Plain values go into formData_ under '#' plus the key, e.g. a hidden input id=42
				// becomes the pair ("#id", "42").
				StringBuffer keydata = new StringBuffer();
				keydata.append('#').append(key);

				// 临时文件以文件数据方式提交
				if (value != null && value.startsWith("tempfilepath:")) {
					String strvaluedata = value.substring(13);
					File fi = new File(strvaluedata);
					if (fi.exists()) {
						keydata.delete(0, keydata.length());
						keydata.append('@').append(key).append(".filename");
						String FileName = FileUtil.getFileShortName(strvaluedata);
						event.specialFormData_.add(keydata.toString(), FileName);

						keydata.delete(0, keydata.length());
						keydata.append('@').append(key).append(".data=").append(fi.length());
						event.specialFormData_.add(keydata.toString(), strvaluedata);
					}
				}else {
					event.formData_.add(keydata.toString(), value);
				}
			}
			// data_ is emptied and set to null before posting, so a second call goes down the
			// link-opening branch.
			data_.clear();
			data_ = null;

			EventManager.getInstance().postEvent(1, event, context);
		}else{
			for (int i = 0; i < nextActions_.size(); i++) {
				AttributeLink link = nextActions_.get(i);
				if(link.href_.length()>0){
					link.href_ = getUrlPath(link.href_);
					// isRedirectAlert_ is copied onto each link before it is opened.
					link.isRedirectAlert_ = isRedirectAlert_;
					handleLinkOpen(link,null,false,(Activity)context);
				}
			}
		}
	}
	
	@Override
	public void release() {
		// The link list and hidden data are emptied and dropped before the parent release runs.
		if(nextActions_ != null){
			nextActions_.clear();
			nextActions_ = null;
		}
		if (data_!= null) {
			data_.clear();
			data_ = null;
		}
		super.release();
	}
}
