/*
 * Drives one app, whose home page holds links of every kind, through a single long scenario. Each
 * step acts on a visible text and then checks which activity is on top and what its first text is.
 * The home activity kept from launch is compared with the top one after each excursion, so every
 * section must end back on home before the next one starts. Pages sit in the app folder, two of
 * them in a sub folder, and one outside it under gaea/res for the sys: link.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welmerex.gaea.client.base.AppDesktop;
import com.welmerex.gaea.client.html.activity.AlertActivity;
import com.welmerex.gaea.client.html.activity.BaseActivity;
import com.welmerex.gaea.client.html.activity.DialogActivity;
import com.welmerex.gaea.client.html.activity.PopPageActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 8: local links with their targets, a pop-up page, an alert page and its next action, the
 * page's menu and context menu, back, refresh and home, from the program's start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinksWindowsTest {

	@Test
	public void linksTargetsPopupsAlertsMenusAndKeys() throws Exception {
		File storage = Files.createTempDirectory("links").toFile();
		File app = new File(storage, "gaea/apps/lnk");
		PageRenderTest.write(new File(app, "config.xml"), "<app scope=\"1\"><appid>lnk</appid><appname>Links</appname>"
				+ "<version>1.0</version><homepage src=\"res:index.xhtml\"/><icon main=\"\" logo=\"\" selectedlogo=\"\"/>"
				+ "<access network=\"false\"/></app>");
		PageRenderTest.write(new File(app, "index.xhtml"), "<html><head><title>Home</title></head>"
				+ "<menubar show=\"true\"><menu><menuitem caption=\"Menu open\" onclick=\"res:sub/t.xhtml\"/></menu></menubar><body>"
				+ "<div><a href=\"sub/t.xhtml\" target=\"_blank\">Blank link</a></div>"
				+ "<div><a href=\"res:pop.xhtml\">Pop link</a></div><div><a href=\"sub/t2.xhtml\" target=\"_parent\">Parent link</a></div>"
				+ "<div><a href=\"res:alert.xhtml\">Alert link</a></div>"
				+ "<div><a href=\"sys:res/s.xhtml\">Sys link</a></div>"
				+ "<div><a href=\"script:popmenu('cm')\">Context link</a><contextmenu id=\"cm\">"
				+ "<item caption=\"Ctx open\" onclick=\"res:sub/t.xhtml\"/></contextmenu></div>"
				+ "<tabhost><tabwidget caption=\"Tab one\"><div>One</div></tabwidget><tabwidget caption=\"Tab two\"><div>Two</div></tabwidget></tabhost>"
				+ "<div><a href=\"script:refresh\">Refresh</a></div></body></html>");
		// a relative link from a page in a folder stays in that folder
		PageRenderTest.write(new File(app, "sub/t.xhtml"), "<html><head><title>Target</title></head><body>"
				+ "<div><a href=\"t2.xhtml\" target=\"_self\">Self link</a></div><div><a href=\"res:index.xhtml\" target=\"_top\">Top link</a></div></body></html>");
		PageRenderTest.write(new File(app, "sub/t2.xhtml"), "<html><head><title>Second</title></head><body><div>Second text</div></body></html>");
		PageRenderTest.write(new File(app, "pop.xhtml"), "<html type=\"pop\" style=\"width:200px;height:150px\"><body><div>Pop text</div></body></html>");
		PageRenderTest.write(new File(app, "alert.xhtml"), "<html type=\"alert\"><body><alert title=\"Note\"><msg>Alert text</msg>"
				+ "<nextaction href=\"res:sub/t2.xhtml\" target=\"_blank\"/></alert></body></html>");
		// Written under the storage root rather than the app folder; the home page's
		// sys:res/s.xhtml link reaches it there.
		PageRenderTest.write(new File(storage, "gaea/res/s.xhtml"), "<html><head><title>System</title></head><body><div>Sys text</div></body></html>");

		Launcher l = new Launcher();
		Activity home = l.launch(storage, "lnk");
		// _blank opens a new window over the page; back comes back to it
		l.step("click:Blank link");
		assertTitle(l, "Target");
		// Held so the _self step below can check that this activity finishes.
		Activity target = l.top();
		// _self replaces the page in its window: the opener closes, back leaves the new one
		l.step("click:Self link");
		assertTitle(l, "Second");
		assertTrue(target.isFinishing() || target.isDestroyed());
		// Because Target's activity closed, a single back from Second reaches home.
		l.step("back");
		assertEquals(home, l.top());
		// _top opens over the window's pages; _parent takes its opener's slot, so the window's
		// first page stays while the new page is active at 0: back still walks to that first page
		l.step("click:Blank link");
		l.step("click:Top link");
		l.step("click:Parent link");
		assertTitle(l, "Second");
		// Three backs are expected to show Home, Target and Home in that order, and after the last
		// one the launch activity itself is on top.
		for (String title : new String[] { "Home", "Target", "Home" }) {
			l.step("back");
			assertTitle(l, title);
		}
		assertEquals(home, l.top());

		l.step("click:Pop link");
		assertTrue(l.top() instanceof PopPageActivity);
		// The width comes from the pop page's style attribute, width:200px, and is read off the
		// activity window's layout parameters.
		assertEquals(200, l.top().getWindow().getAttributes().width);
		assertTrue(Launcher.texts(l.top().getWindow().getDecorView()).contains("Pop text"));
		l.step("back");
		assertEquals(home, l.top());

		l.step("click:Alert link");
		assertTrue(l.top() instanceof AlertActivity);
		assertTrue(Launcher.texts(l.top().getWindow().getDecorView()).contains("Alert text"));
		// OK on the alert follows its nextaction, which opens sub/t2.xhtml with _blank, hence the
		// Second title.
		l.step("click:OK");
		assertTitle(l, "Second");
		// Each side trip ends with back so that the next link is clicked from home.
		l.step("back");

		l.step("click:Sys link");
		assertTitle(l, "System");
		l.step("back");

		// The script: link runs popmenu('cm'), which should show the contextmenu with id cm; its
		// item is then chosen with a dialog: step rather than a click.
		l.step("click:Context link");
		l.step("dialog:Ctx open");
		assertTitle(l, "Target");
		l.step("back");

		// The menubar's main menu button is clicked directly by its resource id, so settle is
		// called by hand to let the resulting activity come up before it is checked.
		l.top().findViewById(R.id.base_viewport_menubar_mainmenu).performClick();
		l.settle();
		assertTrue(l.top() instanceof DialogActivity);
		l.step("click:Menu open");
		assertTitle(l, "Target");
		l.step("back");
		assertEquals(home, l.top());

		// refresh builds the page again from its text
		l.step("click:Tab two");
		// Tab two is selected first so the refresh has something to undo: once rebuilt from the
		// page text, the tabhost shows its first tab again.
		l.step("click:Refresh");
		List<String> texts = Launcher.texts(l.top().getWindow().getDecorView());
		// The text list is the failure message, so a failed check shows what was on screen.
		assertTrue(texts.toString(), texts.contains("One") && !texts.contains("Two"));

		// The taskbar's home button leaves the app for the desktop activity.
		l.top().findViewById(R.id.desktop_taskbar_gohome).performClick();
		l.settle();
		assertTrue(l.top() instanceof AppDesktop);
	}

	/**
	 * Requires a BaseActivity on top and treats the first text in its view tree as the page title;
	 * the text list is the failure message.
	 */
	private static void assertTitle(Launcher l, String title) {
		assertTrue(l.top() instanceof BaseActivity);
		List<String> texts = Launcher.texts(l.top().getWindow().getDecorView());
		assertEquals(texts.toString(), title, texts.get(0));
	}
}
