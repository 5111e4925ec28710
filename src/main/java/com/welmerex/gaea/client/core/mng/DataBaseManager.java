/*
 * getInstance builds the manager and opens the database in one step under the class lock, so every
 * caller gets an instance whose open has been attempted. If opening fails, getSysDb still returns
 * the database object, but no tables are created and no cache check runs.
 */
package com.welmerex.gaea.client.core.mng;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.conn.DownLoadConnectManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.view.preview.PreviewManager;
import com.welmerex.gaea.client.manager.ImgCacheManager;
import com.welmerex.gaea.client.manager.OpenFileManager;
import com.welmerex.gaea.client.os.db.BasicDataBase;
import com.welmerex.gaea.client.util.FileUtil;

/**
 * Owns the system database (data/db/system.db3). The first getInstance opens it, creates the
 * cache tables that the image, open-file, download and preview managers query, from the
 * sys/create*table.sql scripts, and has those managers check their cache folders.
 */
public class DataBaseManager {

	private static DataBaseManager instance_ = null;

	private BasicDataBase sysDb_;

	private DataBaseManager() {
	}

	public static synchronized DataBaseManager getInstance() {
		if (instance_ == null) {
			instance_ = new DataBaseManager();
			instance_.openSysDb();
		}
		return instance_;
	}

	public BasicDataBase getSysDb() {
		return sysDb_;
	}

	/**
	 * Closes the system database, on exit.
	 */
	public void closeDb() {
		// A database that was never constructed is skipped; the cached instance stays in place
		// after closing.
		if (sysDb_ != null) {
			sysDb_.close();
		}
	}

	private void openSysDb() {
		sysDb_ = new BasicDataBase();
		// An empty path means <root>data/db/.
		if (!sysDb_.open(EventObj.SYSTEM_DATABASE_NAME, true, "", "")) {
			// A failed open stops here, before any table or folder work. The instance is already
			// cached, so later getInstance calls do not retry.
			return;
		}
		// The tables are created before the managers receive the database, because their checks
		// query these tables.
		createTable("ImgInfoCacheTab", "/sys/createimagecachetable.sql");
		createTable("OpenFileCaches", "/sys/createopenfiletable.sql");
		createTable("DownloadCaches", "/sys/createdownloadtable.sql");
		createTable("PreviewCaches", "/sys/createpreviewtable.sql");
		// Each cache makes its folders and drops files past the settings' savecachedays.
		ImgCacheManager.getInstance(sysDb_).checkFiles();
		OpenFileManager.getInstance(sysDb_).checkFiles();
		DownLoadConnectManager.getInstance(sysDb_).checkFiles();
		PreviewManager.getInstance(sysDb_).checkFiles();
	}

	private void createTable(String tableName, String sqlPath) {
		// An existing table is left as it is, so every start can run this and only the first one
		// creates tables.
		if (sysDb_.isTableExist(tableName)) {
			return;
		}
		String sql = FileUtil.getFileInputString(sqlPath, AppActivityManager.getTopActivity());
		// When the script text is null, nothing is executed and the table stays missing.
		if (sql != null) {
			sysDb_.executeUpdate(sql);
		}
	}
}
