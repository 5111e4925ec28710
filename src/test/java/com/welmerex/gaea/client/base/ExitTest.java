/*
 * Opens the demo app, runs the exitapp script and checks that exactly one window closed and the
 * desktop is on top. It then presses back on the desktop and confirms the alert. The System.exit
 * that follows is trapped with a temporary SecurityManager, so the exit status and the empty
 * activity list can be checked inside the test JVM.
 */
package com.welmerex.gaea.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welmerex.gaea.client.Launcher;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.activity.AlertActivity;

import java.io.File;
import java.security.Permission;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: exitapp closes the app's window; back on the desktop, confirmed, ends the program. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * SecurityManager is deprecated for removal in recent Java, so the warning is suppressed for
	 * this method.
	 */
	@SuppressWarnings("removal")
	@Test
	public void exitAppThenExitProgram() throws Exception {
		File sd = tmp.getRoot();
		Launcher.installApp(sd, "demo", "Demo", "Hello demo");
		Launcher l = new Launcher();
		l.launch(sd, null);
		// The module registered under 0 is cast to WinManagerModule. Its window count is taken
		// after Demo opens, so the following assertion requires exitapp to remove exactly one
		// window.
		WinManagerModule windows = (WinManagerModule) EventManager.getInstance().getModule((short) 0);
		l.step("click:Demo");
		int open = windows.getWindowsCount();
		l.step("link:script:exitapp");
		assertEquals(open - 1, windows.getWindowsCount());
		assertEquals(AppDesktop.class, l.top().getClass());

		l.step("back");
		assertEquals(AlertActivity.class, l.top().getClass());
		// The program ends with System.exit: stop there and look at what came before it.
		SecurityManager before = System.getSecurityManager();
		// checkExit throws instead of letting the JVM stop, carrying the status in the message.
		// checkPermission allows everything, so other checks, including the restore in finally,
		// still pass.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			// Reaching fail means confirming the alert returned without calling System.exit.
			l.step("click:OK");
			fail("the program did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The previous manager is restored even when the assertion fails, so later tests run
			// without the trap.
			System.setSecurityManager(before);
		}
		// Checked after the exit was caught, so the activity list must be emptied before
		// System.exit is reached.
		assertTrue(AppActivityManager.getActivitys().isEmpty());
	}
}
