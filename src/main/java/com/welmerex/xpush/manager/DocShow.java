/*
 * Opens pushed documents stored under xpush/docs in the file root. openGaeaFormDoc walks the
 * document manager's pending list and marks each document read. It parses the document's
 * metainfo.xml and turns its url, method, charset, appid, cookies and param elements into a
 * SubmitFormEvent. It hands that event to ExMobiMessageManager when the appid matches a local
 * service, then deletes the document. openTextDoc unpacks a document's zip into the shared
 * xpush/doctmp folder through extractDocToTemp, which clears that folder first, and then builds a
 * view intent for index.txt.
 */
package com.welmerex.xpush.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.event.SubmitFormEvent;
import com.welmerex.gaea.client.core.logic.SrvManager;
import com.welmerex.gaea.client.manager.ExMobiMessageManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.util.xml.XmlNode;
import com.welmerex.gaea.client.view.WidgetItem;
import com.welmerex.xpush.framework.util.IOUtil;
import com.welmerex.xpush.framework.util.ZipUtil;
import com.welmerex.xpush.ui.WizardSubscribePage;
import com.welmerex.xpush.valueobj.DocInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//打开文档
public class DocShow {
	/**
	 * Loop flag for openGaeaFormDoc; it is cleared once the pending document list comes back
	 * null or empty, or a pass handles no document.
	 */
	private boolean isbusy = false;
	/**
	 * Does nothing when extraction returns null or the unpacked archive has no index.txt at its
	 * top level.
	 */
	public void openTextDoc(DocInfo doc){
        String tmpPath = extractDocToTemp(doc);
    	if (tmpPath != null) {
    		File f = new 
    				File(tmpPath + "/index.txt");
    		if (f.exists()) {
    			openAttachment("text/plain", f.getAbsolutePath());
    		}
    	}
	}
	public void openMailFormDoc(DocInfo doc){	

	}
    /**
     * Processes every pending document from getDocInfoList(" ", -1), not just docinfo. It re-reads
     * the list after each pass until the list is empty or a pass handles nothing. It is synchronized on this instance, so
     * two callers cannot walk the list at once.
     */
    public  synchronized void openGaeaFormDoc(final DocInfo docinfo, final  Context context){	
    	// A null or empty list skips the loop entirely, so isbusy stays false and nothing is
    	// marked read.
    	List<DocInfo> list = Services.docMng.getDocInfoList(" ", -1);
    	if (list != null && list.size() > 0){
    		isbusy = true;
    		while (isbusy) {
    			boolean handled = false;
           		for (DocInfo doc : list) {
                	// Marking read comes before any file checks, so a document with no storage, a
                	// missing metainfo.xml or an empty one is still marked read but not deleted.
                	Services.docMng.setReaded(doc.docId, true);
            		// No separator is added after getFileRootPath(); with docId 42 the path is the
            		// root followed by xpush/docs/42/metainfo.xml.
            		String dstPath = Global.getFileRootPath() + "xpush/docs/"+doc.docId+"/metainfo.xml" ;
                	if (Services.envMng.isSdcardAvaible()) {
           	    		File f_servicexml = new File(dstPath);
           	    		if (f_servicexml.exists()) {
           	    			if (f_servicexml.length() > 0){
           	    				XmlNode docxml = new XmlNode();
           						try {
           							docxml.loadXml(DomParser.getFileInputString(dstPath).getBytes("UTF-8"));
           						} catch (UnsupportedEncodingException e) {
           							Log.e("ChannelMng", "Parse xml fail:" + DomParser.getFileInputString(dstPath));
           						}    	    			
           						Element root = docxml.root_;
           						NodeList typeNode = root.getElementsByTagName("doc");
           						// The first <doc> element must exist and carry a type attribute,
           						// because item(0) and getNamedItem are dereferenced without
           						// checks.
           						String type = typeNode.item(0).getAttributes().getNamedItem("type").getNodeValue();
           						// The test is true for every type except "html"; an "html"
           						// document ends the whole method at once, leaving later documents
           						// in the list unprocessed in this call.
           						if ("form_gaea".equals(type) ||!"html".equals(type)){
					   				   NodeList urlNode = root.getElementsByTagName("url");
					   				   NodeList cookiesnode = root.getElementsByTagName("cookies");
					   				   NodeList appidnode = root.getElementsByTagName("appid");
					   				   NodeList methodnode = root.getElementsByTagName("method");
					   				   NodeList charsetnode = root.getElementsByTagName("charset");
					   				   NodeList paramnode = root.getElementsByTagName("param");
					   				   String url = "";
				   				   if (urlNode.getLength() > 0){
				   					   // The url is joined from all child nodes of the first
				   					   // <url>, so text split across several nodes, such as plain
				   					   // text plus a CDATA section, is rebuilt in order.
				   					   for(int i=0; i<urlNode.item(0).getChildNodes().getLength(); i++){
				   					   		url += urlNode.item(0).getChildNodes().item(i).getNodeValue();
				   				   		}
				   				  }
				   				   	String setmethod = "";
				   				   	String cookies = "";
				   				   	String appid = "";
				   				   	String enctype = ""; 
				   				   if (methodnode.getLength() > 0 && methodnode.item(0).getFirstChild() != null){
				   					   setmethod = methodnode.item(0).getFirstChild().getNodeValue();
				   				   }
				   				   if (cookiesnode.getLength() > 0 && cookiesnode.item(0).getFirstChild() != null){
				   					   cookies = cookiesnode.item(0).getFirstChild().getNodeValue();
				   					   // A blank value is kept as read; a non-blank one gets a
				   					   // path appended, e.g. "sid=abc" becomes "sid=abc; path=/".
				   					   if (cookies.trim().length() != 0){
				   						   cookies += "; path=/";
				   					   }
				   				   }
				   				   if (appidnode.getLength() > 0 && appidnode.item(0).getFirstChild() != null){
				   					   appid = appidnode.item(0).getFirstChild().getNodeValue();
				   				   }
				   				   if (charsetnode.getLength() > 0 && charsetnode.item(0).getFirstChild() != null){
				   					   enctype = charsetnode.item(0).getFirstChild().getNodeValue();
				   				   }
				   				   SubmitFormEvent event = new SubmitFormEvent();
				   				   event.url_ = url;
				   				   // This fixed value is neither empty nor multipart/form-data, so
				   				   // the enctype branch below adds "1".
				   				   event.enctype_ = "application/x-www-form-urlencode";
				   				   // charset_ receives the <charset> text, held in the local named
				   				   // enctype.
				   				   event.charset_ = enctype;
				   				   event.method_ = setmethod;
				   				   event.appId_ = appid.toLowerCase();
				   				   event.pushidentifier_ = Utils.getPushidentifier();
				   				   event.target_ =1;
				   				   // With no appid the whole block through deleteDoc is skipped:
				   				   // the document stays pending, marked read, and handled stays
				   				   // false.
				   				   if (event.appId_.length() > 0){
									   	if (event.url_.length() > 0){
									   		event.formData_.add("url", event.url_);
									   	}
									   	if (event.charset_.trim().length() > 0 ){
										    event.formData_.add("charset", event.charset_);
									   	}
									   	// Encoding code: "2" only for multipart/form-data in any
									   	// letter case, "1" otherwise.
									   	if (event.enctype_.length() <= 0) {
									   		event.formData_.add("enctype", "1");
									   	} else if (event.enctype_.equalsIgnoreCase("multipart/form-data")){
									   		event.formData_.add("enctype", "2");
									   	} else {
									   		event.formData_.add("enctype", "1");
									   	}
									   	// Method code: "2" for post in any case, e.g. "POST"; an
									   	// empty method or anything else, such as "get", gives "1".
									   	if (event.method_.length() <= 0){
									   		event.formData_.add("method", "1");
									   	} else if (event.method_.equalsIgnoreCase("post")){
									   		event.formData_.add("method", "2");
									   	} else {
									   		event.formData_.add("method", "1");
									   	}
					   				   //cookies
									    event.formData_.add("#c_Set-Cookie", cookies);
										// Each <param> with attributes and a first child becomes a
										// field named "#" plus its first attribute's value, e.g.
										// <param name="uid">7</param> adds "#uid" = "7".
										for (int i = 0; i < paramnode.getLength(); i++){
											if (paramnode.item(i).getAttributes() != null && paramnode.item(i).getFirstChild() != null){
												event.formData_.add("#" + paramnode.item(i).getAttributes().item(0).getNodeValue(), paramnode.item(i).getFirstChild().getNodeValue());
											}
										}
										event.isPushOpen = true;
										SubmitFormEvent gaeaEvent = event;
				    					// When the app is missing, isHasApp also starts an
				    					// unsubscribe for that appid before the toast is shown.
				    					if (isHasApp(gaeaEvent.appId_)) {
												  new ExMobiMessageManager().handleHttpReqEvent(gaeaEvent, context,doc.title,null,doc.docType,doc.docId,doc.updated,doc.channelId);
										} else {
											final Toast toast = new  Toast(context);
										   	toast.makeText(context, "应用不存在", Toast.LENGTH_LONG).show();
										}
										// Deletion happens whether or not the app was found, so a
										// document for a missing app is dropped after the toast.
										Services.docMng.deleteDoc(doc.docId);
										handled = true;
										} else {
											   	return;
									  		}
           	    				}
           	    			}
           	    		}
                	}
           		}
           	    	// Fresh query: the outer loop ends when no pending documents remain or a pass handled none.
           	    	List<DocInfo> listtmp = Services.docMng.getDocInfoList(" ", -1);	
           	    	if (listtmp == null || listtmp.size() <= 0 || !handled){
           	    		isbusy = false;
           	    	} else {
           	    		list = listtmp;
           	    	}
    		}

    	}
    }
	/**
	 * Unpacks the document's zip file, which sits next to its folder under xpush/docs, into
	 * xpush/doctmp and returns that folder's path. It returns null when the folder cannot be made,
	 * cannot be cleared, or unzipping throws.
	 */
	private String extractDocToTemp(DocInfo docInfo) {
		String zipFilePath = Global.getFileRootPath() + "xpush/docs/" + docInfo.docId + ".zip";
		String tmpPath = Global.getFileRootPath() + "xpush/doctmp";
		
    	File folder = new File(tmpPath);
    	if (!folder.exists()){
    		// mkdir creates only the last level, so the xpush folder must already exist.
    		if(!folder.mkdir()){
    			return null;
    		}
    	}else{
    		if(!IOUtil.cleanFolder(folder)){
    			return null;
    		}
    	}
    
    	try {
			// Any exception here, including a missing zip, turns the result into null.
			ZipUtil.unZipFile(new File(zipFilePath), tmpPath);
		} catch (Exception e) {
			tmpPath = null;
		}
		
		return tmpPath;
	}
	/**
	 * Builds an ACTION_VIEW intent for the file URI with the given MIME type and the NEW_TASK
	 * flag; the result is true in every case.
	 */
	private boolean openAttachment(String mimeType, String filepath){
		File file = new File(filepath);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mimeType);	     
		return true;
	}
	/**
	 * Compares appid, ignoring case, against the id of each local service from SrvManager; a null
	 * or blank appid returns false before the comparison.
	 */
	boolean isHasApp(String appid){
		ArrayList<WidgetItem> installedAppList = new ArrayList<WidgetItem>();
		installedAppList = SrvManager.getLocalServiceList();
		if (appid == null || appid.trim().length() == 0) {
			return false;
		}
		for(int i=0; i<installedAppList.size(); i++) {
			String existV = installedAppList.get(i).id;
			if (appid.equalsIgnoreCase(existV)) {
					return true;
			}
		}
		// No match leads to an unsubscribe of the appid through a WizardSubscribePage built on the
		// top activity, and then to false.
		WizardSubscribePage page = new WizardSubscribePage(AppActivityManager.getTopActivity());
		page.aotoUnSubscribes(AppActivityManager.getTopActivity(), appid);
		return false;
	}
	public DocShow(){
		
	}
	/**
	 * Runs openGaeaFormDoc inside the constructor; its lock is this new instance, so it does not
	 * exclude calls on Services.docShow.
	 */
	public DocShow(DocInfo docinfo, Context context){
		   openGaeaFormDoc(docinfo, context);
	   }
	public   synchronized void openHtmlDoc(final DocInfo docInfo, final Context applicationContext) {
		Services.docMng.setReaded(docInfo.docId, true);
		String dstPath = Global.getFileRootPath() + "xpush/docs/"+docInfo.docId+"/metainfo.xml" ;
		if (Services.envMng.isSdcardAvaible()) {
			File f_servicexml = new File(dstPath);
			if (f_servicexml.exists()) {
				if (f_servicexml.length() > 0){
				}
			} else {
				}
			}
	}
}
