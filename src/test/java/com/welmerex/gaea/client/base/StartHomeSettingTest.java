/*
 * Writes a settings file whose userdefinedhome names the demo app and marks the run as not the
 * first by storing a softversion preference. Launching must then open demo's page instead of the
 * desktop.
 */
package com.welmerex.gaea.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welmerex.gaea.client.Launcher;
import com.welmerex.gaea.client.html.activity.BaseActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: a user-defined home in the saved settings opens that app instead of the desktop. */
@RunWith(RobolectricTestRunner.class)
public class StartHomeSettingTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void userDefinedHomeOpensThatApp() throws Exception {
		File sd = tmp.getRoot();
		Launcher.installApp(sd, "demo", "Demo", "Hello demo");
		File setting = new File(sd, "gaea/data/sys/setting.xml");
		// The launcher has not run yet, so the settings folder must be created before the file is
		// written.
		setting.getParentFile().mkdirs();
		String asset = new String(Files.readAllBytes(new File("src/main/assets/sys/setting.xml").toPath()), "UTF-8");
		// The asset must contain an empty userdefinedhome element exactly as written. Otherwise
		// the replace does nothing and the launch shows the desktop.
		Files.writeString(setting.toPath(), asset.replace("<userdefinedhome></userdefinedhome>",
				"<userdefinedhome>sys:apps/demo</userdefinedhome>"));
		// Not the first run, so the saved settings are read instead of the asset's.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.welmerex.gaea.client", 0).edit()
				.putString("softversion", "1.0").commit();
		// Launching with no app id leaves the start page up to the saved settings alone.
		Activity top = new Launcher().launch(sd, null);
		assertEquals(BaseActivity.class, top.getClass());
		assertTrue(Launcher.texts(top.getWindow().getDecorView()).contains("Hello demo"));
	}
}
