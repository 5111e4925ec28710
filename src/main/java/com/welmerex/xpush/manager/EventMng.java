/*
 * Polls the push server for new documents on a repeating timer. startSync arms timer 1 for two
 * seconds. Each tick runs processPollCheck when a channel is subscribed and Ajax.isPollConnetted
 * is false, then re-arms for thirty seconds. Module.setTimer schedules these only while
 * isstartpoll is true. processPollCheck sends a GET to the server's /xpush/poll, and a 200 body
 * containing "newdoc" leads to docMng.syncDoc.
 */
package com.welmerex.xpush.manager;

import android.content.Context;
import android.util.Log;

import com.welmerex.xpush.framework.network.Ajax;
import com.welmerex.xpush.valueobj.ConfigInfo;
import com.welmerex.xpush.valueobj.SubscribeInfo;
import com.welmerex.xpush.valueobj.WebResponse;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

public class EventMng extends Module {
	/**
	 * Request timeout in milliseconds handed to ajaxMng.get.
	 */
	private final static  int POLL_TIMEOUT = 60000;//请求超时

	/**
	 * Starts at 0, so the first check always sees a large offset and polls.
	 */
	private long lastCheckTimestamp;
	/**
	 * Read by Module.setTimer, which schedules no timer while it is false; the poll callback
	 * clears it on status 404 or 1001.
	 */
	public static boolean isstartpoll = false;
	EventMng() {
	}
	
	@Override
	public int getModuleId() {
		return Services.MODULE_EVENT;
	}
    		
	public void startSync() {
		setTimer(1, null, 2000);
	}
		
	@Override
	public void handleEvent(int srcModule, int eventNo, Object event, Context context) {
		switch (eventNo) {
		case EventMng.EVENT_TIMER: {
			Module.TimerEvent ev = (Module.TimerEvent)event;
			if (ev != null && ev.timerId == 1) {
				try{
					//是否订阅过频道
					List<SubscribeInfo> hassub = Services.channelMng.getSubscribedChannels();
					if (hassub != null && hassub.size() > 0){
						if (!Ajax.isPollConnetted){
						    // The lock covers only setting the flag and the check call; the
						    // isPollConnetted test above sits outside it.
						    synchronized (this) {
							    Ajax.isPollConnetted = true;
							    processPollCheck(context);
						    }
						}
					}
			}catch(Exception e){
				Log.e("EventMng", "process poll check fail " + e);
			}
		}
			
		//重新设置定时器
		setTimer(1, event, 30000);
	
		} break;
		

			
		case EventMng.EVENT_SYNCNOW:
			// A busy AjaxMng queues another EVENT_SYNCNOW five seconds later, yet processPollRsp
			// still runs now.
			if (Services.ajaxMng.isBusy()) {
				asendDelay(getModuleId(), EventMng.EVENT_SYNCNOW, null, 5000);
			}
			// The literal contains "newdoc", so this path always calls syncDoc.
			processPollRsp("newdoc");
			break;
		default:
			Log.e("EventMng", "Unexpected event "+ eventNo);
		}
	}
	
	/************************************************************************************
	 * 检查文档更新
	 ************************************************************************************/
	private void processPollCheck(Context context) {
		ConfigInfo config;
		try {
			// Any failure to read the config skips polling for this tick.
			config = Services.configMng.getConfig(context);
		} catch (Exception e) {
			return;
		}

			// 是否定时自动查收
		if (config.enablePoll) {
			if(!Services.envMng.isSdcardAvaible()){
				return ;
			}
			
			// 设置的是定时自动查收
			long offset = System.currentTimeMillis() - lastCheckTimestamp;
			// pollInterval is in minutes: with 5 the limit is 300000 ms, so a check 120000 ms
			// after lastCheckTimestamp returns here. This early return is the only place that
			// field is written.
			if (offset < config.pollInterval * 60 * 1000) {
				lastCheckTimestamp = System.currentTimeMillis();
				return;
			}
			
			
			// Outstanding requests are cancelled before the poll is sent.
			Services.ajaxMng.cancelAll();

			String url = String.format("http://%s:%d/xpush/poll", 
								config.serverIp, config.serverPort
							);
			LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
			Common.setCommonHeader(headers);
			try {
				Services.ajaxMng.get(url, headers, false, 	new Callback() {
					@Override
					public void run(int arg1, int arg2, Object param, Context context) {
						WebResponse rsp = (WebResponse)param;
			
						// Status 404 or 1001 stops future timers by clearing isstartpoll; other
						// non-200 codes leave it set.
						if (rsp.statusCode != 200) {
							if (rsp.statusCode == 404){
								isstartpoll = false;
							}else{
								if(rsp.statusCode == 1001){
								isstartpoll = false;
								}
							}
				        } else if (rsp.bodyLength > 0 && rsp.body.indexOf("newdoc") >= 0) {
							processPollRsp(rsp.body);
							}
						}
				},POLL_TIMEOUT);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void processPollRsp(String rspXml) {
		if (rspXml.indexOf("newdoc") >= 0) {
			Services.docMng.syncDoc();
		 }
	}
}
