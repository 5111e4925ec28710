/*
 * Holds one rendered page of an app. It turns an HtmlDocument into a View tree, keeps lookup
 * tables of views by id, name and tag, owns the page's script engine and lifecycle handler
 * strings, and turns clicked links into events posted through the EventManager to modules 0, 1 or
 * 2. loadXhtml first patches the element tree (a default menubar, a missing tag-3 element, a
 * leading tag-13 element in full-screen mode) and only then asks ViewFactory for the root view, so
 * the patching has to stay ahead of view creation. lastLink is shared by the link and print paths
 * and makes handleLinkOpen refuse a repeat of the same link. Bluetooth printing keeps its adapter
 * and service in fields shared by startPrinter, printer and closePrinter. release drops the
 * tables, style, script engine and element children once the page is done.
 */
package com.welmerex.gaea.client.html;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.AppDesktop;
import com.welmerex.gaea.client.bluetooth.BluetoothPrint;
import com.welmerex.gaea.client.bluetooth.BluetoothPrintService;
import com.welmerex.gaea.client.bluetooth.DeviceListActivity;
import com.welmerex.gaea.client.bluetooth.PrintUtil;
import com.welmerex.gaea.client.core.conn.HttpReqInfo;
import com.welmerex.gaea.client.core.event.ConnectURLEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.OpenLinkEvent;
import com.welmerex.gaea.client.core.event.PreviewFileEvent;
import com.welmerex.gaea.client.core.event.QueryLatestAppEvent;
import com.welmerex.gaea.client.core.event.RefreshEvent;
import com.welmerex.gaea.client.core.logic.UrlUtil;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.html.css.MyStyle;
import com.welmerex.gaea.client.html.customview.Photo;
import com.welmerex.gaea.client.html.js.JSCameraWindowHolder;
import com.welmerex.gaea.client.html.js.JSDecodeHolder;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.html.view.AlbumView;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.FormView;
import com.welmerex.gaea.client.html.view.GifImgView;
import com.welmerex.gaea.client.html.view.HDivView;
import com.welmerex.gaea.client.html.view.ImgView;
import com.welmerex.gaea.client.html.view.PrinterView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.html.view.bi.ColumnchartView;
import com.welmerex.gaea.client.html.view.bi.CurveChartView;
import com.welmerex.gaea.client.html.view.bi.PieChartView;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.KeyValueList;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class HtmlPage {
	/**
	 * Request codes that startPrinter passes to startActivityForResult; the activity receiving the
	 * result has to compare against these same values.
	 */
	public static final int REQUEST_CONNECT_DEVICE = 1;
	public static final int REQUEST_ENABLE_BT = 2;

	public HtmlDocument document_;// OCXHTML文档类

	public ByteArrayOutputStream previewImgdata_;

	public View rootView_; // 子窗口 顶级组件
	public View pFocusView_;// 子窗口得焦组件
	/**
	 * View whose owning page takes over link handling when this page is a popup; handleLinkOpen
	 * forwards to its getPage(), and handleRefreshEvent clears it.
	 */
	public View clickModule_;
	public View reportView_;

	public String ondestroy_;
	public String onload_;
	public String onstart_;
	public String onstop_;
	public String onresize;
	public JScript js_;// 解析后得js
	/**
	 * Read by appendMenuBar and appendJs: while true, a JScript is created only when the page
	 * actually has script text.
	 */
	public boolean isUnLoadJs_;// 是否afterparse的时候再解析js，一般在执行确定以后的脚本的时候
	// 才需要设置为true

	public StringBuffer script = new StringBuffer();

	public boolean setDisplay;
	public boolean previewimage = false;
	public boolean pageLock;

	/**
	 * Last link given to handleLinkOpen. An equal link is refused with false until some path sets
	 * this back to null: failed config or file checks, URL_SCRIPT handling other than print, a
	 * popped context menu, scriptPrinter and release.
	 */
	public AttributeLink lastLink;
	public boolean showMenubar = true;
	public boolean isGridView = false;

	// 蓝牙打印
	public BluetoothAdapter mBluetoothAdapter; // 本地蓝牙适配器
	/**
	 * startPrinter restarts this service when its state is 0, scriptPrinter writes nothing while
	 * it is null, and closePrinter drops it.
	 */
	public BluetoothPrintService mChatService = null; // 蓝牙打印服务类
	/**
	 * Together with printerContent and printType, filled by startPrinter only when Bluetooth must
	 * be switched on first and the caller asked for control printing.
	 */
	public boolean isCtrlPrinter = false;
	public String printerContent;
	public String printType;

	public Context context;

	public String title_; // bar显示的Title
	public String target_;
	public boolean isTitleShow;
	public JSDecodeHolder jsDecodeHolder;
	public JSCameraWindowHolder jsCameraWindowHolder;

	public int pageIndex_; // 界面index
	public View inputFileView_;

	public boolean beignPreferenceChange;
	/** 是否显示滚动条 **/
	public boolean isShowScrollBar_;

	/** 界面是否全屏 **/
	public boolean isSwitchScreen_;

	/** 该界面是否是以 模态窗口方式显示 业务代码是否弹出模态窗口 **/
	public boolean isPopPage_;
	/** 标记拍照、录音和播放是否是弹出窗口 */
	public boolean isSysPop_;

	/** 界面Rect，大小位置 使用在模态窗口的宽和高 **/
	public Rect pageRect_;

	/**
	 * 全屏的状态 初始化的值是Global中全屏值
	 */
	public boolean isFullScreenState_;

	/**
	 * 全屏的状态 初始化的值是Global中标准模式值
	 */
	public boolean isNormalScreenState_;

	// 根据id， name 及tag存储视图.
	public HashMap<String, ArrayList<View>> idMap_;
	public HashMap<String, ArrayList<View>> nameMap_;
	public HashMap<String, ArrayList<View>> tagMap_;
	public MyStyle css_;

	public String appid_;
	public String pageid_;
	public String pageLocation_; // 页面的路径相对于appid文件夹
	public Window pWindow_; // 对于子窗口包含它的对象

	public String uniqueIdentifier_; // appid + 时间字符串

	public String charset_;
	public String pushidentifier_;
	public String pageUniqueIdentifier_;// 主要是为了区分回退时使用,
	public String pageType_; // 页面类型，分本地页面，http页面，预览页面（主要回退用），脚本页面
	public boolean isOpenAppDefaultSrc_;

	/** 记录所有的 editview **/
	public ArrayList<EditText> editViewList_;

	/** HTML页面的控件总高度 **/
	public int WholeBodyH = 0;

	/** 菜单键绑定的控件 **/
	public View bindMenuKeyView_ = null;

	/** 返回键绑定的控件 **/
	public View bindBackKeyView_ = null;

	/*
	 * 页面中上悬停DIV
	 */
	public HDivView upHdiv = null;
	public HDivView downHdiv = null;

	/**
	 * 是否加载了UPhDiv
	 */
	public boolean isLoadUpHdiv = false;
	/**
	 * 是否加载了DOWNhDiv
	 */
	public boolean isLoadDownHdiv = false;
	/* 标识上Hdiv是否show */
	public boolean isUpHDivShow = false;
	/* 标识下Hdiv是否show */
	public boolean isDownHDivShow = false;

	/**
	 * Only the three-argument constructor creates this map; after the no-argument constructor it
	 * stays null.
	 */
	public HashMap<String, String> pageParameters_;

	public ScrollView pageSv = null;

	/**
	 * Takes appid_ from the active window of module 0 when there is one with an id; otherwise
	 * appid_ stays null. Unlike the other constructor it leaves target_ and pageParameters_ null.
	 */
	public HtmlPage() {

		idMap_ = new HashMap<String, ArrayList<View>>();
		nameMap_ = new HashMap<String, ArrayList<View>>();
		tagMap_ = new HashMap<String, ArrayList<View>>();
		title_ = "";
		isTitleShow = true;
		pageIndex_ = -1;
		isShowScrollBar_ = true;
		isSwitchScreen_ = false;
		isPopPage_ = false;
		isSysPop_ = false;
		pageRect_ = new Rect(0, 0, Global.screenWidth_, Global.screenHeight_);
		isFullScreenState_ = false;
		isNormalScreenState_ = true;
		pageLock = true;
		Window win = null;
		WinManagerModule wmg = (WinManagerModule) EventManager.getInstance()
				.getModule((short) 0);
		if (wmg != null) {
			win = wmg.getActiveWindow();
		}
		if (win != null) {
			if (win.appId_ != null)
				appid_ = win.appId_;
		}
		pageid_ = "";
		pageLocation_ = "";
		css_ = new MyStyle();
		pWindow_ = null;

		Calendar time = Calendar.getInstance();
		int hour = time.get(Calendar.HOUR_OF_DAY);
		int minute = time.get(Calendar.MINUTE);
		int second = time.get(Calendar.SECOND);
		// Hour, minute and second are appended without zero padding: appid "demo" at 09:05:07
		// gives "demo957". With appid_ still null the string begins with "null".
		uniqueIdentifier_ = appid_ + hour + minute + second;
		pageUniqueIdentifier_ = "";
		inputFileView_ = null;
		charset_ = "";
		pushidentifier_ = "";
		pageType_ = "";
		isOpenAppDefaultSrc_ = false;

		this.editViewList_ = new ArrayList<EditText>(0);
	}

	/**
	 * A non-empty appid is used as given. A null or empty one is replaced by the active window's
	 * appId_, and falls back to the argument when that window or its id is missing.
	 */
	public HtmlPage(String appid, String pageid, String pageLocation) {

		idMap_ = new HashMap<String, ArrayList<View>>();
		nameMap_ = new HashMap<String, ArrayList<View>>();
		tagMap_ = new HashMap<String, ArrayList<View>>();
		title_ = "";
		isTitleShow = true;
		pageIndex_ = -1;
		isShowScrollBar_ = true;
		isSwitchScreen_ = false;
		isPopPage_ = false;
		pageRect_ = new Rect(0, 0, Global.screenWidth_, Global.screenHeight_);
		isFullScreenState_ = false;
		isNormalScreenState_ = true;
		pageLock = true;

		if (appid == null || appid.length() == 0) {
			WinManagerModule wmg = (WinManagerModule) EventManager.getInstance()
					.getModule((short) 0);
			Window win = wmg.getActiveWindow();
			if (win != null) {
				appid_ = win.appId_;
			}
		}
		if (appid_ == null) {
			appid_ = appid;
		}
		css_ = new MyStyle();
		Calendar time = Calendar.getInstance();
		int hour = time.get(Calendar.HOUR_OF_DAY);
		int minute = time.get(Calendar.MINUTE);
		int second = time.get(Calendar.SECOND);
		uniqueIdentifier_ = appid_ + hour + minute + second;

		pageid_ = pageid;
		pageLocation_ = pageLocation;
		pWindow_ = null;
		target_ = "";
		inputFileView_ = null;
		charset_ = "";
		pushidentifier_ = "";
		pageUniqueIdentifier_ = "";
		pageType_ = "";
		isOpenAppDefaultSrc_ = false;
		pageParameters_ = new HashMap<String, String>();
		this.editViewList_ = new ArrayList<EditText>(0);
	}

	/**
	 * Serializes the DOM back to XML and reparses it through the string overload, with scripts
	 * loaded at once; returns true even if the inner load fails.
	 */
	public boolean loadXhtml(DomElement domElement, Context context) {

		Log.i("start to loadxhml=" + System.currentTimeMillis());
		loadXhtml(domElement.toXml(), false, context);
		Log.i("end   to loadxhml=" + System.currentTimeMillis());
		return true;
	}

	/**
	 * Builds a new HtmlDocument bound to this page, parses the text into it and loads it; the
	 * inner result is ignored and true is returned.
	 */
	public boolean loadXhtml(String xhtml, boolean isUnLoadJs, Context context) {

		HtmlDocument doc = new HtmlDocument(this);

		doc.loadXHtml(xhtml);
		Log.i("start to loadxhml=" + System.currentTimeMillis());
		loadXhtml(doc, isUnLoadJs, context);
		Log.i("end   to loadxhml=" + System.currentTimeMillis());
		return true;

	}

	/**
	 * Returns false when the document has no root element, or when ViewFactory builds no view; in
	 * the second case document_ has already been replaced.
	 */
	public boolean loadXhtml(HtmlDocument doc, boolean isUnLoadJs,
			Context context) {

		Log.i("start to loadxhml=" + System.currentTimeMillis());

		// Only the id table is emptied here; the name and tag tables keep their entries unless
		// handleRefreshEvent or release reset them.
		if (idMap_ != null) {
			idMap_.clear();
		}
		// Must be set before appendMenuBar, which reads it to decide whether to create a JScript.
		this.isUnLoadJs_ = isUnLoadJs;
		Element pRootElem = doc.getRootElement();
		if (pRootElem == null) {
			return false;
		}

		// document_ has to be in place before the two append steps, which read the root element
		// through it.
		doc.setPage(this);
		document_ = doc;
		// appendMenuBar runs first, so its scan of tag-3 attributes and full-screen views sees
		// only a tag-3 element present in the source; one inserted by appendBody comes later and
		// is not read there. Any default menubar it adds is already among the root's children when
		// appendBody counts them.
		appendMenuBar(context);
		this.appendBody(context);

		// In global full-screen mode a non-popup page gets an empty tag-13 element as the root's
		// first child, ahead of everything the append steps placed.
		if (Global.getGlobal().isFullScreen_ && !isPopPage_) {
			Element el = new Element(document_, pRootElem, 0, 0);
			el.tagId = 13;
			pRootElem.childElements.add(0, el);
		}
		// The page keeps the global screen flags as they were at load time.
		isFullScreenState_ = Global.getGlobal().isFullScreen_;
		isNormalScreenState_ = Global.getGlobal().isNormalScreen_;

		rootView_ = ViewFactory.create(pRootElem);
		if (rootView_ == null) {
			return false;
		}
		rootView_.setParent(null);

		Log.i("endf  to loadxhml=" + System.currentTimeMillis());

		return true;
	}

	/**
	 * 按屏幕大小重新计算根视图的大小
	 */
	public void reCalSize() {
		// Requires rootView_ to be a BlockView and context to have been set by setContext; the
		// visible size is set before the full size, both to the current global screen dimensions.
		int width;
		int height;
		width = Global.screenWidth_;
		height = Global.screenHeight_;
		BlockView block = (BlockView) rootView_;
		block.setVisableSize(new Size(width, height), context);
		rootView_.setSize(width, height, context);
	}

	/**
	 * Returns false for a repeated, null, empty or unresolvable link and true once a branch has
	 * handled or posted it; the JavaScript branch returns parseScript's own result instead.
	 */
	public boolean handleLinkOpen(AttributeLink link, View pView,
			boolean isNewWindow, Activity context) {
		// A null link sets lastLink to null here and then returns false at the empty check below.
		if (lastLink != null) {
			if (lastLink.equals(link)) {
				return false;
			} else {
				lastLink = link;
			}
		} else {
			lastLink = link;
		}

		Log.i("start to handle link open=" + System.currentTimeMillis());

		if (link == null || link.href_ == null || link.href_.length() == 0)
			return false;

		// 如果多层模态窗口，则由父页面处理事件
		View view = clickModule_;
		// In a popup page the click is forwarded to the page owning clickModule_, so nested popups
		// resolve outward; this page's lastLink stays set to the link.
		if (isPopPage_ && view != null) {
			HtmlPage parentPage = view.getPage();
			return parentPage.handleLinkOpen(link, pView, isNewWindow, context);
		}

		// URL地址解析
		StringBuffer param = new StringBuffer();
		// parseUrl classifies href_ and fills param, which later branches read as the JavaScript
		// text, the open: target, the preview URL or the download and openfile payload.
		UrlUtil.URLType urlType = UrlUtil.parseUrl(link.href_, param);

		// URL类型为HTTP, FILE, LOCALRES按页面控件连接处理
		if (urlType == UrlUtil.URLType.URL_HTTP
				|| urlType == UrlUtil.URLType.URL_FILE
				|| urlType == UrlUtil.URLType.URL_LOCALRES) {
			if (urlType == UrlUtil.URLType.URL_HTTP) {

				// From the home app, a link that names its own app opens under that app's id, and
				// AppDesktop.appid is switched to it as a side effect.
				String appid = appid_;
				if (appid != null
						&& appid.equalsIgnoreCase(EventObj.HOMEAPPID)
						&& link.appID_ != null && link.appID_.length() > 0) {
					appid = link.appID_;
					AppDesktop.appid = link.appID_;
				}
				// A new window, an app reload or a user-defined home first checks for a newer app
				// version: the ConnectURLEvent rides inside a QueryLatestAppEvent as pEvent_.
				if (isNewWindow || link.isReLoadApp_
						|| link.isStartUserDefinedHome_) {

					// For appid "demo" the relative path is "apps/demo/config.xml" before
					// getSysFilePath resolves it. A missing or empty file, or one that does not
					// parse, clears lastLink and returns false.
					StringBuffer path = new StringBuffer();
					path.append("apps").append("/");
					path.append(appid).append("/config.xml");
					String configXmlFilePath = path.toString();
					configXmlFilePath = Utils.getSysFilePath(configXmlFilePath);
					File f_servicexml = new File(configXmlFilePath);
					if (!f_servicexml.exists() || f_servicexml.length() <= 0) {
						lastLink = null;
						return false;
					}
					DomElement appDomElement = DomParser.parseXmlFile(
							configXmlFilePath, context);
					if (appDomElement == null) {
						lastLink = null;
						return false;
					}
					DomElement verEl = appDomElement.selectChildNode("version");
					String version = verEl.getText();
					QueryLatestAppEvent queryLatestAppevent = new QueryLatestAppEvent(
							appid, version);

					ConnectURLEvent request = new ConnectURLEvent(appid, EventObj.Command_OpenUrl);

					// Both events become background requests while a special app is loading or
					// when the link asks for a redirect alert.
					if (Global.getGlobal().isSpecialAppLoading
							|| link.isRedirectAlert_) {
						request.isBackGroundReq_ = true;
						queryLatestAppevent.isBackGroundReq_ = true;
					}
					request.isNewWindow_ = isNewWindow;
					request.isHttpPage_ = true;
					request.htmlPage_ = this;
					request.htmlPageUniqueIdentifier_ = uniqueIdentifier_;
					request.ctrlView_ = pView;
					request.srcModule_ = 0;
					request.target_ = link.target_.shortValue();
					request.appId_ = appid;
					request.pushidentifier_ = pushidentifier_;
					request.pageLocation_ = Utils.getpageLocation(link.href_);

					// charset is added only when charset_ holds non-blank text.
					request.formData_.add("url", link.href_);
					if (this.charset_ != null && this.charset_.trim().length() > 0)
						request.formData_.add("charset", charset_);

					// post
					request.postParam_.add("appid",
							request.appId_);
					queryLatestAppevent.pEvent_ = request;

					queryLatestAppevent.isHomepageUseNet_ = true;

					// aSend sets srcModule_ to -1 on the outer query event only; the wrapped
					// request keeps 0.
					aSend((short) 1,
							queryLatestAppevent, context);
				} else {

					// Plain navigation posts the request straight to module 1, marked as preview.
					// postEvent is called directly here, so srcModule_ stays 0 instead of the -1
					// that aSend sets.
					ConnectURLEvent request = new ConnectURLEvent(appid, EventObj.Command_OpenUrl);

					if (Global.getGlobal().isSpecialAppLoading
							|| link.isRedirectAlert_) {
						request.isBackGroundReq_ = true;
					}
					request.isNewWindow_ = isNewWindow;

					request.isHttpPage_ = true;
					request.htmlPage_ = this;
					request.isPreview_ = true;
					request.htmlPageUniqueIdentifier_ = this.uniqueIdentifier_;
					request.ctrlView_ = pView;
					request.srcModule_ = 0;
					request.target_ = link.target_.shortValue();
					request.appId_ = appid;
					request.pushidentifier_ = this.pushidentifier_;
					request.pageLocation_ = Utils.getpageLocation(link.href_);

					request.formData_.add("url", link.href_);
					// An empty charset_ is sent as GB2312; any other value is sent unchanged.
					request.formData_
							.add("charset",
									("".equals(this.charset_)) ? "GB2312"
											: this.charset_);
					// The link's method is forwarded only when it is non-empty.
					if (link.method_.length() > 0)
						request.formData_.add("method", link.method_);
					// post
					request.postParam_.add("appid",
							request.appId_);
					EventManager.getInstance().postEvent(
							(short) 1, request,
							context);
				}
			} else {
				// 打开本地文件
				String appid = appid_;
				if (appid != null
						&& appid.equalsIgnoreCase(EventObj.HOMEAPPID)
						&& link.appID_ != null && link.appID_.length() > 0) {
					appid = link.appID_;
					AppDesktop.appid = link.appID_;
				}
				String url;
				// New-window and reload links resolve href_ against the app root and, unless
				// opened from JavaScript, also reset this page's pageLocation_; other links
				// resolve relative to the current pageLocation_.
				if (isNewWindow || link.isReLoadApp_) {
					if (!link.isJsOpenApp_)
						pageLocation_ = "";
					url = Utils.getFileFullPath(appid, link.href_, "");
				} else {
					url = Utils.getFileFullPath(appid, link.href_, pageLocation_);
				}
				HashMap<String, String> map = new HashMap<String, String>();
				// Page parameters are collected into map, which travels as event.pageParameters_;
				// the returned string is what gets checked on disk.
				url = Utils.getPageParameter(url, map);
				File fi = null;
				if (url != null && !"".equals(url))
					fi = new File(url);
				boolean isNetWork_ = false;
				// A null or empty path, a missing file or a directory shows an error alert, clears
				// lastLink and returns false.
				if (fi == null || !fi.exists() || fi.isDirectory()) {
					Log.i("htmlpage:链接文件不存在:" + link.href_);
					Utils.showAlert(
							UIbase.AlertType.ALERT_ERROR,
							"错误",
							"链接文件不存在:" + link.href_, "", context,
							null);
					lastLink = null;
					return false;
				} else {
					OpenLinkEvent event = new OpenLinkEvent();
					event.isNetConnect_ = false;
					event.href_ = url;
					event.target_ = link.target_.shortValue();
					event.pageParameters_ = map;
					event.isNewWindow_ = isNewWindow;
					event.pushidentifier_ = pushidentifier_;
					String version = "";
					if (isNewWindow || link.isReLoadApp_
							|| link.isStartUserDefinedHome_) {

						// The config lookup uses event.appId, taken from link.appID_ when that is
						// non-empty. The path is resolved by getFileFullPath with an empty appid,
						// unlike the HTTP branch, which uses getSysFilePath.
						if (link.appID_ != null && link.appID_.length() > 0) {
							event.appId = link.appID_;
						}

						String tempAppId = event.appId;
						StringBuffer path = new StringBuffer(30);
						path.append("apps").append("/");
						path.append(tempAppId).append("/config.xml");
						String configXmlFilePath = path.toString();
						configXmlFilePath = Utils.getFileFullPath("",
								configXmlFilePath, "");

						File f_servicexml = new File(configXmlFilePath);
						if (!f_servicexml.exists() || f_servicexml.length() <= 0) {
							lastLink = null;
							return false;
						}
						DomElement appDomElement = DomParser.parseXmlFile(
								configXmlFilePath, context);
						if (appDomElement == null) {
							lastLink = null;
							return false;
						}

						// 判断是否是本地应用 本地应用不需要检测更新
						DomElement Domaccess = appDomElement
								.selectChildNode("access");
						// Only an access element whose network attribute equals true, ignoring
						// case, marks a network app; any other value or a missing access element
						// skips the update check.
						if (Domaccess != null) {
							String Attribute_ = Domaccess
									.getAttribute("network");
							if (Attribute_ != null
									&& Attribute_.equalsIgnoreCase("true")) {
								isNetWork_ = true;
							}
						}
						DomElement verEl = appDomElement
								.selectChildNode("version");
						version = verEl.getText();
					} else {
						// Outside the new-window and reload cases the event simply carries this
						// page's (possibly switched) appid.
						if (appid != null) {
							event.appId = appid;
						}
					}
					event.pageLocation_ = Utils.getpageLocation(url);
					// A network app's OpenLinkEvent is wrapped in a version check with
					// isHomepageUseNet_ false; any other app's event goes directly to module 1.
					if (isNetWork_) { // 如果网络应用 检测更新
						QueryLatestAppEvent queryLatestAppevent = new QueryLatestAppEvent(
								event.appId, version);
						if (Global.getGlobal().isSpecialAppLoading) {
							queryLatestAppevent.isBackGroundReq_ = true;
						}
						queryLatestAppevent.isHomepageUseNet_ = false;
						queryLatestAppevent.pEvent_ = event;
						queryLatestAppevent.pushidentifier_ = pushidentifier_;
						aSend((short) 1,
								queryLatestAppevent, context);
					} else {
						aSend((short) 1, event,
								context);
					}
				}
			}

		}
		// 脚本处理
		else if (urlType == UrlUtil.URLType.URL_SCRIPT) {
			// While the module-0 window manager has showView_ 4, only savefile and cancelsavefile
			// go to module 2 and every other script goes to module 0, without form data.
			ExecuteScriptEvent event = new ExecuteScriptEvent();
			event.script_ = link.href_;
			WinManagerModule wmg = (WinManagerModule) EventManager.getInstance()
					.getModule((short) 0);
			if (wmg.showView_ == 4) {
				if (link.href_.equalsIgnoreCase("script:savefile")
						|| link.href_.equalsIgnoreCase("script:cancelsavefile")) {
					aSend((short) 2, event, context);
				} else {
					aSend((short) 0, event, context);
				}
			} else {
				// Download scripts skip all rewriting and form collection and go straight to
				// module 2.
				if (!event.script_.startsWith("script:download.")) {
					// script:print opens BluetoothPrint and returns true before lastLink is
					// cleared, so the same link is refused on a repeat click until lastLink
					// changes.
					if (event.script_.startsWith("script:print")) {
						Intent it = new Intent(context, BluetoothPrint.class);
						context.startActivity(it);
						return true;
					} else if (event.script_.startsWith("open:")) {
						// open: scripts are rebuilt from param passed through getUrlPath, so a
						// relative path is resolved against appid_ and pageLocation_.
						event.script_ = "open:" + getUrlPath(param.toString());
					} else {
						// A popup page sends the first form of the page just below it in the
						// active window (active index minus one, checked against the list size),
						// and attaches nothing when there is no such page. A normal page sends its
						// own first form.
						if (isPopPage_) {
							Window window = wmg.getActiveWindow();
							ArrayList<HtmlPage> _arraylist = window
									.getHtmlPages();
							if ((window.getActivePageIndex() - 1) > -1
									&& (window.getActivePageIndex() - 1) < _arraylist
											.size()) {
								HtmlPage prePage = _arraylist.get(window
										.getActivePageIndex() - 1);
								KeyValueList postParams = prePage
										.getPostParams(null);
								event.postParam = postParams;
							}
						} else {
							KeyValueList postParams = getPostParams(null);
							event.postParam = postParams;
						}
					}
				}
				aSend((short) 2, event, context);
			}
			// Clearing lastLink lets the same script link fire again on the next click.
			lastLink = null;
		}
		// JavaScript处理
		else if (urlType == UrlUtil.URLType.URL_JAVASCRIPT) {
			// The JScript is created lazily when the page has none yet. lastLink is left set, so
			// an equal javascript link is refused on the next call.
			if (this.js_ == null) {
				this.js_ = new JScript(this);
			}
			return this.js_.parseScript(param.toString(), false);
		}
		// 服务端Script不做处理
		else if (urlType == UrlUtil.URLType.URL_SERVERSCRIPT) {

		}
		// 下载Script处理
		else if (urlType == UrlUtil.URLType.URL_DOWNLOADSCRIPT) {

			// For appid_ "demo", charset_ "UTF-8" and param "x" the script becomes
			// "script:download.demo.@&UTF-8.@&TEMP.DATA.@&x", with .@& separating the parts.
			StringBuffer href = new StringBuffer();
			href.append("script:download.").append(appid_).append(".@&")
					.append(charset_).append(".@&").append("TEMP.DATA")
					.append(".@&").append(param);
			ExecuteScriptEvent event = new ExecuteScriptEvent();
			event.script_ = href.toString();
			aSend((short) 2, event, context);

		} else if (urlType == UrlUtil.URLType.URL_PREVIEWSCRIPT) {
			// charset is copied only when non-empty, and target_ is fixed at 10.
			PreviewFileEvent event = new PreviewFileEvent();
			event.url_ = param.toString();

			event.appid_ = appid_;
			event.htmlPageUniqueIdentifier_ = uniqueIdentifier_;
			if (this.charset_ != null && this.charset_.length() > 0)
				event.charset_ = this.charset_;

			event.target_ = 10;
			aSend((short) 1, event, context);

		} else if (urlType == UrlUtil.URLType.URL_OPENFILE) {
			// Same layout as the download script, with the openfile prefix instead.
			StringBuffer href = new StringBuffer();
			href.append("script:openfile.").append(appid_).append(".@&")
					.append(charset_).append(".@&").append("TEMP.DATA")
					.append(".@&").append(param);
			ExecuteScriptEvent event = new ExecuteScriptEvent();
			event.script_ = href.toString();
			aSend((short) 2, event, context);
		} else if (urlType == UrlUtil.URLType.URL_POPCONTEXTMENU) {
			// lastLink is cleared only when a view is given; with a null pView nothing happens and
			// lastLink stays set.
			if (pView != null) {
				pView.popContextmenu(link.href_, context);
				lastLink = null;
			}
		}

		// Every branch that does not return earlier, including the unhandled server-script case,
		// ends here with true.
		Log.i("end hand link open=" + System.currentTimeMillis());
		return true;
	}

	/**
	 * Marks the event with source module -1 before posting, overwriting any srcModule_ already set
	 * on it.
	 */
	private void aSend(short dstModule, EventObj event, Context context) {
		event.srcModule_ = -1;
		EventManager.getInstance().postEvent(dstModule, event, context);
	}

	public void closeWindow(Context context) {

		Utils.closePage(context);
	}

	/**
	 * cx must be an Activity, since both result requests cast it. With no Bluetooth hardware only
	 * a toast is shown. A disabled adapter leads to the enable request; an enabled one goes
	 * straight to DeviceListActivity with the mode, content and control flag as extras.
	 */
	public void startPrinter(Context cx, final String mode,
			final String content, final boolean isCtrlP) {
		// 初始化本地蓝牙设备
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// 本地未支持蓝牙
		if (mBluetoothAdapter == null) {
			Toast.makeText(cx, R.string.no_support_bluetooth,
					Toast.LENGTH_LONG).show();
		}
		// 已支持蓝牙部份操作
		else {

			// A service in state 0 is started again before the device request.
			if (mChatService != null) {
				if (mChatService.getState() == 0) {
					mChatService.start();
				}
			}
			// 蓝牙是否打开
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Mode and content are stored on the page for control printing because the enable
				// intent carries no extras.
				if (isCtrlP) {
					this.isCtrlPrinter = isCtrlP;
					this.printerContent = content;
					this.printType = mode;
				}
				((Activity) cx).startActivityForResult(enableIntent,
						REQUEST_ENABLE_BT);
			} else {
				Intent serverIntent = new Intent(cx, DeviceListActivity.class);
				serverIntent.putExtra("isCtrlPrinter", isCtrlP);
				serverIntent.putExtra("content", content);
				serverIntent.putExtra("type", mode);
				((Activity) cx).startActivityForResult(serverIntent,
						REQUEST_CONNECT_DEVICE);
			}
		}
	}

	/**
	 * Relies on mBluetoothAdapter from an earlier startPrinter call; until then it only shows a
	 * toast.
	 */
	public void printer(Context cx, String title, String content) {
		if (mBluetoothAdapter == null) {
			Toast.makeText(cx, R.string.no_support_bluetooth,
					Toast.LENGTH_SHORT).show();
		} else {
			scriptPrinter(title, content);
		}
	}

	// 脚本打印
	private void scriptPrinter(String title, String pContent) {
		// Nothing is written when there is no service, or when both title and content are null or
		// empty.
		if (mChatService != null) {
			if ((pContent == null || pContent.length() <= 0)
					&& (title == null || title.length() <= 0)) {
				return;
			}
			if (pContent == null)
				pContent = "";
			// s only holds one-character strings for the loop, one slot per content character.
			int lv = pContent.length();
			String[] s = new String[lv];

			mChatService.write(PrintUtil.initPrinter());

			try {
				// Pauses the calling thread 400 ms after initPrinter before the reset is written;
				// an interrupt is printed and the sequence carries on.
				Thread.sleep(400);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			mChatService.write(PrintUtil.resetPrinter());
			mChatService.write(PrintUtil.setPrinter(4));
			for (int i = 0; i < lv; i++) {
				// 处理字符串特殊标记结束符 供打印函数使用
				s[i] = String.valueOf((pContent).charAt(i));
				// A slash followed by the letter n becomes setPrinter(3) and both characters are
				// skipped: "ab/ncd" writes a, b, setPrinter(3), c, d. A slash at the end or before
				// any other character is printed as it is.
				if (s[i].equals("/") && i + 1 < lv) {
					s[i + 1] = String.valueOf((pContent).charAt(i + 1));
					if (s[i + 1].equals("n")) {
						mChatService.write(PrintUtil.setPrinter(3));
						s[i] = PrintUtil.RepString(s[i], "/", "");
						s[i + 1] = PrintUtil.RepString(s[i + 1], "n", "");
						i++;
						continue;
					}
				}
				this.printContent(s[i]);
			}
			// Three more setPrinter(3) writes, the same command used for /n, follow the content.
			mChatService.write(PrintUtil.setPrinter(3));
			mChatService.write(PrintUtil.setPrinter(3));
			mChatService.write(PrintUtil.setPrinter(3));
			lastLink = null;
		}

	}

	// 脚本 打印函数
	private boolean printContent(String str) {
		String str1 = str;
		try {
			mChatService.write(str1.getBytes("GB2312"));
		} catch (UnsupportedEncodingException ue) {
			ue.printStackTrace();
		}
		return true;
	}

	// 关闭打印设备
	public void closePrinter(Context cx, String type) {
		// Only an enabled adapter is switched off, and only then are the adapter, the service and
		// PrinterView.page dropped; with a disabled adapter those references stay as they were.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Cancel discovery if it's discovering
		if (mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}
		if (mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.disable();
			mBluetoothAdapter = null;
			mChatService = null;
			PrinterView.page = null;
			Toast.makeText(cx, R.string.closed_bluetooth, Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Rebuilds the page from document_.getText(): returns false when that text is null, otherwise
	 * resets page state, reloads and returns true whatever loadXhtml reports.
	 */
	public boolean handleRefreshEvent(RefreshEvent event, Context context) {
		boolean ret = false;
		String document = document_.getText();
		if (document == null)
			return ret;

		// 初始化
		{
			title_ = " ";
			isTitleShow = true;
			clickModule_ = null;
			isSwitchScreen_ = false;
			isPopPage_ = false;
			isFullScreenState_ = false;
			isNormalScreenState_ = true;

			// Each table is cleared before being replaced, so any other holder of the old map also
			// sees it empty.
			if (idMap_ != null) {
				idMap_.clear();
			}
			idMap_ = new HashMap<String, ArrayList<View>>();
			if (nameMap_ != null) {
				nameMap_.clear();
			}
			nameMap_ = new HashMap<String, ArrayList<View>>();
			if (tagMap_ != null) {
				tagMap_.clear();
			}
			tagMap_ = new HashMap<String, ArrayList<View>>();
			css_ = new MyStyle();
			target_ = "";
			inputFileView_ = null;
			charset_ = "";
		}

		// The reload always loads scripts at once, whatever isUnLoadJs_ was before.
		loadXhtml(document, false, context);
		ret = true;

		return ret;
	}

	/**
	 * Reads form views from the tag table under "form"; with no table, no forms or no match the
	 * result is an empty list.
	 */
	public KeyValueList getPostParams(String formId) {
		KeyValueList postParams = new KeyValueList();
		String tag = "form";
		if (this.tagMap_ != null) {
			if (this.tagMap_.containsKey(tag)) {
				ArrayList<View> list = this.tagMap_.get(tag);
				if (list == null || list.size() == 0) {
					return postParams;
				}

				// A null or empty formId takes the first registered form; otherwise the first form
				// whose id matches. Every entry under the form tag is cast to FormView.
				if (formId == null || formId.equals("")) {
					FormView formView = (FormView) (list.get(0));
					postParams = formView.getPostParams();
				} else {
					int sz = list.size();
					for (int i = 0; i < sz; i++) {
						FormView formView = (FormView) (list.get(i));
						String id = formView.getID();
						if (id.equals(formId)) {
							postParams = formView.getPostParams();
							break;
						}
					}
				}
			}
		}
		return postParams;
	}

	/**
	 * If no root child has tag id 3, one is inserted at the first tag-42 or tag-43 child met.
	 * After a tag-42 child it goes right after it. For a tag-43 child it goes at index i - 1,
	 * ahead of the child before it, or at index 0 when the tag-43 child is first.
	 */
	public void appendBody(Context context) {
		Element pRootElem = document_.getRootElement();

		// 没有body时，补充body
		boolean isHasbody = false;
		int size = pRootElem.getElementCount();
		for (int i = 0; i < size; i++) {
			Element el = pRootElem.getElement(i);
			if (el.getTagId() == 3) {
				isHasbody = true;
				break;
			}
		}

		// When no tag-42 or tag-43 child exists, nothing is inserted.
		if (!isHasbody) {
			for (int i = 0; i < size; i++) {
				Element el = pRootElem.getElement(i);
				if (el.getTagId() == 42) {
					Element bodyE = new Element(pRootElem.getDocument(),
							pRootElem, 0, 0);
					bodyE.tagId = 3;

					pRootElem.childElements.add(i + 1, bodyE);

					break;
				} else if (el.getTagId() == 43) {
					Element bodyE = new Element(pRootElem.getDocument(),
							pRootElem, 0, 0);
					bodyE.tagId = 3;

					pRootElem.childElements.add(Math.max(i - 1, 0), bodyE);

					break;
				}
			}
		}
	}

	// 添加系统默认menubar
	public void appendMenuBar(Context context) {
		// Besides the menubar, this single pass collects head script text into script, loads CSS
		// into css_ and reads the tag-3 event attributes; all three depend on the scan reaching
		// those children.
		Element pRootElem = document_.getRootElement();
		boolean hasMenu = false;
		int size = pRootElem.getElementCount();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < size; i++) {
			Element el = pRootElem.getElement(i);
			// The scan stops at the first tag-12 child, so tag-2 and tag-3 children that come
			// after it are not read at all. An empty tag-12 element gets one tag-64 child.
			if (el.getTagId() == 12) {
				hasMenu = true;
				if (el.getElementCount() <= 0) {
					Element elMenu = new Element(el.getDocument(), el, 0, 0);
					elMenu.tagId = 64;

					el.childElements.add(elMenu);
				}
				break;
			} else if (el.getTagId() == 2) {
				if (el.getElementCount() <= 0) {
					continue;
				}
				int headSize = el.getElementCount();
				for (int j = 0; j < headSize; j++) {
					Element headEl = el.getElement(j);
					// For a tag-87 child with attribute 253, the file named there is resolved with
					// getUrlPath and read into sb, followed by the attribute-201 text of its first
					// child; without attribute 253 only that child text is used. Each piece ends
					// with CRLF.
					if (headEl.getTagId() == 87) {
						String src = headEl.attributes.getAttribute_Str(
								HtmlConst.attrIdToName(253), "");
						if (src.length() > 0) {
							src = getUrlPath(src);
							Utils.readTxtFile(src, sb);
							sb.append("\r\n");
							if (headEl.getElementCount() > 0) {
								String js = headEl.getElement(0).attributes
										.getAttribute_Str(HtmlConst
												.attrIdToName(201),
												"");
								if (js.length() > 0) {
									sb.append(js).append("\r\n");
								}
							}
						} else {
							if (headEl.getElementCount() > 0) {
								String js = headEl.getElement(0).attributes
										.getAttribute_Str(HtmlConst
												.attrIdToName(201),
												"");
								if (js.length() > 0) {
									sb.append(js).append("\r\n");
								}
							}
						}
						// A script written inside a comment is the script's own value (HtmlParser).
						String commented = headEl.attributes.getAttribute_Str(HtmlConst.attrIdToName(201), "");
						if (commented.length() > 0) {
							sb.append(commented).append("\r\n");
						}
					}

					// A fresh buffer per head child: tag 88 contributes its first child's
					// attribute-201 text, tag 89 the content of the file in attribute 216 resolved
					// against appid_ and pageLocation_.
					StringBuffer _cssStr = new StringBuffer();

					if (headEl.getTagId() == 88) {
						if (headEl.childElements != null
								&& headEl.childElements.size() > 0) {
							Element ep = headEl.getElement(0);
							if (ep != null) {
								_cssStr.append(ep.attributes.getAttribute_Str(
										HtmlConst
												.attrIdToName(201),
										""));
							}
						}
					}

					if (headEl.getTagId() == 89) {
						String cssLinkHref = headEl.getAttributes()
								.getAttribute_Str(
										HtmlConst
												.attrIdToName(216),
										"");

						if (cssLinkHref.trim().length() > 0) {
							String filepath = Utils.getFileFullPath(appid_,
									cssLinkHref.trim(), pageLocation_);
							if (filepath != null && filepath.length() > 0) {
								String src = FileUtil.readTxtFile(filepath,
										context);
								if (src != null && !"".equals(src)) {
									_cssStr.append(src);
								}
							}

						}
					}

					// loadCss is called once per head child, with an empty string for children
					// that are neither tag 88 nor tag 89.
					if (css_ != null) {
						css_.loadCss(_cssStr.toString());
					}

				}
			} else if (el.getTagId() == 3) {
				// Attributes 317 to 320 and 549 of the tag-3 element become the handler strings
				// run by onLoad, onStart, onStop, onDestroy and onResize; missing ones become
				// empty strings.
				onload_ = el.attributes
						.getAttribute_Str(
								HtmlConst.attrIdToName(317),
								"");
				onstart_ = el.attributes
						.getAttribute_Str(
								HtmlConst.attrIdToName(318),
								"");

				onstop_ = el.attributes
						.getAttribute_Str(
								HtmlConst.attrIdToName(319),
								"");

				ondestroy_ = el.attributes
						.getAttribute_Str(
								HtmlConst.attrIdToName(320),
								"");
				onresize = el.attributes.getAttribute_Str(
						HtmlConst.attrIdToName(549), "");
			}
		}

		String js = sb.toString();
		// With isUnLoadJs_ false a new JScript always replaces js_; with it true js_ is replaced
		// only when there is script text. The text is appended to script here, not parsed;
		// appendJs is the variant that parses.
		if (isUnLoadJs_ == false) {
			js_ = new JScript(this);
			if (js.length() > 0)
				script.append(js);
		} else {
			if (js.length() > 0) {
				js_ = new JScript(this);
				script.append(js);
			}
		}

		// A default menubar is added only to non-popup pages without a tag-12 child, and not when
		// the first tag-3 child holds a full-screen view at any depth; then showMenubar becomes
		// false and the method returns.
		if (hasMenu == false && !isPopPage_) {
			boolean isFullView = false;
			for (int i = 0; i < size; i++) {
				Element el = pRootElem.getElement(i);
				if (el.getTagId() == 3) {
					int bodySzie = el.childElements.size();
					for (int j = 0; j < bodySzie; j++) {
						Element ele = el.childElements.get(j);
						if (View.isFullScreenView(ele.getTagId())) {
							isFullView = true;
							break;
						}
						if (hasFullScreenView(ele)) {
							isFullView = true;
						}
						if (isFullView) {
							break;
						}
					}
					break;
				}
			}

			if (isFullView) {
				showMenubar = false;
				return;
			}

			// 追加默认的menubar
			Element elMenuBar = new Element(pRootElem.getDocument(), pRootElem,
					0, 0);
			elMenuBar.tagId = 12;

			Element elP = new Element(elMenuBar.getDocument(), elMenuBar, 0, 0);
			elP.tagId = 21;

			Element elMenu = new Element(elP.getDocument(), elP, 0, 0);
			elMenu.tagId = 64;

			elMenuBar.childElements.add(elP);
			elP.childElements.add(elMenu);

			pRootElem.childElements.add(elMenuBar);
		}

	}

	/**
	 * Depth-first search of ele's descendants, not ele itself, returning true at the first one
	 * View.isFullScreenView accepts.
	 */
	private boolean hasFullScreenView(Element ele) {
		int s = ele.childElements.size();
		for (int k = 0; k < s; k++) {
			Element child = ele.childElements.get(k);
			if (View.isFullScreenView(child.getTagId()) || hasFullScreenView(child)) {
				return true;
			}
		}
		return false;
	}

	// 添加js
	public void appendJs(Context context) {
		Element pRootElem = document_.getRootElement();
		int size = pRootElem.getElementCount();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < size; i++) {
			Element el = pRootElem.getElement(i);
			if (el.getTagId() == 2) {
				if (el.getElementCount() <= 0) {
					continue;
				}
				Element pElement = el.getElement(0);
				int headSize = pElement.getElementCount();
				for (int j = 0; j < headSize; j++) {
					Element headEl = pElement.getElement(j);
					if (headEl.getTagId() == 87) {
						String src = headEl.attributes.getAttribute_Str(
								HtmlConst.attrIdToName(253), "");
						if (src.length() > 0) {
							sb.append(
									FileUtil.readTxtFile(getUrlPath(src),
											context)).append("\r\n");
							if (headEl.getElementCount() > 0) {
								String js = headEl.getElement(0).attributes
										.getAttribute_Str(HtmlConst
												.attrIdToName(201),
												"");
								if (js.length() > 0) {
									sb.append(js).append("\r\n");
								}
							}
						} else {
							if (headEl.getElementCount() > 0) {
								String js = headEl.getElement(0).attributes
										.getAttribute_Str(HtmlConst
												.attrIdToName(201),
												"");
								if (js.length() > 0) {
									sb.append(js).append("\r\n");
								}
							}
						}
					}
				}
			} else if (el.getTagId() == 3) {
				onload_ = el.attributes
						.getAttribute_Str(
								HtmlConst.attrIdToName(317),
								"");
				onstart_ = el.attributes
						.getAttribute_Str(
								HtmlConst.attrIdToName(318),
								"");
				onstop_ = el.attributes
						.getAttribute_Str(
								HtmlConst.attrIdToName(319),
								"");
				ondestroy_ = el.attributes
						.getAttribute_Str(
								HtmlConst.attrIdToName(320),
								"");
				onresize = el.attributes.getAttribute_Str(
						HtmlConst.attrIdToName(549), "");
			}
		}

		String js = sb.toString();
		if (isUnLoadJs_ == false) {
			js_ = new JScript(this);
			if (js != null && js.length() > 0)
				js_.parseScript(js, false);
		} else {
			if (js != null && js.length() > 0) {
				js_ = new JScript(this);
				js_.parseScript(js, false);
			}
		}
	}

	public String getName() {
		return title_;
	}

	/**
	 * When a context is set it must be a PageActivity, whose title bar is refreshed with the new
	 * name.
	 */
	public void setName(String name) {
		title_ = name;
		if (context != null) {
			((PageActivity) context).setTitleAndBar(true);
		}
	}

	public boolean getIsTitleShow() {
		return isTitleShow;
	}

	public HtmlDocument getDocument() {
		return document_;
	}

	/**
	 * Returns null after release or for an unknown id. When several views share an id, the last
	 * one registered wins.
	 */
	public View getElementById(String id) {
		if (idMap_ == null)
			return null;

		View view = null;
		ArrayList<View> list = idMap_.get(id); // 可能后面的会有同名的id，取最后一个
		if (list != null) {
			if (list.size() > 0) {
				int index = list.size() - 1;
				view = list.get(index);
			}
		}

		return view;
	}

	/**
	 * Returns the stored list itself, or null when the name is unknown.
	 */
	public ArrayList<View> getElementsByName(String name) {
		ArrayList<View> list = nameMap_.get(name);
		return list;
	}

	/**
	 * Returns null after release or for an unknown tag; otherwise the stored list itself.
	 */
	public ArrayList<View> getElmentsByTagName(String tagName) {
		if (tagMap_ == null)
			return null;
		ArrayList<View> list = tagMap_.get(tagName);
		return list;
	}

	/**
	 * Collects one HttpReqInfo per remote image: img views with tag type 60 that are not local
	 * files, album photos whose icon is not yet cached, and report charts with tag type 93 that
	 * point to HTTP data. appid, pushidentifier and charset come from the page argument, not from
	 * this page.
	 */
	public ArrayList<HttpReqInfo> getImageRequest(HtmlPage page) {
		ArrayList<HttpReqInfo> requests = new ArrayList<HttpReqInfo>(0);
		ArrayList<View> listImg = null;
		listImg = getElmentsByTagName("img");
		ArrayList<View> listReportImg = null;
		listReportImg = getElmentsByTagName("report");
		ArrayList<View> listAlbumImg = null;
		listAlbumImg = getElmentsByTagName("album");

		if (listImg != null && listImg.size() > 0) {
			int imgCount = listImg.size();
			for (int i = 0; i < imgCount; i++) {
				View v = listImg.get(i);
				if (v != null && v.getTagType() == 60) {
					// GifImgView is tested before ImgView, so a view matching both takes the gif
					// branch.
					if (v instanceof GifImgView) {
						if (!v.isLocalFile()) {
							GifImgView gifImgView = (GifImgView) v;
							HttpReqInfo httpReqInfo = new HttpReqInfo();
							httpReqInfo.refreshImg = gifImgView;
							httpReqInfo.dlgid_ = gifImgView.viewId;
							httpReqInfo.command_ = EventObj.Command_OpenUrl;
							httpReqInfo.appid_ = page.appid_;
							httpReqInfo.picUrl = gifImgView.getSrc();
							httpReqInfo.pushidentifier_ = page.pushidentifier_;
							requests.add(httpReqInfo);
						}
					} else if (v instanceof ImgView) {
						if (!v.isLocalFile()) {
							ImgView imgView = (ImgView) v;
							HttpReqInfo httpReqInfo = new HttpReqInfo();
							httpReqInfo.refreshImg = imgView;
							httpReqInfo.dlgid_ = imgView.viewId;
							httpReqInfo.command_ = EventObj.Command_OpenUrl;
							httpReqInfo.appid_ = page.appid_;
							httpReqInfo.picUrl = imgView.getSrc();
							httpReqInfo.pushidentifier_ = page.pushidentifier_;
							requests.add(httpReqInfo);
						}
					}
				}
			}
		}
		// 请求相册中指定的图片
		if (listAlbumImg != null && listAlbumImg.size() > 0) {
			int imgCount = listAlbumImg.size();
			// 遍历视图
			for (int i = 0; i < imgCount; i++) {
				View v = listAlbumImg.get(i);
				if (v != null && v.getTagType() == 153) {
					String temppath = "";
					// 加载相册中的图片
					AlbumView albumView = (AlbumView) v;
					if (v instanceof AlbumView) {
						ArrayList<Photo> photoList = albumView.getPhotoList();
						for (int j = 0; j < photoList.size(); j++) {
							Photo p = photoList.get(j);
							// An icon's cache path is IMG_CACHEDIR plus the MD5 of the checked
							// URL. If that file exists the photo is pointed at it and no request
							// is made; otherwise a network icon is requested with its index j, and
							// reqIconIndex counts the request.
							temppath = EventObj.IMG_CACHEDIR
									+ Utils.md5(v.checkUrl(p.photoIcon));
							File iconfile = new File(temppath);
							if (iconfile.exists()) {
								p.photoIcon = temppath;
							}else{
								if (p.isIconNetImage) {
									HttpReqInfo httpReqInfo = new HttpReqInfo();
									httpReqInfo.refreshImg = albumView;
									httpReqInfo.index = j;
									httpReqInfo.dlgid_ = albumView.viewId;
									httpReqInfo.command_ = EventObj.Command_OpenUrl;
									httpReqInfo.appid_ = page.appid_;
									httpReqInfo.pushidentifier_ = page.pushidentifier_;
									httpReqInfo.picUrl = p.photoIcon;
									requests.add(httpReqInfo);
									p.reqIconIndex++;
								}
							}
						}
					}
				}
			}
		}
		if (listReportImg != null && listReportImg.size() > 0) {
			int reportCount = listReportImg.size();
			for (int i = 0; i < reportCount; i++) {
				View v = listReportImg.get(i);
				if (v != null && v.getTagType() == 93) {

					if (v instanceof PieChartView) {
						PieChartView pieChartView = (PieChartView) v;
						if (pieChartView.isHttpFile()) {
							HttpReqInfo httpReqInfo = new HttpReqInfo();
							httpReqInfo.refreshImg = pieChartView;
							httpReqInfo.dlgid_ = pieChartView.viewId;
							// Chart data uses Command_DownLoad instead of Command_OpenUrl, and
							// charset is added only when the page's charset_ is non-empty.
							httpReqInfo.command_ = EventObj.Command_DownLoad;
							httpReqInfo.appid_ = page.appid_;
							if (page.charset_.length() > 0) {
								httpReqInfo.hashMap_.add("charset", page.charset_);
							}
							httpReqInfo.picUrl = pieChartView.getHttpUrl();
							httpReqInfo.pushidentifier_ = page.pushidentifier_;
							requests.add(httpReqInfo);
						}
					} else if (v instanceof ColumnchartView) {
						ColumnchartView columnChartView = (ColumnchartView) v;
						if (columnChartView.isHttpFile()) {
							HttpReqInfo httpReqInfo = new HttpReqInfo();
							httpReqInfo.refreshImg = columnChartView;
							httpReqInfo.dlgid_ = columnChartView.viewId;
							httpReqInfo.command_ = EventObj.Command_DownLoad;
							httpReqInfo.appid_ = page.appid_;
							if (page.charset_.length() > 0) {
								httpReqInfo.hashMap_.add("charset", page.charset_);
							}
							httpReqInfo.picUrl = columnChartView.getHttpUrl();
							httpReqInfo.pushidentifier_ = page.pushidentifier_;
							requests.add(httpReqInfo);
						}
					} else if (v instanceof CurveChartView) {
						CurveChartView columnChartView = (CurveChartView) v;
						if (columnChartView.isHttpFile()) {
							HttpReqInfo httpReqInfo = new HttpReqInfo();
							httpReqInfo.refreshImg = columnChartView;
							httpReqInfo.dlgid_ = columnChartView.viewId;
							httpReqInfo.command_ = EventObj.Command_DownLoad;
							httpReqInfo.appid_ = page.appid_;
							if (page.charset_.length() > 0) {
								httpReqInfo.hashMap_.add("charset", page.charset_);
							}
							httpReqInfo.picUrl = columnChartView.getHttpUrl();
							httpReqInfo.pushidentifier_ = page.pushidentifier_;
							requests.add(httpReqInfo);
						}
					}
				}

			}
		}
		return requests;
	}

	/**
	 * Opens a batch of preference changes; endPreferenceChange redraws every view through the
	 * PageActivity context and then clears the flag.
	 */
	public void beignPreferenceChange() {
		beignPreferenceChange = true;
	}

	public void endPreferenceChange() {
		((PageActivity) context).refreshAllView();
		beignPreferenceChange = false;
	}

	/**
	 * Evaluates onload_ in js_'s global scope under the source name window.onload. If it throws,
	 * the exception message with parentheses removed is shown through a script alert, and a
	 * failure of that alert is only printed. Nothing runs when js_ is null or the handler is
	 * empty. onStart, onDestroy, onStop and onResize follow the same pattern with their own
	 * handler strings.
	 */
	public void onLoad() {
		if (js_ != null && onload_ != null) {
			if (onload_.length() > 0) {
				try {
					js_.getContext().evaluateString(js_.getGlobalObj(),
							onload_, "window.onload", 1, null);
				} catch (Exception e) {
					try {
						js_.getContext()
								.evaluateString(
										js_.getGlobalObj(),
										"alert('" + e.getMessage()
										.replace("(", "").replace(")", "") + "')",
										 "javaScript", 1, null);

					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	public void onStart() {
		if (js_ != null && onstart_ != null) {
			if (onstart_.length() > 0) {
				try {
					js_.getContext().evaluateString(js_.getGlobalObj(),
							onstart_, "window.onstart", 1, null);
				} catch (Exception e) {
					try {
						js_.getContext().evaluateString(js_.getGlobalObj(),
								"alert('" + e.getMessage().replace("(", "").replace(")", "") + "')", "javaScript",
								 1, null);

					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Needs js_, so it has to run before release, which destroys the script engine.
	 */
	public void onDestroy() {
		if (js_ != null && ondestroy_ != null) {
			if (ondestroy_.length() > 0) {
				try {
					js_.getContext().evaluateString(js_.getGlobalObj(),
							ondestroy_, "window.ondestroy", 1, null);
				} catch (Exception e) {
					try {
						js_.getContext().evaluateString(js_.getGlobalObj(),
								"alert('" + e.getMessage().replace("(", "").replace(")", "") + "')", "javaScript",
								 1, null);

					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	public void onStop() {
		if (js_ != null && onstop_ != null) {
			if (onstop_.length() > 0) {
				try {
					js_.getContext().evaluateString(js_.getGlobalObj(),
							onstop_, "window.onstop", 1, null);
				} catch (Exception e) {
					try {
						js_.getContext().evaluateString(js_.getGlobalObj(),
								"alert('" + e.getMessage().replace("(", "").replace(")", "") + "')", "javaScript",
								 1, null);

					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	public void onResize() {
		if (js_ != null && onresize != null) {
			if (onresize.length() > 0) {
				try {
					js_.getContext().evaluateString(js_.getGlobalObj(),
							onresize, "window.onresize", 1, null);
				} catch (Exception e) {
					try {
						js_.getContext().evaluateString(js_.getGlobalObj(),
								"alert('" + e.getMessage().replace("(", "").replace(")", "") + "')", "javaScript",
								 1, null);

					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	/** 得到真实地址 **/
	public String getUrlPath(String url) {
		String path;
		if (url != null
				&& (url.startsWith("http") || url.startsWith("script:")
						|| url.startsWith("sendsms:") || url.startsWith("tel:")
						|| url.startsWith("cache@")
						|| url.startsWith("imgdata:")
						|| url.startsWith("browser:") || url.startsWith("open:")
						|| url.startsWith("datasource://")
						|| url.startsWith("download@") || url.startsWith("disk:")
						|| url.startsWith("ftp://") || url.startsWith("sftp://")
						|| (url.indexOf("(") > 0 && url.indexOf(")") > 0))) {
			path = url;
		} else {
			if (url.length() <= 0) {
				path = url;
			} else {
				path = Utils.getFileFullPath(appid_, url, pageLocation_);
			}
		}
		return path;
	}

	public void setContext(Context con) {
		this.context = con;
	}

	public View getView() {
		return rootView_;
	}

	public JScript getJS() {
		return js_;
	}

	/**
	 * Drops everything the page built; afterwards getElementById and getElmentsByTagName return
	 * null. js_.onDestroyed runs before js_ is nulled.
	 */
	public void release() {
		if (idMap_ != null) {
			idMap_.clear();
			idMap_ = null;
		}

		if (nameMap_ != null) {
			nameMap_.clear();
			nameMap_ = null;
		}

		if (tagMap_ != null) {
			tagMap_.clear();
			tagMap_ = null;
		}

		if (context != null) {
			context = null;
		}

		if (css_ != null) {
			css_.clear();
			css_ = null;
		}
		if (editViewList_ != null) {
			editViewList_.clear();
			editViewList_ = null;
		}

		// Only the root's contents are cleared; document_ itself stays referenced.
		if (document_ != null && document_.getRootElement() != null) {
			document_.getRootElement().clear();
		}

		if (js_ != null) {
			js_.onDestroyed();
			js_ = null;
		}

		lastLink = null;

		this.upHdiv = null;
		this.downHdiv = null;
		this.isLoadUpHdiv = false;
		this.isLoadDownHdiv = false;
		this.isUpHDivShow = false;
		this.isDownHDivShow = false;

		WholeBodyH = 0;
		pageSv = null;
		bindMenuKeyView_ = null;
		bindBackKeyView_ = null;
	}
}
