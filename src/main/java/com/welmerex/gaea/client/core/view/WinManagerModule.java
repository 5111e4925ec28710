package com.welmerex.gaea.client.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.base.AppDesktop;
import com.welmerex.gaea.client.core.event.AlertShowEvent;
import com.welmerex.gaea.client.core.event.CloseAllApplicationEvent;
import com.welmerex.gaea.client.core.event.ClosePushidentifierEvent;
import com.welmerex.gaea.client.core.event.ConnectStateEvent;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.GetImageRspEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.PopupPageEvent;
import com.welmerex.gaea.client.core.event.RefreshEvent;
import com.welmerex.gaea.client.core.event.SendCloseAppMsgEvent;
import com.welmerex.gaea.client.core.event.SendExitClientMsgEvent;
import com.welmerex.gaea.client.core.logic.UrlUtil;
import com.welmerex.gaea.client.html.AlertPage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.BaseActivity;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.html.activity.PopPageActivity;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.manager.SwitchAppManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.WidgetItem;

import java.io.File;
import java.util.ArrayList;

/**
 * 多窗口管理器模块
 */
public class WinManagerModule extends Module {
	/**
	 * Not read or written anywhere in this class; kept as public state for other code to use.
	 */
	public boolean isInitHome_ = false;
	/**
	 * Index into windows_ of the window that receives refresh, alert, image and same-window open
	 * or popup events; -1 means none, and each reader checks it against the list size first.
	 */
	public int activeWindowIndex_ = -1;
	/**
	 * Set to 0 on init; not read in this class.
	 */
	public int showView_ = 0;
	public boolean isOpenFile_=false;
	/**
	 * Windows in stacking order; after init, the home window sits at index 0, and later windows
	 * are appended at the end.
	 */
	public ArrayList<Window> windows_ = new ArrayList<Window>(0);	// 总的窗口列表
	

