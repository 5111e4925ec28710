/*
 * Clicks each phone link on a launched page and calls the matching Util functions. It then checks
 * the intents the launcher recorded as handed to other apps and the last SMS the shadow SmsManager
 * sent. Intents are checked by index in one growing list, so the order of steps fixes which index
 * each check reads; links that only send an SMS add no intent.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Job 16 from the program's start: the phone links of a page (tel:, sendsms: direct and through
 * the sys/sms.xml page, browser:, exe:, open:) and the Util calls for SMS and the system apps
 * hand the right intents to the other apps or send the right SMS.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneJobTest {

	@Test
	public void phoneLinksAndUtilCalls() throws Exception {
		File root = Files.createTempDirectory("phone").toFile();
		// The file that the open: link names relative to the app's folder.
		ServerAppRig.write(new File(root, "gaea/apps/demo/doc.txt"), "doc");
		TestApp.install(root, "demo", "", "<a href=\"tel:10086\">Call</a><br/>"
				+ "<a href=\"sendsms:10010:false:hi\">SmsNow</a><br/>"
				+ "<a href=\"sendsms:10086:true:hello\">Sms</a><br/>"
				+ "<a href=\"browser:http://127.0.0.1/news\">Web</a><br/>"
				+ "<a href=\"exe:com.other.app|.Main\">App</a><br/>"
				+ "<a href=\"open:doc.txt\">Doc</a>");
		Launcher l = new Launcher();
		l.launch(root, "demo");
		// The same list the launcher keeps filling, so later entries appear here without reading
		// it again.
		List<Intent> sent = l.otherApps;

		l.step("click:Call");
		assertEquals(Intent.ACTION_DIAL, sent.get(0).getAction());
		assertEquals("tel:10086", sent.get(0).getDataString());
		// With false the SMS goes out at once and adds no intent, so Web's intent is the second
		// entry.
		l.step("click:SmsNow");
		assertSms("10010", "hi");
		l.step("click:Web");
		assertEquals("http://127.0.0.1/news", sent.get(1).getDataString());
		l.step("click:App");
		// exe: splits at the bar: the package is the part before it and the class is the package
		// followed by .Main.
		assertEquals("com.other.app.Main", sent.get(2).getComponent().getClassName());
		assertEquals("com.other.app", sent.get(2).getComponent().getPackageName());
		l.step("click:Doc");
		// open: resolves doc.txt inside the app's folder and sends it with the text/plain type.
		assertEquals(new File(root, "gaea/apps/demo/doc.txt").toURI().getPath(), sent.get(3).getData().getPath());
		assertEquals("text/plain", sent.get(3).getType());

		// sendsms with "true" shows the SMS page filled in; its Send button sends and closes it
		l.step("click:Sms");
		List<String> texts = Launcher.texts(l.top().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("10086") && texts.contains("hello"));
		// Send uses the filled-in number and text, then the SMS page closes and the home page with
		// Call is back on top.
		l.step("click:Send");
		assertSms("10086", "hello");
		assertTrue(Launcher.texts(l.top().getWindow().getDecorView()).contains("Call"));

		l.step("link:javascript:Util.sendSms('10000,10001', 'hey')");
		// Only the last message is checked; with two numbers separated by a comma it goes to
		// 10001.
		assertSms("10001", "hey");
		l.step("link:javascript:Util.tel('10010')");
		l.step("link:javascript:Util.openSystemSms()");
		l.step("link:javascript:Util.openSystemContact()");
		l.step("link:javascript:Util.openSystemDial()");
		// Util.tel calls at once with ACTION_CALL, unlike the tel: link's ACTION_DIAL, and the
		// dial app is opened with an empty tel: number.
		assertEquals(Intent.ACTION_CALL, sent.get(4).getAction());
		assertEquals("tel:10010", sent.get(4).getDataString());
		assertEquals("vnd.android-dir/mms-sms", sent.get(5).getType());
		assertEquals("content://com.android.contacts/contacts", sent.get(6).getDataString());
		assertEquals("tel:", sent.get(7).getDataString());
	}

	private static void assertSms(String to, String text) {
		// Reads only the most recent sent text, so earlier messages are never compared.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(to, sms.getDestinationAddress());
		assertEquals(text, sms.getText());
	}
}
