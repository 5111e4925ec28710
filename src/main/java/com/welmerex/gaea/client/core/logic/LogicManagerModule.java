package com.welmerex.gaea.client.core.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.base.AppDesktop;
import com.welmerex.gaea.client.base.AppManagerActivity;
import com.welmerex.gaea.client.base.AppSwitchActivity;
import com.welmerex.gaea.client.base.WelcomeActivity;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.conn.BackGroundConnectManager;
import com.welmerex.gaea.client.core.conn.DownLoadConnectManager;
import com.welmerex.gaea.client.core.conn.ForeGroundConnectManager;
import com.welmerex.gaea.client.core.conn.HttpConnectModule;
import com.welmerex.gaea.client.core.event.AlertShowEvent;
import com.welmerex.gaea.client.core.event.AppUpdateRsp;
import com.welmerex.gaea.client.core.event.CloseAllApplicationEvent;
import com.welmerex.gaea.client.core.event.ClosePushidentifierEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.GaeaReqEvent;
import com.welmerex.gaea.client.core.event.GaeaRspEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.PreviewFileEvent;
import com.welmerex.gaea.client.core.event.RefreshEvent;
import com.welmerex.gaea.client.core.event.SendCloseAppMsgEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.AlertPage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.BaseActivity;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.html.activity.PopPageActivity;
import com.welmerex.gaea.client.html.activity.PushMessageListActivity;
import com.welmerex.gaea.client.html.activity.RecordActivity;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.view.preview.PreviewManager;
import com.welmerex.gaea.client.manager.ImgCacheManager;
import com.welmerex.gaea.client.manager.OpenFileDataInfo;
import com.welmerex.gaea.client.manager.OpenFileManager;
import com.welmerex.gaea.client.manager.SwitchAppManager;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.SettingInfo;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.ApnAdapter;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.PackageUtil;
import com.welmerex.gaea.client.util.ParamStack;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.WidgetItem;
import com.welmerex.xpush.manager.Services;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 逻辑请求管理模块，负责各种按钮的处理
 */
public class LogicManagerModule extends Module {

    //service id
    public String msrvId;
    
    //service版本
    public String mversion;
    //service管理器
	public SrvManager msrvManager = new SrvManager();
	
	//客户端更新URL
    public String clientUpdateUrl_;

	public LogicManagerModule() {
        
	}

    @Override
    public short getModuleId() {
        // Module id under which EventManager routes events here; handlers in this class reach the
        // window manager as module 0 and send network requests to module 3.
        return 2;
    }