	@Override
	public boolean handleEvent(EventObj msg, Context context) {
		// Events that do not return from their own case fall through to the final return true, so
		// the caller sees them as handled.
		int eventType = msg.getEventType();
		switch (eventType) {
		case EventObj.MEVENT_INIT:{		//开启HOME
			// Init creates the home window and makes it active at index 0; a second init event
			// would append another home window.
			showView_ = 0;
			Window home = new Window(EventObj.HOMEAPPID,true);
			activeWindowIndex_ = 0;
			windows_.add(home);
			initialMap(context);
		}
			break;
		case EventObj.MEVENT_CONNECTSTATE:
			{
				ConnectStateEvent state = (ConnectStateEvent)msg;
				processHttpStateEvent(state);
			}
			break;
		case EventObj.MEVENT_GETIMAGERSP: // 图片返回
			// The result of the image handler is returned as is, and that handler returns false on
			// every path.
			GetImageRspEvent grspseven = (GetImageRspEvent) msg;
			return handleGetImageRsp(grspseven);
		case EventObj.MEVENT_ALERT_SHOW: {
				AlertShowEvent smeven = (AlertShowEvent) msg;
				// The alert goes to the active window only; with no active window or a null
				// context nothing is shown.
				showAlert(smeven.itype_, smeven.title_, smeven.msg_, smeven.script_, context, null, smeven.cancelNextAction_);
			}
			break;
		case EventObj.MEVENT_OPENPAGE: { // 打开PAGE
			OpenPageEvent oppgEvent = (OpenPageEvent) msg;
			handleOpenPage(oppgEvent, context);
		}
			break;
		case EventObj.MEVENT_POPUP_PAGE: {	//弹出PAGE
			PopupPageEvent popEvent = (PopupPageEvent) msg;
			// Popup events always report handled, whatever handlePopPage returns.
			handlePopPage(popEvent, context);
			return true;
			}
		case EventObj.MEVENT_EXECUTESCRIPT: // 执行脚本
			ExecuteScriptEvent request = (ExecuteScriptEvent) msg;
			StringBuffer param = new StringBuffer();
			UrlUtil.parseUrl(request.script_, param);
			if(request.script_.startsWith("script:")){
				
			}
			
			break;
		case EventObj.MEVENT_REFRESH :{
			// A stale or negative active index drops the refresh, which then falls through to
			// return true.
			if(activeWindowIndex_ < 0 || windows_.size() <= activeWindowIndex_)
			{
				break;
			}
			Window win = windows_.get(activeWindowIndex_);
			return win.handleRefreshEvent((RefreshEvent) msg, context);
		}
		case EventObj.MEVENT_CLOSEALLAPPLICATIONEVENT:{
			// Exit flags and the setting list are passed straight through; which windows close is
			// decided in closeAllApplication.
			CloseAllApplicationEvent event = (CloseAllApplicationEvent)msg;
			closeAllApplication(event.isExitClient_,event.isExitApp_,event.setList_,context);
		}
			break;
		case EventObj.MEVENT_EXIT:
			// Process exit is delegated to the activity manager; no window state is cleared here.
			AppActivityManager.doExit();
			break;
		case EventObj.MEVENT_CLOSEPUSHIDENTIFIEREVENT:
		{
			ClosePushidentifierEvent cpl = (ClosePushidentifierEvent)msg;
			closePushidentifierEvent(cpl);
			break;
		}
		case EventObj.MEVENT_CLOSEPAGE:
			
			// Closing a page needs the calling activity as context; with null context nothing
			// happens and the event still reports handled.
			if(context!=null){
				
				for(int i=0; i<windows_.size(); i++)
				{
					Window win = windows_.get(i);
					// A null window entry or a null page ends handling with false, and the calling
					// activity is then not finished.
					if(win == null)
						return false;
					// The context must be a PageActivity, or this cast throws ClassCastException.
					HtmlPage page = ((PageActivity)context).page;
					if(page == null)
						return false;
					// Windows are matched to the closing page by app id, ignoring case, and only a
					// window with a non-null app id can match.
					if(win.appId_!=null&&page.appid_!=null&&win.appId_.equalsIgnoreCase(page.appid_))
					{
						for (int m = win.getHtmlPages().size()-1; m >= 0; m--) {//判断窗口中是否存在该page
							HtmlPage htmlPage = win.getHtmlPages().get(m);
							if(htmlPage.appid_.equalsIgnoreCase(page.appid_))
							{
						// The matching window is moved to the end of the list before the page is
						// closed.
						Window tmpwin = windows_.remove(i);
						windows_.add(tmpwin);
						ArrayList<HtmlPage> htmlPages = win.getHtmlPages();
						// indexOf uses identity or equals on the page itself, so a page with the
						// same app id that is not in this window gives -1 and nothing is closed.
						int index = htmlPages.indexOf(page);
						if(index >= 0){
							closeActiveWindowAndPage(win, page, context);
							if(page.context !=null)
								((PageActivity)page.context).release(true);
							
							
							// When the closed page had a page below it (index > 0), that page's
							// activity may be relaunched with its index as "pageIndex". Example:
							// closing index 2 checks the page at index 1.
							if(index > 0 ){
								index = index-1;
								if(index>=0){
									HtmlPage tPage = htmlPages.get(index);
									if(tPage.context == null
											||((Activity)tPage.context).isFinishing()){
										
										// instanceof is false for a null context, so a relaunch
										// happens only when the lower page's activity exists but
										// is finishing.
										if(tPage.context instanceof PopPageActivity){
											Intent it = new Intent(context, PopPageActivity.class);
											it.putExtra("pageIndex" ,index);
											context.startActivity(it);
										}else if(tPage.context instanceof BaseActivity
												){
											Intent it = new Intent(context, BaseActivity.class);
													it.putExtra("pageIndex" ,index);
													it.putExtra("isfirstLoad",false);
												context.startActivity(it);	
										}
										}
								}
							}
							
									}
									// Only the first matching page in a window is handled; the
									// outer loop then goes on to the next window.
									break;
							
									}
								}
							}
					}
					
					((Activity)context).finish();
				
				return true;
				
			}
			break;
		}
		return true;
	}

