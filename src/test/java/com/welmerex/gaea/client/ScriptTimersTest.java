/*
 * Page A starts an interval, opens page B, and B closes itself. A then stops the interval and asks
 * for a timeout. The page's second text is read once Stop has run and must not move afterwards,
 * which shows that clearInterval still found the id made before B existed. The "later done" text
 * shows that setTimeout still works after B's close.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Page timers live in one map shared by every page: another page opening keeps the ids that
 * clearInterval looks up, and another page closing leaves setTimeout working on the pages left.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScriptTimersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void timersOfAPageOutliveAnotherPage() throws Exception {
		// The CDATA wrapper keeps the script's quotes and braces from being read as markup.
		String a = "<html><head><title>A</title><script><![CDATA[\n"
				+ "var n = 0, iv = 0;\n"
				+ "function put(id, v){ document.getElementById(id).value = '' + v; }\n"
				+ "function later(){ try { setTimeout(function(){ put('o', 'later done'); }, 100); } catch (e) { put('o', 'error ' + e); } }\n"
				+ "]]></script></head><body>"
				+ "<input type=\"text\" id=\"n\" name=\"n\" value=\"-\"/><input type=\"text\" id=\"o\" name=\"o\" value=\"-\"/>"
				+ "<input type=\"button\" value=\"Start\" onclick=\"iv = setInterval(function(){ n++; put('n', n); }, 100)\"/>"
				+ "<input type=\"button\" value=\"Open\" onclick=\"open('b.xhtml')\"/>"
				+ "<input type=\"button\" value=\"Stop\" onclick=\"clearInterval(iv)\"/>"
				+ "<input type=\"button\" value=\"Later\" onclick=\"later()\"/></body></html>";
		String b = "<html><head><title>B</title><script>var b = 1;</script></head><body>"
				+ "<input type=\"button\" value=\"Close\" onclick=\"close()\"/></body></html>";
		Launcher l = new Launcher();
		l.launch(PageScriptsTest.storage(tmp, "index.xhtml", a, "b.xhtml", b), "demo");
		l.step("click:Start");
		l.step("click:Open");
		// Taken right after Open, while B is on top, so its destruction can be checked once Close
		// has run.
		Activity pageB = l.top();
		l.step("click:Close");
		assertTrue(pageB.isDestroyed());
		l.step("click:Stop");
		// The second text of the page, read once the interval has been stopped.
		String n = PageScriptsTest.texts(l).get(1);
		l.step("click:Later");
		// Unchanged after Later has run, so no interval tick happened after Stop.
		assertEquals(n, PageScriptsTest.texts(l).get(1));
		assertTrue(PageScriptsTest.texts(l).toString(), PageScriptsTest.texts(l).contains("later done"));
	}
}
