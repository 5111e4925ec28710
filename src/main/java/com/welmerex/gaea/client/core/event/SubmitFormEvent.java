/*
 * Form submission event of type MEVENT_SUBMITFORMEVENT holding the form's key-value lists, target
 * URL, encoding and owning app.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.os.KeyValueList;

public class SubmitFormEvent extends EventObj {
	public KeyValueList formData_;
	public KeyValueList specialFormData_;//表单值
	public String url_;
	public String enctype_;
	public String charset_;
	public String method_;
	public String appId_;// 应用名
	//target 渠道目标
	public int target_;
	
	public String pushidentifier_;
	//是否由push打开
	public boolean isPushOpen;
	//控件所在的对话框ID
	public int dlgid_;
	/**
	 * url_, enctype_, charset_ and method_ stay null; dlgid_ starts at -1.
	 */
	public SubmitFormEvent(){
		super(EventObj.MEVENT_SUBMITFORMEVENT);
		isPushOpen = false;
		dlgid_ = -1;
		formData_ = new KeyValueList();
		specialFormData_ = new KeyValueList();
		appId_ = "";
		target_ = 1;
		pushidentifier_ = "";
	}
	
	public void release(){
		formData_.clear();
		formData_=null;
		specialFormData_.clear();
		specialFormData_=null;
	}
	
	/**
	 * Copies references, so both events share the same form lists, and release on either calls
	 * clear on lists the other still holds. method_, isPushOpen and dlgid_ are not copied and keep
	 * null, false and 0.
	 */
	public SubmitFormEvent(SubmitFormEvent submitFormEvent){
		super(EventObj.MEVENT_SUBMITFORMEVENT);
		this.formData_ = submitFormEvent.formData_;
		this.specialFormData_ = submitFormEvent.specialFormData_;
		this.url_ = submitFormEvent.url_;
		this.enctype_ = submitFormEvent.enctype_;
		this.charset_ = submitFormEvent.charset_;
		this.appId_ = submitFormEvent.appId_;
		this.pushidentifier_ = submitFormEvent.pushidentifier_;
		this.target_ = submitFormEvent.target_;
	}
}
