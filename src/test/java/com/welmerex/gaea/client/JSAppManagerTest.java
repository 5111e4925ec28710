/*
 * Runs a local app whose page script uses the AppManager object against a server that offers one
 * app, and checks the alert each callback raises. The manager app is written straight into local
 * storage, while the demo app exists only on the server. Each link calls a script function that
 * sets the callback and then starts the request, and alertAfter waits for the alert and closes it.
 * The order of steps matters: the failing install runs first, and removal runs only after a real
 * install has put demo's home page on disk.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.html.activity.AlertActivity;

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
 * Job 3 from a page script: the AppManager object lists the server's apps, installs one and
 * removes it, each reported to the script's callback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JSAppManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pageScriptListsInstallsAndRemovesApps() throws Exception {
		File srv = tmp.newFolder("srv");
		StandIn.app(new File(srv, "apps"), "demo", "Demo", "1.0", "<html><body><p>Demo home</p></body></html>");
		AppServer server = new AppServer(0, srv).start();
		File storage = StandIn.storage(tmp.getRoot(), server);
		// The manager app exists only locally, and its config names index.xhtml in its own folder
		// as the home page.
		ServerAppRig.write(new File(storage, "gaea/apps/mgr/config.xml"), "<app><appid>mgr</appid><appname>Mgr</appname>"
				+ "<version>1.0</version><homepage src=\"res:index.xhtml\"/></app>");
		// Each function sets its callback before it starts the call, so the alert reports that
		// call's outcome. list joins each app's id and status into one line.
		ServerAppRig.write(new File(storage, "gaea/apps/mgr/index.xhtml"), "<html><head><script>"
				+ "var am = new AppManager();"
				+ "function list() { am.onGetAppsCallback = function() { var s = 'apps:'; var a = am.applicationInfos;"
				+ " for (var i = 0; i != a.length; i++) s += ' ' + a[i].appid + '=' + a[i].status; alert(s); }; am.startGetApps(); }"
				+ "function setup(id) { am.onSetupAppCallback = function() { alert('set up ' + am.isSetupAppSuccess()); }; am.startSetupApp(id); }"
				+ "function remove() { am.onRemoveAppCallback = function() { alert('removed ' + am.isRemoveAppSuccess()); }; am.startRemoveApp('demo'); }"
				+ "</script></head><body><a href=\"javascript:list()\">List</a><a href=\"javascript:setup('demo')\">Set up</a>"
				+ "<a href=\"javascript:setup('ghost')\">Set up ghost</a>"
				+ "<a href=\"javascript:remove()\">Remove</a></body></html>");
		File installed = new File(storage, "gaea/apps/demo/index.xhtml");

		Launcher l = new Launcher();
		l.launch(storage, "mgr");
		// mgr is installed locally, and demo is known only through the server.
		assertEquals("apps: mgr=local demo=unsetup", alertAfter(l, "click:List"));
		// an app the server lacks (a fault, not a zip) fails, and leaves nothing behind
		assertEquals(l.top().getString(R.string.res_msg_setupfail), alertAfter(l, "click:Set up ghost"));
		// A failed install must leave neither an app folder nor a database for the missing id.
		assertFalse(new File(storage, "gaea/apps/ghost").exists() || new File(storage, "gaea/data/db/ghost.db3").exists());
		assertEquals("set up true", alertAfter(l, "click:Set up"));
		assertTrue(installed.isFile());
		// After the install, demo's status changes from unsetup to setup.
		assertEquals("apps: mgr=local demo=setup", alertAfter(l, "click:List"));
		assertEquals("removed true", alertAfter(l, "click:Remove"));
		assertFalse(installed.exists());
	}

	/** The message of the alert that the step brings up; the alert is then closed. */
	private static String alertAfter(Launcher l, String step) {
		l.step(step);
		ServerAppRig.settleUntil(l, () -> l.top() instanceof AlertActivity);
		assertTrue(l.top() instanceof AlertActivity);
		List<String> texts = Launcher.texts(l.top().getWindow().getDecorView());
		// The alert is closed before returning, so the next step acts on the page again.
		l.step("click:OK");
		// Index 1 is the message, because the alert's texts come in the order title, message, OK.
		return texts.get(1);
	}
}
