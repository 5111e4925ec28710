/*
 * Defines the SQLite schema for a local database file holding three tables: an SMS cache, location
 * reports and cell-ID positions. SQLiteOpenHelper calls onCreate when the file is first made and
 * onUpgrade when DATABASE_VERSION rises above the stored version. onUpgrade drops every table and
 * rebuilds it through onCreate. The nested classes only carry the column-name constants, which
 * XLocDbManager uses both to build rows and to write its where clauses.
 */
package com.welmerex.xloc.dbase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class XLocDbHelper extends SQLiteOpenHelper
{
	
// 数据库名称
	private static final String DATABASE_NAME = "xdoc.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing file, which throws
	 * away all stored rows.
	 */
	private static final int DATABASE_VERSION = 1;		
	/**
	 * XLocDbManager keeps its own copies of these three table names as plain strings, so a rename
	 * here must be made there too.
	 */
	private static final String SMS_TABLE_NAME = "smscachetab";	
	private static final String LOC_TABLE_NAME = "locationinfotab";
	private static final String CELLID_TABLE_NAME = "cellidinfotab";
	
	
    /**
     * Package-private, so only code in this package can build the helper; the null argument
     * selects the default cursor factory.
     */
    XLocDbHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
	    
	/**
	 * Every statement uses IF NOT EXISTS, so onUpgrade and XLocDbManager.deleteTable can call this
	 * again without failing on a table that is still there. The column order in each statement is
	 * the position order that XLocDbManager's build methods read back by index, so new columns
	 * must go at the end.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{	
	    // 构建创建数据表的语句 
	    db.execSQL("CREATE TABLE  IF NOT EXISTS "+SMS_TABLE_NAME+" ("
	      +SmsTabItem.smssid + " TEXT ,"
	      +SmsTabItem.sequence+ " INTEGER,"
	      +SmsTabItem.total+ " INTEGER,"
	      +SmsTabItem.prefix+ " TEXT ,"
	      +SmsTabItem.content+ " TEXT ,"
	      +SmsTabItem.updatetime+ " TEXT);");
	    
	 // 构建创建数据表的语句 			
	    db.execSQL("CREATE TABLE  IF NOT EXISTS "+LOC_TABLE_NAME+" ("
	      +LocTabItem.applicationid + " TEXT ,"
	      +LocTabItem.type+ " TEXT ,"
	      +LocTabItem.reporttype+ " INTEGER ,"
	      +LocTabItem.reportid+ " TEXT ,"
	      +LocTabItem.cellid+ " TEXT ,"
	  	  +LocTabItem.radiotype+ " TEXT ,"
	  	  +LocTabItem.bssid+ " TEXT ,"
	  	  +LocTabItem.longitude+ " TEXT ,"
	  	  +LocTabItem.latitude + " TEXT ,"
	  	  +LocTabItem.address+ " TEXT ,"
	  	  +LocTabItem.updatetime+ " TEXT ,"	  
	  	  +LocTabItem.accuracy + " TEXT);");	
	    
	    
	    // 构建创建数据表的语句 
	    db.execSQL("CREATE TABLE  IF NOT EXISTS "+CELLID_TABLE_NAME+" ("
	      +CellIDTabItem.cellid + " TEXT ,"
	      +CellIDTabItem.longitude+ " TEXT ,"
	      +CellIDTabItem.latitude+ " TEXT ,"
	      +CellIDTabItem.address+ " TEXT ,"	      
	      +CellIDTabItem.updatetime + " TEXT ,"
		  +CellIDTabItem.accuracy + " TEXT);"); 	
	}
	
	/**
	 * Runs the same cell-ID table statement as onCreate so callers can recreate that table on its
	 * own after a failed query. A null db is ignored and any SQL exception is swallowed, so the
	 * method never throws.
	 */
	public void createCellIDTable(SQLiteDatabase db){
		if(db!=null){
			try{
			db.execSQL("CREATE TABLE  IF NOT EXISTS "+CELLID_TABLE_NAME+" ("
		      +CellIDTabItem.cellid + " TEXT ,"
		      +CellIDTabItem.longitude+ " TEXT ,"
		      +CellIDTabItem.latitude+ " TEXT ,"
		      +CellIDTabItem.address+ " TEXT ,"	      
		      +CellIDTabItem.updatetime + " TEXT ,"
			  +CellIDTabItem.accuracy + " TEXT);");
			}catch (Exception e) {
				
			} 	
		}
	}
	

	/**
	 * Ignores both version numbers: every table is dropped and rebuilt empty, so any stored data
	 * is lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL("DROP TABLE IF EXISTS "+SMS_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+LOC_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+CELLID_TABLE_NAME);
		onCreate(db);
	}
	
	
	/**
	 * Column names for the SMS cache table; the private constructor means the class is only a
	 * holder for constants.
	 */
	public static final class SmsTabItem implements BaseColumns
    {
		
		private SmsTabItem()
		{
		
        };
        
      /**
        * 短信编号列
        * <P>Type: TEXT</P>
        */
       public static final String smssid = "smssid";

       /**
        * 短信序号列
        * <P>Type: INTEGER</P>
        */
       public static final String sequence = "sequence";

       /**
        * 短信总数列
        * <P>Type: INTEGER</P>
        */
       public static final String total = "total";	       

       /**
        * 接收短信地址列
        * <P>Type: TEXT</P>
        */
       public static final String prefix = "prefix";	      	
       
      /**
       * 短信内容列
       * <P>Type: TEXT</P>
       */
      public static final String content = "content";
	
      /**
       * 接收时间列
       * <P>Type: TEXT</P>
       */
      public static final String updatetime = "updatetime";
		
	
    }
	
	/**
	 * Column names for the location report table; the TEXT and INTEGER types noted below match
	 * onCreate.
	 */
	public static final class LocTabItem implements BaseColumns
    {
		
		private LocTabItem()
		{
		
        };
        
      /**
        * 应用ID列
        * <P>Type: TEXT</P>
        */
       public static final String applicationid = "applicationid";

       /**
        * 上报消息类型
        * <P>Type: TEXT</P>
        */
       public static final String type = "type";

       /**
        * reporttype标识上报位置的方式
        * <P>Type: INTEGER</P>
        */
       public static final String reporttype = "reporttype";	  
       
       /**
        * 位置信息消息的ID
        * <P>Type: TEXT</P>
        */
       public static final String reportid = "reportid";	      	
       
      /**
       * 运营商及小区ID
       * <P>Type: TEXT</P>
       */
      public static final String cellid = "cellid";
	
      /**
       * 手机模块类型
       * <P>Type: TEXT</P>
       */
      public static final String radiotype = "radiotype";
      
      /**
       * BSSID
       * <P>Type: TEXT</P>
       */
      public static final String bssid = "bssid";
      
      /**
       * 经度
       * <P>Type: TEXT</P>
       */
      public static final String longitude = "longitude";
      
      /**
       * 纬度
       * <P>Type: TEXT</P>
       */
      public static final String latitude = "latitude";

      /**
       * 地理位置描述
       * <P>Type: TEXT</P>
       */
      public static final String address = "address";
      
	
      /**
       * 接收时间列
       * <P>Type: TEXT</P>
       */
      public static final String updatetime = "updatetime";
      
      /**
       * 地址精度
       * <P>Type: TEXT</P>
       */
      public static final String accuracy = "accuracy";
 
		
	
    }

	/**
	 * Column names for the cell-ID table, which stores one position per cell ID together with its
	 * update time and accuracy.
	 */
	public static final class CellIDTabItem implements BaseColumns
    {
		
		private CellIDTabItem()
		{
		
        };
        
      /**
        * cellid列
        * <P>Type: TEXT</P>
        */
       public static final String cellid = "cellid";

      /**
       * 经度
       * <P>Type: TEXT</P>
       */
      public static final String longitude = "longitude";
      
      /**
       * 纬度
       * <P>Type: TEXT</P>
       */
      public static final String latitude = "latitude";

      /**
       * 地理位置描述
       * <P>Type: TEXT</P>
       */
      public static final String address = "address";
      
	
      /**
       * 接收时间列
       * <P>Type: TEXT</P>
       */
      public static final String updatetime = "updatetime";
      
      /**
       * 地址精度
       * <P>Type: TEXT</P>
       */
      public static final String accuracy = "accuracy";
 
		
	
    }
	
}
