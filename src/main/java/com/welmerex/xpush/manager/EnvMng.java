package com.welmerex.xpush.manager;

import android.os.Environment;

/**
 * Checks on the device environment the push service needs.
 */
public class EnvMng {

	public EnvMng() {
	}

	/**
	 * True when external storage is mounted read-write.
	 */
	public boolean isSdcardAvaible() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
