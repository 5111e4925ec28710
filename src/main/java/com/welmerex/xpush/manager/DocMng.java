/*
 * Keeps pushed documents and push messages in local database tables, with each document's zip
 * archive and extracted folder under Global.getFileRootPath() + "xpush/docs/", and pulls new
 * documents from the server. syncDoc requests the doc list through Services.ajaxMng, and
 * processDocListRsp parses the XML into DocInfo entries and requests each one from getdoc.
 * DocDownListener then hands the downloaded file to addDoc, which inserts the row, moves and
 * extracts the zip, and lets the document be opened. t_syspara.maxdocid tracks the highest
 * document id seen, t_messageinfo holds push messages and t_pushcookie holds one cookie row. Every
 * method opens its own Database.
 */
package com.welmerex.xpush.manager;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.framework.store.Database;
import com.welmerex.xpush.framework.util.StringUtil;
import com.welmerex.xpush.framework.util.ZipUtil;
import com.welmerex.xpush.valueobj.ConfigInfo;
import com.welmerex.xpush.valueobj.DocInfo;
import com.welmerex.xpush.valueobj.WebResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DocMng {

	DocMng() {}

	/**
	 * Returns 0 for a new document and -1 for a known one or a failed move. When the sdcard is
	 * unavailable, only the row is inserted and 0 is returned, with no maxdocid update and no
	 * move. Otherwise maxdocid is raised when smaller: a stored 120 with an incoming 125 becomes
	 * 125.
	 */
	public int addDoc(DocInfo docInfo, File docZipFile) {
		Database db = new Database();
		String docIdStr = StringUtil.formatDocId(docInfo.docId);
		String[] row = db.query("SELECT doc_id FROM t_document WHERE doc_id=?;", new String[] { docIdStr });
		if (row == null) {
			db.update(
					"INSERT INTO t_document(doc_id,channelid, title, updated, summary, attachment_cnt, readed, doc_type) VALUES(?,?,?,?,?,?,?,?);",
					new Object[] { docIdStr, docInfo.channelId, docInfo.title, docInfo.updated, docInfo.summary,
							docInfo.attachmentCnt, docInfo.readed ? 1 : 0, docInfo.docType });

			// This return happens before the zip is moved, so an unavailable sdcard leaves the
			// file at its download path.
			if (!Services.envMng.isSdcardAvaible()) {
				
				return 0;
			}
			
			String toPath = Global.getFileRootPath() + "xpush/docs/" + docInfo.docId + ".zip";
			row = db.query("SELECT maxdocid FROM t_syspara;", null);
			// With no t_syspara row, getMaxDocId also returns 0, so the else branch inserts the
			// first row.
			if (row != null) {
				long maxDocId = getMaxDocId();
		
				if (maxDocId < docInfo.docId)
					db.update("UPDATE t_syspara SET maxdocid=?;", new Object[] { docInfo.docId });
			} else if (getMaxDocId() == 0) {
				db.update("INSERT INTO t_syspara (maxdocid) VALUES(?);", new Object[] { docInfo.docId });
			}
		            
			File tmep = new File(docZipFile.getAbsolutePath());
		
			// When the rename fails, the downloaded file is deleted and -1 is returned, while the
			// t_document row inserted above stays.
			if (!docZipFile.renameTo(new File(toPath))) {
				tmep.delete();
				return -1;
			}
			
			tmep.delete();
	
			// The archive is extracted into docs/<docId>/ next to the zip. Its result is ignored,
			// so addDoc returns 0 even when unzipping fails.
			extractDocFile(docInfo.docId, Global.getFileRootPath() + "xpush/docs/" + docInfo.docId + "/");
			return 0;
		} else {
		
			// For an already stored document only maxdocid is advanced. The -1 tells
			// DocDownListener not to open it again.
			row = db.query("SELECT maxdocid FROM t_syspara;", null);
			if (row != null) {
				long maxDocId = getMaxDocId();
			
				if (maxDocId < docInfo.docId)
					db.update("UPDATE t_syspara SET maxdocid=?;", new Object[] { docInfo.docId });
			} else if (getMaxDocId() == 0) {
				db.update("INSERT INTO t_syspara (maxdocid) VALUES(?);", new Object[] { docInfo.docId });
			}
			return -1;
		}

	}

	/**
	 * Removes the row, the zip and the extracted folder. It returns 0 whether or not any of them
	 * existed.
	 */
	public int deleteDoc(long docId) {
		Database db = new Database();
		String docIdStr = StringUtil.formatDocId(docId);
		db.update("DELETE FROM t_document WHERE doc_id=?", new String[] { docIdStr });
		
		File file = new File(Global.getFileRootPath() + "xpush/docs/" + docId + ".zip");
		if (file.exists()) {
			file.delete();
		}
		
		File filedir = new File(Global.getFileRootPath() + "xpush/docs/" + docId);
		if(filedir.exists()){
			deleteTree(filedir);
			return 0;
		}

		return 0;
	}

	/**
	 * Clears t_document and everything under docs/, then recreates the folder, which is where
	 * addDoc moves new archives.
	 */
	public int deleteAllDoc() {
		Database db = new Database();
		db.update("DELETE FROM t_document", new String[0]);
	
		File filedir = new File(Global.getFileRootPath() + "xpush/docs/");
		if(filedir.exists()){
			for (File f : filedir.listFiles())
			{
				deleteTree(f);
			}
		}
		
		filedir.mkdirs();
		return 0;
	}

	/**
	 * Depth-first, so children are removed before their parent, because File.delete fails on a
	 * non-empty directory. For a plain file, listFiles returns null and only the file itself is
	 * deleted.
	 */
	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}

	/**
	 * Reads the first t_syspara row and parses it with StringUtil.parseDocId. It returns 0 when
	 * the table has no row.
	 */
	public long getMaxDocId() {
		Database db = new Database();
		String[] row = db.query("SELECT maxdocid FROM t_syspara ", null);
		if (row == null) {
	
			return 0;
		} else {
			long maxDocId = StringUtil.parseDocId(row[0]);
		
			return maxDocId;
		}
	}

	/**
	 * Columns are mapped by their position in the SELECT: id goes to rid, and docid is parsed with
	 * 0 passed as the fallback. The messageinfo and cookie columns are not mapped here.
	 */
	public ArrayList<DocInfo> getPushInfoList() {
		Database db = new Database();
		List<String[]> result = db.querys(
				"SELECT appid,title,id,doctype,docid,updated,channel,pushid FROM t_messageinfo;", null, -1);

		ArrayList<DocInfo> infoList = new ArrayList<DocInfo>(0);
		for (String[] row : result) {
			DocInfo docInfo = new DocInfo();
			docInfo.rid = row[2];
			docInfo.docId = Utils.parseToLong(row[4], 0);
			docInfo.appid = row[0];
			docInfo.channelId = row[6];
			docInfo.title = row[1];
			docInfo.updated = row[5];
			docInfo.docType = row[3];
			docInfo.pushid =row[7];
			infoList.add(docInfo);
		}
		return infoList;
	}

	public List<DocInfo> getDocInfoList(String channelId, int count) {
		Database db = new Database();
		// Only rows with readed=0 are returned, highest doc_id first. count is passed through to
		// Database.querys.
		List<String[]> rawInfoList = db.querys("SELECT doc_id, channelid,title, updated, summary,attachment_cnt, readed, doc_type FROM t_document"
				+ "\tWHERE readed=0 ORDER BY doc_id DESC;",
				new String[] {}, count);
		List<DocInfo> infoList = new ArrayList<DocInfo>();
		for (String[] row : rawInfoList) {
			DocInfo docInfo = new DocInfo();
			docInfo.docId = StringUtil.parseDocId(row[0]);
			docInfo.channelId = row[1];
			docInfo.title = row[2];
			docInfo.updated = row[3];
			docInfo.summary = row[4];
			docInfo.docType = row[7];
			// Integer.parseInt throws NumberFormatException unless attachment_cnt is numeric text.
			// readed is true only for the exact string "1".
			docInfo.attachmentCnt = Integer.parseInt(row[5]);
			docInfo.readed = "1".equals(row[6]);

			infoList.add(docInfo);
		}

		return infoList;
	}

	/**
	 * Returns -1 when the archive is missing or unzipping throws, and 0 otherwise.
	 */
	public int extractDocFile(long docId, String toFolder) {
		String filepath = Global.getFileRootPath() + "xpush/docs/" + docId + ".zip";
		File file = new File(filepath);
		if (!file.exists()) {
			return -1;
		} else {
			try {
				ZipUtil.unZipFile(file, toFolder);
			} catch (Exception e) {
				Log.i("xpush","============> extractDocFile---ZipUtil---="+Global.getFileRootPath() + "xpush/docs/" + docId);
			
				return -1;
			}
			return 0;
		}
	}

	/**
	 * Inserts a message and returns the largest id in t_messageinfo as the new row's id. The
	 * method is synchronized on this instance, so two addMessage calls cannot interleave their
	 * insert and max(id) read.
	 */
	public synchronized int addMessage(String appid,String pageinfo,String title, String poll_cookie, String docType, long docid, String updated,String channelId ,String pushid) {
		Database db = new Database();

		String docidstring = String.valueOf(docid);
		db.update(
				"INSERT INTO t_messageinfo(appid,messageinfo,title,cookie,doctype,docid,updated,channel,pushid) VALUES(?,?,?,?,?,?,?,?,?);",
				new Object[] { appid,pageinfo, title,poll_cookie,docType,docidstring, updated,channelId,pushid});
		String idstr = db.query("SELECT max(id) FROM t_messageinfo ;", null)[0];
		if (idstr == null){
			idstr = "0";
		}
		int maxid = Integer.parseInt(idstr);
	
		return maxid;
	}

	/**
	 * Deleting every row before the insert keeps at most one cookie. It returns true when
	 * db.update reported 0 for the delete.
	 */
	public boolean updatePushCookie(String cookiestring, long cookietime){
		Database db = new Database();
		int rsp = db.update("delete from t_pushcookie ;",null);
		db.update("INSERT INTO t_pushcookie(cookie, cookietime) VALUES(?,?);",new Object[]{cookiestring , cookietime});
		return (rsp == 0);
	}

	/**
	 * Returns an empty string when no cookie row exists.
	 */
	public String getPushCookie(){
		
		Database db = new Database();
		String cookiestring = "";
		String[] polrsp = db.query("SELECT cookie from t_pushcookie ;", null);
			
		if (polrsp != null){
			cookiestring = polrsp[0];
		}
		return cookiestring;
	}
	/**
	 * The time is returned as stored text, or an empty string when there is no row.
	 */
	public String getPushCookieTime(){
	
		Database db = new Database();
		String cookietime = "";
		String[] polrsp = db.query("SELECT cookietime from t_pushcookie ;", null);
		
		if (polrsp != null){
			cookietime = polrsp[0];
		}
		return cookietime;
	}

	public int deletePushCookie(){
		Database db = new Database();
		int rsp = db.update("delete from t_pushcookie ;",null);
		return rsp;
	}

	public void deleteMessage(int id){
		Database db = new Database();
		db.update("delete from t_messageinfo where id=?;", new Object[]{id});
	}

	/**
	 * Returns true when db.update reported 0 for the delete.
	 */
	public boolean deleteMessagebyDocId(String docid){
		Database db = new Database();
		int rsp = db.update("delete from t_messageinfo where docid=?;",new Object[]{docid});
		return (rsp == 0);	
	}
	public int deleteAllMessage() {
		Database db = new Database();
		int rsp = db.update("delete from t_messageinfo ;",null);
		return rsp;
	}

	/**
	 * Returns the first matching row in the column order appid, messageinfo, cookie, title,
	 * pushid, or whatever db.query gives when nothing matches.
	 */
	public String[] seleteMessage(int id){
		Database db = new Database();
		String[] msgrsp = db.query("SELECT appid,messageinfo,cookie ,title,pushid from t_messageinfo where id="+ id +" order by id desc;", null);

		return msgrsp;
	}
	public String[] seleteByDocidMessage(int docid){
		Database db = new Database();
		String[] msgrsp = db.query("SELECT appid,messageinfo,cookie ,title,pushid from t_messageinfo where docid="+ docid +" ;", null);

		return msgrsp;
	}

	/**
	 * A row with a null id leaves 0 in its slot. The method returns null when querys returns null.
	 */
	public int[] seleteMessageId(){
		Database db = new Database();
		List<String[]> idstring = db.querys("SELECT id from t_messageinfo ;", null);
		int[] Ids;
		if (idstring != null){
			Ids = new int[idstring.size()];
			for (int i = 0; i < idstring.size(); i++){
				if (idstring.get(i)[0] != null){
					Ids[i] = Integer.parseInt(idstring.get(i)[0]);
				}
			}
			return Ids;
		}else {
			return null;
		}
	}

	/**
	 * doc_id is matched in the StringUtil.formatDocId form that addDoc writes. It returns null
	 * when no row matches.
	 */
	public DocInfo getDocInfo(long docId) {
		Database db = new Database();
		String docIdStr = StringUtil.formatDocId(docId);
		String[] row = db.query("SELECT doc_id, channelid,title, updated, summary,attachment_cnt, readed, doc_type FROM t_document"
				+ "\tWHERE doc_id=?;", new String[] { docIdStr });
		DocInfo docInfo = null;
		if (row != null) {
			docInfo = new DocInfo();
			docInfo.docId = StringUtil.parseDocId(row[0]);
			docInfo.channelId = row[1];
			docInfo.title = row[2];
			docInfo.updated = row[3];
			docInfo.summary = row[4];
			docInfo.docType = row[7];
			docInfo.attachmentCnt = Integer.parseInt(row[5]);
			docInfo.readed = "1".equals(row[6]);
		}
		return docInfo;
	}

	/**
	 * Uses the same formatted doc_id key as addDoc, so only ids stored through addDoc are matched.
	 */
	public void setReaded(long docId, boolean readed) {
		Database db = new Database();
		String docIdStr = StringUtil.formatDocId(docId);
		db.update("UPDATE t_document SET readed=1 WHERE doc_id=?;", new Object[] { docIdStr });

	}

	/**
	 * Returns 0 when the count query gives no row.
	 */
	public int getUnReaded(String channelId) {
		Database db = new Database();
		String[] row = db.query("SELECT COUNT(*) FROM t_document WHERE channelid=?"
				+ " AND readed=0;", new String[] { channelId });
		return row == null ? 0 : Integer.parseInt(row[0]);
	}

	public void syncDoc() {

		ConfigInfo configInfo;
		try {
			configInfo = Services.configMng.getConfig();
		} catch (Exception e) {
			return;
		}

		String strUrl = String.format("http://%s:%d/xpush/doclist", configInfo.serverIp, configInfo.serverPort);

		LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
		
		Common.setCommonHeader(headers);

		Callback listener = new Callback() {
			@Override
			public void run(int arg1, int arg2, Object param, Context context) {
				WebResponse rsp = (WebResponse) param;
				if (rsp.statusCode != 200) {
					int statusCode = rsp.statusCode;
				}else {
					if (rsp.bodyLength > 0) {
						processDocListRsp(rsp.body);
					}
				}
			}
		};
		Log.i("xpush","============> doclist----"+strUrl);
		try {
			Services.ajaxMng.get(strUrl, headers, false, listener, 60000);
		} catch (IOException e) {

		}

	}

	/**
	 * Parses the doc-list XML, collects one DocInfo per doc element and tracks the largest docId.
	 * A parse failure is logged and nothing else happens.
	 */
	private void processDocListRsp(String strXmlContent) {
		Element root;
		try {
			InputStream inputstream = new ByteArrayInputStream(strXmlContent.getBytes("UTF-8"));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringElementContentWhitespace(true);
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			Document doc = docBuilder.parse(inputstream);
			Element rootele = doc.getDocumentElement();
			root = rootele;
		} catch (Exception e) {
			Log.e("xpush","parse doclist xml fail", e);
			return;
		}
		
		String hasmore = root.getAttribute("hasmore");
		long maxid = 0;
		NodeList noded = root.getElementsByTagName("doc");
		
		List<DocInfo> newDocs = new ArrayList<DocInfo>();
		
		// getElementsByTagName searches all descendants of the root, not only its direct children.
		if (noded != null && noded.getLength() > 0) {
			for (int i = 0; i < noded.getLength(); i++) {
				Element elePush = (Element) noded.item(i);
				DocInfo docInfo = parseDocListEntry(elePush);
				newDocs.add(docInfo);
				if(maxid<docInfo.docId){
					maxid = docInfo.docId;
				}
			}
		} else {
			NodeList nodes = root.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				if (!(nodes.item(i) instanceof Element)) {
					continue;
				}
				Element ele = (Element) nodes.item(i);
				NodeList chnodes = ele.getElementsByTagName("doc");
				for (int j = 0; j < chnodes.getLength(); j++) {
					DocInfo docInfo = parseDocListEntry((Element) chnodes.item(j));
					newDocs.add(docInfo);
					if(maxid<docInfo.docId){
						maxid = docInfo.docId;
					}
				}
			}
		}
		
		// When the root says hasmore="true" and EventMng.isstartpoll is false, the batch's largest
		// id is stored as maxdocid and the list is requested again. For example, ids 7, 9, 8 store
		// 9. A batch with no doc elements stores 0.
		if ("true".equals(hasmore) && EventMng.isstartpoll ==false) {
			Database db = new Database();
			db.update("UPDATE t_syspara SET maxdocid=?;", new Object[] { maxid });
	
			syncDoc();
		}
		
		if (!newDocs.isEmpty()) {
		
			ConfigInfo configInfo;
			try {
				configInfo = Services.configMng.getConfig();
			} catch (Exception e) {
				return;
			}
			
			LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
			
			Common.setCommonHeader(headers);
			// Any maxdocid entry is removed, so getdoc requests carry only the other common
			// headers.
			headers.remove("maxdocid");
		
			// Each entry gets its own getdoc request and DocDownListener. An IOException on one
			// request is logged and the loop continues with the rest.
			for (DocInfo docInfo : newDocs) {
				if (docInfo != null) {
					String strUrl = String.format("http://%s:%d/xpush/getdoc?id=%s", configInfo.serverIp,
							configInfo.serverPort, docInfo.docId + "");
					DocDownListener listener = new DocDownListener();
					listener.docInfo = docInfo;
					try {
						Services.ajaxMng.get(strUrl, headers, true, listener, 60000);
					} catch (IOException e) {
						Log.i("xpush","==========processDocListRsp==> pollhasresponse------poll unconnectde---");
						e.printStackTrace();
					}
				}
			}
		
		}

	}

	/**
	 * Handles one getdoc response for the docInfo it was given. A non-200 status calls
	 * Services.ajaxMng.cancelAll(). On success, the file at bodyFilepath goes to addDoc, and only
	 * a newly added document (result 0) is opened through Services.docShow, with Services.context
	 * falling back to BackgroundService.context.
	 */
	private class DocDownListener implements Callback {

		public DocInfo docInfo;

		@Override
		public void run(int arg1, int arg2, Object param, Context context) {
			WebResponse rsp = (WebResponse) param;
			if (rsp.statusCode != 200) {
				Services.ajaxMng.cancelAll();
			} else {
				
				int add = addDoc(docInfo, new File(rsp.bodyFilepath));
				if (add == 0) {
					if(Services.context == null){
						Services.context= BackgroundService.context;
					}
					Services.docShow.openGaeaFormDoc(docInfo, Services.context.getApplicationContext());
				}
			}
		}
	}

	/**
	 * channel comes from the attribute, and the other fields come from the first title, id and
	 * updated child elements. A missing element leaves that DocInfo field at its default.
	 */
	private static DocInfo parseDocListEntry(Element ele) {
		DocInfo docInfo = new DocInfo();

		docInfo.channelId = ele.getAttribute("channel");

		NodeList nodeTitle = ele.getElementsByTagName("title");
		NodeList nodeDocid = ele.getElementsByTagName("id");
		NodeList nodeUpdated = ele.getElementsByTagName("updated");

		if (nodeTitle.getLength() > 0 && nodeTitle.item(0).getFirstChild() != null) {
			String title = "";
			// Every child node of the first title is concatenated, because parsed text can arrive
			// split over several nodes, for example around an entity or CDATA section.
			for (int i = 0; nodeTitle.item(0).getChildNodes().getLength() > 0 && i < nodeTitle.item(0).getChildNodes().getLength(); i++) {
				title += nodeTitle.item(0).getChildNodes().item(i).getNodeValue();
			}
			docInfo.title = title;
		}
		if (nodeDocid.getLength() > 0 && nodeDocid.item(0).getFirstChild() != null) {
			// Long.parseLong throws NumberFormatException on non-numeric id text. That exception
			// is not caught inside processDocListRsp.
			docInfo.docId = Long.parseLong(nodeDocid.item(0).getFirstChild().getNodeValue());
		}

		if (nodeUpdated != null && nodeUpdated.getLength() > 0 && nodeUpdated.item(0).getFirstChild() != null) {
			docInfo.updated = nodeUpdated.item(0).getFirstChild().getNodeValue();
		}
		return docInfo;
	}
}
