/*
 * Builds a throwaway app of six chained pages, each linking to the next with one target, then
 * launches it and clicks through the chain. After each click it reads the active window's page
 * titles and active index from the window manager module. Each page's title is its file name, so
 * the list of titles shows where the last click placed the new page. Each expected list follows
 * from the one before it, so changing one target or one step shifts every later assertion.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Where a link's target puts the new page in the window's page list: _blank after the active
 * page, _parent in the slot before it, _top at the end, _self in its place (closing the opener).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinkTargetRulesTest {

	@Test
	public void targetsPlacePagesInTheWindow() throws Exception {
		File storage = Files.createTempDirectory("targets").toFile();
		File app = new File(storage, "gaea/apps/tg");
		PageRenderTest.write(new File(app, "config.xml"), "<app scope=\"1\"><appid>tg</appid><appname>Tg</appname>"
				+ "<version>1.0</version><homepage src=\"res:h.xhtml\"/><icon main=\"\" logo=\"\" selectedlogo=\"\"/>"
				+ "<access network=\"false\"/></app>");
		// The chain runs h, a, b, c, d, e. Two _blank links first build a three-page list, so
		// _parent, _top and _self each act on a list with pages on both sides of the active one.
		page(app, "h", "a", "_blank");
		page(app, "a", "b", "_blank");
		page(app, "b", "c", "_parent");
		page(app, "c", "d", "_top");
		page(app, "d", "e", "_self");
		// e links back to h only so that its page has a link; the test never clicks it.
		page(app, "e", "h", "_self");

		Launcher l = new Launcher();
		l.launch(storage, "tg");
		assertPages("[h]", 0);
		l.step("click:to a");
		assertPages("[h, a]", 1);
		l.step("click:to b");
		assertPages("[h, a, b]", 2);
		l.step("click:to c");
		// _parent from b, active at index 2, puts c into slot 1 in place of a and makes it active,
		// and b stays after it.
		assertPages("[h, c, b]", 1);
		l.step("click:to d");
		// _top appends d at index 3 even though the active page c sits at 1.
		assertPages("[h, c, b, d]", 3);
		// Kept so its activity can be checked after _self replaces it.
		Activity d = l.top();
		l.step("click:to e");
		// _self puts e at d's index 3, so the list length stays four.
		assertPages("[h, c, b, e]", 3);
		assertTrue(d.isFinishing() || d.isDestroyed());
		// The first text in the new top activity's view tree is the page title, so this checks
		// that e is the page on screen.
		assertEquals("e", Launcher.texts(l.top().getWindow().getDecorView()).get(0));
	}

	/**
	 * Writes name.xhtml titled name, whose only link, labelled "to " plus next, points at
	 * next.xhtml with the given target; that label is the text the click steps name.
	 */
	private static void page(File app, String name, String next, String target) throws Exception {
		PageRenderTest.write(new File(app, name + ".xhtml"), "<html><head><title>" + name + "</title></head><body>"
				+ "<div><a href=\"res:" + next + ".xhtml\" target=\"" + target + "\">to " + next + "</a></div></body></html>");
	}

	private static void assertPages(String titles, int active) {
		// The module fetched with id 0 is cast to WinManagerModule, and its active window is the
		// one inspected.
		Window win = ((WinManagerModule) EventManager.getInstance().getModule((short) 0)).getActiveWindow();
		List<String> list = new ArrayList<>();
		for (HtmlPage p : win.getHtmlPages()) {
			list.add(p.title_);
		}
		// Comparing the List.toString form, such as "[h, c, b]", checks order and length in one
		// assertion.
		assertEquals(titles, list.toString());
		assertEquals(active, win.getActivePageIndex());
	}
}
