/*
 * Extends the document record with a form description read from XML. parseFormNode builds a new
 * FormInfo from the appid, url, cookies, method, charset and expire children, then adds one
 * ParamInfo per entry under params, in document order. setFormInfo can supply a form directly
 * instead, and getFormInfo returns null until one of the two has run.
 */
package com.welmerex.xpush.valueobj;

import com.welmerex.gaea.client.util.xml.XmlNode;
import com.welmerex.gaea.client.util.xml.XmlNodeList;

import java.util.ArrayList;

public class FormDocInfo extends DocInfo
{


	public class ParamInfo {
		public String name ="";
		public String value="";
		public ParamInfo(String n ,String v){
			name = n;
			value = v;
		}
		
	}

	/**
	 * Inner rather than static, so each instance needs an enclosing FormDocInfo; its fields
	 * default to empty strings rather than null.
	 */
	public class FormInfo {

		public String name="";
		public String path="";
		public String appid = "";
		public String url = "";
		public String cookies = "";
		public String method = "";
		public  String charset = "";
		public ArrayList<ParamInfo> params = new ArrayList<ParamInfo>();
		public String expire = "";

		public void addParamInfo(ParamInfo pi) {
			params.add(pi);
		}
	}

	private FormInfo form;

	public FormDocInfo(){
	}
	public FormDocInfo(long id,String titles,String update){
		docId = id;
		title = titles;
		updated = update;
	}
	
	public void parseFormNode(XmlNode xml) {
		// Replaces any earlier form, so parsing a second time discards the parameters from the
		// first parse instead of appending to them.
		form = new FormInfo();
		XmlNode snode = xml.selectSingleNode("appid");
		form.appid = snode.getText();
		snode = xml.selectSingleNode("url");
		form.url = snode.getText();
		snode = xml.selectSingleNode("cookies");
		form.cookies = snode.getText();
		snode = xml.selectSingleNode("method");
		form.method = snode.getText();
		snode = xml.selectSingleNode("charset");
		form.charset = snode.getText();
		snode = xml.selectSingleNode("expire");
		form.expire = snode.getText();
		snode = xml.selectSingleNode("params");

		XmlNodeList params = snode.selectChildNodes("param ");

		XmlNode snodeTmp;
		int sz = params.count();
		String name;
		String value;
		for (int i = 0; i < sz; i++) {
			snodeTmp = params.get(i);
			// The parameter's name comes from the element's name attribute and its value from the
			// element's text.
			name = snodeTmp.getAttribute("name");
			value = snodeTmp.getText();
			form.addParamInfo(new ParamInfo(name, value));
		}
	}
	
	public void setFormInfo(FormInfo info){
		form = info;
	}
	
	public FormInfo getFormInfo(){
		return this.form;
	}
}
