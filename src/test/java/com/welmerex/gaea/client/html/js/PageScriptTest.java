/*
 * Installs a demo app whose home page script builds Vcard, JsonArray, XMLAttribute and
 * PushParamInfo objects, round-trips text through the Util encode and decode calls, and reads two
 * form fields, then checks the one line of text the script writes into the page. The app is
 * written as config.xml plus index.xhtml under a temporary folder and started through Launcher.
 * The launcher is then settled until that text appears. Finally the page activity's JScript is
 * read to check that the last class of each registered list exists.
 */
package com.welmerex.gaea.client.html.js;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welmerex.gaea.client.Launcher;
import com.welmerex.gaea.client.html.activity.PageActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RobolectricTestRunner;

/**
 * The script environment: every class JScript registers is defined (a failing definition would
 * stop the ones after it), and a page script using the script objects runs in a page.
 */
@RunWith(RobolectricTestRunner.class)
public class PageScriptTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pageScriptUsesTheScriptObjectsAndEveryRegisteredClassIsDefined() throws Exception {
		// The folder is handed to launch as the storage root, and the app files go under its
		// gaea/apps/demo folder.
		File sd = tmp.newFolder("sd");
		write(new File(sd, "gaea/apps/demo/config.xml"), "<app scope=\"1\"><appid>demo</appid><appname>Demo</appname>"
				+ "<version>1.0</version><homepage src=\"res:index.xhtml\"/><icon main=\"\" logo=\"\" selectedlogo=\"\"/>"
				+ "<access network=\"false\"/></app>");
		// Every value the script reads is joined into one comma-separated string in the out div,
		// so a single text check covers all of them; the key is 16 characters long.
		write(new File(sd, "gaea/apps/demo/index.xhtml"), "<html><head><script>\n"
				+ "var v = new Vcard(); v.name = 'Ann'; v.mobile = '123';\n"
				+ "var arr = new JsonArray(); arr.parse('[1,2,3]');\n"
				+ "var at = new XMLAttribute('k', 'v');\n"
				+ "var pp = new PushParamInfo(); pp.key = 'city'; pp.value = 'bj';\n"
				+ "var key = '0123456789abcdef';\n"
				+ "var dec = Util.base64aesDecode(Util.aesbase64Encode('plain text', key), key);\n"
				+ "var out = document.getElementById('out');\n"
				+ "out.innerHTML = v.name + v.mobile + ',' + arr.length() + ',' + at.name + at.value + ',' + pp.key + pp.value"
				+ " + ',' + document.getElementById('h').value + ',' + document.getElementById('c').checked + ',' + dec;\n"
				+ "</script></head><body><input type=\"hidden\" id=\"h\" value=\"hv\"/>"
				+ "<input type=\"checkbox\" id=\"c\" checked=\"true\"/><div id=\"out\">before</div></body></html>");
		Launcher launcher = new Launcher();
		Activity a = launcher.launch(sd, "demo");
		// Traced from the script: 'Ann' plus '123', JsonArray length 3, 'k' plus 'v', 'city' plus
		// 'bj', the hidden input's value hv, the checkbox's checked state, and the decoded plain
		// text.
		String expected = "Ann123,3,kv,citybj,hv,true,plain text";
		List<String> texts = Launcher.texts(a.getWindow().getDecorView());
		// The script's output may show up only after pending work is settled, so up to ten rounds
		// are tried, each re-reading the top activity and its visible texts.
		for (int i = 0; i < 10 && !texts.contains(expected); i++) {
			launcher.settle();
			a = launcher.top();
			texts = Launcher.texts(a.getWindow().getDecorView());
		}
		// On failure the message lists the texts that were found, which shows how far the script
		// got.
		assertTrue(texts.toString(), texts.contains(expected));

		// the last class of each list is defined only when none before it failed
		JScript js = ((PageActivity) a).page.js_;
		// Ajax is looked up on the static JScript.js_global, while Decode and Util are looked up
		// on this page's own glob_ scope.
		assertTrue(ScriptableObject.getProperty(JScript.js_global, "Ajax") instanceof Function);
		assertTrue(ScriptableObject.getProperty(js.glob_, "Decode") instanceof Function);
		assertTrue(ScriptableObject.getProperty(js.glob_, "Util") instanceof JSUtil);
	}

	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
