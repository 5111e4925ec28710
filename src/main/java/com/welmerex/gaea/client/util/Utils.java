/*
 * Holds stateless helpers plus atomic counters for view, dialog and push ids. The path helpers
 * form a chain: getFileFullPath interprets page paths and passes local ones to getSysFilePath,
 * which all FileUtil operations also use. The UI helpers reach the window manager through
 * EventManager module 0 and delegate alerts, page lookup and closing to it. Progress helpers post
 * to ProgressBarManager's handler after making sure the manager exists. Screen helpers multiply by
 * factors held in Global, so Global must be set up before they are called.
 */
package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.webkit.MimeTypeMap;
import android.widget.PopupWindow;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.AlertPage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.manager.ProgressBarManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.SettingInfo;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.xpush.BackgroundService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static helpers used all over the client: parsing, codecs, time, paths, screen scaling, links,
 * alerts and the progress dialog.
 *
 * Paths: the storage root is Global.getFileRootPath() (ends with '/'). A path under the root, on
 * external storage, or an absolute path that exists or whose folder (not "/" nor a folder just
 * below it, such as /sys) exists is used as is; any other path is relative to the root ("./" and
 * leading "/" dropped, '\' read as '/'), so
 * "\\data\\tmp\\a.zip" is a root file (FileUtil's readers also try the root-relative path, then
 * the asset of that path). In page paths "sys:" is root-relative,
 * "res:" is relative to apps/&lt;appid&gt;/, "apps/..." is root-relative, and other relative paths
 * resolve against the page location, or against apps/&lt;appid&gt;/ when there is none.
 */
public class Utils {
	/** Runs page work on the main thread; WelcomeActivity sets it again at start-up. */
	public static Handler openPageHander = new Handler(Looper.getMainLooper());

	/**
	 * A control's view id is also the request code of the activity it starts (camera, file,
	 * decoder), so ids start above the fixed request codes PageActivity handles (1, 2, 256, 512,
	 * 1905 to 1909).
	 */
	private static final AtomicInteger viewId_ = new AtomicInteger(2000);
	/**
	 * Starts at 0, so the first dialog id is 1.
	 */
	private static final AtomicInteger dlgId_ = new AtomicInteger();
	/**
	 * Combined with the current time in getPushidentifier.
	 */
	private static final AtomicInteger pushId_ = new AtomicInteger();

	// ---------------------------------------------------------------- parsing

	public static int parseToInt(String s, int def) {
		// Calling trim on null throws, and the catch turns that into def, as it does for
		// non-numbers and for values out of int range. Example: " 42 " gives 42, while "4.2" gives
		// def.
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static long parseToLong(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static float parseToFloat(String s, float def) {
		try {
			return Float.parseFloat(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** True for a non-empty string of decimal digits. */
	public static boolean isNumber(String s) {
		if (s == null || s.length() == 0)
			return false;
		for (int i = 0; i < s.length(); i++) {
			// Character.isDigit also accepts digits of other scripts, such as full-width ones,
			// which Integer.parseInt accepts too.
			if (!Character.isDigit(s.charAt(i)))
				return false;
		}
		return true;
	}

	public static boolean ishexdigit(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}

	/** Trims white space, full-width and no-break spaces included; null gives "". */
	public static String trim(String s) {
		if (s == null)
			return "";
		int b = 0, e = s.length();
		// A string made only of spaces ends with b == e and gives "".
		while (b < e && isSpace(s.charAt(b)))
			b++;
		while (e > b && isSpace(s.charAt(e - 1)))
			e--;
		return s.substring(b, e);
	}

	private static boolean isSpace(char c) {
		return Character.isWhitespace(c) || c == '\u3000' || c == '\u00a0';
	}

	/** The non-empty parts of s between the separators; null gives an empty list. */
	public static ArrayList<String> splitStr(String s, char separator) {
		ArrayList<String> out = new ArrayList<String>();
		splitStr(s, separator, out);
		return out;
	}

	public static void splitStr(String s, char separator, ArrayList<String> out) {
		if (s == null)
			return;
		int start = 0;
		// Running i up to the length flushes the last part. Empty parts are skipped: "a,,b," gives
		// [a, b].
		for (int i = 0; i <= s.length(); i++) {
			if (i == s.length() || s.charAt(i) == separator) {
				if (i > start)
					out.add(s.substring(start, i));
				start = i + 1;
			}
		}
	}

	/** True when s holds any of the characters in chars. */
	public static boolean isContainSpecialCharacter(String s, String chars) {
		if (s == null || chars == null)
			return false;
		for (int i = 0; i < s.length(); i++) {
			if (chars.indexOf(s.charAt(i)) >= 0)
				return true;
		}
		return false;
	}

	/** The first max runs of digits in s, for example "2012-5-6 10:20" gives 2012, 5, 6, 10, 20. */
	public static Vector<Integer> numericalScanf(String s, int max) {
		Vector<Integer> v = new Vector<Integer>();
		if (s == null)
			return v;
		int i = 0;
		// Stops once max numbers are found. A run of digits too long for int gives 0 through
		// parseToInt.
		while (i < s.length() && v.size() < max) {
			if (Character.isDigit(s.charAt(i))) {
				int j = i;
				while (j < s.length() && Character.isDigit(s.charAt(j)))
					j++;
				v.add(parseToInt(s.substring(i, j), 0));
				i = j;
			} else {
				i++;
			}
		}
		return v;
	}

	/** Compares dotted versions part by part as numbers: &gt;0 when a is newer, &lt;0 when older. */
	public static int compareVersion(String a, String b) {
		// Example: "1.10" against "1.9" compares 10 with 9 and gives 1. Missing parts count as 0,
		// so "1.0" equals "1". Parts that are not numbers also count as 0.
		String[] x = (a == null ? "" : a.trim()).split("\\.");
		String[] y = (b == null ? "" : b.trim()).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int xi = i < x.length ? parseToInt(x[i], 0) : 0;
			int yi = i < y.length ? parseToInt(y[i], 0) : 0;
			if (xi != yi)
				return xi > yi ? 1 : -1;
		}
		return 0;
	}

	// ---------------------------------------------------------------- codecs

	/** Lower-case hex MD5 of the UTF-8 bytes of s. */
	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			// b & 0xff makes negative bytes format as two hex digits. A null s throws inside the
			// try, so it gives "".
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String base64Encode(String s) {
		return base64Encode(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String base64Encode(byte[] data) {
		// NO_WRAP keeps the output on one line, with no line breaks.
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static String base64Decode(String s) {
		return new String(base64DecodeBytes(s), StandardCharsets.UTF_8);
	}

	public static byte[] base64DecodeBytes(String s) {
		// DEFAULT decoding accepts line breaks; invalid Base64 throws IllegalArgumentException.
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}

	/** Escapes &amp; &lt; &gt; and " for XML text and double-quoted attributes. */
	public static String escapexml(String s) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String unescapeXml(String s) {
		if (s == null)
			return "";
		// &amp; is replaced last, so "&amp;lt;" gives "&lt;" and not "<".
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&#39;", "'").replace("&amp;", "&");
	}

	// ---------------------------------------------------------------- time

	/**
	 * Formats the current time with fmt; the arguments are year, month, day, hour, minute, second
	 * and millisecond, for example "%d-%02d-%02d %02d:%02d:%02d".
	 */
	public static String getFmtDateTime(String fmt) {
		Calendar c = Calendar.getInstance();
		// Calendar months start at 0, hence the + 1. Locale.US keeps the digits ASCII. Arguments
		// the format does not use are ignored.
		return String.format(Locale.US, fmt, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
				c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND));
	}

	/** The current time as "yyyy-MM-dd HH:mm:ss". */
	public static String getCurrentDateAndTime() {
		return getFmtDateTime("%d-%02d-%02d %02d:%02d:%02d");
	}

	/** True when the two times (ms) are at most span minutes apart. */
	public static boolean isInAreaTime(long time1, long time2, int span) {
		// span * 60000L is computed as a long; span 5 gives 300000 ms.
		return Math.abs(time2 - time1) <= span * 60000L;
	}

	// ---------------------------------------------------------------- paths

	/** Resolves a path against the storage root (see the class comment). */
	public static String getSysFilePath(String rel) {
		if (rel == null)
			return null;
		String p = rel.replace('\\', '/');
		String root = Global.getFileRootPath();
		// A path already under the root is returned unchanged.
		if (p.startsWith(root))
			return p;
		if (p.startsWith("/")) {
			File f = new File(p);
			File dir = f.getParentFile();
			// Example: for "/sys/help.xml" the folder /sys has "/" as its parent, whose parent is
			// null, so the path becomes <root>sys/help.xml unless the file itself exists. For
			// "/data/tmp/a.zip" the folder's grandparent is "/", so the path is kept whenever
			// /data/tmp is a folder.
			if (f.exists() || dir != null && dir.getParentFile() != null
					&& dir.getParentFile().getParent() != null && dir.isDirectory()
					|| p.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"))
				return p;
		}
		// Example: "./a" and "//a" both become "a".
		while (p.startsWith("./") || p.startsWith("/"))
			p = p.substring(p.charAt(0) == '.' ? 2 : 1);
		return root + p;
	}

	/** The full path or URL of a page path (see the class comment). */
	public static String getFileFullPath(String appid, String path, String pageLocation) {
		if (path == null || path.trim().length() == 0)
			return path;
		String p = path.trim().replace('\\', '/');
		String lower = p.toLowerCase();
		// The prefixes are tested on the lower-case copy, but the rest is taken from p, so its
		// case is kept.
		if (lower.startsWith("sys:"))
			return getSysFilePath(p.substring(4));
		if (lower.startsWith("res:"))
			return getSysFilePath("apps" + getAppStoreFilePath(appid, p.substring(4)));
		// Any scheme, such as http, is returned unchanged; index > 0 means a path that starts with
		// "://" is not treated as a URL.
		if (lower.indexOf("://") > 0)
			return p;
		String base = pageLocation == null ? "" : pageLocation.trim().replace('\\', '/');
		int scheme = base.indexOf("://");
		if (p.startsWith("/") && scheme > 0) {
			int host = base.indexOf('/', scheme + 3);
			return (host < 0 ? base : base.substring(0, host)) + p;
		}
		if (p.startsWith("/") || lower.startsWith("apps/") || lower.startsWith("./apps/"))
			return getSysFilePath(p);
		while (p.startsWith("./"))
			p = p.substring(2);
		if (base.length() == 0) {
			if (appid == null || appid.length() == 0)
				return getSysFilePath(p);
			// With no page location, a relative path resolves inside the app's folder,
			// <root>apps/<appid>/.
			base = getSysFilePath("apps" + getAppStoreFilePath(appid, ""));
		} else if (!base.endsWith("/")) {
			// Makes sure exactly one '/' separates the location from the relative part.
			base += "/";
		}
		return base + p;
	}

	/** "/" + appid + "/" + rest, the place of an app's file under apps. */
	public static String getAppStoreFilePath(String appid, String rest) {
		String r = rest == null ? "" : rest.replace('\\', '/');
		while (r.startsWith("./") || r.startsWith("/"))
			r = r.substring(r.charAt(0) == '.' ? 2 : 1);
		// Example: ("x", "./img/a.png") gives "/x/img/a.png".
		return "/" + appid + "/" + r;
	}

	/** Full path of an image given as "sys:..." or root-relative. */
	public static String getUrlImgPath(String url) {
		// An empty appid and page location make any relative path resolve against the storage
		// root.
		return getFileFullPath("", url, "");
	}

	/** The directory part of a path or URL, ending with '/' ("" when there is none). */
	public static String getpageLocation(String url) {
		if (url == null)
			return "";
		String u = url.replace('\\', '/');
		int q = u.indexOf('?');
		if (q >= 0)
			u = u.substring(0, q);
		int scheme = u.indexOf("://");
		int i = u.lastIndexOf('/');
		if (scheme > 0 && i <= scheme + 2)
			return u + "/";
		return i < 0 ? "" : u.substring(0, i + 1);
	}

	/** Puts the "a=b&amp;c=d" pairs after '?' into params and returns the part before '?'. */
	public static String getPageParameter(String url, HashMap<String, String> params) {
		if (url == null)
			return null;
		int q = url.indexOf('?');
		if (q < 0)
			return url;
		// Values are not URL-decoded, and a later duplicate name overwrites an earlier one.
		// "a&b=1" gives a="" and b="1". params must not be null when the URL has a '?'.
		for (String pair : url.substring(q + 1).split("&")) {
			if (pair.length() == 0)
				continue;
			int e = pair.indexOf('=');
			if (e < 0)
				params.put(pair, "");
			else
				params.put(pair.substring(0, e), pair.substring(e + 1));
		}
		return url.substring(0, q);
	}

	/** The lower-case extension of a file name, without the dot ("" when there is none). */
	public static String getFileExt(String name) {
		if (name == null)
			return "";
		int dot = name.lastIndexOf('.');
		// A dot in a folder name is not an extension: "a.b/c" gives "".
		if (dot < 0 || dot < Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')))
			return "";
		return name.substring(dot + 1).toLowerCase();
	}

	/** The list icon of a file extension, for example "doc" gives /img/file_ico/doc_fileico.png. */
	public static String getIcoName(String ext) {
		String e = ext == null ? "" : ext.toLowerCase();
		String type;
		if (e.equals("doc") || e.equals("docx") || e.equals("wps"))
			type = "doc";
		else if (e.equals("xls") || e.equals("xlsx") || e.equals("et"))
			type = "xls";
		else if (e.equals("ppt") || e.equals("pptx") || e.equals("dps"))
			type = "ppt";
		else if (e.equals("zip") || e.equals("rar") || e.equals("7z") || e.equals("gz"))
			type = "zip";
		else if (e.equals("jpg") || e.equals("jpeg") || e.equals("png") || e.equals("gif") || e.equals("bmp"))
			type = "img";
		else if (e.equals("txt") || e.equals("pdf") || e.equals("htm") || e.equals("html") || e.equals("xml"))
			type = e.startsWith("htm") ? "html" : e;
		else
			type = "unknown";
		return getSysIcoName(type);
	}

	/** The system list icon of an item type ("up", "folder", "doc", ...). */
	public static String getSysIcoName(String type) {
		return "/img/file_ico/" + (type == null ? "unknown" : type.toLowerCase()) + "_fileico.png";
	}

	/** The MIME type of a file from its extension, the wildcard type when it is unknown. */
	public static String getMIMEType(File file) {
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExt(file.getName()));
		return type == null ? "*/*" : type;
	}

	/**
	 * The content type code of a Content-Type header: 1 page (application/uixml+xml), 2 png,
	 * 3 jpeg, 4 gif, 5 binary (application/octet-stream), 6 text/xml, 7 application/json, -1
	 * anything else.
	 */
	public static int getContentType(String contentType) {
		if (contentType == null)
			return -1;
		String ct = contentType.trim().toLowerCase();
		String[] types = { "application/uixml+xml", "image/png", "image/jpeg", "image/gif",
				"application/octet-stream", "text/xml", "application/json" };
		for (int i = 0; i < types.length; i++) {
			// startsWith lets parameters such as "; charset=utf-8" still match. The code is the
			// index in types plus 1.
			if (ct.startsWith(types[i]))
				return i + 1;
		}
		return -1;
	}

	/** Free bytes of the internal data partition. */
	public static long getInternalAvailableSize() {
		return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
	}

	/** A byte count for display: "512B", "1.5KB", "2.3MB". */
	public static String FormatSize(int size) {
		// Examples: 1536 gives "1.5KB", and 1048576 gives "1.0MB".
		if (size < 1024)
			return size + "B";
		if (size < 1024 * 1024)
			return String.format(Locale.US, "%.1fKB", size / 1024f);
		return String.format(Locale.US, "%.1fMB", size / (1024f * 1024f));
	}

	/** Reads a text file into out; false when it cannot be read. */
	public static boolean readTxtFile(String path, StringBuffer out) {
		String s = FileUtil.readTxtFile(path, null);
		if (s == null)
			return false;
		out.append(s);
		return true;
	}

	// ---------------------------------------------------------------- screen

	/** Scales a length given for a 240 pixel wide screen to this screen. */
	public static int getScreenWidthNum(int n) {
		// The cast truncates; with a factor of 1.5, 81 gives 121.
		return (int) (n * Global.getGlobal().screenWidthNumber_);
	}

	/** Scales a length given for a 320 pixel high screen to this screen. */
	public static int getScreenHeightNum(int n) {
		return (int) (n * Global.getGlobal().screenHeightNumber_);
	}

	/** Scales a length by the screen density (image sizes). */
	public static int getAnScreenWidthNum(int n) {
		return (int) (n * Global.getGlobal().screenAnWidthNumber_);
	}

	public static int getAnScreenHeightNum(int n) {
		return (int) (n * Global.getGlobal().screenAnHeightNumber_);
	}

	/** Pixels of n density-independent pixels. */
	public static int getRealPixel(int n) {
		// Adding 0.5 before the cast rounds positive values: 10 dp at density 1.5 gives 15.
		return (int) (n * Global.getGlobal().screenDensity_ + 0.5f);
	}

	/**
	 * The "width" and "height" of a style such as "width:80%;height:200px": a percentage is of
	 * screenW / screenH, other values are pixels; a missing one is 0.
	 */
	public static Size getWidthAndHeightByStyle(String style, int screenW, int screenH) {
		Size size = new Size(0, 0);
		if (style == null)
			return size;
		for (String item : style.split(";")) {
			// Items without ':' are skipped, and a later duplicate wins. With screenW 480,
			// "width:50%" gives 240; "height:200px" gives 200; an unparsable value gives 0.
			int c = item.indexOf(':');
			if (c < 0)
				continue;
			String name = item.substring(0, c).trim().toLowerCase();
			String value = item.substring(c + 1).trim().toLowerCase();
			boolean isWidth = name.equals("width");
			if (!isWidth && !name.equals("height"))
				continue;
			int full = isWidth ? screenW : screenH;
			int v;
			if (value.endsWith("%"))
				v = (int) (parseToFloat(value.substring(0, value.length() - 1), 0) * full / 100);
			else
				v = (int) parseToFloat(value.endsWith("px") ? value.substring(0, value.length() - 2) : value, 0);
			if (isWidth)
				size.width_ = v;
			else
				size.height_ = v;
		}
		return size;
	}

	// ---------------------------------------------------------------- pages

	/** A link to href opened in the window named by target. */
	public static AttributeLink linkHref(String target, String href) {
		return new AttributeLink(href, linkTargetType(target));
	}

	/** _self 0, _parent 2, _top 3, anything else (_blank) 1; the '_' may be left out. */
	public static short linkTargetType(String target) {
		String t = target == null ? "" : target.trim().toLowerCase();
		if (t.startsWith("_"))
			t = t.substring(1);
		if (t.equals("self"))
			return AttributeLink.TARGET_SELF;
		if (t.equals("parent"))
			return AttributeLink.TARGET_PARENT;
		if (t.equals("top"))
			return AttributeLink.TARGET_TOP;
		return AttributeLink.TARGET_BLANK;
	}

	private static WinManagerModule winManager() {
		EventManager em = EventManager.getInstance();
		// Null when there is no EventManager instance.
		return em == null ? null : (WinManagerModule) em.getModule((short) 0);
	}

	/** The active page of the active window, or the page under it when that is an alert. */
	public static HtmlPage getPageButAlertPage() {
		WinManagerModule wm = winManager();
		Window win = wm == null ? null : wm.getActiveWindow();
		if (win == null)
			return null;
		ArrayList<HtmlPage> pages = win.getHtmlPages();
		// Math.min keeps the start inside the list. The loop walks back from the active page to
		// the nearest page that is not an alert; an empty list starts at -1 and gives null.
		for (int i = Math.min(win.getActivePageIndex(), pages.size() - 1); i >= 0; i--) {
			if (!(pages.get(i) instanceof AlertPage))
				return pages.get(i);
		}
		return null;
	}

	/** Closes the page shown by the page activity context; false for any other context. */
	public static boolean closePage(Context context) {
		if (!(context instanceof PageActivity))
			return false;
		return EventManager.getInstance().postEvent(0, new EventObj(EventObj.MEVENT_CLOSEPAGE), context);
	}

	/**
	 * Rebuilds the views of the activity showing page pageIdx of the active window (context when
	 * that page has no page activity), then runs the reloaded page's script and onload.
	 */
	public static void refreshActivity(Context context, int pageIdx) {
		WinManagerModule wm = winManager();
		Window win = wm == null ? null : wm.getActiveWindow();
		Context c = context;
		// Falls back to context when pageIdx is out of range or that page's context is not a
		// PageActivity.
		if (win != null && pageIdx >= 0 && pageIdx < win.getHtmlPages().size()
				&& win.getHtmlPages().get(pageIdx).context instanceof PageActivity)
			c = win.getHtmlPages().get(pageIdx).context;
		if (c instanceof PageActivity) {
			final PageActivity act = (PageActivity) c;
			// Rebuilding views has to happen on the UI thread.
			act.runOnUiThread(new Runnable() {
				public void run() {
					act.refreshAllView();
					HtmlPage page = act.page;
					if (page != null && page.getJS() != null && page.getJS().getContext() != null) {
						try {
							// The page's collected script is run once and then cleared, so a later
							// refresh does not run it again. It is cleared only when evaluation
							// succeeds, and onLoad runs even when the script throws.
							page.getJS().getContext().evaluateString(page.getJS().getGlobalObj(), page.script.toString(), "script", 1, null);
							page.script = new StringBuffer();
						} catch (Exception e) {
							e.printStackTrace();
						}
						page.onLoad();
					}
				}
			});
		}
	}

	/** Dismisses every popup window left on ParamStack. */
	public static void dismissPopupWindowS() {
		PopupWindow w;
		// Pops until the stack is empty; windows no longer showing are just dropped.
		while ((w = ParamStack.popPopUpWindow()) != null) {
			if (w.isShowing())
				w.dismiss();
		}
	}

	public static int getViewId() {
		// incrementAndGet makes the first id 2001.
		return viewId_.incrementAndGet();
	}

	public static int getDlgId() {
		return dlgId_.incrementAndGet();
	}

	/** A new identifier for the pages opened from one push message. */
	public static String getPushidentifier() {
		// The counter keeps two calls in the same millisecond apart.
		return "push" + System.currentTimeMillis() + "_" + pushId_.incrementAndGet();
	}

	/**
	 * True when xml is a fault reply, &lt;fault&gt;&lt;code/&gt;&lt;msg/&gt;&lt;faultactor/&gt;&lt;detail/&gt;&lt;/fault&gt;;
	 * its texts then replace the contents of the buffers.
	 */
	public static boolean isHtmlFault(String xml, StringBuffer code, StringBuffer msg, StringBuffer faultactor,
			StringBuffer detail) {
		// A cheap substring test skips parsing replies that cannot be faults; the root must then
		// be named fault, in any case.
		if (xml == null || xml.toLowerCase().indexOf("fault") < 0)
			return false;
		DomElement root = DomParser.parseXmlText(xml);
		if (root == null || !"fault".equalsIgnoreCase(root.getName()))
			return false;
		String[] names = { "code", "msg", "faultactor", "detail" };
		StringBuffer[] out = { code, msg, faultactor, detail };
		for (int i = 0; i < names.length; i++) {
			DomElement e = root.selectChildNode(names[i]);
			if (e != null && out[i] != null)
				out[i].replace(0, out[i].length(), unescapeXml(e.getText()).trim());
		}
		return true;
	}

	// ---------------------------------------------------------------- UI and system

	/** Shows an alert page in the active window; nextAction runs when it is confirmed. */
	public static int showAlert(UIbase.AlertType type, String title, String msg, String nextAction, Context context,
			JsCallBack callBack) {
		WinManagerModule wm = winManager();
		// Gives 0 when there is no window manager.
		return wm == null ? 0 : wm.showAlert(type, title, msg, nextAction, context, callBack, null);
	}

	/** showAlert with the title and message given as string resource names. */
	public static void showAlertNoCallBack(UIbase.AlertType type, String titleResName, String msgResName,
			String nextAction, Context context) {
		// A resource name that does not exist gives an empty title or message.
		showAlert(type, StringUtil.getResourceString(titleResName, context),
				StringUtil.getResourceString(msgResName, context), nextAction, context, null);
	}

	/** A yes/no alert: nextAction runs on yes, cancelNextAction on no. */
	public static void showAskAlert(String title, String msg, String nextAction, Context context, JsCallBack callBack,
			String cancelNextAction) {
		WinManagerModule wm = winManager();
		if (wm != null)
			wm.showAlert(UIbase.AlertType.ALERT_ASK, title, msg, nextAction, context, callBack, cancelNextAction);
	}

	/** Sends code what (see ProgressBarManager) with arg1 and arg2 to the progress dialog. */
	public static void updatedProgressBar(int what, int arg1, int arg2, Context context) {
		// getInstance is called so the manager and its static handler exist before the message is
		// posted.
		ProgressBarManager.getInstance(context);
		ProgressBarManager.myProgressBarUpdateHandler.obtainMessage(what, arg1, arg2).sendToTarget();
	}

	/** As above, for the request transId (which a cancel interrupts). */
	public static void updatedProgressBar(int what, int arg1, int arg2, Context context, short transId) {
		ProgressBarManager.getInstance(context);
		// transId travels boxed as the message's obj.
		ProgressBarManager.myProgressBarUpdateHandler.obtainMessage(what, arg1, arg2, Integer.valueOf(transId))
				.sendToTarget();
	}

	/** Opens url in the system browser. */
	public static void browser(String url) {
		Activity top = AppActivityManager.getTopActivity();
		if (top == null || url == null)
			return;
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		top.startActivity(it);
	}

	/** Opens the dialer with the number. */
	public static void tel(String number) {
		Activity top = AppActivityManager.getTopActivity();
		if (top == null || number == null)
			return;
		Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim()));
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		top.startActivity(it);
	}

	/** Asks whether to leave the client; yes runs script:forceexit. */
	public static void doExit(Context context) {
		showAlertNoCallBack(UIbase.AlertType.ALERT_ASK, "res_msg_tip", "exitSysTips", "script:forceexit", context);
	}

	/** Applies and saves the settings a page script changed (server address, cache days...). */
	public static void changeSetting() {
		SettingInfo set = Global.getOaSetInfo();
		// Re-applies the address fields from the settings before saving them.
		Global.updateSetInfo(set.ip_, set.port_, set.sslPort_, set.useHttps_);
		set.saveSetting();
	}

	/** Saves the register info (name, phone, ec) a page script changed. */
	public static void changeUserInfo() {
		Global.getOaSetInfo().saveSetting();
	}

	/** True when the push BackgroundService runs; with stop it is stopped as well. */
	public static boolean IsPushServerStartting(Context context, boolean stop) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(100);
		boolean running = false;
		if (services != null) {
			for (ActivityManager.RunningServiceInfo rs : services) {
				// The loop keeps going after a match; running only records that one was seen.
				if (BackgroundService.class.getName().equals(rs.service.getClassName()))
					running = true;
			}
		}
		if (running && stop)
			context.stopService(new Intent(context, BackgroundService.class));
		return running;
	}
}
