/*
 * Describes a link found on a page: href, target, owning app id, method, styling, and flags that
 * change how it opens. The constructors differ only in href, target and app id; the no-argument
 * form opens in a new window with an empty href. equals compares these values to decide if two
 * links lead to the same place.
 */
package com.welmerex.gaea.client.html.model;

import com.welmerex.gaea.client.html.HtmlPage;

/**
 * 页面链接类
 * 
 */
public class AttributeLink {

	/**
	 * 打开定义
	 */
	public static final short TARGET_BLANK = 1;
	/**
	 * 在父窗口打开
	 */
	public static final short TARGET_PARENT = 2;
	/**
	 * 在当前窗口打开
	 */
	public static final short TARGET_SELF = 0;
	/**
	 * 在最顶层窗口打开
	 */
	public static final short TARGET_TOP = 3;   

	public static final short TARGET_SIGN1 = 10;

	public static final short TARGET_SIGN2 = 11;

	public static final short TARGET_SIGN3 = 12;

	public String class_;

	public String style_;

	public String landstyle_;

	public String landclass_;

	public String id_;

	public String name_;

	/***
	 * 处理点击链接的htmlPage
	 */
	public HtmlPage htmlPage_;

	public String appID_;
	public String method_;
	public String href_;

	/**
	 * Boxed value; equals compares it with ==, which matches for these small constants because
	 * autoboxing caches Short values from -128 to 127.
	 */
	public Short target_;

	public boolean isRedirectAlert_;
	public boolean isReLoadApp_;
	public boolean isJsOpenApp_;
	public boolean isStartUserDefinedHome_;

	/**
	 * class_, landstyle_, landclass_, id_, name_ and htmlPage_ stay null.
	 */
	public AttributeLink(String href, short target) {
		super();
		href_ = href;
		target_ = target;
		appID_ = "";
		method_ = "";
		style_ = null;
		isRedirectAlert_ = false;
		isReLoadApp_ = false;
		isJsOpenApp_ = false;
		isStartUserDefinedHome_ = false;
	}

	public AttributeLink(String href, short target, String appID) {
		super();
		href_ = href;
		target_ = target;
		method_ = "";
		appID_ = appID;
		style_ = null;
		isRedirectAlert_ = false;
		isReLoadApp_ = false;
		isJsOpenApp_ = false;
		isStartUserDefinedHome_ = false;
	}

	public AttributeLink() {
		target_ = TARGET_BLANK;
		style_ = null;
		appID_ = "";
		method_ = "";
		href_ = "";
		isRedirectAlert_ = false;
		isReLoadApp_ = false;
		isJsOpenApp_ = false;
		isStartUserDefinedHome_ = false;
	}

	/**
	 * Overloads rather than overrides equals(Object), so hash maps and lists do not use it. href
	 * ignores case, method and app id must match exactly, and the pages are compared only when
	 * this link has one.
	 */
	public boolean equals(AttributeLink link){
		if(href_.equalsIgnoreCase(link.href_)
				&&target_==link.target_&&method_.equals(link.method_)
				&&appID_.equals(link.appID_)){
			if(htmlPage_!=null)
				return htmlPage_.equals(link.htmlPage_);
			return true;
		}
		return false;
	}

}
