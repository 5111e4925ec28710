/*
 * Calls the download manager's addHttpHeader directly to check the range it asks for. It then
 * posts that range to the server's process/c endpoint and checks the answer. Finally it checks
 * that a partial file longer than the recorded total is discarded together with its record and
 * range.
 */
package com.welmerex.gaea.client.core.conn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.welmerex.gaea.client.Launcher;
import com.welmerex.gaea.client.ServerAppRig;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A resumed download asks for "range: bytes=N-" with N the partial file's length (not the
 * recorded one); a partial file longer than the recorded total starts over; the stand-in answers
 * 200 with the bytes from N.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadRangeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void rangeStartsAtThePartialFilesLength() throws Exception {
		ServerAppRig rig = new ServerAppRig(tmp.newFolder());
		// Forty repeats of ten letters make 400 bytes.
		byte[] doc = "abcdefghij".repeat(40).getBytes(StandardCharsets.US_ASCII);
		rig.www("doc.bin", doc);
		new Launcher().launch(rig.storage, null);
		String url = rig.base + "doc.bin";
		File partial = new File(EventObj.DOWNLOAD_CACHE_NORMALDIR + Utils.md5(url.toLowerCase()) + ".data");
		DownLoadConnectManager dl = DownLoadConnectManager.getInstance();
		HttpReqInfo info = new HttpReqInfo();
		info.command_ = 9;
		info.formData_.add("url", url);

		Files.write(partial.toPath(), Arrays.copyOf(doc, 150));
		// The record is written while the file holds 150 bytes. The 50 bytes appended next make it
		// 200, so the expected range shows that the file's own length is used.
		dl.insertDataBase(0, url, "0", partial.getPath(), doc.length);
		Files.write(partial.toPath(), Arrays.copyOfRange(doc, 150, 200), StandardOpenOption.APPEND);
		dl.addHttpHeader(info);
		// addHttpHeader leaves the headers in dl.hashMap, where the range is read as "bytes=200-".
		assertEquals("bytes=200-", dl.hashMap.get("range"));

		HttpURLConnection c = (HttpURLConnection) new URL(rig.base + "process/c").openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty("cmd", "DOWNLOAD");
		c.setRequestProperty("range", dl.hashMap.get("range"));
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The body is a single record: "url:" and the URL, ended by a zero byte.
			out.write(("url:" + url + "\0").getBytes(StandardCharsets.UTF_8));
		}
		// The answer is 200, not 206, and orglen carries the full length, 400. The body is bytes
		// 200 to 399, the 200 bytes missing from the partial file.
		assertEquals(200, c.getResponseCode());
		assertEquals(String.valueOf(doc.length), c.getHeaderField("orglen"));
		assertArrayEquals(Arrays.copyOfRange(doc, 200, doc.length), c.getInputStream().readAllBytes());

		// 401 bytes is one more than the recorded total. The next header build drops the range,
		// deletes the file and clears the record.
		Files.write(partial.toPath(), Arrays.copyOf(doc, doc.length + 1));
		dl.addHttpHeader(info);
		assertNull(dl.hashMap.get("range"));
		assertFalse(partial.exists());
		assertNull(dl.getCacheFile(url, "0"));
	}
}
