/*
 * Opens three apps one after another from the desktop gallery, then goes to the switcher through
 * the goswitchapp script. It closes one app and then all but one, and taps the remaining snapshot
 * to return to it. Counts come from SwitchAppManager's gallery list, and the snapshot files are
 * checked in data/tmp.
 */
package com.welmerex.gaea.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.Launcher;
import android.widget.Gallery;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.html.activity.BaseActivity;
import com.welmerex.gaea.client.manager.SwitchAppManager;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 4: the switcher shows a snapshot per open app; close one, close the others, switch. */
@RunWith(RobolectricTestRunner.class)
public class SwitchAppsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void switcherClosesAndSwitchesApps() throws Exception {
		File sd = tmp.getRoot();
		for (String name : new String[] { "Alpha", "Beta", "Gamma" }) {
			Launcher.installApp(sd, name.toLowerCase(), name, "Hello " + name);
		}
		Launcher l = new Launcher();
		l.launch(sd, null);
		for (int i = 0; i < 3; i++) {
			// A swipe brings each app of the gallery to the middle.
			((Gallery) l.top().findViewById(R.id.snapshotGallery)).setSelection(i);
			l.settle();
			// The name is taken from AppManager at index i, which is expected to match gallery
			// position i set just above.
			l.step("click:" + AppManager.getInstance().get(i, AppManager.INSTALLED_WIDGET).name);
			// Going home between apps keeps each app's window open, which gives the switcher three
			// entries.
			l.step("clickid:desktop_taskbar_gohome");
		}
		l.step("link:script:goswitchapp");
		assertEquals(AppSwitchActivity.class, l.top().getClass());
		SwitchAppManager apps = SwitchAppManager.getInstance();
		assertEquals(3, apps.getCount(SwitchAppManager.GALLERY_APP));
		// Snapshots are stored as the app id plus .png. Gamma was opened last.
		assertTrue(new File(sd, "gaea/data/tmp/gamma.png").isFile());

		// clickid uses the first closeAppImage found, which closes one app.
		l.step("clickid:closeAppImage");
		assertEquals(2, apps.getCount(SwitchAppManager.GALLERY_APP));

		l.top().findViewById(R.id.switchapp_menubar_closeother).performClick();
		// Close-others asks first, so only the dialog's OK brings the count down to 1.
		l.step("dialog:OK");
		assertEquals(1, apps.getCount(SwitchAppManager.GALLERY_APP));

		// The name is read before the tap, because switching may change the manager's list.
		String last = apps.getItem(0, SwitchAppManager.GALLERY_APP).name;
		Gallery snapshots = (Gallery) l.top().findViewById(R.id.sWidgetIndex);
		// Clicking item 0 with the selected view reproduces a tap on the centred snapshot.
		snapshots.performItemClick(snapshots.getSelectedView(), 0, 0);
		l.settle();
		assertEquals(BaseActivity.class, l.top().getClass());
		assertTrue(Launcher.texts(l.top().getWindow().getDecorView()).contains("Hello " + last));
	}
}
