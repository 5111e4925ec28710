/*
 * Drives channel discovery, subscription and unsubscription against the push server, then brings
 * local channel state and the background push service in line with the result. init fetches the
 * channel list, by POST when a script callback is given and by GET otherwise. onGetChannelsRsp
 * unpacks the returned zip, saves the channels and re-marks server-flagged subscriptions, and the
 * push-type response header then picks the push mode. channelsSubscribe, the jsto* entry points
 * and aotoUnSubscribes all end in subscribesReqServer or doUnSubscribes, which send XML bodies and
 * update channelMng when the server answers. The flag and callback fields are set before a request
 * and read when its response arrives, so one instance carries each operation's state across that
 * gap.
 */
package com.welmerex.xpush.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.framework.util.IOUtil;
import com.welmerex.xpush.framework.util.XmlUtil;
import com.welmerex.xpush.framework.util.ZipUtil;
import com.welmerex.xpush.manager.ChannelMng;
import com.welmerex.xpush.manager.Common;
import com.welmerex.xpush.manager.EventMng;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.ChannelInfo;
import com.welmerex.xpush.valueobj.ConfigInfo;
import com.welmerex.xpush.valueobj.ResultMsg;
import com.welmerex.xpush.valueobj.SubscribeInfo;
import com.welmerex.xpush.valueobj.WebResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.mozilla.javascript.Function;

public class WizardSubscribePage {

	/**
	 * Used to read the server config and as the progress-bar context when no top activity exists.
	 */
	private Context context;
	private Activity activity;
	public int pushtype;// 0是短信，1是POOl轮訓


	public WizardSubscribePage(Context context) {
		this.context = context;
	}

	public boolean isGetChannelling;// 是否正在获取频道

	/**
	 * Set by init and read when the channel response arrives, so that response handling updates
	 * the progress bar only when init asked for it.
	 */
	private boolean isGetChannelShowProgress;
	public Function onGetChannelCallback;// 获取频道回调方法
	/**
	 * Replaced on every successful channel response with onGetChannelsRsp's result, which is null
	 * when unpacking, parsing or saving fails.
	 */
	public List<ChannelInfo> channelinfos = null;

	/**
	 * Marks a fetch as running, stores the callback and progress choice for the response handler,
	 * then builds the getchannels URL from the stored server IP and port. If the config can't be
	 * read, it returns without sending a request and isGetChannelling stays true.
	 */
	public void init(Function callback, boolean showProgress) {
		isGetChannelling = true;
		onGetChannelCallback = callback;
		isGetChannelShowProgress = showProgress;

		// The top activity is preferred as the progress-bar context, with the constructor's
		// context as the fallback. The same choice is made wherever the progress bar is updated.
		if (showProgress) {

			Context context_ = AppActivityManager.getTopActivity() != null ? AppActivityManager
					.getTopActivity() : context;
			Utils.updatedProgressBar(16, 0, 0, context_);
		}

		ConfigInfo config = null;
		try {

			config = Services.configMng.getConfig(context);
		} catch (Exception e) {
			return;
		}
		// Every pending ajax request is cancelled before this one starts, so a fetch started here
		// drops any subscribe or unsubscribe request still in flight.
		Services.ajaxMng.cancelAll();

		String url = String.format("http://%s:%d/xpush/getchannels",
				(Object) config.serverIp, (Object) config.serverPort);
		LinkedHashMap headers = new LinkedHashMap<String, String>();
		Common.setCommonHeader(headers, activity);
		// A non-null callback selects the POST path, which calls the script function back when it
		// finishes. Without a callback the GET path runs and calls nothing back.
		if (callback != null) {
			postChannelmenth(url, (LinkedHashMap<String, String>) headers);
		} else {
			getChannelmenth(url, (LinkedHashMap<String, String>) headers);
		}
	}

