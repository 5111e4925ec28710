/*
 * Publishes one app on a local AppServer, launches the client with no app so it lands on the
 * desktop, opens the app manager, and taps the first row's install button and then its uninstall
 * button. Each tap is followed by ServerAppRig.settleUntil, which polls until the row's status
 * text changes because the work finishes later. The installed folder is checked on disk after each
 * step. Finally the server's recorded requests are filtered to those with a cmd header, and the
 * exact order of commands is checked.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.welmerex.gaea.client.base.AppDesktop;
import com.welmerex.gaea.client.base.AppManagerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.AppServer;

/**
 * Job 3: the desktop's application button lists the server's apps; a row installs the app from
 * the server into apps/ID and uninstalls it again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppManagerJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void listInstallAndUninstallAnAppFromTheDesktop() throws Exception {
		File srv = tmp.newFolder("srv");
		StandIn.app(new File(srv, "apps"), "demo", "Demo", "1.0", "<html><body><p>Demo home</p></body></html>");
		// Port 0 lets the system pick a free port for the server.
		AppServer server = new AppServer(0, srv).start();
		File storage = StandIn.storage(tmp.getRoot(), server);
		File installed = new File(storage, "gaea/apps/demo");

		Launcher l = new Launcher();
		l.launch(storage, null);
		ServerAppRig.settleUntil(l, () -> l.top() instanceof AppDesktop);
		l.top().findViewById(R.id.desktop_application).performClick();
		ServerAppRig.settleUntil(l, () -> l.top() instanceof AppManagerActivity && row(l) != null);
		assertTrue(l.top() instanceof AppManagerActivity);
		// A row's texts are, in view order, the name, the version with a leading space, and the
		// status; index 2 is the status read below.
		assertEquals(List.of("Demo", " 1.0", "Not installed"), rowTexts(l));

		row(l).findViewById(R.id.widget_view_operate_setup).performClick();
		ServerAppRig.settleUntil(l, () -> rowTexts(l).contains("Installed"));
		assertEquals(StandIn.config("demo", "Demo", "1.0"), Files.readString(new File(installed, "config.xml").toPath()));
		assertTrue(new File(installed, "index.xhtml").isFile());
		assertEquals("Installed", rowTexts(l).get(2));

		row(l).findViewById(R.id.widget_view_operate_uninstall).performClick();
		ServerAppRig.settleUntil(l, () -> rowTexts(l).contains("Not installed"));
		// Uninstall removes the whole apps/demo folder, not just its files.
		assertFalse(installed.exists());
		assertEquals("Not installed", rowTexts(l).get(2));

		List<String> cmds = new ArrayList<>();
		for (AppServer.Request r : server.received) {
			// (The push service asks the same host, without a cmd.)
			if (r.headers.containsKey("cmd"))
				cmds.add(r.headers.get("cmd") + (r.headers.containsKey("appid") ? " " + r.headers.get("appid") : ""));
		}
		assertEquals(List.of("QUERYLATESTCLIENT", "GETAPPLIST", "GETAPP demo"), cmds);
	}

	private static View row(Launcher l) {
		// Only the first child is read because the server offers one app; getChildAt gives null
		// until the list has laid out, which the first settleUntil waits for.
		return ((ListView) l.top().findViewById(R.id.widget_list)).getChildAt(0);
	}

	private static List<String> rowTexts(Launcher l) {
		return Launcher.texts(row(l));
	}
}
