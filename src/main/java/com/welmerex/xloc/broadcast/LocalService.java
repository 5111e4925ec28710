package com.welmerex.xloc.broadcast;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.util.location.CellIDInfo;
import com.welmerex.gaea.client.util.location.CellIDInfoManager;
import com.welmerex.xloc.dbase.XLocDbManager;
import com.welmerex.xloc.http.HttpThread;
import com.welmerex.xloc.http.event.ReqStatusnotifyEvt;
import com.welmerex.xloc.http.event.RspStatusnotifyEvt;
import com.welmerex.xloc.location.Log;
import com.welmerex.xloc.model.LocItemDetail;
import com.welmerex.xloc.model.LocTaskInfo;
import com.welmerex.xloc.model.TaskInfo;
import com.welmerex.xloc.model.XLocConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The location service of the location task (started with action osboot). While the saved task
 * is started (XLocConfig.isstart, with an application id), it takes a cell, GPS and Wi-Fi sample
 * every cellidfrequence, gpsfrequence and wififrequence minutes (0 or empty: never), on the task's
 * work days (weekfilter, Monday first), hours (timefilter HHmmHHmm) and dates
 * (startdate..enddate, yyyy-MM-dd or yyyyMMdd; empty: open) only. Samples are stored in
 * XLocDbManager (the newest ten are kept) and every reportfrequence minutes sent to the location
 * server as a status notify; the rows the server took (resultcode 0) are deleted.
 */
public class LocalService extends Service {
	/** reporttype of the samples taken on the task's periods */
	private static final int REPORT_PERIODIC = 0;
	private static final String TYPE_CELL = "cellid";
	private static final String TYPE_GPS = "gps";
	private static final String TYPE_WIFI = "wifi";
	private static final long MINUTE = 60 * 1000L;

