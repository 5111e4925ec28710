/*
 * Sets up a served 3000-byte file and a page with a download: link to it. Before the tap, a
 * 1000-byte partial file and a cache record are planted under the names the client uses. After the
 * tap, the test waits until data/download/report.txt is complete and the download manager lists
 * it. It then checks that the bytes match, that the partial file and cache record are gone, and
 * what size is shown.
 */
package com.welmerex.gaea.client.core.conn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.Launcher;
import com.welmerex.gaea.client.ServerAppRig;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 13: a download: link whose earlier download stopped part way (its partial file and cache
 * record, as an interrupted download leaves them) resumes from there, ends in data/download/ and
 * shows in the download manager's finished list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void partialDownloadResumesAndIsListed() throws Exception {
		ServerAppRig rig = new ServerAppRig(tmp.newFolder());
		// 300 repeats of ten ASCII digits make 3000 bytes.
		byte[] report = "0123456789".repeat(300).getBytes(StandardCharsets.US_ASCII);
		rig.www("files/report.txt", report);
		String url = rig.base + "files/report.txt";
		rig.page("index.xhtml", "<html><head><title>Home</title></head><body>"
				+ "<a href=\"download:" + url + "\">Get report</a></body></html>");
		Launcher l = rig.launch();

		// The partial file's name is the MD5 of the lowercased URL plus .data, placed in the
		// download cache directory.
		File partial = new File(EventObj.DOWNLOAD_CACHE_NORMALDIR + Utils.md5(url.toLowerCase()) + ".data");
		Files.write(partial.toPath(), Arrays.copyOf(report, 1000));
		// The record holds the full length, 3000, while the file holds the first 1000 bytes, as an
		// interrupted download leaves them.
		DownLoadConnectManager.getInstance().insertDataBase(0, url, "0", partial.getPath(), report.length);

		l.step("click:Get report");
		File done = new File(rig.storage, "gaea/data/download/report.txt");
		// Polls until the file reaches 3000 bytes and the top page shows the name, since the
		// download finishes on its own time.
		ServerAppRig.settleUntil(l, () -> done.length() == report.length
				&& Launcher.texts(l.top().getWindow().getDecorView()).contains("report.txt"));

		assertArrayEquals(report, Files.readAllBytes(done.toPath()));
		// Once the download finishes, the partial file is removed and the cache record is deleted,
		// so getCacheFile returns null.
		assertFalse(partial.exists());
		assertNull(DownLoadConnectManager.getInstance().getCacheFile(url, "0"));
		assertTrue(l.top() instanceof DownLoadManagerActivity);
		List<String> texts = Launcher.texts(l.top().getWindow().getDecorView());
		// The text after the name starts with the size, shown as 3.0KB for 3000 bytes.
		assertEquals(texts.toString(), "3.0KB", texts.get(texts.indexOf("report.txt") + 1).split(" ")[0]);
	}
}
