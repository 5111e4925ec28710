/*
 * Reads files with fallbacks: the path resolved by Utils.getSysFilePath, then the same path
 * rebuilt under the storage root, then, given a Context, the asset at the root-relative path. All
 * readers and picture loaders go through getFileInputStream. Writers go through createFile, which
 * makes missing folders, and then replace the file's content. Picture loaders first look in the
 * caches of a PageActivity context, keyed by path (bitmaps also by the page's uniqueIdentifier_),
 * and fill them after a successful decode.
 */
package com.welmerex.gaea.client.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.os.Global;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers. Paths resolve as Utils.getSysFilePath says. Readers try that path, then the
 * root-relative path, and with a Context then the asset of the same relative path (for example
 * "/sys/help.xml" or "./image/a.png"). Text is UTF-8. Pictures read with a page activity as
 * context go through that activity's caches.
 */
public class FileUtil {

	// ---------------------------------------------------------------- paths

	/** The full path of rel under the storage root, without a trailing '/'. */
	public static String getFilePath(String rel) {
		String p = Utils.getSysFilePath(rel);
		// The trailing '/' is removed so that getFilePath(dir, name) joins the parts with exactly
		// one '/'.
		return p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
	}

	/** The full path of name in the folder dir under the storage root. */
	public static String getFilePath(String dir, String name) {
		return getFilePath(dir) + "/" + name;
	}

	/** The path relative to the storage root, as it is also looked up in the assets. */
	private static String relPath(String path) {
		// Example: with root "/r/", "/r/img/a.png" gives "img/a.png", and "/./img/a.png" gives
		// "img/a.png" as well, because the loop strips "/" and "./" repeatedly.
		String p = path.replace('\\', '/');
		String root = Global.getFileRootPath();
		if (p.startsWith(root))
			p = p.substring(root.length());
		while (p.startsWith("./") || p.startsWith("/"))
			p = p.substring(p.charAt(0) == '.' ? 2 : 1);
		return p;
	}

	private static File existingFile(String path) {
		// The second try matters when getSysFilePath keeps an absolute path as it is because its
		// folder exists (for example "/data/tmp/a.zip" when /data/tmp is a folder) but the file
		// itself is under the root.
		File f = new File(Utils.getSysFilePath(path));
		if (f.isFile())
			return f;
		f = new File(Global.getFileRootPath() + relPath(path));
		return f.isFile() ? f : null;
	}

	/** The last part of a path ("a/b/c.txt" gives "c.txt"). */
	public static String getFileShortName(String path) {
		if (path == null)
			return "";
		// lastIndexOf gives -1 when there is no separator, and +1 turns that into 0, which gives
		// the whole string.
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}

	// ---------------------------------------------------------------- reading

	/** A stream on the file, or on its asset; null when neither exists. */
	public static InputStream getFileInputStream(String path, Context context) {
		if (path == null)
			return null;
		// An IOException from opening the file, or from a missing asset, falls through to the null
		// return. The asset is tried only when no file was found.
		try {
			File f = existingFile(path);
			if (f != null)
				return new FileInputStream(f);
			if (context != null)
				return context.getAssets().open(relPath(path));
		} catch (IOException e) {
		}
		return null;
	}

	public static byte[] readFileBytes(String path, Context context) {
		InputStream in = getFileInputStream(path, context);
		if (in == null)
			return null;
		try {
			// readAll closes the stream whether or not copying succeeds.
			return readAll(in);
		} catch (IOException e) {
			return null;
		}
	}

	/** The text of the file (a leading byte order mark dropped), or null. */
	public static String getFileInputString(String path, Context context) {
		byte[] data = readFileBytes(path, context);
		if (data == null)
			return null;
		String s = new String(data, StandardCharsets.UTF_8);
		// A UTF-8 byte order mark decodes to U+FEFF; dropping it keeps it out of parsers and
		// comparisons.
		return s.startsWith("\uFEFF") ? s.substring(1) : s;
	}

	public static String readTxtFile(String path, Context context) {
		return getFileInputString(path, context);
	}

	/** The text of a template file with each ${name} replaced by the value of name in vars. */
	public static String readTxtFile(String path, HashMap<String, String> vars, Context context) {
		String s = getFileInputString(path, context);
		if (s == null || vars == null)
			return s;
		// Each replacement runs on the result of the ones before it, in the map's iteration order,
		// so a value that itself contains ${x} may be replaced as well.
		for (Map.Entry<String, String> e : vars.entrySet())
			s = s.replace("${" + e.getKey() + "}", e.getValue() == null ? "" : e.getValue());
		return s;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// read blocks until data arrives and gives -1 at the end of the stream, which ends the
		// loop.
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
	}

