/*
 * Picker screen. One list is filled from the bonded devices at creation, the other from
 * ACTION_FOUND broadcasts after the scan button is pressed. Each row is the device name, a newline
 * and the address, and a tap parses the address back out of the row's text. The receiver is
 * registered in onCreate and unregistered in onDestroy, which also stops any discovery.
 */
package com.welmerex.gaea.client.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.R;

import java.util.Set;

/**
 * Lists the paired Bluetooth devices and, after a scan, the devices found nearby. A tap returns
 * RESULT_OK with the device's address in EXTRA_DEVICE_ADDRESS. The printer picker's extras
 * isCtrlPrinter and content come back as isCtrlP and mycontent, the names the page reads.
 */
public class DeviceListActivity extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter btAdapter;
	private ArrayAdapter<String> newDevices;
	/**
	 * Guards the unregister in onDestroy, because the finish taken when there is no Bluetooth
	 * returns before the receiver is registered.
	 */
	private boolean receiverRegistered;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		// Set first, so leaving without a tap reports a cancel.
		setResult(Activity.RESULT_CANCELED);

		btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter == null) {
			Toast.makeText(this, R.string.no_support_bluetooth, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		Button scanButton = (Button) findViewById(R.id.button_scan);
		scanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doDiscovery();
				// The button hides after one press, so a scan starts at most once per screen.
				v.setVisibility(View.GONE);
			}
		});

		ArrayAdapter<String> pairedDevices = new ArrayAdapter<String>(this, R.layout.device_name);
		newDevices = new ArrayAdapter<String>(this, R.layout.device_name);

		ListView pairedList = (ListView) findViewById(R.id.paired_devices);
		pairedList.setAdapter(pairedDevices);
		pairedList.setOnItemClickListener(deviceClick);

		ListView newList = (ListView) findViewById(R.id.new_devices);
		newList.setAdapter(newDevices);
		newList.setOnItemClickListener(deviceClick);

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// The overload with the flag needs API level 33 or later. It keeps the receiver closed to
		// broadcasts from other apps.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		receiverRegistered = true;

		// Without the permission this throws; the list then shows the none-paired text.
		Set<BluetoothDevice> bonded = null;
		try {
			bonded = btAdapter.getBondedDevices();
		} catch (SecurityException e) {
		}
		if (bonded != null && bonded.size() > 0) {
			findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
			for (BluetoothDevice device : bonded) {
				pairedDevices.add(label(device));
			}
		} else {
			pairedDevices.add(getResources().getText(R.string.none_paired).toString());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (btAdapter != null) {
			try {
				btAdapter.cancelDiscovery();
			} catch (SecurityException e) {
			}
		}
		if (receiverRegistered) {
			unregisterReceiver(receiver);
			receiverRegistered = false;
		}
	}

	/**
	 * A missing or hidden name gives an empty first line, so the row still ends with the address.
	 */
	private static String label(BluetoothDevice device) {
		String name = null;
		try {
			name = device.getName();
		} catch (SecurityException e) {
		}
		return (name != null ? name : "") + "\n" + device.getAddress();
	}

	private void doDiscovery() {
		setTitle(R.string.scanning);
		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
		try {
			if (btAdapter.isDiscovering()) {
				btAdapter.cancelDiscovery();
			}
			btAdapter.startDiscovery();
		} catch (SecurityException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private final AdapterView.OnItemClickListener deviceClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			String info = ((TextView) v).getText().toString();
			// An address is 17 characters (six hex pairs and five colons) and always ends a device
			// row. Example: the name P1 gives a 20-character row, and substring(3) yields the
			// address.
			if (info.length() < 17) {
				return; // the "none" line
			}
			String address = info.substring(info.length() - 17);
			// This check skips a filler row long enough to pass the length test.
			if (!BluetoothAdapter.checkBluetoothAddress(address)) {
				return;
			}
			try {
				btAdapter.cancelDiscovery();
			} catch (SecurityException e) {
			}
			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
			// The caller's extras come back under other names: isCtrlPrinter defaults to false,
			// and content is null when absent.
			intent.putExtra("isCtrlP", getIntent().getBooleanExtra("isCtrlPrinter", false));
			intent.putExtra("mycontent", getIntent().getStringExtra("content"));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Bonded devices are already in the paired list, so they are skipped. getPosition
			// keeps a device reported twice during a scan to one row.
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device == null) {
					return;
				}
				int bond = BluetoothDevice.BOND_NONE;
				try {
					bond = device.getBondState();
				} catch (SecurityException e) {
				}
				String label = label(device);
				if (bond != BluetoothDevice.BOND_BONDED && newDevices.getPosition(label) < 0) {
					newDevices.add(label);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// If nothing was found, the filler row is added; a tap on it is skipped unless its
				// text ends in a valid address.
				setTitle(R.string.select_device);
				if (newDevices.getCount() == 0) {
					newDevices.add(getResources().getText(R.string.none_found).toString());
				}
			}
		}
	};
}
