package com.welmerex.gaea.client;

import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 12: the page scripts' XMLHttpRequest and Ajax objects go out as AJAXREQ and their
 * callbacks get the status and text; a document the back end lacks reaches the fail callback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AjaxJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void scriptCallbacksGetStatusAndText() throws Exception {
		ServerAppRig rig = new ServerAppRig(tmp.newFolder());
		rig.page("index.xhtml", "<html><head><title>Home</title><script><![CDATA[\n"
				+ "function xhr() { var x = new XMLHttpRequest(); x.open('post', '" + rig.base + "echo.xml', false);"
				+ " x.onreadystatechange = function() { if (x.readyState == 4) show('xhr ' + x.status + ' ' + x.responseText); };"
				+ " x.send('ping'); }\n"
				+ "function xhr2() { var x = new XMLHttpRequest(); x.open('post', '" + rig.base + "echo.xml');"
				+ " x.onreadystatechange = function() { if (x.readyState == 4) show('two ' + x.status + ' ' + x.responseText); };"
				+ " x.send('pair'); }\n"
				+ "function ajax(url) { new Ajax(url, 'post', 'pong', function(a) { show('ok ' + a.status + ' ' + a.responseText); },"
				+ " function(a) { show('fail ' + a.status); }).send(); }\n"
				+ "function show(s) { document.getElementById('out').value = s; }\n"
				+ "]]></script></head><body>"
				+ "<input type=\"text\" id=\"out\" name=\"out\" value=\"nothing\"/>"
				+ "<input type=\"button\" value=\"XHR\" onclick=\"xhr()\"/>"
				+ "<input type=\"button\" value=\"XHR2\" onclick=\"xhr2()\"/>"
				+ "<input type=\"button\" value=\"AJAX\" onclick=\"ajax('" + rig.base + "echo.xml')\"/>"
				+ "<input type=\"button\" value=\"MISSING\" onclick=\"ajax('" + rig.base + "none.xml')\"/>"
				+ "</body></html>");
		rig.www("echo.xml", "<r>got ${content}</r>".getBytes(StandardCharsets.UTF_8));
		Launcher l = rig.launch();

		press(l, "XHR", "xhr 200 <r>got ping</r>");
		press(l, "XHR2", "two 200 <r>got pair</r>");
		press(l, "AJAX", "ok 200 <r>got pong</r>");
		press(l, "MISSING", "fail 404");
	}

	private static void press(Launcher l, String button, String expected) {
		l.step("click:" + button);
		ServerAppRig.settleUntil(l, () -> Launcher.texts(l.top().getWindow().getDecorView()).contains(expected));
		List<String> texts = Launcher.texts(l.top().getWindow().getDecorView());
		assertTrue(button + ": " + texts, texts.contains(expected));
	}
}