	// ---------------------------------------------------------------- writing

	/** Creates the file and its folders when missing; null when that fails. */
	public static File createFile(String path) {
		// An existing file is returned untouched. When the folders cannot be made, createNewFile
		// throws and the result is null.
		File f = new File(Utils.getSysFilePath(path));
		try {
			File dir = f.getParentFile();
			if (dir != null && !dir.exists())
				dir.mkdirs();
			if (!f.exists())
				f.createNewFile();
			return f;
		} catch (IOException e) {
			Log.e("FileUtil.createFile " + path + ": " + e.getMessage());
			return null;
		}
	}

	/** Writes data to the file, replacing it; false on failure. */
	public static boolean writeFile(String path, byte[] data) {
		File f = createFile(path);
		if (f == null || data == null)
			return false;
		try {
			// FileOutputStream truncates the file, so the old content is replaced, never appended
			// to.
			OutputStream out = new FileOutputStream(f);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			Log.e("FileUtil.writeFile " + path + ": " + e.getMessage());
			return false;
		}
	}

	public static boolean writeFile(String path, String text) {
		// The && stops null text before createFile is called, so no empty file is left behind.
		return text != null && writeFile(path, text.getBytes(StandardCharsets.UTF_8));
	}

	public static boolean writeTxtFile(String path, String text) {
		return writeFile(path, text);
	}

	/** Copies the stream to the file; the stream is left open. */
	public static boolean writeFileInputStream(InputStream in, String path) {
		File f = createFile(path);
		if (f == null || in == null)
			return false;
		try {
			OutputStream out = new FileOutputStream(f);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			Log.e("FileUtil.writeFileInputStream " + path + ": " + e.getMessage());
			return false;
		}
	}

	// ---------------------------------------------------------------- files and folders

	public static boolean DeleteFile(String path) {
		File f = new File(Utils.getSysFilePath(path));
		// Gives false both for a missing file and for a failed delete.
		return f.exists() && f.delete();
	}

	/** Deletes the folder with everything in it. */
	public static boolean deleteFolder(File folder) {
		// listFiles gives null for a file or an unreadable folder; then only the final delete is
		// tried. The results of deleting the children are ignored, so the final delete is what
		// reports a folder that could not be emptied.
		File[] children = folder.listFiles();
		if (children != null) {
			for (File c : children) {
				if (c.isDirectory())
					deleteFolder(c);
				else
					c.delete();
			}
		}
		return folder.delete();
	}

	/** Copies a file or a whole folder; a missing source file may come from the assets. */
	public static boolean copyAllDirectory(String src, String dst, Context context) {
		// Child paths from c.getPath() are full paths, which getSysFilePath keeps as they are. The
		// copy stops at the first child that fails, leaving the files already copied in place.
		File s = new File(Utils.getSysFilePath(src));
		String d = Utils.getSysFilePath(dst);
		if (s.isDirectory()) {
			new File(d).mkdirs();
			File[] children = s.listFiles();
			if (children != null) {
				for (File c : children) {
					if (!copyAllDirectory(c.getPath(), d + "/" + c.getName(), context))
						return false;
				}
			}
			return true;
		}
		// A source that is not a folder goes through the reader fallbacks, so it may come from the
		// root-relative path or from the assets.
		InputStream in = getFileInputStream(src, context);
		if (in == null)
			return false;
		try {
			return writeFileInputStream(in, d);
		} finally {
			// writeFileInputStream leaves the stream open, so it is closed here even when the
			// write fails.
			closeQuietly(in);
		}
	}

	/** Adds every file and folder below dir (at any depth) to out. */
	public static void listFiles(String dir, ArrayList<File> out) {
		// Depth first: each folder is added before its own contents.
		File[] children = new File(Utils.getSysFilePath(dir)).listFiles();
		if (children == null)
			return;
		for (File c : children) {
			out.add(c);
			if (c.isDirectory())
				listFiles(c.getPath(), out);
		}
	}

	// ---------------------------------------------------------------- archives

