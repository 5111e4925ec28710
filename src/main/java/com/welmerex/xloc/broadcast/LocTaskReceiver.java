package com.welmerex.xloc.broadcast;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmerex.xloc.location.Log;

import java.util.List;

/**
 * Starts the location service (LocalService) when the phone has booted, and starts or stops it
 * for the LocTask script object when the task changes.
 */
public class LocTaskReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			startupBackService(context);
		}
	}

	/**
	 * Starts LocalService with action osboot; it reads the saved task again.
	 */
	public static void startupBackService(Context context) {
		try {
			Intent i = new Intent("android.intent.action.RUN");
			i.setClass(context, LocalService.class);
			i.setAction("osboot");
			context.startService(i);
		} catch (Exception e) {
			Log.debugMessage("启动定位服务失败: " + e.getMessage());
		}
	}

	/**
	 * Stops LocalService and ends the process it runs in when that is not this process, so that
	 * the next start reads the saved settings afresh.
	 */
	public static void killBackService(Context context) {
		try {
			context.stopService(new Intent(context, LocalService.class));
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> sv = am.getRunningServices(100);
			for (int i = 0; sv != null && i < sv.size(); i++) {
				ActivityManager.RunningServiceInfo rs = sv.get(i);
				if (LocalService.class.getName().equals(rs.service.getClassName())
						&& rs.pid != android.os.Process.myPid()) {
					android.os.Process.killProcess(rs.pid);
				}
			}
		} catch (Exception e) {
			Log.debugMessage("停止定位服务失败: " + e.getMessage());
		}
	}
}
