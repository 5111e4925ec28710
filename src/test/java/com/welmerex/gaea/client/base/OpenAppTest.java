/*
 * Shows that reopening an app returns to its existing window. The test opens Demo, follows a link
 * to a second page, goes home and taps Demo again. The second page must still be showing, and only
 * one window may carry the demo app id.
 */
package com.welmerex.gaea.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.Launcher;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.activity.BaseActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: a tap on an app opens its home page; opening it again reuses its window. */
@RunWith(RobolectricTestRunner.class)
public class OpenAppTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void tapOpensHomePageAndReusesWindow() throws Exception {
		File sd = tmp.getRoot();
		Launcher.installApp(sd, "demo", "Demo", "Hello demo <a href=\"res:two.xhtml\">Next</a>");
		// two.xhtml is written into the app's folder so that the res: link in the home page
		// resolves to it.
		java.nio.file.Files.writeString(new File(sd, "gaea/apps/demo/two.xhtml").toPath(),
				"<html><body>Second page</body></html>");
		Launcher l = new Launcher();
		l.launch(sd, null);
		l.step("click:Demo");
		assertEquals(BaseActivity.class, l.top().getClass());
		assertTrue(Launcher.texts(l.top().getWindow().getDecorView()).contains("Hello demo"));
		l.step("click:Next");
		// Going home while the second page shows leaves that window open. A reopen that rebuilt
		// the window would show "Hello demo" instead of "Second page".
		l.step("clickid:desktop_taskbar_gohome");
		assertEquals(AppDesktop.class, l.top().getClass());

		l.step("click:Demo");
		assertTrue(Launcher.texts(l.top().getWindow().getDecorView()).contains("Second page"));
		int demoWindows = 0;
		// Counts every window whose appId_ equals "demo". A duplicate window from the second tap
		// would make the count 2.
		for (Window w : ((WinManagerModule) EventManager.getInstance().getModule((short) 0)).getWindows()) {
			demoWindows += w.appId_.equals("demo") ? 1 : 0;
		}
		assertEquals(1, demoWindows);
	}
}