	/** Unpacks the zip into the folder dir; 0 when it worked, -1 otherwise (also for a file with no entries, not a zip). */
	public static int unZipFile(String zipPath, String dir) {
		try {
			File target = new File(Utils.getSysFilePath(dir));
			// The trailing separator keeps a sibling folder such as "dir2" from passing the prefix
			// test for "dir". Canonical paths resolve ".." in entry names, so an entry that lands
			// outside the target ends unpacking with -1; entries written before it stay.
			String base = target.getCanonicalPath() + File.separator;
			ZipInputStream zin = new ZipInputStream(new FileInputStream(Utils.getSysFilePath(zipPath)));
			int entries = 0;
			try {
				ZipEntry e;
				while ((e = zin.getNextEntry()) != null) {
					entries++;
					File f = new File(target, e.getName().replace('\\', '/'));
					if (!f.getCanonicalPath().startsWith(base))
						return -1;
					if (e.isDirectory()) {
						f.mkdirs();
						continue;
					}
					// Makes the parent folders of entries whose folders are not listed in the
					// archive.
					f.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(f);
					try {
						// ZipInputStream reports end of stream at the end of the current entry, so
						// copy reads exactly one entry.
						copy(zin, out);
					} finally {
						out.close();
					}
				}
			} finally {
				zin.close();
			}
			// When no entry was read (an empty archive, or data that is not a zip), the result is
			// -1.
			return entries > 0 ? 0 : -1;
		} catch (IOException e) {
			Log.e("FileUtil.unZipFile " + zipPath + ": " + e.getMessage());
			return -1;
		}
	}

