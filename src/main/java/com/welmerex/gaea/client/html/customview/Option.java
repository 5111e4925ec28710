/*
 * Plain data for one entry of a choice list: value, display text, select and disable flags,
 * position, and nested child options. The fields are public and read directly, as
 * OptionBaseAdapter does with optionText_ and optionDisabled_.
 */
package com.welmerex.gaea.client.html.customview;

import java.util.ArrayList;

public class Option {	
	public  boolean isPaint_;
	public  String stylestr_ = "";
	public  boolean defaultSelected_;
	// 列表中的序号
	public  int index_ = 0;
	// value值
	public  String optionValue_ = "";
	public  String optionText_ = "";
	public  String optionOnClick_ = "";
	public  String optionUrlType_ = "";
	public  String optionTarget_ = "";
	public  String method_ = "";
	public  boolean optionSelected_;
	public  String optionId_ = ""; //option的id
	public  String optionDisplay_ = ""; //多选框回显值
	public  boolean optionDisabled_ = false;  //选项是否禁用
	public  boolean isSubmit_;
	public boolean isNull;
	/**
	 * Starts empty with zero initial capacity.
	 */
	public ArrayList<Option> childOption_ = new ArrayList<Option>(0); 
}
