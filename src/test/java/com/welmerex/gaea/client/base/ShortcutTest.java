/*
 * Long-presses an installed app, checks the dialog names it, confirms, and inspects the broadcast
 * that Robolectric recorded. The check covers the install-shortcut action, the shortcut name and a
 * nested intent aimed at WelcomeActivity with the app id in the extra "appid".
 */
package com.welmerex.gaea.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welmerex.gaea.client.Launcher;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 5: a long press offers a shortcut whose intent starts WelcomeActivity with the app id. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void longPressAddsShortcutToTheApp() throws Exception {
		File sd = tmp.getRoot();
		Launcher.installApp(sd, "demo", "Demo", "Hello demo");
		Launcher l = new Launcher();
		l.launch(sd, null);
		l.step("longclick:Demo");
		// Matching on the joined list text means "Demo" may sit inside a longer string in the
		// dialog.
		assertTrue(Launcher.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("Demo"));
		l.step("dialog:OK");

		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the most recent broadcast is examined, which is assumed to be the one sent by
		// confirming the dialog.
		Intent shortcut = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("Demo", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The nested intent is the one a tap on the shortcut would later start.
		Intent open = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("demo", open.getStringExtra("appid"));
	}
}
