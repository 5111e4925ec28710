/*
 * Holds project-wide settings: package name, project name, logging switch and a distance value.
 * Defaults are compiled in, and init replaces them with string resources and then fills version
 * and device info into Global.
 */
package com.welmerex.gaea.client.os;

import android.content.Context;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;

public class AppConstant {

	public static final String apkName = "ExMobi.apk";		
	public static final String decodeApkName = "CaptureActivity.apk";	
	public static String packageName = "com.welmerex.gaea.client";
	public static String projectName = "ExMobi";
	public static boolean printLog = true;		    				
	public static int DistanceValue = 100;	
	
	/**
	 * 从资源中初始化项目配置
	 */
	public static void init(Context context) {
		packageName = context.getString(R.string.packagename);
		projectName = context.getString(R.string.projectname);  
		// A missing or non-numeric resource falls back to 100, the same value as the field
		// default.
		DistanceValue = Utils.parseToInt(context.getString(R.string.distancevalue), 100);
		
		String logflag = context.getString(R.string.printlog);
		// Logging stays on unless the resource is exactly "false", ignoring case, so an empty or
		// misspelled flag leaves it on.
		printLog = !"false".equalsIgnoreCase(logflag);
		
		Global.softVersion_ = ActivityUtil.getSoftwareVersion(context);
		Global.getGlobal().loadMobileInfo(context);
	}
	/**
	 * 获取项目名称
	 */
	public static String getProjectName(Context context) {
		// Re-reads the resource on every call and overwrites the static field, so later readers of
		// projectName see the resource value.
		projectName = context.getString(R.string.projectname);      
		return projectName;
	}
	/**
	 * 获取项目包名
	 */
	public static String getProjectPackage(Context context) {
		packageName = context.getString(R.string.packagename);      
		return packageName;
	}
}
