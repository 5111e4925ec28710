/*
 * A plain record with public fields and no behaviour; callers set and read them directly.
 */
package com.welmerex.gaea.client.manager;

/**
 * A cached file row (OpenFileCaches or ImgInfoCacheTab): the url, its local file and the time it
 * was stored.
 */
public class OpenFileDataInfo {
	public String path_;
	public String url_;
	public String updatetime_;
}
