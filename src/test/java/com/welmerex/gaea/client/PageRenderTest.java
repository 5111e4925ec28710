package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.html.activity.BaseActivity;
import com.welmerex.gaea.client.html.activity.PhotoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 7: an installed app's res: page that uses many tags renders as their views mean. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageRenderTest {

	static final String PAGE = "<html><head><title>Tags page</title>"
			+ "<style>@charset \"utf-8\"; .big{color:#0000ff} #special{color:#00aa00}</style><link href=\"res:s.css\"/></head>"
			+ "<header><div>Header text</div></header>"
			+ "<body><div>Plain <b>bold</b> <font color=\"#ff0000\">red</font></div>"
			+ "<div><font color=\"#ff0000\">outer <font size=\"2em\">inner</font> after</font> <font size=\"bigem\">odd</font></div>"
			+ "<div class=\"big\">Big blue</div><div id=\"special\">Special</div><div class=\"linked\">Linked</div>"
			+ "<p>Para</p>Line one<br/>Line two<hr/><pre>pre 1\npre 2</pre>"
			+ "<table border=\"1\"><tr><th>H1</th><th>H2</th></tr><tr><td colspan=\"2\">Span two</td></tr></table>"
			+ "<table><tr><td>R1a</td><td>R1b</td></tr><tr><td rowspan=\"2\">R2a</td><td>R2b</td></tr><tr><td>R3a</td><td>R3b</td></tr></table>"
			+ "<hlayout><div style=\"width:50%\">HL a</div><div style=\"width:50%\">HL b</div></hlayout>"
			+ "<vlayout><div>VL a</div><div>VL b</div></vlayout>"
			+ "<img src=\"res:red.png\"/><img src=\"res:a.gif\"/><marquee>Marquee text</marquee>"
			+ "<tree><item caption=\"Node A\"><item caption=\"Leaf A1\"/></item></tree>"
			+ "<treemenu><item caption=\"Menu A\"/></treemenu>"
			+ "<fileset caption=\"My files\"><item src=\"res:red.png\"/></fileset>"
			+ "<jiugong><item icon=\"res:red.png\" caption=\"Cell one\"/></jiugong>"
			+ "<tabhost><tabwidget caption=\"Tab one\"><div>Body one</div></tabwidget>"
			+ "<tabwidget caption=\"Tab two\"><div>Body two</div></tabwidget></tabhost>"
			+ "<slidingcontainer><slidingitem><div>Slide one</div></slidingitem></slidingcontainer>"
			+ "<album><photo icon=\"res:red.png\" src=\"res:red.png\" caption=\"Red photo\"/>"
			+ "<photo icon=\"res:big.png\" src=\"res:big.png\" caption=\"Big photo\"/><photo icon=\"\" src=\"\" caption=\"No photo\"/></album>"
			+ "<report type=\"piechart\"><source type=\"csv\" src=\"res:d.csv\"/><title><titletop>Pie</titletop></title>"
			+ "<data><namecol>$A</namecol><propcol>$B</propcol></data></report>"
			+ "<pagebar curpage=\"2\" totalpage=\"5\" hrefnext=\"res:list.xhtml\"/>"
			+ "<a href=\"res:list.xhtml\">List page</a></body>"
			+ "<footer><div>Footer text</div></footer></html>";

	static final String LIST = "<html><head><title>List</title></head><body>"
			+ "<listview><item caption=\"Item one\"/><item caption=\"Item two\"/></listview></body></html>";

	@Test
	public void manyTagsPageRendersItsViews() throws Exception {
		File storage = Files.createTempDirectory("render").toFile();
		File app = new File(storage, "gaea/apps/demo");
		write(new File(app, "config.xml"), "<app scope=\"1\"><appid>demo</appid><appname>Demo</appname><version>1.0</version>"
				+ "<homepage src=\"res:index.xhtml\"/><icon main=\"\" logo=\"\" selectedlogo=\"\"/><access network=\"false\"/></app>");
		write(new File(app, "index.xhtml"), PAGE);
		write(new File(app, "list.xhtml"), LIST);
		write(new File(app, "s.css"), ".linked{color:#008888}");
		write(new File(app, "d.csv"), "Month,Sales\nJan,30\nFeb,50\n");
		Files.write(new File(app, "a.gif").toPath(), java.util.Base64.getDecoder()
				.decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7"));
		Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(0xffff0000);
		try (FileOutputStream out = new FileOutputStream(new File(app, "red.png"))) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (FileOutputStream out = new FileOutputStream(new File(app, "big.png"))) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		Launcher l = new Launcher();
		Activity page = l.launch(storage, "demo");
		assertTrue(page instanceof BaseActivity);
		View root = page.getWindow().getDecorView();
		List<String> texts = Launcher.texts(root);
		for (String t : new String[] { "Tags page", "Header text", "Plain", "bold", "red", "Big blue", "Para",
				"Line one", "Line two", "pre 1", "pre 2", "H1", "Span two", "HL a", "HL b", "VL a", "VL b",
				"Marquee text", "▸ Node A", "• Menu A", "▸ My files", "Cell one", "Tab one", "Body one",
				"Slide one", "Red photo", "2/5", "Footer text", "odd", "R3b" }) {
			assertTrue(t + " in " + texts, texts.contains(t));
		}
		assertTrue(!texts.contains("Body two") && !texts.contains("• Leaf A1"));
		// fonts and colours from font tags, <style>, <link>, and the page's default text colour
		assertEquals(0xffffffff, colour(root, "Plain"));
		assertEquals(0xffff0000, colour(root, "red"));
		assertEquals(0xffff0000, colour(root, "after"));
		assertEquals(0xff0000ff, colour(root, "Big blue"));
		assertEquals(0xff00aa00, colour(root, "Special"));
		assertEquals(0xff008888, colour(root, "Linked"));
		assertEquals(Typeface.BOLD, label(root, "bold").getTypeface().getStyle() & Typeface.BOLD);
		List<String> kinds = new ArrayList<>();
		classes(root, kinds);
		for (String k : new String[] { "ImageViewE", "GifView", "ScrollTextView", "GraphicalView", "CustomGallery", "MyGridView" }) {
			assertTrue(k + " in " + kinds, kinds.contains(k));
		}

		l.step("click:Tab two");
		l.step("click:▸ Node A");
		texts = Launcher.texts(l.top().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Body two") && !texts.contains("Body one") && texts.contains("• Leaf A1"));

		l.step("click:Red photo");
		assertTrue(l.top() instanceof PhotoActivity);
		l.step("back");
		// a photo wider than the screen is shrunk to fit it; one with no image shows none
		l.step("click:Big photo");
		float[] m = new float[9];
		shownPhoto(l).getImageMatrix().getValues(m);
		assertTrue(m[0] + "", m[0] < 1);
		l.step("back");
		l.step("click:No photo");
		assertNull(shownPhoto(l).getDrawable());
		l.step("back");
		// the photo screens' bar timers end with them
		for (int i = 0; i < 30 && photoThreads() > 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, photoThreads());
		l.step("click:List page");
		texts = Launcher.texts(l.top().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Item one") && texts.contains("Item two"));
	}

	private static ImageView shownPhoto(Launcher l) {
		return (ImageView) ((Gallery) l.top().findViewById(R.id.imageGallerySwitcherView)).getSelectedView();
	}

	private static long photoThreads() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.isAlive() && t.getClass().getName().startsWith(PhotoActivity.class.getName() + "$")).count();
	}

	private static int colour(View root, String text) {
		return label(root, text).getCurrentTextColor();
	}

	/** The TextView showing text. */
	static TextView label(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView hit = label(((ViewGroup) v).getChildAt(i), text);
				if (hit != null) {
					return hit;
				}
			}
		}
		return null;
	}

	private static void classes(View v, List<String> out) {
		out.add(v.getClass().getSimpleName());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				classes(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
