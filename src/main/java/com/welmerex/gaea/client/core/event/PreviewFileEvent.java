/*
 * Preview request event of type MEVENT_PREVIEWFILEEVENT holding the URL, page number, path and
 * form link of the file to preview.
 */
package com.welmerex.gaea.client.core.event;

public class PreviewFileEvent extends EventObj {
	public String appid_;//应用
	public String url_;
	public String pageNum_;//页码
	public String type_;//所预览的类型
	public String path_;//文件路劲
	public String htmlPageUniqueIdentifier_;
	public SubmitFormEvent subMitFormEvent_;
	public String charset_;
	public String method_;
	public String zipFileType_;//压缩文件类型
	public boolean isShowNCView_;
	public boolean isBackGroundPreview_;
	public int target_;  //渠道
	public String pushidentifier_;//消息识别号
	
	/**
	 * Strings start empty rather than null. charset_ is GB2312, method_ is "1", the text form of
	 * EventObj.POST, and target_ is 0, where SubmitFormEvent uses 1.
	 */
	public PreviewFileEvent(){
		super(EventObj.MEVENT_PREVIEWFILEEVENT);
		appid_ = new String();
		url_ = new String();
		pageNum_ = new String();
		type_ = new String();
		path_ = new String();
		htmlPageUniqueIdentifier_ = new String();
		subMitFormEvent_ = null;
		charset_ = "GB2312";
		method_ = "1";
		zipFileType_ = new String();
		isShowNCView_ = false;
		isBackGroundPreview_ = false;
		target_ = 0;
		pushidentifier_ = "";//消息识别号
	}
	
}
