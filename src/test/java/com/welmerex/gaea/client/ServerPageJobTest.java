/*
 * Serves app net at version 1.10 and client version 99.0, while the device has net at 1.9. Opening
 * net first offers the client upgrade, which is cancelled, then offers the app, which is
 * installed. The test waits for the home page, follows its http link and waits for the served
 * page. It then walks the requests the server recorded: those with a cmd header must come in the
 * listed order, the first one without a cookie and every later one with the session cookie the
 * server set. The last request's body must carry the url and charset.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.html.activity.AlertActivity;
import com.welmerex.gaea.client.html.activity.BaseActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.AppServer;

/**
 * Job 9: opening a network app checks the client version once (a newer client is offered, the
 * user declines) and the app's version (a newer one is offered and installed); then an http://
 * link shows the server's page, sent with the session cookie the server set on its first reply.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerPageJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void serverPageAfterTheVersionChecksWithTheSessionCookie() throws Exception {
		File srv = tmp.newFolder("srv");
		// %s is filled with the version, so the page text shows which copy was opened.
		String home = "<html><body><p>Net home %s</p><a href=\"http://backend.example/a.xhtml\">Page A</a></body></html>";
		// 1.10 on the server against 1.9 on the device counts as newer, as the offer at the next
		// alert shows.
		StandIn.app(new File(srv, "apps"), "net", "Net", "1.10", String.format(home, "1.10"));
		ServerAppRig.write(new File(srv, "www/a.xhtml"), "<html><body><p>Served A</p></body></html>");
		// A client version of 99.0 is above the running one, so the upgrade alert comes first.
		ServerAppRig.write(new File(srv, "client/version.txt"), "99.0");
		AppServer server = new AppServer(0, srv).start();
		File storage = StandIn.storage(tmp.getRoot(), server);
		StandIn.app(new File(storage, "gaea/apps"), "net", "Net", "1.9", String.format(home, "1.9"));

		Launcher l = new Launcher();
		l.launch(storage, "net");
		// Alert texts in order: title, the version and description message, then the two buttons.
		assertEquals(List.of("Upgrade tip", "Version:99.0\nDescription:Client 99.0", "OK", "Cancel"), alert(l));
		l.step("click:Cancel");
		assertEquals(List.of("New message", "Net 1.10", "OK"), alert(l));
		l.step("click:OK");
		assertEquals(List.of("Tip", "Installed", "OK"), alert(l));
		l.step("click:OK");
		// The alert closes before the app page appears, so the program is polled until a
		// BaseActivity is on top.
		ServerAppRig.settleUntil(l, () -> l.top() instanceof BaseActivity);
		assertEquals(List.of("Net home 1.10", "Page A"), Launcher.texts(l.top().getWindow().getDecorView()));
		l.step("click:Page A");
		ServerAppRig.settleUntil(l, () -> Launcher.texts(l.top().getWindow().getDecorView()).contains("Served A"));
		assertEquals(List.of("Served A"), Launcher.texts(l.top().getWindow().getDecorView()));

		// What the server received (the push service asks the same host, without a cmd): the
		// client check once, with no cookie yet; then every request sends the cookie it was given.
		List<String> seen = new ArrayList<>();
		List<String> cookies = new ArrayList<>();
		AppServer.Request last = null;
		for (AppServer.Request r : server.received) {
			// Requests without a cmd header are skipped.
			if (r.headers.containsKey("cmd")) {
				seen.add(r.headers.get("cmd") + " " + r.headers.get("appid"));
				cookies.add(r.headers.get("Cookie"));
				last = r;
			}
		}
		// QUERYLATESTAPP is sent again after GETAPP, before the page opens; the client check has
		// no appid.
		assertEquals(List.of("QUERYLATESTCLIENT null", "QUERYLATESTAPP net", "GETAPP net", "QUERYLATESTAPP net",
				"URLREQ net"), seen);
		// The client check goes out before any reply has set a cookie.
		assertEquals(null, cookies.get(0));
		assertTrue(cookies.get(1).startsWith("JSESSIONID="));
		// All four later requests repeat the very cookie the server first set.
		assertEquals(Collections.nCopies(4, cookies.get(1)), cookies.subList(1, 5));
		// The body is name:value pairs, each ended by a NUL character: the url, then the charset.
		assertEquals("url:http://backend.example/a.xhtml\0charset:GB2312\0", new String(last.body, StandardCharsets.UTF_8));
	}

	/** The texts of the alert that shows (once it does). */
	private static List<String> alert(Launcher l) {
		// settleUntil returns quietly on timeout, so the assertion after it is what reports an
		// alert that never showed.
		ServerAppRig.settleUntil(l, () -> l.top() instanceof AlertActivity);
		assertTrue(l.top() instanceof AlertActivity);
		return Launcher.texts(l.top().getWindow().getDecorView());
	}
}
