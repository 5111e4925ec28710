/*
 * Performs blocking HTTP GET and POST requests through Apache HttpClient and returns each result
 * as a WebResponse, with the body either decoded as a UTF-8 string or streamed to a temporary file
 * under the xpush folder of the app's file root. Each call builds its own client, picks a proxy
 * from Global.getOaSetInfo() or from the APN name, copies the response headers under lower-cased
 * names, and shuts the client down in finally. Another thread may call cancel(), which stores a
 * code, aborts the request recorded in ggetMethod or postMethod, and makes later results report
 * that code. Network failures become fixed status codes instead of exceptions, and doGet can retry
 * connection failures by calling itself.
 */
package com.welmerex.xpush.framework.network;

import android.util.Log;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.xpush.valueobj.WebResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

public class Ajax {

	/**
	 * Static, so it is shared by every instance; doGet clears it in finally whenever the URL ends
	 * with "/xpush/poll".
	 */
	public static boolean isPollConnetted = false;
	
	/**
	 * Once cancel() sets this it is never reset, so every later doGet or doPost on this instance
	 * returns gcancelCode before connecting.
	 */
	private boolean canceled = false;
	private DefaultHttpClient httpClient = null;
	/**
	 * Holds the GET in progress so that cancel() on another thread can abort it; doGet clears it
	 * in finally.
	 */
	private HttpGet ggetMethod = null;
	/**
	 * Holds the POST in progress so that cancel() can abort it; doPost clears it in finally.
	 */
	private HttpPost postMethod = null;
	/**
	 * Reported as statusCode for canceled requests, and for GET URLs without a host, until
	 * cancel() stores another value.
	 */
	private int gcancelCode = 1002;
	
	public Ajax() {
		super();
	}
	
	/**
	 * Only the first call has any effect, so later calls keep the first code. Aborting makes a
	 * blocked execute or read on the other thread throw, and the request method then reports
	 * gcancelCode. Any exception from abort is ignored.
	 */
	public void cancel(int cancelCode) {
		if (!this.canceled) {
			gcancelCode = cancelCode;
			this.canceled = true;
			try {
				if (ggetMethod != null) {
					ggetMethod.abort();
				}
				if (postMethod != null) {
					postMethod.abort();
				}
			} catch (Exception eg) {
				eg.getMessage();
			}
			if (this.httpClient != null) {
				this.httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
				this.httpClient.getConnectionManager().shutdown();
			}
		}
	}


	/**
	 * headers must not be null, and its entries are added in iteration order. time counts
	 * 30-second retries after a 1001 result; with time 2 there are two retries, and if the last
	 * still gives 1001, one more attempt follows an hour later.
	 */
	public WebResponse doGet(String url, LinkedHashMap<String, String> headers, boolean saveFile, int time) {
		WebResponse webResponse = null;

		HttpParams params = new BasicHttpParams();

		// Allows 60 s to connect and 120 s without data while reading.
		HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);

		HttpConnectionParams.setSoTimeout(params, 120 * 1000);

		DefaultHttpClient httpClient = new DefaultHttpClient(params);

		HttpGet getMethod = null;

		webResponse = new WebResponse();

		InputStream is = null;

