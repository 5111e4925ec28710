/*
 * Exposes an HTTP-style request to scripts as the JavaScript class Ajax. The script constructor
 * fills one AjaxValueInfo with the URL, method, body, callbacks, headers and progress flag. send
 * then hands this whole object to AjaxManager, and the response getters read mResponseText and
 * mStatus from that same record. Nothing in this class fills the response fields, so responseText
 * is empty and status is -1 until they are set elsewhere.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.core.logic.AjaxManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

public class JSAjaxValue extends ScriptableObject {
    
    private static final long serialVersionUID = -1322813710910679765L;
    
    /**
     * Null until jsConstructor runs; every getter and function dereferences it, so all of them
     * need the constructor to have run first.
     */
    public AjaxValueInfo ajaxInfo;
    
    /**
     * Per-request state read by whoever processes the request; the defaults cover what the
     * constructor leaves out, such as no failure callback and no progress display.
     */
    public class AjaxValueInfo {
        public String mUrl = "";
        public String mData = "";
        public String mMethod = "post";
        public boolean isShowProcess = false;
        public Function mSuccessFunction = null;
        public Function mFailFunction = null;
        public HtmlPage mPage = null;
        public byte [] mResponseText = null;
        public int mStatus = -1;
        public HashMap mRequestHeader = new HashMap();
        public HashMap mKeyData = new HashMap();
        public HashMap mKeyArrayData = new HashMap();
    }
    
    public void jsConstructor( String url,String method,String data,Function successFunction,
            Function failFunction,String requestHeader ,String isShowProgress) 
    {
        // Only the first constructor call on an object takes effect; a later call leaves the
        // existing request untouched.
        if ( ajaxInfo == null ){
            ajaxInfo = new AjaxValueInfo();
            ajaxInfo.mPage = Utils.getPageButAlertPage();
            ajaxInfo.mUrl = url;
            ajaxInfo.mMethod = method;
            // For example, data "a=1" is stored as "content:a=1".
            ajaxInfo.mData = "content:"+data; //数据源固定内容为"content"
            ajaxInfo.mSuccessFunction = successFunction;
            if ( failFunction != null ){
                ajaxInfo.mFailFunction = failFunction;
            }
            
            // Rhino turns an omitted string argument into the text "undefined", which is why that
            // literal, not null, marks a missing header object.
            if(!"undefined".equals( requestHeader )){
                try {
                    // The header must be JSON object text such as {"Accept":"text/xml"} whose
                    // values are cast to String; on a parse error the stack trace is printed and
                    // any headers already copied are kept.
                    JSONObject jsonData = new JSONObject(requestHeader);
                    Iterator<String> it = jsonData.keys();
                    while(it.hasNext()){
                        String key = it.next();
                        String value;
                        value = (String)jsonData.get(key);
                        
                        ajaxInfo.mRequestHeader.put(key, value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            if(!"undefined".equals(isShowProgress)){
                // Any text other than exactly "true" turns the progress display off.
                ajaxInfo.isShowProcess = "true".equals(isShowProgress);
            }
        }
    }
    
    public String jsGet_responseText() {
        // Decodes the raw bytes with the platform default charset; with no response the result is
        // an empty string, never null.
        String xml = "";
        if ( ajaxInfo.mResponseText != null )
            xml = new String( ajaxInfo.mResponseText );
        return xml;
    }

    public int jsGet_status()
    {
        return ajaxInfo.mStatus;
    }
    
    public String jsGet_objName ()
    {
        return "exmobiajax";
    }
    
    public void jsFunction_send(){
        AjaxManager.getInstance().processAjaxReq(this);
    }
    
    public boolean jsFunction_responseToFile( String filePath ){
        // Returns false without writing when there is no response or it is zero bytes long;
        // otherwise the result is whatever FileUtil.writeFile reports.
        boolean isSave = false;
        if ( ajaxInfo.mResponseText != null && ajaxInfo.mResponseText.length > 0 ){
            String s = Utils.getFileFullPath( ajaxInfo.mPage.appid_, filePath, ajaxInfo.mPage.pageLocation_);
            // The path is resolved against the page's app and location, doubled slashes are
            // collapsed and backslashes become slashes; for a resolved path ending in
            // data//out/r.txt, the directory ending in data/out/ is created before the write if
            // missing.
            s = s.replace("//", "/");
            s = s.replace("\\", "/");
            if ( s.lastIndexOf('/')>=0 ){
                String parentPath = s.substring(0,s.lastIndexOf('/')+1);
                File file = new File(parentPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
            isSave = FileUtil.writeFile(s, ajaxInfo.mResponseText);
        }
        return isSave;
    }
    
    public JSXMLDocumentValue jsFunction_responseToXml(){
        // Returns null both for an empty response and for text DomParser cannot parse; otherwise a
        // new script XMLDocument is created in the global scope and given the parsed root element.
        JSXMLDocumentValue xmldocumnet = null;
        if ( ajaxInfo.mResponseText != null && ajaxInfo.mResponseText.length > 0 ){
            String xmlstr = new String(ajaxInfo.mResponseText);
            DomElement rspDom = DomParser.parseXmlText(xmlstr);
            if ( rspDom == null ){
                xmldocumnet = null;
            }else{
                xmldocumnet = (JSXMLDocumentValue) JScript.js_context_.newObject(JScript.js_global, "XMLDocument");
                xmldocumnet.domElement_ = rspDom;
            }
        }
        return xmldocumnet;
    }
    
    public void jsFunction_setStringData(String key ,String value){
        // String and array data live in separate maps, so one key can hold a value of each kind;
        // putting the same key again replaces the earlier value.
        ajaxInfo.mKeyData.put(key, value);
    }
    
    public void jsFunction_setArrayData(String key ,String value){
        ajaxInfo.mKeyArrayData.put(key, value);
    }
    
    public String jsFunction_getStringData(String key){
        return (String) ajaxInfo.mKeyData.get(key);
    }
    
    public Object jsFunction_getArrayData(String key){
        return ajaxInfo.mKeyArrayData.get(key);
    }

    public String getClassName ()
    {
        return "Ajax";
    }
}
