/*
 * Response event of type MEVENT_HTTPRSP holding the result code, the headers and body as string
 * tables, the raw body bytes, the content type and flags echoed from the request.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.os.KeyValueList;

import java.util.Hashtable;

public class GaeaRspEvent extends EventObj
{
	
	public int resultcode_; //响应返回码
    public String errmsg_;       //错误信息
    public String httpPageUniqueIdentifier_ = "";
    public String appId_; //应用ID
    public String pageId_; 
    public String tmpFilename_ = "";
    public int command_;
    public Hashtable<String, String> hmHeader_;//返回头
    public Hashtable<String, String> hmBody_;//返回内容体
    /**
     * Starts at -1, the value of CT_UNKOWN, until a content type is set.
     */
    public int ct_;
    public Short transId = 0;
    public Object pEvent_;//请求参数
    public Object pData_;//请求数据表
    // 是否强制更新
    public int isForceUpdate_ = -99999;
    
    public String cid_;
    
    // 弹窗ID
    public int dlgid_;
    // 是否从网络获取主页
    public boolean isHomepageUseNet_;
    // 是否是open文件
    public boolean isOpenFile;
    //是否是默认客户端查询;
    public boolean isDefaultLatestClient_;
    //预览是否是后台预览
    public boolean isBackGroundPreview_;
    
    public byte[] httpBody;
    
    public KeyValueList hashMap_;
    public int wParam_;
    
    //预览文件下载名称
    public String downloadFilename_;

    public boolean isPreview;
 

    public GaeaRspEvent(){
    	super(EventObj.MEVENT_HTTPRSP);
    	hmHeader_ = new Hashtable<String, String>();
    	hmBody_ = new Hashtable<String, String>();
    	ct_ = -1;
    	transId = 0;
    	isForceUpdate_ = -99999;
        isHomepageUseNet_ = false;
        isOpenFile = false;
        isDefaultLatestClient_ = false;
        isBackGroundPreview_ = false;
        httpBody = new byte[0];
        hashMap_ = new KeyValueList();
        wParam_ = -1;
    }
    

    
    /**
     * Clears and then nulls the header, body and key-value tables and drops the body bytes;
     * afterwards those fields are null, so a second call or any later read of them throws
     * NullPointerException.
     */
    public void release(){
    	hmHeader_.clear();
    	hmHeader_=null;
    	hmBody_.clear();
    	hmBody_=null;
    	hashMap_.clear();
    	hashMap_=null;
    	httpBody = null;
    }
}