		HttpResponse response;
		HttpHost target = null;
		try {
			getMethod = new HttpGet(url);
			// Recorded before any network work so that cancel() can abort it.
			ggetMethod = getMethod;

			Iterator<Entry<String, String>> iter = headers.entrySet().iterator();
			Entry<String, String> entry;
			while (iter.hasNext()) {
				entry = iter.next();
				getMethod.addHeader(entry.getKey(), entry.getValue());
			}

			// The flag is checked here, before connecting; cancel() aborts a running request.
			if (canceled) {
				webResponse.statusCode = gcancelCode;
				return webResponse;
			}

			// A URL without a host returns gcancelCode without contacting anything.
			if (getMethod.getURI().getHost() == null) {
				webResponse.statusCode = gcancelCode;
				return webResponse;
			}
			String proxyip = Global.getOaSetInfo().proxyip;
			int proxyport = Global.getOaSetInfo().proxyport;
		
			boolean proxyen = Global.getOaSetInfo().proxyenable;
			String model = Global.getGlobal().phoneModel_;
			// these devices must not use the configured proxy on a "wap" APN
			if("wap".equals(Global.apnname) && ((model != null && model.toUpperCase().contains("MT810")) || "OMS1_5".equalsIgnoreCase(model))) proxyen = false;
			
			if (proxyen) {
				target = new HttpHost(proxyip, proxyport, "http");
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
						new HttpHost(proxyip, proxyport, "http"));
			}else if(Global.apnname!=null && Global.apnname.length()>0 && (Global.apnname.equalsIgnoreCase("3gwap") || Global.apnname.equalsIgnoreCase("uniwap"))){
				// WAP APNs go through the carrier gateway
				target = new HttpHost("10.0.0.172", 80, "http");
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
						new HttpHost("10.0.0.172", 80, "http"));
			}
			// When a proxy host was chosen, the request runs with that host as target; otherwise
			// the host comes from the URL.
			if (target != null) {
				response = httpClient.execute(target, getMethod);
			} else {
				response = httpClient.execute(getMethod);
			}
			
				webResponse.statusCode = response.getStatusLine()
						.getStatusCode();

				// Lower-casing lets lookups such as "content-length" work whatever case the server
				// uses; a repeated header keeps only its last value.
				webResponse.headers = new LinkedHashMap<String, String>();
				Header[] rspHeaders = response.getAllHeaders();

				for (int i = 0; i < rspHeaders.length; i++) {
					webResponse.headers.put(rspHeaders[i].getName()
							.toLowerCase(), rspHeaders[i].getValue());
				}

				// Only status 200 reads a body; other statuses return just the code and headers.
				if (webResponse.statusCode == 200) {
					String contentLength = webResponse.headers
							.get("content-length");

					if (contentLength != null) {
						// A Content-Length of 0 returns at once; a non-numeric value throws
						// NumberFormatException, which the generic handler turns into 404.
						webResponse.bodyLength = Integer
								.parseInt(contentLength);
						if (webResponse.bodyLength == 0) {
							httpClient.getConnectionManager().shutdown();
							return webResponse;
						}
					}

					String contentType = webResponse.headers.get("content-type");
					// The content type must equal "application/zip" exactly, so a value with
					// parameters such as a charset goes to the string branch.
					if (saveFile && "application/zip".equals(contentType)) {
						is = response.getEntity().getContent();
						String tmpfile = Global.getFileRootPath() + "xpush/tmp."
								+ "download";
						// For getdoc URLs, the text after the first "id=" is appended to the name,
						// e.g. "...getdoc?id=42" saves to "tmp.download42".
						if (url.indexOf("/xpush/getdoc") > 5) {
							tmpfile = tmpfile
									+ url.substring(url.indexOf("id=") + 3);
						}

						File file = new File(tmpfile);
						// Comparing canonical paths rejects an id such as "../x" that would leave
						// the xpush folder; the IOException reaches the generic handler and gives
						// 404.
						if (!isInsideFolder(file, new File(Global.getFileRootPath() + "xpush/"))) {
							is.close();
							throw new IOException("invalid download path");
						}
						if (file.exists()) {
							file.delete();
						}
						webResponse.bodyLength = downloadStreamToFile(is,
								tmpfile);
						webResponse.bodyFilepath = tmpfile;
						is.close();
					} else {
						is = response.getEntity().getContent();

						// Buffers the whole body in memory before decoding it.
						ByteArrayBuffer buf = new ByteArrayBuffer(1024);

						int receivedlength = 0;
						byte[] data = new byte[1024];
						int num = -1;
						while ((num = is.read(data, 0, data.length)) != -1) {
							buf.append(data, 0, num);
							receivedlength += num;
						}

						is.close();
						// skip a UTF-8 byte order mark
						if (buf.length() > 3
								&& buf.byteAt(0) == -17
								&& buf.byteAt(1) == -69
								&& buf.byteAt(2) == -65) {
							webResponse.body = new String(buf.toByteArray(), 3,
									buf.length() - 3, "UTF-8");
						} else {
							webResponse.body = new String(
									buf.toByteArray(), "UTF-8");
						}
						
						// Replaces the Content-Length value with the number of bytes actually
						// read, counting any mark.
						webResponse.bodyLength = buf.length();
					}
				}
			
		} catch (ClientProtocolException e) {
			Log.w("xpush", "http get fail ClientProtocolException" , e);
			// Protocol errors and unexpected exceptions give 404. ConnectException, other
			// SocketExceptions and ConnectTimeoutException give 1001, and a read timeout gives
			// 1000.
			webResponse.statusCode = 404;
		} catch (ConnectException e) {
			Log.w("xpush", "http get fail ConnectException" , e);
			webResponse.statusCode = 1001;
		}catch (SocketTimeoutException e){
			Log.w("xpush", "http get fail SocketTimeoutException" , e);
			webResponse.statusCode = 1000;
		}catch ( SocketException e){
			Log.w("xpush", "http get fail SocketException" , e);
			webResponse.statusCode = 1001;
		}
		catch (ConnectTimeoutException e) {
			Log.w("xpush", "http get fail ConnectTimeoutException" , e);
			webResponse.statusCode = 1001;
		} catch (Exception e) {
			Log.w("xpush", "http get fail", e);
			webResponse.statusCode = 404;
		}finally {
			
			if(url.endsWith("/xpush/poll")){
				synchronized (this) {
					Ajax.isPollConnetted = false;
				}
			}
			ggetMethod = null;
			// A cancel replaces whatever code the response or an exception produced, 200 included.
			if (canceled) {
				webResponse.statusCode = gcancelCode;
			}
			httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			// Each call shuts down its own client, which releases the connection.
			httpClient.getConnectionManager().shutdown();
			// on connection failure retry every 30 seconds, then once more after an hour
			while(webResponse.statusCode == 1001 && time > 0){
				// The recursive calls pass 0, so they never retry themselves. An
				// InterruptedException is printed and the loop goes on, so an interrupt does not
				// stop the retries.
				time --;
				try {
					Thread.sleep(30000);
					Log.i("xpush", "============>Ajax.doget()------time="+time);
					webResponse = doGet(url, headers, saveFile, 0);
					if(time ==0 && webResponse.statusCode == 1001){
						Thread.sleep(1000*60*60);
						webResponse = doGet(url, headers, saveFile, 0);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return webResponse;
	}

	/**
	 * Unlike doGet, this never retries. It allows 15 s to connect and 2,000,000 ms without data. A
	 * non-null body is sent as UTF-8 with its exact length, and a null body sends no entity.
	 */
	public WebResponse doPost(String url, LinkedHashMap<String, String> headers, String body, boolean saveFile) {

		WebResponse webResponse = null;

		InputStream is = null;

		HttpParams params = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(params, 15000);

		HttpConnectionParams.setSoTimeout(params, 2000000);

		// Set to the new request before the cancel check, so a cancel() from then on can abort it.
		postMethod = null;

		DefaultHttpClient httpClient = new DefaultHttpClient(params);

		postMethod = new HttpPost(url);

		if (body != null) {
			byte[] contentData = null;

			try {
				contentData = body.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				// Falls back to the platform default charset.
				contentData = body.getBytes();
			}
			InputStreamEntity reqEntity = 
			new InputStreamEntity(new ByteArrayInputStream(contentData), contentData.length);
			postMethod.setEntity(reqEntity);
		}

		Iterator<Entry<String, String>> iter = headers.entrySet().iterator();
		Entry<String, String> entry;
		while (iter.hasNext()) {
			entry = iter.next();
			postMethod.addHeader(entry.getKey(), entry.getValue());
		}

		webResponse = new WebResponse();

		try {
			HttpResponse response;
			// Canceling before connecting returns early; finally still shuts down the client.
			if (canceled) {
				webResponse.statusCode = gcancelCode;
				return webResponse;
			}

			String proxyip = Global.getOaSetInfo().proxyip;
			int proxyport = Global.getOaSetInfo().proxyport;
			boolean proxyen = Global.getOaSetInfo().proxyenable;
			HttpHost target = null;
			String model = Global.getGlobal().phoneModel_;
			// these devices must not use the configured proxy on a "wap" APN
			if("wap".equals(Global.apnname) && ((model != null && model.toUpperCase().contains("MT810")) || "OMS1_5".equalsIgnoreCase(model))) proxyen = false;
			if (proxyen) {
				target = new HttpHost(proxyip, proxyport, "http");
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
						new HttpHost(proxyip, proxyport, "http"));
			}else if(Global.apnname!=null && Global.apnname.length()>0 && (Global.apnname.equalsIgnoreCase("cmwap")||Global.apnname.equalsIgnoreCase("3gwap")||Global.apnname.equalsIgnoreCase("uniwap"))){
				// WAP APNs go through the carrier gateway
				target = new HttpHost("10.0.0.172", 80, "http");
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
						new HttpHost("10.0.0.172", 80, "http"));
			}
			if(target != null){
				response = httpClient.execute(target, postMethod);
			}else{
				response = httpClient.execute(postMethod);
			}
			webResponse.statusCode = response.getStatusLine().getStatusCode();

			webResponse.headers = new LinkedHashMap<String, String>();
			Header[] rspHeaders = response.getAllHeaders();

			for (int i = 0; i < rspHeaders.length; i++) {
				webResponse.headers.put(rspHeaders[i].getName().toLowerCase(),
						rspHeaders[i].getValue());
			}

			if (webResponse.statusCode == 200) {
				String contentLength = webResponse.headers.get("content-length");

				if (contentLength != null) {
					webResponse.bodyLength = Integer.parseInt(contentLength);
					if (webResponse.bodyLength == 0) {
						// Returning here still runs finally, which shuts down the client.
						return webResponse;
					}
				}
				// Unlike doGet, any content type is saved when saveFile is true, always to the
				// same fixed name with no id suffix.
				if (saveFile) {
					is = response.getEntity().getContent();
					String tmpfile = Global.getFileRootPath() + "xpush/tmp." + "download";
					
					File file = new File(tmpfile);

					if (file.exists()) {
						file.delete();
					}

					webResponse.bodyLength = downloadStreamToFile(is, tmpfile);
					webResponse.bodyFilepath = tmpfile;

					is.close();
				} else {
					is = response.getEntity().getContent();

					ByteArrayBuffer buf = new ByteArrayBuffer(1024);

					int receivedlength = 0;
					byte[] data = new byte[1024];
					int num = -1;
					while ((num = is.read(data, 0, data.length)) != -1) {
						buf.append(data, 0, num);
						receivedlength += num;
					}
					is.close();
					// No byte order mark is stripped here, so a leading mark stays in the body.
					webResponse.body = new String(buf.toByteArray(), "UTF-8");
					webResponse.bodyLength = buf.length();
				}
			}
		} catch (Exception e) {
			Log.e("Ajax", "http post fail", e);
			// Only failures consult canceled; unlike doGet, a cancel that comes after a successful
			// response leaves its status unchanged.
			webResponse.statusCode = canceled ? gcancelCode : 500;
		} finally {
			postMethod = null;
			httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			httpClient.getConnectionManager().shutdown();
		}

		return webResponse;
	}

	/**
	 * Both paths are resolved canonically, which follows ".." and symbolic links. The separator is
	 * appended so that a sibling such as ".../xpush2/f" does not pass as being inside ".../xpush".
	 */
	private static boolean isInsideFolder(File file, File folder) throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Copies the stream in 2048-byte chunks, truncating any existing file, and returns the number
	 * of bytes written. The output file is always closed, but the input stream is left for the
	 * caller to close.
	 */
	private int downloadStreamToFile(InputStream is, String filepath) throws IOException {

		OutputStream os = null;
		int totalDownload = 0;
		try {
			os = new FileOutputStream(new File(filepath));

			byte[] data = new byte[2048];

			int num = -1;
			while ((num = is.read(data, 0, data.length)) != -1) {
				os.write(data, 0, num);
				totalDownload += num;
			}
			return totalDownload;
		} finally {
			if (os != null) {
				os.close();
			}
		}
		
	}
}
