/*
 * Wraps a single shared SQLiteDatabase opened through XLocDbHelper and offers insert, query and
 * delete calls for the SMS cache, location report and cell-ID tables. getInstance(Context) builds
 * the one instance and getInstance() returns it later. Every public instance method is
 * synchronized on it, and most call openDataBase first so they reopen the connection after
 * closeDataBase. Rows become SmsItemDetail or LocItemDetail objects by reading columns by
 * position, so XLocDbHelper.onCreate's column order must match the build methods. Two trim methods
 * keep the location table to ten rows and cut the cell-ID table to 800 once it exceeds 1000.
 */
package com.welmerex.xloc.dbase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xloc.dbase.XLocDbHelper.CellIDTabItem;
import com.welmerex.xloc.dbase.XLocDbHelper.LocTabItem;
import com.welmerex.xloc.dbase.XLocDbHelper.SmsTabItem;
import com.welmerex.xloc.location.Log;
import com.welmerex.xloc.model.LocItemDetail;
import com.welmerex.xloc.model.SmsItemDetail;

import java.util.ArrayList;

public class XLocDbManager
{
	
	private XLocDbHelper mOpenHelper;
	/**
	 * Becomes null after closeDataBase; openDataBase assigns a new connection when it sees null.
	 */
	private SQLiteDatabase mDb;
	/**
	 * These strings must equal the table names in XLocDbHelper, since they go straight into
	 * queries and DROP statements.
	 */
	private String smstablename = "smscachetab";
	private String loctablename = "locationinfotab";
	private String cellidtablename = "cellidinfotab";
	
	/**
	 * Number of newest location rows that deleteLOCItemByCount keeps.
	 */
	private static final int MaxCount =10;
	/**
	 * Limit that triggers deleteCellIDItemByCount; once it is passed, the table is cut back to 80
	 * percent of this value.
	 */
	public static final int CellIDMaxCount =1000;
	
	private static XLocDbManager dbmanager;
	
	private XLocDbManager(Context context)
	{
		mOpenHelper = new XLocDbHelper(context);
		try
		{
			// If a writable connection cannot be opened, a read-only one is taken instead, so
			// later inserts may fail on it.
			mDb = mOpenHelper.getWritableDatabase();
		}
		catch (Exception e)
		{
			mDb = mOpenHelper.getReadableDatabase();
		}
		
		try {
			// Makes sure the cell-ID table exists even when the file already existed without it;
			// IF NOT EXISTS makes this do nothing otherwise.
			mOpenHelper.createCellIDTable(mDb);
		} catch (Exception e) {
		}
	}
	
	/**
	 * The first call creates the instance with the given context; later calls return that instance
	 * and ignore their argument.
	 */
	public static XLocDbManager getInstance(Context context)
	{
		if (dbmanager == null)
		{
			dbmanager = new XLocDbManager(context);
		}
		return dbmanager;
	}	
	
	/**
	 * Returns null until getInstance(Context) has been called at least once.
	 */
	public static XLocDbManager getInstance()
	{			
		return dbmanager;
	}

	/**
	 * Only acts when mDb is null, so repeated calls reuse the open connection; it uses the same
	 * writable-then-readable fallback as the constructor.
	 */
	public synchronized void openDataBase()
	{
		if (mDb == null)
		{
			try
			{
				mDb = mOpenHelper.getWritableDatabase();
			}
			catch (Exception e)
			{
				mDb = mOpenHelper.getReadableDatabase();
			}
		}
	}

	/**
	 * Nulling mDb after close is what lets the next openDataBase call reopen the file.
	 */
	public synchronized void closeDataBase()
	{
		if (mDb != null)
		{
			mDb.close();
			mDb = null;
		}
	}	
	
	/**
	 * Unlike most methods it does not call openDataBase, so nothing happens after closeDataBase; a
	 * null where clause deletes every row of the named table.
	 */
	public synchronized void clearData(String tableName)
	{
		if (mDb != null)
		{	
			if(!mDb.isOpen())
			{
				mDb = mOpenHelper.getWritableDatabase();
			}
			String whereClause =null;
			mDb.delete(tableName, whereClause, null);
		}
	}
	
	
	/**
	 * Drops only the SMS and location tables; onCreate then recreates them empty, while the
	 * cell-ID table keeps its rows because its CREATE uses IF NOT EXISTS.
	 */
	public synchronized void deleteTable()
	{	
		if (mDb != null)
		{				
			mDb.execSQL("DROP TABLE IF EXISTS "+smstablename);
					  
			mDb.execSQL("DROP TABLE IF EXISTS "+loctablename);
			
			if(mOpenHelper!=null&&mDb!=null)
			{
				mOpenHelper.onCreate(mDb);
			}
		}
	}
	
