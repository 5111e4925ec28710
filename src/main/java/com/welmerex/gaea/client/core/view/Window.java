/*
 * Keeps the ordered stack of HTML pages that one app shows, along with that app's permissions,
 * version info, session maps and database. The constructor reads the app's config.xml through
 * getAppInfo. It then opens sessions and a per-app database, unless the app is built in or a push
 * message list activity exists. handleOpenPageEvent, handlePopPageEvent and showAlert each build a
 * page and place it in htmlPages_ relative to activePageIndex_, which getActivePage, removePage
 * and handleRefreshEvent then read or move. Ordinary opened pages are built later on
 * Utils.openPageHander, and release tears all of this down.
 */
package com.welmerex.gaea.client.core.view;

import android.app.Activity;
import android.content.Context;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.PopupPageEvent;
import com.welmerex.gaea.client.core.event.RefreshEvent;
import com.welmerex.gaea.client.html.AlertPage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.PushMessageListActivity;
import com.welmerex.gaea.client.html.js.JSAudioPlayerHolder;
import com.welmerex.gaea.client.html.js.JSAudioPlayerValue;
import com.welmerex.gaea.client.html.js.JSRecordWindowValue;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.db.BasicDataBase;
import com.welmerex.gaea.client.os.db.CacheDataBase;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class Window {
    /**
     * Landscape support starts true. getAppInfo overwrites it with the config "land" attribute,
     * and for ids starting with "home_gaea" the constructor replaces it with the global setting.
     */
    public boolean supportLand =true;

	private boolean isHome_;
	public String appId_;
	/**
	 * Index into htmlPages_ of the page on screen, where -1 means no page yet. Every placement
	 * path handles a negative value by appending the page and setting the index to 0.
	 */
	private int activePageIndex_ = -1;

	public Boolean isUseNetWork_;	//false app是否有网络访问权限
	public Boolean isUseGps_; 		//false app是否有定位权限
	public Boolean isUseCamera_; 	//false app是否有相机权限
	public Boolean isUseCertificate_; //false app是否有证书认证权限
	public boolean isGpsPrompted_;	//false 是否GPS权限提示过 避免多次提示

	public String version_; //当前app版本号
	public String date_; //当前app日期
	
    /**
     * Created only for apps that get sessions and a database in the constructor; otherwise null,
     * which release tolerates.
     */
    public HashMap<String, String> stringSession_;
    public HashMap<String, String> arraySession_;
    public BasicDataBase appDataBase_;

	public Window(String appId,boolean isHome) {
		isHome_ = isHome;

		appId_ = appId;
		isUseNetWork_ = false; //false app是否有网络访问权限
		isUseGps_=false; 		//false app是否有定位权限
		isUseCamera_=false; 	//false app是否有相机权限
		isUseCertificate_=false; //false app是否有证书认证权限
		isGpsPrompted_=false;	//false 是否GPS权限提示过 避免多次提示
		version_="";
		date_="";
		// Config is read while appId_ still holds the given id, so a home window reads the config
		// of the id it was given before that id is swapped for EventObj.HOMEAPPID below.
		getAppInfo();

		// This runs after getAppInfo, so the home window gets network access even if its config
		// denied it.
		if (isHome){
			appId_ = EventObj.HOMEAPPID;
			isUseNetWork_=true;
		}
		// This also runs after getAppInfo, so for these ids the global landscape setting wins over
		// the config value.
		if(appId_.startsWith("home_gaea")){
			supportLand = Global.getGlobal().supportLandscape;
		}
		
		if(appId_!=null&&appId_.length()>0){
			 if(appId_.equalsIgnoreCase("home_gaea@welmerex")
			         ||appId_.equalsIgnoreCase("home_gaea_about@welmerex")
			         ||appId_.equalsIgnoreCase("home_gaea_help@welmerex")
			         ||appId_.equalsIgnoreCase("home_gaea_setting@welmerex")
			         ||appId_.equalsIgnoreCase("home_gaea_push@welmerex")){
			    //内置应用不创建会话和应用数据库
			}else{
				//存在push消息列表页时不创建会话和应用数据库
				for(Activity wind:AppActivityManager.getActivitys()) {
					// Returning here skips creating stringSession_, arraySession_ and
					// appDataBase_, so they stay null for the life of this window.
					if(wind instanceof PushMessageListActivity){
						return;
					}
				}
		        stringSession_ = new HashMap<String, String>(0);
		        arraySession_ = new HashMap<String, String>(0);
		        appDataBase_ =new BasicDataBase();
		        // Each app gets its own database file named after its id; for example, appId
		        // "demo" opens "demo.db3".
		        appDataBase_.open(appId_+".db3", true, "", "");
			}
		}
	}

	public boolean isHome() {
		return isHome_;
	}

	public int getActivePageIndex() {
		return activePageIndex_;
	}
	
	/**
	 * Builds the page described by event.xhtml_ and places it in htmlPages_. Returns -1 when the
	 * markup has no root element or the root is not html, and 0 otherwise. Alert pages are placed
	 * before returning. Other pages are built on Utils.openPageHander, which also starts their
	 * activity, so a 0 result does not mean the page is already in the list.
	 */
	public int handleOpenPageEvent(final OpenPageEvent event, final Context context) {
		final Element pRootElem;
		
		// The "home_default_xml" marker adds a blank page only when the window has none; if pages
		// already exist, nothing is added and 0 is returned.
		if ("home_default_xml" .equals(event.xhtml_)) {
			if (activePageIndex_ < 0){
				//空白页
				HtmlPage emptyPage = new HtmlPage(event.appId, event.pageId_, event.pageLocation_);
				emptyPage.pWindow_ = this;
				htmlPages_.add(emptyPage);
				
				if (activePageIndex_ < 0)
					activePageIndex_ = 0;
			}
		}else{

			final HtmlDocument doc =  new HtmlDocument(null);
		    doc.loadXHtml(event.xhtml_);
		    pRootElem = doc.getRootElement();
			
		    //不是完整打开页面，不允许
      if(pRootElem==null){
      	Utils.showAlert(UIbase.AlertType.ALERT_ERROR, context.getText(R.string.error).toString(), context.getText(R.string.add_xml_error).toString(), "", context, null);
      	return -1;//打开页面失败
      }
			 if (!pRootElem.getName().trim().equals("html")){
	            	Utils.showAlert(UIbase.AlertType.ALERT_ERROR,  context.getText(R.string.error).toString(), context.getText(R.string.html_format_error).toString(),"", context,null);
	                return -1;
			 }
		 // The root attribute read here picks the path: "alert" places an AlertPage at once, "pop"
		 // (or a pop winType_) builds a sized popup page, and anything else builds a normal page.
		 final String type = pRootElem.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(204), "");
			if("alert".equalsIgnoreCase(type)) {
	    		AlertPage alertPage = new AlertPage(event.appId, event.pageId_, event.pageLocation_, event.target_);
				alertPage.pWindow_ = this;
	    		if (!alertPage.loadXhtml(doc, false, context)) {
	    			return -1;
	    		}
	    		alertPage.pageType_ = "pagealert";
	    		// An id carried by the event wins. Otherwise a non-empty winPush_ makes
	    		// Utils.getPushidentifier supply a fresh one, and with neither the page gets none.
	    		// Normal pages follow the same rule below.
	    		if(event.pushidentifier_!=null&&event.pushidentifier_.length()>0){
	    			alertPage.pushidentifier_ = event.pushidentifier_;
	    		}else if(event.winPush_.length()>0){
	    			alertPage.pushidentifier_ = Utils.getPushidentifier();
	    		}
	    		if (activePageIndex_ < 0) {
	    			htmlPages_.add(alertPage);
	    			activePageIndex_ = 0;
	    		}
	    		else {
					// target_ picks the slot: 0 replaces the active page, 1 takes the slot after
					// it, 2 the slot before it (0 when active is 0), and 3 appends; other values
					// fall back to the active slot. Example: with three pages and active 2, target
					// 1 gives index 3, which is not below the size, so the alert is appended and
					// becomes active 3.
					int index = activePageIndex_;
					switch (event.target_){
					case 0:
						index = activePageIndex_ ;
						break;
					case 1:
						index = activePageIndex_ + 1;
						break;
					case 2:	
						
						if (activePageIndex_ < 1){
							index = 0;
						}else{
							index = activePageIndex_ - 1;
						}
						break;
					case 3:
						index = htmlPages_.size();
				
					}

					// Any index at or past the end appends, so targets 1 and 3 never go out of
					// range. An existing slot is overwritten with set, and the page replaced there
					// is not released.
					if (index >= htmlPages_.size()){
						htmlPages_.add(alertPage);
					}else{
						htmlPages_.set(index, alertPage);
					}
					activePageIndex_ = index;
				}
		    			return 0;
	    	}
			
  		
	    	// Page construction is deferred to this handler, so doc, pRootElem and type are
	    	// captured as finals. activePageIndex_ is read when the runnable runs, not when the
	    	// event arrived.
	    	Utils.openPageHander.post(new Runnable(){
    			public void run(){
  		 
        HtmlPage htmlPage;
       if ("pop".equalsIgnoreCase(type) || "pop".equalsIgnoreCase(event.winType_)) {
       	event.winType_ = "pop";
       	htmlPage = new HtmlPage(event.appId, event.pageId_, event.pageLocation_);
          
           // The popup size style comes from the root attribute first, then from event.popupStyle,
           // and is empty otherwise.
           String popstyle = pRootElem.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(238), "");
           if(popstyle==null||popstyle.length()==0){
           	popstyle = event.popupStyle;
           }
           if(popstyle==null||popstyle.length()==0){
           	popstyle = "";
           }
           
           int ScreenW = 0;
           int ScreenH = 0;
           Size size = new Size(ScreenW, ScreenH);
           ScreenW = Global.screenWidth_;
           ScreenH = Global.screenHeight_;
           size = Utils.getWidthAndHeightByStyle(popstyle, ScreenW, ScreenH);
           
          // When the style yields no positive size, each side defaults to three quarters of the
          // screen, and any side larger than the screen is clamped to it. Example: on a 1080x1920
          // screen an empty style gives 810x1440.
          if (size.width_ <= 0){
          	size.width_ = ScreenW * 3 / 4;    
          }
          if (size.width_ > ScreenW){
              size.width_ = ScreenW;
          }
          if (size.height_ <= 0){
          	size.height_ = ScreenH * 3 / 4;    
          }
          if (size.height_> ScreenH){
              size.height_ = ScreenH;
          }
          
          // The global resolution is switched to the popup size while the markup loads, so layout
          // inside loadXhtml measures against the popup. It is then restored from these saved
          // values, and the restore must follow the load or later pages would lay out at popup
          // size.
          int widthBak = Global.screenWidth_;
          int heightBak = Global.screenHeight_;
          Global.getGlobal().changeResolution(true, size.width_, size.height_, context);
          
           if (!htmlPage.loadXhtml(doc, false, context)) {
    	        	Utils.showAlert(UIbase.AlertType.ALERT_ERROR, context.getText(R.string.error).toString(), context.getText(R.string.add_xml_error).toString(), "", context, null);
    	        }
           htmlPage.pageType_ = "pagepop";
           
           Global.getGlobal().changeResolution(true, widthBak, heightBak, context);
           
           
       } else {
           	htmlPage= new HtmlPage(event.appId, event.pageId_, event.pageLocation_);  
           	//传递预览图像数据
           	if(event.previewImgData_.size() >0){
           		// Preview image bytes are copied into a new stream owned by the page. An
           		// IOException is only printed, and the page is still opened.
           		htmlPage.previewImgdata_ = new ByteArrayOutputStream();
           		try {
					event.previewImgData_.writeTo(htmlPage.previewImgdata_);
				} catch (IOException e) {
					e.printStackTrace();
				}
           	}
           
           
            //设置一体化上报视图的状态
           if (event.reportType_ != -1 && event.reportView_ != null) {
              	// The report view is handed over only when the event carries a report type other
              	// than -1 along with a view.
              	htmlPage.reportView_ = event.reportView_;
           }

           if (!htmlPage.loadXhtml(doc, false, context)) {
    	        	Utils.showAlert(UIbase.AlertType.ALERT_ERROR, context.getText(R.string.error).toString(), context.getText(R.string.add_xml_error).toString(), "", context, null);
    	        }
            
            htmlPage.pageType_ = "pagenormal";
            if("pushlist".equalsIgnoreCase(event.winType_))
            	htmlPage.pageType_ = "pagepushlist";
       	
       }

        // The page's unique identifier comes from a root attribute and is empty when that
        // attribute is absent.
        String pageid = pRootElem.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(228), "");
        htmlPage.pageUniqueIdentifier_ = pageid;
        
    	//设置页面参数
    	if(event.pageParameters_ != null){
            htmlPage.pageParameters_ = event.pageParameters_;
    	}
    	
		//是否是push页面
		if(event.pushidentifier_!=null&&event.pushidentifier_.length()>0){
    		htmlPage.pushidentifier_ = event.pushidentifier_;
    	}else if(event.winPush_.length()>0){
    		htmlPage.pushidentifier_ = Utils.getPushidentifier();
    	}
       
        if(event.isOpenAppDefaultSrc_){
        	htmlPage.isOpenAppDefaultSrc_ = true;
        }
        
        htmlPage.pWindow_ = Window.this;
        if (activePageIndex_ < 0){
            htmlPages_.add(htmlPage);
        	activePageIndex_ = 0;
        }else{
			// This uses the same slot rule as for alerts, but an existing slot is replaced by a
			// remove and then an add at the same index, which leaves the list size unchanged.
			int index = activePageIndex_;
			switch (event.target_)
			{
				case 0:
					index = activePageIndex_ ;
					break;
				case 1:
					index = activePageIndex_ + 1;
					break;
				case 2:	
					
					if (activePageIndex_ < 1)
						index = 0;
					else
						index = activePageIndex_ - 1;
					break;
				case 3:
					index = htmlPages_.size();
			
			}

			if (index >= htmlPages_.size()){
				htmlPages_.add(htmlPage);
			}else{
				htmlPages_.remove(index);
				htmlPages_.add(index, htmlPage);
			}
			activePageIndex_ = index;
        }
					
        	// The activity started depends on whether the loaded page set previewimage. Both calls
        	// receive the updated activePageIndex_, so the new activity shows the page just
        	// placed.
        	if(htmlPage.previewimage){
				ActivityUtil.startImageActivity(context, event.target_, activePageIndex_);
			}else{
				ActivityUtil.startNewActivity(context, activePageIndex_, event.target_, event.winType_, event.popupStyle);
			}

    			}
    		});
		}
		
		
		return 0;
	}


	/**
	 * Synchronous path for popups raised by a PopupPageEvent. The page keeps the clicked module
	 * and is placed with the same target rule, overwriting an existing slot with set. Returns -1
	 * only when loadXhtml fails, leaving the list untouched.
	 */
	public int handlePopPageEvent(PopupPageEvent event, Context context) {
		HtmlPage htmlPage;
        htmlPage= new HtmlPage(event.appid_, event.pageid_, event.pageLocation_);  
        // isPopPage_ is what lets handleRefreshEvent drop this page and refresh the one beneath
        // it.
        htmlPage.isPopPage_ = true;
        if(event.isSys_){
            htmlPage.isSysPop_ = true;
        }else{
            htmlPage.isSysPop_ = false;
        }
        htmlPage.clickModule_ = (View) event.clickModule_;
        
		if (!htmlPage.loadXhtml(event.xhtml, false, context)) {
			return -1;
		}
	    
		if (activePageIndex_ < 0){
            htmlPages_.add(htmlPage);
        	activePageIndex_ = 0;
        }else{
			int index = activePageIndex_;
			switch (event.target)
			{
				case 0:
					index = activePageIndex_ ;
					break;
				case 1:
					index = activePageIndex_ + 1;
					break;
				case 2:	
					
					if (activePageIndex_ < 1)
						index = 0;
					else
						index = activePageIndex_ - 1;
					break;
				case 3:
					index = htmlPages_.size();
			
			}

			if (index >= htmlPages_.size()){
				htmlPages_.add(htmlPage);
			}else{
				htmlPages_.set(index, htmlPage);
			}
			activePageIndex_ = index;
        }
					
		return 0;
	}
	
	/**
	 * Builds an AlertPage from the given text rather than from markup and places it just after the
	 * active page, overwriting whatever was there. Returns -1 without adding a page when no page
	 * is active or msg is null, and 0 otherwise.
	 */
	public int showAlert(UIbase.AlertType itype, String title, String msg, String nextAction, Context context, JsCallBack callBackInfo, String cancelNextAction){
		if (activePageIndex_ < 0){
			return -1;
			}

		if (msg == null || msg.length() < 0){
			return -1;
		}

		
		AlertPage alertPage = new AlertPage();

		alertPage.iType_ = itype;
		alertPage.title_ = title;
		alertPage.msg_ = msg;
		alertPage.pageType_ = "pagealert";
		if (cancelNextAction !=null && cancelNextAction.length() >0)
		 alertPage.cancelNextAction_= cancelNextAction;
		// "showlicense" is a marker, not a link: it sets isLicenseShow_ and is kept out of
		// nextActions_, while any other non-null action becomes a single link.
		if(nextAction != null && "showlicense".equalsIgnoreCase(nextAction)) {
			
			alertPage.isLicenseShow_= true;
		}
		
		if (nextAction !=null && !"showlicense".equalsIgnoreCase(nextAction)) {
			AttributeLink attributeLink = new AttributeLink(nextAction, (short) 1);
			alertPage.nextActions_.add(attributeLink);
		}

		alertPage.callBackInfo_ = callBackInfo;
		// create runs before placement, so the alert is fully built when it becomes the active
		// page.
		alertPage.create(context);

		if (activePageIndex_ < 0) {
			htmlPages_.add(alertPage);
			activePageIndex_ = 0;
		}
		else {
			// Example: with pages 0 and 1 and active 1, the index is 2, so the alert is appended;
			// with active 0, it overwrites page 1.
			int index = activePageIndex_;
			index = activePageIndex_ + 1;

			if (index >= htmlPages_.size()){
				htmlPages_.add(alertPage);
			}else{
				htmlPages_.set(index, alertPage);
			}
			activePageIndex_ = index;
		}

		return 0;
	}

	/**
	 * Returns null when no page is active; otherwise returns the page at activePageIndex_.
	 */
	public HtmlPage getActivePage() {
		return activePageIndex_ == -1 ? null : htmlPages_.get(activePageIndex_);
	}

	/**
	 * Needs at least one page in the list; on an empty list, ArrayList.get throws
	 * IndexOutOfBoundsException.
	 */
	public HtmlPage getFirstPage() {
		return htmlPages_.get(0);
	}

	public void removePage(HtmlPage htmlPage) {
		if (htmlPage == null || htmlPages_.size() <= 0){
			return;
		}

		int index = htmlPages_.indexOf(htmlPage);
		if (index >= 0){
			htmlPages_.remove(htmlPage);
			// The active index drops by one when the removed page was the active one or below
			// it, so it stays on the same page. Removing the only page leaves -1. The page itself
			// is not released here.
			if (index <= activePageIndex_)
				activePageIndex_--;
		}
	}
	
	/**
	 * 处理局部刷新事件
	 * @param rEvent
	 * @param context
	 */
	public boolean handleRefreshEvent(RefreshEvent rEvent, Context context) {
		// Applies a partial refresh to the active page and asks Utils.refreshActivity to redraw
		// that index. Returns false when no page is active, the page is null, or the page reports
		// that nothing was refreshed.
		if (activePageIndex_ < 0){
			return false;
		}

		HtmlPage htmlPage = htmlPages_.get(activePageIndex_);
		if (htmlPage == null){
			return false;
		}
		// A pop page on top is removed and released first, so the refresh goes to the page under
		// it. If it was the only page, the index becomes -1 and false is returned.
		if(htmlPage.isPopPage_){
			htmlPages_.remove(htmlPage);
			htmlPage.release();
			--activePageIndex_;
			if(activePageIndex_<0){
				return false;
			}
			htmlPage = htmlPages_.get(activePageIndex_);
		}
		if(htmlPage.handleRefreshEvent(rEvent, context)){
			Utils.refreshActivity(context, activePageIndex_);
			return true;
		}
		
		return false;
	}
	
	/**
	 * The window's ordered page stack, handed out by reference through getHtmlPages, so callers
	 * that change it must keep activePageIndex_ within its bounds.
	 */
	public ArrayList<HtmlPage> htmlPages_ = new ArrayList<HtmlPage>(0);

	public ArrayList<HtmlPage> getHtmlPages() {
		return htmlPages_;
	}
	

	
	/**
	 * Reads the app's config.xml, resolved by Utils.getSysFilePath, and fills version_, date_ and
	 * the access flags. Nothing changes when appId_ is null or empty, the file is missing or
	 * empty, or parsing returns null.
	 */
	public void getAppInfo() {
		if(appId_!=null&&appId_.length()>0){
	        StringBuffer path = new StringBuffer(30);
	        // The path is built with backslash separators; for example, appId "demo" gives
	        // "apps\demo\config.xml" before resolution.
	        path.append("apps").append("\\");
	        path.append(appId_);
	        path.append("\\config.xml");

	        String configXmlFilePath = Utils.getSysFilePath(path.toString() );
	        
    		File f_servicexml = new File(configXmlFilePath);
    		
    		if(f_servicexml.exists() && f_servicexml.length()>0){
    			
    			DomElement appDomElement =  DomParser.parseXmlFile(configXmlFilePath, null);
    			if(appDomElement==null)return;
    			
    			DomElement DomVerSion =  appDomElement.selectChildNode("version"); 
    			if(DomVerSion != null) {
    				version_ =  DomVerSion.getText();
    			}
    			
    			DomElement DomDate =  appDomElement.selectChildNode("date"); 
    			if(DomDate != null) {
    				date_ =  DomDate.getText();
    			}
    			
    			// Each access flag is true only when its attribute equals "true" ignoring case.
    			// When there is no access node, the constructor's defaults stay: every flag false
    			// and supportLand true.
    			DomElement AccessDom =  appDomElement.selectChildNode("access"); 
    			if(AccessDom != null) {
    				isUseNetWork_ =AccessDom.getAttribute("network").equalsIgnoreCase("true");//false app是否有网络访问权限
    				isUseGps_=AccessDom.getAttribute("gps").equalsIgnoreCase("true");//false app是否有定位权限
    				isUseCamera_=AccessDom.getAttribute("camera").equalsIgnoreCase("true");//false app是否有相机权限
    				isUseCertificate_=AccessDom.getAttribute("certificate").equalsIgnoreCase("true");//false app是否有证书认证权限
    				supportLand = AccessDom.getAttribute("land").equalsIgnoreCase("true");
    			}
    			
    			appDomElement.release();
    		}
	         
		}
 	}

	/**
	 * Tears down app state in this order: the shared cache database, the static recorder and audio
	 * player, the app database, the session maps, then every page from last to first. htmlPages_
	 * is set to null at the end, so any later call that touches the page list throws
	 * NullPointerException.
	 */
	public void release() {
		CacheDataBase.closeDB();
		// The recorder holder is static; recording is stopped if it is active, and the holder is
		// cleared either way.
		if(JSRecordWindowValue.recordwindowholder != null){
			if(JSRecordWindowValue.recordwindowholder.isRecord()){
				JSRecordWindowValue.recordwindowholder.stopRecord();
			}
			JSRecordWindowValue.recordwindowholder = null;
		}
		
		// The player is stopped and released only while running or paused; in any other state the
		// holder is just dropped.
		if(JSAudioPlayerValue.audioplayerholder != null){
			if(JSAudioPlayerValue.audioplayerholder.getStatus() == JSAudioPlayerHolder.MEDIA_RUNNING || JSAudioPlayerValue.audioplayerholder.getStatus() == JSAudioPlayerHolder.MEDIA_PAUSED){
				JSAudioPlayerValue.audioplayerholder.stop();
				JSAudioPlayerValue.audioplayerholder.release();
			}
			JSAudioPlayerValue.audioplayerholder = null;
		}
		
		if(appDataBase_!=null){
			appDataBase_.close();
		}
		
		if(stringSession_ != null) {
			stringSession_.clear();
			stringSession_ = null;
		}
		if(arraySession_ != null) {
			arraySession_.clear();
			arraySession_ = null;
		}
		
		if (htmlPages_ == null) return;
		// Walking from the end means each remove(i) shifts no element that is still to be visited.
		for(int i = htmlPages_.size() - 1; i >= 0; --i) {
			HtmlPage page = htmlPages_.get(i);
			if(page != null) {
				 page.release();
			}
			htmlPages_.remove(i);
		}
		htmlPages_ = null;
		isGpsPrompted_ = false;
	}
	

}
