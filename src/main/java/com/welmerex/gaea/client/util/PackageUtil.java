/*
 * Lists installed applications and narrows them to third-party apps or apps whose package is in a
 * running process. getInstalledApps queries PackageManager itself, while getFilteredApps filters a
 * list the caller already holds. Both share the filter constants and getRunningAppProcessesList.
 * The remaining helpers read a package name from an APK file and start the system install and
 * uninstall screens through intents.
 */
package com.welmerex.gaea.client.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PackageUtil {
	
	/**
	 * Any value other than these two means no filtering: the list is returned as it stands.
	 */
	public static final int FILTER_APPS_THIRD_PARTY = 1;
	public static final int FILTER_APPS_RUNNING = 2;
	
	public static List<ApplicationInfo> getInstalledApps(Context context, int filterOption, PackageManager mPm){
		// GET_UNINSTALLED_PACKAGES also includes packages that were uninstalled but whose data was
		// kept.
		List<ApplicationInfo> appList = mPm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		if(appList == null)
			return new ArrayList<ApplicationInfo>();
		
		if(filterOption == FILTER_APPS_THIRD_PARTY){
			List<ApplicationInfo> filteredList = new ArrayList<ApplicationInfo>();
			for (ApplicationInfo info : appList) {
				// An app is kept when it is not a system app, or when it is a system app the user
				// has updated. For example, FLAG_SYSTEM alone is dropped, but FLAG_SYSTEM together
				// with FLAG_UPDATED_SYSTEM_APP is kept.
				if (((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) ||
				((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0))
					filteredList.add(info);		
			}
			
			return filteredList;
		} else if(filterOption == FILTER_APPS_RUNNING){
			List<ApplicationInfo> filteredList = new ArrayList<ApplicationInfo>();
			List<ActivityManager.RunningAppProcessInfo> pList = 
					getRunningAppProcessesList(context);
			if(pList==null || pList.size()==0)
				return filteredList;
			
			final int NUM_APPS = pList.size();
			for(int i=0; i<NUM_APPS; i++){
				ActivityManager.RunningAppProcessInfo appProcInfo = pList.get(i);
				if(appProcInfo == null || appProcInfo.pkgList == null){
					continue;
				}
				// A process can host several packages, and each one is looked up. Packages that
				// cannot be found are skipped silently. A package listed in two processes is added
				// twice.
				final int NUM_PKGS = appProcInfo.pkgList.length;
				for (int j=0; j<NUM_PKGS; j++){
					try {
						ApplicationInfo appInfo = mPm.getApplicationInfo(appProcInfo.pkgList[j],
								PackageManager.GET_UNINSTALLED_PACKAGES);
						if(appInfo != null){
							filteredList.add(appInfo);			
						}
					} catch(PackageManager.NameNotFoundException e){ }
				}
			}
			return filteredList;
		} else{
			// With no filter, the package manager's own list is returned directly.
			return appList;
		}
	}
	
	public static List<ApplicationInfo> getFilteredApps(Context context, List<ApplicationInfo> pAppList,
			int filterOption){
		List<ApplicationInfo> retList = new ArrayList<ApplicationInfo>();
		
		// A null input yields a new empty list rather than null.
		if(pAppList == null)
			return retList;
	
		if(filterOption == FILTER_APPS_THIRD_PARTY){
			List<ApplicationInfo> filteredList = new ArrayList<ApplicationInfo>();
			for (ApplicationInfo info : pAppList) {
				if (((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) ||
				((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0))
					filteredList.add(info);	
			}
			
			return filteredList;
		} else if(filterOption == FILTER_APPS_RUNNING){
			List<ApplicationInfo> filteredList = new ArrayList<ApplicationInfo>();
			List<ActivityManager.RunningAppProcessInfo> pList = getRunningAppProcessesList(context);
			if(pList==null || pList.size()==0)
				return filteredList;
			
			// build map with package name as key
			HashMap<String, ActivityManager.RunningAppProcessInfo> runningPkgs 
				= new HashMap<String, ActivityManager.RunningAppProcessInfo>();
			final int NUM_PROCS = pList.size();
			for (int i=0; i<NUM_PROCS; i++){
				ActivityManager.RunningAppProcessInfo appProcInfo = pList.get(i);
				if(appProcInfo == null || appProcInfo.pkgList == null){
					continue;
				}
				
				final int NUM_PKGS = appProcInfo.pkgList.length;
				for(int j=0; j<NUM_PKGS; j++){
					// When a package appears in more than one process, the later process replaces
					// the earlier entry. Only the presence of the key is tested below.
					runningPkgs.put(appProcInfo.pkgList[j], appProcInfo);
				}
			}
		    
			// The result keeps pAppList's order. It holds each entry at most as often as it
			// appears in pAppList.
			for(ApplicationInfo info : pAppList){
				if(runningPkgs.get(info.packageName) != null)
					filteredList.add(info);
			}
			
			return filteredList;
		} else{
			// The caller's own list instance is returned, not a copy.
			return pAppList;
		}
	}
	
	public static List<ActivityManager.RunningAppProcessInfo> 
			getRunningAppProcessesList(Context context){
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Both callers treat a null result the same as an empty one.
		List<ActivityManager.RunningAppProcessInfo> pList = am.getRunningAppProcesses();
		return pList;
	}
	
	/*
	 * get package name from a given apk file
	 */
	public static String getPackageName(Context context, String apkPath){
		// The empty string is returned when the file cannot be parsed as a package archive.
		String pName = "";
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath,
				PackageManager.GET_ACTIVITIES);
		if(info != null){
			pName = info.packageName;
		}
		return pName;
	}
	
	/*
	 * Use UI to install a package
	 */
	public static void installPackage(Context context, String apkPath){
		File sourceFile = new File(apkPath);
		// If the file does not exist, nothing happens and the caller gets no signal.
		if(sourceFile.exists()){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			// make the APK file readable for all
			try {
				// waitFor makes the permission change finish before the installer is launched. A
				// failure is only printed, and the intent is still sent.
				Runtime.getRuntime().exec(new String[] { "chmod", "644",
						sourceFile.getAbsolutePath() }).waitFor();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			intent.setDataAndType(Uri.fromFile(sourceFile),
					"application/vnd.android.package-archive");
			
			context.startActivity(intent);
		}
	}
	
	/*
	 * Use UI to uninstall a package
	 */
	public static void uninstallPackage(Context context, String packageName){
		// The name is trimmed so stray spaces do not end up in the package: URI. A null name would
		// throw here.
		Uri packageURI = Uri.parse("package:"+packageName.trim());
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		context.startActivity(uninstallIntent);
	}
}
