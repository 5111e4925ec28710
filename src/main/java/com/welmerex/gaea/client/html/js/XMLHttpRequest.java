/*
 * Script-side XMLHttpRequest built on a WebRequestHolder that AjaxManager executes. Scripts call
 * open to set method and URL, may set headers and the callback, then call send; status, readyState
 * and responseText are read back from the holder. responseToFile saves the raw response bytes
 * under the top page's app location.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class XMLHttpRequest extends ScriptableObject {

	private static final long serialVersionUID = -114664896537518496L;

    /**
     * readyState values from 0 (not opened) to 4 (fully loaded).
     */
    public final static int READYSTATE_UNINITIALIZED =0;
    public final static int READYSTATE_OPEN =1;
    public final static int READYSTATE_SEND =2;
    public final static int READYSTATE_RECEIVING =3;
    public final static int READYSTATE_LOADED =4;
    
	/**
	 * Created in jsConstructor; every getter and setter here reads or writes through it, so it
	 * must exist before any other call.
	 */
	private WebRequestHolder webRequestHolder_;
	private Function onreadystatechange;
	
	public XMLHttpRequest() {
		super();
	}
	
	public void jsConstructor() {
		webRequestHolder_ = new WebRequestHolder();
	}
	
	public int jsGet_readyState(){		
		return webRequestHolder_.readyState_;
	}
	
	/**
	 * Decodes the response bytes with the platform default charset; null before any response
	 * arrives.
	 */
	public String jsGet_responseText(){
		String xml = null;
		if (webRequestHolder_.responseText_ != null) {
			xml = new String(webRequestHolder_.responseText_);
		}
		return xml;
	}

	public void jsGet_responseXML(){
		return;
	}

	
	public int jsGet_status(){
		return webRequestHolder_.status_;
	}
	
	public Function jsGet_onreadystatechange(){
		return onreadystatechange;
	}
	
	/**
	 * Stores the function on the holder, where callBackFun invokes it with no arguments.
	 */
	public void jsSet_onreadystatechange(Function fun){
		webRequestHolder_.callBackFun_ = fun;
	}

	
	public String jsGet_objName () {
		return "xmlhttprequest";
	}
	
	
	public boolean jsGet_isShowProgress() {
		return webRequestHolder_.isShowProgress_;
	}

	public void jsSet_isShowProgress(boolean isShowProgress) {
		this.webRequestHolder_.isShowProgress_ = isShowProgress;
	}

	
	public void jsFunction_abort(){
		return;
	}

	public void jsFunction_getAllResponseHeaders(){
		return ;
	}
	
	/**
	 * Only 2, 3 or 5 arguments are read, as method then URL; any other count leaves both empty,
	 * giving a non-post request with an empty URL.
	 */
	public static void jsFunction_open(Context cx, Scriptable thisObj, Object[] args, Function funObj){
		String methodS="";
		String urlS="";
		XMLHttpRequest xhr = (XMLHttpRequest)thisObj;
		WebRequestHolder webHolder = xhr.getWebRequestHolder();
		webHolder.setHtmlPage(webHolder.getHtmlPage());

    	  switch(args.length){
	    	case 5:
	    	case 3:
	    	case 2:
				String method = (String)args[0];
				methodS = method;
				String url = (String)args[1];
				urlS = url;
				break;
	    	default:
	    		break;
	      }
    	  
    	  // Only "post" in any case sets isPost_; e.g. "PUT" or "get" both give false.
    	  if(methodS.equalsIgnoreCase("post")) {
    		  webHolder.isPost_ = true;
    	  } else { 
    		  webHolder.isPost_ = false;  
    	  }
    	  webHolder.url_ = urlS;
	}
	
	/**
	 * Returns false when there is no response data; otherwise resolves args[0] against the top
	 * activity's page app id and location.
	 */
	public static boolean jsFunction_responseToFile(Context cx, Scriptable thisObj, Object[] args, Function funObj){
		boolean rlt = false;
		XMLHttpRequest xhr = (XMLHttpRequest)thisObj;
		WebRequestHolder webHolder = xhr.getWebRequestHolder();
		byte[] data = webHolder.responseText_;
		if (data!=null && data.length>0) {
				String path = args[0].toString();
				PageActivity top = (PageActivity)AppActivityManager.getTopActivity();
				// Doubled slashes are collapsed before backslashes become slashes, e.g.
				// "a\b//c.txt" becomes "a\b/c.txt", then "a/b/c.txt".
				path = Utils.getFileFullPath(top.page.appid_, path, top.page.pageLocation_).replace("//", "/").replace("\\", "/");
				int lastIndex = path.lastIndexOf('/');
				if(lastIndex >= 0){
					// Creates the directory part, up to and including the last slash, so the write
					// has a parent folder.
					String parentPath = path.substring(0, lastIndex + 1);
					File file = new File(parentPath);
					if (!file.exists()) {
						file.mkdirs();
					} 
				}
				rlt = FileUtil.writeFile(path, data);
		}
        return rlt; 
	}

	/**
	 * Clears the shared body buffer first so a resent request does not append to the previous
	 * body.
	 */
	public void jsFunction_send(String data){
		webRequestHolder_.sendData_.setLength(0);
		String content = "content:";
		// A script null converted to the String "null" is treated like no body, sending just
		// "content:".
		if(data!=null && !"null".equals(data))
			content = content + data;
    	webRequestHolder_.sendData_.append(content);
		webRequestHolder_.send();    	  
	}
	
	/**
	 * A repeated key replaces the earlier value.
	 */
	public void jsFunction_setRequestHeader(String key,String value){
		webRequestHolder_.headers_.put(key, value);
	}
	
	public WebRequestHolder getWebRequestHolder() {
		return webRequestHolder_;
	}
	
	@Override
	public String getClassName() {
		
		return "XMLHttpRequest";
	}
}
