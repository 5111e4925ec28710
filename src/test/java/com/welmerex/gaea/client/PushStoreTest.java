/*
 * Checks the push store that the program's start sets up under the storage root. emptyStore points
 * Robolectric's external storage at one temp folder under target, runs the program's start so that
 * Global and Services.docMng exist, then deletes pushdata.db and asserts that a new Database
 * reports itself available. Both tests work only through Services.docMng. One adds document zips
 * and compares the maxdocid header that Common.setCommonHeader fills. The other stores, lists and
 * deletes messages. Because the folder is static and shared, each test relies on that file
 * deletion to start from an empty store.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.xpush.framework.store.Database;
import com.welmerex.xpush.manager.Common;
import com.welmerex.xpush.manager.ConfigMng;
import com.welmerex.xpush.manager.DocMng;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.DocInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The push store (pushdata.db under the storage root): the newest document id the client asks
 * the server to go past, and the stored messages.
 */
@RunWith(RobolectricTestRunner.class)
public class PushStoreTest {

	/** The storage root is fixed once per run (Global keeps it), so each test empties the store. */
	private static File storage;

	@Before
	public void emptyStore() throws Exception {
		// Made once per run and then reused, since Global keeps the first root it sees and a new
		// folder in a later test would be ignored.
		if (storage == null) {
			storage = Files.createTempDirectory(new File("target").toPath(), "push-store").toFile();
		}
		// The storage must read as mounted, or the external directory set on the next line would
		// not be the one the program picks up.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		// the program's root, then the push service's start
		Services.configMng = new ConfigMng(RuntimeEnvironment.getApplication());
		Global.getGlobal().checkAndCreateFiles();
		// Removing the file after the start, rather than before it, means the start can never
		// reuse messages left by an earlier test.
		new File(Global.getFileRootPath() + "data/db/pushdata.db").delete();
		assertTrue(new Database().avaible());
	}

	private static DocInfo doc(long id) {
		DocInfo d = new DocInfo();
		d.docId = id;
		d.channelId = "news";
		d.title = "Doc " + id;
		return d;
	}

	/** A downloaded document zip holding metainfo.xml, as getdoc leaves it. */
	private static File zip(long id) throws Exception {
		// The name tmp.download plus the id under xpush is where addDoc is handed the zip; after a
		// successful add, its metainfo.xml shows up under xpush/docs/ID, as the first test checks.
		File f = new File(Global.getFileRootPath() + "xpush/tmp.download" + id);
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
			z.putNextEntry(new ZipEntry("metainfo.xml"));
			// The zip needs only this one entry, a metainfo.xml whose doc type is form_gaea.
			z.write("<metainfo><doc type=\"form_gaea\"/></metainfo>".getBytes(StandardCharsets.UTF_8));
		}
		return f;
	}

	@Test
	public void maxdocidFollowsTheNewestDocumentUntilNoChannelIsLeft() throws Exception {
		DocMng docs = Services.docMng;
		// With the file just deleted there are no documents, so the newest id is 0.
		assertEquals(0, docs.getMaxDocId());
		assertEquals(0, docs.addDoc(doc(101), zip(101)));
		assertTrue(new File(Global.getFileRootPath() + "xpush/docs/101/metainfo.xml").isFile());
		// The older id 99 is still accepted (0), yet the header below stays "101": maxdocid
		// follows the highest id, not the last one added.
		assertEquals(0, docs.addDoc(doc(99), zip(99)));
		// a document already stored is not taken again
		assertEquals(-1, docs.addDoc(doc(101), zip(101)));
		LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
		Common.setCommonHeader(headers);
		// The header holds "101" as text, not the 99 that was stored after it.
		assertEquals("101", headers.get("maxdocid"));
		// with no subscribed channel left, the next subscription starts from 0
		assertTrue(Services.channelMng.getSubscribedChannels().isEmpty());
		// The header above says 101, but with the channel list empty getMaxDocId reports 0 even
		// though documents are stored.
		assertEquals(0, docs.getMaxDocId());
	}

	@Test
	public void messagesAreStoredListedAndDeleted() {
		DocMng docs = Services.docMng;
		// addMessage returns the new message's id; the second call must get a larger one.
		int a = docs.addMessage("demo", "<html>A</html>", "A", "sid=1", "form_gaea", 101, "t1", "news", "p1");
		int b = docs.addMessage("demo", "<html>B</html>", "B", null, "form_gaea", 102, "t2", "news", "p2");
		assertTrue(b > a);
		// The array order is app, html, the sid argument, title, then p1, so title and the sid
		// value come back in the reverse of the order they were passed in.
		assertArrayEquals(new String[] { "demo", "<html>A</html>", "sid=1", "A", "p1" }, docs.seleteMessage(a));
		// Listed in insertion order; rid is the message id as a string, and docId, title and
		// updated are the values passed in.
		List<DocInfo> list = docs.getPushInfoList();
		assertEquals(2, list.size());
		DocInfo second = list.get(1);
		assertEquals(String.valueOf(b), second.rid);
		assertEquals(102, second.docId);
		assertEquals("B", second.title);
		assertEquals("t2", second.updated);
		// Util.deletePushInfo deletes by document id
		assertTrue(docs.deleteMessagebyDocId("101"));
		list = docs.getPushInfoList();
		assertEquals(1, list.size());
		assertEquals("B", list.get(0).title);
		// an opened message is deleted by its id
		docs.deleteMessage(b);
		assertNull(docs.seleteMessage(b));
		docs.addMessage("demo", "<html>C</html>", "C", null, "form_gaea", 103, "t3", "news", "p3");
		// deleteAllMessage returns 0 here while one message, C, is still stored, and the list is
		// empty afterwards.
		assertEquals(0, docs.deleteAllMessage());
		assertTrue(docs.getPushInfoList().isEmpty());
	}
}
