package com.welmerex.xpush.framework.store;

import android.database.sqlite.SQLiteDatabase;

import com.welmerex.gaea.client.os.Global;

import java.io.File;

/**
 * Opens a push database file under the storage root (data/db/&lt;name&gt;) rather than in the app's
 * private folder, and creates the push tables the managers query: t_channel, t_subscription,
 * t_syspara and t_document. Database.avaible() makes t_messageinfo, t_apptochannel and
 * t_pushcookie itself when the push service starts.
 */
public class SDSQLiteOpenHelper {
	private final String name;
	private final SQLiteDatabase.CursorFactory factory;
	private final int version;
	private SQLiteDatabase database;

	public SDSQLiteOpenHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
		this.name = name;
		this.factory = factory;
		this.version = version;
	}

	public synchronized SQLiteDatabase getWritableDatabase() {
		if (database != null && database.isOpen()) {
			return database;
		}
		File file = new File(Global.getFileRootPath() + "data/db/" + name);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file.getPath(), factory);
		try {
			if (db.getVersion() != version) {
				db.beginTransaction();
				try {
					onCreate(db);
					db.setVersion(version);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		} catch (RuntimeException e) {
			db.close();
			throw e;
		}
		database = db;
		return db;
	}

	/**
	 * The tables may have to be created on first use, so the same handle as for writing is
	 * returned.
	 */
	public synchronized SQLiteDatabase getReadableDatabase() {
		return getWritableDatabase();
	}

	public synchronized void close() {
		if (database != null && database.isOpen()) {
			database.close();
		}
		database = null;
	}

	private void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS t_channel (channelid TEXT, name TEXT, logofile TEXT, params TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS t_subscription (channelid TEXT, sub_params TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS t_syspara (maxdocid INTEGER);");
		db.execSQL("CREATE TABLE IF NOT EXISTS t_document (doc_id TEXT, channelid TEXT, title TEXT, updated TEXT, "
				+ "summary TEXT, attachment_cnt INTEGER, readed INTEGER, doc_type TEXT);");
	}
}