	/**
	 * Sends the channel-list GET and handles the WebResponse on a new thread. Any IOException from
	 * issuing the request is only printed.
	 */
	private void getChannelmenth(String url,
			LinkedHashMap<String, String> headers) {
		try {
			Services.ajaxMng.get(url, headers,
					true, new com.welmerex.xpush.manager.Callback() {
						public void run(int arg1, int arg2, Object param,
								Context con) {
							final Context lcontext = con;
							// Killing service processes and unpacking files are done here rather
							// than in the callback.
							new Thread() {
								@Override
								public void run() {
									WebResponse rsp = (WebResponse) param;
									if (rsp.statusCode == 200) {
										ResultMsg result = Common
												.parseResultMsg(rsp.body);
										// The response is treated as a server-side failure only
										// when parsing fails or the result code is non-zero and
										// the body also contains "msg" after its first character.
										// For example, an unparseable body without "msg" still
										// takes the success branch below.
										if ((result == null || result.resultCode != 0)
												&& rsp.body != null
												&& rsp.body.indexOf("msg") > 0) {
											Log.i("xpush", "result.resultCode="
													+ (result != null ? result.resultCode : null));
										} else {
											isGetChannelling = false;
											channelinfos = new ArrayList<ChannelInfo>();
											// Unpacks the downloaded zip named by bodyFilepath.
											// This also re-marks subscriptions, so the subscribed
											// list read next reflects the fresh channel data.
											channelinfos = onGetChannelsRsp(rsp.bodyFilepath);

											List<SubscribeInfo> hassub = Services.channelMng
													.getSubscribedChannels();
											// With nothing subscribed, polling is flagged off and
											// every running BackgroundService process is stopped.
											// With subscriptions, the push-type header picks the
											// push mode instead.
											if (hassub == null
													|| hassub.size() <= 0) {
												Log.i("xpush",
														"============> 不创建定时连接");
												EventMng.isstartpoll = false;
												boolean service;
												Set<Integer> seenPids = new HashSet<Integer>();
												// Stop and kill the background push service, once per running process
												do {
													service = false;
													ActivityManager myManager = (ActivityManager) lcontext
															.getSystemService(Context.ACTIVITY_SERVICE);
													List<ActivityManager.RunningServiceInfo> rss = myManager
															.getRunningServices(100);
													int size = rss.size();
													for (int i = 0; i < size; i++) {
														ActivityManager.RunningServiceInfo rs = rss
																.get(i);
														// The set of pids handled so far stays across passes
														// of the do loop, so each process is acted on only
														// once.
														if (!seenPids.add(rs.pid)) {
															continue;
														}
														Log.i("running service name",
																rs.getClass()
																		.toString());
														Log.i("running service name",
																rs.service
																		.toString());

														// A service counts as the push service when its
														// component string contains the BackgroundService
														// class name past index 0, or when its process name
														// is this package's name plus ":remote".
														if (rs.service
																.toString()
																.indexOf(
																		"com.welmerex.xpush.BackgroundService") > 0
																|| (lcontext
																		.getApplicationInfo().packageName + ":remote")
																		.equals(rs.process)) {
															service = true;
															Intent intent = new Intent(
																	Intent.ACTION_RUN);
															intent.setClass(
																	lcontext,
																	BackgroundService.class);
															intent.setAction("osboot");
															lcontext.stopService(intent);
															// stopService is asked first and the process is then
															// killed by pid, so the service stops even if the
															// stop request is not honoured.
															android.os.Process.killProcess(rs.pid);
														}
													}
												} while (service == true);

											} else {
												Log.i("xpush",
														"============> onGetChannelsRsp------Push-Type---"
																+ rsp.headers
																		.get("push-type"));
												// POLL sets pushtype 1 and starts eventMng syncing
												// once, guarded by the static isstartpoll flag. SMS
												// sets 0, C2DM sets 4, and any other value leaves
												// pushtype unchanged.
												if ("POLL".equals(rsp.headers
														.get("push-type"))) {
													pushtype = 1;
													Log.i("xpush",
															"============> 定时连接创建");
													if (EventMng.isstartpoll == false) {
														EventMng.isstartpoll = true;
														Services.eventMng
																.startSync();
													}
												} else if ("SMS"
														.equals(rsp.headers
																.get("push-type"))) {

													pushtype = 0;
												} else if ("C2DM"
														.equals(rsp.headers
																.get("push-type"))) {
													pushtype = 4;

												}
											}
										}
									}
									// Runs for every status code, including non-200 responses, so
									// a progress bar opened by init is updated even when the fetch
									// fails.
									if (isGetChannelShowProgress) {
										Context context_ = AppActivityManager
												.getTopActivity() != null ? AppActivityManager
												.getTopActivity() : lcontext;
										Utils.updatedProgressBar(
												5, 0, 0, context_);
									}
								}
							}.start();
						}
					}, 30000);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Schedules a repeating wakeup broadcast whose action is the package name followed directly by
	 * the literal suffix. The broadcast first fires at the current elapsed realtime and then
	 * repeats every 30000 ms.
	 */
	private void toStartAlarm(Context alramcontext) {
		Intent intent = new Intent();
		intent.setAction(alramcontext.getPackageName()
				+ "com.welmerex.xpush.repeating");
		// Request code 0 and flags 0 mean a later call with an equal Intent gets back the same
		// PendingIntent.
		PendingIntent sender = PendingIntent.getBroadcast(alramcontext, 0,
				intent, 0);

		long firstime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) alramcontext
				.getSystemService(Context.ALARM_SERVICE);

		// ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device
		// when the alarm fires.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime,
				30000L, sender);
		Log.i("xpush", "============> toStartAlarm");
	}

	/**
	 * Cancels the alarm whose PendingIntent matches an Intent with action "repeating" and request
	 * code 0.
	 */
	private void toStopAlarm(Context alramcontext) {
		Intent intent = new Intent();
		intent.setAction("repeating");
		PendingIntent sender = PendingIntent.getBroadcast(alramcontext, 0,
				intent, 0);

		SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) alramcontext
				.getSystemService(Context.ALARM_SERVICE);

