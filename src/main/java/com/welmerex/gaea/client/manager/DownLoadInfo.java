/*
 * Mutable record of one download's name, path, byte counts, transfer id, list type, URL and finish
 * time.
 */
package com.welmerex.gaea.client.manager;

public class DownLoadInfo {
	
	public String fileName = "";
	public String path = "";
	public long totalSize = 0;
	public long currentSize = 0;
	public int transId_ = 0;
    public int type = 0;
    public String url = "";
    public String updateTime ="";
	
	public String getProgressInfo(){
		String result = "";
		// With equal counts only the total is shown; 1500 of 3000 bytes gives 1.5KB / 3.0KB.
		if (currentSize == totalSize) {
			result = totalSize /1000.0+ "KB";
		} else {
			result = currentSize/1000.0 + "KB / " +totalSize /1000.0 + "KB";
		}
		return result;
	}
 
}
