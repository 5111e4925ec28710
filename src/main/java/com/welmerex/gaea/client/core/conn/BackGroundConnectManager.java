/*
 * Runs the client's background HTTP requests one at a time and hands each parsed response back to
 * the connection module. handleHttpReqEvent turns a form-submit or request event into an
 * HttpReqInfo and puts it on a five-slot queue. A worker thread drains that queue, and requests
 * that don't fit get a thread of their own. processHttpClientReq builds the body, posts it, and
 * then keeps the reply in memory, writes it to a preview file or writes it to a zip cache file. It
 * dispatches the result, or on failure runs the command-specific fallback in processException. The
 * worker stops itself when the queue is empty, and the enqueue path starts a new one.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.core.event.ConnectURLEvent;
import com.welmerex.gaea.client.core.event.DefaultLatestClientEvent;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.GaeaReqEvent;
import com.welmerex.gaea.client.core.event.GaeaRspEvent;
import com.welmerex.gaea.client.core.event.OpenLinkEvent;
import com.welmerex.gaea.client.core.event.SubmitFormEvent;
import com.welmerex.gaea.client.html.view.preview.PreviewManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.KeyValueList;
import com.welmerex.gaea.client.os.SettingInfo;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xpush.manager.Services;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.util.ByteArrayBuffer;

public class BackGroundConnectManager extends ConnectManager{

	/**
	 * Lazily created shared instance; cleared by handleExitAppEvent and cancelHttpRequest, so the
	 * next getInstance builds a fresh manager and worker.
	 */
	private static BackGroundConnectManager bgInstance_;
	/**
	 * Context of the most recent handleHttpReqEvent call; the queue worker uses it for every
	 * request it runs, including ones queued by earlier callers.
	 */
	public Context context_;
	private FileEntity httpbody;
	private HttpResponse response_;
	private HttpEntity httpEntry_ = null;
	/**
	 * Response stream of the request in progress, kept as a field so cancelHttpRequest can close
	 * it from another thread.
	 */
	private InputStream is = null;
	/**
	 * Empty array used only as a monitor guarding the queue check-and-poll and the enqueue.
	 */
	public Object[] lock=new Object[]{};
	/**
	 * Request the worker is currently running, written under lock and then processed outside it.
	 */
	HttpReqInfo httpReqInfo = null;
	/**
	 * Both the worker's loop condition and the signal that the worker has ended;
	 * handleHttpReqEvent reads it to decide whether to start a new worker.
	 */
	private boolean isRunThread_ = true;
	/**
	 * Bounded to 5 entries; add throws once full, which handleHttpReqEvent turns into a one-off
	 * thread.
	 */
	private final LinkedBlockingQueue<HttpReqInfo> requestList_ =new LinkedBlockingQueue<HttpReqInfo>(5);
	private HttpTaskThread hThread_;

	public BackGroundConnectManager()
	{
		// If nothing has been queued by the worker's first check, it ends at once and the first
		// handleHttpReqEvent call starts a new one.
		super(2);
		if(hThread_==null){
			hThread_ = new HttpTaskThread();
		}
		if (!hThread_.isAlive()) {
			hThread_.start();
		}
	}
	public static BackGroundConnectManager getInstance()
	{
		if(bgInstance_ == null)
		{
			bgInstance_ = new BackGroundConnectManager();
		}
		return bgInstance_ ;
	}

	/**
	 * Takes one queued request per pass, with a 300 ms pause between passes, and ends when the
	 * queue is empty, when processing throws, or when its sleep is interrupted.
	 */
	class HttpTaskThread extends Thread{

		public HttpTaskThread(){
		}
		@Override
		public void run()
		{
			while(isRunThread_){
				try{
					synchronized (lock) {
						// Peek and poll sit under the same lock as the enqueue, so a request added
						// in between cannot be missed while the flag is being cleared.
						if(requestList_.peek()==null){
							isRunThread_ = false;
							break;
						}
						else{
							httpReqInfo = requestList_.poll();
						}
					}	
					if(httpReqInfo!=null){
						// Runs outside the lock so callers can keep enqueuing while a slow request
						// is in flight.
						processHttpClientReq(httpReqInfo,context_);
					}
				}catch(Exception e)
				{
					Log.e("BackGroundConnectManager.TaskThread 0: TaskThread run exception "+ e.getMessage());
					isRunThread_ = false;
					break;
				}
				try{
					Thread.sleep(300);
				}catch(InterruptedException ie)
				{ 
					Log.e("BackGroundConnectManager.TaskThread 1: TaskThread sleep exception "+ ie.getMessage());
					isRunThread_ = false;
					break;
				}
			}
		}

	}
	
	@Override
	public boolean handleHttpReqEvent(EventObj msg, Context context) {
		this.context_ = context;
		boolean flag = false;
		HttpReqInfo httpReqInfo_ = new HttpReqInfo();
		// Form submits carry specialFormData_ for file parts but no hashMap_ or setList_; the
		// server URL is then chosen from the request's default setList_.
		if(msg instanceof SubmitFormEvent){
			SubmitFormEvent subMitFormEvent = (SubmitFormEvent) msg;
			httpReqInfo_.transId = ConnectManager.getTransactionId();
			httpReqInfo_.command_ = EventObj.Command_FormSubmit;
			httpReqInfo_.appid_ = subMitFormEvent.appId_;
			httpReqInfo_.formData_ = subMitFormEvent.formData_;
			httpReqInfo_.specialFormData_ = subMitFormEvent.specialFormData_;
			httpReqInfo_.srcModule_ = subMitFormEvent.srcModule_;
			httpReqInfo_.dlgid_ = subMitFormEvent.dlgid_;
			httpReqInfo_.pushidentifier_ = subMitFormEvent.pushidentifier_;
		}else{
			GaeaReqEvent httpRequest = (GaeaReqEvent) msg;
			httpReqInfo_.transId = ConnectManager.getTransactionId();
			httpReqInfo_.command_ = httpRequest.command_;
			httpReqInfo_.dlgid_ = httpRequest.dlgid_;
			httpReqInfo_.appid_ = httpRequest.appId_;
			httpReqInfo_.hashMap_ = httpRequest.hashMap_;
			httpReqInfo_.formData_ = httpRequest.formData_;
			httpReqInfo_.srcModule_ = httpRequest.srcModule_;
			httpReqInfo_.pEvent_ = httpRequest.pEvent_;
			httpReqInfo_.isHomepageUseNet_ = httpRequest.isHomepageUseNet_;
			httpReqInfo_.setList_ = httpRequest.setList_;
			httpReqInfo_.isBackGroundPreview_ = httpRequest.isBackGroundPreview_;
			httpReqInfo_.pushidentifier_ = httpRequest.pushidentifier_;
			httpReqInfo_.wParam_ = httpRequest.wParam_;
			// For Ajax, pData_ is flattened via toString into bytes in the platform default
			// charset; processException later echoes these bytes back in its 404 event.
			if ((httpRequest.pData_ != null && httpRequest.command_ == EventObj.Command_Ajax)) {
				httpReqInfo_.pData_ = httpRequest.pData_.toString().getBytes();
			}
		}
		synchronized (lock) {
			try{
				requestList_.add(httpReqInfo_);
			}catch(Exception e){
				// The queue is full, so this request runs on its own thread instead.
				new Thread() {
					public void run() {
						processHttpClientReq(httpReqInfo_, context);
					}
				}.start();
			}
		}
		// Restarts the worker when the previous one ended on an empty queue or an error.
		if(isRunThread_==false){
			hThread_= new HttpTaskThread();
			isRunThread_ = true;
			hThread_.start();
		}
		return flag;
	}
	
	/**
	 * Bypasses the queue entirely: every call starts its own thread, and it always returns false.
	 */
	public boolean handleHttpDefaultClientEvent(EventObj msg, Context context) {
		boolean flag = false;
		DefaultLatestClientEvent dRequest = (DefaultLatestClientEvent) msg;
		final HttpReqInfo httpReqInfo = new HttpReqInfo();
		httpReqInfo.transId = ConnectManager.getTransactionId();
		httpReqInfo.command_ = dRequest.command_;
		httpReqInfo.appid_ = dRequest.appid_;
		httpReqInfo.pEvent_ = dRequest.pEvent_;
		httpReqInfo.isDefaultLatestClient_ = dRequest.isDefaultLatestClient_;
		httpReqInfo.pushidentifier_ = dRequest.pushidentifier_;
		new Thread() {
			public void run() {
				processHttpClientReq(httpReqInfo,context); 
			}
		}.start();
		return flag;
	}
	
	public int handleClosePageEvent(String appid, String uniqueIdentifier) {
		return 0;
	}

	@Override
	public synchronized void processHttpClientReq(final HttpReqInfo httpReqInfo, final Context context) {
		String url = null;
		ByteArrayEntity httpentity = null;
		if (Global.getOaSetInfo() == null) {
			Global.getGlobal().init(context, 0, false);
		}
		url = Global.getServerUrl(httpReqInfo.setList_);
		//处理预览返回
		if (httpReqInfo.command_ == EventObj.Command_PreviewFile)
			url = Global.getPreviewServer();
		final BackGroundConnectManager netManager = BackGroundConnectManager.getInstance();
		//设置header
		netManager.addHttpHeader(httpReqInfo);
		//设置相关的httpbody，此处是有文件传输
		httpbody = null;
		// A non-empty specialFormData_ means file upload, so a FileEntity body is built; otherwise
		// the form goes out as a byte-array entity.
		int size = httpReqInfo.specialFormData_.size(); 
		if(size>0){
			httpbody = addFileHttpBody(httpReqInfo, context);
		}else{
			httpentity = addNormalHttpBody(httpReqInfo,context);
		}
		int res = -1;
		try {
			// A result of 0 means success; on any other result the same post is repeated once with
			// the last argument false.
			if (size > 0) {
				res = requestURL("post", url, null, httpbody, true);
				if (res != 0)
					res = requestURL("post", url, null, httpbody, false);
			} else {
				res = requestURL("post", url, null, httpentity, true);
				if (res != 0)
					res = requestURL("post", url, null, httpentity, false);
			}
			response_ = getResponse();
			// A non-zero result or a missing response skips parsing and goes to the
			// command-specific fallback further down.
			if (res == 0 && response_ != null) {
				httpEntry_ = response_.getEntity();
				HashMap<String, String> rspHeaders = getHttpReponseHead(response_);
				GaeaRspEvent httpRsp = new GaeaRspEvent();
				httpRsp.ct_ = Utils.getContentType(rspHeaders.get("Content-Type"));
				byte[] strByte = null;
				String tempfile = null;


				is = httpEntry_.getContent();
				if (httpReqInfo.command_ == EventObj.Command_PreviewFile) {
					// Content type 1 for a preview is read fully into memory and dispatched
					// straight away on this thread; only ct_ and httpBody are set on that event.
					if(httpRsp.ct_ == 1){
						byte[] data_ = new byte[4096];
						ByteArrayBuffer buf = new ByteArrayBuffer(4096);
						int length = 0;
						while ((length = is.read(data_)) != -1) {
							buf.append(data_, 0, length);
						}
						is.close();
						strByte = buf.toByteArray();
						data_ = null;
						if (strByte != null){
							httpRsp.httpBody = strByte;	
						}
						strByte = null;
						pHttpConnectModule_.dispatchHttpRespEvent(httpRsp, context);
						return;
					}
					String httphead = rspHeaders.get("filepreview");
					Log.e("httphead="+httphead);
					String ContentTpye = rspHeaders.get("Content-Type");
					// Only text/plain, text/xml, text/html* and image* replies are stored as
					// preview pages; for other types neither strByte nor tempfile is set, so the
					// event carries a null tmpFilename_.
					if (ContentTpye!=null&&(ContentTpye.equalsIgnoreCase("text/plain")|| ContentTpye.startsWith("image") || ContentTpye.equalsIgnoreCase("text/xml")||ContentTpye.startsWith("text/html"))) {
						KeyValueList pairs = httpReqInfo.hashMap_;
						String proUrl = pairs.getValueByKey("url");
						String fileMd5_ = pairs.getValueByKey("md5");
						String proPageNum = pairs.getValueByKey("pagenum");
						String proPath = pairs.getValueByKey("path");
						String target = pairs.getValueByKey("target");
						// The filepreview header is split into values used below as index 0 total
						// pages, 1 switch type, 2 preview type and 3 data type.
						String[] headValue = PreviewManager.getInstance().parseDataInfo(httphead);
						StringBuffer sb = new StringBuffer();
						String preFilePath = PreviewManager.getInstance()
								.processPreviewFileRsp(httpReqInfo.appid_,
								httpReqInfo.htmlPageUniqueIdentifier_, sb, headValue,
								proUrl, fileMd5_, proPageNum, proPath);
						httpReqInfo.hashMap_.add("htmlPageUniqueIdentifier",
								httpReqInfo.htmlPageUniqueIdentifier_);
						httpReqInfo.hashMap_.add("currentpage", proPageNum);
						httpReqInfo.hashMap_.add("totalpage", headValue[0]);
						httpReqInfo.hashMap_.add("previewtype", headValue[2]);
						httpReqInfo.hashMap_.add("switchtype", headValue[1]);
						httpReqInfo.hashMap_.add("datatype", headValue[3]);
						httpReqInfo.hashMap_.add("previewfilename", sb.toString());
						httpReqInfo.hashMap_.add("target", target);
						
						FileOutputStream previewStream = null;
						
						try {
							File file = new File(preFilePath);
							// The old file is deleted first because the stream below opens in
							// append mode and would otherwise add to stale content.
							if(file!=null&&!file.isDirectory()&&file.exists()){
								file.delete();
							}
							previewStream = new FileOutputStream(
									preFilePath, true);
							byte[] data_ = new byte[4096];

							int length = 0;
							while ((length = is.read(data_)) != -1) {
								previewStream.write(data_, 0, length);
							}

							previewStream.close();

							data_ = null;

						} catch (IOException ioe) {
							throw ioe;
						} catch (Exception e) {
							throw e;
						} 
						// Records the saved page and its metadata so PreviewManager can find it
						// again by url, page number, path and md5.
						PreviewManager.getInstance().insertDataBase2(preFilePath, proUrl, proPageNum,
								headValue[0], headValue[2],headValue[1], proPath, fileMd5_,headValue[3]);
						tempfile = preFilePath;
					} 
				} else {
					// module file download goes to the zip cache
					if (httpReqInfo.command_ == EventObj.Command_Srvmng_App) {
						StringBuffer s = new StringBuffer(100);
						SettingInfo oaset = Global.getOaSetInfo();
						String appid = httpReqInfo.hashMap_.getValueByKey("appid");
						s.append(oaset.ip_).append('_').append(oaset.port_).append(appid).append('_').append(httpReqInfo.appVersion_);
						String urlKey = s.toString();
						StringBuffer buffer = new StringBuffer();
						buffer.append(EventObj.DOWNLOAD_CACHE_APPDIR).append(Utils.md5(urlKey.toLowerCase())).append(".zip");
						String sfile = buffer.toString();
						File f = new File(sfile);
						int contentLength = 0;
						// If the file cannot be created, the method returns with nothing
						// dispatched.
						if (!f.exists()) {
							if (!f.createNewFile()) {
								return;
							}
						} else {
							// An existing file is kept and appended to only when
							// DownLoadConnectManager still has a type 2 cache record for the key;
							// otherwise it is deleted and the download starts from empty.
							CacheFile tm = DownLoadConnectManager.getInstance().getCacheFile(urlKey, "2");
							if (tm != null)
							{
								contentLength = (int) f.length();
							} else {
								f.delete();
								if (!f.createNewFile()) {
									return;
								}
							}
						}
						FileOutputStream os = new FileOutputStream(f, true);
						try {
							byte[] data_ = new byte[4096];
							int length = 0;
							while ((length = is.read(data_)) != -1) {
								os.write(data_, 0, length);
								contentLength += length;
							}
							tempfile = sfile;
							data_ = null;
						} catch (Exception e) {
							// A failed copy also returns without dispatching, after the finally
							// block closes the file.
							return;
						} finally {
							if (os != null) {
								os.close();
							}
						}
					} else {
						// Every other command reads its whole body into memory.
						byte[] data_ = new byte[4096];
						ByteArrayBuffer buf = new ByteArrayBuffer(4096);
						int length = 0;
							while ((length = is.read(data_)) != -1) {
								buf.append(data_, 0, length);
							}
							strByte = buf.toByteArray();
							data_ = null;
					}
				}
				is.close();
				//异步消息处理返回
				httpRsp.dlgid_ = httpReqInfo.dlgid_;
				httpRsp.transId = httpReqInfo.transId;
				httpRsp.command_ = httpReqInfo.command_;
				httpRsp.srcModule_ = httpReqInfo.srcModule_;
				httpRsp.pEvent_ = httpReqInfo.pEvent_;
				httpRsp.isHomepageUseNet_ = httpReqInfo.isHomepageUseNet_;
				httpRsp.isDefaultLatestClient_ = httpReqInfo.isDefaultLatestClient_;
				httpRsp.ct_ = Utils.getContentType(rspHeaders.get("Content-Type"));
				httpRsp.appId_ = httpReqInfo.appid_ ;
				httpRsp.wParam_ = httpReqInfo.wParam_;
				httpRsp.resultcode_ = response_.getStatusLine().getStatusCode();
				httpRsp.isBackGroundPreview_ = httpReqInfo.isBackGroundPreview_;
				// Exactly one payload travels with the event: the in-memory body when there is
				// one, otherwise the path of the file written above.
				if(strByte!=null){
					httpRsp.httpBody = strByte;
				}else{
					httpRsp.tmpFilename_ = tempfile;
				}
				String cookie = rspHeaders.get("Set-Cookie");
				long sysTime = System.currentTimeMillis();
				// Only the part before the first semicolon is kept as the session cookie; a cookie
				// with no semicolon (or one at index 0) is neither stored nor pushed.
				if ((cookie != null) && (cookie.length() > 0)) {
					int pos = cookie.indexOf(";");
					if (pos > 0) {	//取cookie
						Global.getGlobal().setCookie_ = cookie.substring(0,pos);
						if (Global.getGlobal().setCookie_ != null &&
								httpReqInfo.command_ != EventObj.Command_Exit) {
							Services.docMng.updatePushCookie(Global.getGlobal().setCookie_, sysTime);
						}
					}
				} else if (httpReqInfo.command_ != EventObj.Command_Exit) {
					Services.docMng.updatePushCookie(Global.getGlobal().setCookie_, sysTime);
				}
				String license = rspHeaders.get("license");
				if ((license != null) && (license.length() > 0)) {
					Global.getGlobal().license_ = license;
				}
				strByte = null;
				// Delivery goes through openPageHander, so the response event is handled on that
				// handler's thread rather than on this network thread.
				Utils.openPageHander.post(new Runnable() {
					
					@Override
					public void run() {
						pHttpConnectModule_.dispatchHttpRespEvent(httpRsp, context);
					}
				});
				
				
			} else {
				// A failed first version check during special-app loading marks entry as failed
				// and shows an error alert; otherwise it clears the first-connect flag and replays
				// the original event through the module.
				if (httpReqInfo.command_ == EventObj.Command_GetClientVersion && HttpConnectModule.isFirstConnect_) {// 第一次登录时连接不上服务器
					if (Global.getGlobal().specifiedAppid_.length() > 0 && Global.getGlobal().isSpecialAppLoading) {
						Global.getGlobal().isEnterSpecialAppFailed = true;
						String title = StringUtil.getResourceString("res_msg_tip", context);
						String message = StringUtil.getResourceString("res_msg_connectfail", context);
						Utils.showAlert(UIbase.AlertType.ALERT_ERROR, title, message, "script:enterappfailed", context, null);// add error flag
					} else {
						HttpConnectModule.isFirstConnect_ = false;
						pHttpConnectModule_.handleEvent((EventObj)httpReqInfo.pEvent_, context);
					}
				} else if(httpReqInfo.command_ == EventObj.Command_QueryLatestApp){
					if(httpReqInfo.isHomepageUseNet_){
						ConnectURLEvent event = (ConnectURLEvent)httpReqInfo.pEvent_;
						HttpConnectModule.getInstance().aSend(1, event, context);
					}else{
						OpenLinkEvent event = (OpenLinkEvent)httpReqInfo.pEvent_;
						HttpConnectModule.getInstance().aSend(1, event, context);
					}
					httpReqInfo.pEvent_ = null;
				} else {
					StringUtil.getResourceString("res_msg_tip", context);
					StringUtil.getResourceString("res_msg_connectfail", context);
				}
			}
		}catch (ClientProtocolException e) {
			Log.e("BackGroundConnectManager.processHttpClientReq 3: http connect Failed "+ e.getMessage());
		}catch (SocketTimeoutException e) {
			e.printStackTrace();
			Log.e("BackGroundConnectManager.processHttpClientReq 4: http connect Failed "+ e.getMessage());
			processException(httpReqInfo, context);
		}
		catch (IOException e) {
			e.printStackTrace();
			Log.e("BackGroundConnectManager.processHttpClientReq 5:" + e.getMessage());
			processException(httpReqInfo, context);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("BackGroundConnectManager.processHttpClientReq 6:" + e.getMessage());
			processException(httpReqInfo, context);
		}finally {
			response_ = null;	
			httpEntry_ = null;
		}
	}
	
	/**
	 * Repeats the failure handling of the non-zero-result branch and adds an Ajax case, which
	 * answers the caller with a synthesized 404, content type -1 and the request's original bytes.
	 */
	private void processException(final HttpReqInfo httpReqInfo, final Context context){
		if (httpReqInfo.command_ == EventObj.Command_GetClientVersion && HttpConnectModule.isFirstConnect_) {// 第一次登录时连接不上服务器
			if (Global.getGlobal().specifiedAppid_.length() > 0 && Global.getGlobal().isSpecialAppLoading) {
				Global.getGlobal().isEnterSpecialAppFailed = true;
				String title = StringUtil.getResourceString("res_msg_tip", context);
				String message = StringUtil.getResourceString("res_msg_connectfail", context);
				Utils.showAlert(UIbase.AlertType.ALERT_ERROR, title, message, "script:enterappfailed", context, null);// add error flag
			} else {
				HttpConnectModule.isFirstConnect_ = false;
				pHttpConnectModule_.handleEvent((EventObj)httpReqInfo.pEvent_, context);
			}
		} else if(httpReqInfo.command_ == EventObj.Command_QueryLatestApp){
			if(httpReqInfo.isHomepageUseNet_){
				ConnectURLEvent event = (ConnectURLEvent)httpReqInfo.pEvent_;
				HttpConnectModule.getInstance().aSend(1, event, context);
			}else{
				OpenLinkEvent event = (OpenLinkEvent)httpReqInfo.pEvent_;
				HttpConnectModule.getInstance().aSend(1, event, context);
			}
			httpReqInfo.pEvent_ = null;
		}else if(httpReqInfo.command_ == EventObj.Command_Ajax){
			GaeaRspEvent event = new GaeaRspEvent();
			event.dlgid_ = httpReqInfo.dlgid_;
			event.command_ =  httpReqInfo.command_;
			event.pData_ = httpReqInfo.pData_;
			event.ct_ = -1;
			event.resultcode_ = 404;
			HttpConnectModule.getInstance().aSend(2, event, context);
		}
	}
	
	@Override
	public void handleExitAppEvent() {
		bgInstance_ = null;
	}
	
	/**
	 * Cancels the connection, drops the shared instance and tells the worker to stop after its
	 * current pass; closing the shared stream can make a read in progress in processHttpClientReq
	 * fail with an IOException, which is then handled there.
	 */
	public void cancelHttpRequest(Context context) {
		bgInstance_.cancelConnection();
		bgInstance_ = null;
		isRunThread_ = false;
		if(is!=null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
