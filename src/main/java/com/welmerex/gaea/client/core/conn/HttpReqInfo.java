/*
 * Holds the fields for one outgoing HTTP request: its command, ids, form data, header values and
 * send state, filled by ConnectUtil.convertHttpReqEvent and read by the picture download code.
 */
package com.welmerex.gaea.client.core.conn;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.SubmitFormEvent;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.KeyValueList;

import java.util.ArrayList;
import java.util.HashMap;

public class HttpReqInfo {

	public EventObj msg;
	
	public byte[] pData_;
	
	/**
	 * Starts at -1 rather than 0.
	 */
	public int wParam_ = -1;
	
	public Object spData_; //特殊发送类型
	
	public int command_;
	
	public int dlgid_;
	
	public View refreshImg = null;
	
	public int fileTotalSize_;

	public int index = 0;
	
	public boolean isWhich = false;
	
	public boolean isSending_ = false;
	
	public int retrySendNum_ = 0;
	
	public boolean isOpenFile = false;
	
	public boolean isPreview;
	
	public boolean bgconn_ = false; //用于标识是否为后台请求，默认是FALSE
	
	public boolean isDefaultLatestClient_ = false; //用于标识是否使用最新的客户端请求
	
	public boolean isHomepageUseNet_ = false; //用于标识只使用网络，不使用缓存
	
	public boolean isBackGroundPreview_ = false;
	
	public String htmlPageUniqueIdentifier_; 
	
	public String serverVersion_;
	
	public ArrayList<String> param_ = new ArrayList<String>();

	/**
	 * A boxed Short, so it can be set to null.
	 */
	public Short transId = 0;
	
	public String downloadFilename_ = null;
	
	public Object pEvent_ = null;
	
	/**
	 * Sent as the "appid" header by PictureHttpManager.
	 */
	public String appid_ = "";
	
	public String appVersion_ = "";
	
	/**
	 * Written into the request body as the "url:" field of a picture download.
	 */
	public String picUrl = "";//for picture download

	public HashMap<String, String> headers = new HashMap<String, String>();
	
	public int preModule;
	
	/**
	 * ConnectUtil.convertHttpReqEvent replaces these initial lists with the event's own objects.
	 */
	public KeyValueList hashMap_ = new KeyValueList();
	
	public KeyValueList formData_ = new KeyValueList();
	
	public KeyValueList specialFormData_ = new KeyValueList();
	
	public int srcModule_ = 0;
	
	public ArrayList<String> setList_ = new ArrayList<String>(0);
	
	public SubmitFormEvent submitFormEvent_ = null;
	
	/**
	 * Must not be null, since the picture header builder calls length() on it; an empty value
	 * means no pushidentifier header is sent.
	 */
	public String pushidentifier_ = "";
}
