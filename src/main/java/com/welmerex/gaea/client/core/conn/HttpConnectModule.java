/*
 * Routes network request events from the event bus to foreground, background or download
 * connection managers, and turns their responses back into events for the UI or for the module
 * that asked. handleEvent dispatches by event type, and requests pass through isUseNetWork, which
 * keeps a per-app record of network sessions, before dispatchHttpReqEvent picks a manager by
 * command and flags. dispatchHttpRespEvent is the return path: failures and fault bodies become
 * error alerts or page opens, while successes go to a per-command handler, and most of those
 * handlers forward the response to httpRsp.srcModule_. The static isFirstConnect_ flag wraps
 * requests in a client-version check until that check's response arrives, and the wrapped request
 * is then replayed.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.base.WelcomeActivity;
import com.welmerex.gaea.client.core.event.AlertShowEvent;
import com.welmerex.gaea.client.core.event.CloseAllApplicationEvent;
import com.welmerex.gaea.client.core.event.CloseHtmlPageEvent;
import com.welmerex.gaea.client.core.event.ConnectURLEvent;
import com.welmerex.gaea.client.core.event.DefaultLatestClientEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.GaeaReqEvent;
import com.welmerex.gaea.client.core.event.GaeaRspEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.OpenLinkEvent;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.SendCloseAppMsgEvent;
import com.welmerex.gaea.client.core.event.SendExitClientMsgEvent;
import com.welmerex.gaea.client.core.event.SubmitFormEvent;
import com.welmerex.gaea.client.core.logic.AppUpdate;
import com.welmerex.gaea.client.core.logic.LogicManagerModule;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class HttpConnectModule extends Module {
	/**
	 * Static and shared by every caller; while true, any request other than
	 * Command_GetClientVersion is wrapped in a DefaultLatestClientEvent, and only
	 * processGetClientVersion sets it to false.
	 */
	public static boolean isFirstConnect_ = true;//是否第一次连接
	
	/**
	 * App ids compared case-insensitively. isUseNetWork adds an id at most once for ordinary
	 * commands and removes it on Command_ExitApp, and clearWorkApps empties the list.
	 */
	private final ArrayList<String> useNetWorkAppList_ = new ArrayList<String>(0); // 正在使用网络的应用


	private static HttpConnectModule httpModuleInstance_ = null;
	/**
	 * Static counter that starts at 0 and is shared across every call to getTransactionId.
	 */
	private static short transactionId_;
	
	/**
	 * Returns the current value and then advances the counter, wrapping past 30000 back to 1. For
	 * example, a counter of 30000 returns 30000 and becomes 30001, which is reset to 1. Zero can
	 * therefore only come from the first call.
	 */
	public short getTransactionId(){
		short nRet = transactionId_;
		transactionId_++;
		if(transactionId_>30000){
			transactionId_=1;
		}
		return nRet;
	}
	
	
	/**
	 * Lazily creates the single module instance on the first call and returns that same instance
	 * afterwards.
	 */
	public static HttpConnectModule getInstance(){
		if(httpModuleInstance_==null){
			httpModuleInstance_ = new HttpConnectModule();
		}
		return httpModuleInstance_;
	}
	
	/**
	 * Decides whether a request for appid may go to the network and updates useNetWorkAppList_ as
	 * a side effect. A null or empty id is refused. The home app always passes without touching
	 * the list. Any other app must first be allowed by the window manager module fetched with id
	 * 0.
	 */
	private boolean isUseNetWork(String appid, int command, Context context) {
		if (appid == null || appid.length() == 0) {
			return false;
		}
		if (appid.equalsIgnoreCase(EventObj.HOMEAPPID)) {
			return true;
		}

		WinManagerModule pWinManagerModule = (WinManagerModule) EventManager
				.getInstance().getModule((short) 0);
		boolean flag = pWinManagerModule.isAppUseNetWork(appid, context);
		if (!flag) {
			return false;
		}
		// An exit request passes only if the app had registered earlier, and that registration is
		// removed, so a second exit for the same app is refused.
		if (command == EventObj.Command_ExitApp) {
			boolean isAppExisted = false;
			int i = 0;
			while (i < useNetWorkAppList_.size()) {
				String AppId = useNetWorkAppList_.get(i);
				if (AppId.equalsIgnoreCase(appid)) {
					isAppExisted = true;
					useNetWorkAppList_.remove(i);
					break;
				}
				i++;
			}
			if (!isAppExisted) {
				return false;
			}
		} else if (command == EventObj.Command_QueryLatestApp) {
			return true;
		} else {
			boolean isAppExisted = false;
			int i = 0;
			while (i < useNetWorkAppList_.size()) {
				String AppId = useNetWorkAppList_.get(i);
				if (AppId.equalsIgnoreCase(appid)) {
					isAppExisted = true;
					break;
				}
				i++;
			}
			// The first ordinary request from an app registers it, which is what later lets its
			// Command_ExitApp through.
			if (!isAppExisted) {
				String AppId = new String(appid);
				useNetWorkAppList_.add(AppId);
			}
		}
		return true;
	}

	/**
	 * After this runs, Command_ExitApp is refused for every non-home app until that app sends an
	 * ordinary request again.
	 */
	public void clearWorkApps() {
		if(useNetWorkAppList_!=null){
			useNetWorkAppList_.clear();
		}
		
	}
	
	
	/**
	 * Central event entry point. Every path, including the ones that do work, returns false.
	 */
	@Override
	public boolean handleEvent(EventObj msg,Context context) {
		int msgType = msg.getEventType();
		switch (msgType) {
		case EventObj.MEVENT_INIT:
			return handleInitEvent(msg,context);
		case EventObj.MEVENT_EXIT:
			return handleExitEvent(msg,context);
		case EventObj.MEVENT_INTERRUPTEVENT:
			return handleInterruptEvent(msg,context);
		// Form submits and generic HTTP requests share the same gating in handleHttpReqEvent.
		case EventObj.MEVENT_SUBMITFORMEVENT:
		case EventObj.MEVENT_HTTPREQ:
			return handleHttpReqEvent(msg,context);
		case EventObj.MEVENT_SENDEXITCLIENTMSGEVENT:
			// Builds a Command_Exit request under the home app id, which isUseNetWork always
			// accepts, and carries over the caller's setList_ before sending it to module 3.
			GaeaReqEvent exitEvent = new GaeaReqEvent(
					EventObj.HOMEAPPID,EventObj.Command_Exit);
			exitEvent.setList_ = ((SendExitClientMsgEvent) msg).setList_;
			aSend(3,
					exitEvent,context);
			break;
		case EventObj.MEVENT_SENDCLOSEAPPMSGEVENT:
			return handleExitAppEvent(msg,context);
		case EventObj.MEVENT_CLOSEHTMLPAGEEVENT:
			 // Passes the app id and page identifier of the closed page on to the background
			 // manager.
			 CloseHtmlPageEvent event = (CloseHtmlPageEvent)msg;
			 BackGroundConnectManager.getInstance().handleClosePageEvent(event.appid_, event.htmlPageUniqueIdentifier_);
			 break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Calling getInstance here only forces both connection managers to exist before the first
	 * request.
	 */
	public boolean handleInitEvent(EventObj msg,Context context){
		
		BackGroundConnectManager.getInstance();
		ForeGroundConnectManager.getInstance();
		return false;
	}
	
	/**
	 * Pulls appid, command and push identifier from either event shape; a form submit always uses
	 * Command_FormSubmit. If isUseNetWork refuses the request, it is dropped without any notice to
	 * the sender.
	 */
	public boolean handleHttpReqEvent(EventObj msg,Context context) {
		String appid;
		int command;
		String pushidentifier;
		
		if (msg.getEventType() == EventObj.MEVENT_SUBMITFORMEVENT) {
			SubmitFormEvent event = (SubmitFormEvent) msg;
			appid = event.appId_;
			command = EventObj.Command_FormSubmit;
			pushidentifier = event.pushidentifier_;
		} else {
			GaeaReqEvent event = (GaeaReqEvent) msg;
			appid = event.appId_;
			command = event.command_;
			pushidentifier = event.pushidentifier_;
		}
		if (isUseNetWork(appid, command,context)) {
			// The original event is kept in pEvent_ so processGetClientVersion can replay it
			// through handleEvent once no upgrade is needed. Because the flag stays true until
			// that response arrives, every request sent before then is wrapped in the same way.
			if(isFirstConnect_ && command != EventObj.Command_GetClientVersion){
				//handle default client version
				DefaultLatestClientEvent defLastClientevent = new DefaultLatestClientEvent();		
				defLastClientevent.pEvent_ = msg;
				defLastClientevent.appid_ = appid;
				defLastClientevent.pushidentifier_ = pushidentifier;
				dispatchHttpReqEvent(defLastClientevent,context);				
			}
			else {
				dispatchHttpReqEvent(msg,context);
			}
			
		}
		return false;
	}
	
	
	/**
	 * Answers a client exit by asking module 0 to close all applications, passing true for both
	 * constructor flags.
	 */
	public boolean handleExitEvent(EventObj msg,Context context) {
		 CloseAllApplicationEvent event = new CloseAllApplicationEvent(true,
				 true);
		 aSend(0, event,context);
		return false;
	}
	
	/**
	 * Each of the three connection managers is told about the app exit first. Then a
	 * Command_ExitApp request is queued for module 3 with no dialog (-1), source module 0, an
	 * empty page identifier and the caller's setList_.
	 */
	public boolean handleExitAppEvent(EventObj msg,Context context) {
		SendCloseAppMsgEvent event = (SendCloseAppMsgEvent) msg;
		
		ForeGroundConnectManager.getInstance().handleExitAppEvent();
		DownLoadConnectManager.getInstance().handleExitAppEvent();
		BackGroundConnectManager.getInstance().handleExitAppEvent();
		
		
		GaeaReqEvent httpReq = new GaeaReqEvent(
				event.appid_, EventObj.Command_ExitApp);
		httpReq.dlgid_ = -1;
		httpReq.srcModule_ = 0;
		httpReq.htmlPageUniqueIdentifier_ = "";
		httpReq.setList_ = event.setList_;
		aSend(3, httpReq,context);
		return false;
	}
	
	/**
	 * The download manager is offered the interrupt only if the foreground manager returns false,
	 * and the background manager is never offered it. The outcome does not change the return
	 * value.
	 */
	public boolean handleInterruptEvent(EventObj msg,Context context) {
		if(  ForeGroundConnectManager.getInstance().handleInterruptEvent(msg)
			||DownLoadConnectManager.getInstance().handleInterruptEvent(msg))
			return false;
		
		return false;
	}
	
	/**
	 * Routing table from request to connection manager. A GaeaReqEvent whose command matches no
	 * case below is silently not sent.
	 */
	public void dispatchHttpReqEvent(EventObj msg,Context context){
		int type = msg.getEventType();
		switch(type){
		case EventObj.MEVENT_HTTPREQ:
			GaeaReqEvent event = (GaeaReqEvent) msg;
			int command = event.command_;
			switch(command){
			case EventObj.Command_Srvmng_App:
			case EventObj.Command_EngineUpdate:
			case EventObj.Command_Srvmng_List:
			// Management, engine-update and version requests run in the foreground only when a
			// progress indicator is wanted.
			case EventObj.Command_GetClientVersion:			
				if(event.isShowProgress_){
					ForeGroundConnectManager.getInstance().handleHttpReqEvent(msg,context);
				}else{
					BackGroundConnectManager.getInstance().handleHttpReqEvent(msg,context);
				}
				break;
			// Exit commands always go through the background manager, with no UI involvement.
			case EventObj.Command_Exit:
			case EventObj.Command_ExitApp:
			case EventObj.Command_ExitPushProcess:

				BackGroundConnectManager.getInstance().handleHttpReqEvent(msg,context);
				break;
			// Ajax calls choose the same way as management requests, by isShowProgress_.
			case EventObj.Command_Ajax:
				if(event.isShowProgress_){
					ForeGroundConnectManager.getInstance().handleHttpReqEvent(msg,context);
				}
				else{
					BackGroundConnectManager.getInstance().handleHttpReqEvent(msg,context);
				}
				
				break;
			// Here bgconn_ decides instead of isShowProgress_, and the default is the foreground
			// manager.
			case EventObj.Command_OpenUrl:
			case EventObj.Command_QueryLatestApp:
				if(event.bgconn_)					
					BackGroundConnectManager.getInstance().handleHttpReqEvent(msg,context);
				else {
					ForeGroundConnectManager.getInstance().handleHttpReqEvent(msg,context);
				}
				break;
			// When isOpenFile is set, the file is opened directly through the foreground manager;
			// otherwise it goes to the download manager.
			case EventObj.Command_DownLoad:
				if(event.isOpenFile){
					//直接打开
					ForeGroundConnectManager.getInstance().handleHttpReqEvent(msg,context);
				}else{
					DownLoadConnectManager.getInstance().handleHttpReqEvent(msg,context);
				}				
				break;
			// isBackGroundPreview_ chooses between the background and foreground managers.
			case EventObj.Command_PreviewFile:
				if(event.isBackGroundPreview_)
					BackGroundConnectManager.getInstance().handleHttpReqEvent(msg,context);
				else 
					ForeGroundConnectManager.getInstance().handleHttpReqEvent(msg,context);
				break;
			}
			break;
		case EventObj.MEVENT_SUBMITFORMEVENT:
			ForeGroundConnectManager.getInstance().handleSubmitReqEvent(msg,context);
			break;
		// Requests wrapped on first connection go to the background manager's default-client
		// handler, which carries the original event with it.
		case EventObj.MEVENT_DEFAULTLATESTCLIENTEVENT :
			BackGroundConnectManager.getInstance().handleHttpDefaultClientEvent(msg, context);
			break;
		}
	}
	
	
	/**
	 * Return path for responses. For non-success results, Ajax responses go back unchanged to
	 * their source module so it can handle the timeout. For other commands the body is checked as
	 * a fault: a fault becomes an error alert to module 0, and anything else is shown as a page in
	 * the current window. Success results go to one handler per command; commands with no case,
	 * such as Exit and ExitApp, produce nothing.
	 */
	public void dispatchHttpRespEvent(GaeaRspEvent httpRsp,Context context){
		if(httpRsp.resultcode_!=EventObj.HTTP_SUCCESS){
			if (httpRsp.command_ == EventObj.Command_Ajax) {
				processData(httpRsp,context); //异步请求超时处理
			}else{
				// new String(byte[]) decodes the body with the platform default charset.
				String xml = new String(httpRsp.httpBody);
				// isHtmlFault fills these buffers; code starts at "-1", and only the fault message
				// in sbmsg is used afterwards.
				StringBuffer code = new StringBuffer("-1");
				StringBuffer sbmsg = new StringBuffer();
				StringBuffer faultactor = new StringBuffer();
				StringBuffer detail = new StringBuffer();
				boolean flag = Utils.isHtmlFault(xml, code,
						sbmsg, faultactor, detail);
				if(flag){
					String RES_MSG_ERROR = StringUtil.getResourceString("res_msg_error", context);
					AlertShowEvent alertMsgevent = new AlertShowEvent(
							UIbase.AlertType.ALERT_ERROR, RES_MSG_ERROR,
							sbmsg.toString(), "");
					aSend(0, alertMsgevent,context);
				}
				else{
					OpenPageEvent event = new OpenPageEvent();
					event.xhtml_ = xml;
					event.target_ = 1;
					event.isNewWindow_ = false;		
					aSend(0, event,context);
				}
			}			
		}else{
			switch(httpRsp.command_){
			case EventObj.Command_Srvmng_App:
			case EventObj.Command_Srvmng_List:
				processSrvmngRsp(httpRsp,context);
				break;
			case EventObj.Command_Ajax:
				processAjaxRsp(httpRsp,context);
				break;
			case EventObj.Command_GetClientVersion:
				processGetClientVersion(httpRsp,context);
				break;
			case EventObj.Command_DownLoad:
				if(httpRsp.isOpenFile){
					processOpenFileRsp(httpRsp,context);
				}
				else{
					processDownLoadFileRsp(httpRsp,context);
				}
				
				break;
			case EventObj.Command_OpenUrl:				
				processOpenUrlRsp(httpRsp,context);
				break;
			case EventObj.Command_FormSubmit:
				processSubmitRsp(httpRsp,context);
				break;
			case EventObj.Command_EngineUpdate:
				processDownLoadClientRsp(httpRsp,context);
				break;
			case EventObj.Command_QueryLatestApp:
				processQueryLatestAppRsp(httpRsp,context);
				break;
			case EventObj.Command_PreviewFile:
				processData(httpRsp,context);				
				break;
			}
		}
			
	}
	
	/**
	 * Hands the response back to whichever module number the request recorded in srcModule_.
	 */
	private void processData(GaeaRspEvent httpRsp,Context context){
		aSend(httpRsp.srcModule_, httpRsp,context);
	}
	
	/**
	 * A ct_ of -1 gets the same treatment as a failed request: error alert or page display. Any
	 * other ct_ is forwarded to the source module unless the body is a fault.
	 */
	private void processSrvmngRsp(GaeaRspEvent httpRsp,Context context) {
		if(httpRsp.ct_ == -1){	
			String xml = new String(httpRsp.httpBody);
			StringBuffer code = new StringBuffer("-1");
			StringBuffer sbmsg = new StringBuffer();
			StringBuffer faultactor = new StringBuffer();
			StringBuffer detail = new StringBuffer();
			boolean flag = Utils.isHtmlFault(xml, code, sbmsg, faultactor, detail);
			if(flag){
				String RES_MSG_ERROR = StringUtil.getResourceString("res_msg_error", context);
				AlertShowEvent alertMsgevent = new AlertShowEvent(UIbase.AlertType.ALERT_ERROR, RES_MSG_ERROR, sbmsg.toString(), "");
				aSend(0, alertMsgevent,context);
			}
			else{
				OpenPageEvent event = new OpenPageEvent();
				event.xhtml_ = xml;
				event.target_ = 1;
				event.isNewWindow_ = false;		
				aSend(0, event,context);
			}
		}
		else {
			String xml = new String(httpRsp.httpBody);
			StringBuffer code = new StringBuffer("-1");
			StringBuffer sbmsg = new StringBuffer();
			StringBuffer faultactor = new StringBuffer();
			StringBuffer detail = new StringBuffer();
			boolean flag = Utils.isHtmlFault(xml, code, sbmsg, faultactor, detail);
			if(flag){
				String RES_MSG_ERROR = StringUtil.getResourceString("res_msg_error", context);
				AlertShowEvent alertMsgevent = new AlertShowEvent(UIbase.AlertType.ALERT_ERROR, RES_MSG_ERROR, sbmsg.toString(), "");
				aSend(0, alertMsgevent,context);
			}
			else{
				processData(httpRsp,context);	
			}
		}
	}
	
	
	/**
	 * Same as the management handler, except a non-fault body with any ct_ other than -1 is first
	 * checked for a session timeout.
	 */
	private void processAjaxRsp(GaeaRspEvent httpRsp,Context context) {
		if(httpRsp.ct_ == -1){
			String xml = new String(httpRsp.httpBody);			
			StringBuffer code = new StringBuffer("-1");
			StringBuffer sbmsg = new StringBuffer();
			StringBuffer faultactor = new StringBuffer();
			StringBuffer detail = new StringBuffer();
			boolean flag = Utils.isHtmlFault(xml, code, sbmsg, faultactor, detail);
			if(flag){
				String RES_MSG_ERROR = StringUtil.getResourceString("res_msg_error", context);
				AlertShowEvent alertMsgevent = new AlertShowEvent(UIbase.AlertType.ALERT_ERROR, RES_MSG_ERROR, sbmsg.toString(), "");
				aSend(0, alertMsgevent,context);
			}else{
				OpenPageEvent event = new OpenPageEvent();
				event.xhtml_ = xml;
				event.target_ = 1;
				event.isNewWindow_ = false;		
				aSend(0, event,context);
			}
		}
		else {
			String xml = new String(httpRsp.httpBody);			
			StringBuffer code = new StringBuffer("-1");
			StringBuffer sbmsg = new StringBuffer();
			StringBuffer faultactor = new StringBuffer();
			StringBuffer detail = new StringBuffer();
			boolean flag = Utils.isHtmlFault(xml, code, sbmsg, faultactor, detail);
			if(flag){
				String RES_MSG_ERROR = StringUtil.getResourceString("res_msg_error", context);
				AlertShowEvent alertMsgevent = new AlertShowEvent(UIbase.AlertType.ALERT_ERROR, RES_MSG_ERROR, sbmsg.toString(), "");
				aSend(0, alertMsgevent,context);
			}else if(xml.contains("会话超时") && xml.contains("script:reloadapp")){
				String RES_MSG_TIP = StringUtil.getResourceString("res_msg_tip", context);
				String RES_MSG_SESSIONTIMEOUT = StringUtil.getResourceString("res_msg_sessiontimeout", context);
				AlertShowEvent alertMsgevent = new AlertShowEvent(UIbase.AlertType.ALERT_INFO, RES_MSG_TIP, RES_MSG_SESSIONTIMEOUT, "script:reloadapp");
				aSend(0, alertMsgevent,context);
			}
			else{
				processData(httpRsp,context);	
			}
		}
	}
	
	/**
	 * isSpecialAppLoading is cleared before anything else, whatever the outcome. Only ct_ 6 (fault
	 * or version XML) and ct_ -1 (drop the pending event) are handled; any other ct_ leaves
	 * pEvent_ untouched.
	 */
	private void processQueryLatestAppRsp(GaeaRspEvent httpRsp,
			Context context) {
		Global.getGlobal().isSpecialAppLoading = false;
		
		if(httpRsp.ct_ ==  6){
			String faultXml = new String(httpRsp.httpBody);
			StringBuffer code = new StringBuffer("-1");
			StringBuffer sbmsg = new StringBuffer();
			StringBuffer faultactor = new StringBuffer();
			StringBuffer detail = new StringBuffer();
			if(Utils.isHtmlFault(faultXml, code, sbmsg, faultactor, detail)){	
				String RES_MSG_ERROR = StringUtil.getResourceString("res_msg_error", context);
				AlertShowEvent alertMsgevent = new AlertShowEvent(UIbase.AlertType.ALERT_ERROR, RES_MSG_ERROR, sbmsg.toString(), "");
				aSend(0, alertMsgevent,context);
				
				httpRsp.pEvent_ = null;
			}
			else{
				// The body needs both latestversion and msg, and the app's local config.xml must
				// parse, before the pending event is either replaced by an update prompt or
				// replayed.
				DomElement Root = DomParser.parseXmlText(new String(httpRsp.httpBody));
				if(Root!=null){
					DomElement domLatestversion = Root.selectChildNode("latestversion");
					DomElement domMsg = Root.selectChildNode("msg");
					if(domLatestversion !=null &&domMsg!=null){
						String version = domLatestversion.getText();
						String msg = domMsg.getText();
						String configXmlFilePath = Utils.getFileFullPath(httpRsp.appId_, "config.xml", "");
						DomElement appDomElement = DomParser.parseXmlFile(configXmlFilePath,context);
						if(appDomElement != null){
							DomElement versionDom = appDomElement.selectChildNode("version");
							String Appversion = versionDom.getText();
							// A positive result from compareVersion(server version, local
							// version), together with a non-empty server version, is treated as an
							// available update.
							int ret = Utils.compareVersion(version, Appversion);
							if(ret>0&&version.length()>0){
								if(ret>0){
									StringBuffer sb = new StringBuffer();
									sb.append(msg);
									sb.append("\n");
									
									String info = sb.toString();
									String script = "script:srvmng.update?id="+httpRsp.appId_;
									// When the current screen is a PageActivity other than
									// WelcomeActivity and is showing the home app, the update
									// script gets an @isAuto suffix.
									if(context instanceof PageActivity&&(!(context instanceof WelcomeActivity))){
										HtmlPage page = ((PageActivity)context).page;
										if(page!=null&&page.appid_.equalsIgnoreCase(EventObj.HOMEAPPID)){
											script+="@isAuto";
										}
									}
									
									String RES_MSG_TIP = StringUtil.getResourceString("res_msg_newinfotip", context);
									AlertShowEvent event = new AlertShowEvent(UIbase.AlertType.ALERT_INFO, RES_MSG_TIP, info,script);
									aSend(0, event,context);	
								}
							}
							else{
								// With no update to offer, the original request is replayed to
								// module 1. It is cast to ConnectURLEvent when the home page
								// triggered it, otherwise to OpenLinkEvent.
								if(httpRsp.isHomepageUseNet_){
									ConnectURLEvent event = (ConnectURLEvent)httpRsp.pEvent_;
									aSend(1, event,context);
								}
								else{
									OpenLinkEvent event = (OpenLinkEvent)httpRsp.pEvent_;
									aSend(1, event,context);
								}
								httpRsp.pEvent_ = null;
							}
							// Once config.xml has parsed, the pending event is cleared on both the
							// update and replay paths, so it cannot be replayed twice.
							httpRsp.pEvent_ = null;
						}
					}
				}					
				// The parsed tree is released whether or not the expected child nodes were found.
				if(Root!=null){
					Root.release();
				}
			}
		}else if(httpRsp.ct_ == -1){
			httpRsp.pEvent_ = null;
		}
	}
	
	/**
	 * The flag is cleared before anything else, so an event replayed through handleEvent below is
	 * dispatched directly and not wrapped again. A response that is not a default-client check is
	 * simply forwarded. A default-client check with an empty body does nothing, and its pending
	 * request is neither replayed nor cleared.
	 */
	private void processGetClientVersion(GaeaRspEvent httpRsp,Context context) {
		HttpConnectModule.isFirstConnect_ = false;
		if(httpRsp.isDefaultLatestClient_){			
			// try to parse details
			String RES_MSG_UPGARDETIP = StringUtil.getResourceString("res_msg_upgradetip", context);

			if(httpRsp.httpBody.length>0){
				String xml = new String(httpRsp.httpBody);
				StringBuffer code = new StringBuffer("-1");
				StringBuffer sbmsg = new StringBuffer();
				StringBuffer faultactor = new StringBuffer();
				StringBuffer detail = new StringBuffer();
				if(Utils.isHtmlFault(xml, code, sbmsg, faultactor, detail)){
					String RES_MSG_ERROR = StringUtil.getResourceString("res_msg_error", context);
					AlertShowEvent ServerMsgevent = new AlertShowEvent(UIbase.AlertType.ALERT_ERROR, RES_MSG_ERROR, 
							sbmsg.toString(), "");
					aSend(0, ServerMsgevent,context);
					httpRsp.pEvent_ = null;
				}else{
					DomElement root = DomParser.parseXmlText(xml);
					String latestversion = "";
					String msg = "";
					boolean isforce = false;
					
					if(root!=null){
						// Only a force node whose text is "1" (case-insensitive) makes the upgrade
						// mandatory.
						DomElement forceDom = root.selectChildNode("force");
						if(forceDom!=null){
							String text = forceDom.getText();
							if(text.equalsIgnoreCase("1")){
								isforce = true;
							}
						}
						
						DomElement latestversionDom = root.selectChildNode("latestversion");
						if(latestversionDom!=null){
							latestversion = latestversionDom.getText();
						}
						
						DomElement msgDom = root.selectChildNode("msg");
						if(msgDom!=null){
							msg = msgDom.getText();
							msg = msg.replace("\r\n", "\n");
						}
						
						
						// The download address is stored on the logic manager module (id 2) for
						// later use by the update flow.
						DomElement urlDom = root.selectChildNode("url");
						if(urlDom!=null){
							String url = urlDom.getText();
							((LogicManagerModule)EventManager.getInstance().getModule((short) 2)).clientUpdateUrl_=url;
						}
						StringBuffer sb = new StringBuffer();
						String RES_MSG_EDITION = StringUtil.getResourceString("res_msg_version", context);
						String RES_MSG_SUMMARY = StringUtil.getResourceString("res_msg_description", context);
						// The prompt reads as two lines, version followed by description, each
						// label taken from string resources.
						sb.append(RES_MSG_EDITION).append(":").append(latestversion).append("\n");
						sb.append(RES_MSG_SUMMARY).append(":").append(msg).append("\n");
						
						String localVersion = Global.getGlobal().getSoftwareVersion();
						// An update is offered only when the installed version compares lower than
						// latestversion. A forced update shows a single-action info alert.
						// Otherwise an ask dialog is shown, and on the welcome screen cancelling
						// continues the welcome start script. Either way the original request is
						// dropped.
						if(Utils.compareVersion(localVersion, latestversion)<0){
							if(isforce){
								String RES_MSG_UPGRADE = StringUtil.getResourceString("res_msg_upgrade", context);
								sb.append(RES_MSG_UPGRADE);
								AlertShowEvent alertMsgevent = new AlertShowEvent(UIbase.AlertType.ALERT_INFO, 
										RES_MSG_UPGARDETIP, sb.toString(), "script:application.update.show#"+latestversion);
								aSend(0, alertMsgevent,context);
							}else{
								String cancelNextAction = "";
								if(context instanceof WelcomeActivity){
									cancelNextAction = "script:srvmng.start.welcomestart";
								}
								Utils.showAskAlert(RES_MSG_UPGARDETIP, 
										sb.toString(), "script:application.update.show#"+latestversion, context,
										null,cancelNextAction);
							}
							httpRsp.pEvent_ = null;
						}
						else {
							// No newer version, so the wrapped request is fed back through
							// handleEvent and now goes out normally.
							EventObj obj =(EventObj)httpRsp.pEvent_;
							handleEvent(obj,context);
						}
						root.release();
					} 
					else {
						// When the body does not parse as XML, the original request is replayed in
						// the same way as when no update is needed.
						EventObj obj =(EventObj)httpRsp.pEvent_;
						handleEvent(obj,context);
					}					
				}
			}
		}else{
			processData(httpRsp,context);
		}
	}

	/**
	 * ct_ -1 gives a fault alert or page display, and ct_ 6 alerts only on a fault. ct_ 5 hands
	 * the downloaded temporary file to AppUpdate. Any other ct_ does nothing, and the response is
	 * never forwarded to a module.
	 */
	private void processDownLoadClientRsp(GaeaRspEvent httpRsp,Context context) {
		if(httpRsp.ct_ == -1){
			String xml = new String(httpRsp.httpBody);
			StringBuffer code = new StringBuffer("-1");
			StringBuffer sbmsg = new StringBuffer();
			StringBuffer faultactor = new StringBuffer();
			StringBuffer detail = new StringBuffer();
			boolean flag = Utils.isHtmlFault(xml, code, sbmsg, faultactor, detail);
			if(flag){
				String RES_MSG_ERROR = StringUtil.getResourceString("res_msg_error", context);
				AlertShowEvent alertMsgevent = new AlertShowEvent(UIbase.AlertType.ALERT_ERROR, RES_MSG_ERROR, sbmsg.toString(), "");
				aSend(0, alertMsgevent,context);
			}
			else{
				OpenPageEvent event = new OpenPageEvent();
				event.xhtml_ = xml;
				event.target_ = 1;
				event.isNewWindow_ = false;		
				aSend(0, event,context);
			}
		}
		else if(httpRsp.ct_ == 6){
			String xml = new String(httpRsp.httpBody);
			StringBuffer code = new StringBuffer("-1");
			StringBuffer sbmsg = new StringBuffer();
			StringBuffer faultactor = new StringBuffer();
			StringBuffer detail = new StringBuffer();
			boolean flag = Utils.isHtmlFault(xml, code, sbmsg, faultactor, detail);
			if(flag){
				String RES_MSG_ERROR = StringUtil.getResourceString("res_msg_error", context);
				AlertShowEvent alertMsgevent = new AlertShowEvent(UIbase.AlertType.ALERT_ERROR, RES_MSG_ERROR, sbmsg.toString(), "");
				aSend(0, alertMsgevent,context);
			}
		}
		else if(httpRsp.ct_ == 5){
			AppUpdate.processAppUpdateFile( httpRsp.tmpFilename_);
		}
	}
	
	/**
	 * No ct_ check here: the body always ends as an error alert or as a displayed page and never
	 * reaches the source module.
	 */
	private void processDownLoadFileRsp(GaeaRspEvent httpRsp,Context context) {
		String xml = new String(httpRsp.httpBody);
		StringBuffer code = new StringBuffer("-1");
		StringBuffer sbmsg = new StringBuffer();
		StringBuffer faultactor = new StringBuffer();
		StringBuffer detail = new StringBuffer();
		boolean flag = Utils.isHtmlFault(xml, code, sbmsg, faultactor, detail);
		if(flag){
			String RES_MSG_ERROR = StringUtil.getResourceString("res_msg_error", context);
			AlertShowEvent alertMsgevent = new AlertShowEvent(UIbase.AlertType.ALERT_ERROR, RES_MSG_ERROR, sbmsg.toString(), "");
			aSend(0, alertMsgevent,context);
		}else{
			OpenPageEvent event = new OpenPageEvent();
			event.xhtml_ = xml;
			event.target_ = 1;
			event.isNewWindow_ = false;		
			aSend(0, event,context);
			
		}
	}
	
	/**
	 * ct_ -1 and 6 stop at a fault alert. A non-fault ct_ -1 is changed to 1 before forwarding,
	 * and every other ct_ is forwarded unchanged.
	 */
	private void processOpenFileRsp(GaeaRspEvent httpRsp,Context context) {
		if(httpRsp.ct_ == -1){
			String xml = new String(httpRsp.httpBody);
			StringBuffer code = new StringBuffer("-1");
			StringBuffer sbmsg = new StringBuffer();
			StringBuffer faultactor = new StringBuffer();
			StringBuffer detail = new StringBuffer();
			boolean flag = Utils.isHtmlFault(xml, code, sbmsg, faultactor, detail);
			if(flag){
				String RES_MSG_ERROR = StringUtil.getResourceString("res_msg_error", context);
				AlertShowEvent alertMsgevent = new AlertShowEvent(UIbase.AlertType.ALERT_ERROR, RES_MSG_ERROR, sbmsg.toString(), "");
				aSend(0, alertMsgevent,context);
				return ;
			}
			if(httpRsp.ct_ == -1){
				httpRsp.ct_ = 1;
			}
		}
		else if(httpRsp.ct_ == 6){
			String xml = new String(httpRsp.httpBody);
			StringBuffer code = new StringBuffer("-1");
			StringBuffer sbmsg = new StringBuffer();
			StringBuffer faultactor = new StringBuffer();
			StringBuffer detail = new StringBuffer();
			boolean flag = Utils.isHtmlFault(xml, code, sbmsg, faultactor, detail);
			if(flag){
				String RES_MSG_ERROR = StringUtil.getResourceString("res_msg_error", context);
				AlertShowEvent alertMsgevent = new AlertShowEvent(UIbase.AlertType.ALERT_ERROR, RES_MSG_ERROR, sbmsg.toString(), "");
				aSend(0, alertMsgevent,context);
				return ;
			}
		}
		processData(httpRsp,context);
	}
	
	/**
	 * The fault check runs for every ct_. A non-fault ct_ of -1 is turned into 1 before the
	 * response goes back to its source module.
	 */
	private void processSubmitRsp(GaeaRspEvent httpRsp,Context context) {
		String xml = new String(httpRsp.httpBody);
		StringBuffer code = new StringBuffer("-1");
		StringBuffer sbmsg = new StringBuffer();
		StringBuffer faultactor = new StringBuffer();
		StringBuffer detail = new StringBuffer();
		boolean flag = Utils.isHtmlFault(xml, code, sbmsg, faultactor, detail);
		if(flag){
			String RES_MSG_ERROR = StringUtil.getResourceString("res_msg_error", context);
			AlertShowEvent alertMsgevent = new AlertShowEvent(UIbase.AlertType.ALERT_ERROR, RES_MSG_ERROR, sbmsg.toString(), "");
			aSend(0, alertMsgevent,context);
		}
		else{
			if(httpRsp.ct_ == -1){
				httpRsp.ct_ = 1;
			}
			processData(httpRsp,context);
		}
	}
	
	/**
	 * Same flow as processOpenFileRsp: faults under ct_ -1 or 6 become error alerts, ct_ -1
	 * becomes 1, and everything else is forwarded.
	 */
	private void processOpenUrlRsp(GaeaRspEvent httpRsp,Context context) {
		if(httpRsp.ct_ == -1){
			String xml = new String(httpRsp.httpBody);
			StringBuffer code = new StringBuffer("-1");
			StringBuffer sbmsg = new StringBuffer();
			StringBuffer faultactor = new StringBuffer();
			StringBuffer detail = new StringBuffer();
			boolean flag = Utils.isHtmlFault(xml, code, sbmsg, faultactor, detail);
			if(flag){
				String RES_MSG_ERROR = StringUtil.getResourceString("res_msg_error", context);
				AlertShowEvent alertMsgevent = new AlertShowEvent(UIbase.AlertType.ALERT_ERROR, RES_MSG_ERROR, sbmsg.toString(), "");
				aSend(0, alertMsgevent,context);
				return ;
			}
			if(httpRsp.ct_ == -1){
				httpRsp.ct_ = 1;
			}
		}
		else if(httpRsp.ct_ == 6){
			String xml = new String(httpRsp.httpBody);
			StringBuffer code = new StringBuffer("-1");
			StringBuffer sbmsg = new StringBuffer();
			StringBuffer faultactor = new StringBuffer();
			StringBuffer detail = new StringBuffer();
			boolean flag = Utils.isHtmlFault(xml, code, sbmsg, faultactor, detail);
			if(flag){
				String RES_MSG_ERROR = StringUtil.getResourceString("res_msg_error", context);
				AlertShowEvent alertMsgevent = new AlertShowEvent(UIbase.AlertType.ALERT_ERROR, RES_MSG_ERROR, sbmsg.toString(), "");
				aSend(0, alertMsgevent,context);
				return ;
			}
		}

		processData(httpRsp,context);
	}
}
