/*
 * Builds, sends and reads the client's HTTP POST requests through Apache HttpClient. A caller
 * fills the instance header map with addHttpHeader from an HttpReqInfo, builds a body with
 * addNormalHttpBody or addFileHttpBody, and then calls requestURL. requestURL copies the global
 * headers and the header map onto a new HttpPost, picks an SSL scheme or a proxy, and keeps the
 * reply for getResponse. Bodies are runs of key:value records, each ended by a zero byte, with
 * file bytes streamed in after matching ".filename" keys. getHttpReponseHead and getFileName read
 * the reply's headers, and the event handler methods here do nothing and return false.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.KeyValueList;
import com.welmerex.gaea.client.os.SettingInfo;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ConnectManager {

	/**
	 * Static and shared by every instance; this class uses it only to hand out transaction ids.
	 */
	public static HttpConnectModule pHttpConnectModule_ = HttpConnectModule.getInstance();
	/**
	 * Static counter that names the temporary upload files. addFileHttpBody uses the current value
	 * and then increments it, and resets it once it passes 100, so names run uploadfile0 to
	 * uploadfile100 and are then reused.
	 */
	private static int filenum = 0;
	/**
	 * Stored unchanged by the constructor and not read anywhere in this class.
	 */
	public int managerType_;

	// 常量
	public static final int CONNECTION_TIMEOUT = 15; // 连接超时15s
	/**
	 * Both timeouts are in seconds; the static block multiplies them by 1000, giving 15000 ms to
	 * connect and 45000 ms per socket read on the shared params.
	 */
	public static final int SO_TIMEOUT = 45; // 读取超时45s
	public static final int DownLoad = 0x01;
	public static final int BackGround = 0x02;
	public static final int ForeGround = 0x03;

	/**
	 * Created on the first https request and then reused by every instance, because the field is
	 * static.
	 */
	private static SSLSocketFactory socketFactory = null;
	// 成员变量
	public static HttpParams params = new BasicHttpParams();
	static {
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(params,
				CONNECTION_TIMEOUT * 1000);
		// params is static, so every client built from it, including the fresh ones made by
		// cancelConnection, gets these timeouts.
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT * 1000);
	}

	/**
	 * Replaced with a new client by cancelConnection, so this object can still send requests after
	 * a cancel.
	 */
	protected DefaultHttpClient mHttpClient = null;
	/**
	 * Set only while requestURL runs and nulled in its finally block, so cancelConnection can
	 * abort only a request that is still in flight.
	 */
	protected HttpPost postMethod = null;
	/**
	 * Reset to null at the start of each requestURL and kept afterwards, including for non-200
	 * replies, so callers read the reply through getResponse.
	 */
	protected HttpResponse response = null;

	/**
	 * Request headers. addHttpHeader clears and refills this map, and requestURL rewrites it and
	 * copies it onto the post, so addHttpHeader must run before each requestURL or the previous
	 * request's headers are sent again.
	 */
	protected HashMap<String, String> hashMap = null;

	/**
	 * Sets HTTP/1.1 on the static params, which changes them for every client that shares them,
	 * not only this one.
	 */
	public ConnectManager(int managerType) {
		managerType_ = managerType;
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		mHttpClient = new DefaultHttpClient(params);

		hashMap = new HashMap<String, String>(0);
	}

	/**
	 * Returns false here and does nothing with the event.
	 */
	public boolean handleHttpReqEvent(EventObj msg, Context context) {
		return false;
	}

	public boolean handleSubmitReqEvent(EventObj msg, Context context) {
		return false;
	}

	public boolean handleInterruptEvent(EventObj msg) {
		return false;
	}

	public void processHttpClientReq(HttpReqInfo httpReqInfo,
			Context context) {
	}

	public void handleExitAppEvent() {
	}

	/**
	 * Shuts down the current client's connections and builds a fresh client on the same params.
	 * The new client has a default scheme registry, but that is harmless because requestURL
	 * registers the https scheme again on every https call.
	 */
	public void cancelConnection() {
		if (mHttpClient != null) {
			mHttpClient.getConnectionManager().shutdown();
		}

		mHttpClient = new DefaultHttpClient(params);
		if (postMethod != null) {
			postMethod.abort();
		}
		postMethod = null;

	}

	/**
	 * Result codes: 0 once a reply arrives, whether or not its status is 200. The result is -1 if
	 * https scheme setup fails, or, when first is true, on protocol, timeout or other errors. It
	 * is -2 on any other interrupted I/O. When first is false, those protocol, timeout and other
	 * errors are rethrown.
	 */
	public int requestURL(String httpMethod, String url,
			Map<String, String> headers, HttpEntity httpbody,
			boolean first) throws ClientProtocolException,
			SocketTimeoutException, InterruptedIOException, Exception {
		response = null;
		HttpHost target = null;
		if (url.startsWith("https://")) {
			// The port comes from settings, with 443 passed to Utils.parseToInt as the default.
			int sslPort_ = Utils.parseToInt(Global.getOaSetInfo().sslPort_,
					443);
			try {
				if (socketFactory == null)
					socketFactory = SSLSocketFactory.getSocketFactory();
				Scheme sch = new Scheme("https", socketFactory, sslPort_);
				mHttpClient.getConnectionManager().getSchemeRegistry()
						.register(sch);
			} catch (Exception e) {
				// Returns before any request is built, so no headers are set and response stays
				// null.
				return -1;
			}

		} else {
			// 设置代理
			String proxyip = Global.getOaSetInfo().proxyip;
			int proxyport = Global.getOaSetInfo().proxyport;
			boolean proxyen = Global.getOaSetInfo().proxyenable;
			String model_ = Global.getGlobal().phoneModel_;
			// On the "wap" APN with these two model checks, the configured proxy is turned off.
			// Control then reaches the APN test below, which matches only "3gwap" or "uniwap", so
			// the request goes out with no proxy.
			if (Global.apnname != null
					&& "wap".equals(Global.apnname)
					&& ((model_ != null && model_.toUpperCase().contains(
							"MT810")) || "OMS1_5"
							.equalsIgnoreCase(model_))) {
				proxyen = false;
			}
			HttpHost proxy = null;
			// With a proxy, target is also set to the proxy host, so execute(target, post) sends
			// the request there. DEFAULT_PROXY is removed again in the finally block, so the next
			// request starts with no proxy.
			if (proxyen) {
				proxy = new HttpHost(proxyip, proxyport, "http");
				target = new HttpHost(proxyip, proxyport, "http");
				mHttpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
			} else if (Global.apnname != null
					&& Global.apnname.length() > 0
					&& (Global.apnname.equalsIgnoreCase("3gwap") || Global.apnname
							.equalsIgnoreCase("uniwap"))) {
				// The "3gwap" and "uniwap" APNs route through a fixed gateway host on port 80, in
				// the same way as a configured proxy.
				proxy = new HttpHost("10.0.0.172", 80, "http");
				target = new HttpHost("10.0.0.172", 80, "http");
				mHttpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);

			}
		}
		postMethod = new HttpPost(url);
		int returnvalue = 0;
		Log.i("post url=" + url);
		// Global headers go on first and the per-request map after them; addHeader appends, so a
		// name present in both is sent twice.
		for (Map.Entry<String, String> entry : ConnectUtil.getHeaderHashMap()
				.entrySet()) {
			postMethod.addHeader(entry.getKey(), entry.getValue());
		}
		// 设置HttpHeader
		hashMap = base64EncodeHttpHeard(hashMap);
		for (Map.Entry<String, String> entry : hashMap.entrySet()) {
			postMethod.addHeader(entry.getKey(), entry.getValue());
		}
		// 设置httpbody
		if (httpbody != null)
			postMethod.setEntity(httpbody);
		int status = 200;
		try {
			// The client keeps no cookies between requests, so the only cookie sent is the
			// "Cookie" header that addHttpHeader copies from the global settings.
			mHttpClient.setCookieStore(null);
			if (target != null) {
				response = mHttpClient.execute(target, postMethod);
			} else {
				response = mHttpClient.execute(postMethod);
			}
			status = response.getStatusLine().getStatusCode();

			// The method returns before the finally block's code is reached in control order, but
			// that block still runs; the caller can read the non-200 status from getResponse.
			if (status != HttpStatus.SC_OK) {
				return 0;
			}
		} catch (ClientProtocolException ce) {
			// On a first attempt the error is absorbed and -1 is returned so the caller can retry;
			// on a later attempt it is passed up.
			if (!first) {
				throw ce;
			}
			returnvalue = -1;
		} catch (SocketTimeoutException se) {
			if (!first) {
				throw se;
			}
			returnvalue = -1;
		} catch (InterruptedIOException ie) {
			// SocketTimeoutException extends InterruptedIOException, so the timeout catch above
			// must come first or timeouts would return -2.
			return -2;
		} catch (Exception e) {
			if (!first) {
				throw e;
			}
			returnvalue = -1;
		} finally {
			// Runs on every exit, including the early returns, so a stale post is never left for
			// cancelConnection to abort and the proxy setting never leaks into the next request.
			postMethod = null;
			mHttpClient.getParams().removeParameter(
					ConnRoutePNames.DEFAULT_PROXY);
		}
		return returnvalue;
	}

	/** 添加http Header */
	public void addHttpHeader(HttpReqInfo httpReqInfo) {
		// Clearing first means no header from the previous request survives into this one.
		int cmd = httpReqInfo.command_;
		hashMap.clear();
		if (Global.getGlobal().setCookie_ != null
				&& Global.getGlobal().setCookie_.length() > 0) {
			hashMap.put("Cookie", Global.getGlobal().setCookie_);
		}
		String msisDn = Global.getOaSetInfo().userPhoneNum_;
		String useName = Global.getOaSetInfo().userName_;
		String ec = Global.getOaSetInfo().ec_;

		// 添加模拟器imsi和msisdn的默认值
		try {
			// Turns the UTF-8 bytes into ISO-8859-1 characters one for one, so the header carries
			// the raw UTF-8 bytes. For example, two Chinese characters become six characters.
			msisDn = msisDn == null ? null : new String(msisDn.getBytes("UTF-8"), "ISO-8859-1");
			ec = ec == null ? null : new String(ec.getBytes("UTF-8"), "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// On a model whose name contains "sdk", an empty number is replaced by a fixed value, and
		// the same is done for imsi below.
		if ((msisDn == null || msisDn.length() == 0)
				&& Global.getGlobal().phoneModel_.toLowerCase()
						.contains("sdk")) {
			msisDn = "13000000004";
		}
		String imsi = Global.getGlobal().imsi_;
		// On a real device with no IMSI, loadIMSI is called with the top activity if there is one,
		// but this request's header still uses the value read just before.
		if (imsi == null || imsi.length() == 0) {
			if (Global.getGlobal().phoneModel_.toLowerCase().contains(
					"sdk")) {
				imsi = "100000000000004";
			} else {
				final Context context = AppActivityManager.getTopActivity();
				if (context != null) {
					Global.getGlobal().loadIMSI(context);
				}
			}
		}
		hashMap.put("imsi", imsi);
		hashMap.put("msisdn", msisDn);
		// userName_ must be non-null. A non-empty name is sent base64 encoded under "$name"; an
		// empty one is sent as an empty "name".
		if (useName.length() > 0) {
			hashMap.put("$name", Utils.base64Encode(useName));
		} else {
			hashMap.put("name", "");
		}
		if ((ec != null) && (ec.length() > 0)) {
			hashMap.put("ec", ec);
		}
		// gzip is requested for every command except GETAPP.
		if (cmd != EventObj.Command_Srvmng_App) {
			hashMap.put("Accept-Encoding", "gzip");
		}
		

		if (httpReqInfo.pushidentifier_ != null
				&& httpReqInfo.pushidentifier_.length() > 0) {
			hashMap.put("pushidentifier", httpReqInfo.pushidentifier_);
		}

		// Each case sets "cmd"; a command not listed gets no "cmd" header. Where putAll follows,
		// the caller's entries are added last and so replace any key already set, "cmd" included.
		switch (cmd) {
		case EventObj.Command_OpenUrl:
			hashMap.put("cmd", "URLREQ");
			putAll(hashMap,httpReqInfo.hashMap_);
			break;
		case EventObj.Command_Srvmng_List:
			hashMap.put("cmd", "GETAPPLIST");
			putAll(hashMap,httpReqInfo.hashMap_);
			break;
		case EventObj.Command_ExitPushProcess:
			hashMap.put("cmd", "EXITPUSHPROCESS");
			hashMap.put("appid", httpReqInfo.appid_);
			break;
		case EventObj.Command_Exit: {
			hashMap.put("Connection", "close");
			hashMap.put("cmd", "EXITCLIENT");
			break;
		}
		case EventObj.Command_Ajax:
			hashMap.put("cmd", "AJAXREQ");
			putAll(hashMap,httpReqInfo.hashMap_);
			break;
		// Resume logic, shared with the two zip cases below. If a cache record exists and its file
		// is longer than totalSize_, the file and the record are dropped and the download starts
		// over with no range header. Otherwise a range is asked from the current length, for
		// example 2048 cached bytes gives "bytes=2048-", and a missing file gives "bytes=0-". With
		// no record, any stray file at the md5-named path is deleted.
		case EventObj.Command_DownLoad: {
			hashMap.put("cmd", "DOWNLOAD");
			DownLoadDataInfo data = null;
			String urlKey = httpReqInfo.formData_.getValueByKey("url");
			data = DownLoadConnectManager.getInstance().getCacheFile(urlKey,
					"0");
			if (data != null) {
				File fi = new File(data.fileCachePath_);
				if (fi.exists() && fi.length() > data.totalSize_) {
					fi.delete();
					DownLoadConnectManager.getInstance().deleteData(urlKey);
				} else {
					StringBuffer s = new StringBuffer();
					s.append("bytes=");
					s.append(fi.length()).append('-');
					hashMap.put("range", s.toString());
				}
			} else {
				String path = EventObj.DOWNLOAD_CACHE_NORMALDIR
						+ Utils.md5(urlKey.toLowerCase()) + ".data";
				File fi = new File(path);
				if (fi.exists()) {
					fi.delete();
				}
			}

			putAll(hashMap,httpReqInfo.hashMap_);
			break;
		}
		case EventObj.Command_EngineUpdate: {
			hashMap.put("cmd", "DOWNLOAD");
			DownLoadDataInfo data = null;
			StringBuffer url = new StringBuffer(100);
			SettingInfo oaset = Global.getOaSetInfo();

			// The cache key is ip_, '_', port_, "gaeaclientdownload", '_' and the server version,
			// so each server and version pair has its own partial file.
			url.append(oaset.ip_).append('_').append(oaset.port_).append(
					"gaeaclientdownload").append('_').append(
					httpReqInfo.serverVersion_);
			String urlKey = url.toString();
			data = DownLoadConnectManager.getInstance().getCacheFile(urlKey,
					"1");
			if (data != null) {
				File fi = new File(data.fileCachePath_);
				if (fi.exists() && fi.length() > data.totalSize_) {
					fi.delete();
					DownLoadConnectManager.getInstance().deleteData(urlKey);
				} else {
					StringBuffer s = new StringBuffer();
					s.append("bytes=");
					s.append(fi.length()).append('-');
					hashMap.put("range", s.toString());
				}
			} else {
				String path = EventObj.DOWNLOAD_CACHE_CLIENTDIR
						+ Utils.md5(urlKey.toLowerCase()) + ".zip";
				File fi = new File(path);
				if (fi.exists()) {
					fi.delete();
				}
			}

			break;
		}
		case EventObj.Command_FormSubmit:
			hashMap.put("cmd", "FORMSUBMIT");
			hashMap.put("appid", httpReqInfo.appid_);
			break;
		case EventObj.Command_PreviewFile:
			hashMap.put("cmd", "PREVIEW");
			hashMap.put("appid", httpReqInfo.appid_);
			putAll(hashMap,httpReqInfo.hashMap_);
			break;
		case EventObj.Command_Srvmng_App: {
			hashMap.put("cmd", "GETAPP");

			DownLoadDataInfo data = null;
			StringBuffer url = new StringBuffer(100);
			SettingInfo oaset = Global.getOaSetInfo();
			String appid = httpReqInfo.hashMap_.getValueByKey("appid");
			// Same key layout as the engine update, with the appid from hashMap_ and the app
			// version in place of the fixed text and the server version.
			url.append(oaset.ip_).append('_').append(oaset.port_).append(
					appid).append('_').append(httpReqInfo.appVersion_);
			String urlKey = url.toString();
			data = DownLoadConnectManager.getInstance().getCacheFile(urlKey,
					"2");
			if (data != null) {
				File fi = new File(data.fileCachePath_);
				if (fi.exists() && fi.length() > data.totalSize_) {
					fi.delete();
					DownLoadConnectManager.getInstance().deleteData(urlKey);
				} else {
					StringBuffer s = new StringBuffer();
					s.append("bytes=");
					s.append(fi.length()).append('-');
					hashMap.put("range", s.toString());
				}
			} else {
				String path = EventObj.DOWNLOAD_CACHE_APPDIR
						+ Utils.md5(urlKey.toLowerCase()) + ".zip";
				File fi = new File(path);
				if (fi.exists()) {
					fi.delete();
				}
			}
			putAll(hashMap,httpReqInfo.hashMap_);
			break;
		}
		case EventObj.Command_GetClientVersion: {
			hashMap.put("cmd", "QUERYLATESTCLIENT");
			break;
		}
		case EventObj.Command_QueryLatestApp: {
			hashMap.put("cmd", "QUERYLATESTAPP");
			putAll(hashMap,httpReqInfo.hashMap_);
			break;
		}
		case EventObj.Command_ExitApp:{
			hashMap.put("cmd", "EXITAPP");
			hashMap.put("appid", httpReqInfo.appid_);
			break;
		}
		}
	}

	public static ByteArrayEntity addNormalHttpBody(HttpReqInfo httpReqInfo,
			Context context) {
		// The in-memory body is filled by getUpLoadBody, and the result is null when nothing was
		// written, so requestURL then sends no entity.
		ByteArrayOutputStream httpBody = new ByteArrayOutputStream();
		getUpLoadBody(httpBody, httpReqInfo, context);

		ByteArrayEntity reqEntity = null;
		if (httpBody != null && httpBody.size() > 0) {
			reqEntity = new ByteArrayEntity(httpBody.toByteArray());
			try {
				httpBody.close();
			} catch (IOException e) {
			}
		}

		return reqEntity;
	}

	public static FileEntity addFileHttpBody(HttpReqInfo httpReqInfo,
			Context context) {
		// The path uses the counter before the increment, so the first call writes uploadfile0.
		String uploadpath = Global.getFileRootPath()
				+ "data/tmp" + "/uploadfile" + (filenum++);
		if (filenum > 100) {
			filenum = 0;
		}
		File upfile = FileUtil.createFile(uploadpath);

		FileOutputStream httpBody = null;
		try {
			httpBody = new FileOutputStream(upfile);
			getUpLoadBody(httpBody, httpReqInfo, context);
		} catch (Exception e) {
		}
		if (httpBody != null) {
			try {
				httpBody.close();
			} catch (IOException e) {
			}
		}
		// Returned even if writing failed part way, so the file may hold a partial body; the
		// declared type is multipart/form-data, though the content is key:value records.
		FileEntity stream = new FileEntity(upfile, "multipart/form-data");
		return stream;
	}

	/**
	 * Writes in a fixed order: raw Ajax data plus a zero byte, then the preview fields, then
	 * formData_ fields, then file fields. An IOException in a field loop ends the whole body at
	 * that point.
	 */
	private static void getUpLoadBody(OutputStream httpBody,
			HttpReqInfo httpReqInfo, Context context) {
		try {
			if ((httpReqInfo.pData_ != null)
					&& (httpReqInfo.command_ == EventObj.Command_Ajax)) {
				httpBody.write(httpReqInfo.pData_);
				httpBody.write(0);
			}
		} catch (IOException e1) {
		}
		StringBuffer sb = new StringBuffer();
		try {
				// Preview fields are collected as key:value\0 text in sb and written only at the
				// end of this block, so any submitFormEvent_ fields written directly below come
				// first in the body. "datatype:1" is always included.
				if (EventObj.Command_PreviewFile == httpReqInfo.command_) {
					KeyValueList hashMap_ = httpReqInfo.hashMap_;
					String url = hashMap_.getValueByKey("url"); 
					sb.append("url");
					sb.append(":").append(url).append('\0');
					
					String pagenum = hashMap_.getValueByKey("pagenum"); 
					if(pagenum!=null&&pagenum.length()>0){
						sb.append("pagenum");
						sb.append(":").append(pagenum).append('\0');
					}
					
					String md5 = hashMap_.getValueByKey("md5"); 
					if(md5!=null&&md5.length()>0){
						sb.append("md5");
						sb.append(":").append(md5).append('\0');
					}

					String type = hashMap_.getValueByKey("type"); 
					if(type!=null&&type.length()>0){
						sb.append("type");
						sb.append(":").append(type).append('\0');
					}
					sb.append("datatype");
					sb.append(":").append("1").append('\0');
					
					String path = hashMap_.getValueByKey("path"); 
					if(path!=null&&path.length()>0){
						sb.append("path");
						sb.append(":").append(path).append('\0');
					}

					if (httpReqInfo.submitFormEvent_ != null) {

						if ((httpReqInfo.submitFormEvent_.formData_ != null)
								&& (httpReqInfo.submitFormEvent_.formData_.size() > 0)) {
								int size = httpReqInfo.submitFormEvent_.formData_.size();
								for (int i = 0; i < size; i++) {
									// "$" is escaped before ":" so the "$colon" it inserts is not
									// escaped again. For example, "a:b$" becomes
									// "a$colonb$dollar".
									String key = httpReqInfo.submitFormEvent_.formData_
											.getKey(i).replace("$", "$dollar")
											.replace(":", "$colon");
									try {
										try {
											httpBody.write(key.getBytes("UTF-8"));
										} catch (Exception e) {
											httpBody.write(key.getBytes());
										}
										httpBody.write(':');
										try {
											// The value is trimmed only in the UTF-8 path; the
											// fallback writes it untrimmed in the default charset.
											httpBody.write(httpReqInfo.submitFormEvent_.formData_
													.getValue(i).trim()
													.getBytes("UTF-8"));
										} catch (Exception e) {
											httpBody.write(httpReqInfo.submitFormEvent_.formData_
													.getValue(i).getBytes());
										}
										httpBody.write(0);
									} catch (IOException e) {
										return;
									}
								}
						}
						if ((httpReqInfo.submitFormEvent_.formData_ != null)
								&& (httpReqInfo.submitFormEvent_.formData_.size() > 0)) {
								// The check is on formData_ but the loop runs over
								// specialFormData_, so file fields are written only when there are
								// normal form fields too.
								int size = httpReqInfo.submitFormEvent_.specialFormData_
										.size();
								for (int i = 0; i < size; i++) {
									String fileKey = httpReqInfo.submitFormEvent_.specialFormData_
											.getKey(i);

									if (fileKey != null) {
										// indexOf must be above 0, so the key needs a non-empty
										// prefix; a key that begins with ".filename" is skipped.
										int indexOf = fileKey
												.indexOf(".filename");
										try {
										if (indexOf > 0) {
											String ID = fileKey.substring(0, fileKey
													.indexOf(".filename"));
											String IDFN = httpReqInfo.submitFormEvent_.specialFormData_
													.getValue(i);
											try {
												httpBody.write(fileKey
														.getBytes("UTF-8"));
											} catch (Exception e) {
												httpBody.write(fileKey.getBytes());
											}
											httpBody.write(':');
											try {
												httpBody.write(IDFN.getBytes("UTF-8"));
											} catch (Exception e) {
												httpBody.write(IDFN.getBytes());
											}
											httpBody.write(0);
											// Scans forward from i for a ".data" key with the same
											// prefix whose value contains the file name, then
											// writes that key, ':', the file bytes and a zero
											// byte, and stops at the first match. For example,
											// "f1.filename"="a.jpg" pairs with
											// "f1.data"="/sdcard/a.jpg".
											for (int j = i; j < size; j++) {
												String dataKey = httpReqInfo.submitFormEvent_.specialFormData_
														.getKey(j);
												if (dataKey != null
														&& dataKey.toString()
																.indexOf(
																		".data") > 0) {
													String ID1 = dataKey
															.toString()
															.substring(
																	0,
																	dataKey
																			.toString()
																			.indexOf(
																					".data"));
	
													String ID1FN = httpReqInfo.submitFormEvent_.specialFormData_
															.getValue(j);
													if (ID.equals(ID1)
															&& ID1FN != null
															&& (ID1FN
																	.contains(IDFN))) {
	
														try {
														
															httpBody.write(dataKey
																	.toString()
																	.getBytes(
																			"UTF-8"));
														} catch (Exception e) {
															httpBody.write(dataKey
																	.toString()
																	.getBytes());
														}
														httpBody.write(':');
														InputStream is = FileUtil
																.getFileInputStream(
																		ID1FN,
																		context);
														// If the file can't be opened, the record still ends
														// with a zero byte, so the receiver sees an empty
														// value.
														if (is != null) {
															byte[] buf = new byte[1024];
															int hasRead = 0;
															while ((hasRead = is
																	.read(buf)) != -1) {
																httpBody
																		.write(buf,
																				0,
																				hasRead);
															}
															httpBody
																	.write((byte) 0);
														} else {
															httpBody
																	.write((byte) 0);
														}
	
														break;
													}
												}
	
											}
										}
										} catch (IOException e) {
											return;
										}
									}
	
								}
						}
					} else {
						// Without a submit event, method defaults to 1 and charset to GB2312 when
						// hashMap_ lacks them.
						String method = hashMap_.getValueByKey("method"); 
						if(method!=null&&method.length()>0){
							sb.append("method");
							sb.append(":").append(method).append('\0');
						}else{
							sb.append("method");
							sb.append(":").append(1).append('\0');
						}
						
						String charset = hashMap_.getValueByKey("charset"); 
						if(charset!=null&&charset.length()>0){
							sb.append("charset");
							sb.append(":").append(charset).append('\0');
						}else{
							sb.append("charset");
							sb.append(":").append("GB2312").append('\0');
						}
						
						
						String filename = hashMap_.getValueByKey("filename"); 
						if(filename!=null&&filename.length()>0){
							sb.append("filename");
							sb.append(":").append(filename).append('\0');
						}

			    	}
					httpBody.write(sb.toString().getBytes("UTF-8"));
				}
		} catch (Exception e) {
			// If the UTF-8 write throws, sb is written again in the default charset.
			try {
				httpBody.write(sb.toString().getBytes());
			} catch (Exception e2) {
			}
		}

		// Same escaping and layout as the submit-event fields above: key, ':', trimmed UTF-8
		// value, zero byte.
		if ((httpReqInfo.formData_ != null)
				&& (httpReqInfo.formData_.size() > 0)) {
				int size = httpReqInfo.formData_.size();
				for (int i = 0; i < size; i++) {
					String key = httpReqInfo.formData_.getKey(i).replace("$",
							"$dollar").replace(":", "$colon");
					try {
						try {
							httpBody.write(key.getBytes("UTF-8"));
						} catch (Exception e) {
							httpBody.write(key.getBytes());
						}
						httpBody.write(':');
						try {
							httpBody.write(httpReqInfo.formData_.getValue(i)
									.trim().getBytes("UTF-8"));
						} catch (Exception e) {
							httpBody.write(httpReqInfo.formData_.getValue(i)
									.getBytes());
						}
						httpBody.write(0);
					} catch (IOException e) {
						return;
					}
				}
		}
		if ((httpReqInfo.formData_ != null)
				&& (httpReqInfo.formData_.size() > 0)) {
				// Same pairing of ".filename" and ".data" keys as above, run over the request's
				// own specialFormData_.
				int size = httpReqInfo.specialFormData_.size();
				for (int i = 0; i < size; i++) {
					String fileKey = httpReqInfo.specialFormData_.getKey(i);

					if (fileKey != null) {
						int indexOf = fileKey.indexOf(".filename");
						try {
						if (indexOf > 0) {
							String ID = fileKey.substring(0, fileKey
									.indexOf(".filename"));
							String IDFN = httpReqInfo.specialFormData_
									.getValue(i);
							try {
								httpBody.write(fileKey.getBytes("UTF-8"));
							} catch (Exception e) {
								httpBody.write(fileKey.getBytes());
							}
							httpBody.write(':');
							try {
								httpBody.write(IDFN.getBytes("UTF-8"));
							} catch (Exception e) {
								httpBody.write(IDFN.getBytes());
							}
							httpBody.write(0);
							for (int j = i; j < size; j++) {
								String dataKey = httpReqInfo.specialFormData_
										.getKey(j);
								if (dataKey != null
										&& dataKey.toString().indexOf(".data") > 0) {
									String ID1 = dataKey.toString().substring(
											0,
											dataKey.toString().indexOf(".data"));

									String ID1FN = httpReqInfo.specialFormData_
											.getValue(j);
									if (ID.equals(ID1) && ID1FN != null
											&& (ID1FN.contains(IDFN))) {

										try {
											httpBody.write(dataKey.toString()
													.getBytes("UTF-8"));
										} catch (Exception e) {
											httpBody.write(dataKey.toString()
													.getBytes());
										}
										httpBody.write(':');
										InputStream is = FileUtil
												.getFileInputStream(ID1FN,
														context);
										if (is != null) {
											byte[] buf = new byte[1024];
											int hasRead = 0;
											while ((hasRead = is.read(buf)) != -1) {
												httpBody.write(buf, 0, hasRead);
											}
											httpBody.write((byte) 0);
										} else {
											httpBody.write((byte) 0);
										}

										break;
									}
								}

							}
						}
						} catch (IOException e) {
							return;
						}
					}

				}
		}

	}



	public static short getTransactionId() {
		return pHttpConnectModule_.getTransactionId();
	}

	public HttpResponse getResponse() {
		return response;
	}

	/** 获得服务器返回头内容 */
	public HashMap<String, String> getHttpReponseHead(
			HttpResponse response) {
		// A header name that appears more than once keeps only its last value.
		HashMap<String, String> hm = new HashMap<String, String>();
		Header[] headers = response.getAllHeaders();
		for (int i = 0, hsz = headers.length; i < hsz; i++) {
			hm.put(headers[i].getName(), headers[i].getValue());
		}
		return hm;
	}

	/**
	 * 从Http中获取文件名
	 */
	public String getFileName(HashMap<String,String> headers,String attachname,int cmd){
		// For an engine update, the whole header value is base64 decoded when there is no
		// attachname; otherwise attachname is used unless it ends with "TEMP.DATA". The result is
		// then put under data/tmp/.
		String savaFilename=headers.get("Content-Disposition");
		if (savaFilename != null && savaFilename.length() > 0) {
			if(cmd==EventObj.Command_EngineUpdate){
				if(attachname==null||attachname.length()==0){
					savaFilename=Utils.base64Decode(savaFilename);
				}else{
					if (!attachname.endsWith("TEMP.DATA")) {
						savaFilename=attachname;
					}
				}
				if(!savaFilename.startsWith("data/tmp/")){
					savaFilename = "data/tmp/"+savaFilename;
				}
			}else{
				// If "filename=" is absent, index becomes -1 + 9 = 8, so the substring starts at
				// the header value's ninth character.
				int index = savaFilename.indexOf("filename=");
				index += "filename=".length();
				
				if (attachname.endsWith("TEMP.DATA")) {
					savaFilename = savaFilename.substring(index);
					// Spaces are turned back into '+' before decoding, because a '+' in base64
					// text can arrive as a space.
					savaFilename = Utils.base64Decode(savaFilename.replace(' ', '+'));
				} else {
					if (!savaFilename.startsWith("data/download/")) {
						savaFilename = "data/download/" + savaFilename;
					}
				}
			}
			// A null decode or any ".." path segment falls back to the fixed appinfo.zip path, so
			// a header can't place the file outside the target folders.
			if (savaFilename == null || hasParentSegment(savaFilename)) {
				savaFilename = "\\data\\tmp\\appinfo.zip";
			}

		} else {
			savaFilename = "\\data\\tmp\\appinfo.zip";
		}
		return savaFilename;
	}
	
	
	private static boolean hasParentSegment(String name) {
		// Splits on both '/' and '\' and trims each part, so " .. " between separators also
		// counts.
		for (String part : name.split("[/\\\\]")) {
			if ("..".equals(part.trim())) {
				return true;
			}
		}
		return false;
	}

	private void putAll(HashMap<String, String> map,
			KeyValueList nv) {
		// Entries are added in list order, so a later duplicate key replaces an earlier one and
		// also any value already in map.
		int size = nv.size();
		for (int i = 0; i < size; i++) {
			map.put(nv.getKey(i), nv.getValue(i));
		}
	}
	
	

	/**
	 * 对url、filename请求头字段的值做base64编码，放入$url字段。
	 */
	private HashMap<String, String> base64EncodeHttpHeard(
			HashMap<String, String> hHashMap) {
		// A "filename" entry is also encoded into "$url", and it replaces an encoded url when both
		// keys are present.
		if (hHashMap.containsKey("url")) {
			String key = "$url";
			String value = Utils.base64Encode(hHashMap.get("url"));
			hHashMap.remove("url");
			hHashMap.put(key, value);
		}
		if (hHashMap.containsKey("filename")) {
			String key = "$url";
			String value = Utils.base64Encode(hHashMap.get("filename"));
			hHashMap.remove("url");
			hHashMap.put(key, value);
		}
		return hHashMap;
	}

}
