/*
 * Supplies the common HTTP header fields from device and build values held in Global, and copies a
 * GaeaReqEvent's request fields into a new HttpReqInfo.
 */
package com.welmerex.gaea.client.core.conn;

import com.welmerex.gaea.client.core.event.GaeaReqEvent;
import com.welmerex.gaea.client.os.Global;

import java.util.HashMap;

public class ConnectUtil {
	
	/**
	 * Filled on the first getHeaderHashMap call and then returned as the same instance every time,
	 * so a caller that changes it changes it for all later callers.
	 */
	private static HashMap<String, String> headerhashMap = null;

	static{
		headerhashMap = new HashMap<String, String>(16);
	}
	
	/**
	 * 获取http请求时header中的公共部分
	 */
	public static HashMap<String, String> getHeaderHashMap() {
		// Values are captured only on the first call; later changes to the values in Global are
		// not picked up.
		if (headerhashMap.isEmpty()){
			String esn = Global.getGlobal().imei_;
			// A fixed placeholder replaces a missing or empty IMEI.
			if (esn == null || esn.length() == 0) {
				esn = "s00000000000004";
			}
			String osVersion = Global.getGlobal().osVersion_;
			String softversion = Global.getGlobal().softVersion_;
			String platFormId = Global.getGlobal().getPhoneModel();
			String seriesNum = Global.getGlobal().seriesNum_;

			String screenWidth = String.valueOf(Global.screenWidth_);
			String screenHeight = String.valueOf(Global.screenHeight_);

			headerhashMap.put("Accept-Language", "zh-cn");
			headerhashMap.put("User-Agent", "GAEA-Client");
			headerhashMap.put("Connection", "keep-alive");
			headerhashMap.put("esn", esn);
			headerhashMap.put("os", "android");
			headerhashMap.put("osversion", osVersion);
			headerhashMap.put("platformid", platFormId);
			headerhashMap.put("clientid", "gaeaclient-android-" + seriesNum);
			headerhashMap.put("clientversion", softversion);
			headerhashMap.put("screenwidth", screenWidth);
			headerhashMap.put("screenheight", screenHeight);


		}
		
		return headerhashMap;
	}
	
	/**
	 * 把GaeaReqEvent转成HttpReqInfo
	 */
	public static HttpReqInfo convertHttpReqEvent(GaeaReqEvent event) {
		// Fields not copied here keep HttpReqInfo's defaults. hashMap_, formData_ and the event
		// references are assigned rather than duplicated, so the request shares those objects with
		// the event.
		HttpReqInfo reqInfo = new HttpReqInfo();
		reqInfo.command_ = event.command_;
		reqInfo.dlgid_ = event.dlgid_;
		reqInfo.appid_ = event.appId_; 
		reqInfo.appVersion_ = event.appVersion_;		
		reqInfo.pEvent_ = event.pEvent_;
		reqInfo.isHomepageUseNet_ = event.isHomepageUseNet_;
		reqInfo.hashMap_ = event.hashMap_;
		reqInfo.formData_ = event.formData_;
		reqInfo.srcModule_ = event.srcModule_;
		reqInfo.downloadFilename_ = event.downloadFilename_;
		reqInfo.isPreview = event.isPreview;
		reqInfo.isOpenFile = event.isOpenFile;
		reqInfo.htmlPageUniqueIdentifier_ = event.htmlPageUniqueIdentifier_;
		reqInfo.isBackGroundPreview_ = event.isBackGroundPreview_;
		reqInfo.submitFormEvent_ = event.submitFormEvent_;
		reqInfo.pushidentifier_ = event.pushidentifier_;	
		return reqInfo;
	}


}
