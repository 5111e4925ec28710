/*
 * Exposes one DownLoadInfo record to scripts as read-only properties. Every getter reads the
 * public downloadInfo_ field at call time, so the code that fills or replaces that field decides
 * what a script sees. No property can be set from script.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.manager.DownLoadInfo;

import org.mozilla.javascript.ScriptableObject;

/**
 * Script "DownloadInfo" object: one download task from Util.getDownloadInfos(type).
 */
public class JSDownloadInfo extends ScriptableObject {
	private static final long serialVersionUID = 5017417442394592233L;

	/**
	 * Public and given an empty record up front, so the getters never meet a null record. Creating
	 * code may fill it or swap it, and the next read shows the change.
	 */
	public DownLoadInfo downloadInfo_ = new DownLoadInfo();

	public String jsGet_fileName() {
		return downloadInfo_.fileName;
	}

	public String jsGet_path() {
		return downloadInfo_.path;
	}

	public String jsGet_url() {
		return downloadInfo_.url;
	}

	/**
	 * Sizes in bytes.
	 */
	public double jsGet_totalSize() {
		// Returned as a double, the number type Rhino hands to scripts.
		return downloadInfo_.totalSize;
	}

	public double jsGet_currentSize() {
		return downloadInfo_.currentSize;
	}

	public int jsGet_type() {
		return downloadInfo_.type;
	}

	public String jsGet_updateTime() {
		return downloadInfo_.updateTime;
	}

	/**
	 * "current KB / total KB", or the total alone when done.
	 */
	public String jsGet_progress() {
		return downloadInfo_.getProgressInfo();
	}

	@Override
	public String getClassName() {
		return "DownloadInfo";
	}

	public String jsGet_objName() {
		return "downloadinfo";
	}
}
