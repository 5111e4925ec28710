/*
 * One static step with no state: the downloaded package goes to PackageUtil, with the current top
 * activity as the context that starts the installer.
 */
package com.welmerex.gaea.client.core.logic;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.util.PackageUtil;

/**
 * Client update: hands the downloaded client package to the system installer.
 */
public class AppUpdate {

	/**
	 * apkPath is the absolute path of the downloaded package; a missing file does nothing.
	 */
	public static void processAppUpdateFile(String apkPath) {
		PackageUtil.installPackage(AppActivityManager.getTopActivity(), apkPath);
	}
}
