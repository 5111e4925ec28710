/*
 * Request event of type MEVENT_HTTPREQ that carries a Command_ code from EventObj, the app ID, and
 * the flags, key-value lists and page or control references a request needs.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.KeyValueList;

import java.util.ArrayList;

public class GaeaReqEvent extends EventObj
{
    // 记录请求类型
    // 命令类型
    public int command_;
    // 应用ID
    public String appId_;
    public String appVersion_;//应用程序版本号
    // 网络或者缓存获取主页
    public boolean isHomepageUseNet_;
    // 图片请求
    public boolean isGetImgReq_;
    // 是否是open文件
    public boolean isOpenFile;
    // 是否显示进度条
    public boolean isShowProgress_;
    // 是否为后台连接
    public boolean bgconn_;
    //预览是否后台下载
    public boolean isBackGroundPreview_;
    // 文件下载名称
    public String downloadFilename_;
    
    // 服务端版本号
    public String serverVersion_;
    
    //弹窗ID
    public int dlgid_;
    
    public String pushidentifier_;
    // 键值对
    public KeyValueList hashMap_;
    // 表单
    public KeyValueList formData_;
    //创建特殊url的事件
    public SubmitFormEvent submitFormEvent_;
    //客户端路径集合
    public ArrayList<String> setList_;
    //参数
    public int wParam_ ;
    // 所属HtmlPage的唯一标识
    public String htmlPageUniqueIdentifier_;
    // 下载类型
    public int downLoadType_;
    // 是否为预览
    public boolean isPreview;
    // 视图
    public View ctrlView_;
    // 页面
    public HtmlPage page_;
    // 控件事件
    public Object pEvent_;
    // 控件数据指针
    public Object pData_;

	/**
	 * Sets only the fields listed. dlgid_, downLoadType_, serverVersion_ and the view, page and
	 * pointer fields keep Java defaults of 0 or null. Progress display is on by default and
	 * wParam_ starts at -1.
	 */
	public GaeaReqEvent(String appId,int cmdType){
		super(EventObj.MEVENT_HTTPREQ);
		command_ = cmdType;
		appId_ = appId;
		appVersion_ = "";
		isHomepageUseNet_ = false;
		isGetImgReq_ = false;
		isOpenFile = false;
		isShowProgress_ = true;
		bgconn_ = false;
		isBackGroundPreview_ = false;//后台预览时才为true
		downloadFilename_ = "";
		pushidentifier_ = "";
		hashMap_ = new KeyValueList();
		formData_ = new KeyValueList();
		submitFormEvent_ = null;
		
		setList_ = new ArrayList<String>(0);
		wParam_ = -1;
	}
    
    /**
     * Calls clear on both lists but keeps the objects, so the event can be filled again; the other
     * fields are left as they are.
     */
    public void release(){
    	hashMap_.clear();
    	formData_.clear();
    }

}
