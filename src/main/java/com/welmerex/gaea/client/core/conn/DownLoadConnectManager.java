/*
 * Sends framework HTTP requests from a background thread and handles the reply. Small replies are
 * buffered in memory and dispatched as response events. File replies are streamed to disk.
 * Uncompressed file downloads go first into a per-URL cache file, so an interrupted transfer can
 * resume from the bytes already written. The DownloadCaches table records each partial file's URL,
 * type, sizes, path and update time. checkFiles, the delete methods and getCacheFile keep those
 * rows in step with the files on disk. One shared instance holds the current response, byte
 * counters and the last file request, so handleInterruptEvent can find the active transfer.
 */
package com.welmerex.gaea.client.core.conn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.GaeaReqEvent;
import com.welmerex.gaea.client.core.event.GaeaRspEvent;
import com.welmerex.gaea.client.core.event.InterruptEvent;
import com.welmerex.gaea.client.core.mng.DataBaseManager;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.manager.DownLoadInfoManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.SettingInfo;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.db.BasicDataBase;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xpush.manager.Services;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.util.ByteArrayBuffer;

public class DownLoadConnectManager extends ConnectManager{
    
    /**
     * Cache-type codes written to and matched against the downloadtype column; the download code
     * here always passes NORMAL.
     */
    public static final String DOWNLOADCACHETYPE_NORMAL = "0";
    public static final String DOWNLOADCACHETYPE_CLIENT = "1";
    public static final String DOWNLOADCACHETYPE_APP = "2";
    
    /**
     * Written as the filename column of every row that insertDataBase creates, whatever the
     * downloaded file is called.
     */
    private final static String DOWNLOADAPPFILENAME = "appinfo.dat";
    
    /**
     * Shared instance built lazily by getInstance; handleExitAppEvent clears it, and
     * processHttpClientReq does nothing while it is null.
     */
    private static DownLoadConnectManager dlInstance_ = null;
    private BasicDataBase sysDb_ = null;
    private HttpEntity httpEntry_ = null;
    private HttpResponse response_;
    /**
     * Expected byte total of the current reply: first the Content-Length, replaced by the stored
     * total when a cached download resumes.
     */
    private int length = 0;
    /**
     * Bytes counted so far for the current reply; on resume it starts at the cache file's existing
     * size, so progress reports cover the whole file.
     */
    private int receivedlength = 0;
    /**
     * Set only on the uncompressed file-download path, so interrupt events can be matched to the
     * running transfer's transaction id.
     */
    private HttpReqInfo requestinfo_;
    private FileEntity httpbody;
    
    // 存储在数据库的数据索引
    private final static int DOWNLOADURL = 1;
    /**
     * Column positions in each row returned by executeQuery, in the same order as the insert
     * column list (url at 1 through updatetime at 7); position 0 is never read.
     */
    private final static int DOWNLOADTYPE = 2;
    private final static int DOWNLOADFILENAME = 3;
    private static final int DOWNLOADEDFILESIZE = 4; 
    private static final int DOWNLOADTOTALFILESIZE = 5;
    private static final int DOWNLOADEDFILEPATH = 6;
    private static final int DOWNLOADUPDATETIME = 7;
    /*********
     * 构造函数
     *****************************************************************************/
    public DownLoadConnectManager(BasicDataBase sysDb) {
        // A null database is ignored, leaving sysDb_ null, so any later query or update on this
        // instance would fail.
        super(1);
        if (sysDb != null) {
            sysDb_ = sysDb;
        }
    }

    /************************************************************
     * @Title: getInstance
     * @Description: 获取下载模块的唯一实例
     * @return: DownLoadConnectManager
     *************************************************************/
    public static DownLoadConnectManager getInstance() {
        // Lazy creation with no locking; the first caller decides which database the shared
        // instance uses.
        if (dlInstance_ == null) {
            dlInstance_ = new DownLoadConnectManager(
                    DataBaseManager.getInstance().getSysDb());
        }
        return dlInstance_;
    }

    /**
     * The argument is used only when no instance exists yet; otherwise the existing instance and
     * its database are returned unchanged.
     */
    public static DownLoadConnectManager getInstance(BasicDataBase sysDb) {
        if (dlInstance_ == null) {
            dlInstance_ = new DownLoadConnectManager(sysDb);
        }
        return dlInstance_;
    }
    
    public void createTable()
    {
        // The top activity serves as the Context for reading the table-creation SQL text, so this
        // needs an activity on screen.
        Activity context =  AppActivityManager.getTopActivity();
        String sql  = FileUtil.getFileInputString("/sys/createdownloadtable.sql", context);
        sysDb_.executeUpdate(sql);
    }

