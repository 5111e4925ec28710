/*
 * Keeps process-wide location state in static fields: storage paths, IMEI and IMSI, phone model,
 * APN values and the loaded XLocConfig. getGlobal(context) creates the single instance and runs
 * init once. The constructor finds the external storage root, and init builds the xloc folders
 * under external storage and under the private files directory. init then reads the device
 * identifiers, names the config file after the IMEI and calls XLocConfig.loadSetting, which reads
 * back the paths set here. Static getters expose those paths, the config and the server URL.
 */
package com.welmerex.xloc.model;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.util.ApnAdapter;
import com.welmerex.xloc.location.Log;

import java.io.File;

public class LocTaskInfo {
	/**
	 * Created lazily without synchronization. Whichever getGlobal overload runs first decides
	 * whether init is called.
	 */
	private static LocTaskInfo gInstance_ = null;
	// 应用私有文件目录根路径
	public static String fileRootPath_;
	// SD卡根路径
	public static String mSdCardPath = "";
	// SD卡上定位文件的根路径
	public static String xlocPath = "xloc/";

	public static String xlocSysPath = "xloc/";

	// 设备信息
	// IMEI号
	public static String imei_;
	// IMSI号
	public static String imsi_;
	// 手机型号
	public static String phoneModel_="";

	// 配置文件名
	public static String configxml = "xlocconfig.xml";

	/**
	 * 配置信息
	 */
	private static XLocConfig locconfig = null;

	private LocTaskInfo() {
		try {
			// Any failure is only logged and mSdCardPath stays empty. The xloc path built later
			// would then be relative, not under external storage.
			mSdCardPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ System.getProperty("file.separator");
		} catch (Exception e) {
			Log.debugMessage("Global_Global_Exception " + e.getMessage());
		}
	}

	/**
	 * Does not run init. If this overload is called first, a later getGlobal(context) finds the
	 * instance already made and skips init, leaving paths, identifiers and config unset.
	 */
	public static LocTaskInfo getGlobal() {
		if (gInstance_ == null) {
			gInstance_ = new LocTaskInfo();
		}
		return gInstance_;
	}

	/**
	 * The only path that both creates the instance and initializes it, so it must be the first
	 * call that reaches the singleton.
	 */
	public static LocTaskInfo getGlobal(Context context) {
		if (gInstance_ == null) {
			gInstance_ = new LocTaskInfo();
			gInstance_.init(context);
		}
		return gInstance_;
	}

	public synchronized void init(Context context) {
		if (context != null) {
			try {
				File file;
				AppConstant.init(context);

				// Puts the folder under a project-named folder on the external storage root. If a
				// plain file already holds that name, it is deleted and replaced with a directory.
				xlocPath = mSdCardPath + AppConstant.projectName + "/"
						+ "xloc/";
				file = new File(xlocPath);
				if (file.exists()) {
					if(!file.isDirectory()){
						file.delete();
						file.mkdirs();
					}					
				} else
					file.mkdirs();

				fileRootPath_ = context.getFilesDir()
						+ System.getProperty("file.separator");
				// Adds the private files directory in front of the current value of xlocSysPath,
				// which starts as the relative "xloc/".
				xlocSysPath = fileRootPath_ + xlocSysPath;
				file = new File(xlocSysPath);
				if (file.exists()) {
					if(!file.isDirectory()){
						file.delete();
						file.mkdirs();
					}
				} else
					file.mkdirs();

				// Each identifier read has its own SecurityException catch, so a missing phone
				// permission leaves that field null without stopping the rest of init.
				try {
					loadESN(context);
				} catch (SecurityException e) {
					Log.debugMessage("Global_loadESN_Exception " + e.getMessage());
				}
				try {
					loadIMSI(context);
				} catch (SecurityException e) {
					Log.debugMessage("Global_loadIMSI_Exception " + e.getMessage());
				}
				// The config file name becomes the IMEI. This must happen before loadSetting,
				// because getSysConfigPath and getSDConfigPath join the folder paths with
				// configxml.
				configxml = imei_;
				locconfig = XLocConfig.loadSetting(context);
				apnname = ApnAdapter.getApnName(context);
				vpn = ApnAdapter.getPreferVpn(context);
				phoneModel_ = loadPhoneModel();
				Constants.initConstants(context);
			} catch (Exception e) {
				Log.debugMessage("Global_init_Exception " + e.getMessage());
			}
		}
	}

	public static String getSDConfigPath() {
		return xlocPath + configxml;
	}

	public static String getSysConfigPath() {
		return xlocSysPath + configxml;
	}

	public static XLocConfig getConfigInfo() {
		return locconfig;
	}

	public static String getFileRootPath() {
		return fileRootPath_;
	}

	/**
	 * 获取设备号
	 * 
	 * @return String
	 */
	public String loadESN(Context context) {
		TelephonyManager tmManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tmManager != null) {
			imei_ = tmManager.getDeviceId();
		}
		// The fixed fallback is only returned to the caller. The static imei_ stays null when no
		// ID is available.
		return imei_ == null ? "1234567890123456" : imei_;
	}

	/**
	 * 获取国际移动用户识别码(IMSI)
	 * 
	 * @return String
	 */
	public String loadIMSI(Context context) {
		TelephonyManager tmManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tmManager != null) {
			imsi_ = tmManager.getSubscriberId();
		}
		return imsi_ == null ? "1234567890123456" : imsi_;
	}

	/**
	 * 获取手机型号
	 * 
	 * @return String
	 */
	public String loadPhoneModel() {
		String phoneModel = Build.MODEL;
		// Lower-casing Build.MODEL gives device checks a single case to compare against.
		return phoneModel.toLowerCase();
	}

	//ap 相关信息
	public static String id_backup = "";
	public static String serverUrl_backup = "";
	public static String serverUrl_backup2 = "";
	public static String apnname = "";
	public static String vpn = "";
	/**
	 * 获取服务器地址
	 * @return
	 */
	public static String getServerUrl() {
		// Returns an empty string until a config is loaded. Otherwise it builds an http address
		// from the config's ip and port followed by the xLocService path. For example, ip "h" and
		// port "80" become h:80.
		String serverUrl = "";
		if (locconfig != null) {
			serverUrl = "http://" + locconfig.ip + ":" + locconfig.port
					+ "/services/xLocService" ;
		}

		return serverUrl;
	}

}
