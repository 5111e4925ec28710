package com.welmerex.xloc.http;

import android.os.Handler;
import android.os.Message;

import com.welmerex.xloc.http.event.ReqEvt;
import com.welmerex.xloc.http.event.RspEvt;
import com.welmerex.xloc.location.Log;
import com.welmerex.xloc.model.LocTaskInfo;
import com.welmerex.xloc.model.XLocConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request to the location server (LocTaskInfo.getServerUrl(),
 * http://ip:port/services/xLocService) as an HTTP POST of the request's XML
 * (Content-Type text/xml; charset=UTF-8; the documents are described in the event classes), with
 * the settings' timeout in seconds for connecting and for reading. The reply goes to the handler:
 * what = the request's message type, arg1 = RESULT_OK (2001) with obj = the parsed reply, or
 * RESULT_FAIL when the server could not be reached, answered other than 200, or sent no
 * readable reply (obj null).
 */
public class HttpThread extends Thread {
	public static final int RESULT_OK = 2001;
	public static final int RESULT_FAIL = 2002;

	private final Handler handler;
	private final ReqEvt request;

	public HttpThread(Handler handler, ReqEvt request) {
		this.handler = handler;
		this.request = request;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage(request.getMsgType());
		msg.arg1 = RESULT_FAIL;
		String url = LocTaskInfo.getServerUrl();
		if (url.length() == 0) {
			Log.debugMessage("定位服务器地址未设置");
		} else {
			try {
				String body = post(url, request.toXml());
				RspEvt rsp = request.createRsp();
				if (body != null && rsp.parse(body)) {
					msg.arg1 = RESULT_OK;
					msg.obj = rsp;
				} else {
					Log.debugMessage("定位服务器返回无效: " + body);
				}
			} catch (Exception e) {
				Log.debugMessage("和定位服务器通信失败: " + e.getMessage());
			}
		}
		handler.sendMessage(msg);
	}

	/**
	 * The reply body, or null when the status is not 200.
	 */
	private String post(String url, String xml) throws Exception {
		XLocConfig config = LocTaskInfo.getConfigInfo();
		int timeout = (config != null && config.timeout > 0 ? config.timeout : 15) * 1000;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			byte[] data = xml.getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream os = conn.getOutputStream();
			try {
				os.write(data);
			} finally {
				os.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				while ((n = is.read(b)) > 0) {
					buf.write(b, 0, n);
				}
				return new String(buf.toByteArray(), "UTF-8");
			} finally {
				is.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
