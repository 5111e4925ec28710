/*
 * Runs the client's foreground HTTP requests one at a time. handleHttpReqEvent and
 * handleSubmitReqEvent turn incoming events into HttpReqInfo records, queue them under `lock`, and
 * restart the worker thread if it has stopped. The worker passes each record to
 * processHttpClientReq, which posts the body through requestURL and retries once. It then reads
 * the reply into memory, a gunzipped file, a resumable cache file or a preview file, chosen by
 * command and content type, and posts a GaeaRspEvent on openPageHander. Interrupt and cancel paths
 * sync partial downloads with DownLoadConnectManager records and reset the shared HTTP client, and
 * static flags coordinate the threads.
 */
package com.welmerex.gaea.client.core.conn;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.core.event.ConnectURLEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.GaeaReqEvent;
import com.welmerex.gaea.client.core.event.GaeaRspEvent;
import com.welmerex.gaea.client.core.event.InterruptEvent;
import com.welmerex.gaea.client.core.event.OpenLinkEvent;
import com.welmerex.gaea.client.core.event.SubmitFormEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.preview.PreviewManager;
import com.welmerex.gaea.client.manager.DownLoadInfoManager;
import com.welmerex.gaea.client.manager.OpenFileManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.KeyValueList;
import com.welmerex.gaea.client.os.SettingInfo;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtil;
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
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Single shared manager whose queue, current request, stream and flags are touched by the worker
 * thread, the UI handler and callers of cancelConnection or cancelHttpRequest, so all of that
 * state belongs to one request at a time.
 */
public class ForeGroundConnectManager extends ConnectManager 
{
	/**
	 * Built lazily by getInstance. handleExitAppEvent and cancelHttpRequest set it back to null,
	 * so the next getInstance builds a fresh manager with its own queue and worker thread.
	 */
	private static ForeGroundConnectManager fgInstance_ = null;
	/**
	 * Used only for Command_QueryLatestApp. It is static so the runnables posted to openPageHander
	 * can dismiss it and set it to null; a non-null value also stops a second dialog from being
	 * created.
	 */
	private static ProgressDialog mProgressDialog = null;
	
	/**
	 * True while processHttpClientReq is working. Every exit path sets it back to false, and the
	 * finally block does so in the end.
	 */
	private static boolean running = false;
	/**
	 * Set by cancelConnection. The failure handlers read it to stay silent: the IOException path
	 * returns at once, and the alert paths skip the alert and clear the flag.
	 */
	private static boolean cancelByuser = false;
	/**
	 * Last context handed to a handle*Req method. The worker thread uses it for progress updates
	 * and for processHttpClientReq, so a later event replaces the context used for requests
	 * already queued.
	 */
	public Context context_;
	
	/**
	 * Not synchronized. Two first calls racing could each build a manager, and each constructor
	 * starts its own worker thread.
	 */
	static public ForeGroundConnectManager getInstance()
	{
		if (fgInstance_ == null) {
			fgInstance_ = new ForeGroundConnectManager();
		}

		return fgInstance_;
	}
	
	static public boolean isRunning() {
		return running;
	}
	
	private FileEntity httpbody;
	private HttpResponse response_;
	private HttpEntity httpEntry_ = null;
	
	/**
	 * Expected size of the reply body from getContentLength, which is -1 when the server gives no
	 * length. When a download resumes it is replaced by the total size stored in the cache record.
	 */
	private int length = 0;
	private int receivedlength = 0;

	/**
	 * Reply body stream of the request in progress. It is kept in a field so cancelHttpRequest can
	 * close it from another thread, which makes the worker's blocking read fail.
	 */
	private InputStream is =null;
	
	/**
	 * Zero-length array used only as a monitor. It guards queue insertion and the worker's empty
	 * check followed by its poll.
	 */
	public Object lock[] = new Object[0];
	/**
	 * The request the worker is processing now. handleInterruptEvent reads it to match transaction
	 * ids, so it must be set before processing starts.
	 */
	HttpReqInfo httpReqInfo=null;
	/**
	 * Loop condition for the worker. The worker clears it when the queue is empty, and the enqueue
	 * methods read false as a sign that a new HttpTaskThread must be started.
	 */
	private boolean isRunThread_ = true;
	private final LinkedBlockingQueue<HttpReqInfo> requestList_ = new LinkedBlockingQueue<HttpReqInfo>();
	private HttpTaskThread hThread_;	
	
	/**
	 * super(3) goes to ConnectManager unchanged. Field initializers run first, so hThread_ is
	 * always null here and a worker is always started. With the queue still empty it usually finds
	 * nothing and stops, and the first enqueue then starts another.
	 */
	public ForeGroundConnectManager() 
	{
		super(3);
		if (hThread_ == null) {
			hThread_ = new HttpTaskThread();
		}
		if(!hThread_.isAlive())
			hThread_.start();
	}
	
	/**
	 * Worker loop: it takes one request, processes it fully on this thread, then sleeps 300 ms. It
	 * stops for good when the queue is empty, when processing throws, or when it is interrupted
	 * while asleep.
	 */
	class HttpTaskThread extends Thread {
		public HttpTaskThread() {
		}

