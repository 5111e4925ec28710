/*
 * Opens one page so that its JScript exists, then reads JScript.java from the source tree and
 * finds every defineClass call whose second argument is a class literal. Each class is created
 * with its no-argument constructor to learn its script class name, and the page's global scope
 * must hold a Function under that name. Names that are absent are collected, so a single run
 * reports every class that was not defined.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.html.js.JScript;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Every class that JScript registers (in its static setup and per page) is defined for a page's
 * scripts: one class that throws in defineClass leaves all those after it undefined.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisteredScriptClassesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void everyRegisteredClassIsDefinedForAPageScript() throws Exception {
		String page = "<html><head><title>S</title><script>var loaded = 1;</script></head><body><font>page</font></body></html>";
		Launcher l = new Launcher();
		PageActivity pa = (PageActivity) l.launch(PageScriptsTest.storage(tmp, "index.xhtml", page), "demo");
		JScript js = pa.page.js_;
		assertTrue(js != null);

		String source = new String(Files.readAllBytes(new File("src/main/java/com/welmerex/gaea/client/html/js/JScript.java").toPath()));
		// Group 1 captures the class's simple name, with spaces allowed around the comma; a call
		// written any other way is not counted.
		Matcher m = Pattern.compile("defineClass\\(\\s*\\w+\\s*,\\s*(\\w+)\\.class").matcher(source);
		List<String> missing = new ArrayList<>();
		int n = 0;
		while (m.find()) {
			n++;
			// Every match is looked up in the html.js package; a class elsewhere makes forName
			// throw and the test fail.
			Class<?> c = Class.forName("com.welmerex.gaea.client.html.js." + m.group(1));
			String name = ((ScriptableObject) c.getDeclaredConstructor().newInstance()).getClassName();
			// A defined class shows up in the scope as a constructor Function under its
			// getClassName; anything else means the definition was skipped.
			if (!(ScriptableObject.getProperty(js.glob_, name) instanceof Function)) {
				missing.add(m.group(1) + " as " + name);
			}
		}
		// More than 70 matches shows the pattern still finds the calls, so an empty match set
		// cannot pass this test unnoticed.
		assertTrue(n > 70);
		// Comparing with an empty list prints every missing name on failure, not only the first.
		assertEquals(List.of(), missing);
	}
}
