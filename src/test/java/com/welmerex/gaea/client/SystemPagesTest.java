/*
 * Drives the desktop bar through the settings, register, advanced settings, help, about and
 * clear-cache pages, checking each page's leading texts and that each save reaches setting.xml in
 * storage. A second AppServer serves a page from folder B on a free port. Saving that port on the
 * settings page makes the final tap on a port-less loopback link load "from B", which shows the
 * next request followed the saved address. texts(), field() and more() all read l.top(), so each
 * must run after a settle or step has put the expected page on top.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.welmerex.gaea.client.base.AppDesktop;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

/**
 * Job 15: the desktop bar opens the system pages from the sys/ templates; the settings page's save
 * writes the new server address and the next request goes there, the register page's save keeps
 * the user name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemPagesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Launcher l;

	/**
	 * Delegates to PageScriptsTest's text collector, so the result is in whatever order that
	 * helper walks the top page's views.
	 */
	private List<String> texts() {
		return PageScriptsTest.texts(l);
	}

	/** The n-th text field of the top page. */
	private EditText field(int n) {
		// Fields are gathered depth-first in view order, so n counts in layout order: on the
		// settings page field(0) is the address and field(1) the port. An n past the last field
		// throws IndexOutOfBoundsException.
		List<EditText> fields = new ArrayList<>();
		collect(l.top().getWindow().getDecorView(), fields);
		return fields.get(n);
	}

	/**
	 * An EditText is taken as a leaf and not searched further. Other views that are not ViewGroups
	 * add nothing.
	 */
	private static void collect(View v, List<EditText> out) {
		if (v instanceof EditText) {
			out.add((EditText) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private void more(int entry) {
		l.top().findViewById(R.id.desktop_more).performClick();
		GridView grid = l.top().findViewById(R.id.desktop_menubar_more_menu);
		// The grid position is entry minus 5, so more(6) taps position 1 and more(10) taps
		// position 5. The grid must already exist, which the desktop_more click before it ensures.
		grid.performItemClick(null, entry - 5, entry - 5);
		l.settle();
	}

	@Test
	public void systemPagesOpenAndSettingsSaveMovesRequestsToTheNewServer() throws Exception {
		File other = tmp.newFolder("B");
		PageScriptsTest.write(new File(other, "apps/demo/config.xml"), PageScriptsTest.CONFIG);
		PageScriptsTest.write(new File(other, "www/p.xhtml"), "<html><body><font>from B</font></body></html>");
		// Port 0 lets the server take any free port, read back later through getPort().
		AppServer b = new AppServer(0, other).start();
		// The link names the loopback host with no port, so which server answers depends only on
		// the port in the saved settings.
		File storage = PageScriptsTest.storage(tmp, "index.xhtml", "<html><body><a href=\"http://127.0.0.1/p.xhtml\">Remote</a></body></html>");
		File setting = new File(storage, "gaea/data/sys/setting.xml");
		l = new Launcher();
		Activity desk = l.launch(storage, null);
		assertTrue(desk instanceof AppDesktop);

		desk.findViewById(R.id.desktop_setting).performClick();
		l.settle();
		assertEquals(List.of("Settings", "Server address", "127.0.0.1", "Port"), texts().subList(0, 4));
		// The port field gets B's port. Save and then OK must both be stepped before the file is
		// read back.
		field(1).setText(String.valueOf(b.getPort()));
		l.step("click:Save");
		l.step("click:OK");
		// Only a substring of the file is checked, so other settings may be reformatted without
		// failing here.
		assertTrue(new String(Files.readAllBytes(setting.toPath()), StandardCharsets.UTF_8).contains("<normalport>" + b.getPort() + "</normalport>"));

		desk.findViewById(R.id.desktop_register).performClick();
		l.settle();
		assertEquals("Register", texts().get(0));
		field(1).setText("bob");
		l.step("click:Save");
		l.step("click:OK");
		assertTrue(new String(Files.readAllBytes(setting.toPath()), StandardCharsets.UTF_8).contains("<name>bob</name>"));

		more(6);
		assertEquals(List.of("Advanced settings", "Home application"), texts().subList(0, 2));
		l.step("click:Save");
		assertTrue(texts().contains("Settings saved"));
		l.step("click:OK");
		more(7);
		assertEquals("Help", texts().get(0));
		l.step("back");
		more(8);
		assertEquals("About", texts().get(0));
		l.step("back");
		more(10);
		// Clear-cache opens a dialog rather than a page, so its text is read from the latest
		// dialog's window.
		assertTrue(Launcher.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Clear all cached files?"));
		l.step("dialog:OK");

		// Runs last, after every save, so the request goes through the settings as they finally
		// stand on disk.
		l.step("click:Demo");
		l.step("click:Remote");
		assertEquals(List.of("from B"), texts());
	}
}
