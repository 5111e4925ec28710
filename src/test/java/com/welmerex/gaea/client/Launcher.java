/*
 * Hosts the program in Robolectric the way a device would. It starts the welcome activity, then
 * keeps running the main looper and turns each intent the program issues into a built activity or
 * service. Finished activities are destroyed and their results delivered. The instance holds the
 * state: every activity in start order (top() is the newest unfinished one), their controllers,
 * which activity asked for which result, and the screen shown last. Callers launch once and then
 * issue steps; every step ends in settle, and settle copies preferences out to the storage folder,
 * so a later launch on the same folder sees them.
 */
package com.welmerex.gaea.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;


import com.welmerex.gaea.client.base.WelcomeActivity;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.html.model.AttributeLink;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts the program the way a user does, with Robolectric as its Android host: the manifest's
 * launcher activity, the activities and services it starts, then optional steps. For each screen
 * it prints the activity's name and visible texts and writes a PNG.
 *
 * mvn -q test -Dtest=Launcher -Droot=DIR [-Dappid=ID] [-Dsteps="click:TEXT;link:URL;back"]
 *
 * DIR is the external storage: the program's root is DIR/gaea/ (apps in DIR/gaea/apps/ID/).
 * Steps: click:TEXT, longclick:TEXT (a view showing TEXT), clickid:NAME (the view of R.id.NAME,
 * such as the desktop's image buttons), link:URL (opened by the top page),
 * dialog:TEXT (a button of the showing dialog), back. Screens go to DIR/screen-N.png.
 * Also a helper for the tests, which drive the program through the same calls.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	/**
	 * Holds every activity started, finished ones included, in start order; top() scans it from
	 * the end.
	 */
	public final List<Activity> activities = new ArrayList<>();
	public final List<Service> services = new ArrayList<>();
	/**
	 * Holds the controller of each activity built here, which drives its later lifecycle. settle
	 * never destroys or resumes an activity that has no entry here.
	 */
	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
	/**
	 * Maps an activity started for a result to its asker and request code. The entry is removed
	 * when the result is delivered.
	 */
	private final Map<Activity, Object[]> askers = new HashMap<>();
	/** The intents the program handed to other apps (dialer, browser, installer...), in order. */
	public final List<Intent> otherApps = new ArrayList<>();
	/**
	 * Counts the pictures written, so the files are named screen-1, screen-2 and so on.
	 */
	private int screens;
	/**
	 * Holds the top activity at the end of the last settle, used to spot one that has come back to
	 * the top.
	 */
	private Activity shown;
	/**
	 * Holds the external storage folder, where preferences are saved after each settle.
	 */
	private File storage;

	@Test
	public void start() throws Exception {
		File root = new File(System.getProperty("root", "target/gaea-root")).getAbsoluteFile();
		Launcher l = new Launcher();
		l.launch(root, System.getProperty("appid"));
		l.print(root);
		String steps = System.getProperty("steps", "");
		// Steps are split on ';' and blank ones are skipped. A screen is printed after the launch
		// and after each step, so screen-2 shows the state after the first step.
		for (String step : steps.split(";")) {
			if (!step.trim().isEmpty()) {
				System.out.println("== step " + step.trim());
				l.step(step.trim());
				l.print(root);
			}
		}
	}

	/** Mounts DIR as external storage and starts WelcomeActivity (with extra appid if given). */
	public Activity launch(File storage, String appid) {
		storage.mkdirs();
		// The host reports a device with free memory above its threshold, as a phone does.
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		// 512L << 20 is 512 MiB and 64L << 20 is 64 MiB.
		mem.availMem = 512L << 20;
		mem.threshold = 64L << 20;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);
		// ... and free space in its data folder (1 GB), which downloads check.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 18, 1 << 18, 1 << 18);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		// ... and its media player plays an MP3 file (ID3 tag or MPEG frame header) for as long as
		// its bytes last at 128 kbit/s; any other file it cannot play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// The shadow keeps the path in its dataSource field, which is read here by reflection.
			// A source that does not open as a file falls into the IOException branch and cannot
			// be played.
			File f = new File(String.valueOf((Object) ReflectionHelpers.getField(source, "dataSource")));
			byte[] head = new byte[3];
			try (java.io.InputStream in = new java.io.FileInputStream(f)) {
				// A file shorter than three bytes is not treated as MP3. The second test is the
				// MPEG frame sync: all eight bits of the first byte and the top three bits of the
				// second.
				boolean mp3 = in.read(head) == 3 && (new String(head, java.nio.charset.StandardCharsets.ISO_8859_1).equals("ID3")
						|| ((head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0));
				// At 128 kbit/s a file plays 16 bytes per millisecond, so the duration in ms is
				// length / 16. A 160000-byte file lasts 10000 ms, and the 0 means no preparation
				// delay.
				return mp3 ? new ShadowMediaPlayer.MediaInfo((int) (f.length() / 16), 0) : null;
			} catch (java.io.IOException e) {
				return null;
			}
		});
		this.storage = storage;
		// Preferences saved by an earlier run on this storage are put back before any activity
		// starts, so the program sees them on its first read.
		copyPrefs(new File(storage, ".device/shared_prefs"), prefsDir());
		Intent it = new Intent(Intent.ACTION_MAIN);
		if (appid != null && !appid.isEmpty()) {
			it.putExtra("appid", appid);
		}
		// setup() takes the activity through create, start and resume before the looper runs.
		ActivityController<WelcomeActivity> ctl = Robolectric.buildActivity(WelcomeActivity.class, it).setup();
		activities.add(ctl.get());
		controllers.put(ctl.get(), ctl);
		settle();
		// The splash waits for its init thread, which may be slow on a cold start.
		for (int i = 0; i < 5 && top() instanceof WelcomeActivity; i++) {
			settle();
		}
		return top();
	}

	/**
	 * Runs the main looper, with time, while real threads (the splash's init, connections) work,
	 * and follows each activity and service the program starts, until nothing more happens.
	 */
	public void settle() {
		Application app = RuntimeEnvironment.getApplication();
		// Records how many activities exist before this call; one of these that comes back to the
		// top at the end is resumed.
		int count = activities.size();
		int quiet = 0;
		// The splash waits for its init thread, which may take seconds on a busy machine.
		for (int i = 0; i < 1500 && (quiet < 25 || top() instanceof WelcomeActivity); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			boolean more = false;
			Intent next;
			// Intents are taken in the order they were issued. An activity built here may issue
			// more intents, which the next round picks up.
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				more = true;
				startActivity(next);
			}
			while ((next = shadowOf(app).getNextStartedService()) != null) {
				more = true;
				startService(next);
			}
			// A finished activity is destroyed, as the system does.
			for (Activity a : new ArrayList<>(activities)) {
				// isDestroyed keeps an activity from being destroyed twice, and an activity with
				// no controller is left alone.
				if (a.isFinishing() && !a.isDestroyed() && controllers.containsKey(a)) {
					more = true;
					controllers.get(a).pause().stop().destroy();
					// Its result goes back to the activity that asked for it, as on a device.
					Object[] asker = askers.remove(a);
					if (asker != null) {
						// onActivityResult is protected, so it is called by reflection with the
						// asker's request code and the finished activity's result code and data.
						ReflectionHelpers.callInstanceMethod(Activity.class, asker[0], "onActivityResult",
								ReflectionHelpers.ClassParameter.from(int.class, asker[1]),
								ReflectionHelpers.ClassParameter.from(int.class, shadowOf(a).getResultCode()),
								ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(a).getResultIntent()));
					}
				}
			}
			// Any start, service or destruction in this round resets the quiet count.
			quiet = more ? 0 : quiet + 1;
			// The real sleep gives background threads time to post work before the next round.
			sleep(40);
		}
		// An activity shown again after the ones over it closed is resumed, as on a device.
		Activity after = top();
		// Only an activity that existed before this settle, and is not the one already shown,
		// counts as coming back. shown is set before the recursive settle, so that call does not
		// resume it a second time.
		if (after != null && after != shown && activities.indexOf(after) < count && controllers.containsKey(after)) {
			shown = after;
			controllers.get(after).pause().resume();
			settle();
		}
		shown = after;
		// Preferences go back to storage after every settle, so a new Launcher on the same folder
		// starts from them.
		copyPrefs(prefsDir(), new File(storage, ".device/shared_prefs"));
	}

	/** The app's preferences, which a device keeps between runs of the program. */
	private static File prefsDir() {
		return new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "shared_prefs");
	}

	private static void copyPrefs(File from, File to) {
		// If the source folder is missing, listFiles gives null; then nothing is copied and the
		// target folder is not created.
		File[] files = from.listFiles();
		if (files != null) {
			to.mkdirs();
			for (File f : files) {
				try {
					java.nio.file.Files.copy(f.toPath(), new File(to, f.getName()).toPath(),
							java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				} catch (java.io.IOException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void startActivity(Intent next) {
		// As on a device, NEW_TASK with RESET_TASK_IF_NEEDED brings the running app's task to the
		// front (its top activity stays) instead of starting the activity.
		int toFront = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
		// Both flags must be set and some activity must already be showing; then the intent is
		// dropped.
		if ((next.getFlags() & toFront) == toFront && top() != null) {
			return;
		}
		try {
			// An intent with no component yields the class name "null", which fails to load. Like
			// any class outside the program, it then counts as an intent for another app.
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(String.valueOf(next.getComponent() == null ? null : next.getComponent().getClassName()));
			// An activity started for a result answers the one showing, which asked for it.
			Object[] asker = null;
			Activity shown = top();
			// peek leaves the record in place. filterEquals compares action, data, type, class and
			// categories, but not extras.
			ShadowActivity.IntentForResult r = shown == null ? null : shadowOf(shown).peekNextStartedActivityForResult();
			if (r != null && r.intent.filterEquals(next)) {
				asker = new Object[] { shown, r.requestCode };
			}
			ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, next).setup();
			activities.add(ctl.get());
			controllers.put(ctl.get(), ctl);
			if (asker != null) {
				askers.put(ctl.get(), asker);
			}
		} catch (ClassNotFoundException e) {
			// Intents that do not reach the program are kept in order, so tests can check what was
			// handed to other apps.
			otherApps.add(next);
			System.out.println("(intent for another app: " + next + ")");
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent next) {
		try {
			Class<? extends Service> c = (Class<? extends Service>) Class.forName(String.valueOf(next.getComponent() == null ? null : next.getComponent().getClassName()));
			// The start id is the number of services already started, so the first service gets 0
			// and the second gets 1.
			services.add(Robolectric.buildService(c, next).create().startCommand(0, services.size()).get());
		} catch (ClassNotFoundException e) {
			System.out.println("(service of another app: " + next + ")");
		}
	}

	/** An app folder DIR/gaea/apps/ID with its config.xml and a home page holding BODY. */
	public static File installApp(File storage, String id, String name, String body) throws java.io.IOException {
		File app = new File(storage, "gaea/apps/" + id);
		app.mkdirs();
		// The config names res:index.xhtml as the home page, so the app opens on the body written
		// just below, and its name becomes the page title.
		java.nio.file.Files.writeString(new File(app, "config.xml").toPath(), "<app scope=\"1\"><appid>" + id
				+ "</appid><appname>" + name + "</appname><version>1.0</version><homepage src=\"res:index.xhtml\"/>"
				+ "<icon main=\"\" logo=\"\" selectedlogo=\"\"/><access network=\"false\"/></app>");
		java.nio.file.Files.writeString(new File(app, "index.xhtml").toPath(), "<html><head><title>" + name
				+ "</title></head><body>" + body + "</body></html>");
		return app;
	}

	/** The newest activity that has not finished. */
	public Activity top() {
		// Scans from the newest activity and skips any that is finishing or destroyed. Returns
		// null when every activity has finished.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (!activities.get(i).isFinishing() && !activities.get(i).isDestroyed()) {
				return activities.get(i);
			}
		}
		return null;
	}

	/**
	 * Acts on the activity on top and then settles. A step text that matches none of the forms
	 * only settles.
	 */
	public void step(String step) {
		Activity top = top();
		if (step.startsWith("click:")) {
			click(top.getWindow().getDecorView(), step.substring(6));
		} else if (step.startsWith("clickid:")) {
			// The name is looked up as an id resource in the activity's own package.
			top.findViewById(top.getResources().getIdentifier(step.substring(8), "id", top.getPackageName())).performClick();
		} else if (step.startsWith("longclick:")) {
			longClick(top.getWindow().getDecorView(), step.substring(10));
		} else if (step.startsWith("dialog:")) {
			// Acts on the latest dialog Robolectric recorded, not on the top activity.
			click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), step.substring(7));
		} else if (step.startsWith("link:")) {
			// A link step needs a PageActivity on top. The link carries the page's app id and is
			// opened by that page.
			PageActivity pa = (PageActivity) top;
			pa.page.handleLinkOpen(new AttributeLink(step.substring(5), (short) 0, pa.page.appid_), null, false, pa);
		} else if (step.equals("back")) {
			// Down and up through the window, as a key press arrives (plain activities go back on
			// the key up).
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		settle();
	}

	/** Clicks the view showing TEXT; a row of a list (AdapterView) is clicked as a list item. */
	public static void click(View root, String text) {
		View hit = find(root, text);
		// A view with its own click listener, or a Spinner, is clicked directly.
		if (hit.hasOnClickListeners() || hit instanceof android.widget.Spinner) {
			hit.performClick();
			return;
		}
		// Otherwise the walk starts again from the text view and climbs until it reaches hit or a
		// direct child of an AdapterView. A row inside a list is clicked through the list, so the
		// list's item listener runs.
		View row = findIn(root, text);
		while (row != hit && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		if (row.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			int pos = list.getPositionForView(row);
			list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		} else {
			hit.performClick();
		}
	}

	/** Long-presses the view showing TEXT; a row of a list (AdapterView) is long-pressed as that item. */
	public static void longClick(View root, String text) {
		View row = findIn(root, text);
		// Unlike click, the long press climbs from the text view whatever its clickability, up to
		// a direct child of an AdapterView or the root.
		while (row != null && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		AdapterView<?> list = row != null && row.getParent() instanceof AdapterView ? (AdapterView<?>) row.getParent() : null;
		if (list != null && list.getOnItemLongClickListener() != null) {
			int pos = list.getPositionForView(row);
			// The list's long-click listener is called directly with the row's position and id.
			list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
		} else {
			// Outside a list, or when the list has no long-click listener, the nearest clickable
			// or long-clickable parent gets the long press. find throws if the text is not shown.
			find(root, text).performLongClick();
		}
	}

	/** The visible view whose text (or description) is TEXT, or its nearest clickable parent. */
	public static View find(View v, String text) {
		View hit = findIn(v, text);
		if (hit == null) {
			throw new IllegalArgumentException("no view shows " + text);
		}
		// Climbs to the first clickable or long-clickable view. If there is none, the root is
		// returned even though it is not clickable.
		while (!hit.isClickable() && !hit.isLongClickable() && hit.getParent() instanceof View) {
			hit = (View) hit.getParent();
		}
		return hit;
	}

	static View findIn(View v, String text) {
		// An invisible or gone view hides its whole subtree from the search.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The match is exact and whole, on the text or the content description. Children are
		// searched depth first in order, so the first match in layout order wins.
		if ((v instanceof TextView && text.contentEquals(((TextView) v).getText()))
				|| text.contentEquals(String.valueOf(v.getContentDescription()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View hit = findIn(((ViewGroup) v).getChildAt(i), text);
				if (hit != null) {
					return hit;
				}
			}
		}
		return null;
	}

	/** The visible texts of a view tree, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped. Only the visibility flags count here, not whether the view lies
		// on screen.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private void print(File dir) throws Exception {
		Activity top = top();
		if (top == null) {
			System.out.println("== no activity showing");
			return;
		}
		View decor = top.getWindow().getDecorView();
		System.out.println("== screen: " + top.getClass().getName());
		System.out.println("   texts: " + texts(decor));
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			System.out.println("   dialog: " + texts(d.getWindow().getDecorView()));
		}
		// A view that has not been laid out yet has zero size, so each side is at least 1, because
		// createBitmap rejects a zero side.
		int w = Math.max(1, decor.getWidth()), h = Math.max(1, decor.getHeight());
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Native graphics mode makes draw produce real pixels, which are saved as a lossless PNG.
		decor.draw(new Canvas(bmp));
		File png = new File(dir, "screen-" + (++screens) + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   picture: " + png);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interrupt flag is set again, so code further up can still see the interruption.
			Thread.currentThread().interrupt();
		}
	}
}
