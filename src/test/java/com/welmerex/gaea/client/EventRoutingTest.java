/*
 * Writes three apps into local storage and four into a server folder at different versions,
 * launches the client to its desktop, points it at the server, and asks SrvManager for the app
 * list. It then polls AppManager's widgets until all four ids have a status, and compares each
 * status with the version pair behind it.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;

import com.welmerex.gaea.client.base.AppDesktop;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.logic.SrvManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.view.WidgetItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/**
 * A request sent by a module through EventManager (as the program's start sets it up) carries
 * that module's id, and the reply comes back to it: the app list asked for by the logic module
 * reaches AppManager, whose version comparison marks what needs an update.
 */
@RunWith(RobolectricTestRunner.class)
public class EventRoutingTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void appListReplyReachesLogicModuleWhichMarksUpdatesByVersion() throws Exception {
		File storage = tmp.newFolder("sd");
		File data = tmp.newFolder("server");
		// Local and server versions pair up as a 1.9/1.10, b 1.2.0/1.2 and c 1.0.1/1.0, and d
		// exists only on the server.
		for (String[] app : new String[][] { { "a", "1.9" }, { "b", "1.2.0" }, { "c", "1.0.1" } }) {
			write(new File(storage, "gaea/apps/" + app[0] + "/config.xml"), config(app[0], app[1]));
		}
		for (String[] app : new String[][] { { "a", "1.10" }, { "b", "1.2" }, { "c", "1.0" }, { "d", "1.0" } }) {
			write(new File(data, "apps/" + app[0] + "/config.xml"), config(app[0], app[1]));
		}
		AppServer server = new AppServer(0, data).start();
		Launcher launcher = new Launcher();
		launcher.launch(storage, null);
		// Settles up to ten times until the desktop is on top.
		for (int i = 0; i < 10 && !(launcher.top() instanceof AppDesktop); i++) {
			launcher.settle();
		}
		// The server started on port 0, so its port is known only now; it is written into the
		// global settings before the request is made.
		Global.getOaSetInfo().port_ = String.valueOf(server.getPort());

		SrvManager.processSrvMngList(launcher.top(), false, null);
		HashMap<String, Integer> status = new HashMap<>();
		// Up to twenty settles until four ids have been seen; each round overwrites earlier
		// statuses, so the last one counts.
		for (int i = 0; i < 20 && status.size() < 4; i++) {
			launcher.settle();
			for (WidgetItem w : AppManager.getInstance().getAllWidgets()) {
				status.put(w.id, w.setupStatus);
			}
		}
		// Stopped before the assertions, so a failing assertion does not leave the server running.
		server.stop();
		// a must need an update even though "1.10" sorts before "1.9" as text, so the parts are
		// compared as numbers; b counts as equal with its trailing .0; c, newer locally, needs a
		// sync.
		assertEquals(Integer.valueOf(WidgetItem.NEED_UPDATE), status.get("a"));
		assertEquals(Integer.valueOf(WidgetItem.SETUPED), status.get("b"));
		assertEquals(Integer.valueOf(WidgetItem.NEED_SYNC), status.get("c"));
		assertEquals(Integer.valueOf(WidgetItem.NOT_SETUP), status.get("d"));
	}

	private static String config(String id, String version) {
		return "<app scope=\"1\"><appid>" + id + "</appid><appname>" + id + "</appname><version>" + version
				+ "</version><homepage src=\"res:index.xhtml\"/><icon main=\"\" logo=\"\" selectedlogo=\"\"/>"
				+ "<access network=\"true\"/></app>";
	}

	private static void write(File f, String text) throws Exception {
		// mkdirs creates the apps/ID folders on the first write into them.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
