/*
 * Runs the location task path end to end against a local AppServer. The server holds task T1 under
 * its data folder, and the app's settings and page are written so that the page's LocTask script
 * talks to the server's port. Telephony shadows supply device, subscriber and cell values, and the
 * location shadow supplies one GPS location, so the uploaded report and the task string can be
 * matched exactly. Work runs on other threads, so the test polls with settle in bounded loops
 * before it checks the saved XLocConfig, the report file, the Base64 task from getTask and the
 * zipped log.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.xloc.model.XLocConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppServer;

/**
 * Job "location tasks": a page script sets the location server and a task; the task comes back
 * from the server and is saved; the location service collects a GPS fix and the serving cell and
 * reports them; getTask gives the task; the log can be zipped.
 */
@RunWith(RobolectricTestRunner.class)
public class LocTaskJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pageScriptSetsTaskAndServiceReportsLocations() throws Exception {
		File data = tmp.newFolder("server");
		// Task T1 carries application A1 and report id R1; its frequencies and filters come back
		// in the getTask string in the same order, as 1|1|0|1 and then 1111111|00002400.
		write(new File(data, "loc/tasks/T1.xml"), "<application id=\"A1\"><cellidfrequence>1</cellidfrequence>"
				+ "<gpsfrequence>1</gpsfrequence><wififrequence>0</wififrequence><reportfrequence>1</reportfrequence>"
				+ "<weekfilter>1111111</weekfilter><timefilter>00002400</timefilter><reportid>R1</reportid></application>");
		// A port of 0 is passed, and the port actually in use is read back with getPort for the
		// settings and the page script.
		AppServer server = new AppServer(0, data).start();
		int port = server.getPort();

		File sd = tmp.newFolder("sd");
		String setting = Files.readString(new File("src/main/assets/sys/setting.xml").toPath());
		// Only the literal "<normalport>8686<" is swapped. If that text differs in the shipped
		// asset, replace changes nothing and the client keeps the asset's port.
		write(new File(sd, "gaea/data/sys/setting.xml"), setting.replace("<normalport>8686<", "<normalport>" + port + "<"));
		write(new File(sd, "gaea/apps/loc/config.xml"), "<app scope=\"1\"><appid>loc</appid><appname>Loc</appname>"
				+ "<version>1.0</version><homepage src=\"res:index.xhtml\"/><icon main=\"\" logo=\"\" selectedlogo=\"\"/>"
				+ "<access network=\"false\"/></app>");
		write(new File(sd, "gaea/apps/loc/index.xhtml"), "<html><head><title>Loc</title><script>\n"
				+ "var t=new LocTask();\n"
				+ "function set(){ t.setTaskServer('127.0.0.1','" + port + "'); t.onCallback=function(){"
				+ " document.getElementById('lbl').innerHTML='saved '+t.isSuccess(); }; t.setTask('T1','ten','u1','15'); }\n"
				+ "</script></head><body><div id=\"lbl\">none</div><form action=\"x\">"
				+ "<input type=\"button\" value=\"Set\" onclick=\"set()\"/>"
				+ "<input type=\"button\" value=\"Task\" onclick=\"document.getElementById('lbl').innerHTML=t.getTask()\"/>"
				+ "<input type=\"button\" value=\"Log\" onclick=\"document.getElementById('lbl').innerHTML=t.getLogPath()\"/>"
				+ "</form></body></html>");

		Context app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// These values reappear in the report prefix and in the decoded task, subscriber id first
		// and device id second.
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSubscriberId("460001234567890");
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		shadowOf(tm).setNetworkOperator("46000");
		GsmCellLocation cell = new GsmCellLocation();
		// Together with operator 46000 this yields the cellid 46000-4101-2002 that the report must
		// carry.
		cell.setLacAndCid(4101, 2002);
		shadowOf(tm).setCellLocation(cell);

		// not the first start, so the setting written above is the one read
		ActivityUtil.savePreference(app, "softversion", ActivityUtil.getSoftwareVersion(app));
		Launcher l = new Launcher();
		l.launch(sd, "loc");
		// Up to 50 settles, stopping as soon as a PageActivity shows the Set button.
		for (int i = 0; i < 50 && !shows(l, "Set"); i++) {
			l.settle(); // the splash's init thread may outlast one settle
		}
		l.step("click:Set");
		// Polls until the callback has written "saved true" into lbl, which happens only once the
		// task has come back from the server.
		for (int i = 0; i < 50 && !shows(l, "saved true"); i++) {
			l.settle(); // the task query runs on a thread of its own
		}
		Launcher.find(l.top().getWindow().getDecorView(), "saved true");
		XLocConfig saved = XLocConfig.loadSetting(app);
		// All six saved fields are joined with | into one string, so a single assertion shows
		// which one differs.
		assertEquals("127.0.0.1|" + port + "|T1|A1|R1|true", saved.ip + "|" + saved.port + "|" + saved.taskid + "|"
				+ saved.appinfo.id + "|" + saved.appinfo.reportid + "|" + saved.isstart);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(116.5);
		fix.setLatitude(39.75);
		fix.setAccuracy(20);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Advances the main looper's clock by one minute so that the reporting period elapses
		// under Robolectric.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)); // the report period
		File reportedFile = new File(data, "loc/reported.txt");
		// reported.txt appears in the server's data folder once a report is uploaded; up to 10
		// settles wait for it before it is read.
		for (int i = 0; i < 10 && !reportedFile.isFile(); i++) {
			l.settle();
		}
		String reported = Files.readString(reportedFile.toPath());
		assertTrue(reported, reported.contains("applicationid=\"A1\" type=\"gps\" reporttype=\"0\" reportid=\"R1\""));
		assertTrue(reported, reported.contains("longitude=\"116.5\" latitude=\"39.75\""));
		assertTrue(reported, reported.contains("cellid=\"46000-4101-2002\" radiotype=\"gsm\""));
		// The report opens with subscriber, device, the two setTask strings ten and u1, and the
		// task id, joined by |, with a tab before the report body.
		assertTrue(reported, reported.startsWith("460001234567890|860000000000001|ten|u1|T1\t"));

		l.step("click:Task");
		// Index 1 is read because index 0 is the page title and lbl is the next text.
		String task = Launcher.texts(l.top().getWindow().getDecorView()).get(1);
		assertEquals("460001234567890|860000000000001|ten|u1|T1|1|1|0|1|||1111111|00002400",
				new String(Base64.getDecoder().decode(task), StandardCharsets.UTF_8));

		l.step("click:Log");
		String zip = Launcher.texts(l.top().getWindow().getDecorView()).get(1);
		// getLogPath yields a zip path, and opening it with ZipFile checks both that the archive
		// reads and that it has an xlocLog.txt entry.
		try (ZipFile z = new ZipFile(zip)) {
			assertTrue(z.getEntry("xlocLog.txt") != null);
		}
		server.stop();
	}

	private static boolean shows(Launcher l, String text) {
		// Requires a PageActivity on top, so texts from the splash or any other activity never
		// count.
		return l.top() instanceof PageActivity && Launcher.texts(l.top().getWindow().getDecorView()).contains(text);
	}

	/**
	 * Creates the parent folders first, since the nested paths do not exist yet in the fresh
	 * temporary folders.
	 */
	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
	}
}
