/*
 * Holds the app-wide manager singletons and the one Handler that carries events between them. The
 * modules array maps module ids to instances, so its order must match MODULE_CONFIG 0,
 * MODULE_EVENT 1 and MODULE_AJAX 2. initEventHandle builds the Handler once. It runs EVENT_DELAY
 * callbacks directly and passes every other message to modules[arg1].handleEvent, logging any
 * exception.
 */
package com.welmerex.xpush.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welmerex.xpush.valueobj.WebResponse;

import java.util.HashMap;

public class Services {
	public static final int MODULE_CONFIG = 0;
	public static final int MODULE_EVENT = 1;
	public static final int MODULE_AJAX = 2;
	
	public static boolean isBackgroundService = true;
	
	public static Context context;
	public static ConfigMng configMng = new ConfigMng(context);

	public static ChannelMng channelMng = new ChannelMng();
	public static DocMng docMng = new DocMng();
	public static EventMng eventMng = new EventMng();
	 
 
	
	// 其他通用服务
	public static AjaxMng ajaxMng = new AjaxMng();
	public static EnvMng envMng = new EnvMng();
    public static DocShow docShow = new DocShow();
    // 会话数据统一管理
    public static HashMap<String, Object> sessionData = new HashMap<String, Object>();
	
	// 是否需要联网
	public static boolean needConneted = true;
	
	// 系统目前的所有模块列表,需要和MODULE_XXX一致
	public static Module modules[] = {
	configMng, eventMng, ajaxMng
	 };
	
	/**
	 * Stays null until initEventHandle runs; Module's senders create it lazily.
	 */
	public static Handler eventHandler;

	//  控制延时
	public static void delay(int delayMillis, Callback callback, int arg1, int arg2, Object param) {
		// Requires eventHandler to exist already, since this method does not create it. The
		// message is addressed to MODULE_CONFIG (0) so it passes the table bound check.
		Message msg = new Message();
		msg.what = Module.EVENT_DELAY;
		msg.arg1 = Services.MODULE_CONFIG;
		msg.arg2 = Services.MODULE_CONFIG;
		Module.DelayEvent event = new Module.DelayEvent();
		event.callback = callback;
		event.arg1 = arg1;
		event.arg2 = arg2;
		event.param = param;
		msg.obj = event;
		eventHandler.sendMessageDelayed(msg, delayMillis);
	}

	public static void initEventHandle() {
		if (eventHandler == null) {			
			// The no-argument Handler binds to the Looper of the thread calling initEventHandle,
			// so messages are handled on that thread.
			eventHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// 解析出msg的编号和参数，进行事件处理
					int dstModule = msg.arg1;
					if (msg.obj instanceof Module.DelayEvent) {
						Module.DelayEvent event = (Module.DelayEvent)msg.obj;
						if (event.param instanceof WebResponse) {
							WebResponse rsp = (WebResponse)event.param;
							int docinfo = rsp.body.indexOf("doc");
						}
					}
					// Messages whose arg1 is not below modules.length are dropped without a log.
					if (dstModule < modules.length) {
						if (msg.what == Module.EVENT_DELAY) {
							Module.DelayEvent event = (Module.DelayEvent)msg.obj;
							try {
								// Delay callbacks receive the shared Services.context and bypass
								// the module's handleEvent.
								event.callback.run(event.arg1, event.arg2, event.param, context);
							} catch (Exception e) {
								Log.e("Services","delay callback fail", e);
							}
						} else {
							try {
								// arg2, the sender's id, arrives as srcModule.
								modules[dstModule].handleEvent(msg.arg2, msg.what, msg.obj, context);
							} catch (Exception e) {
								Log.e("xpush", "Services ----module process event fail", e);
							}

						}
					}
				}
			};
		}
	}
}