	/** The gunzipped bytes, or null when data is not gzip. */
	public static byte[] gzipDecode(byte[] data) {
		try {
			// Any exception gives null, including one for null data or a truncated stream.
			return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Gunzips the stream into the file path and returns its full path, or null on failure. With a
	 * context and a known unpacked size (gzSize &gt; 0) the progress dialog shows the progress
	 * (code 7). cmd and len (the packed length) are not needed for that.
	 */
	public static String gzipDecode(InputStream in, String path, int cmd, Context context, int gzSize, int len) {
		File f = createFile(path);
		if (f == null)
			return null;
		try {
			// The GZIPInputStream constructor reads the header, so input that is not gzip throws
			// here, and the catch deletes the file created above.
			GZIPInputStream gin = new GZIPInputStream(in);
			OutputStream out = new FileOutputStream(f);
			try {
				byte[] buf = new byte[8192];
				int n, done = 0;
				while ((n = gin.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					// done counts unpacked bytes, which is why the total passed is gzSize and not
					// the packed len.
					if (context != null && gzSize > 0)
						Utils.updatedProgressBar(7, done, gzSize, context);
				}
			} finally {
				out.close();
			}
			return f.getPath();
		} catch (IOException e) {
			Log.e("FileUtil.gzipDecode " + path + ": " + e.getMessage());
			// Removes the partial output after any read or write failure.
			f.delete();
			return null;
		}
	}

	// ---------------------------------------------------------------- pictures

	private static PageActivity pageActivity(Context context) {
		// Only a PageActivity has caches; any other context gives null, and loading then skips
		// caching.
		return context instanceof PageActivity ? (PageActivity) context : null;
	}

	private static String pageId(PageActivity act) {
		// A page activity with no page uses "" as the page id.
		return act.page == null ? "" : act.page.uniqueIdentifier_;
	}

	/** Decodes the picture file (or asset); null when it cannot be read. */
	public static Bitmap getNoCacheBitmap(String path, Context context) {
		InputStream in = getFileInputStream(path, context);
		if (in == null)
			return null;
		try {
			// decodeStream gives null for data that is not a picture; the stream is closed either
			// way.
			return BitmapFactory.decodeStream(in);
		} finally {
			closeQuietly(in);
		}
	}

	/** As getNoCacheBitmap, shared through the bitmap cache of a page activity context. */
	public static Bitmap getBitmap(String path, Context context) {
		PageActivity act = pageActivity(context);
		if (act != null) {
			// A hit returns the cached bitmap without touching the file.
			Bitmap b = act.getCacheBitmap(path, pageId(act));
			if (b != null)
				return b;
		}
		Bitmap b = getNoCacheBitmap(path, context);
		// Only successful decodes are cached, so a missing file is looked up again on every call.
		if (act != null && b != null)
			act.putCacheBitmap(path, b, pageId(act));
		return b;
	}

	/** True when the page activity context holds a bitmap for path. */
	public static boolean isCachedBitmap(String path, Context context) {
		PageActivity act = pageActivity(context);
		// Reads the activity's cacheBitmap map by path alone; a null map gives false.
		return act != null && act.cacheBitmap != null && act.cacheBitmap.containsKey(path);
	}

	public static Drawable getNoCacheDrawable(String path, Context context) {
		Bitmap b = getNoCacheBitmap(path, context);
		// With no context the BitmapDrawable is made without Resources.
		return b == null ? null : new BitmapDrawable(context == null ? null : context.getResources(), b);
	}

	/** As getNoCacheDrawable, shared through the drawable cache of a page activity context. */
	public static Drawable getDrawable(String path, Context context) {
		PageActivity act = pageActivity(context);
		Drawable d = act == null ? null : act.getCacheDrawable(path);
		if (d != null)
			return d;
		d = getNoCacheDrawable(path, context);
		if (act != null && d != null)
			act.putCacheDrawable(path, d);
		return d;
	}

	/**
	 * A background picture for a width x height area, decoded at the smallest power-of-two
	 * reduction that still covers the area, and cached by a page activity context.
	 */
	public static Drawable getBgDrawable(String path, int width, int height, Context context) {
		PageActivity act = pageActivity(context);
		Drawable d = act == null ? null : act.getCacheDrawable(path);
		if (d != null)
			return d;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the picture's size, so the stream has to be opened twice; each
		// stream is closed after its decode.
		opts.inJustDecodeBounds = true;
		InputStream in = getFileInputStream(path, context);
		if (in == null)
			return null;
		BitmapFactory.decodeStream(in, null, opts);
		closeQuietly(in);
		int sample = 1;
		// Example: a 2000x1500 picture for a 480x320 area. Sample 2 gives 1000x750, which covers
		// the area, so sample becomes 2; sample 4 gives 500x375, still covering it, so sample
		// becomes 4; sample 8 gives 250 < 480, so the loop stops and the picture is decoded at
		// 500x375. A width or height of 0 or less keeps sample 1.
		while (width > 0 && height > 0 && opts.outWidth / (sample * 2) >= width
				&& opts.outHeight / (sample * 2) >= height)
			sample *= 2;
		// Fresh options, so inJustDecodeBounds is no longer set and the second decode returns
		// pixels.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		in = getFileInputStream(path, context);
		if (in == null)
			return null;
		Bitmap b = BitmapFactory.decodeStream(in, null, opts);
		closeQuietly(in);
		if (b == null)
			return null;
		d = new BitmapDrawable(context == null ? null : context.getResources(), b);
		if (act != null)
			act.putBgCacheDrawable(path, d);
		return d;
	}

	private static void closeQuietly(InputStream in) {
		try {
			// Close failures are ignored; in must not be null.
			in.close();
		} catch (IOException e) {
		}
	}

	// ---------------------------------------------------------------- app switcher snapshots

	private static String switchAppImagePath(String appId) {
		// Example: appId "a1" gives <root>data/tmp/a1.png.
		return getFilePath("data/tmp") + "/" + appId + ".png";
	}

	/** Saves the snapshot of an app's screen for the app switcher (data/tmp/&lt;appId&gt;.png). */
	public static void saveSwitchAppImage(Bitmap bitmap, String appId) {
		File f = createFile(switchAppImagePath(appId));
		if (f == null)
			return;
		try {
			OutputStream out = new FileOutputStream(f);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e("FileUtil.saveSwitchAppImage " + appId + ": " + e.getMessage());
		}
	}

	/** Deletes the switcher snapshot of the window's app. */
	public static void deletSwichAppData(Window window) {
		// A window without an appId_ leaves the files alone.
		if (window != null && window.appId_ != null)
			DeleteFile(switchAppImagePath(window.appId_));
	}

	/** Opens the file with the viewer registered for its type. */
	public static void openFileByPath(Context context, String path) {
		File f = new File(Utils.getSysFilePath(path));
		if (!f.isFile()) {
			Log.e("FileUtil.openFileByPath: no file " + path);
			return;
		}
		Intent it = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the viewer.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.setDataAndType(Uri.fromFile(f), Utils.getMIMEType(f));
		try {
			// A failure to start the viewer, such as no app for the type, is logged rather than
			// thrown.
			context.startActivity(it);
		} catch (Exception e) {
			Log.e("FileUtil.openFileByPath " + path + ": " + e.getMessage());
		}
	}
}
