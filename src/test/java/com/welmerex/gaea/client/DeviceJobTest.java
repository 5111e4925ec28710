/*
 * Installs a page whose form holds camera, decode, file and signature controls and a text field
 * that the script function out appends to, then drives each device or outside app and checks where
 * its result lands. Outside apps are answered by taking the page's started-for-result intents
 * through request and replying with receiveResult. Touches, location fixes, dialogs and media go
 * through Robolectric shadows. Everything ends in one read of the form's post parameters, where
 * out holds each script callback's text in call order, each followed by a semicolon. The static
 * helpers are also used by BluetoothDevicesTest and DeviceRulesTest.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.mapapi.MapView;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.html.customview.MyHandSignView;
import com.welmerex.gaea.client.manager.ProgressBarManager;
import com.welmerex.gaea.client.os.KeyValueList;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Job 17 from the program's start: what the devices and the other apps (camera, decoder, file
 * picker, GPS, the signature pad and its colour picker) give back reaches the page's form fields
 * and its scripts (CameraWindow, Decode, Gps, Location, TimeWindow, Record, AudioPlayer, Toast,
 * ProgressBar), and the map tag shows the map view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceJobTest {

	@Test
	public void deviceResultsReachTheFormAndScripts() throws Exception {
		// PhoneProviders is installed before launch; takePhoto later sets its photo field for each
		// camera result.
		PhoneProviders.install();
		File root = Files.createTempDirectory("device").toFile();
		// a.txt is the only file written under docs, the folder the file control opens through its
		// defaultpath.
		ServerAppRig.write(new File(root, "gaea/docs/a.txt"), "a");
		ServerAppRig.write(new File(root, "gaea/apps/demo/song.mp3"), "mp3");
		// other.mp3 holds text and gets no media info below, so the player fails on it.
		ServerAppRig.write(new File(root, "gaea/apps/demo/other.mp3"), "not a song");
		TestApp.install(root, "demo", "<script>function out(s){var o=document.getElementById('out');o.value=o.value+s+';';}</script>",
				"<form action=\"http://127.0.0.1/f\">"
						+ "<input type=\"camera\" name=\"cam\" path=\"shots\"/>"
						+ "<input type=\"decode\" name=\"dec\"/>"
						+ "<input type=\"file\" name=\"doc\" defaultpath=\"/docs\"/>"
						+ "<handsign name=\"sign\" filename=\"s1\" style=\"height:120px\"/>"
						+ "<input type=\"text\" id=\"out\" name=\"out\" value=\"\"/>"
						+ "</form><gps id=\"where\"/><gmap/>");
		Launcher l = new Launcher();
		PageActivity page = (PageActivity) l.launch(root, "demo");
		View decor = page.getWindow().getDecorView();

		// camera control: the camera app writes the photo to the media store entry it was given
		clickButtonOf(byTag(decor, "camera"));
		ShadowActivity.IntentForResult cam = request(page);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		takePhoto(root, page, cam);
		// decode control: the decoder app returns the text in "styled", the code on its last line
		clickButtonOf(byTag(decor, "decode"));
		ShadowActivity.IntentForResult dec = request(page);
		shadowOf(page).receiveResult(dec.intent, Activity.RESULT_OK, new Intent().putExtra("styled", (CharSequence) "QR_CODE\n6901234"));
		// file control: the file manager opens in the default folder and returns the tapped file
		clickButtonOf(byTag(decor, "inputfile"));
		l.settle();
		ShadowActivity.IntentForResult pick = request(page);
		Activity files = l.top();
		ListView list = files.findViewById(R.id.ListView01);
		// The last row is tapped with a null view and id 0; the doc field is expected to name
		// a.txt afterwards.
		list.performItemClick(null, list.getCount() - 1, 0);
		l.settle();

		// signature: a long press opens the pen menu, its colour picker sets red, a stroke saves the PNG
		MyHandSignView pad = find(decor, MyHandSignView.class).get(0);
		touch(pad, MotionEvent.ACTION_DOWN, 10, 10);
		// Advancing the main looper a second between down and up makes the press long.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(pad, MotionEvent.ACTION_UP, 10, 10);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		l.settle();
		View ring = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		int w = ring.getMeasuredWidth();
		// A tap 5 px in from the ring's right edge at height w/2, then a tap at (w/2, w/2); the
		// test expects this to give red, which is checked on the saved PNG.
		touch(ring, MotionEvent.ACTION_DOWN, w - 5, w / 2);
		touch(ring, MotionEvent.ACTION_UP, w - 5, w / 2);
		touch(ring, MotionEvent.ACTION_DOWN, w / 2, w / 2);
		touch(ring, MotionEvent.ACTION_UP, w / 2, w / 2);
		touch(pad, MotionEvent.ACTION_DOWN, 10, 10);
		touch(pad, MotionEvent.ACTION_MOVE, 40, 30);
		touch(pad, MotionEvent.ACTION_MOVE, 80, 12);
		touch(pad, MotionEvent.ACTION_UP, 80, 12); // a stroke that ends on the row it began on
		// The pad saves under data/tmp with its filename attribute s1 and .png added.
		File sign = new File(root, "gaea/data/tmp/s1.png");
		byte[] png = Files.readAllBytes(sign.toPath());
		// Pixel (16, 14) lies on the first segment from (10, 10) to (40, 30): the slope is 20/30,
		// so at x 16 the line is at y 10 + 6 × 2/3 = 14; 0xffff0000 is opaque red.
		assertEquals(0xffff0000, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(16, 14));

		// GPS: the page's gps element and a script's Gps get the fix
		LocationManager lm = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled before the script asks, and the fix is simulated only after
		// startPosition has run, so the request is already waiting for it.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		l.step("link:javascript:g=new Gps();g.onCallback=function(){out('gps '+g.isSuccess()+' '+g.latitude+','+g.longitude)};g.startPosition()");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.5);
		fix.setLongitude(114.25);
		shadowOf(lm).simulateLocation(fix);
		l.settle();
		// The gps element shows the fix as text, with the longitude line, then the latitude line,
		// each ending in a line feed.
		assertTrue(Launcher.texts(decor).toString(), Launcher.texts(decor).contains("Longitude:114.25\nLatitude:30.5\n"));
		l.step("link:javascript:lc=new Location();lc.onCallback=function(){out('at '+lc.isSuccess()+' '+lc.latitude+','+lc.longitude)};lc.startGetLocationInfo('30.5','114.25')");
		// The sleep gives the lookup time off the main thread before settle runs what it posted.
		Thread.sleep(500);
		l.settle();

		// scripts: CameraWindow and Decode get the other apps' results, TimeWindow the picked date
		l.step("link:javascript:c=new CameraWindow();c.path='pics';c.filename='p1';c.onCallback=function(){out('photo '+c.isSuccess()+' '+c.value)};c.startCamera()");
		// takePhoto answers the CameraWindow request; c.value becomes pics/p1.jpg under the app
		// folder, from the script's path and filename with .jpg added.
		takePhoto(root, page, request(page));
		l.step("link:javascript:d=new Decode();d.onCallback=function(){out('decode '+d.isSuccess()+' '+d.value)};d.startDecode()");
		shadowOf(page).receiveResult(request(page).intent, Activity.RESULT_OK, new Intent().putExtra("styled", (CharSequence) "EAN_13\n978"));
		l.step("link:javascript:t=new TimeWindow();t.onCallback=function(){out('date '+t.isSuccess()+' '+t.value)};t.startWindow()");
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month index 1 shows as 02 in t.value.
		date.updateDate(2024, 1, 29);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		l.settle();
		// recorder, player, toast and progress bar
		l.step("link:javascript:r=Util.getRecord();r.startRecord();out('rec '+r.isRecord());r.stopRecord();out(r.isRecord()+' '+(r.value.indexOf('/gaea/data/tmp/record')>0))");
		// The media info gives a duration of 600000 ms with no preparation delay, so the shadow
		// player can play song.mp3 and report that duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(root, "gaea/apps/demo/song.mp3").getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(600000, 0));
		// (a file the player cannot play fails, and the player still plays the next)
		l.step("link:javascript:p=Util.getAudioPlayer();out('other '+p.start('other.mp3',true));out('play '+p.start('song.mp3',true))");
		l.step("link:javascript:out('playing '+p.getStatus()+' '+p.getDuration()+' '+p.isLooping())");
		l.step("link:javascript:var t=new Toast();t.setText('Saved');t.show(false);var b=new ProgressBar();b.show()");
		// The toast is read from the latest popup window, so it shows as a popup and must hold
		// only its text.
		assertEquals(List.of("Saved"), Launcher.texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()));
		// mProgressdialog is static in ProgressBarManager; b.show() must leave it showing.
		assertTrue(ProgressBarManager.mProgressdialog.isShowing());

		KeyValueList form = page.page.getPostParams(null);
		// Camera and file fields hold a tempfilepath: prefix before the path; the photo must lie
		// under shots/tmp in the app folder and exist.
		String shot = form.getValueByKey("cam").substring("tempfilepath:".length());
		assertTrue(shot, shot.startsWith(new File(root, "gaea/apps/demo/shots/tmp").getPath()) && new File(shot).isFile());
		assertEquals("6901234", form.getValueByKey("dec"));
		assertEquals("tempfilepath:" + new File(root, "gaea/docs/a.txt").getPath(), form.getValueByKey("doc"));
		assertEquals("tempfilepath:" + sign.getPath(), form.getValueByKey("sign"));
		// "rec true" is isRecord while recording; "false true" is isRecord after stopping and
		// whether value holds the data/tmp record path; "other false;play true" shows that the
		// failing file did not stop the next one.
		assertEquals("gps true 30.5,114.25;at true 30.5,114.25;photo true " + new File(root, "gaea/apps/demo/pics/p1.jpg").getPath()
				+ ";decode true 978;date true 2024-02-29;rec true;false true;other false;play true;playing 1 600000 false;", form.getValueByKey("out"));
		assertTrue(new File(root, "gaea/apps/demo/pics/p1.jpg").isFile());
		// Exactly one MapView in the tree comes from the gmap tag.
		assertEquals(1, find(decor, MapView.class).size());
	}

	/** The camera app: writes its photo, which the media store entry names, and returns OK. */
	static void takePhoto(File root, Activity page, ShadowActivity.IntentForResult request) throws Exception {
		// nanoTime gives each photo a new name, since the tests take several.
		File photo = new File(root, "DCIM/" + System.nanoTime() + ".jpg");
		ServerAppRig.write(photo, "jpeg");
		// The photo field is set before receiveResult, so the page finds this file when it handles
		// the result.
		PhoneProviders.photo = photo.getPath();
		shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
	}

	/** The activity the page last started for a result (the page's own first start aside). */
	static ShadowActivity.IntentForResult request(Activity page) {
		ShadowActivity.IntentForResult r, last = null;
		// Drains the queue, so each call sees only requests made since the last call; -1 is the
		// code a plain startActivity records, and those are skipped; null when none.
		while ((r = shadowOf(page).getNextStartedActivityForResult()) != null) {
			if (r.requestCode != -1) {
				last = r;
			}
		}
		return last;
	}

	static void clickButtonOf(View control) {
		((ViewGroup) control).getChildAt(1).performClick();
	}

	static void touch(View v, int action, float x, float y) {
		// Down time and event time are the same, with no meta state; the coordinates are in the
		// view's own frame, since the event goes straight to it.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	static View byTag(View v, String tag) {
		// Depth-first with parents before children, so the first view whose tag equals the string
		// wins; null when none does.
		for (View c : find(v, View.class)) {
			if (tag.equals(c.getTag())) {
				return c;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> find(View v, Class<T> type) {
		List<T> out = new ArrayList<>();
		if (type.isInstance(v)) {
			out.add((T) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(find(((ViewGroup) v).getChildAt(i), type));
			}
		}
		return out;
	}
}