		public void run() {
			while (isRunThread_) {
				try {			
					// Peek and poll happen under the same lock that enqueuers hold while adding. A
					// request added before the empty check is therefore always seen, and one added
					// after it finds isRunThread_ false and starts a new thread.
					synchronized (lock) {
						HttpReqInfo queueInfo = requestList_.peek();
						if (queueInfo == null) {
							isRunThread_ = false;
							return;
						}
						httpReqInfo = requestList_.poll();
					}
					if (httpReqInfo != null) {
						// Progress-bar calls are skipped for Command_QueryLatestApp throughout the
						// class, because that command shows mProgressDialog instead.
						if (httpReqInfo.command_!=EventObj.Command_QueryLatestApp) {
							Utils.updatedProgressBar(16, 0, 0,context_,httpReqInfo.transId.shortValue());
						}
						processHttpClientReq(httpReqInfo,context_);
					}
				} catch (Exception e) {
					// Any exception, including one from processHttpClientReq itself, ends this
					// thread. Requests still queued wait until the next enqueue sees isRunThread_
					// false and starts a new worker.
					Log.e("ForeGroundConnectManager.TaskThread 0: TaskThread run exception "
							+ e.getMessage() );
					isRunThread_ = false;
					return;
				}
				try {
					
					// An interrupt from cancelConnection reaches this sleep, or the blocking IO
					// inside processHttpClientReq, and ends the loop.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					Log.e("ForeGroundConnectManager.TaskThread 1: TaskThread sleep exception "
							+ e.getMessage());
					isRunThread_ = false;
					break;
				}
			}
		}
	}
	
	/**
	 * Converts a GaeaReqEvent into a queued HttpReqInfo and gives it a new transaction id. For
	 * Command_Ajax the payload's toString() is encoded with the platform default charset into
	 * pData_. spData_ keeps the original object so the reply can carry it back as pData_. Always
	 * returns false.
	 */
	public boolean handleHttpReqEvent(EventObj msg,Context context) 
	{
		context_ = context;
		GaeaReqEvent httpRequest= (GaeaReqEvent)msg;
		HttpReqInfo reqInfo = ConnectUtil.convertHttpReqEvent(httpRequest);
		reqInfo.transId =getTransactionId();
		reqInfo.serverVersion_ = httpRequest.serverVersion_;
		reqInfo.wParam_ = httpRequest.wParam_;
		if (httpRequest.pData_ != null&&httpRequest.command_==EventObj.Command_Ajax) {
			reqInfo.pData_ = httpRequest.pData_.toString().getBytes();
		}
		reqInfo.spData_ = httpRequest.pData_;
		
		synchronized(lock)
		{
	    	try 
	    	{
	    		requestList_.add(reqInfo);
			} catch (Exception e) {}
		}
		
		// Restarts the worker when the last one exited on an empty queue, an exception or a
		// cancel. The check runs outside the lock, so it relies on the worker clearing the flag
		// before it returns.
		if(!isRunThread_)
		{
			hThread_ = new HttpTaskThread();
			isRunThread_ = true;
			hThread_.start();			
		}
		return false;
	}
	
	/**
	 * Queues a form submission as Command_FormSubmit. A non-empty specialFormData_ later makes
	 * processHttpClientReq send a file body instead of a byte body. Always returns false.
	 */
	public boolean handleSubmitReqEvent(EventObj msg,Context context)
	{
		context_ = context;
		SubmitFormEvent subMitFormEvent = (SubmitFormEvent) msg;
		HttpReqInfo reqInfo = new HttpReqInfo();
		
		reqInfo.transId = getTransactionId();
		reqInfo.command_ = EventObj.Command_FormSubmit;
		reqInfo.appid_ = subMitFormEvent.appId_;
		reqInfo.formData_ = subMitFormEvent.formData_;
		reqInfo.specialFormData_ = subMitFormEvent.specialFormData_;
		reqInfo.srcModule_ = subMitFormEvent.srcModule_;
		reqInfo.dlgid_ = subMitFormEvent.dlgid_;
		reqInfo.pushidentifier_ = subMitFormEvent.pushidentifier_;
		synchronized(lock)
		{
	    	try 
	    	{
	    		requestList_.add(reqInfo);
			} catch (Exception e) {
			}
		}
		if(!isRunThread_)
		{
			hThread_ = new HttpTaskThread();
			isRunThread_ = true;
			hThread_.start();			
		}
		
		return false;
	}
	
	/**
	 * Only the request the worker currently holds can be interrupted. A transId matching a request
	 * still waiting in the queue has no effect, and only the short value of the current id is
	 * compared.
	 */
	public boolean handleInterruptEvent(EventObj msg) 
	{
		InterruptEvent interruptEvent = (InterruptEvent)msg;
		if(interruptEvent.transId_ == httpReqInfo.transId.shortValue())
		{
			handleInterruptEvent(msg,httpReqInfo);
		}
		return false;
	}

	/**
	 * For the three download commands, brings the cache record in line with the partial file on
	 * disk so a later request can resume. Record and file present: update the record with the file
	 * length and total size. Record but no file: delete the record. No record but a non-empty
	 * file: insert one using fileTotalSize_. Other commands do nothing.
	 */
	private void handleInterruptEvent(EventObj msg, HttpReqInfo info) 
	{
		switch (info.command_)
		{
		case 	EventObj.Command_Srvmng_App:
		{
			StringBuffer url = new StringBuffer(100);
			SettingInfo oaset = Global.getOaSetInfo();
			String appid = httpReqInfo.hashMap_.getValueByKey("appid"); 
					
			url.append(oaset.ip_).append('_').append(oaset.port_)
					.append(appid).append('_').append(info.appVersion_);
			String urlKey = url.toString();
			
			// The category string ("2" for apps, "1" for engine files, "0" for normal downloads)
			// must match the one processHttpClientReq uses for the same kind of file.
			DownLoadDataInfo data = DownLoadConnectManager.getInstance().getCacheFile(urlKey, "2");
			String cachePath = EventObj.DOWNLOAD_CACHE_APPDIR + Utils.md5(urlKey.toLowerCase()) + ".zip";
			
			if (data != null) {
				File fi = new File(cachePath);
				
				if (fi.exists()) {
					int len = (int) fi.length();
					DownLoadConnectManager.getInstance().upDateDataBase(urlKey,len,data.totalSize_);
				} else {
					DownLoadConnectManager.getInstance().deleteData(urlKey);
				}
				
			} else {
				File fi = new File(cachePath);
				if (fi.exists() && fi.length() > 0) {
					DownLoadConnectManager.getInstance().insertDataBase(info.transId.shortValue(),urlKey,"2",cachePath,info.fileTotalSize_);
				}
			}
			
			break; 	
		}
		case 	EventObj.Command_EngineUpdate:
		{
			StringBuffer url = new StringBuffer(100);
			SettingInfo oaset = Global.getOaSetInfo();
			// Engine files share one key per server and serverVersion_, for example
			// "host_80gaeaclientdownload_5", so every interrupted engine download of that version
			// shares one cache file.
			url.append(oaset.ip_).append('_').append(oaset
					.port_).append("gaeaclientdownload").append('_').append(info.serverVersion_);
			String urlKey = url.toString();
			
			DownLoadDataInfo data = DownLoadConnectManager.getInstance().getCacheFile(urlKey, "1");
			String cachePath = EventObj.DOWNLOAD_CACHE_CLIENTDIR + Utils.md5(urlKey.toLowerCase()) + ".zip";
		
			if (data != null) {
				
				File fi = new File(cachePath);
				if (fi.exists()) {
					int len = (int) fi.length();
					DownLoadConnectManager.getInstance().upDateDataBase(urlKey,len,data.totalSize_);
				} else {
					DownLoadConnectManager.getInstance().deleteData(urlKey);
				}
				
			} else {
				File fi = new File(cachePath);
				if (fi.exists() && fi.length() > 0) {
					DownLoadConnectManager.getInstance().insertDataBase(info.transId
							.shortValue(),urlKey,"1",cachePath,info.fileTotalSize_);
				}
			}
				
			
			break; 	
		}
		
		
		case EventObj.Command_DownLoad: {
			// Only downloads that will be opened as files use the resumable cache, so other
			// downloads leave no record to sync.
			if (!httpReqInfo.isOpenFile) {
				break;
			}
			// The raw url form value is the key, and its lowercased MD5 plus ".data" names the
			// cache file, as in the Command_DownLoad branch of processHttpClientReq.
			String urlKey = info.formData_.getValueByKey("url");
			DownLoadDataInfo data = DownLoadConnectManager.getInstance().getCacheFile(urlKey, "0");
			String cachePath = EventObj.DOWNLOAD_CACHE_NORMALDIR + Utils.md5(urlKey.toLowerCase()) + ".data";
		
			if (data != null) {
				
				File fi = new File(cachePath);
				if (fi.exists()) {
					int len = (int) fi.length();
					DownLoadConnectManager.getInstance().upDateDataBase(urlKey,len,data.totalSize_);
				} else {
					DownLoadConnectManager.getInstance().deleteData(urlKey);
					
				}
				
			} else {
				File fi = new File(cachePath);
				if (fi.exists() && fi.length() > 0) {
					DownLoadConnectManager.getInstance().insertDataBase(info.transId
							.shortValue(),urlKey,"0",cachePath,info.fileTotalSize_);
				}
				
				
			}
			
			
			break; 	
		}
		
		default:
			break;			
		}
	}
	
	/**
	 * Sets cancelByuser before tearing down, so the in-flight request's failure path sees the
	 * cancel. It shuts down the old connection manager, installs a new DefaultHttpClient from
	 * params so later requests have a usable client, aborts the pending post, and interrupts the
	 * worker.
	 */
	public void cancelConnection() {
		cancelByuser = true;
		if(mHttpClient != null) {
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}

		mHttpClient  = new DefaultHttpClient(params);
		if(postMethod != null) {
			postMethod.abort();
		}
		
		postMethod = null;
		if(hThread_!=null && hThread_.isAlive())
		{
			hThread_.interrupt();
			hThread_ = null;
		}
		running = false;
		// Clearing the flag makes the next enqueue start a fresh worker, because the interrupted
		// one is no longer referenced.
		isRunThread_ = false;
		//reset the mobi app page's lastlink to null
		WinManagerModule homeWmg = (WinManagerModule)EventManager.getInstance().
				getModule((short) 0);
		
		// The active window's active page has its lastLink cleared, except when that window's
		// appId is "home_gaea_setting@welmerex".
		Window win = homeWmg.getActiveWindow();
		if(win!=null&&!win.appId_.equals("home_gaea_setting@welmerex")){
		HtmlPage page = win.getActivePage();
		if (page != null)
			page.lastLink = null;
		}
	}
	/**
	 * Handles one queued request: picks the URL, builds the header and body, posts with one retry,
	 * then stores the reply body by encoding and command and dispatches a GaeaRspEvent. Early
	 * returns skip the dispatch, and the finally block still resets the shared state. Failures
	 * become progress errors, alerts, a resend of the original event, or a synthetic Ajax failure.
	 */
	public void processHttpClientReq(HttpReqInfo httpReqInfo,final Context context) 
	{	
		running = true;
		cancelByuser = false;
		Log.i("start to process http req="+ System.currentTimeMillis());
		cancelByuser = false;
		String url ;
		int specialCommand = httpReqInfo.command_;
		
		url = Global.getServerUrl(null);
		// Preview requests go to the preview server and everything else to the main server URL.
		if (specialCommand == EventObj.Command_PreviewFile) {
			url = Global.getPreviewServer();
		}
		
		if (specialCommand != EventObj.Command_QueryLatestApp) {
			Utils.updatedProgressBar(1, 20, 0, context,httpReqInfo.transId.shortValue());
		}
		
		
		ForeGroundConnectManager netManager = ForeGroundConnectManager.getInstance();
		
		//添加header
		netManager.addHttpHeader(httpReqInfo);		

		//添加body
		httpbody = null;
		ByteArrayEntity httpentity = null;
		
	     // specialFormData_ must not be null. When it is non-empty, addFileHttpBody builds a
	     // FileEntity; otherwise addNormalHttpBody builds a byte entity. Exactly one of the two is
	     // used below.
	     int size=httpReqInfo.specialFormData_.size();   

	    if(size> 0)
		{
			httpbody = addFileHttpBody(httpReqInfo,context);
			 
		}
		else
		{
			httpentity = addNormalHttpBody(httpReqInfo,context);
		}
		
		
	    if (specialCommand != EventObj.Command_QueryLatestApp) {
			Utils.updatedProgressBar(3, 0, 0, context);
		}
		
	    // The dialog is built and shown on openPageHander because Android dialogs need the UI
	    // thread. A dialog already showing from an earlier request is reused rather than
	    // duplicated.
	    if (specialCommand == EventObj.Command_QueryLatestApp&&mProgressDialog == null) {
			Runnable mGetThread = new Runnable() {
			public void run() {
				mProgressDialog = (ProgressDialog)  
				onCreateDialog(context);
				
				mProgressDialog.show();
			}
		};
	    Utils.openPageHander.post(mGetThread);
		}
        
		try {
			// 第一次请求失败时重试
			int res = 0;
			// requestURL returns 0 on success. Any other result gets one more attempt with the
			// final argument false, unless the user cancelled or the result was -2.
			if(size>0)
				res = requestURL("post", url, null, httpbody ,true );
			else 
				res = requestURL("post", url, null, httpentity ,true );
			if(res != 0 && !cancelByuser && res != -2)
			{
			
				if(size>0)
					res = requestURL("post", url, null, httpbody ,false );
				else 
					res = requestURL("post", url, null, httpentity ,false );
			}
			
			response_ = getResponse();
			// A non-zero result or no response ends the request here. On the first connect with
			// Command_GetClientVersion, a specified app that is loading is marked as failed with
			// an alert; otherwise the original event is handled again. Command_QueryLatestApp
			// resends its original event, and other commands only return.
			if (res != 0 || response_ == null) {
				if (specialCommand != EventObj.Command_QueryLatestApp) {
					Utils.updatedProgressBar(6, 0, 0,
							context);
				}
				if(specialCommand == EventObj.Command_GetClientVersion && HttpConnectModule.isFirstConnect_)//自启动第一次启动
				{
					HttpConnectModule.isFirstConnect_=false;
					//处理第一次启动时网络连接不上的情况
					if(Global.getGlobal().specifiedAppid_.length()>0 && Global.getGlobal().isSpecialAppLoading)
					{
						Global.getGlobal().isEnterSpecialAppFailed=true;
						String RES_MSG_TIP = StringUtil.getResourceString("res_msg_tip", context);
						String RES_MSG_CONNECTFAIL = StringUtil.getResourceString("res_msg_connectfail", context);
					    Utils.showAlert(UIbase.AlertType.ALERT_ERROR, RES_MSG_TIP, RES_MSG_CONNECTFAIL, "script:enterappfailed", context, null);
					
						return;
					}
					else
						pHttpConnectModule_.handleEvent((EventObj)httpReqInfo.pEvent_, context);
				}
				else if(specialCommand == EventObj.Command_QueryLatestApp)//解析URL统一处理
				{
					
					// The resend runs on the UI thread after the dialog is dismissed. pEvent_ is
					// cast to ConnectURLEvent or OpenLinkEvent according to isHomepageUseNet_,
					// then cleared so it cannot be sent twice.
					Utils.openPageHander.post(new Runnable() {
						public void run() {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}
							if(httpReqInfo.isHomepageUseNet_)//首页提交表单的情况
							{
								
								ConnectURLEvent event = (ConnectURLEvent)httpReqInfo.pEvent_;
								HttpConnectModule.getInstance().aSend(1, event, context);
								
							}
							else
							{
					
								OpenLinkEvent event = (OpenLinkEvent)httpReqInfo.pEvent_;
								HttpConnectModule.getInstance().aSend(1, event, context);
							}					
			            	httpReqInfo.pEvent_ = null;
			            	
						}
					});
					running = false;
				}
				return;
			}
					
			if (specialCommand != EventObj.Command_QueryLatestApp) {
				Utils.updatedProgressBar(7, 60, 0,
						context);
			}
			httpEntry_ = response_.getEntity();
			
			HashMap<String, String> rspHeaders = getHttpReponseHead(response_);
			
			byte[] strByte = null;
			String tempfile = null;
			
			//设置http body 流，记录结果大小
			is = httpEntry_.getContent();
			length = (int) httpEntry_.getContentLength();
			String encodeType = rspHeaders.get("Content-Encoding");
			final GaeaRspEvent httpRsp = new GaeaRspEvent();
			int ct = Utils.getContentType(rspHeaders.get("Content-Type"));
			httpRsp.ct_ = ct;
			
			// Any non-empty Content-Encoding is handled as gzip.
			if (encodeType != null && encodeType.length() > 0) {
				// 小于50k存在内存，否则存在临时文件
				String originSize = rspHeaders.get("orglen");
				long gzipSize = -1L;
				if (originSize != null) {
					try {
						gzipSize = Long.parseLong(originSize);

					} catch (Exception e) {
						gzipSize = -1L;
						Log.e("ForeGroundConnectManager.processHttpClientReq 2: " +e.getMessage());
					}
				}

				// Buffers in memory when the compressed length is under 51200 and the "orglen"
				// header is under 204800; a missing or unparsable header counts as -1 and passes.
				// For example, length 30000 with orglen 150000 stays in memory, but orglen 300000
				// goes to a temporary file, as does an unknown length of -1 with orglen 300000.
				if(length < 51200 && gzipSize < 204800L)
				{   
					byte[] data=new byte[4096];
				    ByteArrayBuffer buf=new ByteArrayBuffer(4096);
			    	int n=0;
			    	receivedlength = 0;
			    	while((n=is.read(data))!=-1)
			    	{
			    		buf.append(data,0,n);
			    		
			    	   receivedlength += n;
			    	}
			    	data = null;
			    	// A failed decode returns without dispatching anything, so the caller never
			    	// receives a response for this request.
			    	strByte = FileUtil.gzipDecode(buf.toByteArray());
			    	if (strByte == null) {
			    			Log.e("ForeGroundConnectManager: Gzip decode Failed");
			    			running = false;
							return;
			    		}
			    	
				}				
				else
				{
					// Large gzip replies are decoded straight from the stream into a file. A null
					// result is only logged, and the response is still dispatched with a null
					// tmpFilename_.
					String fileName = getFileName(rspHeaders,
							httpReqInfo.downloadFilename_,httpReqInfo.command_);

					if (httpReqInfo.command_ == EventObj.Command_Srvmng_List) {
						fileName = FileUtil.getFilePath(fileName);
					}
					
					 tempfile = FileUtil.gzipDecode(is,fileName,
							httpReqInfo.command_,context,(int)gzipSize,length);
					
					if (tempfile == null) {
						Log.e("ForeGroundConnectManager write content to file failed");
					}

				}

				
			} else {
				
				 if(httpReqInfo.command_ == EventObj.Command_Srvmng_App)
				 {
						StringBuffer downloadUrl = new StringBuffer(100);
						SettingInfo oaset = Global.getOaSetInfo();
						String appid = httpReqInfo.hashMap_.getValueByKey("appid"); 
				        
						downloadUrl.append(oaset.ip_).append('_').append(oaset.port_).append(appid)
						.append('_').append(httpReqInfo.appVersion_);
						String urlKey = downloadUrl.toString();
						String cachePath = EventObj.DOWNLOAD_CACHE_APPDIR + Utils.md5(urlKey.toLowerCase()) + ".zip";
						int receivedSize = 0;
						FileOutputStream os = null;
						// Resume rules: no file means create it; file plus record means resume,
						// taking length from the recorded total and counting the bytes already on
						// disk; file without a record means start over. For example, a record
						// total of 1000000 and a 400000-byte file start progress at 400000 of
						// 1000000 and append the new bytes.
						File fi = new File(cachePath);
						if (!fi.exists())
						{
							
							if (!fi.createNewFile()) {
								/* File creation failed. */

								running = false;
								return;
							}

						}else {

							DownLoadDataInfo data = DownLoadConnectManager.getInstance().getCacheFile(urlKey, "2");
							if (data != null) {
								length = data.totalSize_;	
								receivedSize = (int)fi.length();	
							} else {
								fi.delete();
								if (!fi.createNewFile()) {
									running = false;
									return;
								}
							}
						}
						
						// Stored so handleInterruptEvent can record the total size if this
						// download is interrupted.
						httpReqInfo.fileTotalSize_ = length;
						
						// Append mode keeps the bytes from earlier interrupted attempts in front
						// of the new data.
						os = new FileOutputStream(fi,true);
						 try {
							byte[] data=new byte[4096];
							
					    	int n=0;
					    	
					    	while((n=is.read(data))!=-1)
					    	{

					    		os.write(data, 0, n);
					    		receivedSize += n;
					    		Utils.updatedProgressBar(7,receivedSize, length, context,httpReqInfo.transId.shortValue());
					    		 
					    	}
					    	
					    	tempfile = cachePath;
						} catch (Exception e) {
							running = false;
							return;
						}finally{
							if(os!=null)
								os.close();
						}
						
						
					 
				 } 
				 else if (httpReqInfo.command_ == EventObj.Command_EngineUpdate) 
					 {
					 StringBuffer downloadUrl = new StringBuffer(100);
						SettingInfo oaset = Global.getOaSetInfo();
						downloadUrl.append(oaset.ip_).append('_').append(oaset
								.port_).append("gaeaclientdownload").append('_').append(httpReqInfo.serverVersion_);
						String urlKey = downloadUrl.toString();
						FileOutputStream os = null;
						String cachePath = EventObj.DOWNLOAD_CACHE_CLIENTDIR + Utils.md5(urlKey.toLowerCase()) + ".zip";
						int receivedSize = 0;
						File fi = new File(cachePath);
						if (!fi.exists())
						{
							if (!fi.createNewFile()) {
								/* File creation failed. */
								running = false;
								return;
							}

						}else {
							
							
							DownLoadDataInfo data = DownLoadConnectManager.getInstance().getCacheFile(urlKey, "1");
							if (data != null) {
								length = data.totalSize_;	
								receivedSize = (int)fi.length();	
							} else {
								fi.delete();
								if (!fi.createNewFile()) {
									running = false;
									return;
								}
							}
						}
						
						httpReqInfo.fileTotalSize_ = length;
						
						os = new FileOutputStream(fi,true);
						 try {
							byte[] data=new byte[4096];
							
					    	int n=0;
					    	
					    	while((n=is.read(data))!=-1)
					    	{

					    		os.write(data, 0, n);
					    		receivedSize += n;
					    		Utils.updatedProgressBar(7,receivedSize, length, context,httpReqInfo.transId.shortValue());
					    		 
					    	}
						} catch (IOException e) {
							running = false;
							return;
						}finally{
							if(os!=null)
								os.close();
						}

						// After the full download, the zip is moved to a fixed file under the file
						// root, replacing any older copy, and its download record is deleted. That
						// path becomes tmpFilename_; failing to delete or rename returns without
						// dispatch.
						String apkPath = Global.getFileRootPath()+"ExMobi.apk";
						File  destDir = new File(apkPath);
						if (destDir.exists() && !destDir.delete()) {
							running = false;
							return;
						}else {
							if (!fi.renameTo(destDir)) {
								running = false;
								return;
							}
							DownLoadConnectManager.getInstance().deleteData(urlKey);
							tempfile = apkPath;
						}
				 }
				else if (httpReqInfo.isOpenFile && httpReqInfo.command_ == EventObj.Command_DownLoad) {
							 
							 // Binary downloads that will be opened use the same create, resume or
							 // restart rules as above. Their cache file is named by the url's MD5
							 // with ".data".
							 if(ct==EventObj.CT_BINARY){
								 String urlKey = httpReqInfo.formData_.getValueByKey("url");
								 String cachePath = EventObj.DOWNLOAD_CACHE_NORMALDIR + Utils.md5(urlKey.toLowerCase()) + ".data";
								 receivedlength = 0;
								 File fi = new File(cachePath);
								 if (!fi.exists())
									{
										
										if (!fi.createNewFile()) {
											/* File creation failed. */

											running = false;
											return;
										}

									}else {

										DownLoadDataInfo data = DownLoadConnectManager.getInstance().getCacheFile(urlKey, "0");
										if (data != null) {
											length = data.totalSize_;	
											receivedlength = (int)fi.length();	
										} else {
											fi.delete();
											if (!fi.createNewFile()) {
												running = false;
												return;
											}
										}
									}
								 	httpReqInfo.fileTotalSize_ = length;
								 	String fileName =null;
									// "TEMP.DATA" is the placeholder set when a Command_OpenUrl
									// reply turns into a download. On that first pass the real
									// name comes from the reply headers. Either way,
									// getFileNameIfFileExist chooses the name kept in
									// downloadFilename_.
									if(httpReqInfo.downloadFilename_.equals("TEMP.DATA")){
										//第一次访问，从响应头信息中获取文件名称
										httpReqInfo.downloadFilename_= getFileName(rspHeaders,
												httpReqInfo.downloadFilename_,httpReqInfo.command_);
										//判断是否存在文件名相同的文件
										fileName = DownLoadInfoManager.getFileNameIfFileExist(httpReqInfo.downloadFilename_);
										
									}else{
										//判断是否存在文件名相同的文件
										fileName = DownLoadInfoManager.getFileNameIfFileExist(httpReqInfo.downloadFilename_);
										
									}
									httpReqInfo.downloadFilename_ = fileName;
	                                FileOutputStream os = null;
									try {
										os = new FileOutputStream(fi,true);
									} catch (Exception e2) {
										running = false;
										return;
									}
									try {
										byte[] data=new byte[4096];
										int n=0;
										while((n=is.read(data))!=-1)
										{
											os.write(data, 0, n);
											receivedlength += n;
											Utils.updatedProgressBar(7, receivedlength, length, context,httpReqInfo.transId.shortValue());
											
										}
										data = null;
										os.close();
										
										// 下载完成后移到打开文件的缓存目录，并清除下载记录
										String filePath = EventObj.OPEN_CACHEDIR + httpReqInfo.downloadFilename_;
										File destDir = new File(filePath);
										
										// The name can come from reply headers, so the final path
										// must resolve inside OPEN_CACHEDIR. A name such as "../x"
										// resolves outside it and ends the request without moving
										// the file or dispatching.
										if (!isInsideDir(EventObj.OPEN_CACHEDIR, destDir)) {
											running = false;
											return;
										}
										
										if (destDir.exists() && !destDir.delete()) {
											running = false;
											return;
										}
										if (!fi.renameTo(destDir)) {
											running = false;
											return;
										}
										
										DownLoadConnectManager.getInstance().
											deleteData(urlKey);
										
										// Once the file has moved to OPEN_CACHEDIR, the resume
										// record is removed and OpenFileManager maps the url to
										// the final path.
										OpenFileManager.getInstance().insertDataBase(urlKey,filePath);
										tempfile = filePath;
										
										android.util.Log.i(DownLoadConnectManager.class.getName(), "tempfile="+tempfile);
									} catch (Exception e2) {
										os.close();
										running = false;
										return;
									}
								 
							 }
							 else if(ct==EventObj.CT_XML || ct==EventObj.CT_PAGE){
								
								 byte[] data=new byte[4096];
								 ByteArrayBuffer buf=new ByteArrayBuffer(4096);
						    	 receivedlength = 0;
						    	 int n=0;
						    	while((n=is.read(data))!=-1)
						    	{
						    		buf.append(data,0,n);
						    		receivedlength += n;
						    	}
						    	is.close();
						    	strByte = buf.toByteArray();
						    	data = null;
						    	if (strByte != null)
						    		httpRsp.httpBody = strByte;

						    	strByte = null;
						    	
						    	pHttpConnectModule_.dispatchHttpRespEvent(httpRsp, context);
						    	running = false;
						    	return;
						      }
					
				 }
				else if(httpReqInfo.command_ == EventObj.Command_OpenUrl && ct == EventObj.CT_BINARY ) {
					Utils.updatedProgressBar(5, 0,
							0, context);
					GaeaReqEvent httpReq = new GaeaReqEvent(
							httpReqInfo.appid_,
							EventObj.Command_DownLoad);
					httpReq.hashMap_ = httpReqInfo.hashMap_;
					httpReq.formData_ = httpReqInfo.formData_;
					httpReq.downloadFilename_ = "TEMP.DATA";
					httpReq.srcModule_ = httpReqInfo.srcModule_;

						pHttpConnectModule_.handleHttpReqEvent(httpReq, context);
					
						running = false;
					
					return;
					 
				}
				 
				 // 处理预览文件响应
				else if (specialCommand == EventObj.Command_PreviewFile) { 
					// Page content in reply to a preview request is dispatched straight away on
					// the worker thread, like the XML case above.
					if (ct == EventObj.CT_PAGE){
						byte[] data = new byte[4096];
						ByteArrayBuffer buf=new ByteArrayBuffer(4096);
				    	receivedlength = 0;
				    	int n=0;
				    	while((n=is.read(data))!=-1)
				    	{
				    		buf.append(data,0,n);
				    		receivedlength += n;
				    	}
				    	is.close();
				    	strByte = buf.toByteArray();
				    	data = null;
				    	if (strByte != null)
					    	httpRsp.httpBody = strByte;

					    	strByte = null;
						
						pHttpConnectModule_.dispatchHttpRespEvent(httpRsp, context);
						running = false;
						return;
						
					}
					// Only text, image, HTML or XML content types are saved as preview files. Any
					// other type falls through with neither strByte nor tempfile set.
					String httphead = rspHeaders.get("filepreview");
					String ContentTpye = rspHeaders.get("Content-Type");
					if(ContentTpye != null && 
							(ContentTpye.equalsIgnoreCase("text/plain") 
								|| ContentTpye.startsWith("image") 
								|| ContentTpye.startsWith("text/html")
								|| ContentTpye.equalsIgnoreCase("text/xml"))){
						KeyValueList pairs = httpReqInfo.hashMap_;
						String proUrl = pairs.getValueByKey("url");
						String fileMd5_ = pairs.getValueByKey("md5");
						String proPageNum = pairs.getValueByKey("pagenum");
						String proPath = pairs.getValueByKey("path");
						String target = pairs.getValueByKey("target");
						
						// The values of the "filepreview" header are stored under the keys below:
						// index 0 as totalpage, 1 as switchtype, 2 as previewtype and 3 as
						// datatype. The same order is used when the result is saved with
						// insertDataBase2.
						String[] headValue = PreviewManager.getInstance().parseDataInfo(httphead);
						// write to disk next
						StringBuffer sb = new StringBuffer();
						// 获取到文件存储名称
						String preFilePath = PreviewManager.getInstance()
								.processPreviewFileRsp(httpReqInfo.appid_, httpReqInfo.htmlPageUniqueIdentifier_, sb, 
										headValue, proUrl ,fileMd5_,proPageNum,proPath);
						
						httpReqInfo.hashMap_.add("htmlPageUniqueIdentifier", httpReqInfo.htmlPageUniqueIdentifier_);
						httpReqInfo.hashMap_.add("currentpage", proPageNum);
						httpReqInfo.hashMap_.add("totalpage", headValue[0]);
						httpReqInfo.hashMap_.add("previewtype", headValue[2]);
						httpReqInfo.hashMap_.add("switchtype", headValue[1]);
						httpReqInfo.hashMap_.add("datatype", headValue[3]);
						httpReqInfo.hashMap_.add("previewfilename", sb.toString());						
						httpReqInfo.hashMap_.add("target", target);
						
						FileOutputStream os = null;
						File preFile = new File(preFilePath);
						
						//delete old preview file
						if(preFile != null && !preFile.isDirectory() && preFile.exists())
							preFile.delete();

						os = new FileOutputStream(preFilePath, true);
						byte[] data=new byte[4096];
				    	receivedlength = 0;
				    	int n=0;
				    	while((n=is.read(data))!=-1){
				    		os.write(data, 0, n);
				    		receivedlength += n;
				    		Utils.updatedProgressBar(7,receivedlength, length, context);
				    	}
				    	os.close();
				    	data = null;
						
						PreviewManager.getInstance().insertDataBase2(preFilePath, proUrl,proPageNum,headValue[0],headValue[2],headValue[1],proPath,fileMd5_,headValue[3]);
						tempfile = preFilePath;
					}
				}
				else {

					// Every other reply is buffered in memory and becomes httpBody.
					byte[] data = new byte[4096];
					ByteArrayBuffer buf = new ByteArrayBuffer(
							4096);
					receivedlength = 0;
					int n = 0;
					while ((n = is.read(data)) != -1) {
						buf.append(data, 0, n);
						receivedlength += n;
						if(specialCommand != EventObj.Command_QueryLatestApp){
						Utils.updatedProgressBar(7,
								receivedlength, length, context);
						}
					}
					
					strByte = buf.toByteArray();
			    	data = null; 
				}
			}
			
			// Shared finishing steps for the paths that reach here: close the stream, show
			// progress as complete, and copy the request's routing fields onto the response.
			is.close();
			Utils.updatedProgressBar(7, length, length, context);
			httpRsp.dlgid_ = httpReqInfo.dlgid_;
			httpRsp.transId = httpReqInfo.transId;
			httpRsp.command_ = httpReqInfo.command_;
			httpRsp.pEvent_ = httpReqInfo.pEvent_;
			httpRsp.isHomepageUseNet_ = httpReqInfo.isHomepageUseNet_;
			httpRsp.srcModule_ = httpReqInfo.srcModule_;
			httpRsp.pData_ = httpReqInfo.spData_;
			httpRsp.resultcode_ = response_.getStatusLine().getStatusCode();
			// -99999 is the fallback handed to parseToInt for a missing "force" header.
			httpRsp.isForceUpdate_ = Utils.parseToInt(
					rspHeaders.get("force"), -99999);
			httpRsp.cid_ = rspHeaders.get("cid");
			httpRsp.pageId_ = rspHeaders.get("pageId");
			httpRsp.appId_ = httpReqInfo.appid_;
			httpRsp.wParam_ = httpReqInfo.wParam_; 
			httpRsp.isOpenFile = httpReqInfo.isOpenFile;
			httpRsp.isBackGroundPreview_ = httpReqInfo.isBackGroundPreview_;
			
			
			// An in-memory body takes precedence; otherwise the receiver gets the path of the file
			// the body was written to.
			if (strByte != null) {
				httpRsp.httpBody = strByte;
			} else {
				httpRsp.tmpFilename_ = tempfile;
			}
			if (httpReqInfo.command_== EventObj.Command_PreviewFile) {
				httpRsp.hashMap_ = httpReqInfo.hashMap_;
			}
			
			// 更新Global中Cookie的值
			String cookie = rspHeaders.get("Set-Cookie");
			 long sysTime = System.currentTimeMillis();
			 if (cookie != null && cookie.length() > 0 ) {
					int pos = cookie.indexOf(";");
					if (pos > 0) {
						Global.getGlobal().setCookie_ = cookie.substring(0, pos);
						if (Global.getGlobal().setCookie_!= null) {
							
							Services.docMng.updatePushCookie(Global.getGlobal()
									.setCookie_, sysTime);
						}
					}
				}else {
					Services.docMng.updatePushCookie(Global.getGlobal()
							.setCookie_, sysTime);
				}
			
			// 增加app权限
			String license = rspHeaders.get("license");
			if (license != null && license.length() > 0) {
				Global.getGlobal().license_ = license;
			}
			
			strByte = null;
			if (specialCommand != EventObj.Command_QueryLatestApp) {
				Utils.updatedProgressBar(5, 0,
						0, context);
				}
			Log.i("start to process http rsp="+ System.currentTimeMillis());

			// running is cleared before the dispatch is posted, so a new request may start before
			// the UI thread handles this reply. The dialog is dismissed first on that thread.
			running = false;
			Utils.openPageHander.post(new Runnable() {
				public void run() {
					if (specialCommand == EventObj.Command_QueryLatestApp&&mProgressDialog!=null){
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					pHttpConnectModule_.dispatchHttpRespEvent(httpRsp, context);	
				}});
			
			return;
		} catch (ClientProtocolException e) {
			if (specialCommand != EventObj.Command_QueryLatestApp) {
				Utils.updatedProgressBar(6, 0, 0,
						context);
			}
			if (specialCommand == EventObj.Command_QueryLatestApp && mProgressDialog != null) {
				Utils.openPageHander.post(new Runnable() {
					public void run() {
						if (mProgressDialog != null && !mProgressDialog.isShowing()) {
							mProgressDialog = null;
						} else {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}
							String RES_MSG_TIP = StringUtil.getResourceString("res_msg_tip", context);
							String RES_MSG_CONNECTFAIL = StringUtil.getResourceString("res_msg_connectfail", context);
							//show alert
							if (!cancelByuser) {
								Utils.showAlert(UIbase.AlertType.ALERT_ERROR, RES_MSG_TIP, RES_MSG_CONNECTFAIL, "", context, null);
							} else {
								cancelByuser = false;
							}
						}
					}});
			} else if (specialCommand == EventObj.Command_Ajax) {
				// Ajax callers get a synthetic failure reply with ct_ -1 and result code 404, sent
				// through aSend(2, ...), so they are not left waiting.
				GaeaRspEvent event = new GaeaRspEvent();
				event.dlgid_ = httpReqInfo.dlgid_;
				event.command_ = httpReqInfo.command_;
				event.pData_ = httpReqInfo.pData_;
				event.ct_ = -1;
				event.resultcode_ = 404;
				HttpConnectModule.getInstance().aSend(2, event, context);
			}
			Log.e("ForeGroundConnectManager.processHttpClientReq 3: http connect Failed " + e.getMessage());
			running = false;
		} catch (final SocketTimeoutException e) {
			if (specialCommand != EventObj.Command_QueryLatestApp) {
				Utils.updatedProgressBar(6, 0, 0,
						context);
			}		
			
			if (specialCommand == EventObj.Command_QueryLatestApp&&mProgressDialog != null) {
				Utils.openPageHander.post(new Runnable() {
					public void run() {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						String RES_MSG_TIP = StringUtil.getResourceString("res_msg_tip", context);
						String RES_MSG_CONNECTFAIL = StringUtil.getResourceString("res_msg_connectfail", context);
						//show alert
						if (!cancelByuser) {
							Utils.showAlert(UIbase.AlertType.ALERT_ERROR, RES_MSG_TIP, RES_MSG_CONNECTFAIL, "", context, null);
						} else {
							cancelByuser = false;
						}
						
					}});
				
			} else if (specialCommand == EventObj.Command_Ajax) {
				GaeaRspEvent event = new GaeaRspEvent();
				event.dlgid_ = httpReqInfo.dlgid_;
				event.command_ = httpReqInfo.command_;
				event.pData_ = httpReqInfo.pData_;
				event.ct_ = -1;
				event.resultcode_ = 404;
				HttpConnectModule.getInstance().aSend(2, event, context);
			}
		
			Log.e("ForeGroundConnectManager.processHttpClientReq 4: http connect Failed " + e.getMessage());
			running = false;
		} catch (IOException e)
		{
			// A read failure caused by cancelConnection or cancelHttpRequest closing the
			// connection ends quietly here; the finally block still resets progress and state.
			if(cancelByuser)
			{
				cancelByuser = false;
				return;
			}
			running = false;
			if (specialCommand != EventObj.Command_QueryLatestApp) {
				Utils.updatedProgressBar(6, 0, 0,
						context);
			}
			// This handling mirrors the non-zero requestURL result above, with the Ajax failure
			// reply added.
			if(specialCommand == EventObj.Command_GetClientVersion && HttpConnectModule.isFirstConnect_)//自启动第一次启动
			{
				HttpConnectModule.isFirstConnect_=false;
				//处理第一次启动时网络连接不上的情况
				if(Global.getGlobal().specifiedAppid_.length()>0 && Global.getGlobal().isSpecialAppLoading)
				{
					Global.getGlobal().isEnterSpecialAppFailed=true;
					String RES_MSG_TIP = StringUtil.getResourceString("res_msg_tip", context);
					String RES_MSG_CONNECTFAIL = StringUtil.getResourceString("res_msg_connectfail", context);
				    Utils.showAlert(UIbase.AlertType.ALERT_ERROR, RES_MSG_TIP, RES_MSG_CONNECTFAIL, "script:enterappfailed", context, null);
				}
				else
					pHttpConnectModule_.handleEvent((EventObj)httpReqInfo.pEvent_, context);
			}
			else if(specialCommand == EventObj.Command_QueryLatestApp)//解析URL统一处理
			{
				
				Utils.openPageHander.post(new Runnable() {
					public void run() {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						if(httpReqInfo.isHomepageUseNet_)//首页提交表单的情况
						{
							
							ConnectURLEvent event = (ConnectURLEvent)httpReqInfo.pEvent_;
							HttpConnectModule.getInstance().aSend(1, event, context);
							
						}
						else
						{
				
							OpenLinkEvent event = (OpenLinkEvent)httpReqInfo.pEvent_;
							HttpConnectModule.getInstance().aSend(1, event, context);
						}					
		            	httpReqInfo.pEvent_ = null;
		            	
					}
				});
			
			}
			else if (specialCommand == EventObj.Command_Ajax) {
				GaeaRspEvent event = new GaeaRspEvent();
				event.dlgid_ = httpReqInfo.dlgid_;
				event.command_ = httpReqInfo.command_;
				event.pData_ = httpReqInfo.pData_;
				event.ct_ = -1;
				event.resultcode_ = 404;
				HttpConnectModule.getInstance().aSend(2, event, context);
			}
			Log.e("ForeGroundConnectManager.processHttpClientReq 5:" + e.getMessage());
			} catch (Exception e) {
			running = false;
			if (specialCommand != EventObj.Command_QueryLatestApp) {
				Utils.updatedProgressBar(6, 0, 0,
						context);
			}
			if(specialCommand == EventObj.Command_GetClientVersion && HttpConnectModule.isFirstConnect_)//自启动第一次启动
			{
				HttpConnectModule.isFirstConnect_=false;
				//处理第一次启动时网络连接不上的情况
				if(Global.getGlobal().specifiedAppid_.length()>0 && Global.getGlobal().isSpecialAppLoading)
				{
					Global.getGlobal().isEnterSpecialAppFailed=true;
					String RES_MSG_TIP = StringUtil.getResourceString("res_msg_tip", context);
					String RES_MSG_CONNECTFAIL = StringUtil.getResourceString("res_msg_connectfail", context);
				    Utils.showAlert(UIbase.AlertType.ALERT_ERROR, RES_MSG_TIP, RES_MSG_CONNECTFAIL, "script:enterappfailed", context, null);
				}
				else
					pHttpConnectModule_.handleEvent((EventObj)httpReqInfo.pEvent_, context);
			}
			else if(specialCommand == EventObj.Command_QueryLatestApp)//解析URL统一处理
			{
				
				Utils.openPageHander.post(new Runnable() {
					public void run() {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						if(httpReqInfo.isHomepageUseNet_)//首页提交表单的情况
						{
							
							ConnectURLEvent event = (ConnectURLEvent)httpReqInfo.pEvent_;
							HttpConnectModule.getInstance().aSend(1, event, context);
							
						}
						else
						{
				
							OpenLinkEvent event = (OpenLinkEvent)httpReqInfo.pEvent_;
							HttpConnectModule.getInstance().aSend(1, event, context);
						}					
		            	httpReqInfo.pEvent_ = null;
		            	
					}
				});
			
			}
			else if (specialCommand == EventObj.Command_Ajax) {
				GaeaRspEvent event = new GaeaRspEvent();
				event.dlgid_ = httpReqInfo.dlgid_;
				event.command_ = httpReqInfo.command_;
				event.pData_ = httpReqInfo.pData_;
				event.ct_ = -1;
				event.resultcode_ = 404;
				HttpConnectModule.getInstance().aSend(2, event, context);
			}
			Log.e("ForeGroundConnectManager.processHttpClientReq 6:" + e.getMessage());
		} finally {
			if (specialCommand != EventObj.Command_QueryLatestApp) {
				Utils.updatedProgressBar(5, 0, 0,
						context);
			}
			response_ = null;
			httpEntry_ = null;
			running = false;
		}
	}

	/**
	 * Both paths are made canonical, which resolves ".." and symbolic links, and a separator is
	 * added to the base. Without it, "/data/open" would also match "/data/openX/f". Canonicalizing
	 * can throw IOException, which the caller's catch handles.
	 */
	private static boolean isInsideDir(String baseDir, File file) throws IOException
	{
		String base = new File(baseDir).getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * Stops the worker after its current step and drops the singleton. Any requests still queued
	 * stay with the old instance.
	 */
	@Override
	public void handleExitAppEvent() 
	{
		isRunThread_ = false;
		fgInstance_ = null;
	}

	/**
	 * Adds to cancelConnection by dropping the singleton and closing the current body stream. The
	 * worker's blocked read then throws, and because cancelByuser is set it returns without an
	 * alert.
	 */
	public void cancelHttpRequest(Context context) {
		
		cancelConnection();
		running = false;
		isRunThread_ = false;
		fgInstance_ = null;

		if(is != null)
		{
			
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * Builds, but does not show, an indeterminate spinner with the tip title and the enter-app
	 * message. It is called inside a runnable on openPageHander, so the dialog is created on the
	 * UI thread.
	 */
	protected static Dialog onCreateDialog(Context context) {
		String RES_MSG_ENTERAPP = StringUtil.getResourceString("res_msg_enterapp", context);
		Dialog dialog = new ProgressDialog(context);
		((ProgressDialog) dialog).setIcon(R.drawable.msgbox_info);
		((ProgressDialog) dialog).setTitle(R.string.res_msg_tip);
		((ProgressDialog) dialog).setMessage(RES_MSG_ENTERAPP);
		((ProgressDialog) dialog).setIndeterminate(true);

		return dialog;
	}
}
