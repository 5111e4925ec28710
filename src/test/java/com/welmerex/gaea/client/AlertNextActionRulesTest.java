/*
 * Builds a one-app storage tree on disk whose home page links to two alert pages, launches it, and
 * uses Launcher taps to check what each alert does with its next action. The alert with an empty
 * message must leave no AlertActivity on top and show the next page at once. The ask alert must
 * show its title, its message and Cancel. After Cancel the home activity captured at launch is
 * back on top, and after OK the next page shows. Each phase begins from that same home activity.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welmerex.gaea.client.html.activity.AlertActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Alert pages: with no message the next action runs at once; an "ask" alert offers OK and
 * Cancel, Cancel only closes it and OK runs the next action.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertNextActionRulesTest {

	@Test
	public void alertNextActions() throws Exception {
		File storage = Files.createTempDirectory("alerts").toFile();
		File app = new File(storage, "gaea/apps/al");
		// The homepage src names h.xhtml with the res: scheme, so launch opens that page first.
		PageRenderTest.write(new File(app, "config.xml"), "<app scope=\"1\"><appid>al</appid><appname>Al</appname>"
				+ "<version>1.0</version><homepage src=\"res:h.xhtml\"/><icon main=\"\" logo=\"\" selectedlogo=\"\"/>"
				+ "<access network=\"false\"/></app>");
		PageRenderTest.write(new File(app, "h.xhtml"), "<html><head><title>Home</title></head><body>"
				+ "<div><a href=\"res:redirect.xhtml\">Redirect</a></div><div><a href=\"res:ask.xhtml\">Ask</a></div></body></html>");
		// The empty msg element is the only difference from the ask alert's message, and it is
		// what makes this alert skip straight to its nextaction.
		PageRenderTest.write(new File(app, "redirect.xhtml"), "<html type=\"alert\"><body><alert><msg></msg>"
				+ "<nextaction href=\"res:next.xhtml\" target=\"_blank\"/></alert></body></html>");
		PageRenderTest.write(new File(app, "ask.xhtml"), "<html type=\"alert\"><body><alert icontype=\"ask\" title=\"Sure\">"
				+ "<msg>Go on?</msg><nextaction href=\"res:next.xhtml\" target=\"_blank\"/></alert></body></html>");
		PageRenderTest.write(new File(app, "next.xhtml"), "<html><head><title>Next</title></head><body><div>Next text</div></body></html>");

		Launcher l = new Launcher();
		Activity home = l.launch(storage, "al");
		l.step("click:Redirect");
		assertFalse(l.top() instanceof AlertActivity);
		// The first text in the new top's view tree is expected to be the next page's title.
		assertEquals("Next", Launcher.texts(l.top().getWindow().getDecorView()).get(0));
		l.step("back");
		// Back from the next page must return to the very activity launch returned, not to an
		// alert.
		assertEquals(home, l.top());

		l.step("click:Ask");
		assertTrue(l.top() instanceof AlertActivity);
		List<String> texts = Launcher.texts(l.top().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Sure") && texts.contains("Go on?") && texts.contains("Cancel"));
		// Cancel only closes the alert, so the home page is on top again and the next page never
		// opened.
		l.step("click:Cancel");
		assertEquals(home, l.top());

		l.step("click:Ask");
		l.step("click:OK");
		assertEquals("Next", Launcher.texts(l.top().getWindow().getDecorView()).get(0));
	}
}