	/**
	 * Works as an upsert keyed on smssid, sequence, total and prefix: a matching row is
	 * overwritten, otherwise a new one is inserted.
	 */
	public synchronized boolean insertSMSItem(SmsItemDetail item)
	{
		ContentValues values = new ContentValues();
		values.put(SmsTabItem.smssid, item.smssid);
		values.put(SmsTabItem.sequence, item.sequence);
		values.put(SmsTabItem.total, item.total);
		values.put(SmsTabItem.prefix, item.prefix);
		values.put(SmsTabItem.content, item.content);
		// The stored update time is always the string from Utils.getCurrentDateAndTime(), never a
		// value taken from the item.
		String updatedatestr = Utils.getCurrentDateAndTime();
		values.put(SmsTabItem.updatetime, updatedatestr);
		openDataBase();
		if (mDb != null)
		{
			String whereClauses = SmsTabItem.smssid + "=?"
					+ " and " + SmsTabItem.sequence + "=?"
					+ " and " + SmsTabItem.total + "=?"
					+ " and " + SmsTabItem.prefix + "=?";
			// All keys are passed as strings; for the INTEGER columns, such as sequence 2,
			// SQLite's column affinity lets the text '2' match the stored number.
			String[] whereArgs = new String[] { String.valueOf(item.smssid), String.valueOf(item.sequence),
					String.valueOf(item.total), String.valueOf(item.prefix) };
			Cursor c = mDb.query(smstablename, null, whereClauses, whereArgs, null,
					null, null);	
			int count = c.getCount();
			c.close();
			if (count == 0)
			{	
				return mDb.insert(smstablename, null, values) != -1;
			}
			else
			{
				// Returns true when at least one existing row was rewritten.
				return mDb.update(smstablename, values, whereClauses, whereArgs)>0;
			}
		}
		return false;
	}
	
