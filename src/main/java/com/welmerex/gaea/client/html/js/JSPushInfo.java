/*
 * Presents one push document record to scripts as read-only properties backed by a DocInfo. The
 * script constructor creates an empty DocInfo, and Java code can replace the public pushInfo field
 * to expose a different record.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.xpush.valueobj.DocInfo;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSPushInfo extends ScriptableObject{
	
	private static final long serialVersionUID = 1117211799187911059L;
	
	public DocInfo pushInfo;

	public void jsConstructor(Scriptable parent) {
		pushInfo = new DocInfo(); 
	}

	
	@Override
	public String getClassName() { 
		return "PushInfo"; 
	}
	
    public String jsGet_objName(){
        return "pushinfo";
    }
	
	
	public String jsGet_rid() 
	{
		return pushInfo.rid;
	}
	
	public String jsGet_doctype() 
	{
		// A fixed value that does not depend on pushInfo.
		return "form_gaea";
	}
	
	public String jsGet_channel() 
	{
		return pushInfo.channelId;
	}
	
	
	public String jsGet_docid() 
	{
		return String.valueOf(pushInfo.docId);
	}
	
	public String jsGet_title() 
	{
		return pushInfo.title;
	}
	
	public String jsGet_updated() 
	{
		return pushInfo.updated;
	}
	
	public String jsGet_appid() 
	{
		return pushInfo.appid;
	}
}
