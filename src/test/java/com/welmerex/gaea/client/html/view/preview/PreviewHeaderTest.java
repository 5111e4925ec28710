/*
 * Starts AppServer on a free loopback port over a data folder that holds a three-page text file
 * and a folder of two images. It sends PREVIEW requests whose bodies are built by the client's
 * ConnectManager.addNormalHttpBody. Each answer's Content-Type, filepreview header and body are
 * checked. The header goes through PreviewManager.parseDataInfo, whose array holds total pages,
 * switch, type and data type in that order.
 */
package com.welmerex.gaea.client.html.view.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.welmerex.gaea.client.core.conn.ConnectManager;
import com.welmerex.gaea.client.core.conn.HttpReqInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.http.util.EntityUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppServer;

/**
 * The stand-in's PREVIEW answers as the client reads them: the filepreview header parsed into
 * total pages, switch and type ("type" must come before "datatype", which also holds "type="),
 * and a Content-Type that the client takes for a text or an image page.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewHeaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void filepreviewHeaderGivesPagesSwitchAndType() throws Exception {
		File data = tmp.newFolder();
		new File(data, "www/scans").mkdirs();
		// The server splits a text file at form feeds, so this file has three pages: one, two and
		// three.
		Files.write(new File(data, "www/book.txt").toPath(), "one\ftwo\fthree".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(data, "www/scans/a.png").toPath(), new byte[] { 1 });
		Files.write(new File(data, "www/scans/b.png").toPath(), new byte[] { 2 });
		// Port 0 lets the system choose a free port, which preview reads back through getPort.
		AppServer server = new AppServer(0, data).start();
		// A null context is passed, and only parseDataInfo is used from the returned manager.
		PreviewManager pm = PreviewManager.getInstance(null);

		HttpURLConnection text = preview(server, "book.txt", "2");
		assertEquals("text/plain", text.getHeaderField("Content-Type"));
		// For a text file the server sends totalpage=3;type=0;switch=0;datatype=0, which parses to
		// 3, switch 0, type 0 and data type 0.
		assertArrayEquals(new String[] { "3", "0", "0", "0" }, pm.parseDataInfo(text.getHeaderField("filepreview")));
		// Page 2 is the second form-feed piece of the file.
		assertEquals("two", new String(text.getInputStream().readAllBytes(), StandardCharsets.UTF_8));

		// For a folder, page 2 is the second file in name order, b.png, whose one byte is 2.
		HttpURLConnection image = preview(server, "scans", "2");
		assertEquals("image/png", image.getHeaderField("Content-Type"));
		// The folder header has an empty switch and type=1, so the parsed array holds an empty
		// string and then 1.
		assertArrayEquals(new String[] { "2", "", "1", "0" }, pm.parseDataInfo(image.getHeaderField("filepreview")));
		assertArrayEquals(new byte[] { 2 }, image.getInputStream().readAllBytes());
		server.stop();
	}

	/** A PREVIEW request with the body the client writes for a preview: link (url and pagenum records). */
	private static HttpURLConnection preview(AppServer server, String path, String page) throws Exception {
		String base = "http://127.0.0.1:" + server.getPort() + "/";
		// Either the path or the cmd header alone sends the request to the server's preview
		// handler.
		HttpURLConnection c = (HttpURLConnection) new URL(base + "process/filepreview").openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty("cmd", "PREVIEW");
		c.setDoOutput(true);
		// The command code and the url and pagenum records become key:value records in the body,
		// which the server reads back by their keys.
		HttpReqInfo info = new HttpReqInfo();
		info.command_ = 16;
		info.hashMap_.add("url", base + path);
		info.hashMap_.add("pagenum", page);
		try (OutputStream out = c.getOutputStream()) {
			out.write(EntityUtils.toByteArray(ConnectManager.addNormalHttpBody(info, RuntimeEnvironment.getApplication())));
		}
		return c;
	}
}
