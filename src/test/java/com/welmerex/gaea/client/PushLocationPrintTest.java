/*
 * Exercises three parts below the pages directly, without a launch: the push store's managers, the
 * location requests and replies, and the page's printer output. prepareRoot first mounts a
 * temporary storage and has the program create its files, which the push database and document
 * folders rely on. Each test then writes through the real classes and reads the results back. It
 * compares values, XML attributes or the exact bytes sent to a capturing print service.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.welmerex.gaea.client.bluetooth.BluetoothPrintService;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xloc.http.event.ReqQueryTaskEvt;
import com.welmerex.xloc.http.event.ReqStatusnotifyEvt;
import com.welmerex.xloc.http.event.RspQueryTaskEvt;
import com.welmerex.xloc.http.event.RspStatusnotifyEvt;
import com.welmerex.xloc.model.LocItemDetail;
import com.welmerex.xloc.model.LocTaskInfo;
import com.welmerex.xloc.model.XLocConfig;
import com.welmerex.xpush.framework.store.Database;
import com.welmerex.xpush.manager.ChannelMng;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.DocInfo;
import com.welmerex.xpush.valueobj.SubscribeInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.w3c.dom.Element;

/**
 * Push, location and printer rules: the push tables answer the push managers' queries, the
 * location requests and replies read back as written, and the page sends the printer its
 * command bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class PushLocationPrintTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The Robolectric application, set before each test and used as the context for services and
	 * settings.
	 */
	private Application app;

	/** The storage root as the program's start prepares it. */
	@Before
	public void prepareRoot() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each test gets its own external storage folder, so the program's files start out fresh.
		ShadowEnvironment.setExternalStorageDirectory(tmp.newFolder("sd").toPath());
		app = RuntimeEnvironment.getApplication();
		AppConstant.init(app);
		// The static root path is set to null before the files are created, so it is not left over
		// from an earlier test.
		Global.fileRootPath_ = null;
		Global.getGlobal().checkAndCreateFiles();
	}

	@Test
	public void pushTablesAnswerTheManagersQueries() throws Exception {
		// The push database must be reachable before the managers are used.
		assertTrue(new Database().avaible());
		ChannelMng channels = Services.channelMng;
		// Two channels: news with one city parameter and sport with none.
		channels.updateChannelInfo(ChannelMng.parseChannelInfos(("<channels><channel id=\"news\" name=\"News\" logo=\"n.png\">"
				+ "<param key=\"city\" name=\"City\" type=\"text\"/></channel><channel id=\"sport\" name=\"Sport\"/></channels>")
				.getBytes(StandardCharsets.UTF_8)));
		LinkedHashMap<String, String> param = new LinkedHashMap<>();
		param.put("city", "bj");
		// Subscribes news with one parameter set, city=bj; sport stays unsubscribed.
		channels.setSubscribed("news", Collections.singletonList(param));
		channels.addAppToChannel("demo", "news");
		List<SubscribeInfo> subs = channels.getSubscribedChannels();
		// Only news is subscribed, so the list has one entry, named News, whose first parameter's
		// key is city.
		assertEquals(1, subs.size());
		assertEquals("News", subs.get(0).name);
		assertEquals("city", subs.get(0).subParams.get(0).get("key"));
		assertTrue(channels.isSubscribed("news"));
		// isAppToChannel gives the app's channels as arrays with the channel id first.
		assertEquals("news", channels.isAppToChannel("demo").get(0)[0]);

		// a document arrives: row, highest id, unzipped folder
		DocInfo doc = new DocInfo();
		doc.docId = 101;
		doc.channelId = "news";
		doc.title = "T";
		File zip = tmp.newFile("101.zip");
		// A zip holding one metainfo.xml, enough for the document to be unpacked.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("metainfo.xml"));
			out.write("<metainfo/>".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(0, Services.docMng.addDoc(doc, zip));
		// Adding the same document id again is refused with -1, while the first add returned 0.
		assertEquals(-1, Services.docMng.addDoc(doc, zip));
		assertEquals(101, Services.docMng.getMaxDocId());
		// The zip was unpacked under xpush/docs/101 in the storage root.
		assertTrue(new File(Global.getFileRootPath() + "xpush/docs/101/metainfo.xml").isFile());
		// A new document counts as unread in its channel until setReaded marks it.
		assertEquals(1, Services.docMng.getUnReaded("news"));
		Services.docMng.setReaded(101, true);
		assertEquals(0, Services.docMng.getUnReaded("news"));
		assertEquals("T", Services.docMng.getDocInfo(101).title);

		// its reply page is kept as a message of the app
		int id = Services.docMng.addMessage("demo", "<html/>", "T", "c=1", "form", 101, "now", "news", "p1");
		assertEquals("news", Services.docMng.getPushInfoList().get(0).channelId);
		// seleteMessage returns app, html, cookie, title and the last argument, so cookie and
		// title come back in the reverse of their order in addMessage.
		assertArrayEquals(new String[] { "demo", "<html/>", "c=1", "T", "p1" }, Services.docMng.seleteMessage(id));
		Services.docMng.updatePushCookie("sid=9", 42L);
		assertEquals("sid=9", Services.docMng.getPushCookie());
		// The cookie time is stored as 42L and read back as the string 42.
		assertEquals("42", Services.docMng.getPushCookieTime());

		// the last unsubscribe resets the highest document id
		assertEquals(0, channels.unsubscribe("news"));
		// With no channel left subscribed, the highest document id reads 0 again.
		assertEquals(0, Services.docMng.getMaxDocId());
	}

	@Test
	public void locationRequestsAndRepliesReadBackAsWritten() throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// The device and subscriber ids set here are what the location key is built from.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460000000000002");
		// Called before getConfigInfo, whose config the test then fills with tenant, user and task
		// ids.
		LocTaskInfo.getGlobal(app);
		XLocConfig config = LocTaskInfo.getConfigInfo();
		config.tenantid = "t1";
		config.userid = "u1";
		config.taskid = "k1";

		Element query = parse(new ReqQueryTaskEvt().toXml());
		assertEquals("querytask", query.getAttribute("type"));
		// The key is Base64 of the subscriber and device ids set above and the config's t1, u1 and
		// k1, joined by bars in that order.
		assertEquals("460000000000002|860000000000001|t1|u1|k1",
				Utils.base64Decode(query.getElementsByTagName("key").item(0).getTextContent()));

		LocItemDetail item = new LocItemDetail();
		item.applicationid = "A";
		item.reporttype = 0;
		item.longitude = "116.3";
		// The ampersand, quotes and angle bracket must be escaped in the XML and come back
		// unchanged as the address attribute.
		item.address = "Main St & 5th \"North\" <2>";
		Element report = parse(new ReqStatusnotifyEvt(Collections.singletonList(item)).toXml());
		Element loc = (Element) report.getElementsByTagName("location").item(0);
		assertEquals("statusnotify", report.getAttribute("type"));
		assertEquals(item.address, loc.getAttribute("address"));
		assertEquals("116.3", loc.getAttribute("longitude"));
		assertEquals("0", loc.getAttribute("reporttype"));

		RspStatusnotifyEvt status = new RspStatusnotifyEvt();
		// parse succeeds for a response element with a resultcode, and fails for other XML or for
		// text that is not XML.
		assertTrue(status.parse("<response><resultcode>0</resultcode></response>"));
		assertEquals("0", status.getResultCode());
		assertFalse(new RspStatusnotifyEvt().parse("<html>busy</html>"));
		assertFalse(new RspStatusnotifyEvt().parse("not xml"));

		// a task reply, taken into the settings as the task script does, survives save and load
		RspQueryTaskEvt task = new RspQueryTaskEvt();
		assertTrue(task.parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><resultcode>0</resultcode>"
				+ "<application id=\"A\"><gpsfrequence>5</gpsfrequence><reportfrequence>30</reportfrequence>"
				+ "<weekfilter>1111100</weekfilter><reportid>R1</reportid></application></response>"));
		assertTrue(task.isValidResult());
		// The parsed application info is put in the config, which is then marked started and
		// saved.
		config.setAppInfo(task.getTaskInfo());
		config.isstart = true;
		assertTrue(config.saveSetting());
		// loadSetting reads the saved file back into a new config.
		XLocConfig loaded = XLocConfig.loadSetting(app);
		assertEquals("k1", loaded.taskid);
		assertTrue(loaded.isstart);
		assertEquals("A", loaded.appinfo.id);
		assertEquals("5", loaded.appinfo.gpsfrequence);
		assertEquals("1111100", loaded.appinfo.weekfilter);
		// The reply gives no timefilter, yet the loaded config reads 00002400.
		assertEquals("00002400", loaded.appinfo.timefilter);
		assertEquals("R1", loaded.appinfo.reportid);
		RspQueryTaskEvt failed = new RspQueryTaskEvt();
		assertTrue(failed.parse("<response><resultcode>1</resultcode></response>"));
		// A resultcode of 1 still parses, but the result is not valid.
		assertFalse(failed.isValidResult());
	}

	@Test
	public void pagePrintsTextBetweenThePrinterCommands() throws Exception {
		final ByteArrayOutputStream sent = new ByteArrayOutputStream();
		HtmlPage page = new HtmlPage("demo", "", "");
		page.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The print service's write is replaced so the bytes go into sent instead of over
		// Bluetooth.
		page.mChatService = new BluetoothPrintService(app, new Handler(Looper.getMainLooper())) {
			@Override
			public void write(byte[] out) {
				sent.write(out, 0, out.length);
			}
		};
		// The text is a, a CJK character, the two characters /n, then b.
		page.printer(app, "title", "a\u4e2d/nb");
		// Fixed command bytes come first. Then come a, two bytes for the CJK character, 0x0A where
		// /n stood, b, and three 0x0A at the end; the title adds no bytes.
		assertArrayEquals(new byte[] { 0x1B, 0x40, 0x1B, 0x21, 0x00, 0x1C, 0x26, 'a', (byte) 0xD6, (byte) 0xD0, 0x0A, 'b',
				0x0A, 0x0A, 0x0A }, sent.toByteArray());
	}

	private static Element parse(String xml) throws Exception {
		// Parses the request XML and returns its root element for the attribute checks.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}
}
