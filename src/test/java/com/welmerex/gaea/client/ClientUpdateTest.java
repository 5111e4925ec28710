/*
 * Serves a client version file and a client package from a local AppServer, installs the same app
 * in storage, and launches it, expecting an upgrade alert before the app starts. The alert's text
 * is checked in full, with the title, the version and description, and OK and Cancel. Tapping OK
 * must download the package and hand it to the system as an ACTION_VIEW intent with the
 * package-archive type, which Launcher collects in otherApps. The server's recorded requests then
 * show a DOWNLOAD and no QUERYLATESTAPP.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.welmerex.gaea.client.html.activity.AlertActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.AppServer;

/**
 * Job 9, the client version check: when the server offers a newer client and the user accepts,
 * the package named in the reply is downloaded and handed to the system installer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClientUpdateTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void acceptedClientUpdateGoesToTheInstaller() throws Exception {
		File srv = tmp.newFolder("srv");
		String home = "<html><body><p>Net home</p></body></html>";
		StandIn.app(new File(srv, "apps"), "net", "Net", "1.0", home);
		// The offered version 99.0 is the one the alert text must show below.
		ServerAppRig.write(new File(srv, "client/version.txt"), "99.0");
		ServerAppRig.write(new File(srv, "www/client/client.apk"), "client package 99.0");
		AppServer server = new AppServer(0, srv).start();
		File storage = StandIn.storage(tmp.getRoot(), server);
		// The app is installed in storage at the same version as on the server, so the launch has
		// it to start.
		StandIn.app(new File(storage, "gaea/apps"), "net", "Net", "1.0", home);

		Launcher l = new Launcher();
		l.launch(storage, "net");
		ServerAppRig.settleUntil(l, () -> l.top() instanceof AlertActivity);
		assertEquals(List.of("Upgrade tip", "Version:99.0\nDescription:Client 99.0", "OK", "Cancel"),
				Launcher.texts(l.top().getWindow().getDecorView()));
		l.step("click:OK");
		// Polls until the installer intent arrives, since the download finishes after OK.
		ServerAppRig.settleUntil(l, () -> !l.otherApps.isEmpty());

		Intent installer = l.otherApps.get(0);
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The intent's data is a file path, and its content must equal the bytes the server held,
		// so the download was saved unchanged.
		assertEquals("client package 99.0", Files.readString(new File(installer.getData().getPath()).toPath()));
		// The offer replaced the app's start: its version check was never sent.
		assertTrue(server.received.stream().anyMatch(r -> "DOWNLOAD".equals(r.headers.get("cmd"))));
		assertTrue(server.received.stream().noneMatch(r -> "QUERYLATESTAPP".equals(r.headers.get("cmd"))));
	}
}
