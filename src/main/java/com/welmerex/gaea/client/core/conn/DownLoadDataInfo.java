/*
 * Plain record with no behaviour that adds fields to CacheFile. downloadedSize_ against totalSize_
 * tells how far the download got.
 */
package com.welmerex.gaea.client.core.conn;

/**
 * A row of the DownloadCaches table: a partly or fully downloaded file and its sizes.
 */
public class DownLoadDataInfo extends CacheFile {
	public String fileCachePath_;
	public String url_;
	public String downloadtype_;
	public String fileName_;
	public String updatetime_;
	public int totalSize_;
	public int downloadedSize_;
}