	/**
	 * 关闭所有app
	 * @param isExitClient
	 * @param isExitApp
	 * @param setlist
	 *@param context activity context
	 */
	private void closeAllApplication(boolean isExitClient, boolean isExitApp,
			ArrayList<String> setlist,Context context) {
		// Windows are walked from the end down to index 1, so index 0 (home after init) is never
		// closed here.
		int windowSize = windows_.size();
		HtmlPage htmlPage = null;
		if(context instanceof PageActivity){
			htmlPage = ((PageActivity)context).page;
		}
		for (; windowSize > 1; windowSize--) {//从最后一个app遍历到第二个app
				Window window = windows_.get(windowSize - 1);
				// The setting and register apps and the home app are skipped and keep their
				// windows.
				if("home_gaea_setting@welmerex".equals(window.appId_) ||"home_gaea_register@welmerex".equals(window.appId_))
					continue;
				if(EventObj.HOMEAPPID.equals(window.appId_))
					continue;
				
				// Every window is judged by the calling activity's page, not its own; with a
				// non-PageActivity context or a page opened from its default source, nothing is
				// closed.
				if(htmlPage!=null&&!htmlPage.isOpenAppDefaultSrc_){
					if(isExitApp)
					{
						SendCloseAppMsgEvent event = new SendCloseAppMsgEvent(window.appId_);
						event.setList_ = setlist;
						aSend(3, event, context);
					}
					
					// Activities are finished from the top page down, and a failure on one page is
					// logged and does not stop the rest.
					for(int i=window.getHtmlPages().size()-1;i>=0;i--)
					{
						try {
							((PageActivity)window.getHtmlPages().get(i).context).finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					window.release();
					windows_.remove(window);
					// Walking downward keeps lower indexes valid after removal. The active index
					// drops once per closed window: [home, A, B] with active 2 ends with active 0.
					activeWindowIndex_--;
					FileUtil.deletSwichAppData(window);
					resetCurrentWidgetItem();
				}
		}
		// The exit message is sent only when a non-empty session cookie is set.
		if(isExitClient)
		{
			//向服务器发送退出客户端消息
			if(Global.getGlobal().setCookie_!=null&&Global.getGlobal().setCookie_.length()>0)
			{
				SendExitClientMsgEvent event = new SendExitClientMsgEvent();
				event.setList_ = setlist;
				aSend(3, event, context);
			}
		}
	}

	public  boolean handleGetImageRsp(GetImageRspEvent event){
		
		if(activeWindowIndex_ < 0 ||windows_.size() <= activeWindowIndex_){
			return false;
		}
		
		Window win = windows_.get(activeWindowIndex_);
		
		// A window with no active page ignores the image, even if the page is still in its list.
		int activePageIndex_ = win.getActivePageIndex();
		if(activePageIndex_<0)
			return false;
		
		ArrayList<HtmlPage> htmlPages_ = win.getHtmlPages();
		boolean flag = false;
		// The search goes from the top page down and needs the same unique identifier and the same
		// page instance; a null entry stops the search with false.
		for(int i= htmlPages_.size()-1;i>=0;i--){
			HtmlPage Page = htmlPages_.get(i);
			if(Page == null)
				return false;
			if(Page.uniqueIdentifier_ ==
					event.htmlPageUniqueIdentifier_){
				HtmlPage pPage = Page;
				if(pPage == event.HtmlPage_){
					flag = true;
					break;
				}
			}
		}
		if(!flag)
			return false;

		if(event.ctrlView_!=null){
			event.ctrlView_.setImageBody(event.image_.toByteArray());
			// The image buffer is dropped once its bytes have been handed to the view.
			event.image_ = null;
		}
		return false;
		
	}
	
	public int handleOpenPage(OpenPageEvent event,Context context) {
		
		// An empty page location is replaced with the path FileUtil builds from an empty name.
		if(event.pageLocation_.length()<=0){
			event.pageLocation_ = FileUtil.getFilePath("");
		}
		// This test uses endsWith on the home id, so an appId that matches its tail is treated as
		// home and skips the lookup.
		if(event.appId!=null&&!EventObj.HOMEAPPID.endsWith(event.appId)&&!event.isNewWindow_&&
				event.appId.length()>0){
			//查找该应用是否已在某个窗口中打开
			boolean isFindApp = false;
			// Any page of any window with the same app id, ignoring case, counts as found; a push
			// page anywhere also counts as found.
			for(int i=windows_.size()-1;i>=0;i--){
				Window win = windows_.get(i);
				for(int j=win.getHtmlPages().size()-1;j>=0;j--){
					HtmlPage page = win.getHtmlPages().get(j);
					if(page.appid_!=null&&page.appid_.length()>0&&page.appid_.equalsIgnoreCase(event.appId)){
						isFindApp = true;
						break;
					}
					//推送页面特殊处理
	                if("home_gaea_push@welmerex".equalsIgnoreCase(page.appid_))
	                {
                        isFindApp = true;
                        break;
	                }
				}
			}
			//应用未打开，在新窗口中打开
			if(!isFindApp){
				event.isNewWindow_ = true;
			}
		}
		if (event.isNewWindow_) {
			// With open types 1 and 2 a new-window request opens nothing and ends at return -1.
			if (event.openType_ != 1 && event.openType_ != 2) { // 默认在新窗口中打开新app
				Window newWindow = new Window(event.appId,false);
				newWindow.appId_ = event.appId;
				// A window whose first page fails to open is never added and the active index
				// stays as it was.
				if(newWindow.handleOpenPageEvent(event, context) == -1)
					return -1;
				windows_.add(newWindow);
				if(windows_.size()>0)
					activeWindowIndex_=windows_.size()-1;
			}
		} else {
			if(activeWindowIndex_ < 0 ||windows_.size() <= activeWindowIndex_)
				return -1;
			Window win = windows_.get(activeWindowIndex_);
			// Opening a page without an app id in the home window tags it with the home app id.
			if(win.isHome() && (event.appId == null || event.appId.length()==0)){
				event.appId = EventObj.HOMEAPPID;
			}
			
			return win.handleOpenPageEvent(event, context);
		}
		return -1;
	}

	public void processHttpStateEvent(ConnectStateEvent state) {
		
		
	}

	public void refreshHomeView() {
	}

	public ArrayList<Window> getWindows() {
		return windows_;
	}

	public Window getActiveWindow() {
		// Returns null rather than throwing when the active index is out of range.
		return activeWindowIndex_>=0&&windows_.size()>activeWindowIndex_?
		windows_.get(activeWindowIndex_):null;
	}
	public int getWindowsCount(){
		return windows_.size();
	}

	public void initialMap(Context context) {
	}

	public Window getHomeWindow() {
		// Returns null whenever there is no active window, even if a home window is still in the
		// list; a window with a null app id throws on the compare.
		if(activeWindowIndex_ >= 0){
			for(int i=0;i<windows_.size();i++){
				Window win = windows_.get(i);
				if (win.appId_.equalsIgnoreCase(EventObj.HOMEAPPID)) {
					return win;
				}
			}
		}else{
			return null;
		}
		return null;
	}


	/**
	 * 从窗口中移除页面，窗口只剩该页面时关闭窗口
	 */
	public void closeActiveWindowAndPage(Window win, HtmlPage page,
			Context context) {
		
	    win.removePage(page);
		// When no page is left, the whole window is released and removed. (The active index
		// is no test: a page opened in its parent's slot is active at 0 below its opener.)
		if (win.getHtmlPages().isEmpty()) {
			win.release();
			// The server is told to close the app unless the last page had a non-empty push
			// identifier and was not a push list page.
			if(page.pushidentifier_ !=null 
					&&page.pushidentifier_.length() != 0 &&
					(!page.pageType_.equalsIgnoreCase("pagepushlist"))){
			}else{
				//只有一个Page 时，通知服务器关闭服务
				SendCloseAppMsgEvent event = new SendCloseAppMsgEvent(win.appId_);
				aSend(3, event, context);
			}
			// The entry at the active index is removed, not win by identity, and the index drops
			// by one even when nothing was removed.
			if(activeWindowIndex_ >= 0 && windows_.size()>activeWindowIndex_)
				windows_.remove(activeWindowIndex_);
			activeWindowIndex_ = activeWindowIndex_-1;
			FileUtil.deletSwichAppData(win);
			//clear bar menu
			resetCurrentWidgetItem();
		}
	}
	
	public void closeActivePage(Window win, HtmlPage page) {
		win.removePage(page);
	}

	public void closeAllActivePage(Window win, boolean isNeed, Context context ) {
		/*通知服务器关闭服务*/
		SendCloseAppMsgEvent event = new SendCloseAppMsgEvent(win.appId_);
		// The close message is sent before any activity is finished.
		aSend(3, event, context);
		
		// Pages are taken from the top down, releasing and finishing each live activity before
		// removing the page.
		for(int i =win.htmlPages_.size()-1; i >=0; i--){
			Context ct = win.htmlPages_.get(i).context;
			if(ct != null){
				((PageActivity)ct).release(true);
				((Activity)ct).finish();
			}
			win.removePage(win.htmlPages_.get(i));
		}
		//win.htmlPages_ 为空。
		win.release();
		windows_.remove(win);
		activeWindowIndex_--;
		// isNeed decides whether the app's switch data is deleted and the menu bar item reset.
		if(isNeed) {
			FileUtil.deletSwichAppData(win);
			//clear menu bar 
			resetCurrentWidgetItem();
		}
		win.release();
	}

	/**
	 * 移除所有alertPage，并关闭除最上层页面外的其他页面
	 * 返回最上层页面
	 */
	public HtmlPage closeAllActivePageButTopPage(Window win, Context context) {
		// Holds the index of the top non-alert page. Example: [P0, P1, Alert2] removes Alert2
		// (index 1 now), keeps P1 as the result, and finishes P0.
		int secondTop_ = win.htmlPages_.size()-1; // 最上层page的位置
		// 从win的所有页面中移除
		HtmlPage resPage = null;
		for (int index = win.htmlPages_.size()-1; index >=0; index--) {
			HtmlPage parentPage = win.htmlPages_.get(index);
			Context ct = parentPage.context;
			if(parentPage instanceof AlertPage){
			    secondTop_--;
			    win.removePage(parentPage);
            }
            else if(ct != null && (index != secondTop_)){
                if(ct instanceof PageActivity){
                    ((PageActivity)ct).release(true);
                }
                ((Activity)ct).finish();
                win.removePage(parentPage);
            }
            else if(index ==secondTop_){
				resPage = win.htmlPages_.get(secondTop_);
			}
		}
		return resPage;
	}


    /**
     * 关闭除第一张页面外的所有page
     * */
    public void closeAllActivePageWithOutTopPage(Window win, Context context)
    {
        // 从win的所有页面中移除
        for(int index =win.htmlPages_.size()-1; index >0; index--){
            
            // The loop stops above index 0, so the page at index 0 stays and every page above it
            // is finished and removed.
            Context ct = win.htmlPages_.get(index).context;
            if(ct != null){
                if (ct instanceof PageActivity) {
                    ((PageActivity)ct).release(true);
                    ((Activity)ct).finish();
                }else{
                    ((Activity)ct).finish();
                }
                
            }
            win.removePage(win.htmlPages_.get(index));
        }
    }
	public void closePushidentifierEvent(ClosePushidentifierEvent event )
	{
		// All windows and pages are searched from the end, so removing entries does not skip the
		// ones still to visit.
		for(int iApp=windows_.size()-1;iApp>=0;iApp--){
			Window win = windows_.get(iApp);
			ArrayList<HtmlPage> htmlpages = win.getHtmlPages();
			for(int iPage=htmlpages.size()-1;iPage>=0;iPage--){
				HtmlPage page = htmlpages.get(iPage);
				if(page.pushidentifier_!=null
						&&page.pushidentifier_.equalsIgnoreCase(event.pushidentifier_)){
					Context ct = page.context;
					if(ct != null){
						if (ct instanceof PageActivity) {
							((PageActivity)ct).release(true);
							((Activity)ct).finish();
						}else{
							((Activity)ct).finish();
						}
						
					}
					win.removePage(page);
					
					// A negative active page index is taken as an empty window, which is released
					// and removed; the active index drops by one per removed window, wherever that
					// window was.
					if(win.getActivePageIndex()<0){
						win.release();
						windows_.remove(win);
						activeWindowIndex_ = activeWindowIndex_-1;
					}
				}
			}
		}
	}

	public void resetCurrentWidgetItem() {
		// Nothing changes when there is no active window.
		if(activeWindowIndex_ >= 0 && windows_.size()>activeWindowIndex_){
			String id = windows_.get(activeWindowIndex_).appId_;
			ArrayList<WidgetItem> wilist = SwitchAppManager.getInstance().getGalleryApp(); 
			for(int i = wilist.size()-1;i>=0; i--){
				WidgetItem it = wilist.get(i);
				// The gallery entry whose id equals the active app id becomes the current desktop
				// item; with no match the desktop falls back to the home id and no item.
				if(it.id.equals(id)){
					AppDesktop.currentWidgetItem = it;
					AppDesktop.appid = it.id;
					return;
				}
			}
		    AppDesktop.appid = EventObj.HOMEAPPID;
			AppDesktop.currentWidgetItem = null;
		}
	}
	
	public int handlePopPage(PopupPageEvent event,Context context){
		if(event.isNewWindow){
			Window newWindow = new Window(event.appid_,false);
			windows_.add(newWindow);
			newWindow.handlePopPageEvent(event, context);
			// The new window is appended, but the active index only goes up by one, so it points
			// at the new window only if the last window was active.
			activeWindowIndex_++;
		}else{
			// Same-window popups go to the active window; with no valid active window they return
			// 0.
			if(activeWindowIndex_ < 0 ||windows_.size() <= activeWindowIndex_)
				return 0;
			Window win = windows_.get(activeWindowIndex_);
			return win.handlePopPageEvent(event, context);
		}
		return 0;
	}

	public int showAlert(UIbase.AlertType itype, String title, String msg,
				String nextAction, Context context, JsCallBack callBack, String cancelNextAction) {
				// Without a context no alert is shown and 0 is returned.
				if(context == null)
					return 0;
				if(activeWindowIndex_ >= 0 && windows_.size()>activeWindowIndex_){
					Window win = windows_.get(activeWindowIndex_);
					if (win != null) {
						return win.showAlert(itype, title, msg,nextAction, context, callBack, cancelNextAction );
					}
				}
				return 0;
			}

	public boolean isAppUseNetWork(String appid, Context context) {
		boolean flag = false;
		// The flag of an open window for the app, matched ignoring case, takes precedence over its
		// config file.
		for(int i=0;i<windows_.size();i++){
			Window win = windows_.get(i);
			if (win.appId_.equalsIgnoreCase(appid)) {
				return win.isUseNetWork_;
			}
		}
		//从文件提取config.xml
		String path = Utils.getFileFullPath(appid, "config.xml", "");
		// Without the app's config file, or with an empty one, the answer is false.
		File fi = new File(path);
		if(fi.exists() && fi.length() > 0){
			DomElement appDomElement = DomParser.parseXmlFile(path, context);
			if (appDomElement == null)
				return false;
			DomElement AccessDom = appDomElement.selectChildNode("access");
			if (AccessDom != null) {
				String network = AccessDom.getAttribute("network");
				// Network use is allowed only when the access node's network attribute equals
				// "true", ignoring case.
				return network.equalsIgnoreCase("true");
			}
		}
		
		return flag;
	}
	public void drawChooseFolder(String xml)
	{
		
	}

}
