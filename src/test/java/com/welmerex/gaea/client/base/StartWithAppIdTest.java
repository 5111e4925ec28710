/*
 * Launches with the app id "other" as the extra, the way a shortcut sends it, and expects that
 * app's page instead of the desktop.
 */
package com.welmerex.gaea.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welmerex.gaea.client.Launcher;
import com.welmerex.gaea.client.html.activity.BaseActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the intent extra appid (as a desktop shortcut sends it) goes straight into that app. */
@RunWith(RobolectricTestRunner.class)
public class StartWithAppIdTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void appIdExtraOpensThatAppsHomePage() throws Exception {
		File sd = tmp.getRoot();
		Launcher.installApp(sd, "demo", "Demo", "Hello demo");
		Launcher.installApp(sd, "other", "Other", "Hello other");
		// "other" is installed second, so opening the first installed app would fail this check.
		Activity top = new Launcher().launch(sd, "other");
		assertEquals(BaseActivity.class, top.getClass());
		assertTrue(Launcher.texts(top.getWindow().getDecorView()).contains("Hello other"));
	}
}
