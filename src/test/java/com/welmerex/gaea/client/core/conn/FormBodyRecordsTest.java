/*
 * Builds a form-submit body with ConnectManager.addNormalHttpBody from an HttpReqInfo and posts it
 * to an AppServer as FORMSUBMIT. The served reply template fills in the values and file summaries
 * the server decoded, so one string comparison covers both the encoding and the decoding of keys,
 * values and file records.
 */
package com.welmerex.gaea.client.core.conn;

import static org.junit.Assert.assertEquals;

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
 * The body records of a form submission as the client writes them and the stand-in reads them:
 * keys with "$" and ":" escaped, values trimmed and in UTF-8, and each file as a name record and
 * a data record of its length, whose bytes may hold 0 and ':'.
 */
@RunWith(RobolectricTestRunner.class)
public class FormBodyRecordsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fieldsAndFilesSurviveTheRecordEncoding() throws Exception {
		File data = tmp.newFolder();
		Files.createDirectories(new File(data, "www").toPath());
		// ${a:b$} and ${名} are filled from the submitted fields without their "#" prefix, and
		// ${files} from the file records.
		Files.write(new File(data, "www/reply.xhtml").toPath(),
				"<p>[${a:b$}] [${名}] ${files}</p>".getBytes(StandardCharsets.UTF_8));
		AppServer server = new AppServer(0, data).start();
		File bin = tmp.newFile("bin.dat");
		// The bytes include a zero, ':' and a newline, so a record format that split on any of
		// them would corrupt the file or its length.
		Files.write(bin.toPath(), new byte[] { 'x', 0, ':', '\n', 'y' });
		File pic = tmp.newFile("p.png");
		Files.write(pic.toPath(), new byte[] { 1, 2, 3 });

		HttpReqInfo info = new HttpReqInfo();
		info.command_ = 7;
		info.formData_.add("url", "http://127.0.0.1:" + server.getPort() + "/reply.xhtml");
		// The key holds ':' and '$', which must be escaped to stay one key. The surrounding spaces
		// are trimmed, giving "[spaced value]".
		info.formData_.add("#a:b$", "  spaced value  ");
		info.formData_.add("#名", "中文");
		info.specialFormData_.add("@doc.filename", "bin.dat");
		// The number after "data=" is the length of the file at that path: 5 here and 3 for the
		// picture. The reply shows these lengths.
		info.specialFormData_.add("@doc.data=5", bin.getPath());
		info.specialFormData_.add("@pic.filename", "p.png");
		info.specialFormData_.add("@pic.data=3", pic.getPath());
		byte[] body = EntityUtils.toByteArray(ConnectManager.addNormalHttpBody(info, RuntimeEnvironment.getApplication()));

		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/process/c").openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty("cmd", "FORMSUBMIT");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The server is stopped before the assertion, so it is still stopped if the assertion
		// fails.
		server.stop();
		assertEquals("<p>[spaced value] [中文] bin.dat (5 bytes), p.png (3 bytes)</p>", reply);
	}
}
