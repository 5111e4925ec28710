/*
 * Adds nothing to BluetoothChatService; the print screen gets its own type for the same serial
 * link, states and handler messages.
 */
package com.welmerex.gaea.client.bluetooth;

import android.content.Context;
import android.os.Handler;

/**
 * The link to a Bluetooth (SPP) printer: the serial link of BluetoothChatService, to which the
 * page writes the printer's command bytes (PrintUtil) and the text.
 */
public class BluetoothPrintService extends BluetoothChatService {

	public BluetoothPrintService(Context context, Handler handler) {
		super(context, handler);
	}
}
