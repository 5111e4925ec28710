/*
 * Serves an app of 48000 random bytes from a throttled stub server and starts its install from the
 * desktop's app manager. The test cancels the progress dialog partway, then installs again with
 * the limit lifted. The download cache folder is watched to time the cancel and to read how much
 * was kept. Afterwards the server's recorded GETAPP requests show whether the second one asked
 * only for the rest.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.welmerex.gaea.client.base.AppDesktop;
import com.welmerex.gaea.client.base.AppManagerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

/**
 * Job 20: while an app downloads over a slow link the progress dialog shows; its cancel button
 * stops the request and closes the dialog, and the interrupted download is kept, so installing
 * again asks the server only for the rest (range from the kept length) and installs the app whole.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgressCancelJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void cancelStopsTheDownloadAndInstallingAgainResumesIt() throws Exception {
		File srv = tmp.newFolder("srv");
		StandIn.app(new File(srv, "apps"), "big", "Big", "1.0", "<html><body><p>Big</p></body></html>");
		byte[] data = new byte[48000];
		// A fixed seed gives the same bytes each run, and random data makes the final byte
		// comparison meaningful.
		new Random(1).nextBytes(data);
		Files.write(new File(srv, "apps/big/data.bin").toPath(), data);
		// Port 0 lets the server take a free port.
		AppServer server = new AppServer(0, srv).start();
		File storage = StandIn.storage(tmp.getRoot(), server);
		File kept = new File(storage, "gaea/data/downloadcache/app");

		Launcher l = new Launcher();
		// No app name, so the program starts at its desktop.
		l.launch(storage, null);
		ServerAppRig.settleUntil(l, () -> l.top() instanceof AppDesktop);
		l.top().findViewById(R.id.desktop_application).performClick();
		ServerAppRig.settleUntil(l, () -> l.top() instanceof AppManagerActivity && row(l) != null);

		server.bytesPerSecond = 4000;
		row(l).findViewById(R.id.widget_view_operate_setup).performClick();
		// Waits until the one kept file holds some bytes, so the cancel below hits a download
		// already under way.
		ServerAppRig.settleUntil(l, () -> kept.list().length == 1 && kept.listFiles()[0].length() > 0);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals(List.of("Processing...", "Cancel"), Launcher.texts(progress.getWindow().getDecorView()));
		l.step("dialog:Cancel");
		assertFalse(progress.isShowing());
		// The row's third text is its install state.
		assertEquals("Not installed", Launcher.texts(row(l)).get(2));
		long partial = kept.listFiles()[0].length();
		// The kept file is neither empty nor whole, so the cancel stopped the transfer midway.
		assertTrue(partial > 0 && partial < data.length);

		server.bytesPerSecond = 0;
		row(l).findViewById(R.id.widget_view_operate_setup).performClick();
		ServerAppRig.settleUntil(l, () -> Launcher.texts(row(l)).contains("Installed"));
		assertArrayEquals(data, Files.readAllBytes(new File(storage, "gaea/apps/big/data.bin").toPath()));
		List<String> ranges = new ArrayList<>();
		for (AppServer.Request r : server.received) {
			if ("GETAPP".equals(r.headers.get("cmd"))) {
				ranges.add(r.headers.get("range"));
			}
		}
		// The first request had no range; the second starts at the kept length, e.g. bytes=20000-
		// after 20000 kept bytes.
		assertEquals(Arrays.asList(null, "bytes=" + partial + "-"), ranges);
	}

	private static View row(Launcher l) {
		// The big app is the list's first and only row.
		return ((ListView) l.top().findViewById(R.id.widget_list)).getChildAt(0);
	}
}
