/*
 * Maps image URLs to cached files through ImgInfoCacheTab rows of url, file path and update time,
 * kept in the system database. insertDataBase trims the cache before adding a row, and
 * getCacheFilePath returns a hit only while the file still exists, deleting the row otherwise.
 * checkFiles first prunes rows and files older than the configured number of days, then deletes
 * files in the cache folder that no row references. Every query result is read from index 1
 * onward, with columns taken by the fixed indexes below.
 */
package com.welmerex.gaea.client.manager;

import android.app.Activity;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.mng.DataBaseManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.SettingInfo;
import com.welmerex.gaea.client.os.db.BasicDataBase;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ImgCacheManager{
	/**
	 * Column positions of url, file path and update time within each result row.
	 */
	private static final int OPENFILECACHEURL = 1;
	private static final int OPENFILECACHEFILEPATH = 2;
	private static final int OPENFILECACHEUPDATETIME = 3;
	
	private static ImgCacheManager opInstance_ = null;
    private BasicDataBase sysDb_;
    /**
     * Changed only in createTable, so the limit stays 100 when createTableIfNoExist finds the
     * table already present.
     */
    private static int CACHE_COUNT = 100;
    
    /**
     * A null database leaves sysDb_ null.
     */
    public ImgCacheManager(BasicDataBase sysDb) {
        if(sysDb != null){
        	sysDb_ = sysDb;
        }
    }

    /**
     * The first caller's database wins; later calls to either overload return the same instance
     * and ignore their argument.
     */
    public static ImgCacheManager getInstance() {
        if (opInstance_ == null) {
        	opInstance_ = new ImgCacheManager(DataBaseManager.getInstance().getSysDb());
        }
        return opInstance_;
    }
    
    public static ImgCacheManager getInstance(BasicDataBase sysDb) {
        if (opInstance_ == null) {
        	opInstance_ = new ImgCacheManager(sysDb);
        }
        return opInstance_;
    }
    
    public void createTableIfNoExist(){
		if (!sysDb_.isTableExist("ImgInfoCacheTab")) {
			createTable();
		}
    }
    
    public void createTable(){
    	Activity context = AppActivityManager.getTopActivity();
		String sql = FileUtil.getFileInputString("/sys/createimagecachetable.sql", context);
		// An unparsable resource value keeps the current limit.
		CACHE_COUNT = Utils.parseToInt(context.getResources().getString(R.string.cache_img_num), CACHE_COUNT);
		sysDb_.executeUpdate(sql);
	}
    
    /**
     * The table is recreated from the same script, but the limit is not read again.
     */
    public void dropTable(){
        String sql = "drop table ImgInfoCacheTab";
        sysDb_.executeUpdate(sql);
        
        Activity context = AppActivityManager.getTopActivity();
        sql = FileUtil.getFileInputString("/sys/createimagecachetable.sql",context);
        sysDb_.executeUpdate(sql);
    }
    
    boolean checkCacheDirectory(){
        File cacheDir = new File(EventObj.IMG_CACHEDIR);
        if(!cacheDir.exists()){
            cacheDir.mkdirs();
        }
        // Always returns true, whether the folder existed or was just created.
        return true;
    }
    
    /**
     * 清除没有被引用到的文件。
     */
    public void checkFiles(){
        checkCacheDirectory();
        SettingInfo set = Global.getOaSetInfo();
    	// Pruning by age runs first, so its deleted rows no longer protect their files in the scan
    	// below.
    	deleteDataByTime(set.saveCacheDays_);
        File fi = new File(EventObj.IMG_CACHEDIR);
        if(fi.exists()){
            ArrayList<File> list = new ArrayList<File>();
            FileUtil.listFiles(EventObj.IMG_CACHEDIR,list);
            ArrayList<OpenFileDataInfo> cachelist = getAllCacheDatas();
            for(int i = 0; i < list.size(); i ++){
                File f = list.get(i);
                if(f.isDirectory())continue;
                boolean isFind = false;
                for(int j = 0; j < cachelist.size(); j ++){
                    OpenFileDataInfo info = cachelist.get(j);
                    // Paths must match as exact strings, so a stored path in any other form leaves
                    // its file unmatched and the file is deleted.
                    if(f.getPath().equals(info.path_)){
                        isFind = true;
                        break;
                    }
                }
                if(isFind == false)
                {
                    if(f.exists())
                        f.delete();          
                }
            }       
        }  
    }
    
    //按照天数清理图片缓存
    public void deleteDataByTime(String day) {
    	int dayCount = 0;
    	try {
    		// A day value that cannot be parsed becomes 0, which clears the whole cache.
    		dayCount = Integer.parseInt(day);
    	}catch (Exception e) {
		}
    	if(dayCount < 0){
    		return ;
    	}else if(dayCount == 0){
    		// A day value of 0 keeps no entries.
    		deleteDataByCount(0);
    		return ;
    	}
    	
    	// The 24L keeps the math in long: 30 days is 2,592,000,000 ms, which is beyond the int
    	// range.
    	long systime = System.currentTimeMillis() - dayCount*24L*60*60*1000;
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt = new Date(systime);
		String dateString = sdf.format(dt);
		
		ArrayList<OpenFileDataInfo> caches = new ArrayList<OpenFileDataInfo>(0);
		StringBuffer s = new StringBuffer();
		s.append("select * from ").append("ImgInfoCacheTab").append(" where "); 
		// The zero-padded yyyy-MM-dd HH:mm:ss form sorts as text in time order, so a plain string
		// comparison finds older rows.
		s.append("updatetime").append(" < ").append("'" + dateString + "'").append("; ");
	    String sql = s.toString();
	    ArrayList<String[]> list = sysDb_.executeQuery(sql);
	    if(list == null || list.size() <= 1) {
	        return ;
	    }
	    // Row 0 of the result is skipped, and rows without a path are ignored.
	    for(int i = 1; i < list.size(); i ++){
	    	String[] item = list.get(i);
	    	String path = getValueByIndex(item,OPENFILECACHEFILEPATH);
	    	if(path == null)continue;
	    	OpenFileDataInfo data = new OpenFileDataInfo();
	    	data.path_ = path;
	    	data.url_ = getValueByIndex(item,OPENFILECACHEURL);
	    	data.updatetime_ = getValueByIndex(item, OPENFILECACHEUPDATETIME);
	    	caches.add(data);
	    }
	    for(int i =  caches.size() - 1; i >= 0; i --){
    		OpenFileDataInfo data = caches.get(i);
    		File fi = new File(data.path_);
    		if(fi.exists()){
    			fi.delete();
    		}
    		// Each row is deleted by its url, which also removes any other rows with the same url.
    		sql = getSQLDeleteScript(data.url_);
    		sysDb_.executeUpdate(sql);
    	}
	}
    
    public OpenFileDataInfo getCacheFilePath(String url){
    	String sql = getSQLQueryScript(url);
    	ArrayList<String[]> list = sysDb_.executeQuery(sql);
    	if(list == null || list.size() <= 1){
    		return null;
    	}
    	// Only the first matching row is used.
    	String[] item = list.get(1);
    	String path = getValueByIndex(item,OPENFILECACHEFILEPATH);
    	if(path == null)return null;
    	File fi = new File(path);
    	if(fi.exists()){
    		OpenFileDataInfo data = new OpenFileDataInfo();
    		data.path_ = path;
    		data.url_ = getValueByIndex(item,OPENFILECACHEURL);
    		data.updatetime_ = getValueByIndex(item, OPENFILECACHEUPDATETIME);
    		return data;
    	}else{
    		// A row whose file has gone is deleted, so the next lookup misses at once.
    		sql = getSQLDeleteScript(url);
    		sysDb_.executeUpdate(sql);
    	}
    	return null;
    }

    public void insertDataBase(String url,String path){
        // Trimming first leaves at most CACHE_COUNT listed rows, and this insert then adds one
        // more.
        deleteDataByCount(CACHE_COUNT);
        long systime =  System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt = new Date(systime);
        String date = sdf.format(dt);
        StringBuffer tmpSql = new StringBuffer(100);
        tmpSql.append("insert into " + "ImgInfoCacheTab");
        tmpSql.append("(").append("url").append(",");
        tmpSql.append("cachefilename").append(",");
        tmpSql.append("updatetime");
        tmpSql.append(") values(");
        tmpSql.append('\'').append(escapeSql(url)).append('\'');
        tmpSql.append(",").append('\'').append(escapeSql(path)).append('\'');
        // The timestamp comes from a fixed digit format, so it is inserted without escaping.
        tmpSql.append(",").append('\'').append(date).append('\'');
        tmpSql.append(");");
        String sql = tmpSql.toString();
        sysDb_.executeUpdate(sql);
    }
    
    String getSQLQueryScript(String url){
        StringBuffer s = new StringBuffer();
        s.append("select * from ").append("ImgInfoCacheTab").append(" where "); 
        s.append("url").append(" = ").append("'" + escapeSql(url) + "' ");
        s.append(';');
        return s.toString();
    }
    
    String getSQLDeleteScript(String url){
        StringBuffer s = new StringBuffer();
        s.append("delete from ").append("ImgInfoCacheTab").append(" where "); 
        s.append("url").append(" = ").append("'" + escapeSql(url) + "' ");
        s.append(';');
        return s.toString();
    }
    
    // 转义SQL字符串字面量中的单引号
    private static String escapeSql(String value){
        // Doubles each single quote, so it's becomes it''s.
        return value == null ? null : value.replace("'", "''");
    }
    
    void deleteDataByCount(int count){
    	ArrayList<OpenFileDataInfo> cachelist = getAllCacheDatas();
    	if(cachelist.size() > count){
    		// With 103 listed rows and a count of 100, the first three rows in query order lose
    		// their file and their row.
    		while(cachelist.size() > count){
    			OpenFileDataInfo data = cachelist.get(0);
        		File fi = new File(data.path_);
        		if(fi.exists()){
        			fi.delete();
        		}
        		String sql = getSQLDeleteScript(data.url_);
        		sysDb_.executeUpdate(sql);
        		cachelist.remove(0);
    		}
    	}
    }
    
    ArrayList<OpenFileDataInfo> getAllCacheDatas() {
    	ArrayList<OpenFileDataInfo> caches = new ArrayList<OpenFileDataInfo>(0);
        String sql = "select * from " + "ImgInfoCacheTab" + ";";
        ArrayList<String[]> list = sysDb_.executeQuery(sql);
        if(list == null || list.size() <= 1) {
            return caches;
        }
        // Reads the same row layout as deleteDataByTime, skipping row 0 and rows without a path.
        for(int i = 1; i < list.size(); i ++){
        	String[] item = list.get(i);
        	String path = getValueByIndex(item,OPENFILECACHEFILEPATH);
        	if(path == null)continue;
        	OpenFileDataInfo data = new OpenFileDataInfo();
        	data.path_ = path;
        	data.url_ = getValueByIndex(item,OPENFILECACHEURL);
        	data.updatetime_ = getValueByIndex(item, OPENFILECACHEUPDATETIME);
        	caches.add(data);
        }
        return caches;
    }
    
    String getValueByIndex(String[] list,int index){
    	String s = null;
    	// A null row gives null.
    	if(list != null){
    		String value = list[index];
    		if(value != null){
    			s = value.toString();
    		}
    	}
    	return s;
    }
}