		am.cancel(sender);
	}

	/**
	 * Same response handling as getChannelmenth, except the request is sent as a POST with a null
	 * body, and the stored script callback runs once the worker thread has finished.
	 */
	private void postChannelmenth(String url,
			LinkedHashMap<String, String> headers) {
		try {
			Services.ajaxMng.post(url, headers,
					null, true, new com.welmerex.xpush.manager.Callback() {
						public void run(int arg1, int arg2, Object param,
								Context con) {
							// A no-argument Handler binds to the looper of the thread running this
							// callback. Its handleMessage therefore calls the script there, not on
							// the worker thread started below.
							Handler handler = new Handler() {
								@Override
								public void handleMessage(final Message msg) {
									// The callback is read from the field when the message is
									// handled. A later init that replaces it changes which
									// function runs.
									if (onGetChannelCallback != null) {
										try {
											HtmlPage page = Utils
													.getPageButAlertPage();
											// The Rhino function is called with the current page's
											// script context and with its global object as both
											// scope and this, passing no arguments.
											onGetChannelCallback.call(
													page.js_.getContext(), page.js_.glob_,
													page.js_.glob_, new Object[] {});
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							};
							final Context lcontext = con;
							new Thread() {
								@Override
								public void run() {
									WebResponse rsp = (WebResponse) param;
									if (rsp.statusCode == 200) {
										ResultMsg result = Common
												.parseResultMsg(rsp.body);
										if ((result == null || result.resultCode != 0)
												&& rsp.body != null
												&& rsp.body.indexOf("msg") > 0) {
											Log.i("xpush", "result.resultCode="
													+ (result != null ? result.resultCode : null));
										} else {
											isGetChannelling = false;
											channelinfos = new ArrayList<ChannelInfo>();
											channelinfos = onGetChannelsRsp(rsp.bodyFilepath);

											List<SubscribeInfo> hassub = Services.channelMng
													.getSubscribedChannels();
											if (hassub == null
													|| hassub.size() <= 0) {
												Log.i("xpush",
														"============> 不创建定时连接");
												EventMng.isstartpoll = false;
												boolean service;
												// Stop and kill the background push service until none is left running
												do {
													service = false;
													ActivityManager myManager = (ActivityManager) lcontext
															.getSystemService(Context.ACTIVITY_SERVICE);
													List<ActivityManager.RunningServiceInfo> rss = myManager
															.getRunningServices(100);
													int size = rss.size();
													for (int i = 0; i < size; i++) {
														ActivityManager.RunningServiceInfo rs = rss
																.get(i);
														Log.i("running service name",
																rs.getClass()
																		.toString());
														Log.i("running service name",
																rs.service
																		.toString());

														if (rs.service
																.toString()
																.indexOf(
																		"com.welmerex.xpush.BackgroundService") > 0
																|| (lcontext
																		.getApplicationInfo().packageName + ":remote")
																		.equals(rs.process)) {
															service = true;
															Intent intent = new Intent(
																	Intent.ACTION_RUN);
															intent.setClass(
																	lcontext,
																	BackgroundService.class);
															intent.setAction("osboot");
															lcontext.stopService(intent);
															android.os.Process.killProcess(rs.pid);
														}
													}
												} while (service == true);

											} else {
												Log.i("xpush",
														"============> onGetChannelsRsp------Push-Type---"
																+ rsp.headers
																		.get("push-type"));
												if ("POLL".equals(rsp.headers
														.get("push-type"))) {
													pushtype = 1;
													Log.i("xpush",
															"============> 定时连接创建");
													if (EventMng.isstartpoll == false) {
														EventMng.isstartpoll = true;
														Services.eventMng
																.startSync();
													}
												} else if ("SMS"
														.equals(rsp.headers
																.get("push-type"))) {

													pushtype = 0;
												} else if ("C2DM"
														.equals(rsp.headers
																.get("push-type"))) {
													pushtype = 4;

												}
											}
										}

									}
									if (isGetChannelShowProgress) {
										Context context_ = AppActivityManager
												.getTopActivity() != null ? AppActivityManager
												.getTopActivity() : lcontext;
										Utils.updatedProgressBar(
												5, 0, 0, context_);


									}

									// The script callback is posted only while some activity is on
									// top. Otherwise the fetch ends without calling back.
									if (AppActivityManager.getTopActivity() != null) {
										handler.sendEmptyMessage(0);
									}

								}
							}.start();
						}
					}, 30000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the parsed channels, or null on any failure. The zip is validated and unpacked into
	 * channels_tmp, and list.xml is read and parsed. The channels are saved, local subscriptions
	 * are rebuilt from each channel's subscribe flag, and channels_tmp then replaces the channels
	 * folder.
	 */
	private List<ChannelInfo> onGetChannelsRsp(String zipFilepath) {
		List<ChannelInfo> channels = null;
		final String Tag = "channel";

		if (zipFilepath == null || zipFilepath.length() == 0) {
			Log.e("xpush", "从服务器下载频道列表失败，可能是您的地址设置不正确。");
			return channels;
		}
		File file = new File(zipFilepath);
		if (!file.exists()) {
			Log.e("xpush", "从服务器下载频道列表失败，可能是您的地址设置不正确。");
			return channels;
		}
		// Both folders sit under Global.getFileRootPath() and are joined by plain string
		// concatenation, so that root path has to end with a separator.
		String folder_temp = Global.getFileRootPath() + "xpush/channels_tmp";
		String folder = Global.getFileRootPath() + "xpush/channels";
		File dir = new File(folder_temp);
		if (!dir.exists()) {
			dir.mkdirs();
		} else {
			// An existing temp folder is emptied first, so files from an earlier download can't
			// mix with this one.
			IOUtil.cleanFolder(dir);
		}
		try {
			// Every entry is checked before anything is extracted. A single entry that resolves
			// outside the temp folder rejects the whole archive.
			if (!entriesStayInside(file, folder_temp)) {
				Log.e("xpush", "从服务器下载频道列表失败，内容格式不正确，请联系客服人员解决问题。");
				return channels;
			}
			ZipUtil.unZipFile(file, folder_temp);
		} catch (IOException e) {
			Log.e("xpush", "从服务器下载频道列表失败，内容格式不正确，请联系客服人员解决问题。");
			return channels;
		}

		String listXml = null;
		try {
			listXml = IOUtil.readTextFile(Global.getFileRootPath()
					+ "xpush/channels_tmp/list.xml");
		} catch (Exception e) {
			Log.e("xpush", "从服务器下载频道列表失败，内容格式不正确，请联系客服人员解决问题。");
			return channels;
		}

		if (listXml == null || listXml.length() == 0) {
			Log.e("xpush", "从服务器下载频道列表失败，缺少正确的频道信息文件。", null);
			return channels;
		}

		try {
			// The file text is turned back into UTF-8 bytes because parseChannelInfos takes a byte
			// array.
			channels = ChannelMng.parseChannelInfos(listXml.getBytes("UTF-8"));
		} catch (Exception e) {
			Log.e(Tag, "parse channel xml fail", e);
			Log.e("xpush", "从服务器下载频道列表失败，频道信息文件格式不正确。", null);
			return null;
		}

		// An empty channel list is handled as a failure, so the existing channels folder and
		// subscriptions are left as they were.
		if (channels == null || channels.size() == 0) {
			Log.e("xpush", "服务器上没有任何频道信息，您暂时还不能订阅。", null);
			return null;
		}

		try {
			Services.channelMng.updateChannelInfo(channels);
		} catch (Exception e) {
			Log.e(Tag, "Save channel info fail", e);
			return null;
		}

		// All local subscriptions are cleared before the loop. Afterwards only channels whose
		// subscribe attribute is exactly "true" are subscribed, each with null parameters.
		Services.channelMng.unsubscribeAll();

		// The loop also checks for null, though channels can't be null here because the null case
		// returned earlier.
		for (int i = 0; channels != null && i < channels.size(); i++) {
			ChannelInfo channel = channels.get(i);
			if (channel.subscribe != null && channel.subscribe.equals("true")) {
				Log.i("xpush", "============> onGetChannelsRsp   subscribe ==="
						+ channel.channelId);

				Services.channelMng.setSubscribed(channel.channelId, null);
			}
		}

		// 替换文件夹
		dir = new File(folder);
		// The old folder is deleted before the rename, because renameTo to an existing directory
		// can fail. If either step fails, null is returned after the channel info and
		// subscriptions have already been updated.
		if (!IOUtil.deleteFolder(dir)) {
			return null;
		}
		File files_tmp = new File(folder_temp);
		File files = new File(folder);
		if (!files_tmp.renameTo(files)) {
			return null;
		}

		return channels;
	}

	/**
	 * Returns false as soon as any zip entry's canonical path is neither the base folder itself
	 * nor inside it. It throws IOException if the zip can't be opened or a path can't be resolved.
	 */
	private static boolean entriesStayInside(File zipFile, String folder)
			throws IOException {
		File base = new File(folder).getCanonicalFile();
		// The trailing separator stops a sibling path from passing the prefix test. For example,
		// with a base of /r/channels_tmp, the path /r/channels_tmp2/x does not start with
		// "/r/channels_tmp/".
		String basePath = base.getPath() + File.separator;
		ZipFile zip = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				// getCanonicalFile resolves ".." segments and symlinks. An entry named "../x"
				// therefore resolves to a path beside the base folder and is rejected.
				File target = new File(base, entries.nextElement().getName())
						.getCanonicalFile();
				// The zip is closed in the finally block even when the method returns false early.
				if (!target.equals(base)
						&& !target.getPath().startsWith(basePath)) {
					return false;
				}
			}
		} finally {
			zip.close();
		}
		return true;
	}

	// 订阅
	public boolean isSubscribeing;
	/**
	 * Set only by jstoSubscribes and read when the subscribe response arrives.
	 */
	private boolean isSubscribeShowProgress;

	/**
	 * Set only by jstoSubscribes. When it is null, a success alert is shown instead of calling a
	 * script.
	 */
	public Function onSubscribeCallback;

	/**
	 * Turns each ChannelInfo into a SubscribeInfo, copying channel.params into fresh
	 * String-to-String maps through toString. Each channel therefore needs a non-null params list
	 * with non-null keys and values. The true flag sends a subscribe and the false flag sends an
	 * unsubscribe.
	 */
	public void channelsSubscribe(List<ChannelInfo> channellist,
			boolean istoSubscribe) {
		List<SubscribeInfo> subscribes = new ArrayList<SubscribeInfo>();
		Iterator<ChannelInfo> channelInfoit = channellist.iterator();
		while (channelInfoit.hasNext()) {
			ChannelInfo channel = channelInfoit.next();
			SubscribeInfo subscribeinfo = new SubscribeInfo();
			subscribeinfo.channelId = channel.channelId;
			subscribeinfo.name = channel.name;
			subscribeinfo.logofile = channel.logofile;
			subscribeinfo.channelParams = channel.params;

			subscribeinfo.subParams = new ArrayList<LinkedHashMap<String, String>>();
			// The copy means later edits to subParams don't reach channel.params. channelParams,
			// however, still holds the original list.
			for (int j = 0; j < channel.params.size(); j++) {
				LinkedHashMap<String, String> hashMap = new LinkedHashMap<String, String>();
				Iterator it = channel.params.get(j).entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					hashMap.put(entry.getKey().toString(), entry.getValue()
							.toString());
				}
				subscribeinfo.subParams.add(hashMap);
			}
			subscribes.add(subscribeinfo);
		}

		// Neither path sets the callback or progress fields, so whatever the last jsto* call left
		// there is used.
		if (istoSubscribe) {
			subscribesReqServer(subscribes);
		} else {
			doUnSubscribes(subscribes);
		}

	}

	/**
	 * Posts one XML subscribe request that lists every channel ID and sends a single params block.
	 * When the server returns result code 0, it restarts the background service with the new local
	 * subscriptions and binds the active window's app to each channel.
	 */
	public void subscribesReqServer(final List<SubscribeInfo> subscribeInfos) {
		ConfigInfo config;
		try {
			config = Services.configMng.getConfig(context);
		} catch (Exception e) {
			Log.e("xpush", "读取配置信息失败，请检查您的存储卡是否可用。");
			return;
		}

		// Cancelling all pending ajax requests also drops a channel fetch or unsubscribe still in
		// flight.
		Services.ajaxMng.cancelAll();
		String url = String.format("http://%s:%d/xpush/subscribe",
				config.serverIp, config.serverPort);
		LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
		Common.setCommonHeader(headers, activity);

		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<subscribe><channels>");
		SubscribeInfo subscribeInfoparm = new SubscribeInfo();

		Iterator<SubscribeInfo> subscribeInfoit = subscribeInfos.iterator();
		while (subscribeInfoit.hasNext()) {
			SubscribeInfo subscribeInfo = subscribeInfoit.next();
			sb.append("<channel>" + subscribeInfo.channelId + "</channel>");
			// Keep the longest parameter list among the channels
			if (subscribeInfoparm.subParams == null
					|| (subscribeInfo.subParams != null && subscribeInfo.subParams
							.size() > subscribeInfoparm.subParams.size())) {
				// Only a strictly longer list replaces the one held, so on a tie the earlier
				// channel's parameters are sent. Channel IDs are appended as they are, without XML
				// escaping.
				subscribeInfoparm.subParams = subscribeInfo.subParams;
			}
		}
		sb.append("</channels><params>");
		if (subscribeInfoparm.subParams != null
				&& subscribeInfoparm.subParams.size() > 0) {
			// Each map becomes one param element. For example, {key:"zip", name:"100"} gives
			// key="zip" value="100", and {color:"red"} gives key="color" then value="red" with an
			// extra space between them.
			for (int j = 0; j < subscribeInfoparm.subParams.size(); j++) {
				String s = "<param ";
				Iterator<Map.Entry<String, String>> it = subscribeInfoparm.subParams.get(j).entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					String key = (String) entry.getKey();
					// Other keys become a key attribute and a value attribute. The entry named
					// "key" keeps its name, while "name" is renamed to value, so a map holding
					// both yields one key and one value attribute.
					if (!key.equals("key") && !key.equals("name")) {
						String ss = String.format("key=\"%s\" ",
								XmlUtil.toXmlText(key));
						ss += " "
								+ String.format("value=\"%s\" ",
										XmlUtil.toXmlText((String) entry
												.getValue()));
						s += ss;
					} else {
						String ss = "";
						if ("name".equals(key)) {
							ss = "value";
						} else {
							ss = key;
						}
						ss += "=\"" + XmlUtil.toXmlText((String) entry.getValue())
								+ "\" ";
						s += ss;
					}
				}
				s += "/>";
				sb.append(s);
			}
		}
		sb.append("</params></subscribe>");
		String reqXml = sb.toString();
		// isSubscribeing is cleared only on a code-0 result, so after a failure or a cancelled
		// request it stays true.
		isSubscribeing = true;
		if (isSubscribeShowProgress) {
			Context context_ = AppActivityManager.getTopActivity() != null ? AppActivityManager
					.getTopActivity() : context;

			Utils.updatedProgressBar(16, 0, 0, context_);
		}
		// The subscribe body is posted with the false flag, whereas the channel fetches pass true.
		// The timeout argument is 30000.
		Services.ajaxMng.post(url, headers, reqXml, false,
				new com.welmerex.xpush.manager.Callback() {
					public void run(int arg1, int arg2, Object param,
							final Context con) {
						final Context lcontext = con;
						WebResponse rsp = (WebResponse) param;
						new Toast(lcontext);
						if (rsp.statusCode == 200) {
							ResultMsg result = Common.parseResultMsg(rsp.body);

							// Success needs both a parsed result and result code 0. An unparseable
							// 200 body goes to the failure alert.
							if ((result != null && result.resultCode == 0)) {
								isSubscribeing = false;
								if (onSubscribeCallback == null) {
									Utils.showAlert(
											UIbase.AlertType.ALERT_INFO, "提示",
											"订阅频道成功!", "", AppActivityManager
													.getTopActivity(), null);
								}
								// Stopping the running service before the local subscription
								// writes means the startService at the end launches a fresh
								// process.
								new Thread() {
									@Override
									public void run() {

										boolean service;
										Set<Integer> seenPids = new HashSet<Integer>();
										// Stop and kill the background push service, once per running process
										do {
											service = false;
											ActivityManager myManager = (ActivityManager) lcontext
													.getSystemService(Context.ACTIVITY_SERVICE);
											List<ActivityManager.RunningServiceInfo> rss = myManager
													.getRunningServices(100);
											int size = rss.size();
											for (int i = 0; i < size; i++) {
												ActivityManager.RunningServiceInfo rs = rss
														.get(i);
												if (!seenPids.add(rs.pid)) {
													continue;
												}
												Log.i("running service name",
														rs.getClass()
																.toString());
												Log.i("running service name",
														rs.service.toString());

												if (rs.service
														.toString()
														.indexOf(
																"com.welmerex.xpush.BackgroundService") > 0
														|| (lcontext
																.getApplicationInfo().packageName + ":remote")
																.equals(rs.process)) {
													service = true;
													Intent intent = new Intent(
															Intent.ACTION_RUN);
													intent.setClass(lcontext,
															BackgroundService.class);
													intent.setAction("osboot");
													lcontext.stopService(intent);
													android.os.Process.killProcess(rs.pid);
												}
											}
										} while (service == true);

										// With no top activity, appid stays an empty string and
										// the channels are bound to that empty ID.
										String appid = new String();
										if (AppActivityManager.getTopActivity() != null) {
											WinManagerModule wmg = (WinManagerModule) EventManager
													.getInstance().getModule(
															(short) 0);
											appid = wmg.getActiveWindow().appId_;
										}
										Iterator<SubscribeInfo> subscribeInfoit = subscribeInfos
												.iterator();
										while (subscribeInfoit.hasNext()) {
											SubscribeInfo subscribeInfo = subscribeInfoit
													.next();
											Log.i("xpush",
													"============> subscribesReqServer--------"
															+ subscribeInfo.channelId);

											// Subscriptions are stored with the parameter list of
											// each individual channel, not the longest list that
											// was sent to the server.
											Services.channelMng
													.setSubscribed(
															subscribeInfo.channelId,
															subscribeInfo.subParams);
											Services.channelMng
													.addAppToChannel(
															appid,
															subscribeInfo.channelId);

										}
										// Sends message 1000 through eventMng before the service
										// is restarted with the osboot action.
										Services.eventMng
												.asend(1,
														1000, null);
										Intent startIntent = new Intent(
												Intent.ACTION_RUN);
										startIntent.setClass(lcontext,
												BackgroundService.class);
										startIntent.setAction("osboot");
										lcontext.startService(startIntent);
										Log.i("xpush",
												"============> 订阅频道成功建了poll连接--------");
									}
								}.start();

							} else {
								// When result is null, the plain failure alert is shown. Otherwise
								// the server's msg text is added after a line break.
								if (result == null || result.msg.length() == 0) {
									Utils.showAlert(UIbase.AlertType.ALERT_INFO,
											"提示", "订阅频道失败!", "",
											AppActivityManager.getTopActivity(),
											null);
								} else {
									Utils.showAlert(UIbase.AlertType.ALERT_INFO,
											"提示", "订阅频道失败!\n" + result.msg, "",
											AppActivityManager.getTopActivity(),
											null);
								}
							}
						} else if (rsp.statusCode == 1002) {
							// Status 1002 is only logged as a cancellation. Other non-200 codes
							// are only logged too, with no alert.
							Log.i("xpush", "被用户取消。");
						} else {
							Log.i("xpush", "连接服务器失败，服务器可能繁忙，请稍后再试。");
						}
						// The script callback runs for every outcome, but only while some activity
						// is on top.
						if (AppActivityManager.getTopActivity() != null) {
							if (onSubscribeCallback != null) {
								HtmlPage page = Utils.getPageButAlertPage();
								onSubscribeCallback.call(page.js_.getContext(),
										page.js_.glob_, page.js_.glob_, new Object[] {});
							}
						}
						// Runs for every status, which balances the start-of-request progress
						// update made when the progress flag is set.
						if (isSubscribeShowProgress) {
							Context context_ = AppActivityManager
									.getTopActivity() != null ? AppActivityManager
									.getTopActivity() : lcontext;
							Utils.updatedProgressBar(5, 0, 0,
									context_);
						}

					}
				}, 30000);
	}

	/**
	 * Set just before the unsubscribe POST and cleared only when the server returns result code 0.
	 */
	public boolean isUnSubscribeing;
	public Function onUnSubscribeCallback;
	/**
	 * Set only by jstoUnSubscribes. It chooses whether doUnSubscribes updates the progress bar at
	 * the start and at the end.
	 */
	private boolean isUnSubscribeShowProgress;

	/**
	 * Posts an XML list of channel IDs to the unsubscribe endpoint. On result code 0 it removes
	 * each channel locally and from the app bindings, and stops the push service once no
	 * subscription remains.
	 */
	private void doUnSubscribes(final List<SubscribeInfo> subscribeInfos) {
		ConfigInfo config;
		try {
			config = Services.configMng.getConfig(context);
		} catch (Exception e) {
			return;
		}

		Services.ajaxMng.cancelAll();
		String url = String.format("http://%s:%d/xpush/unsubscribe",
				config.serverIp, config.serverPort);
		LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
		Common.setCommonHeader(headers, activity);

		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<unsubscribe><channels>");
		new SubscribeInfo();

		Iterator<SubscribeInfo> subscribeInfoit = subscribeInfos.iterator();
		while (subscribeInfoit.hasNext()) {
			SubscribeInfo subscribeInfo = subscribeInfoit.next();
			sb.append("<channel>" + subscribeInfo.channelId + "</channel>");
		}
		sb.append("</channels></unsubscribe>");
		String reqXml = sb.toString();
		// The same start-then-end progress pairing as subscribe is used. The request timeout
		// argument is 50000, not 30000.
		isUnSubscribeing = true;
		if (isUnSubscribeShowProgress) {

			Context context_ = AppActivityManager.getTopActivity() != null ? AppActivityManager
					.getTopActivity() : context;
			Utils.updatedProgressBar(16, 0, 0, context_);
		}

		Services.ajaxMng.post(url, headers, reqXml, false,
				new com.welmerex.xpush.manager.Callback() {
					public void run(int arg1, int arg2, Object param,final Context con) {
						final Context lcontext = con; 
						WebResponse rsp = (WebResponse) param;
						if (rsp.statusCode == 200) {

							ResultMsg result = Common.parseResultMsg(rsp.body);
							Log.i("xpush",
									"============>退订频道,服务器返回的消息为--------"
											+ rsp.body);
							// The success alert is shown only when no script callback is stored.
							if ((result != null && result.resultCode == 0)) {
								isUnSubscribeing = false;
								if (onUnSubscribeCallback == null) {
									Utils.showAlert(UIbase.AlertType.ALERT_INFO,
											"提示", "取消订阅成功!", "",
											AppActivityManager.getTopActivity(),
											null);
								}
								// The local removal runs on its own thread because it may have to
								// stop and kill service processes.
								new Thread() {
									@Override
									public void run() {

										Iterator<SubscribeInfo> subscribeInfoit = subscribeInfos
												.iterator();
										while (subscribeInfoit.hasNext()) {
											SubscribeInfo subscribeInfo = subscribeInfoit
													.next();

											// The count returned by unsubscribe decides whether
											// the background service is still needed.
											int count = Services.channelMng
													.unsubscribe(subscribeInfo.channelId);
											Services.channelMng
													.deleteAppToChannel(subscribeInfo.channelId);
											// At zero or below, the service processes are stopped,
											// pending message 1000 is removed from
											// Services.eventHandler, and the loop ends.
											if (count <= 0) {
												boolean service;
												// No subscriptions left: stop and kill the background push service
												do {
													service = false;
													ActivityManager myManager = (ActivityManager) lcontext
															.getSystemService(Context.ACTIVITY_SERVICE);
													List<ActivityManager.RunningServiceInfo> rss = myManager
															.getRunningServices(100);
													int size = rss.size();
													for (int i = 0; i < size; i++) {
														ActivityManager.RunningServiceInfo rs = rss
																.get(i);
														Log.i("running service name",
																rs.getClass()
																		.toString());
														Log.i("running service name",
																rs.service
																		.toString());

														if (rs.service
																.toString()
																.indexOf(
																		"com.welmerex.xpush.BackgroundService") > 0
																|| (lcontext
																		.getApplicationInfo().packageName + ":remote")
																		.equals(rs.process)) {
															service = true;
															Intent intent = new Intent(
																	Intent.ACTION_RUN);
															intent.setClass(
																	lcontext,
																	BackgroundService.class);
															intent.setAction("osboot");
															lcontext.stopService(intent);
															android.os.Process.killProcess(rs.pid);
														}
													}
												} while (service == true);
												Services.eventHandler
														.removeMessages(1000);
												break;
											}

										}
									}
								}.start();
							} else {
								if (result == null || result.msg.length() == 0) {
									Utils.showAlert(UIbase.AlertType.ALERT_INFO,
											"提示", "取消订阅失败，请稍后再试", "",
											AppActivityManager.getTopActivity(),
											null);
								} else {
									Utils.showAlert(UIbase.AlertType.ALERT_INFO,
											"提示", "取消订阅失败，请稍后再试\n" + result.msg,
											"", AppActivityManager.getTopActivity(),
											null);
								}

							}
						} else if (rsp.statusCode == 1002) {
							Log.i("xpush", "被用户取消。");
						} else {
							Log.i("xpush", "连接服务器失败，服务器可能繁忙，请稍后再试。");
						}
						// As with subscribe, the script callback runs for every outcome, but only
						// while some activity is on top.
						if (AppActivityManager.getTopActivity() != null) {
							if (onUnSubscribeCallback != null) {
								HtmlPage page = Utils.getPageButAlertPage();
								onUnSubscribeCallback.call(page.js_.getContext(),
										page.js_.glob_, page.js_.glob_, new Object[] {});
							}
						}
						if (isUnSubscribeShowProgress) {

							Context context_ = AppActivityManager
									.getTopActivity() != null ? AppActivityManager
									.getTopActivity() : lcontext;
							Utils.updatedProgressBar(5, 0, 0,
									context_);
						}
					}
				}, 50000);
	}

	// Unsubscribes the subscribed channels bound to the given app
	public void aotoUnSubscribes(Context mContext, String appid) {
		// Unsubscribes every subscribed channel that isAppToChannel lists for appid. Each row's
		// first element is compared with the subscribed channel IDs. An appid bound to the same
		// channel in several rows adds that channel once per row.
		List<SubscribeInfo> channelslist = Services.channelMng
				.getSubscribedChannels();
		List<String[]> channelapplist = Services.channelMng
				.isAppToChannel(appid);
		List<ChannelInfo> chanlist = new ArrayList<ChannelInfo>();
		// channelslist is iterated only when channelapplist is non-null, and must then be non-null
		// itself.
		if (channelapplist != null) {
			Iterator<SubscribeInfo> subinfoit = channelslist.iterator();
			while (subinfoit.hasNext()) {
				SubscribeInfo subinfo = subinfoit.next();
				Iterator<String[]> channelapps = channelapplist.iterator();
				while (channelapps.hasNext()) {
					String[] channel = channelapps.next();
					if (channel[0].equals(subinfo.channelId)) {
						ChannelInfo channelinfo = new ChannelInfo();
						channelinfo.channelId = channel[0];
						chanlist.add(channelinfo);
					}
				}
			}
		}
		// Nothing is sent when no subscribed channel matches. The ChannelInfo objects carry only a
		// channelId.
		if (chanlist.size() > 0) {
			channelsSubscribe(chanlist, false);
		}
	}

	/**
	 * Stores the callback and progress choice before the request, because subscribesReqServer and
	 * its response read them from the fields. The channels' params lists are used directly as
	 * subParams, without being copied.
	 */
	public void jstoSubscribes(Context mContext, List<ChannelInfo> channellist,
			Function callback, boolean showProgress) {

		List<SubscribeInfo> subscribeInfos = new ArrayList<SubscribeInfo>();

		int i = 0;
		// isSubscribeing is set even when the list is empty and no request goes out.
		isSubscribeing = true;
		onSubscribeCallback = callback;
		isSubscribeShowProgress = showProgress;

		while (channellist != null && channellist.size() > 0
				&& i < channellist.size()) {
			SubscribeInfo subinfo = new SubscribeInfo();
			subinfo.channelId = channellist.get(i).channelId;
			subinfo.subParams = channellist.get(i).params;
			subscribeInfos.add(subinfo);
			i++;
		}
		// An empty or null channel list sends nothing and never calls the callback.
		if (subscribeInfos.size() > 0) {
			subscribesReqServer(subscribeInfos);
		}
	}

	/**
	 * Wraps each channel ID in a SubscribeInfo with no parameters and unsubscribes them all in one
	 * request.
	 */
	public void jstoUnSubscribes(Context mContext, List<String> channellist,
			Function callback, boolean showProgress) {

		List<SubscribeInfo> subscribeInfos = new ArrayList<SubscribeInfo>();

		int i = 0;
		// These fields are read by doUnSubscribes and its response, so they have to be set before
		// that call.
		onUnSubscribeCallback = callback;
		isUnSubscribeShowProgress = showProgress;

		while (channellist != null && channellist.size() > 0
				&& i < channellist.size()) {
			SubscribeInfo subinfo = new SubscribeInfo();
			subinfo.channelId = channellist.get(i);
			subscribeInfos.add(subinfo);
			i++;
		}
		// As with subscribe, an empty or null list sends nothing and never calls the callback.
		if (subscribeInfos.size() > 0) {
			doUnSubscribes(subscribeInfos);
		}
	}
}
