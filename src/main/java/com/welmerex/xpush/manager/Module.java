/*
 * Base class for modules that exchange events through the single Services.eventHandler. A Message
 * carries the event number in what, the destination module id in arg1, the sender's id in arg2 and
 * the payload in obj. Services routes each message by arg1 to modules[].handleEvent. Each sending
 * method creates the handler on first use, taking its context from BackgroundService.
 */
package com.welmerex.xpush.manager;

import android.content.Context;
import android.os.Message;

import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xpush.BackgroundService;

public abstract class Module {
	public final static int EVENT_TIMER = 1000;  //定时器
	public final static int EVENT_DELAY = 1001;
	public final static int EVENT_AJAXMNG_FINISH = 1002;
	public final static int EVENT_SYNCNOW = 2001;
	
	/**
	 * timerId tells one module's timers apart; EventMng reacts only to 1.
	 */
	public static class TimerEvent {
		public int timerId;	
		public Object param;
	}
	
	/**
	 * Payload of Services.delay; the handler calls callback.run with arg1, arg2 and param.
	 */
	public static class DelayEvent {
		public Callback callback;
		public int arg1, arg2;
		public Object param;
	}
		
	public Module() {
	}
	
	/**
	 * setTimer sends the timer to arg1 = getModuleId(), so the id must equal the module's index in
	 * Services.modules for the timer to come back to it.
	 */
	abstract public int getModuleId();
	
	public void handleEvent(int srcModule, int eventNo, Object event, Context context) {
	}
	
	
	public void asend(int dstModule, int eventNo, Object event) {
		Message msg = new Message();
		msg.what = eventNo;
		msg.arg1 = dstModule;
		msg.arg2 = this.getModuleId();
		msg.obj = event;
	if (Services.eventHandler == null) {
			Services.context = BackgroundService.context;
			Services.initEventHandle();
	}
		Services.eventHandler.sendMessage(msg);
	}
     	
	public void asendDelay(int dstModule, int eventNo, Object event, int delayMillis) {
		Message msg = new Message();
		msg.what = eventNo;
		msg.arg1 = dstModule;
		msg.arg2 = this.getModuleId();
		msg.obj = event;
		if (Services.eventHandler == null) {
			Services.context = BackgroundService.context;
			Services.initEventHandle();
		}
		Services.eventHandler.sendMessageDelayed(msg, delayMillis);
	}
	
	public void setTimer(int timerId, Object param, int delayMillis) {
		Message msg = new Message();
		msg.what = EVENT_TIMER;
		// Source and destination are both this module, so the timer returns to its own
		// handleEvent.
		msg.arg1 = this.getModuleId();
		msg.arg2 = this.getModuleId();
		TimerEvent event = new TimerEvent();
		event.timerId = timerId;
		event.param = param;
		msg.obj = event;
		if (Services.eventHandler == null) {
			Services.context = BackgroundService.context;
			Services.initEventHandle();
		}
		// 轮询未启动，或推送服务未启动时的poll请求，不再设置定时器
		if (!((!(param instanceof AjaxMng.WebRequestSession)
				|| Utils.IsPushServerStartting(Services.context, false)
				|| !((AjaxMng.WebRequestSession) param).url.endsWith("/xpush/poll"))
						&& EventMng.isstartpoll)) 
				{
			return;
		}
		Services.eventHandler.sendMessageDelayed(msg, delayMillis);
	}
}
