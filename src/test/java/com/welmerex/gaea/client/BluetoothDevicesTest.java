/*
 * Pairs two Bluetooth devices on the shadowed adapter, installs a page with an hwdecode scanner
 * field, a printer tag and two links, and drives three flows. Scanner bytes go into the form
 * field, the printer tag's script-edited text goes to the printer, and the script:print screen's
 * typed text goes to the printer. Each flow passes through DeviceListActivity, where choose taps
 * the device by address and checks the address handed back. The link's socket is reached by
 * reflection on BluetoothChatService's private connectedThread and that thread's socket field, and
 * Robolectric's socket shadow gives the streams. The helpers poll with sleeps because the link
 * connects on its own thread.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.widget.EditText;
import android.widget.ListView;

import com.welmerex.gaea.client.bluetooth.BluetoothChatService;
import com.welmerex.gaea.client.bluetooth.BluetoothPrint;
import com.welmerex.gaea.client.bluetooth.DeviceListActivity;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.html.view.BluetoothScanView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 17, the Bluetooth devices from the program's start: the printer tag and the script:print
 * screen pick the printer in DeviceListActivity and their bytes reach its socket; the hwdecode
 * scanner's bytes reach the page's form field.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BluetoothDevicesTest {

	/**
	 * The two bonded devices; choose picks a list row by its text ending with one of these.
	 */
	private static final String PRINTER = "00:11:22:33:44:55";
	private static final String SCANNER = "00:11:22:33:44:66";

	@Test
	public void printerAndScannerOverBluetooth() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The adapter is enabled and both devices are bonded before launch, so the device list can
		// show them among its paired devices.
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(adapter.getRemoteDevice(PRINTER),
				adapter.getRemoteDevice(SCANNER))));
		File root = Files.createTempDirectory("bt").toFile();
		TestApp.install(root, "demo", "<script>function edit(){ var p = document.getElementById('pr'); p.value = p.value.replace('Yo', 'Ya'); }</script>",
				"<form action=\"http://127.0.0.1/f\"><hwdecode name=\"code\"/></form>"
				+ "<printer id=\"pr\" caption=\"Print\" value=\"Hi/nYo\"/><a href=\"script:print\">Screen</a><a href=\"javascript:edit()\">Edit</a>");
		Launcher l = new Launcher();
		PageActivity page = (PageActivity) l.launch(root, "demo");

		// (the host gives every device the same socket, so the scanner goes first, before any
		// printer link reads from it)
		// scanner: what it reads ("6901234\r\n" in two parts; of a part of two or more bytes the
		// last is dropped) fills the field with the time of the scan
		l.step("click:扫描");
		ShadowActivity.IntentForResult scan = DeviceJobTest.request(page);
		assertEquals(256, scan.requestCode);
		Activity list = choose(l, SCANNER);
		// The feeder writes into what the socket reads, so bytes written here arrive as if sent by
		// the scanner; mChatService is reached through the class, as a static field.
		OutputStream scanner = shadowOf(socketOf(BluetoothScanView.mChatService)).getInputStreamFeeder();
		sent(scanner, "6901234\r", l);
		sent(scanner, "\n", l);
		String code = page.page.getPostParams(null).getValueByKey("code");
		// The expected value is the code, a line feed, two spaces, the scan time as hh:mm:ss in
		// angle brackets, and a line feed; the pattern does not pin the time itself.
		assertTrue(code, code.matches("6901234\n  <\\d\\d:\\d\\d:\\d\\d>\n"));

		// printer tag: a script reads and sets its text; the device list gets that text and hands
		// it back with the printer chosen
		l.step("click:Edit");
		l.step("click:Print");
		ShadowActivity.IntentForResult pick = DeviceJobTest.request(page);
		assertEquals(1, pick.requestCode);
		// The text sent to the device list already holds Ya, so the Edit link's replace changed
		// the printer tag's value before Print read it.
		assertEquals("Hi/nYa", pick.intent.getStringExtra("content"));
		list = choose(l, PRINTER);
		assertEquals("Hi/nYa", shadowOf(list).getResultIntent().getStringExtra("mycontent"));
		// The list passes the text back under mycontent and sets isCtrlP to true along with the
		// chosen address.
		assertTrue(shadowOf(list).getResultIntent().getBooleanExtra("isCtrlP", false));
		// init, normal size, Chinese mode, the text with "/n" as line feed, three line feeds
		assertArrayEquals(new byte[] { 0x1B, 0x40, 0x1B, 0x21, 0, 0x1C, 0x26, 'H', 'i', 0x0A, 'Y', 'a', 0x0A, 0x0A, 0x0A },
				received(page.page.mChatService, 15));

		// script:print: the print screen sends what is typed to the printer chosen
		l.step("click:Screen");
		// script:print opens BluetoothPrint on top of the page; its link is in the private
		// printService field, read by reflection below.
		BluetoothPrint screen = (BluetoothPrint) l.top();
		((EditText) screen.findViewById(R.id.contentprint)).setText("Ok");
		// Tapping print opens the device list first, so the bytes are only sent once a printer is
		// chosen.
		screen.findViewById(R.id.buttonprint).performClick();
		l.settle();
		choose(l, PRINTER);
		Field service = BluetoothPrint.class.getDeclaredField("printService");
		service.setAccessible(true);
		// These bytes begin like the tag's but have no 0x1B 0x21 0 triple before 0x1C 0x26, and
		// then come the text and three line feeds.
		assertArrayEquals(new byte[] { 0x1B, 0x40, 0x1C, 0x26, 'O', 'k', 0x0A, 0x0A, 0x0A },
				received((BluetoothChatService) service.get(screen), 9));
		screen.finish();
		l.settle();
	}

	/** Taps the device in the device list the program opened; returns the finished list. */
	private static Activity choose(Launcher l, String address) {
		Activity list = l.top();
		// The device list must be on top; the message names what is there instead.
		assertTrue(String.valueOf(list), list instanceof DeviceListActivity);
		ListView paired = list.findViewById(R.id.paired_devices);
		for (int i = 0; i < paired.getCount(); i++) {
			if (String.valueOf(paired.getItemAtPosition(i)).endsWith(address)) {
				// performItemClick with the adapter's own row view acts as a tap; no matching row
				// means no tap, and the result checks below fail.
				paired.performItemClick(paired.getAdapter().getView(i, null, paired), i, i);
			}
		}
		l.settle();
		// The tap finishes the list with RESULT_OK and the address under EXTRA_DEVICE_ADDRESS.
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals(address, shadowOf(list).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
		return list;
	}

	/** The first n bytes the device received over the service's link. */
	private static byte[] received(BluetoothChatService service, int n) throws Exception {
		InputStream in = null;
		// Polls up to 50 times, 100 ms apart, for the socket's output sink, which exists only once
		// the service has a connected link.
		for (int i = 0; i < 50 && (in = sinkOf(service)) == null; i++) {
			Thread.sleep(100);
		}
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		// Reads for up to about five more seconds until at least n bytes have come; each pass
		// drains all available bytes, so the result can be longer than n, or shorter if time runs
		// out.
		for (int i = 0; i < 50 && got.size() < n; i++) {
			while (in.available() > 0) {
				got.write(in.read());
			}
			Thread.sleep(100);
		}
		return got.toByteArray();
	}

	private static InputStream sinkOf(BluetoothChatService service) throws Exception {
		BluetoothSocket socket = socketOf(service);
		return socket == null ? null : shadowOf(socket).getOutputStreamSink();
	}

	/** The socket of the service's connected link, null until connected. */
	private static BluetoothSocket socketOf(BluetoothChatService service) throws Exception {
		// connectedThread is private and set once the link connects; the loop waits up to 50 × 100
		// ms for it.
		Field f = BluetoothChatService.class.getDeclaredField("connectedThread");
		f.setAccessible(true);
		for (int i = 0; i < 50 && f.get(service) == null; i++) {
			Thread.sleep(100);
		}
		Object thread = f.get(service);
		// The socket field is looked up on the thread object's own class at run time, since that
		// class is not named here.
		Field s = thread.getClass().getDeclaredField("socket");
		s.setAccessible(true);
		return (BluetoothSocket) s.get(thread);
	}

	private static void sent(OutputStream device, String bytes, Launcher l) throws Exception {
		// Each call writes its bytes in one chunk, and the 300 ms pause keeps the two calls'
		// chunks apart before settle runs what the reading thread posted.
		device.write(bytes.getBytes());
		device.flush();
		Thread.sleep(300);
		l.settle();
	}
}
