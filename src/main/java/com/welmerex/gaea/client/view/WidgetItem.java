/*
 * Holds one app entry's metadata, its install state as one of five integer codes, and boolean
 * flags named for device features. getServiceInfo reads the app's config.xml under the file root,
 * parses it into a DOM tree, passes the root to SrvManager to build the item, and then releases
 * the tree.
 */
package com.welmerex.gaea.client.view;

import android.content.Context;

import com.welmerex.gaea.client.core.logic.SrvManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.FileUtil;

public class WidgetItem {
	
	public static final int NOT_SETUP = 1;
	public static final int NEED_UPDATE = 2;
	public static final int SETUPED = 3;
	public static final int LOCALSETUPED = 4;
	public static final int NEED_SYNC = 5;
	
	public String id = "";
	public String name = "";
	public String srvVersion = "";
	public String serverVersion = "";
	public String appSize = "";
	public String description = "";
	public String homeUrl = "";
	public String defHomeUrl = "";
	public String icon = "";
	/**
	 * New items start as NOT_SETUP until something assigns another code.
	 */
	public int setupStatus = NOT_SETUP;
	public String email="";
	public String href="";
	public String authorText="";
	public String selecticon="";
	public String centerImg="";
	public String date="";
	public String type="";
	
	public String pushlistUrl;

	public boolean isNetWork = false;
	public boolean isGPS = false;
	public boolean isCamera= false;
	public boolean isBarcode_= false;
	public boolean isQrcode_= false;
	public boolean isTape_= false;
	public boolean isMedia_= false;
	
	
	 public static WidgetItem getServiceInfo(String appid, Context context){
		// For example, appid "abc" reads the file apps/abc/config.xml under the global root path.
		String path = Global.getFileRootPath() + "apps" + "/" + appid
        + "/config.xml";
		String serviceXml = FileUtil.getFileInputString(path, context);
		// A missing or empty file and a document that fails to parse both return null, so callers
		// must check for it.
		if (serviceXml == null || serviceXml.length() <= 0){
			return null;
		}
		DomElement root = DomParser.parseXmlText(serviceXml);
		if (root == null){
			return null;
		}
        WidgetItem srvInfo = SrvManager.getServiceInfoFromXml(root, false);

		// The tree is released only after SrvManager has built the item from it.
		root.release();
		return srvInfo;
	}
}
