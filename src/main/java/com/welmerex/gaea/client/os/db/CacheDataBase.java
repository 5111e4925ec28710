/*
 * Manages a SQLite cache database in the app's private data directory through one static handle
 * shared by every instance. open first moves a database found at the old data/db location into
 * that directory, or creates an empty file there. It then opens the database and runs the given
 * creation SQL when sqlite_master has no cacheData entry. The query and update methods get the
 * handle through openDB on each call, and all but executeUpdate1 close it afterwards.
 */
package com.welmerex.gaea.client.os.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class CacheDataBase {

	/**
	 * Static, so all instances share one connection, while dbpath_ belongs to each instance.
	 */
	public static SQLiteDatabase mpDB;//数据库
	public String dbpath_;//数据库路径

	public void open(String dataName, String sql){
		// The path comes from the top activity's data directory, so open needs an activity to be
		// present.
		String newpath = AppActivityManager.getTopActivity().getApplicationInfo().dataDir + "/"+dataName;

		dbpath_ = newpath;
		File newdbFile = new File(newpath);
		if(!newdbFile.exists()) {		//如果新的数据库地址下没有数据库，则从老的地址copy到新地址
			String oldpath = Global.getFileRootPath()+"data/db"+"/"+dataName;
			File dbFile = new File(oldpath);
			if(dbFile.exists()) {
				// The old copy is deleted after copying, so the move happens only once.
				FileUtil.copyAllDirectory(oldpath, newpath, null);
				dbFile.delete();
			}else{
				try {
					newdbFile.createNewFile();//创建数据库文件
				} catch (IOException e) {
				}
			}
		}

		// An already-open shared handle is reused, so the creation SQL is only considered when a
		// new connection is opened.
		if(mpDB==null||!mpDB.isOpen()) {
			mpDB = SQLiteDatabase.openDatabase(dbpath_,null,SQLiteDatabase.CREATE_IF_NECESSARY);

			if(sql!=null&&sql.length()>0){
			   	String sql_ = "select count(*) xcount  from sqlite_master where tbl_name='" + "cacheData" + "'";
			   	Cursor c = mpDB.rawQuery(sql_, null);
				c.moveToFirst();
				int xcount = c.getInt(0) ;
				boolean istable = false;
				if(xcount!=0){
					istable = true;
				}
				c.close();
				// Errors from the creation SQL are ignored.
				if(!istable){
					try{
						mpDB.execSQL(sql);
					}catch (SQLException e) {

					}
				}
			}
		}
	}

	/**执行查询SQL，返回最后一行第一列的值
	 * @param sql
	 * @return
	 */
	public String executeQuery(String sql){

		mpDB=openDB();
		if(mpDB==null) return "";
		Cursor c = mpDB.rawQuery(sql, null);

		if(c.getCount()<=0){
			c.close();
			mpDB.close();
			return "";
		}
		// Only the last row's first column is returned, e.g. three rows give row three's value; no
		// rows give an empty string.
		c.moveToLast();
		String value = c.getString(0);

		c.close();
		mpDB.close();

		return value;
	}

	/**执行更新SQL
	 * @param sql
	 */
	public void executeUpdate(String sql){
		mpDB=openDB();
		if(mpDB==null) return;
		mpDB.execSQL(sql);
		mpDB.close();
	}

	/**执行更新SQL
	 * @param sql
	 * @param data
	 */
	public void executeUpdate1(String sql,String[] data){
		mpDB=openDB();
		if(mpDB==null) return;
		// Unlike executeUpdate, this leaves the handle open; data is bound to the placeholders in
		// sql.
		mpDB.execSQL(sql,data);
	}

	public synchronized SQLiteDatabase openDB(){
		SQLiteDatabase db=null;
		try{
			// It returns null when opening throws, and callers treat that as having no database.
			if(mpDB==null||!mpDB.isOpen()){
			mpDB = SQLiteDatabase.openDatabase(dbpath_,null,SQLiteDatabase.CREATE_IF_NECESSARY);}
			db=mpDB;
		}catch(Exception e){}
		return db;
	}

	public static void closeDB(){
		if (mpDB!=null&&mpDB.isOpen()) mpDB.close();
	}
}
