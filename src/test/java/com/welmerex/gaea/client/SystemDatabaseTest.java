/*
 * Launches the program on an empty storage folder and settles until the desktop is shown or ten
 * rounds pass. It then writes one cache file and checks that each manager's lookup returns what
 * was stored in its table. The image and open-file managers are filled through their own insert
 * calls, the preview manager through insertDataBase2, and the download table through raw SQL on
 * the system database. Each check goes through the table that the managers query.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;

import com.welmerex.gaea.client.base.AppDesktop;
import com.welmerex.gaea.client.core.conn.DownLoadConnectManager;
import com.welmerex.gaea.client.core.mng.DataBaseManager;
import com.welmerex.gaea.client.html.view.preview.PreviewManager;
import com.welmerex.gaea.client.manager.ImgCacheManager;
import com.welmerex.gaea.client.manager.OpenFileManager;
import com.welmerex.gaea.client.os.Global;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The system database that the program's start opens holds the cache tables, made from the
 * sys/create*table.sql assets, that the image, open-file, preview and download managers query.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemDatabaseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void systemDatabaseHasTheCacheTablesTheManagersQuery() throws Exception {
		Launcher launcher = new Launcher();
		launcher.launch(tmp.newFolder("sd"), null);
		// At most ten settles; the test goes on even if the desktop never appears.
		for (int i = 0; i < 10 && !(launcher.top() instanceof AppDesktop); i++) {
			launcher.settle();
		}
		// Global's root is set by the launch above, so this file lands in the launched program's
		// storage.
		File f = new File(Global.getFileRootPath() + "data/imagecache/x.png");
		f.getParentFile().mkdirs();
		// A single byte makes the file exist and not be empty.
		Files.write(f.toPath(), new byte[] { 1 });

		ImgCacheManager.getInstance().insertDataBase("http://h/x.png", f.getPath());
		assertEquals(f.getPath(), ImgCacheManager.getInstance().getCacheFilePath("http://h/x.png").path_);
		OpenFileManager.getInstance().insertDataBase("http://h/doc", f.getPath());
		assertEquals(f.getPath(), OpenFileManager.getInstance().getCacheFilePath("http://h/doc").path_);
		// checkFiles rebuilds a PreviewCaches table of an older layout; this one is kept.
		PreviewManager.getInstance().checkFiles();
		// The lookup below uses "m", "2", "1" and "", the values passed here in 8th, 3rd, 9th and
		// 7th place, and totalPage_ gives back the 4th, "5".
		PreviewManager.getInstance().insertDataBase2(f.getPath(), "http://h/p", "2", "5", "1", "0", "", "m", "1");
		assertEquals("5", PreviewManager.getInstance().getCacheFilePath("m", "2", "1", "").totalPage_);
		// Sizes are inserted as the strings "3" and "9"; the check below reads the total back as
		// the int 9.
		DataBaseManager.getInstance().getSysDb().mpDB.execSQL("insert into DownloadCaches(url,downloadtype,filename,"
				+ "downloadedfilesize,totalfilesize,downloadedfilename,updatetime) values(?,?,?,?,?,?,?)",
				new Object[] { "http://h/f", "1", "n", "3", "9", f.getPath(), "t" });
		assertEquals(9, DownLoadConnectManager.getInstance().getCacheFile("http://h/f", "1").totalSize_);
	}
}
