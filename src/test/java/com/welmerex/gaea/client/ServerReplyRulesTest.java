/*
 * Checks two rules in isolation. Utils.isHtmlFault treats a reply as a fault only when its root
 * element is fault, in any case, and puts the decoded msg text into the given buffer. AppManager
 * compares each server version with the installed one to choose a setup status, and it counts both
 * updates and syncs as updated.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.WidgetItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the server jobs rest on: which reply is a fault (shown as an error alert), and how
 * the app list compares a server version with the installed one.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerReplyRulesTest {

	@Test
	public void faultRepliesAreToldFromPages() {
		StringBuffer msg = new StringBuffer();
		// The root is fault after an XML declaration; msg comes back with &amp; decoded to "&".
		assertTrue(fault("<?xml version=\"1.0\"?>\n<fault><code>404</code><msg>a &amp; b</msg><faultactor/></fault>", msg));
		assertEquals("a & b", msg.toString());
		// A capitalised Fault root counts too.
		assertTrue(fault("<Fault><msg>Session ended</msg></Fault>", msg));
		assertEquals("Session ended", msg.toString());
		// A page that merely contains the word is not a fault.
		assertFalse(fault("<html><body><p>fault report</p></body></html>", msg));
		// A fault element nested below another root is not a fault either.
		assertFalse(fault("<result><fault>inner</fault></result>", msg));
	}

	@Test
	public void serverVersionDecidesUpdateOrSync() {
		AppManager apps = AppManager.getInstance();
		apps.add(installed("newer", "1.9"), AppManager.INSTALLED_WIDGET);
		apps.add(installed("older", "1.10"), AppManager.INSTALLED_WIDGET);
		apps.add(installed("same", "1.0"), AppManager.INSTALLED_WIDGET);
		apps.initServerWidget();
		ArrayList<WidgetItem> server = new ArrayList<>();
		// Server 1.10 against installed 1.9 gives NEED_UPDATE, so versions are compared part by
		// part as numbers, not as text.
		server.add(onServer("newer", "1.10"));
		// Server 1.9 below installed 1.10 gives NEED_SYNC.
		server.add(onServer("older", "1.9"));
		// 1.0.0 and 1.0 count as equal, giving SETUPED.
		server.add(onServer("same", "1.0.0"));
		// An app that is not installed gives NOT_SETUP.
		server.add(onServer("fresh", "1.0"));
		apps.handlerSrvList(server);
		// The service list keeps the server list's order, so index 0 is "newer" and so on.
		assertEquals(WidgetItem.NEED_UPDATE, apps.get(0, AppManager.SERVICE_WIDGET).setupStatus);
		assertEquals(WidgetItem.NEED_SYNC, apps.get(1, AppManager.SERVICE_WIDGET).setupStatus);
		assertEquals(WidgetItem.SETUPED, apps.get(2, AppManager.SERVICE_WIDGET).setupStatus);
		assertEquals(WidgetItem.NOT_SETUP, apps.get(3, AppManager.SERVICE_WIDGET).setupStatus);
		// Both "newer" and "older" count as updated; the equal and uninstalled ones do not.
		assertEquals(2, apps.size(AppManager.UPDATED_WIDGET));
	}

	private static boolean fault(String xml, StringBuffer msg) {
		// msg is emptied before each call, so a value left from the previous case cannot pass for
		// this one.
		msg.setLength(0);
		return Utils.isHtmlFault(xml, new StringBuffer(), msg, new StringBuffer(), new StringBuffer());
	}

	private static WidgetItem installed(String id, String version) {
		WidgetItem w = new WidgetItem();
		w.id = id;
		w.srvVersion = version;
		w.setupStatus = WidgetItem.LOCALSETUPED;
		return w;
	}

	private static WidgetItem onServer(String id, String version) {
		WidgetItem w = new WidgetItem();
		w.id = id;
		w.serverVersion = version;
		return w;
	}
}
