/*
 * Keeps a table of downloaded files in the system database and keeps the cache directory in step
 * with it. Each row holds a URL, a local path and a "yyyy-MM-dd HH:mm:ss" update time.
 * insertDataBase trims the table to 19 records before adding one. getCacheFilePath looks a URL up
 * and drops a row whose file has gone. checkFiles removes rows older than the configured day
 * count, then deletes any file in the cache directory that no row points to. Query results are
 * read from row 1 onward, and SQL text is built by concatenation with single quotes doubled.
 */
package com.welmerex.gaea.client.manager;

import android.app.Activity;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.mng.DataBaseManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.SettingInfo;
import com.welmerex.gaea.client.os.db.BasicDataBase;
import com.welmerex.gaea.client.util.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OpenFileManager {

	/**
	 * Created lazily on the first getInstance call; later calls return the same object and ignore
	 * their argument.
	 */
	private static OpenFileManager opInstance_ = null;

	private BasicDataBase sysDb_;
	
	/**
	 * Positions read from each select * result row; position 0 is never read.
	 */
	private static final int OPENFILECACHEURL = 1;
	private static final int OPENFILECACHEFILEPATH = 2;
	private static final int OPENFILECACHEUPDATETIME = 3;

	/**
	 * A null argument leaves sysDb_ null; every method that queries or updates dereferences it.
	 */
	public OpenFileManager(BasicDataBase sysDb) {
		if (sysDb != null) {
			sysDb_ = sysDb;
		}
	}

	public static OpenFileManager getInstance() {
		if (opInstance_ == null) {
			opInstance_ = new OpenFileManager(DataBaseManager.getInstance()
					.getSysDb());

		}
		return opInstance_;
	}

	public static OpenFileManager getInstance(BasicDataBase sysDb) {
		if (opInstance_ == null) {
			opInstance_ = new OpenFileManager(sysDb);
		}
		return opInstance_;
	}

	/**
	 * 命令中创建下载文件表
	 */
	public void createTable() {
		Activity context = AppActivityManager.getTopActivity();
		// Reads the table's DDL from a script file, using the top activity as the context for
		// loading it, and runs it as a single update.
		String sql = FileUtil.getFileInputString(
				"/sys/createopenfiletable.sql", context);
		sysDb_.executeUpdate(sql);
	}

	/**
	 *  检查文件目录缓存的存在和创建
	 */
	boolean checkCacheDirectory() {
		File cacheDir = new File(EventObj.OPEN_CACHEDIR);
		if (!cacheDir.exists()) {
			// The mkdirs result is not checked; the method returns true either way.
			cacheDir.mkdirs();
		}
		return true;
	}

	/**
	 * 检查目录下的有效文件是否存在，清理多余的缓存文件
	 */
	public void checkFiles() {
		checkCacheDirectory();
		SettingInfo set = Global.getOaSetInfo();
		// Expired rows and their files go first, so the orphan scan below compares against the
		// rows that remain.
		deleteDataByTime(set.saveCacheDays_);
		// 检查默认缓存文件目录的情况，清除多余文件
		File fi = new File(EventObj.OPEN_CACHEDIR);
		if (fi.exists()) {
			ArrayList<File> list = new ArrayList<File>();
			// Collects entries under the cache directory; directories are skipped below, so only
			// plain files can be deleted.
			FileUtil.listFiles(EventObj.OPEN_CACHEDIR, list);

			ArrayList<OpenFileDataInfo> cachelist = getAllCacheDatas();

			for (int i = 0; i < list.size(); i++) {
				File f = list.get(i);
				if (f.isDirectory()) {
					continue;
				}
				boolean isFind = false;
				for (int j = 0; j < cachelist.size(); j++) {
					OpenFileDataInfo info = cachelist.get(j);
					// Matching is exact string equality between the file's path and a stored path,
					// checking every row for every file.
					if (f.getPath().equals(info.path_)) {
						isFind = true;
						break;
					}
				}
				// 没有管理的文件，就删除掉
				if (isFind == false) {
					if (f.exists()) {
						f.delete();
					}
				}
			}
		}
	}

	/**
	 * 删除数据库中过期数据对应的文件
	 */
	public void deleteDataByTime(String day) {
		// 保存的天数
		int dayCount = 0;
		try {
			// A missing or non-numeric value leaves dayCount at 0, which takes the
			// clear-everything branch below.
			dayCount = Integer.parseInt(day);
		} catch (Exception e) {
		}
		// 天数小于0，不清理缓存
		if (dayCount < 0) {
			return;
		}
		// 设置为0，清空文件
		if (dayCount == 0) {
			deleteDataByCount(0);
			return;
		}

		// The cutoff is now minus whole days; for 7 days that subtracts 7 × 86400000 = 604800000
		// ms.
		long systime = System.currentTimeMillis() - 86400000L * dayCount;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt = new Date(systime);
		String dateString = sdf.format(dt);

		ArrayList<OpenFileDataInfo> caches = new ArrayList<OpenFileDataInfo>();
		String sql = "";
		StringBuffer s = new StringBuffer();
		// The comparison is on strings. It follows time order because this fixed-width format runs
		// from year down to second, and insertDataBase stores the same format.
		s.append("select * from OpenFileCaches where updatetime < ").append(
				"'" + dateString + "'").append("; ");
		sql = s.toString();

		ArrayList<String[]> list = sysDb_.executeQuery(sql);
		// Row 0 of a query result is skipped, so fewer than two rows means no records.
		if (list == null || list.size() <= 1) {
			return;
		}

		for (int i = 1; i < list.size(); i++) {
			String[] item = list.get(i);
			String path = getValueByIndex(item, OPENFILECACHEFILEPATH);
			// Rows with a null path are not collected, so they stay in the table.
			if (path != null) {
				OpenFileDataInfo data = new OpenFileDataInfo();
				data.path_ = path;
				data.url_ = getValueByIndex(item, OPENFILECACHEURL);
				data.updatetime_ =  getValueByIndex(item,OPENFILECACHEUPDATETIME);
				caches.add(data);
			}
		}

		for (int i = caches.size() - 1; i >= 0; i--) {
			OpenFileDataInfo data = caches.get(i);
			File fi = new File(data.path_);
			if (fi.exists()) {
				fi.delete();
			}
			// The file goes before its row, and the delete matches by URL, so every row sharing
			// that URL is removed at once.
			sql = getSQLDeleteScript(data.url_);
			sysDb_.executeUpdate(sql);
		}
	}

	/**
	 * 根据URL获取缓存文件的路径
	 */
	public OpenFileDataInfo getCacheFilePath(String url) {
		OpenFileDataInfo data = null;
		String sql = getSQLQueryScript(url);

		ArrayList<String[]> list = sysDb_.executeQuery(sql);
		if (list == null || list.size() <= 1) {
			return null;
		}

		// Only the first matching row is used when a URL has more than one.
		String[] item = list.get(1);
		String path = getValueByIndex(item, OPENFILECACHEFILEPATH);
		if (path != null) {
			// 检查文件的有效性
			File fi = new File(path);
			if (fi.exists()) {
				data = new OpenFileDataInfo();
				data.path_ = path;
				data.url_ = getValueByIndex(item, OPENFILECACHEURL);
				data.updatetime_ =  getValueByIndex(item,OPENFILECACHEUPDATETIME);
			} else {
				// A row whose file no longer exists is deleted and null is returned, so callers
				// see a cache miss.
				sql = getSQLDeleteScript(url);
				sysDb_.executeUpdate(sql);
				data = null;
			}
		}
		return data;
	}

	/**
	 * 插入下载文件的URL和文件路径信息
	 */
	public void insertDataBase(String url, String path) {
		// Trims to 19 records before inserting, so at most 20 remain after this call.
		deleteDataByCount(19);
		
		long systime = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt = new Date(systime);
		String date = sdf.format(dt);
		
		StringBuffer tmpSql = new StringBuffer(100);
		tmpSql.append("insert into OpenFileCaches(url,openfilename,updatetime) values(");
		tmpSql.append('\'').append(escapeSql(url)).append('\'');
		tmpSql.append(",").append('\'').append(escapeSql(path)).append('\'');
		// The timestamp uses the same format as the expiry cutoff, so the string comparison in
		// deleteDataByTime stays chronological.
		tmpSql.append(",").append('\'').append(date).append('\'');
		tmpSql.append(");");
		String sql = tmpSql.toString();
		sysDb_.executeUpdate(sql);
	}

	/**
	 * 根据URL查询SQL查询语句
	 */
	String getSQLQueryScript(String url) {
		StringBuffer s = new StringBuffer();
		s.append("select * from OpenFileCaches where ");
		s.append("url = ").append("'" + escapeSql(url) + "' ");
		s.append(';');
		return s.toString();
	}

	/**
	 * 根据URL删除SQL删除语句
	 */
	String getSQLDeleteScript(String url) {
		StringBuffer s = new StringBuffer();
		s.append("delete from OpenFileCaches where ");
		s.append("url = ").append("'" + escapeSql(url) + "' ");
		s.append(';');
		return s.toString();
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	String escapeSql(String value) {
		// Doubles each single quote, so it's becomes it''s inside the quoted literal; a null stays
		// null and is then concatenated as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 删除指定数量外的多余数据
	 */
	void deleteDataByCount(int count) {
		// Deletes from the front of the result, in the order the database returns it, until count
		// records remain; for count 19 and 22 records, the first 3 lose their file and row.
		ArrayList<OpenFileDataInfo> cachelist = getAllCacheDatas();
		if (cachelist.size() > count) {
			while (cachelist.size() > count) {
				OpenFileDataInfo data = cachelist.get(0);
				File fi = new File(data.path_);
				if (fi.exists()) {
					fi.delete();
				}
				String sql = getSQLDeleteScript(data.url_);
				sysDb_.executeUpdate(sql);
				cachelist.remove(0);
			}
		}
	}

	/**
	 * 获取所有下载文件的记录
	 */
	ArrayList<OpenFileDataInfo> getAllCacheDatas() {
		ArrayList<OpenFileDataInfo> caches = new ArrayList<OpenFileDataInfo>();
		String sql = "";
		StringBuffer s = new StringBuffer();
		s.append("select * from OpenFileCaches");
		s.append(";");
		sql = s.toString();

		ArrayList<String[]> list = sysDb_.executeQuery(sql);
		if (list == null || list.size() <= 1) {
			return caches;
		}

		for (int i = 1; i < list.size(); i++) {
			String[] item = list.get(i);
			String path = getValueByIndex(item, OPENFILECACHEFILEPATH);
			if (path != null) {
				OpenFileDataInfo data = new OpenFileDataInfo();
				data.path_ = path;
				data.url_ = getValueByIndex(item, OPENFILECACHEURL);
				data.updatetime_ =  getValueByIndex(item,OPENFILECACHEUPDATETIME);
				caches.add(data);
			}
		}
		return caches;
	}
	
	String getValueByIndex(String[] list, int index) {
		String s = null;
		if(list != null){
			// Expects the row to have more than index entries; a null cell gives null.
			Object value = list[index];
			if (value != null) {
				s = value.toString();
			}
		}
		return s;
	}

}
