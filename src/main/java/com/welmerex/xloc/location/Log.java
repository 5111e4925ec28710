package com.welmerex.xloc.location;

import com.welmerex.xloc.model.LocTaskInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The client log (it inherits v/d/i/w/e) plus the location log: debugMessage also appends the
 * line with a time stamp to xlocLog.txt in the location folder on the SD card, the file the
 * LocTask script object zips for upload. Nothing is written to the file before LocTaskInfo.init
 * has made that folder.
 */
public class Log extends com.welmerex.gaea.client.util.Log {

	private static final String LOG_FILE = "xlocLog.txt";

	public static synchronized void debugMessage(String msg) {
		if (!printLog) {
			return;
		}
		android.util.Log.d(LOGTAG, String.valueOf(msg));
		File dir = new File(LocTaskInfo.xlocPath);
		if (!dir.isAbsolute() || !dir.isDirectory()) {
			return;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(new File(dir, LOG_FILE), true);
			os.write((time + " " + msg + "\r\n").getBytes("UTF-8"));
		} catch (Exception e) {
			android.util.Log.e(LOGTAG, "xloc log write failed: " + e.getMessage());
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
