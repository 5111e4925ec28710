/*
 * Routes incoming events to handlers that turn page, form, file-preview and update-query requests
 * into request events sent with id 3, and turn the replies into page or image events sent with id
 * 0. Each request that expects a routed reply first stores an HttpSession tagged with a fresh
 * dialog id from Utils.getDlgId(). handleHttpRsp finds that session by the reply's dlgid_, builds
 * the follow-up event from the window and page state saved in it, and then removes it. The
 * temporary data directory is emptied both on init and on exit.
 */
package com.welmerex.gaea.client.core.data;

import android.content.Context;

import com.welmerex.gaea.client.core.event.ConnectURLEvent;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.GaeaReqEvent;
import com.welmerex.gaea.client.core.event.GaeaRspEvent;
import com.welmerex.gaea.client.core.event.GetImageRspEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.OpenLinkEvent;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.PreviewFileEvent;
import com.welmerex.gaea.client.core.event.QueryLatestAppEvent;
import com.welmerex.gaea.client.core.event.SubmitFormEvent;
import com.welmerex.gaea.client.html.view.Preview;
import com.welmerex.gaea.client.html.view.preview.PreviewManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.KeyValueList;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DataManagerModule extends Module {
	/**
	 * Sessions for requests still waiting for a reply, in the order they were sent; an entry is
	 * added per outgoing request and removed once its reply has been handled.
	 */
	private ArrayList<HttpSession> httpSessions_ = null;

	public DataManagerModule() {
		httpSessions_ = new ArrayList<HttpSession>();
	}

	/**
	 * Request events built here set srcModule_ to this same value 1.
	 */
	public short getModuleId() {
		return 1;
	}

	/**
	 * Returns the chosen handler's result; exit and unrecognised event types return true because
	 * res starts as true.
	 */
	public boolean handleEvent(EventObj msg, Context context) {
		int msgType = msg.getEventType();
		boolean res = true;

		switch (msgType) {
		case EventObj.MEVENT_INIT: {
			// 初始化时先删除旧安装包并清理data/tmp缓存
			File apkFile = new File(
					new StringBuilder(String.valueOf(Global.getFileRootPath_()))
							.append("ExMobi.apk").toString());
			if (apkFile.exists()) {
				apkFile.delete();
			}
			this.clearTmpDir();
			res = handleInitEvent(context);
			break;
		}
		case EventObj.MEVENT_OPENLINK:
			res = handleOpenLinkEvent((OpenLinkEvent) msg, context);
			break;
		case EventObj.MEVENT_HTTPRSP:
			res = handleHttpRsp((GaeaRspEvent) msg, context);
			break;
		case EventObj.MEVENT_CONNECTURLEVENT:
			res = handleConnectURLEvent((ConnectURLEvent) msg, context);
			break;
		case EventObj.MEVENT_QUERYLATESTAPPEVENT:
			res = handleQueryLatestAppEvent((QueryLatestAppEvent) msg, context);
			break;
		case EventObj.MEVENT_SUBMITFORMEVENT:
			res = handleSubmitFormEvent((SubmitFormEvent) msg, context);
			break;
		case EventObj.MEVENT_PREVIEWFILEEVENT:
			res = handlePreviewFileEvent((PreviewFileEvent) msg, context);
			break;
		case EventObj.MEVENT_EXIT:
			this.clearTmpDir();
			break;
		}
		return res;
	}

	/**
	 * Defaults the page, then asks PreviewManager whether the file, keyed by its MD5, is already
	 * held; if so nothing is sent. Otherwise it registers a session and sends a download request
	 * of type 4 carrying url, page, type, method, charset, md5 and target. Returns true on both
	 * paths.
	 */
	private boolean handlePreviewFileEvent(PreviewFileEvent pev, Context context) {
		// A null or empty page number becomes "1" before the MD5 is taken, so the lookup and the
		// request both see the same page.
		if(null == pev.pageNum_ || pev.pageNum_.length() <= 0){
			pev.pageNum_ = "1";
		}
		String md5 = PreviewManager.getInstance().getMd5(pev);
		boolean isInPool = PreviewManager.getInstance().processPreviewFileEvent(pev, md5, context);
		if(isInPool)
		{
			return true;
		}
		else{
			HttpSession httpSession = new HttpSession();
			httpSession.dlgId_ = Utils.getDlgId();
			httpSession.htmlPage_ = null;
			httpSession.ctrlView_ = null;
			httpSession.isNewWindow_ = false;
			httpSession.isPreview_ = false;
			httpSession.target_ = pev.target_;
			httpSession.command_ = EventObj.Command_PreviewFile;
			httpSession.appId_ = pev.appid_;
			httpSession.htmlPageUniqueIdentifier_ = pev.htmlPageUniqueIdentifier_;
			httpSession.pageLocation_ = "";
			httpSession.isGetImgReq_ = false;
			httpSession.type_ = pev.type_;
			httpSession.path_ = pev.path_;
			httpSession.pageNum_ = pev.pageNum_;
			httpSession.url_ = pev.url_;
			httpSession.fileMd5_ = md5;
			httpSession.pushidentifier_ = pev.pushidentifier_ ;
			httpSession.charset_ = pev.charset_;
			httpSessions_.add(httpSession);
			
			GaeaReqEvent httpReq = new GaeaReqEvent(pev.appid_, EventObj.Command_PreviewFile);
			httpReq.downLoadType_ = 4;
			httpReq.isBackGroundPreview_  = pev.isBackGroundPreview_;
			httpReq.hashMap_.add("url", pev.url_);//文件url
			httpReq.hashMap_.add("pagenum", pev.pageNum_);//文件第几页
			httpReq.hashMap_.add("type", pev.type_);//文件类型
			httpReq.hashMap_.add("method", pev.method_);//请求方法
			httpReq.hashMap_.add("charset", pev.charset_);
			httpReq.hashMap_.add("md5", md5);
			// The path key is only added when a non-empty sub-path is present, so the request
			// never carries an empty path.
			if(null != pev.path_ && pev.path_.length() > 0){
				//文件子路径
				httpReq.hashMap_.add("path", pev.path_);
			}
			// 添加窗口信息
			httpReq.hashMap_.add("target", String.valueOf(pev.target_));
			httpReq.dlgid_ = httpSession.dlgId_;
			httpReq.srcModule_ = 1;
			httpReq.isGetImgReq_ = false;
			httpReq.htmlPageUniqueIdentifier_ = pev.htmlPageUniqueIdentifier_;
			httpReq.pushidentifier_ = pev.pushidentifier_;
			// The pending form event moves onto the request and is cleared on the preview event,
			// so only the request holds it afterwards.
			if(null != pev.subMitFormEvent_){
				httpReq.submitFormEvent_ = pev.subMitFormEvent_;
				pev.subMitFormEvent_ = null;
			}
			// 发起请求
			aSend(3, httpReq, context);
		}
		return true;
	}

	/**
	 * Sends the update query without registering a session, so any reply to it finds no session in
	 * handleHttpRsp. pEvent_ is handed to the request and cleared on the query event. Returns
	 * false.
	 */
	private boolean handleQueryLatestAppEvent(QueryLatestAppEvent qlae,
			Context context) {
		GaeaReqEvent httpReq = new GaeaReqEvent(qlae.appId_,
				EventObj.Command_QueryLatestApp);
		httpReq.appId_ = qlae.appId_;
		httpReq.hashMap_.add("appid", httpReq.appId_);
		httpReq.hashMap_.add("appversion", qlae.version_);
		httpReq.pEvent_ = qlae.pEvent_;
		httpReq.isHomepageUseNet_ = qlae.isHomepageUseNet_;
		httpReq.bgconn_ = qlae.isBackGroundReq_;
		httpReq.pushidentifier_ = qlae.pushidentifier_;
		qlae.pEvent_ = null;
		// 发起请求
		aSend(3, httpReq, context);
		return false;
	}

	public boolean handleConnectURLEvent(ConnectURLEvent ev, Context context) {
		HttpSession httpSession = new HttpSession();
		httpSession.isPreview_ = ev.isPreview_;
		httpSession.dlgId_ = Utils.getDlgId();
		httpSession.htmlPage_ = ev.htmlPage_;
		httpSession.ctrlView_ = ev.ctrlView_;
		httpSession.isNewWindow_ = ev.isNewWindow_;
		httpSession.target_ = ev.target_;
		httpSession.command_ = ev.command_;
		// ev.appId_, ev.htmlPageUniqueIdentifier_ and ev.pageLocation_ must be non-null here,
		// because new String(null) throws NullPointerException.
		httpSession.appId_ = new String(ev.appId_);
		httpSession.htmlPageUniqueIdentifier_ = new String(
                ev.htmlPageUniqueIdentifier_);
		httpSession.htmlPageUniqueIdentifier_ = ev.htmlPageUniqueIdentifier_;
		httpSession.pageLocation_ = new String(ev.pageLocation_);
		httpSession.isGetImgReq_ = ev.isGetImgReq_;
		httpSession.pushidentifier_ = ev.pushidentifier_;
		httpSession.winType_ = ev.winType_;
		httpSession.popupStyle_ = ev.popupStyle_;
		httpSessions_.add(httpSession);

		GaeaReqEvent httpReq = new GaeaReqEvent(ev.appId_, ev.command_);
		// The request takes the event's postParam_ list itself as its key-value list rather than
		// copying the entries into it.
		httpReq.hashMap_ = ev.postParam_;
		httpReq.formData_ = ev.formData_;
		httpReq.dlgid_ = httpSession.dlgId_;
		httpReq.srcModule_ = ev.srcModule_;
		httpReq.isGetImgReq_ = ev.isGetImgReq_;
		httpReq.bgconn_ = ev.isBackGroundReq_;
		httpReq.pushidentifier_ = ev.pushidentifier_;

		aSend(3, httpReq, context);
		return true;
	}

	/**
	 * Opens the built-in "home_default_xml" page in target 1 in the current window.
	 */
	public boolean handleInitEvent(Context context) {
		OpenPageEvent opEv = new OpenPageEvent();
		opEv.xhtml_ = "home_default_xml";
		opEv.target_ = 1;
		opEv.isNewWindow_ = false;
		aSend(0, opEv, context);
		return true;
	}

	/**
	 * Returns false when no session matches the reply's dialog id. Page-type commands branch on
	 * content type; preview replies go to PreviewManager. Once a session is found, it is removed
	 * after any command, including unknown content types, and true is returned.
	 */
	public boolean handleHttpRsp(GaeaRspEvent httpResponse, Context context) {
		int index = findSession(httpResponse.dlgid_);
		if (index < 0)
			return false;
		HttpSession httpSession = httpSessions_.get(index);

		if (null == httpSession) {
			return false;
		}
		switch (httpResponse.command_) {
		case EventObj.Command_OpenUrl:
		case EventObj.Command_FormSubmit:
		case EventObj.Command_RegisterNotify: {
			switch (httpResponse.ct_) {
			case EventObj.CT_UNKOWN: {
				break;
			}
			case EventObj.CT_PAGE: {
				String pageid = httpResponse.pageId_;
				OpenPageEvent opEv = new OpenPageEvent();
				opEv.xhtml_ = new String(httpResponse.httpBody);
				opEv.appId = httpSession.appId_;
				opEv.isNewWindow_ = httpSession.isNewWindow_;
				opEv.target_ = httpSession.target_;
				// The push identifier is copied only when non-empty; otherwise the page event
				// keeps its own value.
				if (httpSession.pushidentifier_.length() > 0) {
					opEv.pushidentifier_ = httpSession.pushidentifier_;
				}
				opEv.winType_ = httpSession.winType_;
				opEv.popupStyle = httpSession.popupStyle_;
				if (null != pageid && pageid.length() > 0) {
					opEv.pageId_ = pageid.toString();
				}
				opEv.pageLocation_ = httpSession.pageLocation_;

				aSend(0, opEv, context);
				break;
			}
			case EventObj.CT_BINARY: {
				// A binary body is decoded with the platform default charset and wrapped in a
				// minimal page with the menubar hidden, always opened in target 1 in the same
				// window, ignoring the session's target.
				StringBuffer sb = new StringBuffer(100);
				sb.append("<html>\r\n");
				sb.append("<head><title>")
						.append("\u9884\u89c8")
						.append("</title></head>");
				sb.append("<body>\r\n");
				sb.append(new String(httpResponse.httpBody));
				sb.append("</body>");

				sb.append("<menubar show=\"false\" />");
				sb.append("</html>");

				OpenPageEvent opEv = new OpenPageEvent();
				opEv.appId = new String(httpSession.appId_);
				opEv.isNewWindow_ = false;
				opEv.xhtml_ = sb.toString();
				opEv.target_ = 1;
				if (httpSession.pushidentifier_.length() > 0) {
					opEv.pushidentifier_ = httpSession.pushidentifier_;
				}
				aSend(0, opEv, context);
				break;
			}
			// Image replies take the first branch that applies: a preview session gets a preview
			// page, a get-image request gets the bytes back for its control, a Preview control
			// gets them too, and anything else falls back to a preview page identical to the
			// first.
			case EventObj.CT_PNG:
			case EventObj.CT_JPG:
			case EventObj.CT_GIF: {
				if (httpSession.isPreview_) {
					StringBuffer sb = new StringBuffer(100);
					sb.append("<html>\r\n");
					sb.append("<head><title>")
							.append("\u9884\u89c8")
							.append("</title></head>");
					sb.append("<body>\r\n");
					// The preview element's src is the fixed "imgdata:" marker; the image bytes
					// themselves travel in previewImgData_ on the same event.
					sb.append("<preview src=\"");
					sb.append("imgdata:").append("\" />");
					sb.append("</body>");

					sb.append("<menubar show=\"false\" />");
					sb.append("</html>");

					OpenPageEvent opEv = new OpenPageEvent();
					opEv.isNewWindow_ = false;
					opEv.xhtml_ = sb.toString();
					if (httpSession.pushidentifier_.length() > 0) {
						opEv.pushidentifier_ = httpSession.pushidentifier_;
					}
					try {
						opEv.previewImgData_.write(httpResponse.httpBody);
					} catch (IOException e) {
						e.printStackTrace();
					}
					opEv.target_ = 1;
					aSend(0, opEv, context);
				} else if (httpSession.isGetImgReq_) {
					GetImageRspEvent getImgRspEv = new GetImageRspEvent();
					getImgRspEv.ctrlView_ = httpSession.ctrlView_;
					getImgRspEv.HtmlPage_ = httpSession.htmlPage_;
					getImgRspEv.htmlPageUniqueIdentifier_ = httpSession.htmlPageUniqueIdentifier_;
					try {
						getImgRspEv.image_.write(httpResponse.httpBody);
					} catch (IOException e) {

					}
					// Only this get-image branch sets appid_ on the image event; the Preview
					// branch below sets the push identifier instead.
					getImgRspEv.appid_ = httpSession.appId_;
					aSend(0, getImgRspEv, context);
				} else if (httpSession.ctrlView_ instanceof Preview) {
					GetImageRspEvent getImgRspEv = new GetImageRspEvent();
					getImgRspEv.ctrlView_ = httpSession.ctrlView_;
					getImgRspEv.HtmlPage_ = httpSession.htmlPage_;
					getImgRspEv.htmlPageUniqueIdentifier_ = httpSession.htmlPageUniqueIdentifier_;
					if (httpSession.pushidentifier_.length() > 0) {
						getImgRspEv.pushidentifier_ = httpSession.pushidentifier_;
					}
					try {
						getImgRspEv.image_.write(httpResponse.httpBody);
					} catch (IOException e) {

					}
					aSend(0, getImgRspEv, context);
				} else {
					StringBuffer sb = new StringBuffer(100);
					sb.append("<html>\r\n");
					sb.append("<head><title>")
							.append("\u9884\u89c8")
							.append("</title></head>");
					sb.append("<body>\r\n");
					sb.append("<preview src=\"");
					sb.append("imgdata:").append("\" />");
					sb.append("</body>");

					sb.append("<menubar show=\"false\" />");
					sb.append("</html>");

					OpenPageEvent opEv = new OpenPageEvent();
					opEv.isNewWindow_ = false;
					opEv.xhtml_ = sb.toString();
					if (httpSession.pushidentifier_.length() > 0) {
						opEv.pushidentifier_ = httpSession.pushidentifier_;
					}
					try {
						opEv.previewImgData_.write(httpResponse.httpBody);
					} catch (IOException e) {
						e.printStackTrace();
					}
					opEv.target_ = 1;
					aSend(0, opEv, context);
				}
				break;
			}
			default: {
				break;
			}
			}
			break;
		}
		// Reads the preview fields from the reply's key-value list; if the list is null each field
		// stays an empty string. The page identifier and target come from the reply, while the
		// push identifier and charset come from the stored session.
		case EventObj.Command_PreviewFile: {
			String appID = "";
			String htmlPageUniqueIdentifier = "";
			String filePath = "";
			String pageNum = "";
			String totalPage = "";
			String previewType = "";
			String switchType = "";
			String subPath = "";
			String md5 = "";
			String fileType = "";
			String fileName = "";
			String target = "";
			
			appID = httpResponse.appId_;
			KeyValueList pairs = httpResponse.hashMap_;
			if(null != pairs)
			{
				// 文件路径
				filePath = pairs.getValueByKey("url");
				// 文件标识符
				htmlPageUniqueIdentifier = pairs.getValueByKey("htmlPageUniqueIdentifier");
				//文件第几页
				pageNum =pairs.getValueByKey("pagenum");
				//文件页数
				totalPage = pairs.getValueByKey("totalpage");
				previewType = pairs.getValueByKey("previewtype");
				switchType = pairs.getValueByKey("switchtype");
				//文件子路径
				subPath = pairs.getValueByKey("path");
				md5 = pairs.getValueByKey("md5");
				//文件类型
				fileType = pairs.getValueByKey("datatype");
				//文件名
				fileName = pairs.getValueByKey("previewfilename"); 
				//窗口信息
				target = pairs.getValueByKey("target");
			}
			// Background previews are fetched but never update the preview window.
			if(!httpResponse.isBackGroundPreview_){
				PreviewManager.getInstance().updateWindow(fileName, filePath, appID, htmlPageUniqueIdentifier, pageNum, totalPage, previewType, switchType, subPath, md5, context ,target,httpSession.pushidentifier_ ,fileType ,httpSession.charset_ );
			}
			break;
		}
		default: {
			break;
		}
		}

		// The index is checked against the current size before removal, so an out-of-range index
		// is skipped rather than removed.
		if (null != httpSessions_ && index >= 0 && index < httpSessions_.size())
			httpSessions_.remove(index);
		return true;
	}

	/**
	 * Reads the linked file as text through FileUtil and returns false when that yields null.
	 * Otherwise it opens the text as a page, keeping the link's target, window choice, parameters,
	 * app id and location.
	 */
	public boolean handleOpenLinkEvent(OpenLinkEvent ev, Context context) {
		String xmlString = FileUtil.readTxtFile(ev.href_, context);
		if (xmlString == null) {
			return false;
		}

		OpenPageEvent opEv = new OpenPageEvent();
		opEv.xhtml_ = xmlString;
		opEv.target_ = ev.target_;
		opEv.isNewWindow_ = ev.isNewWindow_;
		opEv.pageParameters_ = ev.pageParameters_;
		opEv.appId = ev.appId;
		opEv.pageLocation_ = ev.pageLocation_;
		aSend(0, opEv, context);
		return true;
	}

	/**
	 * Scans from the newest session to the oldest, so if dialog ids repeat the latest wins: for
	 * ids [5, 7, 5], looking up 5 returns index 2. Returns -1 when nothing matches.
	 */
	public int findSession(int dlgId) {
		for (int i = httpSessions_.size() - 1; i >= 0; i--) {
			HttpSession session = httpSessions_.get(i);
			if (null != session && session.dlgId_ == dlgId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Stores only the app, target, push identifier and a location derived from the form URL, then
	 * sends a copy of the form event tagged with the new dialog id, leaving the caller's event
	 * unchanged.
	 */
	public boolean handleSubmitFormEvent(SubmitFormEvent ev, Context context) {
		HttpSession session = new HttpSession();
		session.dlgId_ = Utils.getDlgId();
		session.pageLocation_ = Utils.getpageLocation(ev.url_);
		session.appId_ = ev.appId_;
		session.target_ = ev.target_;
		session.pushidentifier_ = ev.pushidentifier_;
		httpSessions_.add(session);
		SubmitFormEvent submitFormEv = new SubmitFormEvent(ev);
		submitFormEv.dlgid_ = session.dlgId_;
		aSend(3, submitFormEv, context);
		return true;
	}

	/**
	 * 清除data/tmp目录所有缓存文件
	 */
	private void clearTmpDir() {
		String fileDirName = new StringBuilder(String.valueOf(Global.getFileRootPath()))
		.append("data/tmp").toString();
		File tmpDir = new File(fileDirName);
		// A missing path or a path that is a regular file leaves nothing to clear.
		if (!tmpDir.exists() || tmpDir.isFile()) {
			return;
		}
		// Only direct children are deleted; File.delete fails on a non-empty subdirectory, so
		// nested content stays.
		File[] caches = tmpDir.listFiles();
		for (int i = 0; i < caches.length; i++) {
			caches[i].delete();
		}
	}
}
