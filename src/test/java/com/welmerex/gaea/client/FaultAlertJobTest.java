/*
 * Drives the launcher through a link whose page the server does not have, and checks the alert
 * that results. The same home page goes both to the server and into local storage, so the app
 * starts from storage and only the click makes the client ask the server. The alert's texts are
 * read in view order. Pressing OK must leave the link's page on top again.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.html.activity.AlertActivity;
import com.welmerex.gaea.client.html.activity.BaseActivity;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.AppServer;

/**
 * Job 9: a server fault (the server cannot find the back-end page a link names) shows as an
 * error alert with the server's message, over the page the link was on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaultAlertJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void serverFaultShowsAsAnErrorAlert() throws Exception {
		File srv = tmp.newFolder("srv");
		String home = "<html><body><a href=\"http://backend.example/gone.xhtml\">Gone</a></body></html>";
		StandIn.app(new File(srv, "apps"), "net", "Net", "1.0", home);
		AppServer server = new AppServer(0, srv).start();
		// StandIn.storage takes the running server, so the server is started first.
		File storage = StandIn.storage(tmp.getRoot(), server);
		// This local copy of the app is the one the launcher opens. The copy on the server is what
		// the server can serve.
		StandIn.app(new File(storage, "gaea/apps"), "net", "Net", "1.0", home);

		Launcher l = new Launcher();
		l.launch(storage, "net");
		// The home page has to be showing before its link can be clicked.
		ServerAppRig.settleUntil(l, () -> l.top() instanceof BaseActivity);
		l.step("click:Gone");
		ServerAppRig.settleUntil(l, () -> l.top() instanceof AlertActivity);
		assertTrue(l.top() instanceof AlertActivity);
		// The alert's texts come in the order title, message, button, and the message holds the
		// exact address the link named.
		assertEquals(List.of("Error", "not found: http://backend.example/gone.xhtml", "OK"),
				Launcher.texts(l.top().getWindow().getDecorView()));
		l.step("click:OK");
		// Once OK is pressed, the link is the only text left, so the page under the alert is back
		// on top unchanged.
		assertEquals(List.of("Gone"), Launcher.texts(l.top().getWindow().getDecorView()));
	}
}