	/**
	 * Matches on smssid and prefix only, so every stored part of that message is removed; true is
	 * returned only when exactly one row was deleted, so removing three parts reports false.
	 */
	public synchronized boolean deleteSMSItem(SmsItemDetail item)
	{
		openDataBase();
		if (mDb != null)
		{
			String whereClauses = SmsTabItem.smssid + "=?"					
					+ " and " + SmsTabItem.prefix + "=?";
			String[] whereArgs = new String[] { String.valueOf(item.smssid), String.valueOf(item.prefix) };
			try
			{
				return mDb.delete(smstablename, whereClauses, whereArgs) == 1;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Rows are sorted by sequence ascending, so the parts come back in order. The result is an
	 * empty list when nothing matches and null only when no connection could be opened.
	 */
	public synchronized ArrayList<SmsItemDetail> querySMSItem(SmsItemDetail item)
	{
		openDataBase();
		if (mDb != null)
		{
			String whereClauses = SmsTabItem.smssid + "=?"
					+ " and " + SmsTabItem.total + "=?"
					+ " and " + SmsTabItem.prefix + "=?";			
			String[] whereArgs = new String[] { String.valueOf(item.smssid), String.valueOf(item.total),
					String.valueOf(item.prefix) };
			String sortOrder =SmsTabItem.sequence + " asc";
			Cursor c = mDb.query(smstablename, null, whereClauses, whereArgs, null,
					null, sortOrder);		
			ArrayList<SmsItemDetail> temp = new ArrayList<SmsItemDetail>(1);
			if (c != null)
			{
				int Count = c.getCount();
				for (int i = 0; i < Count; i++)
				{
					c.moveToPosition(i);
					SmsItemDetail app = buildAppDetail(c);
					if (app != null)
						temp.add(app);
				}
				c.close();
			}
			return temp;
		}
		return null;
	}
	
	/**
	 * Reads columns 0 to 5 by position, relying on the query asking for all columns in the order
	 * the SMS table was created.
	 */
	private SmsItemDetail buildAppDetail(Cursor c)
	{
		SmsItemDetail appdetail = null;
		if (c != null)
		{
			appdetail = new SmsItemDetail();
			appdetail.smssid = c.getString(0);
			appdetail.sequence = c.getInt(1);
			appdetail.total = c.getInt(2);
			appdetail.prefix = c.getString(3);
			appdetail.content = c.getString(4);		
			appdetail.updatetime = c.getString(5);
		
		}
		return appdetail;
	}
	
	//位置信息相关的的数据库操作
	public synchronized boolean insertLOCItem(LocItemDetail item)
	{
		// Upsert keyed on applicationid, type, reporttype and reportid; unlike the SMS insert,
		// updatetime comes from the item.
		ContentValues values = new ContentValues();
		values.put(LocTabItem.applicationid, item.applicationid);
		values.put(LocTabItem.type, item.type);
		values.put(LocTabItem.reporttype, item.reporttype);
		values.put(LocTabItem.reportid, item.reportid);		
		values.put(LocTabItem.cellid, item.cellid);
		values.put(LocTabItem.radiotype, item.radiotype);
		values.put(LocTabItem.bssid, item.bssid);
		values.put(LocTabItem.longitude, item.longitude);
		values.put(LocTabItem.latitude, item.latitude);
		values.put(LocTabItem.address,item.address);
		values.put(LocTabItem.updatetime,item.updatetime);
		values.put(LocTabItem.accuracy,item.accuracy);
		openDataBase();
		if (mDb != null)
		{
			String whereClauses = LocTabItem.applicationid + "=?"
					+ " and " + LocTabItem.type + "=?"
					+ " and " + LocTabItem.reporttype + "=?"					
					+ " and " + LocTabItem.reportid + "=?";		
			String[] whereArgs = new String[] { String.valueOf(item.applicationid), String.valueOf(item.type),
					String.valueOf(item.reporttype), String.valueOf(item.reportid) };
			
			Cursor c = mDb.query(loctablename, null, whereClauses, whereArgs, null,
					null, null);	
			int count = c.getCount();
			c.close();
			if (count == 0)
			{	
				return mDb.insert(loctablename, null, values) != -1;
			}
			else
			{
				return mDb.update(loctablename, values, whereClauses, whereArgs) > 0;
			}
			
			
		}
		return false;
	}
	

	/**
	 * Always inserts a new row without any duplicate check; locType is only used to label the log
	 * message when the insert fails.
	 */
	public synchronized boolean insertLOCItem2(LocItemDetail item,String locType)
	{
		ContentValues values = new ContentValues();
		values.put(LocTabItem.applicationid, item.applicationid);
		values.put(LocTabItem.type, item.type);
		values.put(LocTabItem.reporttype, item.reporttype);
		values.put(LocTabItem.reportid, item.reportid);		
		values.put(LocTabItem.cellid, item.cellid);
		values.put(LocTabItem.radiotype, item.radiotype);
		values.put(LocTabItem.bssid, item.bssid);
		values.put(LocTabItem.longitude, item.longitude);
		values.put(LocTabItem.latitude, item.latitude);
		values.put(LocTabItem.address,item.address);
		values.put(LocTabItem.updatetime,item.updatetime);
		values.put(LocTabItem.accuracy,item.accuracy);
		// For example, locType "cellid" with cellid "X" becomes "cellid:X" in the failure message.
		if("CellID".equalsIgnoreCase(locType)){
			locType=locType+":"+item.cellid;
		}
		openDataBase();
		if (mDb != null)
		{						
			if (mDb.insert(loctablename, null, values)== -1)
			{				
				Log.debugMessage(locType+"  插入本地数据库失败!!!  "); 
				return false;
			}
			return true;
			
		}
		return false;
	}
	
	/**
	 * True only when exactly one row with these four key values was deleted; an SQL exception
	 * yields false.
	 */
	public synchronized boolean deleteLOCItem(LocItemDetail item)
	{
		openDataBase();
		if (mDb != null)
		{
			String whereClauses = LocTabItem.applicationid + "=?"
					+ " and " + LocTabItem.type + "=?"
					+ " and " + LocTabItem.reporttype + "=?"					
					+ " and " + LocTabItem.reportid + "=?";		
			String[] whereArgs = new String[] { String.valueOf(item.applicationid), String.valueOf(item.type),
					String.valueOf(item.reporttype), String.valueOf(item.reportid) };
			
			try
			{
				return mDb.delete(loctablename, whereClauses, whereArgs) == 1;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Matches on every column except bssid, so it removes the exact rows read back by
	 * deleteLOCItemByCount.
	 */
	public synchronized boolean deleteLOCItem2(LocItemDetail item)
	{
		openDataBase();
		if (mDb != null)
		{
			String whereClauses = LocTabItem.applicationid + "=?"
					+ " and " + LocTabItem.type + "=?"
					+ " and " + LocTabItem.reporttype + "=?"					
					+ " and " + LocTabItem.cellid + "=?"		
					+ " and " + LocTabItem.radiotype + "=?"		
					+ " and " + LocTabItem.longitude + "=?"		
					+ " and " + LocTabItem.latitude + "=?"		
				    + " and " + LocTabItem.address + "=?"		
					+ " and " + LocTabItem.updatetime + "=?"		
					+ " and " + LocTabItem.reportid + "=?"		
					+ " and " + LocTabItem.accuracy + "=?";		
			String[] whereArgs = new String[] { String.valueOf(item.applicationid), String.valueOf(item.type),
					String.valueOf(item.reporttype), String.valueOf(item.cellid), String.valueOf(item.radiotype),
					String.valueOf(item.longitude), String.valueOf(item.latitude), String.valueOf(item.address),
					String.valueOf(item.updatetime), String.valueOf(item.reportid), String.valueOf(item.accuracy) };
			
			try
			{
				return mDb.delete(loctablename, whereClauses, whereArgs) == 1;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		return false;
	}
	
	/**
	 * 根据上报类型删除位置信息
	 */
	public synchronized boolean deleteByReporttype(LocItemDetail item)
	{
		openDataBase();
		if (mDb != null)
		{
			// Removes every location row with this reporttype; the return value is true only when
			// exactly one row was deleted.
			String whereClauses = LocTabItem.reporttype + "=?";
			String[] whereArgs = new String[] { String.valueOf(item.reporttype) };
			
			try
			{
				return mDb.delete(loctablename, whereClauses, whereArgs) == 1;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Filters on applicationid, reporttype and reportid and sorts by the updatetime text in
	 * descending order.
	 */
	public synchronized ArrayList<LocItemDetail> queryLOCItem(LocItemDetail item)
	{
		openDataBase();
		if (mDb != null)
		{
			String whereClauses = LocTabItem.applicationid + "=?"
					+ " and " + LocTabItem.reporttype + "=?"
					+ " and " + LocTabItem.reportid + "=?";	
			String[] whereArgs = new String[] { String.valueOf(item.applicationid),
					String.valueOf(item.reporttype), String.valueOf(item.reportid) };
			String sortOrder =LocTabItem.updatetime + " DESC";
			Cursor c = mDb.query(loctablename, null, whereClauses, whereArgs, null,
					null, sortOrder);		
			ArrayList<LocItemDetail> temp = new ArrayList<LocItemDetail>(1);
			if (c != null)
			{
				int Count = c.getCount();
				for (int i = 0; i < Count; i++)
				{
					c.moveToPosition(i);
					LocItemDetail app = buildLocDetail(c);
					if (app != null)
						temp.add(app);
				}
				c.close();
			}
			return temp;
		}
		return null;
	}

	/**
	 * Same as queryLOCItem but filtered on reporttype alone.
	 */
	public synchronized ArrayList<LocItemDetail> queryLOCItem2(LocItemDetail item)
	{
		openDataBase();
		if (mDb != null)
		{
			String whereClauses = LocTabItem.reporttype + "=?";
			String[] whereArgs = new String[] { String.valueOf(item.reporttype) };
			String sortOrder =LocTabItem.updatetime + " DESC";
			Cursor c = mDb.query(loctablename, null, whereClauses, whereArgs, null,
					null, sortOrder);		
			ArrayList<LocItemDetail> temp = new ArrayList<LocItemDetail>(1);
			if (c != null)
			{
				int Count = c.getCount();
				for (int i = 0; i < Count; i++)
				{
					c.moveToPosition(i);
					LocItemDetail app = buildLocDetail(c);
					if (app != null)
						temp.add(app);
				}
				c.close();
			}
			return temp;
		}
		return null;
	}
	/**
	 * Looks up the location report table, not the cell-ID table; queryCellIdItem serves that one.
	 */
	public synchronized ArrayList<LocItemDetail> queryByCellId(String cellid)
	{
		openDataBase();
		if (mDb != null)
		{
			String whereClauses = LocTabItem.cellid + "=?";
			String[] whereArgs = new String[] { String.valueOf(cellid) };
			String sortOrder =LocTabItem.updatetime + " DESC";
			Cursor c = mDb.query(loctablename, null, whereClauses, whereArgs, null,
					null, sortOrder);		
			ArrayList<LocItemDetail> temp = new ArrayList<LocItemDetail>(1);
			if (c != null)
			{
				int Count = c.getCount();
				for (int i = 0; i < Count; i++)
				{
					c.moveToPosition(i);
					LocItemDetail app = buildLocDetail(c);
					if (app != null)
						temp.add(app);
				}
				c.close();
			}
			return temp;
		}
		return null;
	}

	
	/**
	 * Reads columns 0 to 11 by position in the location table's creation order.
	 */
	private LocItemDetail buildLocDetail(Cursor c)
	{
		LocItemDetail appdetail = null;
		if (c != null)
		{
			appdetail = new LocItemDetail();
			appdetail.applicationid = c.getString(0);
			appdetail.type = c.getString(1);
			appdetail.reporttype = c.getInt(2);
			appdetail.reportid = c.getString(3);
			appdetail.cellid = c.getString(4);
			appdetail.radiotype = c.getString(5);
			appdetail.bssid = c.getString(6);
			appdetail.longitude = c.getString(7);
			appdetail.latitude = c.getString(8);
			appdetail.address = c.getString(9);
			appdetail.updatetime = c.getString(10);
			// A failure reading the accuracy column is caught and stored as an empty string, so
			// the row is still returned.
			try {
				appdetail.accuracy = c.getString(11);
			}  catch (Exception e) {
				appdetail.accuracy = "";
				Log.debugMessage("数据库读取位置信息失败，原因是： "+e.getMessage());
			}
		}
		return appdetail;
	}
	
	
	/**
	 * Uses mDb without calling openDataBase first. All location rows are loaded newest first by
	 * updatetime text, and every row past the first MaxCount is deleted.
	 */
	public synchronized void deleteLOCItemByCount(){
		
		String sortOrder =LocTabItem.updatetime + " DESC";
		Cursor c = mDb.query(loctablename, null, null, null, null,
				null, sortOrder);		
		ArrayList<LocItemDetail> temp = new ArrayList<LocItemDetail>(1);
		if (c != null)
		{
			int Count = c.getCount();
			for (int i = 0; i < Count; i++)
			{
				c.moveToPosition(i);
				LocItemDetail app = buildLocDetail(c);
				if (app != null)
					temp.add(app);
			}
			c.close();
		}
		int Count = 0;
		if(temp!=null){
			Count=temp.size();
		}		
		
		// Example: with 13 rows, indices 12, 11 and 10 are deleted, leaving the 10 newest.
		if(Count>MaxCount){
			// keep the newest MaxCount rows, delete the older ones starting from the last
			for(int i= (Count-1); i>=MaxCount; i--){				
					LocItemDetail item = temp.get(i);
					deleteLOCItem2(item);			
			}
		}
		
	}
	
	/**
	 * Returns 0 when the table is empty, no connection exists or the query throws; after an
	 * exception it also tries to recreate the cell-ID table.
	 */
	public synchronized int getCellIDCount(){
		int count = 0;
		   openDataBase();
			try {
				if (mDb != null) {
					String Sql = "select count(*) from " + cellidtablename;	
					Cursor c = mDb.rawQuery(Sql,null);
					if (c != null) {
						if (c.moveToFirst()) {
							count = c.getInt(0);
						}
						c.close();
					}
				}

			} catch (Exception e) {
				try {
					mOpenHelper.createCellIDTable(mDb);
				} catch (Exception e2) {
				}
				Log.debugMessage("执行查询cellid数据库总条数异常:" + e.getMessage());
			}
		
		return count;
	}
	
	
	/**
	 * Only the first row of the descending updatetime order is built, and null is returned when
	 * there is no row or the query throws.
	 */
	public synchronized LocItemDetail queryCellIdItem(String cellid)
	{
		openDataBase();
		try {
			if (mDb != null)
			{
				String whereClauses = CellIDTabItem.cellid + "=?";
				String[] whereArgs = new String[] { String.valueOf(cellid) };
				String sortOrder =CellIDTabItem.updatetime + " DESC";
				Cursor c = mDb.query(cellidtablename, null, whereClauses, whereArgs, null,
						null, sortOrder);		
				
				LocItemDetail app = null;
				if (c != null)
				{
					int Count = c.getCount();
					// only the newest row is used
					if (Count > 0)
					{
						c.moveToPosition(0);
						app = buildCellIDDetail(c);
					}
					c.close();
				}
				return app;
			}
		} catch (Exception e) {
			try {
				mOpenHelper.createCellIDTable(mDb);
			} catch (Exception e2) {
			}
			Log.debugMessage("执行查询cellid数据库任务异常:" + e.getMessage());
		}
		return null;
	}

	/**
	 * Inserts only when no row has this cellid; an existing row is left unchanged and false is
	 * returned.
	 */
	public synchronized boolean insertCellIDItem(LocItemDetail item)
	{
		ContentValues values = new ContentValues();
		values.put(CellIDTabItem.cellid, item.cellid);
		values.put(CellIDTabItem.longitude, item.longitude);
		values.put(CellIDTabItem.latitude, item.latitude);
		values.put(CellIDTabItem.address,item.address);		
		values.put(CellIDTabItem.updatetime,item.updatetime);		
		values.put(CellIDTabItem.accuracy,item.accuracy);
		openDataBase();
		try {
			if (mDb != null) {
				String whereClauses = CellIDTabItem.cellid + "=?";				
				String[] whereArgs = new String[] { String.valueOf(item.cellid) };
				Cursor c = mDb.query(cellidtablename, null, whereClauses, whereArgs, null,
						null, null);
				int count = 0;
				if(c!=null){
					count = c.getCount();
					c.close();
				}				
				if (count == 0) {
					return mDb.insert(cellidtablename, null, values) != -1;
				}
			}
		} catch (Exception e) {
			try {
				// Recreating the table after a failure means the next call can succeed when the
				// table was missing.
				mOpenHelper.createCellIDTable(mDb);
			} catch (Exception e2) {
			}
			Log.debugMessage("执行插入cellid数据库任务异常:" + e.getMessage());
		}
		
		return false;
	}
	
	/**
	 * Deletes every row with the item's cellid; because insertCellIDItem allows only one row per
	 * cellid, this is usually exactly one, which is what a true result needs.
	 */
	public synchronized boolean deleteCellIDItem(LocItemDetail item)
	{
		openDataBase();
		try {
			if (mDb != null) {
				String whereClauses = CellIDTabItem.cellid + "=?";
				String[] whereArgs = new String[] { String.valueOf(item.cellid) };
				try {
					return mDb.delete(cellidtablename, whereClauses, whereArgs) == 1;
				} catch (Exception e) {
					return false;
				}
			}
		} catch (Exception e) {
			try {
				mOpenHelper.createCellIDTable(mDb);
			} catch (Exception e2) {
			}
			Log.debugMessage("执行删除cellid数据库单条异常:" + e.getMessage());
			return false;
		}
		return false;
	}

	/**
	 * Also uses mDb without openDataBase; rows are read newest first and the oldest are deleted
	 * one cellid at a time through deleteCellIDItem.
	 */
	public synchronized void deleteCellIDItemByCount(){
		try {
			String sortOrder = CellIDTabItem.updatetime + " DESC";
			Cursor c = mDb.query(cellidtablename, null, null, null, null,
					null, sortOrder);
			ArrayList<LocItemDetail> temp = new ArrayList<LocItemDetail>(1);
			if (c != null) {
				int Count = c.getCount();
				for (int i = 0; i < Count; i++) {
					c.moveToPosition(i);
					LocItemDetail app = buildCellIDDetail(c);
					if (app != null)
						temp.add(app);
				}
				c.close();
			}
			int Count = 0;
			if (temp != null) {
				Count = temp.size();
			}

			// With CellIDMaxCount 1000 this gives 1000 - 200 = 800. For example, 1001 rows delete
			// indices 1000 down to 800, which is 201 rows, leaving the 800 newest.
			int tmp = CellIDMaxCount - (int) (CellIDMaxCount * 0.2);
			if (Count > CellIDMaxCount) {
				for (int i = (Count - 1); i >= tmp; i--) {
					LocItemDetail item = temp.get(i);
					deleteCellIDItem(item);
				}
			}
		} catch (Exception e) {
			try {
				mOpenHelper.createCellIDTable(mDb);
			} catch (Exception e2) {
			}
			Log.debugMessage("执行删除cellid数据库超过指定条数异常:" + e.getMessage());
		}
	}

	/**
	 * Reads the six cell-ID columns by position; the location-only fields of the returned
	 * LocItemDetail keep their default values.
	 */
	private LocItemDetail buildCellIDDetail(Cursor c)
	{
		LocItemDetail appdetail = null;
		if (c != null)
		{
			appdetail = new LocItemDetail();
			appdetail.cellid = c.getString(0);
			appdetail.longitude = c.getString(1);
			appdetail.latitude = c.getString(2);			
			appdetail.address = c.getString(3);			
			appdetail.updatetime = c.getString(4);
			appdetail.accuracy = c.getString(5);
		}
		return appdetail;
	}
}
