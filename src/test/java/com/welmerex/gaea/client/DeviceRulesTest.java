/*
 * Launches a page with a video-mode camera control, a decode control holding old, a text field for
 * script output and a script:record link, and checks the request code and intent extras on each
 * round trip. Video requests are answered by tapping record and stop in the real VideoActivity
 * through record. Its result is checked before settle lets the page consume it. Other requests are
 * answered with receiveResult. The form's post parameters are read once after all callbacks, and
 * then the recorder screen is driven on its own.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.html.activity.RecordActivity;
import com.welmerex.gaea.client.html.activity.VideoActivity;
import com.welmerex.gaea.client.os.KeyValueList;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 17, the request codes and result extras the device results travel by: a control's result
 * comes back under its own view id, the script objects' under 1905 to 1909; VideoActivity gets
 * "path" and "mode" and returns "value"; the decoder's "styled" text gives its last line; a
 * cancelled result changes nothing; the recorder screen returns its file in "value".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceRulesTest {

	@Test
	public void requestCodesAndResultExtras() throws Exception {
		PhoneProviders.install();
		File root = Files.createTempDirectory("rules").toFile();
		TestApp.install(root, "demo", "<script>function out(s){var o=document.getElementById('out');o.value=o.value+s+';';}</script>",
				"<form action=\"http://127.0.0.1/f\">"
						+ "<input type=\"camera\" name=\"clip\" mode=\"videoaudio\" path=\"clips\"/>"
						+ "<input type=\"decode\" name=\"dec\" value=\"old\"/>"
						+ "<input type=\"text\" id=\"out\" name=\"out\" value=\"\"/>"
						+ "</form><a href=\"script:record\">Recorder</a>");
		Launcher l = new Launcher();
		PageActivity page = (PageActivity) l.launch(root, "demo");
		View decor = page.getWindow().getDecorView();

		// the video control: VideoActivity records into the control's folder, with sound
		View clipControl = DeviceJobTest.byTag(decor, "camera");
		DeviceJobTest.clickButtonOf(clipControl);
		l.settle();
		ShadowActivity.IntentForResult clip = DeviceJobTest.request(page);
		// The control's own view id is the request code, so the result finds its way back to that
		// control.
		assertEquals(clipControl.getId(), clip.requestCode);
		// path is the control's folder under the app folder, with a trailing slash.
		assertEquals(new File(root, "gaea/apps/demo/clips").getPath() + "/", clip.intent.getStringExtra("path"));
		// The control's videoaudio mode is sent as 2; the script's video mode below is sent as 1.
		assertEquals(2, clip.intent.getIntExtra("mode", 0));
		String clipFile = record(l, page, clip);
		// The recorded file's name starts with video inside that folder.
		assertTrue(clipFile, clipFile.startsWith(new File(root, "gaea/apps/demo/clips/video").getPath()));

		// the decode control: its own id; a cancelled scan keeps the value, the text's last line counts
		View decodeControl = DeviceJobTest.byTag(decor, "decode");
		DeviceJobTest.clickButtonOf(decodeControl);
		ShadowActivity.IntentForResult scan = DeviceJobTest.request(page);
		assertEquals(decodeControl.getId(), scan.requestCode);
		// A cancelled result with no intent leaves dec at its old value.
		shadowOf(page).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
		assertEquals("old", page.page.getPostParams(null).getValueByKey("dec"));
		DeviceJobTest.clickButtonOf(decodeControl);
		// A one-line styled text is its own last line, so dec becomes 123.
		shadowOf(page).receiveResult(DeviceJobTest.request(page).intent, Activity.RESULT_OK,
				new Intent().putExtra("styled", (CharSequence) "123"));

		// script objects: CameraWindow video 1908 (mode 1, "value" to the callback), Util.startCamera 1905
		l.step("link:javascript:v=new CameraWindow();v.mode='video';v.onCallback=function(){out(v.isSuccess()+' '+v.value)};v.startCamera()");
		ShadowActivity.IntentForResult video = DeviceJobTest.request(page);
		assertEquals(1908, video.requestCode);
		assertEquals(1, video.intent.getIntExtra("mode", 0));
		String videoFile = record(l, page, video);
		// Util.startCamera returns at once, and out records its return value, the second true in
		// out.
		l.step("link:javascript:out(Util.startCamera('still','stills',''))");
		ShadowActivity.IntentForResult still = DeviceJobTest.request(page);
		assertEquals(1905, still.requestCode);
		DeviceJobTest.takePhoto(root, page, still);
		l.settle();
		// A single file in stills shows the photo went to the folder named by startCamera's second
		// argument.
		assertEquals(1, new File(root, "gaea/apps/demo/stills").list().length);

		KeyValueList form = page.page.getPostParams(null);
		assertEquals("tempfilepath:" + clipFile, form.getValueByKey("clip"));
		assertEquals("123", form.getValueByKey("dec"));
		assertEquals("true " + videoFile + ";true;", form.getValueByKey("out"));

		// the recorder screen (script:record) records into data/tmp and returns the file in "value"
		l.step("click:Recorder");
		RecordActivity recorder = (RecordActivity) l.top();
		// Record and then save; save finishes the screen with RESULT_OK.
		recorder.findViewById(R.id.record_record).performClick();
		recorder.findViewById(R.id.record_save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
		String sound = shadowOf(recorder).getResultIntent().getStringExtra("value");
		assertTrue(sound, sound.startsWith(new File(root, "gaea/data/tmp/record").getPath()) && sound.endsWith(".amr"));
	}

	/** Records in the VideoActivity the page started, hands its result back; returns the file. */
	private static String record(Launcher l, PageActivity page, ShadowActivity.IntentForResult request) {
		// The page's request has opened VideoActivity on top; record then stop finish it with
		// RESULT_OK, which is checked before settle lets the page take the result.
		VideoActivity video = (VideoActivity) l.top();
		video.findViewById(R.id.Buttonrecord).performClick();
		video.findViewById(R.id.Buttonstop).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
		l.settle();
		// The file is read from VideoActivity's own result, so it can be compared with what the
		// page stored.
		return shadowOf(video).getResultIntent().getStringExtra("value");
	}
}
