/*
 * Serves the queries of the phone code under test from static lists that a test fills, with one
 * class registered under several authorities. query picks its table by authority plus path and
 * builds a MatrixCursor from the matching rows. insert only records a new preferred APN, and
 * delete only removes contacts by name. All instances share the static lists, and this class never
 * empties them.
 */
package com.welmerex.gaea.client;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Stand-ins for the phone's own providers, which the host does not have: contacts (read through
 * ContactsContract, deleted through the old Contacts people table), the call log, the APN table
 * and the media store a camera app writes its photo to. Rows are plain lists the test fills.
 */
public class PhoneProviders extends ContentProvider {

	/** Contacts: id, name, number, number type (1 home, 2 mobile), email, address. */
	public static final List<String[]> contacts = new ArrayList<>();
	/** Call log: number, name, date (ms), type (1 in, 2 out, 3 missed), duration (s). */
	public static final List<String[]> calls = new ArrayList<>();
	/** APNs: id, apn, type; and the id of the preferred one. */
	public static final List<String[]> apns = new ArrayList<>();
	/**
	 * Compared with the id column of the APN rows; null matches none.
	 */
	public static String preferredApn;
	/** The file the camera app wrote the last photo to. */
	public static String photo;

	/** Registers the stand-ins under the authorities the code uses. */
	public static void install() {
		for (String authority : new String[] { "com.android.contacts", "contacts", "call_log", "telephony", "media" }) {
			// Each call registers a new instance, but all of them read and write the same static
			// lists.
			Robolectric.setupContentProvider(PhoneProviders.class, authority);
		}
	}

	@Override
	public boolean onCreate() {
		// Nothing to set up: the data lives in the static fields.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		String path = uri.getAuthority() + uri.getPath();
		switch (path) {
		case "com.android.contacts/contacts": {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number" });
			for (String[] r : contacts) {
				// has_phone_number is 0 for a contact without a number and 1 otherwise.
				c.addRow(new Object[] { r[0], r[1], r[2] == null ? "0" : "1" });
			}
			return c;
		}
		case "com.android.contacts/data/phones":
		case "com.android.contacts/data/emails":
		case "com.android.contacts/data/postals": {
			MatrixCursor c = new MatrixCursor(new String[] { "data1", "data2" });
			for (String[] r : contacts) {
				// The selection text is ignored and the contact id is taken from the first
				// argument, so a caller must pass it there.
				if (r[0].equals(args[0])) {
					if (path.endsWith("phones") && r[2] != null) {
						// Phones take their type from the row, while emails and postals always
						// report type 1. For Ann the three queries give 111/2, the email/1 and Elm
						// St/1; for Bob only 222/1.
						c.addRow(new Object[] { r[2], r[3] });
					} else if (path.endsWith("emails") && r[4] != null) {
						c.addRow(new Object[] { r[4], "1" });
					} else if (path.endsWith("postals") && r[5] != null) {
						c.addRow(new Object[] { r[5], "1" });
					}
				}
			}
			return c;
		}
		case "call_log/calls": {
			MatrixCursor c = new MatrixCursor(new String[] { "number", "name", "date", "type", "duration" });
			for (String[] r : calls) {
				// Spaces are dropped and only an exact type filter matches: type = 2 selects the
				// two out calls, while any other selection returns nothing.
				if (selection == null || selection.replace(" ", "").equals("type=" + r[3])) {
					c.addRow(r);
				}
			}
			return c;
		}
		case "telephony/carriers":
		case "telephony/carriers/preferapn": {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "apn", "type" });
			for (String[] r : apns) {
				// carriers lists every APN; preferapn keeps only the row whose id equals
				// preferredApn.
				if (path.endsWith("carriers") || r[0].equals(preferredApn)) {
					c.addRow(r);
				}
			}
			return c;
		}
		default: // the media store's photo row: its file is in column 1
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data" });
			// Whatever photo holds goes into _data, null if it was never set.
			c.addRow(new Object[] { 1, photo });
			return c;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uri.getPath().endsWith("preferapn")) {
			// The preferred APN becomes the apn_id value the caller wrote.
			preferredApn = values.getAsString("apn_id");
		}
		// Every insert reports id 1, whatever the table.
		return Uri.withAppendedPath(uri, "1");
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int n = 0;
		// Only a name=? delete on the old contacts authority removes rows; every other delete
		// removes none and returns 0.
		if ("contacts".equals(uri.getAuthority()) && "name=?".equals(selection)) {
			// Walking from the end keeps indices valid while rows are removed, so every row with
			// the name goes and n counts them.
			for (int i = contacts.size() - 1; i >= 0; i--) {
				if (contacts.get(i)[1].equals(args[0])) {
					contacts.remove(i);
					n++;
				}
			}
		}
		return n;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// Updates change nothing and report no rows.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
