package com.welmerex.gaea.client.html.view.preview;

/**
 * A row of the PreviewCaches table: one cached preview page and its file.
 */
public class PreviewDataInfo {
	public String url_;
	public String pagenum_;
	public String totalPage_;
	public String previewtype_;
	public String switchtype_;
	public String path_;
	public String zipPath_;
	public String md5_;
	public String datatype;
	public String updatetime_;
}
