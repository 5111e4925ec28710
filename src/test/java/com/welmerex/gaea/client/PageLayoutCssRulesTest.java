/*
 * Launches an app whose single page mixes block divs, inline text and width-styled divs. It
 * compares the window coordinates of their labels to see which share a line, and reads text
 * colours to see how tag, class and id rules in <style> combine with the style attribute. The same
 * page is opened again after the configuration turns to landscape, with land set to true in the
 * app's access element, to check landclass and landstyle.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rules a page's look rests on: block children take a line of their own unless CSS gives them
 * a width, inline text flows on one line; CSS applies by tag, then class, then id, then the style
 * attribute whatever the order of the rules, and in landscape the landscape class and style last.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageLayoutCssRulesTest {

	@Test
	public void blockInlineLayoutAndCssPrecedence() throws Exception {
		File storage = Files.createTempDirectory("css").toFile();
		File app = new File(storage, "gaea/apps/css");
		PageRenderTest.write(new File(app, "config.xml"), "<app scope=\"1\"><appid>css</appid><appname>Css</appname>"
				+ "<version>1.0</version><homepage src=\"res:h.xhtml\"/><icon main=\"\" logo=\"\" selectedlogo=\"\"/>"
				+ "<access network=\"false\" land=\"true\"/></app>");
		String body = "<div>Block A</div>Inline one <b>Inline two</b><div>Block B</div>"
				+ "<div style=\"width:40%\">W1</div><div style=\"width:40%\">W2</div><div style=\"width:40%\">W3</div>"
				+ "<div>T0</div><div class=\"c\">T1</div><div class=\"c\" id=\"i\">T2</div>"
				+ "<div class=\"c\" id=\"i\" style=\"color:#444444\">T3</div><div class=\"k\">T4</div>"
				+ "<div class=\"c\" landclass=\"l\">L1</div><div style=\"color:#444444\" landstyle=\"color:#777777\">L2</div>"
				+ "<div><a href=\"res:h.xhtml\" target=\"_blank\">Again</a></div>";
		// The rules are listed id first and tag last, against their weight, and each sets a
		// distinct grey, so the colour read from a label tells which rule won.
		PageRenderTest.write(new File(app, "h.xhtml"), "<html><head><title>Css</title><style>"
				+ "#i{color:#333333} div.c{color:#222222} .k{color:#555555} div{color:#111111} .l{color:#666666}"
				+ "</style></head><body>" + body + "</body></html>");

		Launcher l = new Launcher();
		Activity a = l.launch(storage, "css");
		View root = a.getWindow().getDecorView();
		// at returns window x then y: index 1 decides whether two labels share a line, and index 0
		// decides which one is further right.
		int[] blockA = at(root, "Block A"), one = at(root, "Inline one"), two = at(root, "Inline two");
		int[] blockB = at(root, "Block B"), w1 = at(root, "W1"), w2 = at(root, "W2"), w3 = at(root, "W3");
		// Inline one lands below Block A, and Inline two shares its line to its right.
		assertTrue(one[1] > blockA[1] && two[1] == one[1] && two[0] > one[0]);
		assertTrue(blockB[1] > one[1] && blockB[0] == blockA[0]);
		// Two 40% divs fit side by side; the third would make 120%, so it wraps below and starts
		// at W1's x.
		assertTrue(w1[1] > blockB[1] && w2[1] == w1[1] && w2[0] > w1[0]);
		assertTrue(w3[1] > w1[1] && w3[0] == w1[0]);

		assertEquals(0xff111111, colour(root, "T0"));
		assertEquals(0xff222222, colour(root, "T1"));
		assertEquals(0xff333333, colour(root, "T2"));
		assertEquals(0xff444444, colour(root, "T3"));
		assertEquals(0xff555555, colour(root, "T4"));
		// Before the turn, L1 keeps class c's #222222 and L2 keeps its style's #444444, so
		// landclass and landstyle have no effect yet.
		assertEquals(0xff222222, colour(root, "L1"));
		assertEquals(0xff444444, colour(root, "L2"));

		// turned to landscape, the next page takes the landscape class and style
		RuntimeEnvironment.setQualifiers("+land");
		Configuration land = a.getResources().getConfiguration();
		a.onConfigurationChanged(land);
		l.step("click:Again");
		root = l.top().getWindow().getDecorView();
		assertEquals(0xff666666, colour(root, "L1"));
		assertEquals(0xff777777, colour(root, "L2"));
		// T1 has no landclass, so it keeps its portrait colour.
		assertEquals(0xff222222, colour(root, "T1"));
	}

	private static int colour(View root, String text) {
		return PageRenderTest.label(root, text).getCurrentTextColor();
	}

	/**
	 * getLocationInWindow fills x at index 0 and y at index 1.
	 */
	private static int[] at(View root, String text) {
		int[] xy = new int[2];
		PageRenderTest.label(root, text).getLocationInWindow(xy);
		return xy;
	}
}
