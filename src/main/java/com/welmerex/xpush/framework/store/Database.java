/*
 * Wraps a local SQLite file of push data. avaible prepares the database file, the xpush,
 * xpush/docs and xpush/channels folders, and the message, app-to-channel and cookie tables, then
 * adds later columns through the two addTableField overloads. update runs a write statement, and
 * query and querys run reads that return each row as an array of column strings. Each public
 * method opens its own SDSQLiteOpenHelper and closes it in a finally block, so no connection is
 * held between calls. The other methods rely on tables that only avaible creates.
 */
package com.welmerex.xpush.framework.store;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welmerex.gaea.client.os.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Database {
	private final static String DATABASE_NAME="pushdata.db";
	private final static int DATABASE_VERSION = 1;


	/**
	 * Returns true when every setup step succeeded. Any exception from file creation or the CREATE
	 * statements is logged and gives false, while failures in the column additions are caught
	 * inside addTableField and do not change the result.
	 */
	public boolean avaible() {
		SDSQLiteOpenHelper db = null;
		try {
			String sPath = Global.getFileRootPath_() + "data/db" + "/" + DATABASE_NAME;
			
			File file = new File(sPath);
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				db = new SDSQLiteOpenHelper(DATABASE_NAME, null, DATABASE_VERSION);

				// mkdir creates a single level, so xpush must exist before xpush/docs and
				// xpush/channels are made.
				File f=new File(Global.getFileRootPath()+"xpush");
				if(!f.exists())
				    f.mkdir();
				     
				    f=new File(Global.getFileRootPath()+"xpush/docs");
				    if(!f.exists())
				     f.mkdir();
				    
				    f=new File(Global.getFileRootPath()+"xpush/channels");
				    if(!f.exists())
				     f.mkdir();
				    
				String sql= "CREATE TABLE IF NOT EXISTS t_messageinfo (appid TEXT  NOT NULL, " +
				"title TEXT ,cookie TEXT,id INTEGER  NOT NULL PRIMARY KEY" +
				" AUTOINCREMENT,messageinfo TEXT) ;";
				db.getWritableDatabase().execSQL(sql);
				
				sql= "CREATE TABLE IF NOT EXISTS t_apptochannel (appid TEXT  NOT NULL, " +
				"channelid TEXT) ;";
				db.getWritableDatabase().execSQL(sql);
				
				sql= "CREATE TABLE IF NOT EXISTS t_pushcookie (cookie TEXT  NOT NULL);";;
				db.getWritableDatabase().execSQL(sql);
				
				// The t_messageinfo columns go in one batch, while cookietime goes through the
				// single-statement overload so its failure cannot skip the others.
				addTableField(db);	
				sql= "alter TABLE t_pushcookie add cookietime INTEGER";
				addTableField(db,sql);	
			} catch (Exception e) {
				Log.e("Database", "check database fail", e);
				return false;
			}
			return true;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Returns 0 after the statement runs, or -1 when no writable database is available or
	 * execution throws. A null param becomes an empty array so statements without placeholders
	 * still work.
	 */
	public int update(String sql, Object[] param) {
		if (param == null) {
			param = new Object[0];
		}

		SDSQLiteOpenHelper db = null;
		try {
			db = new SDSQLiteOpenHelper(DATABASE_NAME, null, DATABASE_VERSION);
			SQLiteDatabase sdb = db.getWritableDatabase();
			if (sdb == null) {
				return -1;
			}
			sdb.execSQL(sql, param);
		} catch (Exception e) {
			Log.e("database", "update database fail,sql=" + sql, e);
			return -1;
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return 0;
	}
	
	/**
	 * Returns the first row, or null both when the query fails and when it yields no rows, so
	 * callers cannot tell these cases apart.
	 */
	public String[] query(String sql, String[] param) {
		List<String[]> alist = querys(sql, param == null ? new String[0]
				: param, 1);
		return alist == null ? null : (alist.isEmpty() ? null : alist.get(0));
	}
	public List<String[]> querys(String sql, String[] param) {
		return querys(sql, param, 500);
	}
	/**
	 * An empty result leaves the cursor after the last row at once, so the loop is skipped and an
	 * empty list, not null, is returned; null means the query threw.
	 */
	public List<String[]> querys(String sql, String[] param, int topmost) {
		if (param == null) {
			param = new String[0];
		}

		SDSQLiteOpenHelper db = null;
		try {
			db = new SDSQLiteOpenHelper(DATABASE_NAME, null, DATABASE_VERSION);
			SQLiteDatabase reader = db.getReadableDatabase();

			Cursor cs = reader.rawQuery(sql, param);
			cs.moveToFirst();

			int cols = cs.getColumnCount();
			List<String[]> alist = new ArrayList<String[]>(cs.getCount());

			String[] vs = null;
			while (!cs.isAfterLast()) {
				vs = new String[cols];
				for (int i = 0; i < cols; i++) {
					vs[i] = cs.getString(i);
				}

				alist.add(vs);

				cs.moveToNext();

			}
			cs.close();

			return alist;
		} catch (Exception e) {
			Log.e("database", "query database fail, sql=" + sql, e);
			return null;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		
	}
	// Columns that already exist make the ALTER fail; the error is only logged.
	private void addTableField(SDSQLiteOpenHelper sdo){
		String sql;
		try {
			// The statements run in this order inside one try block, so the first failure stops
			// every later column from being added.
			sql= "alter TABLE t_messageinfo add pushid TEXT";
			sdo.getWritableDatabase().execSQL(sql);
			sql= "alter TABLE t_messageinfo add doctype TEXT";
			sdo.getWritableDatabase().execSQL(sql);
			sql= "alter TABLE t_messageinfo add docid TEXT";
			sdo.getWritableDatabase().execSQL(sql);
			sql= "alter TABLE t_messageinfo add updated TEXT";
			sdo.getWritableDatabase().execSQL(sql);
			sql= "alter TABLE t_messageinfo add channel TEXT";
			sdo.getWritableDatabase().execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}private void addTableField(SDSQLiteOpenHelper sdo,String sql){
		try {
			sdo.getWritableDatabase().execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
}