    @Override
    public boolean handleEvent(EventObj msg, Context context) {
        switch (msg.getEventType()) {
            case EventObj.MEVENT_INIT: {
                return handleInitEvent();
            }
            case EventObj.MEVENT_EXIT: {
                return handleExitEvent();
            }
            case EventObj.MEVENT_HTTPRSP: {
                GaeaRspEvent httpResponse = (GaeaRspEvent) msg;
                return handleHttpRspEvent(httpResponse, context);
            }
            case EventObj.MEVENT_EXECUTESCRIPT: {
                ExecuteScriptEvent request = (ExecuteScriptEvent) msg;

                // UrlUtil.parseUrl writes the command text into param, and every "script:"
                // sub-command below is matched against that text, not against the raw script_.
                StringBuffer param = new StringBuffer();

                UrlUtil.parseUrl(request.script_, param);

                String params = param.toString();

                // Each sub-command is tested in the order written, and the first match wins, so a
                // prefix test placed earlier (startsWith) captures any longer command that begins
                // with the same text.
                if (request.script_.startsWith("script:")) {
                    if (params.equalsIgnoreCase(UrlUtil.SCRIPT_CLOSE)) {//关闭当前页面
                        return doClose(request, context);
                    } else if(params.startsWith("rtsp:")) {
                        // RTSP links are handed to whatever activity handles ACTION_VIEW for the
                        // uri. A missing handler is only logged, and the event still ends with
                        // true.
                        Intent it = new Intent(Intent.ACTION_VIEW);

                        Uri uri = Uri.parse(params);
                        it.setData(uri);
                        try {
                            context.startActivity(it);
                        } catch (Exception e) {
                            Log.e("LogicModule.handleEvent.rtsp : " + e.getMessage());
                        }
                    } else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_FORCEEXIT)) {//强制退出终端
                        return doForceExit(context);
                    } else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_EXIT)) {//退出窗体
                        return doExit(context);
                    } else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_EXITAPP)) {//退出应用
                        return doExitApp(context);
                    } else if (params.startsWith(UrlUtil.SCRIPT_RELOADAPP)) {//重新加载应用
                        // The reload type is whatever follows the first dot. For params
                        // "reloadapp.setreload" (the action queued by doSaveSetting's alert)
                        // indexOf gives 9 and the type is "setreload". With no dot the type stays
                        // empty, and doReLoadApp takes its non-setreload path.
                        String reloadType = "";
                        int index = params.indexOf(".");
                        if (index > 0) {
                            reloadType = params.substring(index + 1);
                        }
                        return doReLoadApp(reloadType, context);
                    } else if (params.startsWith(UrlUtil.SCRIPT_GOAPPHOME)) {// 回到应用首页
						return doGoAppHome(context);
					} else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_GOSETTING)) {//链接配置页面
                        return doGoSetting(context);
                    } else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_DOADVSETTING)) {//高级配置页面
                        return doGoAdvSetting(context);
                    } else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_NETVSETTING)) {//网络配置页面
                        return doGoNetSetting(context);
                    }else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_CLEARCACHE)) {//清除缓存
                        return doClearCache(context);
                    } else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_SAVESETTING)) {// 保存链接配置
						return doSaveSetting(request, context);
					} else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_SAVEADVSETTING)) {// 保存高级配置
						return doSaveAdvSetting(request, context);
					} else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_GOHELP)) {// 关于帮助
						return doGoHelp(context);
					} else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_GOABOUT)) {// 关于
						return doGoAbout(context);
					} else if (params.equalsIgnoreCase(UrlUtil
							.SCRIPT_GOREGISTER)) {// 注册信息
						return doGoRegister(context);
					} else if (params.equalsIgnoreCase(UrlUtil
							.SCRIPT_SHOWDOCLIST)) {// 查看所有推送信息列表
						return doShowDocList(context, null);
					} else if (params.equalsIgnoreCase(UrlUtil
							.SCRIPT_CLEARDOCLIST)) {// 清空所有推送信息
						return doAlertClearDocList(context);
					} else if (params.startsWith(UrlUtil.SCRIPT_GETDOC)) {
						// 获取一条推送信息
						int index = param.toString().indexOf("?id=");
						if (index >= 0) {
							// This local msrvId shadows the field of the same name, so opening a
							// push message never changes the service id used by setup, update and
							// remove.
							String msrvId = param.toString().substring(
									index + 4);
							doShowDocList(context, msrvId);
							return doXpushGetDoc(request, context, msrvId);
						} else {
							return doXpushGetDoc(request, context, "0");
						}
					} else if (params.equalsIgnoreCase(UrlUtil
							.SCRIPT_CLEARDOCLIST_)) {// 清空所有推送消息

						// Closes the confirmation page that issued this command before the stored
						// messages and notifications are removed.
						doClose(request, context);
						return doClearDocList(context);
					} else if (params.equalsIgnoreCase(UrlUtil
							.SCRIPT_SAVEUSERINFO)) {// 保存用户信息
						return doSaveUserInfo(request, context);
					} else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_GOHOME)) {// 回到主页
						return doGoHome(context);
					} else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_REFRESH)) {// 刷新
						return doRefresh(context);
					} else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_DOSETUP)) {// 应用安装
						return doSetupApp(context,"");
					} else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_DOUNLOAD)) {// 应用卸载
						return doRemoveApp(context);
					} else if (params.startsWith(UrlUtil.SCRIPT_RECORD)) {// 录音
						return doRecord(context);
					} else if (params.indexOf("application.update.show#") >= 0) {// 客户端升级
						// "application.update.show#" is 24 characters long, so the substring is
						// the version text that processClientUpdateRsp appended to the same prefix
						// when it built the upgrade alert's action.
						String serVersion = params.substring(24);
						return doUpdateClient(context,serVersion);
					}else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_GOGAEAUPDATE)) {// 检查客户端版本
						return doGoGetClientVersion(context);
					}else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_GODOWNLOAD)) {// 下载管理
						return doGoDownLoad(context);
					}else if (params.equalsIgnoreCase(UrlUtil.SCRIPT_GOSWITCHAPP)) {// 切换应用管理

						return doGoSwitchApp(context);
					} else if (params.startsWith("download.")){//下载文件
						return doDownLoadFile(params, context);
					} else if (params.startsWith("preview.")) {//预览文件
						return doPreviewFile(params, context);
					} else if (params.startsWith("openfile.")) {//打开文件
						// The result of the open-file handler is ignored; control reaches the
						// break and the event returns true.
						doOpenFileRequest(params, context );
					}
					else if (params.startsWith(UrlUtil.SCRIPT_SRVMNG_LIST)) {//查看service列表
						return doGoSrvList(context);
					} else if (params.startsWith(UrlUtil.SCRIPT_SRVMNG_UPDATE)) {//更新应用
						String serVersion = "";
						// Parses "?id=<service>" with an optional "@isAuto" suffix. For
						// "...?id=s1@isAuto" the field msrvId becomes "s1" and isAutoUpdate is
						// true; without the suffix everything after "?id=" is taken; without
						// "?id=" msrvId is cleared. serVersion is always passed empty from here.
						int index1 = param.indexOf("?id=");
						int tmpindex = param.indexOf("@isAuto");
						boolean isAutoUpdate = false;
						if (index1 >= 0) {
							if (tmpindex > 0) {
								msrvId = param.substring(index1+4,tmpindex);
								isAutoUpdate = true;
							}else {
								msrvId = param.substring(index1+4);
							}
						}else {
							msrvId = "";
						}
						
						return doUpdateApp(serVersion,isAutoUpdate,context);
					} else if (params.startsWith(UrlUtil.SCRIPT_SRVMNG_START)) {//启动应用
						// Everything from index 13 onward is passed as the restart type, which
						// doReStartApp compares with "basestart", "desktopstart", "welcomestart"
						// and "userdesktopstart".
						String serVersion = params.substring(13);
						return doReStartApp(serVersion,context);
					}else if (params.startsWith(UrlUtil.SCRIPT_CLOSEPUSH)) {//关闭推送
						return doClosePush(params, context);
					}else if (params.startsWith(UrlUtil.SCRIPT_OPENAPPLICATION)) {//打开一个应用
						// The app id is the text between the first '(' and the next ')';
						// "...(app1)" gives "app1".
						int index = params.indexOf('(');
						int index1 = params.indexOf(')', index);
						String appid = param.substring(index+1,index1);
						return doOpenApp(appid,context);
					}else if (params.startsWith(UrlUtil.SCRIPT_ENTERAPPFAILED)) {//进入应用失败
						return doEnterAppFailed(context);
					}else if (params.startsWith(UrlUtil.SCRIPT_SETUPDECODE)) {//二维码组件安装
						return doSetUpDecode(context);
					} 	

				} else if (request.script_.startsWith("tel:")) {
					doTel(request); // 调用电话
				} else if (request.script_.startsWith("sendsms:")) {
					// Splitting on ':' gives the parts sendsms, number, show flag, text. Two parts
					// send directly with empty text, three add the show flag, and four also carry
					// the message. Any other count, including a message that itself contains ':',
					// shows the format-error alert instead.
					String[] mess = request.script_.split(":"); // 调用短信
					if (mess.length < 2 || mess.length > 4) {
						// 发送短信格式有误
						String RES_MSG_ERROR = StringUtil
								.getResourceString("res_msg_error", context);
						String RES_MSG_SMSFORMATERRO = StringUtil
								.getResourceString("res_msg_smsformaterro",
										context);
						Utils.showAlert(UIbase.AlertType.ALERT_ERROR, RES_MSG_ERROR,
								RES_MSG_SMSFORMATERRO, null, context, null);
						// Leaves the switch after the alert, so the event still ends with true.
						break;
					}
					boolean isShow = false;
					if (mess.length == 2) {
						doSendSms(mess[1], "", false, context);
					} else {
						// Only the literal "true", in any letter case, opens the editable SMS
						// page; any other third part sends at once.
						if ("true".equalsIgnoreCase(mess[2]))
							isShow = true;
						if (mess.length == 3)
							doSendSms(mess[1], "", isShow, context);
						else if (mess.length == 4)
							doSendSms(mess[1], mess[3], isShow, context);
					}
				} else if (request.script_.startsWith("browser:")) {
					doBrowser(request);
				} else if (request.script_.startsWith("open:")) {
					doOpenFile(context,request.script_);
				} else if (request.script_.startsWith("exe:")) { // 调用第三方代码
					// The "exe:" branch passes the text from parseUrl, not the raw script, on to
					// doStartActivity.
					doStartActivity(context, params);
				}
                break;
            }
            case EventObj.MEVENT_GETLOCALAPPLISTEVENT:
            	
            	// Recreates the service manager if it was cleared, then reports false for this
            	// event type.
            	if (msrvManager == null) {
    				msrvManager = new SrvManager();
    			}
            	
            	return false;
            default:
                break;
        }
        return true;
    }


    /**
     * 处理系统初始化事件
     * 
     * @return
     */
    public boolean handleInitEvent() {

        return true;
    }

    /**
     * 处理系统退出事件
     * 
     * @return
     */
    public boolean handleExitEvent() {

        return true;
    }


    /**
     * 处理网络请求响应事件
     * 
     * @param httpResponse
     *            响应事件
     * @return
     */
    private boolean handleHttpRspEvent(GaeaRspEvent httpResponse, Context context) {
    	// The service manager is recreated on demand, so a response never finds it null.
    	if (msrvManager == null) {
    		msrvManager = new SrvManager();
		}
    	
    	// Service-list responses are handled only when their ct_ is 6; any other ct_ with this
    	// command matches no branch and is dropped.
    	if (httpResponse.command_ == EventObj.Command_Srvmng_List && httpResponse.ct_ == 6) {
    		SrvManager.processSrvMngListRsp(httpResponse, context);
		} else if (httpResponse.command_ == EventObj.Command_Srvmng_App) {//获取service 的响应
			SrvManager.processGetServiceRsp(httpResponse,context);
		} else if (httpResponse.command_ == EventObj.Command_Ajax) {// 表单提交
            processAjaxRsp(httpResponse,context);
        } else if (httpResponse.command_ == EventObj.Command_GetClientVersion) {//校验新版本
            processClientUpdateRsp(httpResponse, context);
        } else if (httpResponse.command_ == EventObj.Command_DownLoad) {
            // Only downloads that doOpenFileRequest started with isOpenFile set are opened on
            // arrival; downloads from doDownLoadFile get no handling here.
            if(httpResponse.isOpenFile) {
                doOpen(httpResponse,context);
            }
        } 
        return true;

    }
    /**
	 * 下载文件 url : download.appid.@&charset.@&filename.@&src_url
	 * 
	 * @param param
	 * @param context
	 */
	public boolean doDownLoadFile(String param, Context context) {

		int index1 = param.indexOf('.');
		index1 = index1 + 1;

		int index2 = param.indexOf(".@&", index1);

		// Because 1 was already added, index1 is at least 0; the index2 > index1 test is what
		// rejects an empty appid or a missing first separator.
		if (index1 >= 0 && index2 >= 0 && index2 > index1) {
			// 获取 - appid
			String appid = param.substring(index1, index2);

			index1 = index2 + 3;
			index2 = param.indexOf(".@&", index1);

			// 获取 - charset
			String charset = param.substring(index1, index2);

			index1 = index2 + 3;
			index2 = param.indexOf(".@&", index1);

			// 获取 - filename
			String filename = param.substring(index1, index2);

			index1 = index2 + 3;

			// 获取 - src_url
			String url = param.substring(index1);

			// 开始请求下载
			GaeaReqEvent httpReq = new GaeaReqEvent(appid, EventObj.Command_DownLoad);
			httpReq.hashMap_.add("appid", appid);
			httpReq.formData_.add("url", url);
			// "TEMP.DATA" means no file name is sent in the form, although it is still kept as the
			// local download name.
			if (!"TEMP.DATA".equals(filename)) {
				httpReq.formData_.add("filename", filename);
			}
			// A charset is sent only when it has non-blank text.
			if (charset.trim().length() > 0) {
				httpReq.hashMap_.add("charset", charset);
			}
			httpReq.downloadFilename_ = filename;
			httpReq.srcModule_ = 0;
			// The request goes to module 3; the method always returns false whether or not the
			// text parsed.
			aSend(3, httpReq, context);
		}

		return false;
	}
	/**
	 * 打开文件 
	 * @param param
	 * @param context
	 * @return
	 */
	private boolean doOpenFileRequest(String param, Context context){
		int index1 = param.indexOf('.');
		index1 = index1 + 1;

		int index2 = param.indexOf(".@&", index1);

		if (index1 >= 0 && index2 >= 0 && index2 > index1) {
			// 获取 - appid
			String appid = param.substring(index1, index2);

			index1 = index2 + 3;
			index2 = param.indexOf(".@&", index1);

			// 获取 - charset
			String charset = param.substring(index1, index2);

			index1 = index2 + 3;
			index2 = param.indexOf(".@&", index1);

			// 获取 - filename
			String filename = param.substring(index1, index2);

			index1 = index2 + 3;

			// 获取 - src_url
			String url = param.substring(index1);

			// The parameter layout matches doDownLoadFile. Absolute paths are opened from local
			// storage directly. Other urls are first looked up in the OpenFileManager cache: a hit
			// is opened at once through doOpen with a synthetic response carrying the cached path,
			// and a miss starts a download flagged isOpenFile so that handleHttpRspEvent opens it
			// through the same doOpen when it arrives.
			if (url.startsWith("/")) {
				FileUtil.openFileByPath(context, url);
			} else {
				OpenFileDataInfo data = OpenFileManager.getInstance().getCacheFilePath(url);
				if (data != null) {
					GaeaRspEvent rsp = new GaeaRspEvent();
					rsp.tmpFilename_ = data.path_;
					doOpen(rsp,context);
				} else {
					// 开始请求下载
					GaeaReqEvent httpReq = new GaeaReqEvent(appid, EventObj.Command_DownLoad);
					httpReq.hashMap_.add("appid", appid);
					httpReq.formData_.add("url", url);
					httpReq.isOpenFile = true;
					if (!"TEMP.DATA".equals(filename)) {
						httpReq.formData_.add("filename", filename);
					}
					if (charset.trim().length() > 0) {
						httpReq.hashMap_.add("charset", charset);
					}
					httpReq.downloadFilename_ = filename;
					httpReq.srcModule_ = 0;
					aSend(3, httpReq, context);
				}
			}
		}
		return false;
	
		
	}
	
	/**
	 * 预览文件 
	 * @param param 
	 * preview.appid.@&charset.@&filename.@&src_url
	 * @param context
	 * @return
	 */
	private boolean doPreviewFile(String param,Context context){
		int index1 = param.indexOf('.');
		index1 = index1 + 1;

		int index2 = param.indexOf(".@&", index1);

		if (index1 >= 0 && index2 >= 0 && index2 > index1) {
			// 获取 - appid
			String appid = param.substring(index1, index2);
			index1 = index2 + 3;
			index2 = param.indexOf(".@&", index1);

			// 获取 - charset
			String charset = param.substring(index1, index2);

			// 跳过 - filename
			index1 = index2 + 3;
			// Here the 3-character separator width is added directly to the indexOf result, which
			// skips the file-name field and lands at the start of the url.
			index2 = param.indexOf(".@&", index1) + 3;

			// 获取 - src_url
			String url = param.substring(index2);
				// The preview request goes to module 1 with target 10 and an empty page
				// identifier; the charset is copied only when non-empty, so an empty field leaves
				// the event's own charset as it is.
				PreviewFileEvent event = new PreviewFileEvent();
				
				event.url_ = url;
				event.appid_ = appid;
				event.htmlPageUniqueIdentifier_ = new String();
				
				if (charset != null && charset.length() > 0) {
					event.charset_ = charset;
				}
				event.target_ = 10;
				EventManager.getInstance().postEvent(1,
						event, context);
		}
		return false;
	
		
	}
	/**
	 * 关闭当前页面
	 */
    public boolean doClose(ExecuteScriptEvent request, Context context) { 
    
    	// Returns whatever Utils.closePage reports, which becomes the handleEvent result for
    	// "close".
    	boolean res = Utils.closePage(context);

       return res;
    }

	/**
	 * 强行终止终端
	 */
    public boolean doForceExit(Context context) {
    	AppActivityManager.exitExMobi(context);
       return true;
    }

	/**
	 * 退出系统
	 */
    public boolean doExit(Context context) { 
    	Utils.doExit(context);
       return true;
    }
	
	/**
	 * 退出应用
	 */
	public boolean doExitApp(Context context) {
		// Only an active window index above 0 is closed here, so the window at index 0 is never
		// emptied by this command, unlike doGoAppHome, which also accepts index 0.
		WinManagerModule module = (WinManagerModule) EventManager
				.getInstance().getModule((short) 0);

		if (module.activeWindowIndex_ > 0 &&
				module.activeWindowIndex_ < module.getWindowsCount()) {
			Window window = module.getActiveWindow();
			module.closeAllActivePage(window, false, context);
		}
		return true;
	}

	// 回到应用首页
	private boolean doGoAppHome(Context context) {
		WinManagerModule module = (WinManagerModule) EventManager
				.getInstance().getModule((short) 0);

		if (module.activeWindowIndex_ >= 0 &&
				module.activeWindowIndex_ < module.getWindowsCount()) {
			Window window = module.getActiveWindow();
			// Keeps the window but pops every page except its top page, which returns the user to
			// the app's first screen; the method always returns false.
			module.closeAllActivePageWithOutTopPage(window, context);
		}
		return false;
	}
	
	//重新加载应用
	public boolean doReLoadApp(String reloadType, Context context) {
		// Nothing is reloaded while the push message list screen is open.
		for (Activity wind : AppActivityManager.getActivitys()) {
			if (wind instanceof PushMessageListActivity) {
				return false;
			}
		}
		WinManagerModule module = (WinManagerModule) EventManager
				.getInstance().getModule((short) 0);
		if (module.activeWindowIndex_ > 0 &&
				module.activeWindowIndex_ < module.getWindowsCount()) {
			Window window = module.getActiveWindow();
			// Every page of the active window except the top one is closed, and the remaining page
			// is reused to reopen the app.
			HtmlPage page = module.closeAllActivePageButTopPage(window, context);
			// With "setreload", from the save-settings alert, and a page not opened from the app's
			// default source, the settings window is dropped and the active index moved back one
			// so it keeps pointing at a window in the shorter list. Then the specified app's home
			// url is reopened with isReLoadApp_ and the special-app loading flags are reset.
			if( reloadType != null && "setreload".equals(reloadType) && !page.isOpenAppDefaultSrc_ ){
				if( "home_gaea_setting@welmerex".equals(window.appId_) ){
					
					module.windows_.remove(window);
					
					module.activeWindowIndex_--;
				}
				
				ArrayList<WidgetItem> homeWidgets = AppManager.getInstance().getInstalledWidgets();
				
				for (int i = 0; i < homeWidgets.size(); i++) {
					
					WidgetItem specialWidget = homeWidgets.get(i);
					if (Global.getGlobal().specifiedAppid_.equals(specialWidget.id)) {
						
						AttributeLink link = new AttributeLink(specialWidget.homeUrl,
								(short) 0, Global.getGlobal().specifiedAppid_);
						
						link.isReLoadApp_ = true;
						page.appid_ = Global.getGlobal().specifiedAppid_;
						Global.getGlobal().isSpecialAppLoading = false;
						Global.getGlobal().isEnterSpecialAppFailed = false;
						page.handleLinkOpen(link, null,true, (Activity) context);
						
					}
				}
			}
			else{
				// In the other case the server is first told the window's app is closing (module
				// 3), and then that same app's home url is reloaded into the surviving page.
				SendCloseAppMsgEvent event = new SendCloseAppMsgEvent(window.appId_);
				aSend(3, event,context);
				ArrayList<WidgetItem> homeWidgets = AppManager.getInstance().getInstalledWidgets();
				for (int i = 0; i < homeWidgets.size(); i++) {
					WidgetItem specialWidget = homeWidgets.get(i);
					
					if (window.appId_.equalsIgnoreCase(specialWidget.id)) {
						AttributeLink link = new AttributeLink(specialWidget.homeUrl,
								(short) 0, window.appId_);
						link.isReLoadApp_ = true;
						if (page != null) {
							page.handleLinkOpen(link, null,false,(Activity)context);
						}
						
					}
				}
			}
		}
			
		return true;
	}
	
	public boolean doSetupApp(Context context,String serVersion){
		
		// Reads the field msrvId, which the srvmng update script branch is the only code here to
		// set.
		SrvManager.processSetupScript(msrvId, serVersion,context,true,null);
		
		return true;
	}

	public boolean doUpdateApp(String serVersion,boolean isAutoUpdate,Context context){
		
		// Unlike setup and remove, this goes through the msrvManager instance, so it depends on
		// that field being non-null.
		msrvManager.processUpdateScript(msrvId, serVersion, isAutoUpdate,context);
		
		return true;
	}
	
	public boolean doRemoveApp(Context context){
		SrvManager.processUnloadScript(msrvId, mversion,context,null);
		
		
		return true;
	}
	
	private boolean doEnterAppFailed(Context context){
		// The default home file of the current desktop widget is read. When that widget is the
		// specified default app and the file has text, the app is opened from that local copy;
		// otherwise the user is sent to the connection settings page.
		String url = Utils.getFileFullPath(AppDesktop.currentWidgetItem.id,AppDesktop.currentWidgetItem.defHomeUrl,"");
		String xHtml = FileUtil.readTxtFile(url, context);
		WidgetItem widget = AppDesktop.currentWidgetItem;
		if( widget.id.equalsIgnoreCase(Global.getGlobal().specifiedAppid_) 
			 &&	( xHtml != null && xHtml.length()>0) ){
			
			WinManagerModule module = (WinManagerModule) EventManager
			.getInstance().getModule((short) 0);
			Window window = module.getActiveWindow();
			// Alert pages are removed walking backwards, so removing one never shifts the pages
			// still to be visited.
			for (int i = window.getHtmlPages().size()-1; i >= 0; i--) {
				HtmlPage page = window.getHtmlPages().get(i);
				if( page instanceof AlertPage ){
					window.removePage(page);
				}
			}
			
			HtmlPage htmlPage = null;
			if(context instanceof PageActivity){
				htmlPage = ((PageActivity)context).page ;
			}
			
			OpenPageEvent openPageEvent = new OpenPageEvent();
			openPageEvent.appId = widget.id;
			openPageEvent.xhtml_ = xHtml;
			// When the current page was itself opened from the app's default source, the fallback
			// page replaces it in the same window; otherwise a new window is created.
			if( htmlPage!=null && htmlPage.isOpenAppDefaultSrc_ ){
				openPageEvent.isNewWindow_ = false;
			}else{
				openPageEvent.isNewWindow_ = true;
			}
			
			openPageEvent.target_ = 0;
			openPageEvent.isOpenAppDefaultSrc_ = true;
			
			aSend(0, openPageEvent, context);
			
		}else{
			doGoSetting(context);
		}
		return true;
	}
	
	private boolean doReStartApp(String reStartType,Context context){
		
		WinManagerModule homeWmg = (WinManagerModule) EventManager
		.getInstance().getModule((short) 0);
		// The restart uses the installed widget whose id matches the current desktop widget and
		// opens its home url. The restart type picks how: basestart opens from the home window
		// when a specified app is set and hasn't failed, or else reloads into the active window's
		// top page. desktopstart uses target 1. welcomestart first clears the home page's
		// lastLink. userdesktopstart does both and marks the link as opened by script. An unknown
		// type does nothing, and the result is always false.
		HtmlPage homePage = homeWmg.getHomeWindow().getFirstPage();

		ArrayList<WidgetItem> homeWidgets = AppManager.getInstance().getInstalledWidgets();

		for (int i = 0; i < homeWidgets.size(); i++) {
			WidgetItem specialWidget = homeWidgets.get(i);
	
			if (AppDesktop.currentWidgetItem.id.equalsIgnoreCase(specialWidget.id)) {
				AttributeLink link = new AttributeLink(specialWidget.homeUrl,(short) 0 ,specialWidget.id);
				
				if( link != null){
					if( "basestart".equals(reStartType)){
						if(Global.getGlobal().specifiedAppid_.length() > 0 && !Global.getGlobal().isEnterSpecialAppFailed ){
							homePage.handleLinkOpen(link, null,true,(Activity)context);
						}else{
							HtmlPage page = homeWmg.closeAllActivePageButTopPage(homeWmg.getActiveWindow(), context);
							link.isReLoadApp_ = true;
							page.handleLinkOpen(link, null,false,(Activity)context);
						}
						
						
					}else if( "desktopstart".equals(reStartType) ){
						link.target_ = (short) 1;
						homePage.handleLinkOpen(link, null,true,(Activity)context);
					}else if( "welcomestart".equals(reStartType) ){
						homePage.lastLink = null;
						homePage.handleLinkOpen(link, null,true,(Activity)context);
					}else if("userdesktopstart".equals(reStartType)){
						link.target_ = (short) 1;
						link.isJsOpenApp_ = true;
						homePage.lastLink = null;
						homePage.handleLinkOpen(link, null,true,(Activity)context);
					}
				}
			}
		}
		return false;
	}
	
	//打开应用
	private boolean doOpenApp(String appid,Context context) {
		boolean isAppExist = false;
		WinManagerModule wmg = (WinManagerModule) EventManager.getInstance().getModule(
				(short) 0);
		ArrayList<Window> windows = wmg.getWindows();

		HtmlPage homePage = wmg.getHomeWindow().getFirstPage();

		ArrayList<WidgetItem> appWidgets = AppManager.getInstance()
				.getInstalledWidgets();
		// Every matching widget updates AppDesktop.appid and currentWidgetItem, so with duplicate
		// ids the last match is the one used; with no match the method returns false and leaves
		// the windows alone.
		for (int i = 0; i < appWidgets.size(); i++) {
			WidgetItem appWiget = appWidgets.get(i);
			if (appWiget.id.equalsIgnoreCase(appid)) {
				AppDesktop.appid = appid;
				AppDesktop.currentWidgetItem = appWiget;
				isAppExist = true;
			}
		}
		if( !isAppExist ){//不存在该应用
			return false;
		}
		for (int i = 0; i < windows.size(); i++) {
			Window win = windows.get(i);
			if (win.appId_
					.equalsIgnoreCase(AppDesktop.currentWidgetItem.id)) {
				// A window that exists for the app but has no active page is filled by opening the
				// app's home url from the home window's first page with target 1.
				if (win.getActivePage() == null) {// 添加，进入应用
					AppDesktop.appid = AppDesktop.currentWidgetItem.id;
					AttributeLink link = new AttributeLink(
							AppDesktop.currentWidgetItem.homeUrl,
							(short) 1,
							AppDesktop.currentWidgetItem.id);
					if (link != null) {
						homePage.handleLinkOpen(link, null,true,(Activity)homePage.context);
					}
					return true;
				}
				HtmlPage page = win.getActivePage();
				// The app's window is moved to the end of the window list; doGoHome moves the home
				// window to the end the same way when it brings it forward.
				windows.add(windows.remove(i));
				Context ct = page.context;

				// The current activity is relaunched on the window's active page index and
				// finished. For a pop-up page, the page beneath it (index minus one) is started
				// first and the pop-up relaunched above it, which keeps the same stack order.
				if (ct instanceof BaseActivity) {
					Intent it = new Intent(ct, BaseActivity.class);
					it.putExtra("pageIndex", win.getActivePageIndex());
					it.putExtra("isfirstLoad", false);

					ct.startActivity(it);
					((Activity) ct).finish();
				} else if (ct instanceof PopPageActivity) {
					if (win.getActivePageIndex() - 1 >= 0) {
						Intent it = new Intent(ct, BaseActivity.class);
						it.putExtra("pageIndex", win.getActivePageIndex() - 1);
						it.putExtra("isfirstLoad", false);

						ct.startActivity(it);
					}

					Intent it = new Intent(ct, PopPageActivity.class);
					it.putExtra("pageIndex", win.getActivePageIndex());
					it.putExtra("isfirstLoad", false);
					ct.startActivity(it);
					((Activity) ct).finish();
				}
				
				return true;
			}
		}
		// No window exists yet for the app, so it is opened through the home page as a
		// script-opened link (target 1, lastLink cleared). The home page's own activity is
		// preferred over the caller's context when it has one.
		AttributeLink link = new AttributeLink(
				AppDesktop.currentWidgetItem.homeUrl, (short) 1,
				AppDesktop.currentWidgetItem.id);
		if (link != null) {
			link.target_ = (short) 1;
			link.isJsOpenApp_ = true;
			if( homePage != null ){
				homePage.lastLink = null;
				Activity act = (Activity)context;
				if(homePage.context != null) {
					act = (Activity)homePage.context;
				}
				homePage.handleLinkOpen(link, null,true, act);
			}
			
		} else {
			return false;
		}
		
			
		return true;
	}
	

	
	/**
	 * 回到客户端首页。主页
	 * @param context
	 * @return
	 */
	public boolean doGoHome(Context context) {
		
		// The first branch runs when the home activity class name contains "AppDesktop" or the
		// home app id is not the default one. With the default id, AppActivityManager.goHome is
		// used. With another id, the home window is moved to the end of the list and the
		// activities of every page in all other windows are finished, last window and last page
		// first. The else branch starts AppDesktop and then exits the current activities.
		if( (AppActivityManager.getHomeActivity() != null
				&& AppActivityManager.getHomeActivity().getClass().getName().indexOf("AppDesktop")>=0) ||
				!EventObj.HOMEAPPID.equals("home_gaea@welmerex") ){//回到桌面
			if( EventObj.HOMEAPPID.equals("home_gaea@welmerex") ){
				AppActivityManager.goHome();
			}else{
				WinManagerModule wm =  (WinManagerModule)EventManager.getInstance().getModule((short) 0);
				ArrayList<Window> windows = wm.getWindows(); // 窗体容器
				windows.add(windows.remove(windows.indexOf(wm.getHomeWindow())));
				
				int winSize = windows.size();
				for (int i = winSize-1; i >= 0; i--) {
					Window win = windows.get(i);
					
					if( !win.appId_.equalsIgnoreCase(EventObj.HOMEAPPID) ){
						int pageSize = win.getHtmlPages().size();
						for( int j = pageSize - 1; j >= 0; j-- ){
							HtmlPage htmlPage = win.getHtmlPages().get(j);
							if(null!=htmlPage && htmlPage.context!=null){
								((Activity) htmlPage.context).finish();
							}
						}
					}
				}
			}
		}else{//回到门户页
			Intent it = new Intent(context, AppDesktop.class);
			context.startActivity(it);
			AppActivityManager.doExit();
		}
		
		return true;
	}
	
	/**
	 * 刷新页面
	 * @param context
	 * @return
	 */
	public boolean doRefresh(Context context) {
		RefreshEvent refreshEvent = new RefreshEvent();
		// Refreshing is delegated to module 0 with an empty RefreshEvent; nothing is re-requested
		// here.
		aSend(0, refreshEvent, context);					

		return true;
	}
	/** 
	 * 录音
	 * @param context
	 * @return
	 */
	public boolean doRecord(Context context) {
		Intent intent = new Intent(context, RecordActivity.class);
		context.startActivity(intent);					

		return true;
	}
	
	/**
	 * 下载客户端更新
	 * @param context
	 * @return
	 */
	public boolean doUpdateClient(Context context,String serVersion) {

		// clientUpdateUrl_ is filled only by processClientUpdateRsp, so a version check must have
		// answered first; otherwise no download starts. The server version travels with the
		// request, and the result is always false.
		if (clientUpdateUrl_ != null && clientUpdateUrl_.length() > 0) {

			GaeaReqEvent httpReq = new GaeaReqEvent(EventObj.HOMEAPPID, EventObj.Command_EngineUpdate);
			httpReq.formData_.add("url", clientUpdateUrl_);
			httpReq.serverVersion_ = serVersion;
			aSend(3, httpReq, context);

		}
		
		return false;

	}
	
	/**
	 * 检查客户端版本
	 * @param context
	 * @return
	 */
	public boolean doGoGetClientVersion(Context context) {

		// Only sends the version request; the reply comes back through handleHttpRspEvent to
		// processClientUpdateRsp.
		GaeaReqEvent httpReq = new GaeaReqEvent(EventObj.HOMEAPPID, EventObj.Command_GetClientVersion);
		aSend(3, httpReq, context);
		return false;
	}
	
	/**
	 * 拨打电话
	 * 
	 * @param request
	 */
	void doTel(ExecuteScriptEvent request) {
		// Dropping the 4 characters of "tel:" leaves the number passed to Utils.tel.
		String phoneNumber = request.script_.substring(4);
		
		Utils.tel(phoneNumber);
	}

	/**
	 * 发送短信
	 * 
	 * @param context
	 */

	public void doSendSms(String phoneNumber, String smsMessage, boolean isShow,
			Context context) {
		if (isShow) {//需要显示短信页面时
			// With isShow, /sys/sms.xml is filled with the number and text and opened in the
			// current window under the caller page's app id. This path casts the context to
			// PageActivity, so it needs to be called from a page.
			HashMap<String, String> vars = new HashMap<String, String>();
			vars.put("phonenumber", phoneNumber);
			vars.put("smscontent", smsMessage);
			String smspath = "\\sys\\sms.xml";
			String content = FileUtil
					.readTxtFile(smspath, vars, context);

			OpenPageEvent ope = new OpenPageEvent();
			ope.xhtml_ = content;
			ope.target_ = 1;
			ope.isNewWindow_ = false;
			ope.appId = ((PageActivity) context).page.appid_;
			EventManager.getInstance().postEvent(0, ope, context);

		} else {//直接发送短信
			doProcessSms(phoneNumber, smsMessage, context);
		}

	}

	private void doProcessSms(String phoneNumber, String smsMessage,
			Context context) {
		// Messages are sent only when a top activity exists; otherwise nothing is sent and no
		// message is shown.
		android.telephony.SmsManager smsManager = SmsManager.getDefault();
		try {

			Activity top = AppActivityManager.getTopActivity();
			if (top != null) {
				// One PendingIntent with an empty Intent serves as the sent-status callback for
				// every recipient.
				PendingIntent mPI = PendingIntent.getBroadcast(top, 0,
						new Intent(), 0);
				ArrayList<String> phones = new ArrayList<String>();
				// The number field may list several recipients separated by commas, each trimmed
				// and sent the same text; "111, 222" sends two messages. The "sent" toast appears
				// once after the loop.
				Utils.splitStr(phoneNumber, ',', phones);
				for (int i = 0; i < phones.size(); i++) {
					smsManager.sendTextMessage(phones.get(i).trim(), null,
							smsMessage, mPI, null);
				}

				String RES_MSG_SMSSENT = StringUtil.getResourceString(

				"res_msg_smssent", context);
				Toast.makeText(context, RES_MSG_SMSSENT, Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			// Any exception while sending shows a fail alert and passes the message text along
			// with it.
			String RES_MSG_TIP = StringUtil.getResourceString("res_msg_tip",
					context);
			String RES_MSG_SENDSMSFAIL = StringUtil.getResourceString(
					"res_msg_sendsmsfail", context);

			Utils
					.showAlert(UIbase.AlertType.ALERT_ALARM, RES_MSG_TIP,
							RES_MSG_SENDSMSFAIL, smsMessage, context, null);
		}

		
	}

	/**
	 * 调用系统浏览器
	 * 
	 * @param request
	 */
	void doBrowser(ExecuteScriptEvent request) {
		// Dropping the 8 characters of "browser:" leaves the url for Utils.browser.
		String url = request.script_.substring(8);
		
		Utils.browser(url);
	}

	public boolean doGoSetting(Context context) {
		// The connection page is built from a template. The ip, port and SSL port placeholders
		// come from the saved settings, and usehttps becomes a checked attribute or an empty
		// string, so the checkbox comes back in the form only when ticked, which doSaveSetting
		// relies on.
		String path = "/sys/setconn.xml";
		HashMap<String, String> vars = new HashMap<String, String>();
		vars.put("ipvalue", Global.getOaSetInfo().ip_);
		vars.put("portvalue", Global.getOaSetInfo().port_);
		vars.put("sslportvalue",Global.getOaSetInfo().sslPort_);
		if(Global.getOaSetInfo().useHttps_) {
			vars.put("usehttps", "checked=\"\"");
		}else {
			vars.put("usehttps", "");
		}
		String xhtml = FileUtil.readTxtFile(path, vars, context);
		// A missing or unreadable template means no page opens and the result is false.
		if (xhtml == null)
			return false;

		OpenPageEvent openPageEvent = new OpenPageEvent();
		openPageEvent.appId = "home_gaea_setting@welmerex";
		openPageEvent.xhtml_ = xhtml;
		openPageEvent.isNewWindow_ = true;
		openPageEvent.target_ = 1;

		// On the welcome screen with a specified default app, target 0 is used, which the existing
		// note calls adding a window; the aSend below runs in every case despite its indentation.
		if (Global.getGlobal().specifiedAppid_.length() > 0
				&& context instanceof WelcomeActivity)//如果为欢迎页，跳转请求为添加窗口
			openPageEvent.target_ = 0;

			aSend(0, openPageEvent, context);

			return true;

	}

	public boolean doGoAdvSetting(Context context) {

		String path = "/sys/advancedsetting.xml";
		HashMap<String, String> vars = new HashMap<String, String>();

		// 所有应用
		StringBuffer applist = new StringBuffer(); // 所有应用
		String specifiedAppid = Global.getGlobal().specifiedAppid_;

		ArrayList<WidgetItem> appDataList = AppManager.getInstance()
				.getInstalledWidgets();

		// The base entry uses the home app id as its value and is selected when no default app is
		// set; an installed app is selected when its id matches the specified app id, ignoring
		// case.
		applist.append("<option value=\"").append(EventObj.HOMEAPPID).append("\"");

		if (specifiedAppid == null || specifiedAppid.length() <= 0) {
			applist.append(" selected=\"selected\" ");
		}
		applist.append(">").append("基座").append("</option>");

		for (int i = 0; i < appDataList.size(); i++) {
			WidgetItem appinfo = appDataList.get(i);

			applist.append("<option value=\"").append(appinfo.id).append("\"");
			if (specifiedAppid != null
					&& specifiedAppid.length() > 0
					&& specifiedAppid
							.equalsIgnoreCase(appinfo.id)) {
				applist.append(" selected=\"selected\" ");
			}

			applist.append(">").append(appinfo.name).append("</option>");
		}
		vars.put("appsname", applist.toString());

		// 字体大小
		StringBuffer fontlist = new StringBuffer(); // 字体大小
		int fontset = Global.getGlobal().fontSize_;
		// Font choices run from 11 to 18 inclusive, and the saved size is preselected; a saved
		// size outside that range leaves nothing selected.
		for (int i = 11; i <= 18; i++) {
			fontlist.append("<option value=\"").append(i).append("\"");
			if ( fontset==i ) {
				fontlist.append(" selected=\"selected\" ");
			}

			fontlist.append(">").append(i).append("</option>");
		}
		vars.put("fontslist", fontlist.toString());
		String isVibrate = "";
		// Notification style "0" ticks the vibrate option and "1" the tone option; the stored
		// value has to be numeric, because parseInt runs on it twice.
		if (Integer.parseInt(Global.getOaSetInfo().xpushNotificationStyle_)==0) {
			isVibrate = "checked=\"\"";
		} 
		String istone = "";
		if (Integer.parseInt(Global.getOaSetInfo().xpushNotificationStyle_)==1) {
			istone = "checked=\"\"";
		} 
		vars.put("isVibrate", isVibrate);
		vars.put("istone", istone);

		String cacheDays = Global.getOaSetInfo().saveCacheDays_;

		// Unparseable or negative cache-day values fall back to 3. Whole numbers are shown without
		// a fraction, so 3.0 prints "3" while 2.5 prints "2.5".
		float days = Utils.parseToFloat(cacheDays, 3);
		if( days<0 ){
			days = 3;
		}
		int days_ = (int)days;
		if(days== days_){
			vars.put("savecachedays", String.valueOf(days_));
		}else{
			vars.put("savecachedays", String.valueOf(days));
		}

		SettingInfo info = Global.getOaSetInfo();
		StringBuffer options = new StringBuffer();

		if (info != null  ) {
			// For the two device models tested here, two fixed options with values 0 and 1 are
			// added, with 0 chosen when nothing or "0" is selected.
			if( "OMS1_5".equals(Global.getGlobal().phoneModel_) 
				||(Global.getGlobal().phoneModel_ != null && Global.getGlobal().phoneModel_.toUpperCase().contains("MT810"))
				){
				if( info.apnSelected==null || info.apnSelected.length() == 0
					|| info.apnSelected.equalsIgnoreCase("0")){
					options.append("<option value=\"0\" selected=\"true\">").append("cmnet").append("</option>\r\n");
					options.append("<option value=\"1\" >").append("cmwap").append("</option>\r\n");
				}else{
					options.append("<option value=\"0\" >").append("cmnet").append("</option>\r\n");
					options.append("<option value=\"1\" selected=\"true\">").append("cmwap").append("</option>\r\n");
				}
			}
			
			// Configured access point names are split on '|' and numbered from 2. With apnName_
			// "a|b" the options get values "2" and "3", and the one equal to apnSelected is marked
			// selected. Other models also get a default entry with value 0.
			ArrayList<String> apnName = Utils.splitStr(info.apnName_, '|');
			if(apnName!=null && info.apnName_!=null && info.apnName_.trim().length()>0 && apnName.size()>0 ){
						
				options.append("<select name=\"apnsetting\" style=\"width:100%\"").append(">\r\n");
				
				if( !"OMS1_5".equals(Global.getGlobal().phoneModel_) 
					&& !(Global.getGlobal().phoneModel_ != null && Global.getGlobal().phoneModel_.toUpperCase().contains("MT810"))	
					){
					if( info.apnSelected==null || info.apnSelected.length() == 0
							|| info.apnSelected.equalsIgnoreCase("0")){
						options.append("<option value=\"0\" selected=\"true\">").append("默认网络").append("</option>\r\n");
					}else{
						options.append("<option value=\"0\" >").append("默认网络").append("</option>\r\n");
					}
				}
				for( int i = 0; i < apnName.size(); i++ ){
					String svalue = String.valueOf(i+2);
					if( info.apnSelected!=null && info.apnSelected.length()>0 
						&& !info.apnSelected.equalsIgnoreCase("0")
						&& info.apnSelected.equalsIgnoreCase(svalue) ){
						options.append("<option value=\"").append(svalue).append("\"")
							.append(" selected=\"true\">").append(apnName.get(i))
							.append("</option>\r\n");
					}else{
						options.append("<option value=\"").append(svalue).append("\"")
						.append(" >").append(apnName.get(i))
						.append("</option>\r\n");
					}
				}	
				
				options.append("</select>");
				
			}
			
		}
		// 接入点
		StringBuffer sb = new StringBuffer();
		// The access-point row is a separator image followed by a 30%/68% label and control
		// layout; the same layout is repeated for each proxy row below.
		sb.append("<img src=\"").append("sys:image/split_about.png").append("\"").append(" style=\"").append(  "width:100%").append("\"/>");
		sb.append("<br/>");
		sb.append("<div style=\"").append( "width:95%;margin:3 0 0 10").append("\">\r\n");
		sb.append("<div style=\"").append( "width:30%").append("\">\r\n");
		sb.append("<font style=\"").append( "color:#5f5f5f").append("\">").append("接入点").append("</font>\r\n");
		sb.append("</div>\r\n");
		sb.append("<div style=\"").append( "width:68%").append("\">\r\n");
		sb.append(options);
		sb.append("</div>\r\n");
		sb.append("</div>\r\n");
		sb.append("<br/>");
		
		// The access-point block goes into the page only when apnIsshow_ is set and names are
		// configured; otherwise the placeholder is emptied.
		if( info!=null && info.apnIsshow_ && info.apnName_!=null 
				&& info.apnName_.trim().length()>0 ){
			vars.put("apnsetting", sb.toString());
		}else{
			vars.put("apnsetting", "");
		}
		
		//通讯代理
		StringBuffer apnsb = new StringBuffer();
		
		apnsb.append("<img src=\"").append(
		"sys:image/split_about.png").append("\"")
		.append(" style=\"")
		.append("width:100%")
		.append("\"/>");
		apnsb.append("<br/>");

		apnsb.append("<div style=\"")
		.append("width:95%;margin:3 0 0 10")
		.append("\">\r\n");

		apnsb.append("<div style=\"width:30%\">\r\n");
		apnsb.append("<font style=\"color:#5f5f5f\">")
		.append("通讯代理")
		.append("</font>\r\n");
		apnsb.append("</div>\r\n");
		apnsb.append("<div style=\"width:68%\">\r\n");
		// The proxy checkbox carries a checked attribute only when the proxy is enabled, and its
		// posted value "true" is what doSaveAdvSetting compares against.
		if (info.proxyenable) {
			apnsb.append("<input type=\"checkbox\"")
			.append(" style=\"color:#5f5f5f\"")
			.append(" name=\"proxyenable\"")
			.append(" value=\"true\"")
			.append(" checked=\"")
			.append(info.proxyenable)
			.append("\"")
			.append(" caption=\"使用代理服务器\"")
			.append("/>\r\n");
		}else{
			apnsb.append("<input type=\"checkbox\"")
			.append(" style=\"color:#5f5f5f\"")
			.append(" name=\"proxyenable\"")
			.append(" value=\"true\"")
			.append(" caption=\"使用代理服务器\"")
			.append("/>\r\n");
		}

		apnsb.append("</div>\r\n");
		apnsb.append("</div>\r\n");
		apnsb.append("<br/>");

		// 分割线
		apnsb.append("<img src=\"")
		.append("sys:image/split_about.png")
		.append("\"").append(" style=\"")
		.append("width:100%")
		.append("\"/>");
		apnsb.append("<br/>");

		// 代理地址
		apnsb.append("<div style=\"")
		.append("width:95%;margin:3 0 0 10")
		.append("\">\r\n");

		apnsb.append("<div style=\"width:30%\">\r\n");
		apnsb.append("<font style=\"color:#5f5f5f\">")
		.append("代理地址")
		.append("</font>\r\n");
		apnsb.append("</div>\r\n");
		apnsb.append("<div style=\"width:68%\">\r\n");
		apnsb.append("<input type=\"text\"")
		.append(" name=\"proxyip\"")
		.append(" value=\"")
		.append(info.proxyip)
		.append("\"/>\r\n");
		apnsb.append("</div>\r\n");
		apnsb.append("</div>\r\n");
		apnsb.append("<br/>");

		// 分割线
		apnsb.append("<img src=\"")
		.append("sys:image/split_about.png")
		.append("\"").append(" style=\"")
		.append("width:100%")
		.append("\"/>");
		apnsb.append("<br/>");

		// 代理端口
		apnsb.append("<div style=\"")
		.append("width:95%;margin:3 0 0 10")
		.append("\">\r\n");

		apnsb.append("<div style=\"width:30%\">\r\n");
		apnsb.append("<font style=\"color:#5f5f5f\">")
		.append("代理端口")
		.append("</font>\r\n");
		apnsb.append("</div>\r\n");
		apnsb.append("<div style=\"width:68%\">\r\n");
		apnsb.append("<input type=\"text\"")
		.append(" name=\"proxyport\"")
		.append(" value=\"")
		.append(info.proxyport)
		.append("\"/>\r\n");
		apnsb.append("</div>\r\n");
		apnsb.append("</div>\r\n");
		apnsb.append("<br/>");
		
		// The proxy block is inserted only when apntypeIsshow is set.
		if( info!=null && info.apntypeIsshow ){
			vars.put("apntype", apnsb.toString());
		}else{
			vars.put("apntype", "");
		}

		String xhtml = FileUtil
				.readTxtFile(path, vars, context);
		if (xhtml == null){
			return false;
		}
		else {
			OpenPageEvent openPageEvent = new OpenPageEvent();
			openPageEvent.appId = "home_gaea_setting@welmerex";
			openPageEvent.xhtml_ = xhtml;
			// Unlike the connection page, the advanced page opens in the current window, not a new
			// one.
			openPageEvent.isNewWindow_ = false;
			openPageEvent.target_ = 1;

			aSend(0, openPageEvent, context);
			return true;
		}

	}

	public boolean doGoNetSetting(Context context) {
		try{
			// Opens the system wireless settings; false is returned only when starting that
			// activity throws.
			Intent it = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			context.startActivity(it);
		}catch(Exception e){
			return false;
		}
		return true;
	}

	public boolean doSaveSetting(ExecuteScriptEvent request, Context context) {
		String ip = request.postParam.getValueByKey("ip").trim();
		String port = request.postParam.getValueByKey("port").trim();
		String sslport = request.postParam.getValueByKey("sslport").trim();
		String useHttps = request.postParam.getValueByKey("usehttps").trim();

		// If all four fields are empty an error alert is shown and nothing is saved.
		if( ip.length()==0 && port.length()==0 && sslport.length()==0&& useHttps.length() == 0 ){
			String RES_MSG_TIP = StringUtil.getResourceString("res_msg_tip",
					context);
			String RES_MSG_MSGISEMPTY = StringUtil.getResourceString(
					"res_msg_msgisempty", context);
			Utils.showAlert(UIbase.AlertType.ALERT_ERROR, RES_MSG_TIP,
					RES_MSG_MSGISEMPTY, "", context, null);
		} else {

			if (ip != null && ip.length() > 0) {
				ip = ip;
			} else {
				ip = "";
			}

			if (port != null && port.length() > 0) {
				port = port;
			} else {
				port = "";
			}

			if (sslport != null && sslport.length() > 0) {
				sslport = sslport;
			} else {
				sslport = "";
			}
			
			if(useHttps != null && useHttps.length() > 0) {
				useHttps = useHttps;
			}else{
				useHttps = "";
			}
			
			final int SUCCESS = 0;
			final int CLOSEALLAPP = 1;
			int type = SUCCESS;

			// 更新
			SettingInfo oaset = Global.getOaSetInfo();

			// A change of ip, port or SSL port counts as a server switch only when an ip and port
			// were saved before. It cancels the work apps and both foreground and background
			// requests, closes all apps with the old address list, marks the next connection as
			// the first, and clears the session and push cookies and the install state. A change
			// to the https flag alone does not trigger this.
			if (oaset.ip_.length() > 0 && oaset.port_.length() > 0
				&& (!oaset.ip_.equals(ip)
				|| !oaset.port_.equals(port)
				|| !oaset.sslPort_.equals(sslport))) {

				type = CLOSEALLAPP;
				
				HttpConnectModule.getInstance().clearWorkApps();        
				ForeGroundConnectManager.getInstance().cancelHttpRequest(context);
				BackGroundConnectManager.getInstance().cancelHttpRequest(context);
				
				
				// 所有应用关闭
				CloseAllApplicationEvent closeAppEvent = new CloseAllApplicationEvent(
						true,false);

				ArrayList<String> setList = new ArrayList<String>(0);
				setList.add(oaset.ip_);
				setList.add(oaset.port_);
				setList.add(oaset.sslPort_);
				closeAppEvent.setList_ = setList;

				aSend(0, closeAppEvent, context);

				HttpConnectModule.isFirstConnect_ = true;

				Global.getGlobal().setCookie_ = "";
				Services.docMng.deletePushCookie();
				AppManager.getInstance().resetInstallAppStatus();			
			}

			oaset.ip_ = ip;

			oaset.port_ = port;

			oaset.sslPort_ = sslport;
			// The https flag is true whenever the checkbox field was posted with any text.
			if(useHttps.length()<=0 ) {
				oaset.useHttps_=false;
			}else{
				oaset.useHttps_=true;
			}
			

			Global.updateSetInfo(ip, port, sslport,oaset.useHttps_);

			String RES_MSG_TIP = StringUtil.getResourceString("res_msg_tip",
					context);
			String RES_MSG_SET = StringUtil.getResourceString(
					"res_msg_setsuccess", context);

			// After a successful save, a specified default app gets an alert whose action
			// "script:reloadapp.setreload" comes back through handleEvent to doReLoadApp. Without
			// one, the alert closes the page, with a different message when the server changed.
			if (oaset.saveSetting()) {
				if (Global.getGlobal().specifiedAppid_.length() > 0) {
					RES_MSG_SET = StringUtil
							.getResourceString(
									"res_msg_setsuccessandrestartapp", context);
					Utils.showAlert(
							UIbase.AlertType.ALERT_INFO,
							RES_MSG_TIP,
							RES_MSG_SET,
							"script:reloadapp.setreload",
							context, null);
				} else {
					if (type == SUCCESS) {
					    Utils.showAlert(UIbase.AlertType.ALERT_INFO, RES_MSG_TIP,
								RES_MSG_SET, "script:close", context, null);
					} else if (type == CLOSEALLAPP) {
						RES_MSG_SET = StringUtil.getResourceString(
								"res_msg_changesetsuccess", context);
						Utils.showAlert(UIbase.AlertType.ALERT_INFO, RES_MSG_TIP,
								RES_MSG_SET, "script:close", context, null);
					}
				}
			} else {

				// A failed save shows a failure message, and the alert still closes the page.
				RES_MSG_SET = StringUtil.getResourceString(
						"res_msg_savesetupfail", context);
				Utils.showAlert(UIbase.AlertType.ALERT_INFO, RES_MSG_TIP, RES_MSG_SET,
						"script:close", context, null);
			}

		}
		return false;
	}

	// 保存高级配置
	public boolean doSaveAdvSetting(ExecuteScriptEvent request, Context context) {
		// Any form field may be missing; the optional ones are normalised to empty strings before
		// use.
		String xpushNotificationStyle = request.postParam.getValueByKey("xpushNotification").trim();
		String savecacheDays = request.postParam.getValueByKey("savecachedays").trim();
		String apnsetting = request.postParam.getValueByKey("apnsetting");
		String proxyenable = request.postParam.getValueByKey("proxyenable");
		String proxyip = request.postParam.getValueByKey("proxyip");
		String proxyport = request.postParam.getValueByKey("proxyport");
		String specifiedAppid = request.postParam.getValueByKey("applist");
		String fontsize = request.postParam.getValueByKey("fontlist");

		if (savecacheDays != null)
			savecacheDays = savecacheDays.trim();
		if( apnsetting != null ){
			apnsetting = apnsetting.trim();
		}else{
			apnsetting = "";
		}
		if( proxyenable != null ){
			proxyenable = proxyenable.trim();
		}else{
			proxyenable = "";
		}
		if( proxyip != null ){
			proxyip = proxyip.trim();
		}else{
			proxyip = "";
		}
		if( proxyport != null ){
			proxyport = proxyport.trim();
		}else{
			proxyport = "";
		}
		
		int SUCCESS = 0;// 保存成功
		int SETDEFAULTAPP = 2;// 设置了默认应用,提示退出
		int type = SUCCESS;

		// 更新
		SettingInfo oaset = Global.getOaSetInfo();
		
		oaset.fontsize = fontsize;

		// The chosen font size is applied at once to Global and the Font defaults, so pages built
		// after this use it; fontlist has to be numeric for Integer.valueOf.
		Global.getGlobal().fontSize_ = Integer.valueOf(fontsize);
		Font.FONT_NORMAL = Global.getGlobal().fontSize_;
		Font.DEFAULT_FONT_SIZE = Global.getGlobal().fontSize_;
		
		oaset.xpushNotificationStyle_ = xpushNotificationStyle; 
		// Choosing the base entry clears the default app and its home url. Choosing an app sets
		// the home url to "sys:apps/<id>", and choosing a different app from before marks the save
		// as SETDEFAULTAPP.
		if (specifiedAppid.equalsIgnoreCase(EventObj.HOMEAPPID)) {
			Global.getGlobal().specifiedAppid_ = "";
			oaset.homeUrl_ = "";
		} else {

			if (!Global.getGlobal().specifiedAppid_
					.equalsIgnoreCase(specifiedAppid)) {
				type = SETDEFAULTAPP;
			}

			Global.getGlobal().specifiedAppid_ = specifiedAppid;
			oaset.homeUrl_ = "sys:apps/" + specifiedAppid;
		}

		// A cache-day value that is empty or not numeric is stored as "3".
		if ( savecacheDays!=null && savecacheDays.length() > 0 
				&& Utils.isNumber(savecacheDays)) {
			oaset.saveCacheDays_ = savecacheDays;
			
		} else {
			oaset.saveCacheDays_ = "3";
		}
		
		oaset.apnSelected = apnsetting;
		
		oaset.proxyenable = "true".equalsIgnoreCase(proxyenable);
		oaset.proxyip = proxyip;
		// A proxy port that is not a number is stored as 80.
		oaset.proxyport = Utils.parseToInt(proxyport, 80);
		
		// ApnAdapter.InsertVPDN runs before saving, whatever access point was chosen.
		ApnAdapter.InsertVPDN(context);

		String RES_MSG_TIP = StringUtil.getResourceString("res_msg_tip",
				context);
		String RES_MSG_SET = StringUtil.getResourceString(
				"res_msg_setsuccess", context);
		if (oaset.saveSetting()) {
			
			// With a default app set, only a changed default app produces an alert, whose action
			// forces an exit; an unchanged default app saves silently. Without a default app, the
			// alert closes the page.
			if (Global.getGlobal().specifiedAppid_.length() > 0) {
				
				if (type == SETDEFAULTAPP) {

					RES_MSG_SET = StringUtil.getResourceString(
							"res_msg_setsuccessandexit", context);
					Utils.showAlert(UIbase.AlertType.ALERT_INFO, RES_MSG_TIP,
							RES_MSG_SET, "script:forceexit",
							context, null);
					
				}
			} else {

				Utils.showAlert(UIbase.AlertType.ALERT_INFO, RES_MSG_TIP,
						RES_MSG_SET, "script:close", context, null);
			}

		} else {
			RES_MSG_SET = StringUtil.getResourceString(
					"res_msg_savesetupfail", context);
			Utils.showAlert(UIbase.AlertType.ALERT_INFO, RES_MSG_TIP,
					RES_MSG_SET, "script:close", context, null);
		}
		return false;
	}

	// 关于
	public boolean doGoAbout(Context context) {

		String path = "/sys/about.xml";

		HashMap<String, String> vars = new HashMap<String, String>();

		// The ESN is loaded only when an IMEI is already known. For the IMSI, loadIMSI is called
		// as a null test and the cached imsi_ field is then shown.
		String esn = Global.getGlobal().imei_ == null ? "" : Global
				.getGlobal().loadESN(context);

		String phone = Global.getGlobal().loadIMSI(context) == null ? ""
				: Global.getGlobal().imsi_;

		String version = Global.getGlobal().getSoftwareVersion();

		vars.put("esn", esn);
		vars.put("imsi", phone);
		vars.put("version", version);
		// Resolution is shown as width*height, for example 480*800.
		vars.put("resolution", new StringBuilder().append(
				Global.screenWidth_).append("*").append(
				Global.screenHeight_).toString());

		String xhtml = FileUtil.readTxtFile(path, vars, context);

		if (xhtml == null)
			return false;

		OpenPageEvent event = new OpenPageEvent();
		event.appId = "home_gaea_about@welmerex";
		event.xhtml_ = xhtml;
		event.target_ = 1;
		event.isNewWindow_ = true;
		aSend(0, event, context);

		return true;
	}

	public boolean doGoHelp(Context context) {

		String xhtml = FileUtil.readTxtFile("/sys/help.xml",
				context);

		if (xhtml == null)
			return false;

		OpenPageEvent event = new OpenPageEvent();
		event.appId = "home_gaea_help@welmerex";
		event.xhtml_ = xhtml;
		event.target_ = 1;
		event.isNewWindow_ = true;
		aSend(0, event, context);

		return true;
	}

	// 注册信息
	private boolean doGoRegister(Context context) {
		String path = "/sys/register.xml";
		
		HashMap<String,String> vars = new HashMap<String, String>();
		
		String msisDn = Global.getOaSetInfo().userPhoneNum_;
		
		// With no saved phone number and a device model name containing "sdk", a fixed number is
		// filled in.
		if( (msisDn == null || msisDn.length()==0)  && 
				Global.getGlobal().phoneModel_.toLowerCase().contains("sdk")){
			msisDn = "13000000004";
		}
		
		// Values are XML-escaped because they are placed inside the template's markup.
		vars.put("phonenum", Utils.escapexml(msisDn));
		vars.put("username", Utils.escapexml(Global.getOaSetInfo().userName_));

		vars.put("ec",Utils.escapexml(Global.getOaSetInfo().ec_));
		String xhtml = FileUtil.readTxtFile(path, vars, context);
		if (xhtml != null) {
			OpenPageEvent openPageEvent = new OpenPageEvent();

			openPageEvent.appId = "home_gaea_register@welmerex";
			openPageEvent.xhtml_ = xhtml;
			openPageEvent.isNewWindow_ = true;
			openPageEvent.target_ = 1;

			aSend(0, openPageEvent, context);
		}

		
		
		return false;
	}
	//进入应用服务列表页面
	private boolean doGoSrvList(Context context) {
		return ActivityUtil.DirectToActivity(context, AppManagerActivity.class);
	}
	
	//进入应用切换页面
	private boolean doGoSwitchApp(Context context) {
		// Switching apps works only when the home app id is the default one. From the desktop the
		// switcher is simply started; from another screen the current screen is captured first.
		if(EventObj.HOMEAPPID.equals("home_gaea@welmerex")) {
			if(context instanceof AppDesktop) {
				((Activity)context).startActivity(new Intent(context, AppSwitchActivity.class));
			}else {
				Utils.dismissPopupWindowS();
				View view = ((Activity) context).getWindow().getDecorView();
				if (!view.isDrawingCacheEnabled()) {
					view.setDrawingCacheEnabled(true);
					} 
				// The widget to record comes from ParamStack, or else the current desktop widget;
				// when neither exists the screen is drawn but nothing is saved or switched.
				WidgetItem menuData = (WidgetItem) ParamStack.popObj();
				if(null == menuData) {
					if(null != AppDesktop.currentWidgetItem) {
						menuData = AppDesktop.currentWidgetItem;
					}
				}
				SwitchAppManager switchAppManager = SwitchAppManager.getInstance();
				int width = Global.screenWidth_;
				int height = Global.screenDrawH;
				// The capture is a screen-width by screenDrawH RGB_565 bitmap with the view
				// shifted down by screenDrawH minus screenHeight_; with 800 and 760 the view is
				// drawn 40 pixels lower.
				Bitmap drawingCache = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				Canvas cvs = new Canvas();
				cvs.setBitmap(drawingCache);
				cvs.translate(0, Global.screenDrawH-Global.screenHeight_);

				view.draw(cvs);
				if(null != menuData && null != drawingCache) {
					// The screenshot is saved under the app id, the app is added to list 2 and
					// removed from list 1 of the switch manager, and then the switcher opens.
					FileUtil.saveSwitchAppImage(drawingCache, menuData.id);
					switchAppManager.addNewAppList(2, menuData);
					switchAppManager.remove(1, menuData);
					((Activity)context).startActivity(new Intent(context, AppSwitchActivity.class));
 				}
				
			}
		}
		return false;
	}
	//下载管理页面
	private boolean doGoDownLoad(Context context) {
		
		return ActivityUtil.DirectToActivity(context, DownLoadManagerActivity.class);
	}
	
	// 保存用户信息
	private boolean doSaveUserInfo(ExecuteScriptEvent request, Context context) {
		
		String phonenum = request.postParam.getValueByKey("phone");
		String username = request.postParam.getValueByKey("username");
		String ec = request.postParam.getValueByKey("ec");
		String specialchars = "~!@#$%^&*(),.|\";:'{}[]";
		// A missing field becomes an empty string. The phone number may have at most 20
		// characters, the user name at most 40 characters after Base64 encoding, and the ec value
		// at most 64; the first limit exceeded shows its alert and stops the save.
		if( phonenum!=null && phonenum.length() >= 0 ){
			if( phonenum.length() > 20 ){
				Utils.showAlert(UIbase.AlertType.ALERT_ERROR, StringUtil
						.getResourceString("res_msg_error",
								context), StringUtil
								.getResourceString("res_msg_phonenumtoolong",
										context), "", context, null);
				
				return false;
			}
		}else{
			phonenum="";
		}
		
		if( username!=null && username.length() >= 0 ){
			if( Utils.base64Encode(username).length() > 40 ){
				Utils.showAlert(UIbase.AlertType.ALERT_ERROR, StringUtil
						.getResourceString("res_msg_error",
								context), StringUtil
								.getResourceString("res_msg_useridtoolong",
										context), "", context, null);
				
				return false;
			}
		}else{
			username="";
		}
		
		if( ec!=null && ec.length() >= 0 ){
			if( ec.length() > 64 ){
				Utils.showAlert(UIbase.AlertType.ALERT_ERROR, StringUtil
						.getResourceString("res_msg_error",
								context), StringUtil
								.getResourceString("res_msg_incidtoolong",
										context), "", context, null);
				
				return false;
			}
		}else{
			ec="";
		}
		
		// Fields are checked for the listed special characters in the order phone, name, ec; only
		// the first offending field is reported and nothing is saved.
		if( Utils.isContainSpecialCharacter(phonenum, specialchars)  ){
			Utils.showAlert(UIbase.AlertType.ALERT_ERROR, StringUtil
					.getResourceString("res_msg_error",
							context), StringUtil
							.getResourceString("res_msg_phonenumspecialchar",
									context), "", context, null);
		}else if( Utils.isContainSpecialCharacter(username, specialchars) ){
			Utils.showAlert(UIbase.AlertType.ALERT_ERROR, StringUtil
					.getResourceString("res_msg_error",
							context), StringUtil
							.getResourceString("res_msg_namespecialchar",
									context), "", context, null);
		}else if( Utils.isContainSpecialCharacter(ec, specialchars) ){
			Utils.showAlert(UIbase.AlertType.ALERT_ERROR, StringUtil
					.getResourceString("res_msg_error",
							context), StringUtil
							.getResourceString("res_msg_ecspecialchar",
									context), "", context, null);
		}else{
			
			SettingInfo oaset = Global.getOaSetInfo();

			// Changing any user field resets the session like a server change in doSaveSetting
			// (requests cancelled, apps closed, cookies and install state cleared), except that
			// the first-connect flag is left alone.
			if (!phonenum.equals(oaset.userPhoneNum_) || !username.equals(oaset.userName_)
					|| !ec.equals(oaset.ec_)) {
				
				HttpConnectModule.getInstance().clearWorkApps();
				ForeGroundConnectManager.getInstance().cancelHttpRequest(context);
				BackGroundConnectManager.getInstance().cancelHttpRequest(context);
				
				// 所有应用关闭
				CloseAllApplicationEvent closeAppEvent = new CloseAllApplicationEvent(true,false);

				ArrayList<String> setList = new ArrayList<String>(0);
				setList.add(oaset.ip_);
				setList.add(oaset.port_);
				setList.add(oaset.sslPort_);
				closeAppEvent.setList_ = setList;

				aSend(0, closeAppEvent, context);

				Global.getGlobal().setCookie_ = "";
				Services.docMng.deletePushCookie();
				AppManager.getInstance().resetInstallAppStatus();
			}

			oaset.userPhoneNum_ = phonenum;
			oaset.userName_ = username;
			oaset.ec_ = ec;
			// The result of saveSetting is not checked; the success alert is shown and closes the
			// page either way.
			oaset.saveSetting();

			String RES_MSG_TIP = StringUtil.getResourceString("res_msg_tip",
					context);
			String RES_MSG_SETSUCCESS = StringUtil.getResourceString(
					"res_msg_setsuccess", context);
			Utils.showAlert(UIbase.AlertType.ALERT_INFO, RES_MSG_TIP,
					RES_MSG_SETSUCCESS, "script:close", context, null);
		}
		
		return false;
	}

	// 查看单条推送信息
	private boolean doXpushGetDoc(ExecuteScriptEvent request, Context context,
			String docid) {
		
		// docid must be numeric for parseInt. Fields 3 and 2 of the stored message become the
		// title and cookie of a broadcast whose action is the app package name followed by a fixed
		// suffix.
		String[] result = Services.docMng.seleteMessage(Integer
				.parseInt(docid));
		if(result!=null){
			// xpush
			Bundle data = new Bundle();
			data.putInt("maxid", Integer.parseInt(docid));
			data.putCharSequence("title", result[3]);
			data.putCharSequence("cookie", result[2]);

			Intent tonoticfication = new Intent(context
					.getApplicationInfo().packageName
					+ "com.fh.xpush.openmessage");
			tonoticfication.putExtras(data);
			context.sendBroadcast(tonoticfication);
		}
		
		return false;
	}

	// 打开推送信息列表
	private boolean doShowDocList(Context context, String messageid) {
		boolean tostart = true;
		// If the message list screen is already open, a toast asks the user to go there and true
		// is returned; otherwise the list is started from the top activity and false is returned.
		for (Activity wind : AppActivityManager.getActivitys()) {
			if (wind instanceof PushMessageListActivity) {
				
				tostart = false;
				Toast toast = Toast.makeText(context, "请进入“消息推送”页面查看！", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return true;
			}
		}
		
		if (tostart) {
		Activity top = AppActivityManager.getTopActivity();
		Intent intent = new Intent(top, PushMessageListActivity.class);
		AppActivityManager.getTopActivity().startActivity(intent);
		}

		return false;
	}

	// 是否要清空所有推送消息列表
	private boolean doAlertClearDocList(Context context) {
		// The ask alert's action re-enters handleEvent as a script command, which closes this
		// alert page and clears the list.
		Utils.showAlert(UIbase.AlertType.ALERT_ASK, "提示", "是否要清空推送消息？",
				"script:clearpushdocidlist_", context, null);
		return false;
	}

	// 清空所有推送消息列表
	private boolean doClearDocList(Context context) {
		// Message ids are read before deleting everything, so one delete broadcast can be sent per
		// id afterwards with that id as maxid.
		int[] list = Services.docMng.seleteMessageId();
		Services.docMng.deleteAllDoc();
		// xpush
		if(list!=null&&list.length>0){
			Intent deleteIntent;
			for (int id : list) {
				deleteIntent = new Intent(context
						.getApplicationInfo().packageName
						+ "com.fh.xpush.openmessage.deleteall");
				
				Bundle data = new Bundle();
				data.putInt("maxid", id);
				deleteIntent.replaceExtras(data);
				context.sendBroadcast(deleteIntent);
			}
		}
		
		return false;
	}
	
	public boolean doClosePush(String param, Context context) {
		
		// Expects "(appid, pushidentifier)"; "...(a1, p9)" gives appid "a1" and identifier "p9"
		// after trimming. The server is told to stop that push process (module 3), and module 0
		// closes every page opened by the identifier.
		int pos = param.indexOf('(');
		pos = pos + 1;
		int pos2 = param.indexOf(',', pos);
		String appid = param.substring(pos, pos2);
		appid = appid.trim();

		pos = pos2 + 1;
		pos2 = param.indexOf(')');
		String pushidentifier = param.substring(pos, pos2);
		pushidentifier = pushidentifier.trim();
		
		GaeaReqEvent event = new GaeaReqEvent(appid, EventObj.Command_ExitPushProcess);
		event.pushidentifier_ = pushidentifier;
		aSend(3, event, context);
		// 发送事件，销毁当前push identifier 打开的所有page
		ClosePushidentifierEvent closeAllPushPageEvent = new ClosePushidentifierEvent();
		closeAllPushPageEvent.pushidentifier_ = pushidentifier;
		aSend(0, closeAllPushPageEvent, context);
		return false;
	}
	
	
	/**
	 * 清除所有缓存
	 * @param context
	 * @return
	 */
	public boolean  doClearCache(Context context){
		// Nothing is deleted until the user confirms. Then each of the open-file, download,
		// preview and image caches is cleared with "0" passed as the age; true is returned before
		// the user answers.
		new AlertDialog.Builder(context)
		.setTitle(R.string.tips)
		.setMessage(R.string.clear_info)
		.setIcon(R.drawable.msgbox_ask)
		.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						//  删除按钮
						OpenFileManager.getInstance().deleteDataByTime("0"); // 清除打开文件目录
						DownLoadConnectManager.getInstance()
						.deleteDataByTime("0"); // 下载文件目录缓存
						PreviewManager.getInstance() // 预览文件目录下缓存
						.deleteDataByTime("0");
						ImgCacheManager.getInstance() // 图片缓存
						.deleteDataByTime("0");
					}
				})
		.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
					}
				}).show();
		return true;
	}

	private boolean doSetUpDecode(Context context) {

		
		// Installs the package file stored under the wrapper folder of the app's file root.
		String path = Global.getFileRootPath_() + "wrapper" + "/" + "CaptureActivity.apk";
		PackageUtil.installPackage(context, path);

		return true;
	}

	public boolean parseAppUpdateRsp(InputStream xml,AppUpdateRsp rsp){
		return true;
	}
	
	//处理表单提交响应
    public int processAjaxRsp(GaeaRspEvent httpEvent,Context context) {

        // wParam_ 1 sends the response to AjaxManager.processAjaxRsp and any other value to
        // processAjaxResponse; the result is always 0.
        if (httpEvent.wParam_ == 1) {
			AjaxManager.getInstance().processAjaxRsp(httpEvent, context);
		}else {
			AjaxManager.getInstance().processAjaxResponse(httpEvent,context);
		}
		
		return 0;
       
    }
    
    public int processClientUpdateRsp(GaeaRspEvent httpEvent,Context context) {

    	String RES_MSG_NEWESTEDITION = StringUtil
    			.getResourceString("res_msg_newestedition", context);
    	String RES_MSG_UPGARDETIP = StringUtil
    			.getResourceString("res_msg_upgradetip", context);
    	String RES_MSG_TIP = StringUtil
    			.getResourceString("res_msg_tip", context);
        // An empty body is taken to mean the client is current.
        if (httpEvent.httpBody.length <= 0) {
        	
        	Utils.showAlert(UIbase.AlertType.ALERT_INFO, RES_MSG_TIP,
        			RES_MSG_NEWESTEDITION, "", context, null);
		} else {
			String xml = new String(httpEvent.httpBody);
			
			StringBuffer code = new StringBuffer("-1");
			StringBuffer sbmsg = new StringBuffer();
			StringBuffer faultactor = new StringBuffer();
			StringBuffer detail = new StringBuffer();
			
			// 判断是否为错误响应
			if (Utils.isHtmlFault(xml, code, sbmsg, faultactor, detail)) {
							
				String RES_MSG_ERROR = StringUtil.getResourceString("res_msg_error",
						context);
				AlertShowEvent ServerMsgevent = new AlertShowEvent(
						UIbase.AlertType.ALERT_ERROR, RES_MSG_ERROR, sbmsg
								.toString(), "");
				aSend(0, ServerMsgevent, context);
				
			} else {
				
				DomElement root = DomParser.parseXmlText(xml);
				String latestversion ="";
				String msg="";
				boolean isforce = false;
				if( root!=null ){
					
					
					// Only the text "1" in force, in any case, makes the upgrade mandatory. Line
					// breaks in msg are turned into plain newlines, and a url element is stored in
					// clientUpdateUrl_ for doUpdateClient.
					DomElement forceDom = root.selectChildNode("force");
					if( forceDom!=null ){
						String text = forceDom.getText();
						if( text.equalsIgnoreCase("1") ){
							isforce = true; //强制
						}
					}
					
					DomElement latestversionDom = root.selectChildNode("latestversion");
					if( latestversionDom!=null ){
						latestversion = latestversionDom.getText();
					}
					
					DomElement msgDom = root.selectChildNode("msg");
					if( msgDom!=null ){
						msg = msgDom.getText().replace("\r\n", "\n");
					}
					
					
					
					DomElement urlDom = root.selectChildNode("url");
					if( urlDom!=null ){
						String url  = urlDom.getText();
						clientUpdateUrl_ = url;
					}
					
					StringBuffer sb = new StringBuffer();
					
					String RES_MSG_EDITION = StringUtil.getResourceString("res_msg_version",
							context);
					String RES_MSG_SUMMARY = StringUtil.getResourceString("res_msg_description",
							context);
					
					sb.append(RES_MSG_EDITION).append(":")
					  .append(latestversion).append("\n");
					  
				    sb.append(RES_MSG_SUMMARY).append(":").append(msg).append("\n");
				    
				    //和本地做对比
				    String localVersion = Global.getGlobal().getSoftwareVersion();
				    // When the local version is older, the alert's action is
				    // "script:application.update.show#<version>", which handleEvent routes to
				    // doUpdateClient. A forced upgrade uses an info alert and an optional one an
				    // ask alert. An equal or newer local version shows the up-to-date message.
				    if( Utils.compareVersion(localVersion, latestversion) < 0 ){
				    	
				    	if( isforce ){  // 强制模式
				    		String RES_MSG_UPGRADE = StringUtil.getResourceString("res_msg_upgrade",
									context);
				    		sb.append(RES_MSG_UPGRADE);
				    		AlertShowEvent alertMsgevent = new AlertShowEvent(
									UIbase.AlertType.ALERT_INFO, RES_MSG_UPGARDETIP, sb.toString(),
									new StringBuilder().append("script:application.update.show#")
									.append(latestversion).toString());
							aSend(0, alertMsgevent, context);
				    	}else{
				    		String RES_MSG_ISUPGRAD = StringUtil.getResourceString("res_msg_isupgrade",
									context);
				    		sb.append(RES_MSG_ISUPGRAD).append("?");
				    		AlertShowEvent alertMsgevent = new AlertShowEvent(
									UIbase.AlertType.ALERT_ASK, RES_MSG_UPGARDETIP, sb.toString(),
									new StringBuilder().append("script:application.update.show#")
									.append(latestversion).toString());
							aSend(0, alertMsgevent, context);
				    	}
				    	
				    }else{
				    	
				    	Utils.showAlert(UIbase.AlertType.ALERT_INFO, RES_MSG_TIP,
			        			RES_MSG_NEWESTEDITION, "", context, null);
				    	
				    }
				    
				    root.release();
				}else{
					
					// A body that doesn't parse as XML is also reported as already up to date.
					AlertShowEvent alertMsgevent = new AlertShowEvent(
							UIbase.AlertType.ALERT_INFO, RES_MSG_UPGARDETIP, RES_MSG_NEWESTEDITION,"");
					aSend(0, alertMsgevent, context);
				    //没有更新情况
				}
			}
		}
        
        return 0;
    }
    
    //打开默认的外部程序
    void doOpenFile(Context context,String filepath){

		// The five characters of "open:" are dropped; text no longer than that is ignored.
		if( filepath!=null && filepath.length()>5 ){
			
			String url = filepath.substring(5);
 			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			// Paths, whether starting with '/' or not, are resolved through FileUtil.getFilePath
			// and opened by MIME type, and a missing file shows an alert and stops. http urls are
			// offered as video/mp4, and rtsp urls are sent with no type.
			if( url.startsWith("/")  ){
              
 				url = FileUtil.getFilePath(url);

 				File file = new File(url);
				
				if (file != null && file.exists()) {
					// 按文件类型打开
					String type = Utils.getMIMEType(file);

					intent.setDataAndType(Uri.fromFile(file), type);

				} else {
					String tip = StringUtil.getResourceString("res_msg_tip",
							context);
					String message = StringUtil.getResourceString(
							"res_mm_filenotexist", context);

					Utils.showAlert(UIbase.AlertType.ALERT_ALARM, tip,
							message, "", context, null);
					return;
				}
 			}else if(url.startsWith("http://")){
 				 Uri uri = Uri.parse(url);
                 intent.setDataAndType(uri,"video/mp4");
 			}else if(url.startsWith("rtsp://")){
 			     Uri uri = Uri.parse(url);
                 intent.setData(uri);
 			}else{
 				url = FileUtil.getFilePath(url);

 				File file = new File(url);
 				
 				if (file != null && file.exists()) {
 					// 按文件类型打开
 					String type = Utils.getMIMEType(file);

 					intent.setDataAndType(Uri.fromFile(file), type);

 				} else {
 					String tip = StringUtil.getResourceString("res_msg_tip",
 							context);
 					String message = StringUtil.getResourceString(
 							"res_mm_filenotexist", context);

 					Utils.showAlert(UIbase.AlertType.ALERT_ALARM, tip,
 							message, "", context, null);
 					return;
 				}

 			}
			// The viewer is started from the top activity; without one nothing opens and no
			// message appears.
			Activity act = AppActivityManager.getTopActivity();
			if (act != null) {
				act.startActivity(intent);
			}
		}
    }

    
    /** 
     * 功能:用第三方应用程序打开文件
     * @param httpEvent
     * @param context
     */
 	private void doOpen(GaeaRspEvent httpEvent,Context context) {
 		try {
 			
 			String tempFilepath_ = "";
 			// An empty or missing temp file name makes a File of "", which doesn't exist, so the
 			// "file not found" alert is shown.
 			if( httpEvent.tmpFilename_!=null && httpEvent.tmpFilename_.length()>0 ){
 			    tempFilepath_ = httpEvent.tmpFilename_;
 			}
 			File file = new File(tempFilepath_);
 			
 			if( file == null || !file.exists() ){
 				String tip = StringUtil.getResourceString("res_msg_tip",
 						context);
 				String message = "文件不存在!";

 				Utils.showAlert(UIbase.AlertType.ALERT_ALARM, tip,
 						message, "", context, null);
 				return;
 			}
 			
 			String savedFilePath_ = file.getAbsolutePath();
 			Log.e(file.getAbsolutePath());
 			try{//允许其他程序读取文件
 				// The file is made readable by everyone so the outside viewer can read it through
 				// the file uri.
 				file.setReadable(true, false);
 			}catch (Exception e) {
 				e.printStackTrace();
 			}
 			Intent intent = new Intent();
 			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

 			intent.setAction(android.content.Intent.ACTION_VIEW);

 			String type = Utils.getMIMEType(file);

 			intent.setDataAndType(Uri.fromFile(file), type);

 			// The top activity supplies the message strings and starts the viewer; when no app can
 			// open the type, the alert says no handler is installed.
 			Activity act = AppActivityManager.getTopActivity();

 			String tip = act.getString(R.string.tips);
 			String fileexist = act.getString(R.string.res_mm_filenotexist);
 			String uninstall = act
 					.getString(R.string.res_mm_openattachment_uninstall);

 			if (file == null || !file.exists()) {
 				try {
 					Utils.showAlert(UIbase.AlertType.ALERT_INFO, tip,
 							savedFilePath_ + fileexist, "", context, null);

 				} catch (Exception e) {

 					Log.e("DataModule.handleEvent 3:" + e.getMessage());
 				}
 			}

 			try {
 				act.startActivity(intent);
 			} catch (Exception e) {

 				try {
 					Utils.showAlert(UIbase.AlertType.ALERT_INFO, tip,
 							uninstall, "", context, null);
 				} catch (Exception e1) {
 					Log.e("DataModule.handleEvent 4:" + e1.getMessage());
 				}
 			}
 			// Any other exception in this method is caught by the outer block and nothing is
 			// shown.
 			return;
 		} catch (Exception e) {

 		}
 	}
 	public void doStartActivity(Context context,String params){
 		Intent it = new Intent();
		String apkMain = params;
		// "package|class" starts an explicit component. The package is the text before the last
		// '|', and the class name is the whole text with every '|' removed, so "com.a|.Main" gives
		// package "com.a" and class "com.a.Main". Text without '|' goes to
		// ActivityUtil.startThridActivity.
		int lastpoint = apkMain.lastIndexOf("|");

		if (lastpoint != -1) {
			String apkPack = apkMain.substring(0, lastpoint);
			apkMain = apkMain.replace("|", "");
		
			ComponentName comp = new ComponentName(apkPack, apkMain);

			it.setComponent(comp);

			it.setAction("android.intent.action.VIEW");
			
			if (context != null) {
				try {
					context.startActivity(it);
				} catch (Exception e) {
					Log.e("LogicManagerModule.startactivity : " + e.getMessage());
				}
			}
		}else{
			ActivityUtil.startThridActivity(context, params);
		}
 	}
}
