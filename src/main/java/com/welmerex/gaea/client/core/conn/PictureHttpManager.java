/*
 * Downloads one picture by POSTing to the configured server URL with device and user headers and a
 * body naming the picture URL, then saves the reply to a timestamped .png under data/tmp.
 * processHttpClientReq builds a fresh client on each call from the shared timeout parameters. It
 * chooses HTTPS registration or an HTTP proxy, adds the headers from getHttpHeader, sends the body
 * and writes the entity to a file, gunzipping it when a Content-Encoding header is present. It
 * returns the file path, or null on an empty server URL, a non-200 status, a rejected content type
 * or an exception.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class PictureHttpManager {

	/**
	 * These statics are reassigned on every processHttpClientReq call and hold the objects of the
	 * latest call.
	 */
	private static DefaultHttpClient m_httpClient = null;
	
	private static HttpPost m_postMethod = null;

	private static HttpResponse m_httpResponse = null;

	private static HttpEntity m_httpEntry = null;
	
	/**
	 * Shared by every client this class creates; the static block below sets its timeouts and
	 * protocol version.
	 */
	static final HttpParams m_httpParameters = new BasicHttpParams();
	
	private PictureHttpManager() {
		
	}

	static {
		// 15 seconds to connect and 10 seconds of socket inactivity before a read fails; requests
		// go out as HTTP/1.0.
		HttpConnectionParams.setConnectionTimeout(m_httpParameters, 15 * 1000);
		HttpConnectionParams.setSoTimeout(m_httpParameters, 10 * 1000);
		HttpProtocolParams.setVersion(m_httpParameters, HttpVersion.HTTP_1_0);
	}
	public static String processHttpClientReq(HttpReqInfo httpReqInfo, int index,Context context) {
		HttpHost proxy = null;
		String picUrl = null;
		// A new client is built per call, and the finally block shuts its connection manager down.
		m_httpClient = new DefaultHttpClient(m_httpParameters);
		String url = Global.getServerUrl(null);
		// picUrl is still null here, so an empty or missing server URL returns null.
		if (url == null || "".equals(url)) {
			return picUrl;
		}
		if (url.startsWith("https://")) {
			// 注册 https
			int scheme_port = Utils.parseToInt(Global.getOaSetInfo().sslPort_, 443);
			// The port comes from sslPort_, with 443 passed as the fallback. If registering the
			// scheme throws, the method logs and returns null.
			try {
				Scheme sch = new Scheme(
							"https",
							SSLSocketFactory.getSocketFactory(), scheme_port);
				m_httpClient.getConnectionManager().getSchemeRegistry().register(sch);
			} catch (Exception e) {
				Log.e("HttpManager.processHttpClientReq 1:"+e.getMessage());
				return null;
			}
		} else {
			String proxyip = Global.getOaSetInfo().proxyip;
			int proxyport = Global.getOaSetInfo().proxyport;
			boolean proxyen = Global.getOaSetInfo().proxyenable;
			// wap
			String model_ =Global.getGlobal().phoneModel_;	
			// On the "wap" APN with either of the two listed phone models, the configured proxy is
			// turned off.
			if (Global.apnname!= null && "wap".equals(Global.apnname)&& ( (model_ !=null && model_.toUpperCase().contains("MT810"))	|| "OMS1_5".equalsIgnoreCase(model_))) {
				proxyen = false;
			}
			if (proxyen) {
				proxy = new HttpHost(proxyip, proxyport, "http");
				m_httpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
			} else if (Global.apnname != null && Global.apnname.length() > 0 && (Global.apnname.equalsIgnoreCase("3gwap") || Global.apnname.equalsIgnoreCase("uniwap"))) {
				// With no configured proxy, the 3gwap and uniwap APNs (matched ignoring case)
				// route through this fixed host on port 80.
				proxy = new HttpHost("10.0.0.172", 80, "http");
				m_httpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
		}
		// The POST goes to the server URL; the picture's own URL travels in the body.
		m_postMethod = new HttpPost(url);
		
		//获取头信息
		HashMap<String, String> hm = getHttpHeader(httpReqInfo);
		if (hm != null) {
			//设置头信息
			Iterator<java.util.Map.Entry<String, String>> iter2 = hm.entrySet()
					.iterator();
			while (iter2.hasNext()) {
				Map.Entry<String, String> entry2 = iter2
						.next();
				m_postMethod.addHeader(entry2.getKey(), entry2.getValue());
			}
			try {
				// Each field is "name:value" followed by a zero byte, e.g.
				// "url:<picUrl>\0method:1\0charset:GB2312\0". If building it throws, the trace is
				// printed and the POST is sent without this entity.
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				body.write("url:".getBytes());
				body.write(httpReqInfo.picUrl.getBytes());
				body.write(0);
				body.write("method:".getBytes());
				body.write("1".getBytes());
				body.write(0);
				body.write("charset:".getBytes());
				body.write("GB2312".getBytes());
				body.write(0);
				m_postMethod.setEntity(new ByteArrayEntity(body.toByteArray()));
			} catch (Exception e) {
				e.printStackTrace();
			}
 
			String fileRootPath = Global.getFileRootPath();
			// Named by the current time in milliseconds, so two calls in the same millisecond
			// would write the same file.
			String imgFileName = fileRootPath + "data/tmp" + "/"
					+ System.currentTimeMillis() + ".png";		
					
			InputStream ins = null;
			try {
				m_httpClient.setCookieStore(null);
				if(proxy !=null){
					// When a proxy was chosen, it is passed as the host argument to execute.
					m_httpResponse = m_httpClient.execute(proxy, m_postMethod);
				}
				else{
					m_httpResponse = m_httpClient.execute(m_postMethod);
				}		
				// Any status other than 200 skips the download and returns null.
				if (m_httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					m_httpEntry = m_httpResponse.getEntity();
					// 获取接受数据
					HashMap<String, String> hm_http = getHttpReponseHead(m_httpResponse);
					// Lookups are by exact header name, since the map is a case-sensitive HashMap
					// keyed by the names as received.
					String content_encoded = hm_http
							.get("Content-Encoding");
					int content_type = Utils.getContentType(hm_http
							.get("Content-Type"));
					// These content type codes return null with no file written; the finally block
					// still shuts the client down.
					if ((content_type == -1) || (content_type == 6)
							|| (content_type == 1)) {
						return null;
					}		
					// Any non-empty Content-Encoding value leads to gzip decoding into
					// imgFileName, whose path is returned at once.
					if (content_encoded != null && content_encoded.length() > 0) {
						
						ins = m_httpEntry.getContent();
						String imgPath = imgFileName;
						FileUtil.gzipDecode(ins, imgPath, 9, null, 0, 0);
						ins.close();
						return imgFileName;
					}
					
					// 获取数据
					String path = fileRootPath + "data/tmp" + "/"
							+ System.currentTimeMillis() + ".png";
					ins = m_httpEntry.getContent();
					FileUtil.writeFileInputStream(ins, path);
					ins.close();
					picUrl = path;
				}
			} catch (ClientProtocolException e) {
				// Both failure kinds are only logged, and picUrl stays null.
				Log.e("PictureHttpManager: http connect Failed" + e.getMessage());
			} catch (IOException e) {
				Log.e("PictureHttpManager: http IOException " + e.getMessage());
			}finally {
				// Runs on every path out of the try, including the early returns.
				m_httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
				m_httpClient.getConnectionManager().shutdown();
			}
		}
		return picUrl;
	}

	

	private static HashMap<String, String> getHttpHeader(HttpReqInfo httpReqInfo) {
		// A new map is built on every call, so one request's values never leak into another.
		HashMap<String, String> hashMap = new HashMap<String, String>();

		String imsi = Global.getGlobal().imsi_;
		// A null or empty IMSI gets a placeholder only on an emulator, i.e. when the phone model
		// contains "sdk"; otherwise it stays as it was. The phone number below is handled the same
		// way.
		if (imsi == null || imsi.length() == 0) {
			//若是模拟器测试 模拟数据
			if (Global.getGlobal().phoneModel_.toLowerCase().contains("sdk")) {
				imsi = "100000000000004";
			}
		}

		String esn = Global.getGlobal().imei_;
		if (esn == null || esn.length() == 0) {
			esn = "s00000000000004";
		}

		String msisDn = Global.getOaSetInfo().userPhoneNum_;
		if (msisDn == null || msisDn.length() == 0) {
			//若是模拟器测试 模拟数据
			if (Global.getGlobal().phoneModel_.toLowerCase().contains("sdk")) {
				msisDn = "13000000004";
			}
		}

		String useName = Global.getOaSetInfo().userName_;
		String ec = Global.getOaSetInfo().ec_;

		String osVersion = Global.getGlobal().osVersion_;
		String softversion = Global.getGlobal().softVersion_;
		String platFormId = Global.getGlobal().getPhoneModel();
		String seriesNum = Global.getGlobal().seriesNum_;
		
		String screenWidth = String.valueOf(Global.screenWidth_);
		String screenHeight = String.valueOf(Global.screenHeight_);

		try {//为了处理msisDn和ec出现中文值时乱码
			// Each UTF-8 byte becomes one ISO-8859-1 char, so the header carries the raw UTF-8
			// bytes. For example, one Chinese character of 3 UTF-8 bytes becomes 3 chars.
			msisDn = msisDn == null ? null : new String(msisDn.getBytes("UTF-8"), "ISO-8859-1");
			ec = ec == null ? null : new String(ec.getBytes("UTF-8"), "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		hashMap.put("User-Agent", "GAEA-Client");
		hashMap.put("Accept-Encoding", "gzip");
		hashMap.put("Connection", "keep-alive");
		// A Cookie header is added only when a non-empty cookie is held in Global.
		if (Global.getGlobal().setCookie_ != null
				&& Global.getGlobal().setCookie_.length() > 0) {
			hashMap.put("Cookie", Global.getGlobal().setCookie_);
		}
		hashMap.put("imsi", imsi);//手机的imsi号
		hashMap.put("esn", esn);//手机的IMEI号
		hashMap.put("msisdn", msisDn);//手机号码	
		//对账号进行 BASE64 处理
		if (useName.length() > 0) {
			// A non-empty user name goes base64-encoded under "$name"; an empty one sends an empty
			// "name". userName_ must not be null.
			hashMap.put("$name", Utils.base64Encode(useName));
		} else {
			hashMap.put("name", "");
		}

		if (ec != null && ec.length() > 0) {
			hashMap.put("ec", ec);
		}
		
		hashMap.put("os", "android");
		hashMap.put("osversion", osVersion);
		hashMap.put("platformid", platFormId);
		hashMap.put("clientid", "gaeaclient-android-" + seriesNum);
		hashMap.put("clientversion", softversion);
		
		hashMap.put("screenwidth", screenWidth);
		hashMap.put("screenheight", screenHeight);

		if (httpReqInfo.pushidentifier_.length() > 0) {
			hashMap.put("pushidentifier", httpReqInfo.pushidentifier_);
		}

		//命令 URLREQ or DOWNLOAD
		if (httpReqInfo.command_ == EventObj.Command_OpenUrl) {
			// Only the open-URL and download commands set "cmd"; other commands send no cmd
			// header.
			hashMap.put("cmd", "URLREQ");
		}
		if (httpReqInfo.command_ == EventObj.Command_DownLoad) {
			hashMap.put("cmd", "DOWNLOAD");
		}
		hashMap.put("appid", httpReqInfo.appid_);
		return hashMap;
	}
	
	/**
	 * 获取http请求返回的头信息
	 * 
	 * @param response
	 */
	public static HashMap<String, String> getHttpReponseHead(HttpResponse response) {
		// If a header name repeats, later values overwrite earlier ones, so the last one wins.
		HashMap<String, String> hm = new HashMap<String, String>();
		Header[] headers = response.getAllHeaders();
		for (int i = 0; i < headers.length; i++) {
			hm.put(headers[i].getName(), headers[i].getValue());
		}
		return hm;
	}

}
