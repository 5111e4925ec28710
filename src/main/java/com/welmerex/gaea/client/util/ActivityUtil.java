/*
 * Helpers that the client's activities call for window setup, for opening its page screens, for
 * string preferences, for version lookup, for launcher shortcuts, for starting another installed
 * app and for freeing memory by killing background processes. The page launchers share ParamStack:
 * when target is 0 the caller is pushed onto it before the new screen starts, so the caller must
 * then be an Activity. Preference reads and writes use one file, named by
 * AppConstant.getProjectPackage, so values saved here can be read back through getPreference.
 */
package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.WelcomeActivity;
import com.welmerex.gaea.client.html.activity.BaseActivity;
import com.welmerex.gaea.client.html.activity.ChartViewActivity;
import com.welmerex.gaea.client.html.activity.ImageViewActivity;
import com.welmerex.gaea.client.html.activity.PopPageActivity;
import com.welmerex.gaea.client.os.AppConstant;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ActivityUtil {
	/**
	 * Every member is static, so the class is never instantiated.
	 */
	private ActivityUtil() {

	}

	public static void setFullscreen(Activity activity) {
		// Passing the same value as flags and mask sets only the fullscreen bit and leaves the
		// window's other flags as they were.
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void setNoTitle(Activity activity) {
		// Android requires this call before the activity sets its content view; a later call
		// throws.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static DisplayMetrics getDisplayInfo(Activity activity) {
		DisplayMetrics displayMetric = activity.getResources().getDisplayMetrics();
		return displayMetric;
	}

	/**
	 * The type "pop" is matched case-insensitively and opens PopPageActivity, which also gets the
	 * style. Any other type, null included, opens BaseActivity and drops the style. Only target 0
	 * adds target "self" and pushes the caller, and there a non-Activity context fails the cast.
	 * Example: type "POP", target 0 and page 3 open PopPageActivity with pageIndex 3, jsPopStyle
	 * and target "self".
	 */
	public static void startNewActivity(Context context, int activePage, int target, String type, String style) {
		if ("pop".equalsIgnoreCase(type)) {
			Intent it = new Intent(context, PopPageActivity.class);
			it.putExtra("pageIndex", activePage);
			it.putExtra("jsPopStyle", style);
			if (target == 0) {
				it.putExtra("target", "self");
				ParamStack.push((Activity) context);

			}
			context.startActivity(it);

		} else {
			Intent it = new Intent(context, BaseActivity.class);
			it.putExtra("pageIndex", activePage);
			if (target == 0) {
				it.putExtra("target", "self");
				ParamStack.push((Activity) context);

			}
			context.startActivity(it);
		}
	}

	public static void startBiActivity(Context context, int activePage) {
		// Unlike the other page launchers, this one sets no target extra and pushes nothing onto
		// ParamStack.
		Intent it = new Intent(context, ChartViewActivity.class);
		it.putExtra("pageIndex", activePage);
		context.startActivity(it);
	}

	/**
	 * The arguments come as target and then page, the reverse of their order in startNewActivity;
	 * target 0 pushes the caller as above.
	 */
	public static void startImageActivity(Context context, int target, int activePage) {
		Intent it = new Intent(context, ImageViewActivity.class);

		it.putExtra("pageIndex", activePage);
		if (target == 0) {
			it.putExtra("target", "self");
			ParamStack.push((Activity) context);

		}
		context.startActivity(it);
	}

	public static void savePreference(Context activity, String key, String value) {
		String PREFS_NAME = AppConstant.getProjectPackage(activity);
		// Mode 0 is MODE_PRIVATE, and getPreference opens the same file.
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit writes synchronously, and its success flag is ignored.
		editor.commit();
	}

	/**
	 * The value argument is the default, returned when the key has never been saved.
	 */
	public static String getPreference(Context activity, String key, String value) {
		String PREFS_NAME = AppConstant.getProjectPackage(activity);
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, 0);
		String res = settings.getString(key, value);
		return res;
	}

	public static void setInputMethodHidden(Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public static String getSoftwareVersion(Context context) {
		String packageName = AppConstant.getProjectPackage(context);
		PackageManager pm = context.getPackageManager();
		PackageInfo pkinfo = null;
		String sv = "";
		try {
			pkinfo = pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
			// If the package is not found the catch leaves sv as an empty string, and versionName
			// itself can be null.
			sv = pkinfo.versionName;
		} catch (NameNotFoundException e) {

		}
		return sv;
	}

	public static int getVersionCode(Context context) {
		int sv = 0;
		String packageName = AppConstant.getProjectPackage(context);
		PackageManager pm = context.getPackageManager();
		PackageInfo pkinfo = null;
		try {
			pkinfo = pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);

			// If the package is not found, 0 is returned.
			sv = pkinfo.versionCode;
		} catch (NameNotFoundException e) {
		}

		return sv;
	}

	/**
	 * The intent carries no extras, and the result is true whenever startActivity returns.
	 */
	public static boolean DirectToActivity(Context context, Class newintent) {

		Intent it = new Intent(context, newintent);
		context.startActivity(it);
		return true;
	}

	public static boolean DirectToNewTaskActivity(Activity context, Class newintent) {
		// Launches WelcomeActivity in a new task and then kills this process, so the app comes
		// back up in a fresh process.
		Intent itt = new Intent(context, WelcomeActivity.class);
		itt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(itt);
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
		context.finish();
		System.exit(0);

		return true;
	}

	public static void addShortcut(Context context, String appid, String appname, String appicon, Class dstclass) {
		final String SHORTCUT_INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";

		Intent shortcut = new Intent(SHORTCUT_INSTALL);

		String shortcutName = appname;
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);

		// With "duplicate" false, the launcher is asked not to add a second shortcut under the
		// same name.
		shortcut.putExtra("duplicate", false);

		Intent respondIntent = new Intent(context, dstclass);
		// Tapping the shortcut opens dstclass with appid as the intent action.
		respondIntent.setAction(appid);

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, respondIntent);

		Bitmap bp = FileUtil.getBitmap(appicon, context);
		if (bp != null) {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bp);
		} else {
			// When FileUtil yields no bitmap for appicon, the bundled drawable is used as the
			// icon.
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, R.drawable.exmobi);
		}

		context.sendBroadcast(shortcut);

	}

	private static void addShortcut(Context context, String appicon, final String appid, final String appname) {
		final String SHORTCUT_INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";

		// the shortcut launches the welcome screen, which opens the app given by "appid"
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN);
		// The MAIN action and LAUNCHER category make the shortcut act like the app's own launcher
		// entry.
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setClass(context, WelcomeActivity.class);
		resolveIntent.putExtra("appid", appid);

		Intent shortcut = new Intent(SHORTCUT_INSTALL);

		String shortcutName = appname;
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);

		shortcut.putExtra("duplicate", false);

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, resolveIntent);

		Bitmap bp = FileUtil.getBitmap(appicon, context);
		if (bp != null) {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bp);
		} else {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, R.drawable.exmobi);
		}

		context.sendBroadcast(shortcut);

	}

	public static void showShortCutDialog(final Context context, final String appid, final String appname, final String appicon, final Class dstclass) {
		// A null or empty name shows no dialog at all.
		if (appname == null || appname.length() == 0)
			return;
		String ff = context.getResources().getString(R.string.shortcut_first);
		String ll = context.getResources().getString(R.string.shortcut_last);
		// The message is the shortcut_first string, then the name in double quotes, then the
		// shortcut_last string.
		String quit = ff + "\"" + appname + "\"" + ll;
		new AlertDialog.Builder(context).setTitle(R.string.tips).setMessage(quit).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					// The private overload is used here, so the shortcut opens WelcomeActivity
					// with the appid extra. Any exception is swallowed, so the user gets no
					// feedback on failure.
					addShortcut(context, appicon, appid, appname);
				} catch (Exception e) {
				}
			}

		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).show();

	}

	public static boolean startThridActivity(Context context, String pkgName) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			// If the package is not installed, the user sees a toast and the method returns false.
			packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
		} catch (NameNotFoundException e) {
			Toast.makeText(context, context.getResources().getString(R.string.installthirdfail), Toast.LENGTH_LONG).show();
			return false;
		}

		// activities is null when the package declares none, and then the same toast and false
		// follow. Otherwise the first listed activity is started, which need not be the package's
		// launcher screen.
		ActivityInfo ai = (packageInfo.activities == null || packageInfo.activities.length == 0) ? null : packageInfo.activities[0];
		if (ai == null) {
			Toast.makeText(context, context.getResources().getString(R.string.installthirdfail), Toast.LENGTH_LONG).show();
			return false;
		} else {

			String sName = ai.name;
			Intent intent = new Intent();

			Log.i("pkgname = " + pkgName);

			Log.i("activityname =" + sName);

			intent.setComponent(new ComponentName(pkgName, sName));

			context.startActivity(intent);
			return true;

		}

	}

	// When memory is low, kills non-system background processes: all of them if kill is set,
	// otherwise only the one with the largest total PSS.
	public static void getMemoryInfo(Context context, boolean kill) {
		// pid stays 0 until a process qualifies, which is how the final step knows there is a
		// candidate.
		int pid = 0;
		String pkname = null;

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

		activityManager.getMemoryInfo(memoryInfo);
		// Dividing by 1048576 (1024 × 1024) turns bytes into MiB, so availMem of 314572800 gives
		// 300.
		int allMem = (int) (memoryInfo.availMem / 1048576);
		int threMem = (int) (memoryInfo.threshold / 1048576);
		boolean lowMem = memoryInfo.lowMemory;

		PackageManager mPm = context.getPackageManager();
		String mHdMem = context.getResources().getString(R.string.memhold);
		// The memhold resource sets the caller's own threshold in MiB, and 0 is passed as the
		// parse fallback.
		int mHold = Utils.parseToInt(mHdMem, 0);

		// With no hold set, the method goes on only when available memory is at or below the
		// system threshold. With a hold set, it goes on when memory is at or below the hold or the
		// threshold, or when the system reports low memory. Example: hold 200, threshold 100,
		// available 150 and not low, so it goes on because 150 ≤ 200.
		if (mHold == 0 && allMem > threMem) {
			return;
		}
		if (allMem > mHold && !lowMem && allMem > threMem) {
			return;
		}

		Log.i("availMem " + memoryInfo.availMem + "\n");
		Log.i("lowMemory " + memoryInfo.lowMemory + "\n");
		Log.i("threshold " + memoryInfo.threshold + "\n");

		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();

		String pname = null;
		// The TreeMap keeps pids in ascending order and keeps one name per pid.
		Map<Integer, String> pidMap = new TreeMap<Integer, String>();

		for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
			pidMap.put(runningAppProcessInfo.pid, runningAppProcessInfo.processName);
		}

		Collection<Integer> keys = pidMap.keySet();
		int pss = 0;
		for (int key : keys) {
			// One pid is queried per call, so each returned entry belongs to that pid's process
			// name.
			int pids[] = new int[1];
			pids[0] = key;
			Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids);
			for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
				ApplicationInfo aInfo = null;
				pname = pidMap.get(pids[0]);
				try {
					// Process names that are not package names fail this lookup and leave aInfo
					// null, so those processes are skipped.
					aInfo = mPm.getApplicationInfo(pname, PackageManager.GET_UNINSTALLED_PACKAGES);
				} catch (NameNotFoundException e) {
				}

				// Skipped are this app's own package, system apps and names containing any of the
				// listed substrings.
				if (aInfo != null && !AppConstant.packageName.equalsIgnoreCase(pname) && !((aInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) && !pname.contains("input")
						&& !pname.contains("qq") && !pname.contains("tencent")) {
					if (kill) {
						try {
							pid = pids[0];
							pkname = pname;
							android.os.Process.killProcess(pid);
							activityManager.restartPackage(pkname);
						} catch (Exception e) {
						}
					} else {
						// In the largest-PSS branch a strict comparison keeps the first process
						// found on a tie, which is the lowest pid because keys are ascending.
						if (pss < pidMemoryInfo.getTotalPss()) {
							pss = pidMemoryInfo.getTotalPss();
							pid = pids[0];
							pkname = pname;
						}
					}
				}
			}
		}
		// In the kill-all branch the killing has already happened in the loop, so this step runs
		// only in the largest-PSS branch. Failures are swallowed.
		if (pid != 0 && !kill) {
			try {
				android.os.Process.killProcess(pid);
				activityManager.restartPackage(pkname);
				Log.i("killed process pid=====" + pid + "  pkname=" + pkname);
			} catch (Exception e) {
			}
		}
	}

	public static void intoFlashActivity(Context context) {
	}
}
