/*
 * Decodes picture files, rescales them with Bitmap.createScaledBitmap and encodes them again
 * through compress, whose format follows the destination name; FileUtil.writeFile then stores the
 * bytes. Every public scaling method ends in the Bitmap overload of scaleAndSaveBitmap, except the
 * size-limited one, which loops over compress itself until the result fits. Apart from that, a
 * static map of soft references holds drawables by key, and the class lock guards both of its
 * accessors.
 */
package com.welmerex.gaea.client.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Picture helpers: a drawable cache shared by the album views, drawable to bitmap, and scaling a
 * picture file into a new file (PNG when the name ends with .png, otherwise JPEG). A width or
 * height of 0 or less keeps the aspect ratio of the other one; both give the original size.
 */
public class DrawableUtil {
	/**
	 * Soft references let the garbage collector drop a drawable under memory pressure. The map
	 * entry stays behind, so a lookup of a known key can still give null.
	 */
	private static final HashMap<String, SoftReference<Drawable>> cache_ = new HashMap<String, SoftReference<Drawable>>();

	/**
	 * Null both for a key that was never set and for one whose drawable has been reclaimed.
	 */
	public static synchronized Drawable getCashDrawable(String key) {
		SoftReference<Drawable> ref = cache_.get(key);
		return ref == null ? null : ref.get();
	}

	/**
	 * Replaces any drawable stored earlier under the same key.
	 */
	public static synchronized void setCashDrawable(String key, Drawable drawable) {
		cache_.put(key, new SoftReference<Drawable>(drawable));
	}

	/** Draws the drawable into a new width x height bitmap. */
	public static Bitmap drawabletoBitmap(Drawable drawable, int width, int height) {
		// Bitmap.createBitmap throws for a width or height of 0 or less, so callers must pass
		// positive sizes.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The bounds make the drawable fill the whole bitmap; they stay set on the drawable after
		// this returns.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	public static boolean scaleAndSaveBitmap(String src, String dst, int width, int height) {
		// Bitmap.compress ignores the quality for PNG, so the 100 matters only for JPEG.
		return scaleAndSaveBitmap(src, dst, width, height, 100);
	}

	public static boolean scaleAndSaveBitmap(String src, String dst, int width, int height, int quality) {
		// decodeFile gives null for a missing or undecodable file, and that null becomes false.
		Bitmap b = BitmapFactory.decodeFile(src);
		return b != null && scaleAndSaveBitmap(b, dst, width, height, quality);
	}

	/** Scales bitmap to width x height and saves it to dst with the given quality (0-100). */
	public static boolean scaleAndSaveBitmap(Bitmap bitmap, String dst, int width, int height, int quality) {
		if (bitmap == null)
			return false;
		int w = width, h = height;
		// Example: a 400x300 bitmap with width 200 and height 0 gives h = 300*200/400 = 150.
		// Math.max keeps at least 1 where integer division would give 0: a 1000x1 bitmap scaled to
		// width 10 gives 1*10/1000 = 0, which becomes 1.
		if (w <= 0 && h <= 0) {
			w = bitmap.getWidth();
			h = bitmap.getHeight();
		} else if (w <= 0) {
			w = Math.max(1, bitmap.getWidth() * h / bitmap.getHeight());
		} else if (h <= 0) {
			h = Math.max(1, bitmap.getHeight() * w / bitmap.getWidth());
		}
		// When the target size equals the source size, no copy is made and the original bitmap is
		// compressed.
		Bitmap scaled = w == bitmap.getWidth() && h == bitmap.getHeight() ? bitmap
				: Bitmap.createScaledBitmap(bitmap, w, h, true);
		return FileUtil.writeFile(dst, compress(scaled, dst, quality));
	}

	/** Scales the picture to width, keeping its aspect ratio. */
	public static boolean scaleAndSaveBitmapByWidth(String src, int width, String dst) {
		return scaleAndSaveBitmap(src, dst, width, 0, 100);
	}

	/** Scales both sides by rate. */
	public static boolean scaleAndSaveBitmapByRate(String src, String dst, float rate, int quality) {
		Bitmap b = BitmapFactory.decodeFile(src);
		// The file is decoded before rate is checked. Example: an 800x600 picture at rate 0.25
		// gives 200x150.
		return b != null && rate > 0 && scaleAndSaveBitmap(b, dst, Math.max(1, Math.round(b.getWidth() * rate)),
				Math.max(1, Math.round(b.getHeight() * rate)), quality);
	}

	public static boolean scaleAndSaveBitmapByRate(String src, float rate, int quality) {
		return scaleAndSaveBitmapByRate(src, src, rate, quality);
	}

	/**
	 * Saves the picture to dst in at most size KB: the quality drops in steps of 10, then the
	 * picture is halved, until it fits.
	 */
	public static boolean scaleAndSaveBitmapBySize(String src, String dst, int size) {
		Bitmap b = BitmapFactory.decodeFile(src);
		if (b == null || size <= 0)
			return false;
		while (true) {
			// Each pass tries qualities 90 down to 10. PNG ignores the quality, so for a .png
			// destination every try in a pass has the same size and only halving can shrink it.
			for (int quality = 90; quality >= 10; quality -= 10) {
				byte[] data = compress(b, dst, quality);
				// size * 1024L is computed as a long, so a large size cannot overflow int. Halving
				// cannot take the width below 1, so the width < 2 test at quality 10 is what ends
				// the loop: the data is then written even when it is still over the limit.
				if (data.length <= size * 1024L || quality == 10 && b.getWidth() < 2)
					return FileUtil.writeFile(dst, data);
			}
			// Example: 1000x800 becomes 500x400, and the next pass starts again at quality 90.
			b = Bitmap.createScaledBitmap(b, Math.max(1, b.getWidth() / 2), Math.max(1, b.getHeight() / 2), true);
		}
	}

	public static boolean scaleAndSaveBitmapBySize(String src, int size) {
		return scaleAndSaveBitmapBySize(src, src, size);
	}

	private static byte[] compress(Bitmap bitmap, String dst, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The .png test ignores case, so "A.PNG" is also saved as PNG.
		bitmap.compress(dst.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
				quality, out);
		return out.toByteArray();
	}
}
