/*
 * Prints typed text on a Bluetooth printer. onStart makes the service once Bluetooth is on, asking
 * the user to switch it on if it is off. The button prints at once when connected; otherwise it
 * opens the device list, and that result starts a connection and queues the text. The handler
 * turns the service's messages into the title and toasts.
 */
package com.welmerex.gaea.client.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.view.BluetoothScanView;

import java.io.UnsupportedEncodingException;

/**
 * The print screen that page scripts (script:print...) open: the text typed in contentprint is
 * printed on a Bluetooth printer chosen in DeviceListActivity when buttonprint is pressed.
 * Bluetooth is switched on first if it is off.
 */
public class BluetoothPrint extends Activity {
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;

	private BluetoothAdapter btAdapter;
	private BluetoothPrintService printService;
	private EditText contentView;
	/**
	 * Filled from MESSAGE_DEVICE_NAME. connected() posts the name before the CONNECTED state, so
	 * the title already has it.
	 */
	private String connectedDevice = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.printscreen);
		setTitle(R.string.bluetoothtitle);

		btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter == null) {
			Toast.makeText(this, R.string.no_support_bluetooth, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		contentView = (EditText) findViewById(R.id.contentprint);
		Button printButton = (Button) findViewById(R.id.buttonprint);
		printButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The service is null until Bluetooth is on, so taps before that do nothing.
				if (printService == null) {
					return;
				}
				if (printService.getState() == BluetoothChatService.STATE_CONNECTED) {
					print(contentView.getText().toString());
				} else {
					startActivityForResult(new Intent(BluetoothPrint.this, DeviceListActivity.class),
							REQUEST_CONNECT_DEVICE);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (btAdapter == null || printService != null) {
			return;
		}
		if (!btAdapter.isEnabled()) {
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
		} else {
			printService = new BluetoothPrintService(this, handler);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (printService != null) {
			printService.stop();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CONNECT_DEVICE) {
			// Example: the user taps a printer and its address comes back. connect() sets
			// CONNECTING at once, so the print bytes below go into the service's pending buffer
			// and are sent when the link is up.
			if (resultCode == Activity.RESULT_OK && data != null && printService != null) {
				String address = data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// The device list returns only addresses that passed checkBluetoothAddress.
				BluetoothDevice device = btAdapter.getRemoteDevice(address);
				printService.connect(device);
				// sent as soon as the printer is connected
				print(contentView.getText().toString());
			}
		} else if (requestCode == REQUEST_ENABLE_BT) {
			if (resultCode == Activity.RESULT_OK) {
				// The service is made only after the user switches Bluetooth on; a refusal closes
				// the screen.
				printService = new BluetoothPrintService(this, handler);
			} else {
				Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Initializes the printer, sends the text in Chinese mode as GB2312 and feeds three lines.
	 */
	private void print(String text) {
		// Empty text sends nothing, not even the init command.
		if (text.length() == 0) {
			return;
		}
		// Each part is a separate write. While CONNECTING they are queued in this order; in LISTEN
		// or NONE they are dropped.
		printService.write(PrintUtil.initPrinter());
		printService.write(PrintUtil.setPrinter(4));
		try {
			printService.write(text.getBytes("GB2312"));
		} catch (UnsupportedEncodingException e) {
			// If the platform lacks GB2312, the text is sent in the default charset.
			printService.write(text.getBytes());
		}
		// Three separate LF writes print the last line and feed paper.
		printService.write(PrintUtil.setPrinter(3));
		printService.write(PrintUtil.setPrinter(3));
		printService.write(PrintUtil.setPrinter(3));
	}

	/**
	 * Made on the main thread with the activity, so messages from the service's threads run on the
	 * UI thread. MESSAGE_READ_SCAN and MESSAGE_WRITE are ignored.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BluetoothScanView.MESSAGE_STATE_CHANGE:
				// LISTEN and NONE both show the not-connected title.
				if (msg.arg1 == BluetoothChatService.STATE_CONNECTED) {
					setTitle(getString(R.string.title_connected_to) + connectedDevice);
				} else if (msg.arg1 == BluetoothChatService.STATE_CONNECTING) {
					setTitle(R.string.title_connecting);
				} else {
					setTitle(R.string.title_not_connected);
				}
				break;
			case BluetoothScanView.MESSAGE_DEVICE_NAME:
				connectedDevice = msg.getData().getString(BluetoothScanView.DEVICE_NAME);
				break;
			case BluetoothScanView.MESSAGE_TOAST:
				Toast.makeText(BluetoothPrint.this, msg.getData().getString(BluetoothScanView.TOAST),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
