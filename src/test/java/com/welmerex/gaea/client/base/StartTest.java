/*
 * The first test launches with two installed apps and checks that the desktop lists both and that
 * launching created the settings file and the data/tmp folder. The second checks that a non-back
 * key on the splash activity is not consumed.
 */
package com.welmerex.gaea.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.welmerex.gaea.client.Launcher;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher prepares the storage root and settings, then shows the installed apps. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startShowsDesktopWithInstalledApps() throws Exception {
		File sd = tmp.getRoot();
		Launcher.installApp(sd, "demo", "Demo", "Hello demo");
		Launcher.installApp(sd, "other", "Other", "Hello other");
		Activity top = new Launcher().launch(sd, null);
		assertEquals(AppDesktop.class, top.getClass());
		List<String> texts = Launcher.texts(top.getWindow().getDecorView());
		// The list is passed as the message, so a failure shows every text found on the desktop.
		assertTrue(texts.toString(), texts.contains("Demo") && texts.contains("Other"));
		// Neither path is created by the test, so both must come from the launch itself.
		assertTrue(new File(sd, "gaea/data/sys/setting.xml").isFile());
		assertTrue(new File(sd, "gaea/data/tmp").isDirectory());
	}

	@Test
	public void aKeyOtherThanBackOnTheSplashLeavesTheProgramRunning() {
		// get() without create() gives an activity that was never created, so onKeyDown is tested
		// without the splash flow running.
		WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).get();
		KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
		// false means the key is not handled, so the system's default handling, such as volume,
		// still applies.
		assertFalse(splash.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, volume));
	}
}
