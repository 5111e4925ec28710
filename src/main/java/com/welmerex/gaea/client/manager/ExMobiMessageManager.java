package com.welmerex.gaea.client.manager;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.core.conn.ConnectManager;
import com.welmerex.gaea.client.core.conn.HttpReqInfo;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.SubmitFormEvent;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xpush.manager.Services;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

/**
 * Handles a pushed form document (built by xpush DocShow from its metainfo.xml): sends the form to
 * the app server as a form submit (FORMSUBMIT), keeps the reply page as a push message and
 * announces it with the "tonotification" broadcast, whose notification opens that page in its
 * app.
 */
public class ExMobiMessageManager extends ConnectManager {

	public ExMobiMessageManager() {
		super(ConnectManager.BackGround);
	}

	/**
	 * Runs on its own thread, since DocShow may call it on the main thread. A failed request or a
	 * reply that is not a page stores nothing.
	 */
	public void handleHttpReqEvent(final SubmitFormEvent event, final Context context,
			final String title, final String cookie, final String docType, final long docId,
			final String updated, final String channelId) {
		new Thread() {
			public void run() {
				sendForm(event, context, title, cookie, docType, docId, updated, channelId);
			}
		}.start();
	}

	private void sendForm(SubmitFormEvent event, Context context, String title, String cookie,
			String docType, long docId, String updated, String channelId) {
		// The push service process may not have loaded the settings yet.
		if (Global.getOaSetInfo() == null) {
			Global.getGlobal().init(context, 0, false);
		}
		HttpReqInfo reqInfo = new HttpReqInfo();
		reqInfo.command_ = EventObj.Command_FormSubmit;
		reqInfo.appid_ = event.appId_;
		reqInfo.formData_ = event.formData_;
		reqInfo.specialFormData_ = event.specialFormData_;
		reqInfo.pushidentifier_ = event.pushidentifier_;
		addHttpHeader(reqInfo);
		ByteArrayEntity body = addNormalHttpBody(reqInfo, context);
		String url = Global.getServerUrl(null);
		try {
			// One retry, as the other managers do.
			int res = requestURL("post", url, null, body, true);
			if (res != 0) {
				res = requestURL("post", url, null, body, false);
			}
			HttpResponse response = getResponse();
			if (res != 0 || response == null
					|| response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.e("pushed form: form request failed, result " + res);
				return;
			}
			HashMap<String, String> headers = getHttpReponseHead(response);
			// Only a page (content type 1) becomes a message.
			if (Utils.getContentType(headers.get("Content-Type")) != 1) {
				Log.e("pushed form: reply is not a page: " + headers.get("Content-Type"));
				return;
			}
			byte[] data = EntityUtils.toByteArray(response.getEntity());
			String encoding = headers.get("Content-Encoding");
			if (data != null && encoding != null && encoding.length() > 0) {
				data = FileUtil.gzipDecode(data);
			}
			if (data == null) {
				Log.e("pushed form: empty or undecodable reply");
				return;
			}
			// Decoded like the pages DataManagerModule opens.
			String xhtml = new String(data);
			int maxid = Services.docMng.addMessage(event.appId_, xhtml, title, cookie, docType,
					docId, updated, channelId, event.pushidentifier_);

			Intent notify = new Intent(context.getApplicationInfo().packageName
					+ "com.fh.xpush.tonotification");
			notify.setPackage(context.getPackageName());
			notify.putExtra("maxid", maxid);
			notify.putExtra("title", title);
			notify.putExtra("cookie", cookie);
			context.sendBroadcast(notify);
		} catch (Exception e) {
			Log.e("pushed form: " + e.getMessage());
		}
	}
}