	private Handler handler;
	private XLocConfig config;
	private XLocDbManager db;
	private LocationManager locationManager;
	private LocationListener gpsListener;
	private ArrayList<LocItemDetail> reported;

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == ReqStatusnotifyEvt.MSG_TYPE) {
					onReportReply(msg);
				}
			}
		};
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startTask();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		stopTask();
		super.onDestroy();
	}

	private void startTask() {
		stopTask();
		LocTaskInfo.getGlobal(this);
		config = LocTaskInfo.getConfigInfo();
		if (config == null || !config.isstart || config.appinfo == null
				|| config.appinfo.id == null || config.appinfo.id.length() == 0) {
			Log.debugMessage("没有进行中的定位任务，定位服务退出");
			stopSelf();
			return;
		}
		Log.debugMessage("定位服务启动: " + config.toString());
		db = XLocDbManager.getInstance(this);
		TaskInfo task = config.appinfo;
		schedule(new Sampler(TYPE_CELL, minutes(task.cellidfrequence)), 0);
		schedule(new Sampler(TYPE_GPS, minutes(task.gpsfrequence)), 0);
		schedule(new Sampler(TYPE_WIFI, minutes(task.wififrequence)), 0);
		long report = minutes(task.reportfrequence);
		if (report > 0) {
			schedule(new Reporter(report), report);
		}
	}

	private void stopTask() {
		handler.removeCallbacksAndMessages(null);
		reported = null;
		if (locationManager != null && gpsListener != null) {
			try {
				locationManager.removeUpdates(gpsListener);
			} catch (Exception e) {
			}
		}
		gpsListener = null;
	}

	private static long minutes(String value) {
		return Utils.parseToInt(value == null ? "" : value.trim(), 0) * MINUTE;
	}

	private void schedule(Runnable r, long delay) {
		handler.postDelayed(r, delay);
	}

	/** Takes one kind of sample every period while the task allows it. */
	private class Sampler implements Runnable {
		private final String type;
		private final long period;

		Sampler(String type, long period) {
			this.type = type;
			this.period = period;
		}

		@Override
		public void run() {
			if (period <= 0) {
				return;
			}
			if (isWorkTime(config.appinfo, Calendar.getInstance())) {
				if (TYPE_CELL.equals(type)) {
					sampleCell();
				} else if (TYPE_GPS.equals(type)) {
					sampleGps();
				} else {
					sampleWifi();
				}
			}
			schedule(this, period);
		}
	}

	/** Sends the stored samples every period. */
	private class Reporter implements Runnable {
		private final long period;

		Reporter(long period) {
			this.period = period;
		}

		@Override
		public void run() {
			report();
			schedule(this, period);
		}
	}

	/**
	 * True when the time falls on a work day, within the hours and within the dates of the task.
	 */
	static boolean isWorkTime(TaskInfo task, Calendar now) {
		String week = task.weekfilter;
		if (week != null && week.length() == 7) {
			// Calendar: Sunday 1 .. Saturday 7; weekfilter: Monday first
			int index = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			if (week.charAt(index) != '1') {
				return false;
			}
		}
		String time = digits(task.timefilter);
		if (time.length() == 8) {
			int hm = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
			int from = Integer.parseInt(time.substring(0, 4));
			int to = Integer.parseInt(time.substring(4, 8));
			if (hm < from || hm >= to) {
				return false;
			}
		}
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now.getTime());
		String start = digits(task.startdate);
		if (start.length() >= 8 && today.compareTo(start.substring(0, 8)) < 0) {
			return false;
		}
		String end = digits(task.enddate);
		if (end.length() >= 8 && today.compareTo(end.substring(0, 8)) > 0) {
			return false;
		}
		return true;
	}

	private static String digits(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; s != null && i < s.length(); i++) {
			if (Character.isDigit(s.charAt(i))) {
				sb.append(s.charAt(i));
			}
		}
		return sb.toString();
	}

	private LocItemDetail newItem(String type) {
		LocItemDetail item = new LocItemDetail();
		item.applicationid = config.appinfo.id;
		item.type = type;
		item.reporttype = REPORT_PERIODIC;
		item.reportid = config.appinfo.reportid;
		item.updatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		return item;
	}

	private void store(LocItemDetail item) {
		if (db.insertLOCItem2(item, item.type)) {
			db.deleteLOCItemByCount();
		}
		Log.debugMessage("采集位置: " + item.toString());
	}

	/**
	 * The serving cell (the first that CellIDInfoManager gives) as mcc+mnc-lac-cid; the position
	 * comes from the cell cache when known.
	 */
	private void sampleCell() {
		try {
			ArrayList<CellIDInfo> cells = CellIDInfoManager.getCellInstance().getCellIDInfo(this);
			if (cells == null || cells.isEmpty()) {
				Log.debugMessage("基站信息不可用");
				return;
			}
			CellIDInfo cell = cells.get(0);
			LocItemDetail item = newItem(TYPE_CELL);
			item.cellid = cell.mobileCountryCode + cell.mobileNetworkCode + "-" + cell.locationAreaCode + "-" + cell.cellId;
			item.radiotype = cell.radioType;
			LocItemDetail known = db.queryCellIdItem(item.cellid);
			if (known != null) {
				item.longitude = known.longitude;
				item.latitude = known.latitude;
				item.address = known.address;
				item.accuracy = known.accuracy;
			}
			store(item);
		} catch (Exception e) {
			Log.debugMessage("基站定位失败: " + e.getMessage());
		}
	}

	/**
	 * Asks for one GPS fix; the sample is stored when it arrives.
	 */
	private void sampleGps() {
		try {
			if (locationManager == null) {
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			}
			if (locationManager == null || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				Log.debugMessage("GPS不可用");
				return;
			}
			if (gpsListener != null) {
				return; // the previous request has not been answered yet
			}
			gpsListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					gpsListener = null;
					if (config == null) {
						return;
					}
					LocItemDetail item = newItem(TYPE_GPS);
					item.longitude = String.valueOf(location.getLongitude());
					item.latitude = String.valueOf(location.getLatitude());
					item.accuracy = String.valueOf(location.getAccuracy());
					store(item);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			};
			locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, gpsListener, Looper.getMainLooper());
		} catch (Exception e) {
			gpsListener = null;
			Log.debugMessage("GPS定位失败: " + e.getMessage());
		}
	}

	/**
	 * The access point the phone is connected to (BSSID).
	 */
	private void sampleWifi() {
		try {
			WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
			String bssid = info != null ? info.getBSSID() : null;
			if (bssid == null || bssid.length() == 0) {
				Log.debugMessage("WIFI未连接");
				return;
			}
			LocItemDetail item = newItem(TYPE_WIFI);
			item.bssid = bssid;
			store(item);
		} catch (Exception e) {
			Log.debugMessage("WIFI定位失败: " + e.getMessage());
		}
	}

	private void report() {
		if (reported != null) {
			return; // the previous report has not been answered yet
		}
		LocItemDetail key = new LocItemDetail();
		key.applicationid = config.appinfo.id;
		key.reporttype = REPORT_PERIODIC;
		key.reportid = config.appinfo.reportid;
		ArrayList<LocItemDetail> items = db.queryLOCItem(key);
		if (items == null || items.isEmpty()) {
			return;
		}
		reported = items;
		Log.debugMessage("上报位置信息 " + items.size() + " 条");
		new HttpThread(handler, new ReqStatusnotifyEvt(items)).start();
	}

	private void onReportReply(Message msg) {
		ArrayList<LocItemDetail> items = reported;
		reported = null;
		if (items == null) {
			return;
		}
		RspStatusnotifyEvt rsp = (RspStatusnotifyEvt) msg.obj;
		if (msg.arg1 == HttpThread.RESULT_OK && rsp != null && "0".equals(rsp.getResultCode())) {
			for (LocItemDetail item : items) {
				db.deleteLOCItem2(item);
			}
			Log.debugMessage("上报成功");
		} else {
			Log.debugMessage("上报失败");
		}
	}
}
