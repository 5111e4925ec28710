/*
 * Checks the foundation helpers against a storage root that is prepared the same way before each
 * test. The tests cover path resolution with the fallback from a missing file to an asset of the
 * same path, and the ordered key/value list that keeps repeated keys. They also cover the
 * encrypted resting copy of a keyed database, and the stacks that hand objects between screens.
 * Files are read and written only under the temporary external storage set up in prepareRoot.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.KeyValueList;
import com.welmerex.gaea.client.os.db.BasicDataBase;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.ParamStack;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Rules of the foundation classes: paths and the asset fallback, ordered pairs, the AES of keyed
 * databases, the hand-over stacks.
 */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context context;
	private String root;

	/** The storage root as the program's start prepares it (AppConstant.init, Global's folders). */
	@Before
	public void prepareRoot() throws Exception {
		// The storage is marked mounted and pointed at a temporary folder first, so the root
		// derived below lies inside this test's folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(tmp.newFolder("sd").toPath());
		context = RuntimeEnvironment.getApplication();
		AppConstant.init(context);
		// The root is reset here, so getFileRootPath derives it again from this test's storage.
		Global.fileRootPath_ = null;
		Global.getGlobal().checkAndCreateFiles();
		root = Global.getFileRootPath();
	}

	private static void write(File f, String text) throws Exception {
		// Parent folders are made first, so a file can be placed at any depth under the root.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void pathsResolveAgainstRootAppAndPage() throws Exception {
		assertTrue(root.endsWith("/gaea/"));
		// res: is resolved against the app's folder, and sys: against the root with backslashes
		// turned into slashes. A path starting with apps/ resolves against the root. A plain
		// relative path resolves against the page's folder: sub/p.xhtml seen from apps/demo/pages/
		// gives apps/demo/pages/sub/p.xhtml under the root.
		assertEquals(root + "apps/demo/img/a.png", Utils.getFileFullPath("demo", "res:img/a.png", ""));
		assertEquals(root + "data/x.xml", Utils.getFileFullPath("demo", "sys:data\\x.xml", root + "apps/demo/"));
		assertEquals(root + "apps/other/p.xhtml", Utils.getFileFullPath("demo", "apps/other/p.xhtml", root + "apps/demo/"));
		assertEquals(root + "apps/demo/pages/sub/p.xhtml", Utils.getFileFullPath("demo", "sub/p.xhtml", root + "apps/demo/pages/"));
		assertEquals(root + "apps/demo/p.xhtml", Utils.getFileFullPath("demo", "./p.xhtml", ""));
		// On an http base, a leading slash keeps only the scheme, host and port of the base. A
		// full address passes through unchanged.
		assertEquals("http://h:1/x/y.xhtml", Utils.getFileFullPath("demo", "/x/y.xhtml", "http://h:1/a/b/"));
		assertEquals("http://h/p", Utils.getFileFullPath("demo", "http://h/p", root));
		assertEquals(root + "apps", Utils.getSysFilePath(root + "apps"));
		// A backslash path that starts at the data folder is mapped under the root. A path already
		// under the root stays as it is.
		assertEquals(root + "data/tmp/a.zip", Utils.getSysFilePath("\\data\\tmp\\a.zip"));
		// a link with a leading '\\' (as UrlUtil passes it) is under the root even where that
		// folder also exists at the top of the device (/sys, /data)
		assertEquals(root + "sys/about.xml", Utils.getFileFullPath("", "\\sys\\about.xml", ""));
		String files = context.getFilesDir().getPath() + "/xloc/a.xml";
		new File(files).getParentFile().mkdirs();
		// A path in the app's private files folder is kept as given, even though it is not under
		// the root.
		assertEquals(files, Utils.getSysFilePath(files));
		// The store path is the app id followed by the path without its leading dot.
		assertEquals("/demo/img/a.png", Utils.getAppStoreFilePath("demo", "./img/a.png"));
		// A file missing under the root is read from the asset of the same path, with a context only.
		assertTrue(FileUtil.getFileInputString("/sys/logconfig.xml", context).contains("<logconfig"));
		assertNotNull(FileUtil.getFileInputStream("./sys/desktopdata.uixml", context));
		// Without a context there is no asset to fall back on, so a missing file gives null.
		assertNull(FileUtil.getFileInputString("/sys/logconfig.xml", null));
		write(new File(root + "sys/logconfig.xml"), "<mine/>");
		// Once the file exists under the root, it is read in place of the asset.
		assertEquals("<mine/>", FileUtil.getFileInputString("/sys/logconfig.xml", context));
	}

	@Test
	public void linkeHashMapKeepsOrderAndRepeatedKeys() {
		// Entries keep the order they were added in, and a repeated key adds a second entry
		// instead of replacing the first. getValueByKey returns the first match, so after index 0
		// is removed the later #f entry, with value 2, is found, and url moves to index 0.
		KeyValueList m = new KeyValueList();
		m.add("#f", "1");
		m.add("url", "u");
		m.add("#f", "2");
		assertEquals(3, m.size());
		assertEquals("1", m.getValueByKey("#f"));
		assertEquals("#f", m.getKey(2));
		assertEquals("2", m.getValue(2));
		assertNull(m.getValueByKey("none"));
		m.remove(0);
		assertEquals("2", m.getValueByKey("#f"));
		assertEquals("url", m.getKey(0));
	}

	@Test
	public void keyedDatabaseIsAesEncryptedBetweenSessions() throws Exception {
		BasicDataBase db = new BasicDataBase();
		// Opening with the key makes the database rest on disk only as its .aes copy once it is
		// closed.
		assertTrue(db.open("k.db3", true, "", "secret"));
		db.executeUpdate("create table t(v text)");
		db.executeUpdate("insert into t values('hello')");
		db.close();
		File plain = new File(root + "data/db/k.db3");
		File aes = new File(root + "data/db/k.db3.aes");
		assertFalse(plain.exists());
		byte[] bytes = Files.readAllBytes(aes.toPath());
		// A plain SQLite file begins with its header text; the encrypted copy must not.
		assertFalse(new String(bytes, StandardCharsets.ISO_8859_1).startsWith("SQLite format"));
		// A wrong key makes open return false.
		assertFalse(new BasicDataBase().open("k.db3", true, "", "wrong"));
		// Reopening with the right key brings back the row written in the earlier session.
		assertTrue(db.open("k.db3", true, "", "secret"));
		// The single inserted row is read at index 1 of the result, not at index 0.
		assertEquals("hello", db.executeQuery("select v from t").get(1)[0]);
		db.close();
	}

	@Test
	public void paramStackKeepsOneStackPerKind() {
		Activity a = Robolectric.buildActivity(Activity.class).get();
		HtmlPage page = new HtmlPage("demo", "", "");
		ParamStack.pushObj("first");
		ParamStack.push(a);
		ParamStack.pushObj("second");
		ParamStack.pushPage(page);
		ParamStack.pushXy(3, 4);
		assertEquals("second", ParamStack.popObj());
		assertEquals("first", ParamStack.popObj());
		assertNull(ParamStack.popObj());
		assertSame(a, ParamStack.pop());
		assertSame(page, ParamStack.popPage());
		assertArrayEquals(new int[] { 3, 4 }, ParamStack.popXy());
		assertNull(ParamStack.pop());
		assertNull(ParamStack.popPage());
		assertNull(ParamStack.popAlertPage());
		assertNull(ParamStack.popPopUpWindow());
	}
}