    /**
     * Creates the root cache directory and its normal, app and client subdirectories when they are
     * missing; always returns true, whether or not mkdirs succeeds.
     */
    boolean checkCacheDirectory()
    {
        File cacheDir = new File(EventObj.DOWNLOAD_CACHEDIR);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        File normalDir = new File(EventObj.DOWNLOAD_CACHE_NORMALDIR);
        if (!normalDir.exists()) {
            normalDir.mkdirs();
        }
        
        File appDir = new File(EventObj.DOWNLOAD_CACHE_APPDIR);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }

        File clientDir = new File(EventObj.DOWNLOAD_CACHE_CLIENTDIR);
        if (!clientDir.exists()) {
            clientDir.mkdirs();
        }
        
        return true;
    }

    public void checkFiles()
    {
        // Directories come first, so the listing below has a root directory to scan.
        checkCacheDirectory();
        
        // 1.根据设置项删除文件
        SettingInfo set = Global.getOaSetInfo();
        // Age-based cleanup runs before the orphan scan, so files whose rows were just removed are
        // already gone from disk.
        deleteDataByTime(set.saveCacheDays_);

        // 2.删除缓存目录中数据库未记录的文件
        File fi = new File(EventObj.DOWNLOAD_CACHEDIR);
        if (fi.exists()) {
            ArrayList<File> list = new ArrayList<File>();
            FileUtil.listFiles(EventObj.DOWNLOAD_CACHEDIR, list);
            ArrayList<DownLoadDataInfo> cachelist = getAllCacheDatas();
            for (int i = 0; i < list.size(); i++) {
                File f = list.get(i);
                if (!f.isDirectory()) {
                    boolean isFind = false;
                    for (int j=0; j<cachelist.size(); j++) {
                        DownLoadDataInfo info = cachelist.get(j);
                        // A file counts as known only when its getPath string exactly equals a
                        // stored fileCachePath_; a case difference or a different spelling of the
                        // same path makes it an orphan.
                        if (f.getPath().equals(info.fileCachePath_)) {
                            isFind = true;
                            break;
                        }
                    }
                    if (!isFind) {
                        if (f.exists()){
                            f.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes cached rows and files older than the given number of days; the value comes from the
     * settings as a string.
     */
    public void deleteDataByTime(String day) {

        int dayCount = 0;
        try {
            // A non-numeric value leaves dayCount at 0, which takes the delete-everything branch
            // below.
            dayCount = Integer.parseInt(day);
        } catch (Exception e) {

        }
        if (dayCount < 0)
        {
            // 设置项为负数则不删除
            return;
        }
        else if (dayCount == 0) // 设置项为0则删除全部的
        {
            deleteDataByCount(0);
        }else{
            // Example: for 3 days the cutoff is now minus 259,200,000 ms, formatted like the
            // stored update times.
            long systime = System.currentTimeMillis()- 1000L*60*60*24*dayCount;//减去n天
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dt = new Date(systime);
            String dateString = sdf.format(dt);   
            ArrayList<DownLoadDataInfo> cachelist = getAllCacheDatas();
            for (int i = cachelist.size() -1; i >= 0; i--){
                DownLoadDataInfo data = cachelist.get(i);
                // A plain string comparison works as a time comparison because both sides use the
                // fixed-width yyyy-MM-dd HH:mm:ss format, e.g. "2020-01-02 ..." sorts before
                // "2020-01-03 ...".
                if (data.updatetime_.compareTo(dateString) < 0) {
                    File fi = new File(data.fileCachePath_);
                    if (fi.exists()) {
                        fi.delete();
                    }
                    
                    // Rows are deleted by url and type, not by path, so every row sharing that
                    // pair goes, not just this one.
                    String sql = getSQLDeleteScript(data.url_, data.downloadtype_);
                    sysDb_.executeUpdate(sql);
                }
            }
        }
    }

    /**
     * Trims the cache to at most count entries by dropping rows from the front of the query
     * result, deleting each one's file first.
     */
    void deleteDataByCount(int count) {
        ArrayList<DownLoadDataInfo> cachelist = getAllCacheDatas();
        // 默认存储制定数目的文件
        if (cachelist.size() > count) {
            // 一条条移除数据
            while(cachelist.size() > count)
            {
                // Example: with 23 rows and count 20, the first three rows in query order are
                // removed; with count 0 every row and file is removed.
                DownLoadDataInfo data = cachelist.get(0);
                File fi = new File(data.fileCachePath_);
                if (fi.exists()) {
                    fi.delete();
                }
                
                String sql = getSQLDeleteScript(data.url_, data.downloadtype_);
                sysDb_.executeUpdate(sql);
                
                // The in-memory list shrinks with each pass so the loop ends without querying the
                // database again.
                cachelist.remove(0);
            }
        }
    }
    
    /**
     * Builds one DownLoadDataInfo per table row; row 0 of the query result is skipped because data
     * starts after the first row.
     */
    ArrayList<DownLoadDataInfo> getAllCacheDatas() {
        ArrayList<DownLoadDataInfo> caches = new ArrayList<DownLoadDataInfo>();
        
        String sql = "select * from DownloadCaches;";
        ArrayList<String[]> list = sysDb_.executeQuery(sql);
        if (list != null && list.size() > 1) {
            for (int i = 1; i < list.size(); i++) {
                String[] item = list.get(i);
                String path = getValueByIndex(item, DOWNLOADEDFILEPATH);
                // Rows with no stored file path are left out, so the cleanup methods never see
                // them.
                if (path != null) {
                    DownLoadDataInfo data = new DownLoadDataInfo();
                    data.fileCachePath_ = path;
                    data.downloadtype_ = getValueByIndex(item, DOWNLOADTYPE);
                    data.url_ = getValueByIndex(item, DOWNLOADURL);
                    data.fileName_ = getValueByIndex(item, DOWNLOADFILENAME);
                    try {
                        // A missing or non-numeric size becomes 0 instead of failing the whole
                        // listing.
                        data.totalSize_ = Integer.parseInt(getValueByIndex(item, DOWNLOADTOTALFILESIZE));
                    } catch (Exception e) {
                        data.totalSize_ = 0;
                    }

                    try {
                        data.downloadedSize_ = Integer.parseInt(getValueByIndex(item, DOWNLOADEDFILESIZE));
                    } catch (Exception e) {
                        data.downloadedSize_ = 0;
                    }

                    data.updatetime_ = getValueByIndex(item, DOWNLOADUPDATETIME);
                    caches.add(data);
                }
            }
        }
        
        return caches;
    }

    // 只保留文件名部分，去掉其中的目录
    private static String fileNameOnly(String name)
    {
        // Strips directory parts, so a header-supplied name such as "a/b/c.txt" becomes "c.txt"
        // and the file stays in the download directory.
        return name == null ? null : new File(name).getName();
    }

    // 转义SQL字符串字面量中的单引号
    private static String escapeSql(String value)
    {
        // Doubles each single quote, e.g. O'Neil becomes O''Neil, so the value stays inside the
        // surrounding quoted SQL literal.
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Example: url a'b with type 0 gives select * from DownloadCaches where url = 'a''b'  and
     * downloadtype = '0'; a null or empty type matches on url alone.
     */
    String getSQLQueryScript(String url, String type)
    {
        StringBuffer s = new StringBuffer();
        s.append("select * from DownloadCaches where ");
        s.append("url = ").append("'").append(escapeSql(url)).append("' ");
        if (type!=null && type.length()>0) {
            s.append(" and downloadtype = ").append("'").append(escapeSql(type)).append("'");
        }
        s.append(';');
        return s.toString();
    }
    
    /**
     * Same matching rule as the query script: url always, and downloadtype only when a non-empty
     * type is given.
     */
    String getSQLDeleteScript(String url, String type)
    {
        StringBuffer s = new StringBuffer();
        s.append("delete from DownloadCaches where ");
        s.append("url=").append("'").append(escapeSql(url)).append("'");
        if (type != null && type.length() > 0) {
            s.append(" and downloadtype=").append("'").append(escapeSql(type)).append("'");
        }
        s.append(';');
        
        return s.toString();
    }
    
    /**
     * Returns the cell at index, or null when the row or the cell is null; an index beyond the
     * row's length throws.
     */
    String getValueByIndex(String[] list, int index)
    {
        String s = null;
        if (list!= null) {
            String value = list[index];
            if (value != null) {
                s = value.toString();
            }
        }
        return s;
    }
    
    /**
     * Searches from the end of the list and removes only the first row whose path matches,
     * ignoring case, together with its file.
     */
    public void deleteDataByPath(String path)
    {
        ArrayList<DownLoadDataInfo> cachelist = getAllCacheDatas();
        
        int i = cachelist.size() - 1;
        for (; i >= 0; i--) {
            DownLoadDataInfo data = cachelist.get(i);
            if (!data.fileCachePath_.equalsIgnoreCase(path)) {
                continue;
            }

            File fi = new File(data.fileCachePath_);
            if (fi.exists()) {
                fi.delete();
            }

            String sql = getSQLDeleteScript(data.url_, data.downloadtype_);
            sysDb_.executeUpdate(sql);
            break;
        }
    }
    
    /**
     * Same as deleteDataByPath but matched on URL, ignoring case; the SQL then deletes every row
     * with that row's url and type.
     */
    void deleteData(String url)
    {
        ArrayList<DownLoadDataInfo> cachelist = getAllCacheDatas();

        int i = cachelist.size() - 1;
        for (; i >= 0; i--) {
            DownLoadDataInfo data = cachelist.get(i);
            if (!data.url_.equalsIgnoreCase(url)) {
                continue;
            }

            File fi = new File(data.fileCachePath_);
            if (fi.exists()) {
                fi.delete();
            }

            String sql = getSQLDeleteScript(data.url_, data.downloadtype_);
            sysDb_.executeUpdate(sql);
            break;
        }
    }

    /**
     * Records a partial cache file so it can be resumed later, after first trimming the table to
     * 20 entries.
     */
    void insertDataBase(int transId, String url, String type, String cacheFile, int totalBtyes)
    {
        // 默认存储20个文件
        deleteDataByCount(20);

        long systime = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt = new Date(systime);
        String date = sdf.format(dt);

        int filelenth = 0;
        File fi = new File(cacheFile);
        if (fi.exists()) {
            // The file size is cast to int, so this bookkeeping only fits files below 2 GB.
            filelenth = (int) fi.length();
        }

        // A file already at or above the expected total is not recorded; with a total of 0 every
        // file lands here.
        if (filelenth >= totalBtyes) {
            // 暂不处理
        } else {

            // getCacheFile also deletes a row whose file has vanished and returns null, in which
            // case a fresh row is inserted below.
            DownLoadDataInfo data = getCacheFile(url.toString(), type.toString());
            if (data != null) {
                upDateDataBase(url, filelenth, totalBtyes);
            } else {
                // Example: a 300-byte cache file of a 1000-byte download inserts sizes '300' and
                // '1000', the cache path, and the current time as text.
                StringBuffer tmpSql = new StringBuffer(100);
                tmpSql.append("insert into DownloadCaches(url,downloadtype,filename,downloadedfilesize,totalfilesize,downloadedfilename,updatetime) values(");
                tmpSql.append('\'').append(escapeSql(url)).append('\'');
                tmpSql.append(",").append('\'').append(escapeSql(type)).append('\'');
                tmpSql.append(",").append('\'').append(DOWNLOADAPPFILENAME).append('\'');
                tmpSql.append(",").append('\'').append(filelenth).append('\'');
                tmpSql.append(",").append('\'').append(totalBtyes).append('\'');
                tmpSql.append(",").append('\'').append(escapeSql(cacheFile)).append('\'');
                tmpSql.append(",").append('\'').append(date).append('\'');
                tmpSql.append(");");

                String sql = tmpSql.toString();
                sysDb_.executeUpdate(sql);
            }
        }
    }

    /**
     * Returns the first row matching url and type whose cached file still exists on disk, or null.
     */
    public DownLoadDataInfo getCacheFile(String url, String type) {

        DownLoadDataInfo data = null;
        String sql = getSQLQueryScript(url, type);
        ArrayList<String[]> list = sysDb_.executeQuery(sql);

        if (list != null) {
            if (list.size() > 1) // 首行之后有数据
            {
                String[] item = list.get(1);
                String path = getValueByIndex(item, DOWNLOADEDFILEPATH);
                if (path != null) {
                    File fi = new File(path);
                    if (fi.exists()) {
                        data = new DownLoadDataInfo();
                        data.fileCachePath_ = path;
                        data.downloadtype_ = getValueByIndex(item,DOWNLOADTYPE);
                        data.url_ = getValueByIndex(item, DOWNLOADURL);
                        
                        // 数据获取
                        try {
                            data.totalSize_ = Integer.parseInt(getValueByIndex(item, DOWNLOADTOTALFILESIZE));
                        } catch (Exception e) {
                            data.totalSize_ = 0;
                        }

                        try {
                            data.downloadedSize_ = Integer.parseInt(getValueByIndex(item, DOWNLOADEDFILESIZE));
                        } catch (Exception e) {
                            data.downloadedSize_ = 0;
                        }

                        data.updatetime_ = getValueByIndex(item, DOWNLOADUPDATETIME);
                        data.fileName_ = getValueByIndex(item, DOWNLOADFILENAME);
                        
                        // 判断文件大小和数据库是否一致
                        int len = (int) fi.length();
                        if (len != data.downloadedSize_) {
                            upDateDataBase(data.url_, len, data.totalSize_);
                            data.downloadedSize_ = len;
                        }
                    } else {
                        // A row whose file is gone is deleted, so the next lookup for this URL
                        // starts a fresh download.
                        sql = getSQLDeleteScript(url, type);
                        sysDb_.executeUpdate(sql);
                    }
                }
            }
        }
        return data;
    }

    /**
     * Rewrites both size columns for every row with this url, whatever its downloadtype; sizes are
     * stored as quoted text, as in the insert.
     */
    public void upDateDataBase(String url, int len, int totallen) {
        StringBuffer s = new StringBuffer();
        s.append("UPDATE DownloadCaches SET ");
        s.append("downloadedfilesize = ").append("'").append(len).append("'");
        s.append(',').append("totalfilesize = ").append("'").append(totallen).append("'");
        s.append("WHERE url = ").append("'").append(escapeSql(url)).append("';");
        String sql = s.toString();
        sysDb_.executeUpdate(sql);
    }

    /************************************************************
     * @Title: handleHttpReqEvent
     * @Description: 处理GAEA框架的HTTP请求
     * @param msg
     * @param context
     *************************************************************/
    @Override
    public boolean handleHttpReqEvent(EventObj msg, final Context context) {
        // Copies the request fields into a new HttpReqInfo with its own transaction id; the worker
        // thread below uses only this copy.
        GaeaReqEvent httpRequest = (GaeaReqEvent) msg;
        final HttpReqInfo reqInfo = new HttpReqInfo();
        reqInfo.transId = getTransactionId();
        reqInfo.command_ = httpRequest.command_;
        reqInfo.dlgid_ = httpRequest.dlgid_;
        reqInfo.appid_ = httpRequest.appId_;
        reqInfo.hashMap_ = httpRequest.hashMap_;
        reqInfo.formData_ = httpRequest.formData_;
        reqInfo.downloadFilename_ = httpRequest.downloadFilename_;
        reqInfo.pushidentifier_ = httpRequest.pushidentifier_;
        // 开启线程发送Client的HTTP请求，不阻塞主线程
        new Thread() {
            @Override
            public void run() {
                // Progress state is updated with this transaction's id before the request starts.
                Utils.updatedProgressBar(
                        16, 0, 0,
                        context, reqInfo.transId.shortValue());
                processHttpClientReq(reqInfo, context);
            }
        }.start();
        return false;
    }

    /**
     * .
     * <p>
     * Title: processHttpClientReq
     * </p>
     * <p>
     * Description: 处理HTTP请求报文中的body，报文头，以及发送请求，处理返回的报文
     * </p>
     *
     * @param httpReqInfo
     *            HTTP请求信息
     * @param context
     */
    @Override
    public synchronized void processHttpClientReq(HttpReqInfo httpReqInfo, Context context) {
        // The server URL is looked up once per call; every request is a POST to it, and the
        // command and form data are carried in the body.
        String url = Global.getServerUrl( null);
        // Work goes through the shared instance; after handleExitAppEvent has cleared it the
        // method returns without sending anything.
        if (dlInstance_ !=null)
        {
            // HTTP请求报文头
            dlInstance_.addHttpHeader(httpReqInfo);
    
            httpbody = null;
            ByteArrayEntity httpentity = null;
    
            // Requests with special form data get a file-upload body, all others a normal byte
            // body, and the retry below resends the same body.
            int size = httpReqInfo.specialFormData_.size();
            if (size > 0) {
                // HTTP请求报文body
               httpbody = ConnectManager.addFileHttpBody(httpReqInfo, context);
            } else {
                httpentity = ConnectManager
                        .addNormalHttpBody(httpReqInfo, context);
            }
    
            try {
                int res = -1;
                if (size > 0) {
                    // 第一次请求失败则再请求一次
                    res = requestURL("post", url, null, httpbody, true);

                    if (res != 0) {
                        res = requestURL("post", url, null, httpbody, false);
                    }
                } else {
                    // 第一次请求失败则再请求一次
                    res = requestURL("post", url, null, httpentity, true); 
    
                    if (res != 0) {
                        res = requestURL("post", url, null, httpentity, false); 
                    }
                }
                // The response comes from the shared instance as left by requestURL, and the
                // finally block clears it.
                response_ = dlInstance_.getResponse();
                if( res ==0 && response_ != null )
                {
                    Utils.updatedProgressBar(
                            5, 0, 0,
                            context);
                    // The download manager screen is opened in "downing" mode, then the thread
                    // waits 500 ms before reading the body.
                    Intent i = new Intent(context, DownLoadManagerActivity.class);
                    i.putExtra("showdowning", "downing");
                    context.startActivity(i);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                        Log.e("DownLoadConnectManager.processHttpClientReq 1: TaskThread sleep exception "
                                + ex.getMessage());
                    }
                    // HTTP响应报文body
                    httpEntry_ = response_.getEntity();
                    // HTTP响应报文头
                    HashMap<String, String> rspHeaders = getHttpReponseHead(response_);
    
                    // http响应的内容
                    InputStream is = httpEntry_.getContent();
    
                    // A negative length, which HttpEntity reports when the size is unknown, always
                    // passes the space check below.
                    length = (int) httpEntry_.getContentLength();
    
                    String titletip = StringUtil.getResourceString("res_msg_tip", context);
                    String downloadfail = StringUtil.getResourceString("res_http_uploadspacefail", context);
                    // Example: 5 MB available leaves about 4 MB after the 1,048,576-byte reserve,
                    // so a 4.5 MB body shows the alert and stops; the finally block still runs.
                    long internalSize = Utils.getInternalAvailableSize() - 1024 * 1024; // 保留1M的空间
                    if (internalSize < length) {
                        Utils.showAlert(UIbase.AlertType.ALERT_ALARM, titletip, downloadfail, "", context, null);
                        return;
                    }
                    
                    // 解析到的数据放到GaeaRspEvent中
                    GaeaRspEvent httpRsp = new GaeaRspEvent();
                    httpRsp.ct_ = Utils.getContentType(rspHeaders
                            .get("Content-Type"));
                    httpRsp.command_ = httpReqInfo.command_;
                    // Bodies of content type -1, 6 or 1 are read whole into memory and handed to
                    // the connection module as a response event; type 5 is streamed to a file.
                    if (httpRsp.ct_ == -1)
                    {
                        byte[] data = new byte[1024];
                        ByteArrayBuffer buf = new ByteArrayBuffer(
                                1024);
                        receivedlength = 0;
                        while (true) {
                            // Reads until end of stream, growing the buffer 1024 bytes at a time
                            // and counting bytes in receivedlength.
                            int n = is.read(data);
                            if (n == -1)
                                break;
                            buf.append(data, 0, n);
    
                            receivedlength = receivedlength + n;
                        }
                        is.close();
                        data = null;
                        byte[] strByte = buf.toByteArray();
                        if (strByte != null) {
                            httpRsp.httpBody = strByte;
                        }
                        strByte = null;
                        pHttpConnectModule_.dispatchHttpRespEvent(httpRsp,
                                context);
                    }else if (httpRsp.ct_ == 6 || httpRsp.ct_ == 1)
                    {
                        byte[] data = new byte[1024];
                        ByteArrayBuffer buf = new ByteArrayBuffer(
                                1024);
                        receivedlength = 0;
                        while (true) {
                            int n = is.read(data);
                            if (n == -1)
                                break;
                            buf.append(data, 0, n);
    
                            receivedlength = receivedlength + n;
                        }
                        is.close();
                        data = null;
                        byte[] strByte = buf.toByteArray();
                        if (strByte != null) {
                            httpRsp.httpBody = strByte;
                        }
                        strByte = null;
                        pHttpConnectModule_.dispatchHttpRespEvent(httpRsp,
                                context);
                    }else if (httpRsp.ct_ == 5) { // 文件类型
                        String tempfile = null;
                        String encodeType = rspHeaders.get("Content-Encoding");
                        // Only an unencoded body can be resumed, because bytes are appended to the
                        // cache file exactly as received.
                        if (encodeType == null || encodeType.length() <= 0)
                        {
                            String urlKey = httpReqInfo.formData_.getValueByKey("url");
                            // The cache name is the MD5 of the lower-cased URL plus ".data";
                            // handleInterruptEvent builds the same path, so the two must stay in
                            // step.
                            String cachePath = EventObj.DOWNLOAD_CACHE_NORMALDIR + Utils.md5(urlKey.toLowerCase()) + ".data";
                            receivedlength = 0;
                            File fi = new File(cachePath);
                            if (!fi.exists()) {
                                if (!fi.createNewFile()) {
                                    return;
                                }
                            } else {
                                // An existing cache file is resumed only when a database row still
                                // vouches for it; the stored total then replaces the
                                // Content-Length as the expected size.
                                DownLoadDataInfo dataInfo = dlInstance_.getCacheFile(urlKey, DOWNLOADCACHETYPE_NORMAL);
                                if (dataInfo != null) {
                                    // 可以继续下载
                                    length = dataInfo.totalSize_;
                                    receivedlength = (int)fi.length();
                                } else {
                                    // 无效文件，需要重新下载
                                    fi.delete();
                                    if (!fi.createNewFile()) {
                                        return;
                                    }
                                }
                            }

                            httpReqInfo.fileTotalSize_ = length;
                            // The placeholder TEMP.DATA asks for a name taken from the response
                            // headers, stripped to its last path part; either way the name goes
                            // through getFileNameIfFileExist.
                            if (httpReqInfo.downloadFilename_.equals("TEMP.DATA")) {
                                httpReqInfo.downloadFilename_ = fileNameOnly(getFileName(rspHeaders, httpReqInfo.downloadFilename_, httpReqInfo.command_));
                                httpReqInfo.downloadFilename_ = DownLoadInfoManager.getFileNameIfFileExist(httpReqInfo.downloadFilename_);
                            } else {
                                httpReqInfo.downloadFilename_ = DownLoadInfoManager.getFileNameIfFileExist(httpReqInfo.downloadFilename_);
                            }
                            // Stored before streaming starts, so an interrupt event arriving
                            // during the loop can match this transaction.
                            requestinfo_ = httpReqInfo;
                            FileOutputStream os = null;
                            try {
                                // Append mode keeps bytes from an earlier run; receivedlength
                                // already counts them, so reported progress covers the whole file.
                                os = new FileOutputStream(fi, true);
                                byte[] data = new byte[4096];
                                while (true) {
                                    int n = is.read(data);
                                    if (n == -1)
                                        break;
                                    os.write(data, 0, n);
                                    receivedlength = receivedlength + n;
                                    // Progress is reported after every chunk of up to 4096 bytes,
                                    // with the running and expected totals and the URL.
                                    DownLoadInfoManager.getInstance().processTransactionInfoEvent(httpReqInfo.transId.shortValue(), httpReqInfo.downloadFilename_, receivedlength, length, urlKey);                          
                                }

                                data = null;
                                if (os != null) {
                                    os.close();
                                }
                                
                                // The finished file moves from the cache to the download directory
                                // under the chosen name, replacing any file already there.
                                String filePath = Global.getFileRootPath() + "data/download" + "/" + httpReqInfo.downloadFilename_;
                                File destDir = new File(filePath);
                                if (destDir.exists()){
                                    if (!destDir.delete()){
                                        return;
                                    }
                                }
                                // If the delete or the rename fails the method returns, leaving
                                // the completed file in the cache and tempfile unset.
                                if (!fi.renameTo(destDir)) {
                                    return;
                                }
                                
                                // After the move the cache row for this URL is removed; the cache
                                // file no longer exists, so only the row goes.
                                dlInstance_.deleteData(urlKey);
                                tempfile = filePath;
                            } catch (Exception e) {
                                if (os != null) {
                                    os.close();
                                }
                                return;
                            }
                           
                            
                        }
                        else
                        {
                            // 这里不能支持断点下载
                            String  originSize = rspHeaders.get("orglen");
                            long  gzipSize = -1;
                            if (originSize != null) {
                                // 保留1M的安全空间
                                try {
                                    gzipSize = Long.parseLong(originSize);
                                    if (internalSize < gzipSize) {
                                        Utils.showAlert(UIbase.AlertType.ALERT_ALARM, titletip, downloadfail, "", context, null);
                                        return;
                                    }
                                } catch (Exception e) {
                                    gzipSize = -1;
                                    Log.e("DownLoadConnectManager.processHttpClientReq 2: " + e.getMessage());
                                }
                            }

                            // The file name comes from the headers, stripped to its last path part
                            // and passed through getFileNameIfFileExist, and the decoded output
                            // goes straight to the download directory.
                            String fileName = fileNameOnly(getFileName(rspHeaders, httpReqInfo.downloadFilename_, httpReqInfo.command_));
                            fileName = DownLoadInfoManager.getFileNameIfFileExist(fileName);
                            // 解压写入本地文件
                            tempfile = FileUtil.gzipDecode(is,
                                    "data/download/" + fileName,
                                    httpReqInfo.command_,context,(int)gzipSize, length);
                            if(tempfile ==null)
                            {
                                Log.e("DownLoadConnectManager write content to file failed");
                            }
                        }
                        is.close();
    
                        httpRsp.dlgid_ = httpReqInfo.dlgid_;
                        httpRsp.transId = httpReqInfo.transId;
                        httpRsp.downloadFilename_ = httpReqInfo.downloadFilename_;
                        // The response carries the HTTP status code along with the request's
                        // dialog, transaction and app ids and the written file path.
                        httpRsp.resultcode_ = response_.getStatusLine()
                                .getStatusCode();
                        httpRsp.appId_ = httpReqInfo.appid_;
                        httpRsp.tmpFilename_ = tempfile;
    
                        String cookie = rspHeaders.get("Set-Cookie");
                        long sysTime = System.currentTimeMillis();
                        
                        if(cookie != null && cookie.length() > 0 ){
                            // Only the part before the first semicolon is kept, e.g. "SID=abc;
                            // Path=/" stores "SID=abc"; a cookie with no semicolon, or one at
                            // position 0, changes nothing and skips the push update.
                            int pos = cookie.indexOf(";");
                            if(pos > 0){
                                Global.getGlobal().setCookie_ = cookie.substring(0, pos);
                                
                                if(Global.getGlobal().setCookie_!= null){
                                    Services.docMng.updatePushCookie(Global.getGlobal().setCookie_, sysTime);
                                }
                            }
                        }else{
                            // Without a Set-Cookie header the push service is still given the
                            // current cookie with the current time.
                            Services.docMng.updatePushCookie(Global.getGlobal().setCookie_, sysTime);
                        }

                        String license = rspHeaders.get("license");
                        if(license != null && license.length() > 0){
                            Global.getGlobal().license_ =  license;
                        }
                    }
                }

            } catch (ClientProtocolException e) {
                // Each failure updates progress with one code, then the finally block updates it
                // with another, so a failed request ends in the same state as one that succeeded.
                Utils.updatedProgressBar(
                        6, 0, 0, context);
                Log.e("DownLoadConnectManager.processHttpClientReq 3: http connect Failed "
                        + e.getMessage());
            } catch (SocketTimeoutException e) {
                Utils.updatedProgressBar(
                        6, 0, 0, context);// 超时
                Log.e("DownLoadConnectManager.processHttpClientReq 4: http connect Failed "
                        + e.getMessage());
            } catch (IOException e) {
                Utils.updatedProgressBar(
                        6, 0, 0, context);
                Log.e("DownLoadConnectManager.processHttpClientReq 5:"
                        + e.getMessage());
            } catch (Exception e) {
                Utils.updatedProgressBar(
                        6, 0, 0, context);// 其他未知异常
                Log.e("DownLoadConnectManager.processHttpClientReq 6:"
                        + e.getMessage());
            } finally {
                Utils.updatedProgressBar(
                        5, 0, 0,
                        context);
                // The per-request response fields are cleared on every exit, including early
                // returns, so no later request reads a stale response.
                response_ = null;
                httpEntry_ = null;
            }
        }
        
    }

    @Override
    public void handleExitAppEvent() {
        // Clearing the shared instance makes the next getInstance call build a new manager, and
        // any later processHttpClientReq on the old one returns without sending.
        dlInstance_ = null;
    }
    
    
    @Override
    public boolean handleInterruptEvent(EventObj msg) {
        InterruptEvent interruptEvent = (InterruptEvent)msg;
        
        // Only an interrupt for the transaction recorded in requestinfo_ is acted on, compared as
        // a short; the event is reported as handled either way.
        if (requestinfo_ != null && interruptEvent.transId_ == requestinfo_.transId.shortValue())
        {
            // 如果HttpClient存在，则立刻尝试关闭链接
            cancelConnection();
            
            // 终端需要根据command来处理是否开始数据的接收
            handleInterruptEvent(msg, requestinfo_);
        }
        return true;
    }
    /**
     * Description:数据拦截处理.
     * Title: handleInterruptEvent
     *
     * @param msg
     * @param info
     */
    private void handleInterruptEvent(EventObj msg, HttpReqInfo info) {
        
        // Only download commands keep a resumable cache file, so the other commands need no
        // bookkeeping on interrupt.
        switch(info.command_)
        {
            case EventObj.Command_DownLoad:
            {
                String urlKey = info.formData_.getValueByKey("url");
                DownLoadDataInfo data = dlInstance_.getCacheFile(urlKey, DOWNLOADCACHETYPE_NORMAL);
                // Same cache path as the download loop, so the bytes already written can be found
                // here.
                String cachePath = EventObj.DOWNLOAD_CACHE_NORMALDIR + Utils.md5(urlKey.toLowerCase()) + ".data";
                if (data != null) {
                    File fi = new File(cachePath);
                    if (fi.exists()) {
                        int len = (int)fi.length();
                        // An existing row gets its downloaded size from the file on disk, keeping
                        // its stored total.
                        dlInstance_.upDateDataBase(urlKey, len, data.totalSize_);
                    } else {
                        // A row whose cache file has disappeared is removed, so a later download
                        // starts over.
                        dlInstance_.deleteData(urlKey);
                    }
                } else { // 添加到缓存数据库
                    File fi = new File(cachePath);
                    // An empty or missing file is not recorded; a non-empty one is inserted with
                    // the total taken from the request, so a resumed download has its expected
                    // size.
                    if (fi.exists() && fi.length() > 0){
                        dlInstance_.insertDataBase(info.transId.shortValue(), urlKey, DOWNLOADCACHETYPE_NORMAL, cachePath, info.fileTotalSize_);
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
