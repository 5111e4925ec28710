/*
 * The first test feeds markup with a declaration, script and HTML comments, stray end tags and
 * entities straight to HtmlDocument.loadXHtml and walks the element tree, checking names, offsets,
 * text runs and fonts. The second installs a demo page and launches it. It then checks each text's
 * colour and size against the CSS precedence, and the screen position of each text against the
 * line rules. Finally it walks the page's own view tree to check that block views appear for block
 * tags.
 */
package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmerex.gaea.client.Launcher;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The page engine's rules: the parser (element tree, character offsets, comments, lenient
 * markup), the CSS of a page by tag, class, id and presentational attributes in their order of
 * precedence, and the line layout that gives block tags a line of their own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageEngineTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void parserBuildsTheTreeWithOffsetsCommentsAndLenientMarkup() {
		// Each part of the text tests one rule: a stray </div> inside td, a stray </span> inside
		// p, unquoted attributes, a closing </input>, and both named and numeric entities.
		String text = "<?xml version=\"1.0\"?>\n<html><head><script><!--\nvar a=1;\n--></script></head>\n"
				+ "<body><!-- note --><div id=\"a\">x <b>bold</b> y</div>\n"
				+ "<table><tr><td>c&nbsp;d</div></td></tr></table><p>z</span>&amp;&copy;&ensp;&#66;</p>"
				+ "<input type=text name=q></input></body></html>";
		// The document is parsed without any page or activity, so this test needs no launch.
		HtmlDocument doc = new HtmlDocument(null);
		doc.loadXHtml(text);
		Element html = doc.getRootElement();
		assertEquals("html", html.name);
		// The root starts at "<html>", after the declaration, and ends at the end of the text,
		// because "</html>" is the last thing in it.
		assertEquals(text.indexOf("<html>"), html.startOffset);
		assertEquals(text.length(), html.endOffset);
		Element script = html.getElement(0).getElement(0);
		assertEquals(87, script.tagId);
		// The script's text is kept in its value attribute without the comment markers: the
		// newline, "var a=1;" and a newline.
		assertEquals("\nvar a=1;\n", script.attributes.getAttribute("value"));

		Element body = html.getElement(1);
		// The HTML comment makes no element, so body holds exactly div, table, p and input.
		assertEquals(4, body.getElementCount());
		Element div = body.getElement(0);
		assertEquals("a", div.attributes.getAttribute("id"));
		assertEquals("<div id=\"a\">x <b>bold</b> y</div>", text.substring(div.startOffset, div.endOffset));
		// text runs: the decorating tag makes no element, its text carries the bold font
		assertEquals(3, div.getElementCount());
		Element bold = div.getElement(1);
		assertEquals(83, bold.tagId);
		assertEquals("bold", bold.attributes.getAttribute("value"));
		assertEquals("<b>bold</b>", text.substring(bold.startOffset, bold.endOffset));
		// The bold run carries the bit with value 2 in its font style, set by the <b> around it.
		assertEquals(2, bold.attributes.getAttribute_Font().style_ & 2);
		assertEquals("y", div.getElement(2).attributes.getAttribute("value"));

		// a stray end tag is dropped; entities, also HTML ones, are read; an unknown one is kept
		Element td = body.getElement(1).getElement(0).getElement(0);
		assertEquals("td", td.name);
		// &nbsp; inside the td becomes U+00A0, and the stray </div> next to it does not end the
		// cell.
		assertEquals("c\u00a0d", td.getElement(0).attributes.getAttribute("value"));
		Element p = body.getElement(2);
		// The stray </span> still splits p's text into two runs: "z" and the entity run.
		assertEquals(2, p.getElementCount());
		// &amp; becomes '&', &copy; becomes '©', &#66; becomes 'B', and &ensp; stays as written.
		assertEquals("&\u00a9&ensp;B", p.getElement(1).attributes.getAttribute("value"));
		Element input = body.getElement(3);
		assertEquals("q", input.attributes.getAttribute("name"));
		// </input> closes the input without adding a child.
		assertEquals(0, input.getElementCount());
		// An index past the last child gives null rather than an exception.
		assertNull(body.getElement(4));
	}

	@Test
	public void renderedPageTakesCssByPrecedenceAndGivesBlocksTheirOwnLine() throws Exception {
		File sd = tmp.newFolder("sd");
		write(new File(sd, "gaea/apps/demo/config.xml"), "<app scope=\"1\"><appid>demo</appid><appname>Demo</appname>"
				+ "<version>1.0</version><homepage src=\"res:index.xhtml\"/><icon main=\"\" logo=\"\" selectedlogo=\"\"/>"
				+ "<access network=\"false\"/></app>");
		// With a default of 14sp, "one" is blue from #top at 2em from its style attribute, which
		// gives 28sp. "two" gets green from div.big and 1.5em, which gives 21sp. "three" takes its
		// colour attribute over the div rule. "four" takes the class rules over the attribute, so
		// it is green and 21sp.
		write(new File(sd, "gaea/apps/demo/index.xhtml"), "<html><head><style>"
				+ "div{color:#ff0000} .big{color:#ffff00;font-size:1.5em} div.big{color:#00ff00} #top{color:#0000ff}"
				+ "</style></head><body>"
				+ "<div id=\"top\" class=\"big\" style=\"font-size:2em\">one</div>"
				+ "<div class=\"big\">two</div>"
				+ "<div color=\"#123456\">three</div>"
				+ "<div width=\"50%\" align=\"center\" class=\"big\" color=\"#123456\">four</div>"
				+ "in1<b>in2</b>"
				+ "<p>five</p><table><tr><td>six</td></tr></table><form><vlayout><hlayout>seven</hlayout></vlayout></form>"
				+ "</body></html>");
		Launcher launcher = new Launcher();
		Activity a = launcher.launch(sd, "demo");
		// Up to ten settle rounds run until a text view reading "seven" exists, reading the top
		// activity again each round because it may change while the page is built.
		for (int i = 0; i < 10 && find(a.getWindow().getDecorView(), "seven") == null; i++) {
			launcher.settle();
			a = launcher.top();
		}
		android.view.View decor = a.getWindow().getDecorView();

		// id over class, "div.big" over ".big", the style attribute over all
		assertText(decor, "one", 0xff0000ff, 28);
		assertText(decor, "two", 0xff00ff00, 21);
		// a presentational attribute over the tag rule, a class rule over both
		assertText(decor, "three", 0xff123456, 14);
		assertText(decor, "four", 0xff00ff00, 21);

		int[] one = at(decor, "one"), two = at(decor, "two"), four = at(decor, "four");
		int[] in1 = at(decor, "in1"), in2 = at(decor, "in2"), five = at(decor, "five");
		// Positions are checked against the decor view's width because the 50% block and its
		// centring are measured from it.
		int width = decor.getWidth();
		assertTrue(two[1] >= one[3]);
		// width="50%" and align="center": the text is centred in the left half
		assertEquals(width / 4, (four[0] + four[2]) / 2, 2);
		// inline text follows the sized block on its line, a block without a width takes a new line
		assertTrue(in1[1] < four[3] && four[1] < in1[3]);
		assertTrue(in1[0] >= width / 2);
		assertTrue(in2[0] >= in1[2] && in2[1] < in1[3]);
		// "five" must start below both the sized block and the inline text next to it, whichever
		// ends lower.
		assertTrue(five[1] >= Math.max(four[3], in1[3]));
		int[] six = at(decor, "six");
		assertTrue(six[1] >= five[3]);
		assertTrue(at(decor, "seven")[1] >= six[3]);

		// the views the page builds are block views exactly for the block tags (the menu bar aside)
		checkBlockViews(((PageActivity) a).page.rootView_);
	}

	/**
	 * Views with tag type 12 are not checked themselves, but any children they have are still
	 * walked when they are block views. Only children of block views are visited.
	 */
	private static void checkBlockViews(View v) {
		if (v.getTagType() != 12) {
			assertEquals("tag " + v.getTagType(), HtmlConst.isBlockTag(v.getTagType()), v instanceof BlockView);
		}
		if (v instanceof BlockView) {
			for (View c : ((BlockView) v).childViews_) {
				checkBlockViews(c);
			}
		}
	}

	/**
	 * Colours are compared as hex strings, so a failure prints both readably. The expected pixel
	 * size is sp times scaledDensity, within half a pixel.
	 */
	private static void assertText(android.view.View root, String text, int color, int sp) {
		TextView tv = find(root, text);
		assertEquals(text, Integer.toHexString(color), Integer.toHexString(tv.getCurrentTextColor()));
		assertEquals(text, sp * tv.getResources().getDisplayMetrics().scaledDensity, tv.getTextSize(), 0.5f);
	}

	/** left, top, right, bottom of the text on the screen */
	private static int[] at(android.view.View root, String text) {
		// find returns null for a missing text, so this throws NullPointerException instead of
		// returning a position.
		android.view.View v = find(root, text);
		int[] xy = new int[2];
		v.getLocationOnScreen(xy);
		return new int[] { xy[0], xy[1], xy[0] + v.getWidth(), xy[1] + v.getHeight() };
	}

	/**
	 * Searches depth-first in child order and returns the first exact match. contentEquals
	 * compares styled or plain text by its characters.
	 */
	private static TextView find(android.view.View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView hit = find(((ViewGroup) v).getChildAt(i), text);
				if (hit != null) {
					return hit;
				}
			}
		}
		return null;
	}

	/**
	 * Parent folders are created first, so the nested app paths need no earlier setup.
	 */
	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
