/*
 * Launches an app from the server rig whose page links a text file and an image folder through
 * preview:, then checks the paged result on screen. assertShows settles the program until the
 * texts appear and then asserts them, so every step waits for the screen it expects. The text
 * preview pages inside the page itself. The folder preview opens ImageViewActivity, whose images
 * are compared by their first pixel's colour and whose zoom is compared by the image matrix's x
 * scale.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.welmerex.gaea.client.html.activity.ImageViewActivity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 14: preview: links go out as PREVIEW; a two-page text is paged with its page bar in the
 * page, two page images in ImageViewActivity, which also zooms.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void twoPagePreviewsArePaged() throws Exception {
		ServerAppRig rig = new ServerAppRig(tmp.newFolder());
		// The form feed splits the text into two pages, hence the 1/2 and 2/2 page bar.
		rig.www("docs/letter.txt", "First page text\fSecond page text".getBytes(StandardCharsets.UTF_8));
		// Two 8 by 8 images, opaque red and opaque blue, so each page can be told apart by one
		// pixel.
		rig.www("docs/scans/p1.png", png(0xffff0000));
		rig.www("docs/scans/p2.png", png(0xff0000ff));
		rig.page("index.xhtml", "<html><head><title>Home</title></head><body>"
				+ "<a href=\"preview:" + rig.base + "docs/letter.txt\">See letter</a><br/>"
				+ "<a href=\"preview:" + rig.base + "docs/scans\">See scans</a></body></html>");
		Launcher l = rig.launch();

		l.step("click:See letter");
		assertShows(l, "First page text", "1/2");
		// right2 moves to the next page.
		l.top().findViewById(R.id.right2).performClick();
		assertShows(l, "Second page text", "2/2");
		// Back returns to the linking page, recognised by its second link.
		l.step("back");
		assertShows(l, "See scans");

		l.step("click:See scans");
		assertShows(l, "1/2");
		assertTrue(l.top() instanceof ImageViewActivity);
		ImageView image = (ImageView) l.top().findViewById(R.id.imageView);
		assertEquals(0xffff0000, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
		l.top().findViewById(R.id.right2).performClick();
		assertShows(l, "2/2");
		image = (ImageView) l.top().findViewById(R.id.imageView);
		assertEquals(0xff0000ff, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
		// The x scale before zooming, compared after preview_large is clicked.
		float before = scale(image);
		l.top().findViewById(R.id.preview_large).performClick();
		assertTrue(scale(image) > before);
	}

	private static void assertShows(Launcher l, String... texts) {
		// Settling stops as soon as all texts show; if they never do, the assertion after it
		// reports what was shown.
		ServerAppRig.settleUntil(l, () -> Launcher.texts(l.top().getWindow().getDecorView()).containsAll(List.of(texts)));
		List<String> shown = Launcher.texts(l.top().getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(List.of(texts)));
	}

	private static float scale(ImageView image) {
		float[] m = new float[9];
		image.getImageMatrix().getValues(m);
		// MSCALE_X of the matrix's nine values is the horizontal scale.
		return m[Matrix.MSCALE_X];
	}

	private static byte[] png(int colour) {
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the decoded pixels keep the exact colour checked above.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
