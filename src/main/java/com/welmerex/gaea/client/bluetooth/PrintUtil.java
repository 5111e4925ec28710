/*
 * Returns a new byte array of printer command bytes on each call, for the caller to pass to the
 * link's write, so callers may keep or change it. It also offers a string replace that keeps null.
 */
package com.welmerex.gaea.client.bluetooth;

/**
 * Command bytes of the Bluetooth receipt printer (ESC/POS).
 */
public class PrintUtil {

	/** ESC @: initializes the printer (clears its buffer and modes). */
	public static byte[] initPrinter() {
		return new byte[] { 0x1B, 0x40 };
	}

	/** ESC ! 0: back to the normal character size and style. */
	public static byte[] resetPrinter() {
		return new byte[] { 0x1B, 0x21, 0x00 };
	}

	/**
	 * 3: LF, prints the line and feeds one line; 4: FS &amp;, Chinese character mode, for text
	 * sent as GB2312. Any other command gives no bytes.
	 */
	public static byte[] setPrinter(int command) {
		switch (command) {
		case 3:
			return new byte[] { 0x0A };
		case 4:
			return new byte[] { 0x1C, 0x26 };
		default:
			// Unknown codes give an empty array; writing it sends no bytes.
			return new byte[0];
		}
	}

	/** src with every from replaced by to; null stays null. */
	public static String RepString(String src, String from, String to) {
		if (src == null) {
			return null;
		}
		// Replaces literal text, not a regular expression.
		return src.replace(from, to);
	}
}
