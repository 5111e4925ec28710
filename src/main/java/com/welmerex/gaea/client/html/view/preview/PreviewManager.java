/*
 * Keeps a local cache of file previews (text, image, zip listing and spreadsheet pages), stored as
 * files under the previewcache folder of the system data path and indexed by rows of the
 * PreviewCaches table in the system database. A request is keyed by the md5 from getMd5.
 * processPreviewFileEvent looks that key up through getCacheFilePath and, when the cached file
 * still exists, rebuilds a page with getHtmlPageXhtml and posts it through updateWindow. For a
 * fresh server response, processPreviewFileRsp and insertDataBase pick the cache file name and
 * trim old rows, while insertDataBase2 writes the row itself. checkFiles keeps table and disk in
 * step, and every database call goes through the sysDb_ of the single shared instance.
 */
package com.welmerex.gaea.client.html.view.preview;

import android.app.Activity;
import android.content.Context;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.PreviewFileEvent;
import com.welmerex.gaea.client.core.event.SubmitFormEvent;
import com.welmerex.gaea.client.core.mng.DataBaseManager;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.html.view.OpenFileView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.DateTime;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.SettingInfo;
import com.welmerex.gaea.client.os.db.BasicDataBase;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 预览控制器
 * 
 */
public class PreviewManager {// 系统数据路径
    /**
     * Folder and type codes shared by the path builders, the SQL rows and the generated pages; the
     * PREVIEWTYPE_* values are compared against the previewtype column and the type= field parsed
     * by parseDataInfo, so changing one breaks matching of rows already stored.
     */
    public static final String SYSTEM_DIRECTORY_DATA = "data";
    public static final String PREVIEWCACHEDIR = "previewcache";
    public static final String PREVIEWCACHEDIR_TEXT = "text";
    public static final String PREVIEWCACHEDIR_IMG = "img";
    public static final String PREVIEWCACHEDIR_ZIP = "zip";
    public static final String PREVIEWCACHEDIR_EXCEL = "excel";
    public static final String PAGEBARID = "pagebarpreview";
    public static final String PREVIEWTYPE_TEXT = "0";
    public static final String PREVIEWTYPE_IMAGE = "1";
    public static final String PREVIEWTYPE_ZIP = "2";
    public static final String PREVIEWTYPE_EXCEL = "3";
    /**
     * Datatype codes for spreadsheet previews: "0" means the cached file is an XML sheet document
     * parsed by parseExcelData, "1" means it is a ready HTML page shown in a browser element.
     */
    public static final String PREVIEW_OLD_DATATYPE = "0";  //旧的数据交换Excel预览
    public static final String PREVIEW_NEW_DATATYPE = "1";   //新的数据
    /**
     * Lazily created single instance; whichever getInstance overload runs first decides which
     * database it holds.
     */
    private static PreviewManager gInstance_ = null;
    
    /**
     * Database used by every query and update here; it stays null when the constructor receives
     * null, and most methods then fail on first use.
     */
    public BasicDataBase sysDb_;
    private PreviewManager(BasicDataBase sysDb) {
        if (sysDb != null) {
            sysDb_ = sysDb;
        }
        
    }
    
    /**
     * Takes the system database from DataBaseManager only on the first call; later calls return
     * the existing instance.
     */
    public static PreviewManager getInstance() {
        if (gInstance_ == null) {
            gInstance_ = new PreviewManager(DataBaseManager.getInstance()
                .getSysDb());
        }
        return gInstance_;
    }
    
    /**
     * Once an instance exists, the sysDb argument is ignored, so passing a different database
     * after the first call has no effect.
     */
    public static PreviewManager getInstance(BasicDataBase sysDb) {
        if (gInstance_ == null) {
            gInstance_ = new PreviewManager(sysDb);
        }
        
        return gInstance_;
    }
    /**
     * 建立表
     */
    public void createTable() {
        // The table schema comes from a SQL script stored under the system data path, not from
        // code, so the column order read by getCacheFilePath and getAllCacheDatas depends on that
        // script.
        String path = Utils.getSysFilePath(SYSTEM_DIRECTORY_DATA
            + "/sys/createpreviewtable.sql");
        // The top activity serves as the context FileUtil uses to read the script; the whole
        // script goes to one executeUpdate call.
        Activity context = AppActivityManager.getTopActivity();
        String sql = FileUtil.readTxtFile(path, context);
        sysDb_.executeUpdate(sql);
    }
    
    /**
     * 获取txt的缓存目录
     * 
     * @return
     */
    public String getTextCacheDirPath() {
        // The four cache path getters all build the same pattern, root previewcache folder plus a
        // type subfolder, with no trailing slash; callers add the slash before the file name.
        StringBuffer s = new StringBuffer();
        String path = Utils.getSysFilePath(SYSTEM_DIRECTORY_DATA + "/" + PREVIEWCACHEDIR);
        s.append(path);
        s.append("/").append(PREVIEWCACHEDIR_TEXT);
        return s.toString();
    }
    
    /**
     * 获取图片的缓存目录路径
     * 
     * @return
     */
    public String getImgCacheDirPath() {
        StringBuffer s = new StringBuffer();
        String path = Utils.getSysFilePath(SYSTEM_DIRECTORY_DATA + "/" + PREVIEWCACHEDIR);
        s.append(path);
        s.append("/").append(PREVIEWCACHEDIR_IMG);
        return s.toString();
    }
    
    /**
     * 获取zip的缓存目录路径
     * 
     * @return
     */
    public String getZipCacheDirPath() {
        StringBuffer s = new StringBuffer();
        String path = Utils.getSysFilePath(SYSTEM_DIRECTORY_DATA + "/" + PREVIEWCACHEDIR);
        s.append(path);
        s.append("/").append(PREVIEWCACHEDIR_ZIP);
        return s.toString();
    }
    
    /**
     * 获取EXCEL的缓存目录
     * 
     * @return
     */
    public String getExcelCacheDirPath() {
        StringBuffer s = new StringBuffer();
        String path = Utils.getSysFilePath(SYSTEM_DIRECTORY_DATA + "/" + PREVIEWCACHEDIR);
        s.append(path);
        s.append("/").append(PREVIEWCACHEDIR_EXCEL);
        return s.toString();
    }

    /**
     * 检查缓存目录
     * 
     * @return
     */
    public boolean checkCacheDirectory() {
        
        // Creates the root folder first, then each type subfolder. isMakeDirOK is combined with
        // &=, so it ends true only if every folder that was missing got created; folders that
        // already exist leave it unchanged.
        String path = Utils.getSysFilePath(SYSTEM_DIRECTORY_DATA + "/" + PREVIEWCACHEDIR);
        File cacheDir = new File(path);
        boolean isMakeDirOK = true;
        if (!cacheDir.exists()) {
            isMakeDirOK &= cacheDir.mkdirs();
        }
        // 图片缓存目录
        path = getImgCacheDirPath();
        File imgDir = new File(path);
        if (!imgDir.exists()) {
            isMakeDirOK &= imgDir.mkdirs();
        }
        // txt缓存目录
        path = getTextCacheDirPath();
        File TextDir = new File(path);
        if (!TextDir.exists()) {
            isMakeDirOK &= TextDir.mkdirs();
        }
        // zip缓存目录
        path = getZipCacheDirPath();
        File ZipDir = new File(path);
        if (!ZipDir.exists()) {
            isMakeDirOK &= ZipDir.mkdirs();
        }
        // excel缓存目录
        path = getExcelCacheDirPath();
        File ExcelDir = new File(path);
        if (!ExcelDir.exists()) {
            isMakeDirOK &= ExcelDir.mkdirs();
        }
        return isMakeDirOK;
    }
    
    /**
     * 检查预览缓存 1 从旧版本升级时重建数据表 2 执行缓存文件清理工作
     */
    public void checkFiles() {
        // checkPreviewVersion always returns false, so this block runs on every call, after the
        // table has been rebuilt if needed.
        if (!checkPreviewVersion()) {
            checkCacheDirectory();
            // Expiry age comes from the saved setting; without settings the string "3" is passed,
            // which deleteDataByTime parses as three days.
            SettingInfo set = Global.getOaSetInfo();
            if (set != null) {
                deleteDataByTime(set.saveCacheDays_);
            } else {
                deleteDataByTime(PREVIEWTYPE_EXCEL);
            } // if
            
            // 删除预览路径下的多余文件
            File fi = new File(Utils.getSysFilePath(SYSTEM_DIRECTORY_DATA
                + "/" + PREVIEWCACHEDIR));
            // Orphan sweep: every regular file under the cache root, in any subfolder, is compared
            // by exact string equality of File.getPath() against the stored path_ of every row,
            // and is deleted when no row matches. A stored path spelled differently from the
            // listed one, for example with another separator, also counts as unmatched.
            if (fi != null && fi.exists()) {
                ArrayList<File> list = new ArrayList<File>();
                FileUtil.listFiles(Utils.getSysFilePath(SYSTEM_DIRECTORY_DATA
                    + "/" + PREVIEWCACHEDIR), list);
                // Loaded after deleteDataByTime so that files belonging to rows just expired are
                // no longer protected; the comparison is a nested loop, rows times files.
                ArrayList<PreviewDataInfo> cachelist = getAllCacheDatas(null);
                for (int i = 0; i < list.size(); i++) {
                    File f = list.get(i);
                    if (f == null || f.isDirectory()) {
                        continue;
                    }
                    
                    boolean isFind = false;
                    for (int j = 0; j < cachelist.size(); j++) {
                        PreviewDataInfo info = cachelist.get(j);
                        if (f.getPath().equals(info.path_)) {
                            isFind = true;
                            break;
                        } // if
                    } // for(int j)
                    
                    if (!isFind) {
                        if (f.exists()) {
                            f.delete();
                        }
                    } // if(!isFind)
                } // for(int i)
            } // if(fi != null && fi.exists())
        } // if(!checkPreviewVersion())
    }
    
    /**
     * 检查预览数据表版本 旧版本时重建数据表并清除缓存文件
     * 
     * @return
     */
    boolean checkPreviewVersion() {
        
        // Reads the column count of PreviewCaches. insertDataBase2 fills ten named columns and
        // getCacheFilePath reads index 10, so a table with ten or fewer columns is treated as the
        // older layout.
        int col = sysDb_.queryColumnNum("PreviewCaches");
        boolean result = false;
        if(col <= 10)
        {
            // 从老版本升级上来 删除数据库
            sysDb_.executeUpdate("drop table PreviewCaches");
            createTable();
            
            // 删除预览路径下的多余文件
            File fi = new File(Utils.getSysFilePath(SYSTEM_DIRECTORY_DATA
                + "/" + PREVIEWCACHEDIR));
            if (fi != null && fi.exists()) {
                ArrayList<File> list = new ArrayList<File>();
                FileUtil.listFiles(Utils.getSysFilePath(SYSTEM_DIRECTORY_DATA
                    + "/" + PREVIEWCACHEDIR), list);
                for (int i = 0; i < list.size(); i++) {
                    File f = list.get(i);
                    if (f == null || f.isDirectory()) {
                        continue;
                    }
                    f.delete();
                } // for
            } // if(fi != null && fi.exists())
        }
        
        // result is never changed, so this method always returns false.
        return result;
        

    }
    
    /**
     * 获取预览文件数据信息
     * 
     * @param key
     *            url字段查询条件
     * @return 返回第一条满足条件的数据
     */
    public String getPreviewData(String key) {
        
        // getPreviewDatas always returns null, so this method always returns null.
        ArrayList<String> list = getPreviewDatas(key);
        if (list == null || list.size() <= 0) {
            return null;
        }
        return list.get(0);
    }
    
    /**
     * 获取预览文件数据信息
     * 
     * @param key
     *            url字段查询条件
     * @return 返回满足条件的数据
     */
    public ArrayList<String> getPreviewDatas(String key) {
        return null;
    }
    
    /**
     * 获取数组对应索引的数据
     * 
     * @param list
     *            队列
     * @param index
     *            索引位置
     * @return
     */
    public String getValueByIndex(String[] list, int index) {
        // Bounds-checked array access: a null array or an index outside 0..length-1 gives null
        // instead of throwing, so rows with fewer columns just leave those fields null.
        if (list == null) {
            return null;
        }
        if (index < 0 || index >= list.length) {
            return null;
        }
        String value = list[index];
        if (value == null)
            return null;
        return value;
    }
    
    /**
     * 获取缓存目录名之后的文件名
     * 
     * @return 文件名
     * @param fileDir
     *            缓存文件路径
     * @param path1
     *            以/结尾的目录名
     * @param path2
     *            以\结尾的目录名
     */
    private String getNameFromPath(String fileDir, String path1, String path2) {
        // Returns the part after the last occurrence of path1, or else after the last path2, so
        // both separator styles work. Example: for ".../previewcache/img/ab_2_.jpg" with path1
        // "img/" the result is "ab_2_.jpg". With empty keys, which happens for an unknown preview
        // type, lastIndexOf("") equals the string length and the name comes out empty.
        String name = "";
        
        int count1 = 0;
        int count2 = 0;
        if (path1 != null) {
            count1 = path1.length();
        }
        if (path2 != null) {
            count2 = path2.length();
        }
        
        if (fileDir != null) {
            // Searches path1 before path2, so a forward-slash match wins when both occur.
            int index = fileDir.lastIndexOf(path1);
            if (index != -1) {
                name = fileDir.substring(index + count1);
            } else {
                int index1 = fileDir.lastIndexOf(path2);
                if (index1 != -1) {
                    name = fileDir.substring(index1 + count2);
                }
            }
        }
        return name;
    }
    
    /**
     * 处理预览事件
     * 
     * @param event
     *            请求事件
     * @param md5
     *            MD5
     * @param context
     * @return 执行成功返回true 否则返回false
     */
    public boolean processPreviewFileEvent(PreviewFileEvent event, String md5,
        Context context) {
        boolean result = false;
        String key1 = "";
        String key2 = "";
        // Lookup uses the event's md5, page, type and path; a path equal to "12" is treated by
        // getCacheFilePath as an empty path.
        PreviewDataInfo DataInfo = getCacheFilePath(md5, event.pageNum_,
            event.type_, event.path_);// 从数据库获取缓存的文件路径
        if (DataInfo != null) {// 查询到了数据
            // Chooses the type folder name plus either separator, so getNameFromPath can strip
            // everything up to and including that folder and leave just the cache file name that
            // getHtmlPageXhtml expects.
            if (DataInfo.previewtype_ != null
                && DataInfo.previewtype_.equalsIgnoreCase(PREVIEWTYPE_IMAGE)) {
                key1 = PREVIEWCACHEDIR_IMG + "/";
                key2 = PREVIEWCACHEDIR_IMG + "\\";
                
            } else if (DataInfo.previewtype_ != null
                && DataInfo.previewtype_.equalsIgnoreCase(PREVIEWTYPE_TEXT)) {
                key1 = PREVIEWCACHEDIR_TEXT + "/";
                key2 = PREVIEWCACHEDIR_TEXT + "\\";
            } else if (DataInfo.previewtype_ != null
                && DataInfo.previewtype_.equalsIgnoreCase(PREVIEWTYPE_ZIP)) {
                key1 = PREVIEWCACHEDIR_ZIP + "/";
                key2 = PREVIEWCACHEDIR_ZIP + "\\";
            } else if (DataInfo.previewtype_ != null
                && DataInfo.previewtype_.equalsIgnoreCase(PREVIEWTYPE_EXCEL)) {
                key1 = PREVIEWCACHEDIR_EXCEL + "/";
                key2 = PREVIEWCACHEDIR_EXCEL + "\\";
            } // 获取完整路径
            String cacheFilePath = DataInfo.path_;
            if (cacheFilePath != null) {
                File file = new File(cacheFilePath);
                if (file != null && file.exists()) {
                    // new window open view
                    String filename = getNameFromPath(cacheFilePath, key1, key2);
                    
                    Log.i("filename_____" + filename);
                    // A background preview only checks that the cache hit exists; it still returns
                    // true but opens no window.
                    if (!event.isBackGroundPreview_) {
                        updateWindow(filename, DataInfo.url_, event.appid_,
                            event.htmlPageUniqueIdentifier_,
                            DataInfo.pagenum_, DataInfo.totalPage_,
                            DataInfo.previewtype_, DataInfo.switchtype_,
                            event.path_,
                            DataInfo.md5_,
                            context, String.valueOf(event.target_),
                            event.pushidentifier_,DataInfo.datatype,event.charset_);
                    }
                    // true means the cache served the request; false (no row, null path or missing
                    // file) tells the caller to fetch the preview again.
                    result = true;
                } else {
                    // 如果文件路径不存在 删除数据库里对应的数据
                    String sql = getSQLDeleteScript(md5, event.pageNum_,
                        event.type_, event.path_);
                    if (sysDb_ != null) {
                        sysDb_.executeUpdate(sql);
                    }
                }
            }
            
        }
        
        return result;
    }
    
    /**
     * 获取预览缓存的xhtml
     * 
     * @param url
     *            url-全地址
     * @param swichtype
     *            换页类型
     * @param previewtype
     *            预览类型
     * @param pagemum
     *            页码
     * @param totalPage
     *            总页数
     * @param data
     *            预览文本数据
     * @param path
     *            预览原生路径
     * @param md5
     * @param context
     * @param datatype
     *            excel数据的格式 "1"--发送文档的方式 "0"---发送数据的方式
     * @param charset
     *            该文件编码
     * @return
     */
    public String getHtmlPageXhtml(String url, String swichtype,
        String previewtype, String pagemum, String totalPage, String data,
        String path, String md5, HashMap pageParameters, Context context,
        String datatype, String charset) {
        // Builds the whole page markup by hand for the four preview types. The data argument is
        // the cache file name without folder, and each branch adds its own type folder. An unknown
        // previewtype yields an empty string, and a null previewtype, totalPage or swichtype
        // throws.
        String RES_MSG_PRIVIEW = "预览";
        StringBuffer sb = new StringBuffer();
        String title = RES_MSG_PRIVIEW;
        if (previewtype.equalsIgnoreCase(PREVIEWTYPE_IMAGE)) {
            
            StringBuffer imgpath = new StringBuffer();
            // Image branch: the image is referenced through a "sys:" relative URL rather than read
            // here, and the page bar is always added, with first-page URL, current page, total
            // page count, type and switch type carried as attributes of the pagebarpreview
            // element.
            imgpath.append("sys:").append(SYSTEM_DIRECTORY_DATA).append("/")
                .append(PREVIEWCACHEDIR);
            imgpath.append("/").append(PREVIEWCACHEDIR_IMG).append("/")
                .append(data);
            Log.e("imgpath=" + path);
            String meta = getMetaInfo(charset);
            sb.append("<html>\r\n");
            sb.append("<head>\r\n");
            sb.append(meta);
            sb.append("<title>").append(title).append("</title>");
            sb.append("</head>\r\n");
            sb.append("<body>\r\n");
            sb.append("<img src=\"").append(imgpath.toString()).append("\" ");
            sb.append(" url=\"preview\"");
            sb.append(" />\r\n");
            sb.append("<" + PAGEBARID + " ");
            sb.append("hreffirst=\"").append(Utils.escapexml(url)).append("\" ");
            sb.append("curpage=\"").append(pagemum).append("\" ");
            sb.append("totalpage=\"").append(totalPage).append("\" ");
            sb.append("baseurl=\"").append(previewtype).append("\" ");
            sb.append("hrefnext=\"").append(swichtype).append("\" ");
            sb.append("/>");
            sb.append("</body>");
            sb.append("<menubar show=\"false\" >");
            sb.append("</menubar>");
            sb.append("</html>");
            
        } else if (previewtype.equalsIgnoreCase(PREVIEWTYPE_TEXT)) {
            
            // Text branch: reads the cached text and XML-escapes it before embedding; a null or
            // empty read shows a fixed apology message instead.
            StringBuffer imgpath = new StringBuffer();
            imgpath.append("/").append(SYSTEM_DIRECTORY_DATA).append("/")
                .append(PREVIEWCACHEDIR);
            imgpath.append("/").append(PREVIEWCACHEDIR_TEXT).append("/")
                .append(data);
            
            String txtData = FileUtil.readTxtFile(imgpath.toString(), context);
            String tdata = txtData;
            if (tdata != null && tdata.length() > 0) {
                tdata = Utils.escapexml(txtData);
            }
            Log.e("txtData=" + tdata);
            String meta = getMetaInfo(charset);
            sb.append("<html>\r\n");
            sb.append("<head>\r\n");
            sb.append(meta);
            sb.append("<title show=\"false\">").append("</title>");
            sb.append("</head>\r\n");
            sb.append("<body style=\"margin:0;background-color:white;\">\r\n");
            sb.append("<font style=\"color:black\">");
            tdata = tdata == null || tdata.length() <= 0 ? "对不起,暂时无法预览!"
                : tdata;
            sb.append(tdata);
            sb.append("</font>");
            sb.append("</body>\r\n");
            // The page bar footer is added only when there is more than one page or the switch
            // type is "1"; a single-page text with switch "0" gets no footer.
            if (!totalPage.equalsIgnoreCase("1") || swichtype.equalsIgnoreCase("1")) {
                sb.append("<footer>");
                sb.append("<" + PAGEBARID + " ");
                sb.append("hreffirst=\"").append(Utils.escapexml(url))
                    .append("\" ");
                sb.append("curpage=\"").append(pagemum).append("\" ");
                sb.append("totalpage=\"").append(totalPage).append("\" ");
                sb.append("baseurl=\"").append(previewtype).append("\" ");
                sb.append("hrefnext=\"").append(swichtype).append("\" ");
                sb.append("/>");
                sb.append("</footer>");
            }
            sb.append("<menubar show=\"false\" >");
            sb.append("</menubar>");
            sb.append("</html>");
            
        } else if (previewtype.equalsIgnoreCase(PREVIEWTYPE_ZIP)) {
            Log.e("path-----------------" + path);
            Log.e("data-----------------" + data);
            // Zip branch: the cached file holds listing data that
            // OpenFileView.getPreviewZipFileXhtml turns into markup; a null read becomes an empty
            // string, and if the conversion throws, the raw listing text is embedded unchanged.
            String filepath = data;
            if (data != null && data.length() > 0) {
                filepath = data;
            }
            
            StringBuffer imgpath = new StringBuffer();
            imgpath.append("/").append(SYSTEM_DIRECTORY_DATA).append("/")
                .append(PREVIEWCACHEDIR);
            imgpath.append("/").append(PREVIEWCACHEDIR_ZIP).append("/")
                .append(filepath);
            String txtData = FileUtil.readTxtFile(imgpath.toString(), context);
            if (txtData == null) {
                txtData = "";
            }
            Log.e("zipData=" + txtData);
            sb.append("<html>\r\n");
            title = RES_MSG_PRIVIEW;
            String meta = getMetaInfo(charset);
            sb.append("<head>\r\n");
            sb.append(meta);
            sb.append("<title>").append(title).append("</title>");
            sb.append("</head>\r\n");
            sb.append("<body style=\"margin:0;background-image:url(sys:res" + "\\" + "img" + "\\" + "desktopview" + "\\" + "center_desktopview.png)\">\r\n");
            String xml = txtData;
            try {
                xml = OpenFileView.getPreviewZipFileXhtml(xml, path, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sb.append(xml);
            sb.append("</body>\r\n");
            sb.append("<menubar show=\"false\" />\r\n");
            sb.append("</html>");
            
        } else if (previewtype.equalsIgnoreCase(PREVIEWTYPE_EXCEL)) {
            sb.append("<html>\r\n");
            String meta = getMetaInfo(charset);
            sb.append("<head>\r\n");
            sb.append(meta);
            sb.append("<title show=\"false\">").append("</title>");
            sb.append("</head>\r\n");
            sb.append("<body style=\"margin:0;background-image:url(sys:res" + "\\" + "img" + "\\" + "desktopview" + "\\" + "center_desktopview.png)\">\r\n");
            // 新的数据
            if (datatype != null && datatype.equals(PREVIEW_NEW_DATATYPE)) {
                StringBuffer imgpath = new StringBuffer();
                imgpath.append("sys:").append(SYSTEM_DIRECTORY_DATA).append("/")
                    .append(PREVIEWCACHEDIR);
                imgpath.append("/").append(PREVIEWCACHEDIR_EXCEL).append("/")
                    .append(data);
                /* 新的数据交换方式添加base标签属性 */
                try {
                    StringBuffer sbHTML = new StringBuffer();
                    // Assumes the top activity is a PageActivity; any cast or IO failure is caught
                    // and printed, and the browser element is still added pointing at the
                    // unchanged file.
                    PageActivity top = (PageActivity) AppActivityManager.getTopActivity();
                    String filePath = Utils.getFileFullPath(top.page.appid_,
                        imgpath.toString(), top.page.pageLocation_);
                    Utils.readTxtFile(filePath, sbHTML);
                    String result = insertBaseURL(sbHTML.toString(), md5);
                    // Deletes and rewrites the file, so each call inserts another base tag into
                    // the stored page.
                    File tmp = new File(filePath);
                    if (tmp.exists()) {
                        tmp.delete();
                    }
                    FileUtil.writeFile(filePath, result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // For a single page the browser element gets no show attribute; for multi-page it
                // gets show="true".
                if (totalPage.equalsIgnoreCase("1")) {
                    sb.append("<browser url=\"" + imgpath.toString()
                        + "\"></browser >");
                } else {
                    sb.append("<browser url=\"" + imgpath.toString()
                        + "\" show=\"true\"></browser >");
                }
                
            } else {
                // Old-format spreadsheet: the cached XML is parsed into a table for the requested
                // page; an empty result still yields an empty preview table so the body is never
                // blank.
                StringBuffer imgpath = new StringBuffer();
                imgpath.append("/").append(SYSTEM_DIRECTORY_DATA).append("/")
                    .append(PREVIEWCACHEDIR);
                imgpath.append("/").append(PREVIEWCACHEDIR_EXCEL).append("/")
                    .append(data);
                String txtData = FileUtil
                    .readTxtFile(imgpath.toString(), context);
                Log.e("excelData=" + txtData);
                String xml = txtData;
                StringBuffer excelData = new StringBuffer();
                StringBuffer titlesb = new StringBuffer();
                parseExcelData(xml, pagemum, excelData, titlesb, pageParameters);
                String title1 = "预览";
                if (titlesb != null && titlesb.length() > 0) {
                    title1 = titlesb.toString();
                }
                if (excelData.length() > 0) {
                    sb.append(excelData);
                } else {
                    sb.append("<table ispreview=\"true\"> </table>");
                }
            }
            sb.append("</body>\r\n");
            // The spreadsheet footer depends only on the page count, unlike the text branch, which
            // also checks the switch type.
            if (!totalPage.equalsIgnoreCase("1")) {
                sb.append("<footer>\r\n");
                sb.append("<" + PAGEBARID + " ");
                sb.append("hreffirst=\"").append(Utils.escapexml(url))
                    .append("\" ");
                sb.append("curpage=\"").append(pagemum).append("\" ");
                sb.append("totalpage=\"").append(totalPage).append("\" ");
                sb.append("baseurl=\"").append(previewtype).append("\" ");
                sb.append("hrefnext=\"").append(swichtype).append("\" ");
                sb.append("/>");
                sb.append("</footer>");
                
            }
            sb.append("<menubar show=\"false\" />\r\n");
            sb.append("</html>");
        }
        return sb.toString();
    }
    
    /**
     * 插入base标签 新的excel预览数据交换使用
     * 
     * @param data
     * @return
     */
    String insertBaseURL(String data, String md5) {
        // Looks for a lower-case head tag, then an upper-case one, and inserts a base tag right
        // after it, so relative resources in the page resolve against the configured server host
        // and port under a folder named by md5. Returns null when neither tag is found or the tag
        // sits at index 0.
        String result = null;
        int pos = data.indexOf("<head>");
        if (pos < 0) {
            pos = data.indexOf("<HEAD>");
        }
        if (pos > 0) {
            StringBuffer sb = new StringBuffer();
            // Both tag spellings have the same length, so adding the lower-case length is correct
            // for either.
            pos += "<head>".length();
            String start = data.substring(0, pos);
            String end = data.substring(pos);
            // Needs saved settings; a null result from Global.getOaSetInfo fails with an exception
            // here.
            SettingInfo oa = Global.getOaSetInfo();
            sb.append(start);
            sb.append("\r\n<base href=\"").append("http://").append(oa.ip_)
                .append(":").append(oa.port_);
            sb.append("/process/pageimage/").append(md5).append("/\" />\r\n");
            sb.append(end);
            result = sb.toString();
        }
        return result;
    }
    
    /**
     * 刷新窗口
     * 
     * @param data
     * @param url
     * @param appid
     * @param htmlPageUniqueIdentifier
     * @param currentPage
     * @param totalPage
     * @param previewtype
     * @param switchtype
     * @param path
     * @param md5
     * @param context
     * @param target
     * @param pushidentifier
     * @param datatype
     * @param charset
     */
    public void updateWindow(String data, String url, String appid,
        String htmlPageUniqueIdentifier, String currentPage,
        String totalPage, String previewtype, String switchtype, String path,
        String md5, Context context, String target, String pushidentifier,
        String datatype, String charset) {
        // The parameter map only collects sheet names during spreadsheet parsing and is not used
        // after the page is built.
        HashMap pageParameters = new HashMap();
        String xthml = getHtmlPageXhtml(url, switchtype, previewtype,
            currentPage, totalPage, data, path, md5, pageParameters, context,
            datatype, charset);
        // Opens the built markup in the existing window (isNewWindow_ false) instead of loading a
        // URL.
        OpenPageEvent event = new OpenPageEvent();// 创建打开页面事件
        event.appId = appid;
        event.isNewWindow_ = false;
        event.xhtml_ = xthml;
        event.pushidentifier_ = pushidentifier;
        // 视口id要与预览操作结果目标视口相应哦，否则加载错误页了
        if (previewtype.equalsIgnoreCase(PREVIEWTYPE_IMAGE)) {
            if (path != null && path.length() > 0) {
                if (String.valueOf(11).equalsIgnoreCase(path)) {
                    event.target_ = 1;
                } else {
                    event.target_ = 1;
                }
            } else {
                if (target.equals("1")) {
                    event.target_ = 1;
                } else { // default
                    event.target_ = 0;
                }
            }
        } else if (previewtype.equalsIgnoreCase(PREVIEWTYPE_TEXT)) {
            if (path != null && path.length() > 0) {
                if (String.valueOf(11).equalsIgnoreCase(path)) {
                    event.target_ = 1;
                } else {
                    event.target_ = 1;
                }
            } else {
                if (target.equals("1")) {
                    event.target_ = 1;
                } else { // default
                    event.target_ = 0;
                }
            }
        } else if (previewtype.equalsIgnoreCase(PREVIEWTYPE_ZIP)) {
            if (path != null && path.length() > 0) {
                if (String.valueOf(12).equalsIgnoreCase(path)) {
                    event.target_ = 0;
                } else {
                    event.target_ = 0;
                }
            } else {
                if (target.equals("0")) {
                    event.target_ = 0;
                } else {
                    event.target_ = 1;
                }
            }

        } else if (previewtype.equalsIgnoreCase(PREVIEWTYPE_EXCEL)) {
            if (path != null && path.length() > 0) {
                if (String.valueOf(11).equalsIgnoreCase(path)) {
                    event.target_ = 1;
                } else {
                    event.target_ = 1;
                }
            } else {
                if (target.equals("1")) {
                    event.target_ = 1;
                } else { // default
                    event.target_ = 0;
                }
            }

        }
        // A target of "10" overrides every choice above and forces view 1.
        if (String.valueOf(10).equalsIgnoreCase(target)) {
            event.target_ = 1;
        }
        Log.e("previewtype=" + previewtype + "______path=" + path);
        EventManager.getInstance().postEvent(0, event,
            context);
        
    }
    
    /**
     * 解析预览数据信息
     * 
     * @param info
     *            以;分隔的键值信息
     * @return [0]总页数 [1]换页类型 [2]预览类型 [3]数据格式
     */
    public String[] parseDataInfo(String info) {
        // Pulls fields from a semicolon-separated key=value string. Example:
        // "totalpage=5;type=1;switch=0" gives ["5", "0", "1", "0"]; a missing key gives "" for
        // that slot. Values are trimmed and run to the next ';' or to the end. The first
        // occurrence of each key text counts, so key order in the string matters.
        String[] infoValue = new String[4];
        if (info == null || info.length() <= 0) {
            // For null or empty input all four slots stay null, unlike the "" given for a missing
            // key.
            return infoValue;
        }
        int pos = info.indexOf("totalpage=");
        int pos2;
        if (pos >= 0) {
        	pos = pos + "totalpage=".length();
        	pos2 = info.indexOf(';', pos);
        	if(pos2 < 0) {
        		pos2 = info.length();
        	}
        	
        	String temp = info.substring(pos, pos2);
        	temp = temp.trim();
        	infoValue[0] = temp;
        } else {
        	infoValue[0] = "";
        }
        
        pos = info.indexOf("type=");
        if (pos >= 0) {
        	pos = pos + "type=".length();
        	pos2 = info.indexOf(';', pos);
        	if(pos2 < 0) {
        		pos2 = info.length();
        	}
        	
        	String temp = info.substring(pos, pos2);
        	temp = temp.trim();
        	infoValue[2] = temp;
        } else {
        	infoValue[2] = "";
        }
        
        pos = info.indexOf("switch=");
        if (pos >= 0) {
        	pos = pos + "switch=".length();
        	pos2 = info.indexOf(';', pos);
        	if(pos2 < 0) {
        		pos2 = info.length();
        	}
        	
        	String temp = info.substring(pos, pos2);
        	temp = temp.trim();
        	infoValue[1] = temp;
        } else {
        	infoValue[1] = "";
        }
        
        // datatype is read only for spreadsheet previews; every other type is fixed to the old
        // datatype "0". A spreadsheet without a datatype key gets "", which getHtmlPageXhtml
        // treats as the old format.
        if(infoValue[2].equals(PREVIEWTYPE_EXCEL)) {
        	pos = info.indexOf("datatype=");
        	if (pos >= 0) {
        		pos = pos + "datatype=".length();
        		pos2 = info.indexOf(';', pos);
        		if(pos2 < 0) {
        			pos2 = info.length();
        		}
        		
        		String temp = info.substring(pos, pos2);
        		temp = temp.trim();
        		infoValue[3] = temp;
        	} else {
        		infoValue[3] = "";
        	}
        } else {
        	infoValue[3] = PREVIEW_OLD_DATATYPE;
        }
        
        return infoValue;
        
    }
    
    /**
     * 处理预览返回的结果 获取预览缓存文件路径
     * 
     * @param appid
     * @param htmlPageUniqueIdentifier
     * @param data
     *            追加缓存文件名
     * @param httpHeadInfo
     *            http头信息
     * @param url
     * @param md5
     * @param pagemum
     * @param path
     * @return 返回预览的文件路径
     */
    public String processPreviewFileRsp(String appid,
        String htmlPageUniqueIdentifier, StringBuffer data, String[] httpHeadInfo,
        String url, String md5, String pagemum, String path) {
        
        // httpHeadInfo uses the slot order produced by parseDataInfo: [0] page count, [1] switch
        // type, [2] preview type. appid and htmlPageUniqueIdentifier are not used.
        String totalPage = httpHeadInfo[0];
        String switchinfo = httpHeadInfo[1];
        String previewtype = httpHeadInfo[2];
        // 获取缓存文件路径
        String filename = insertDataBase(data, url, pagemum, totalPage,
            previewtype, switchinfo, path, md5);
        return filename;
    }
    
    /**
     * 获取预览视图
     * 
     * @param appid
     * @param htmlPageUniqueIdentifier
     * @return
     */
    public View filePreviewCtrl(String appid,
        String htmlPageUniqueIdentifier) {
        // Always returns null.
        return null;
    }
    
    /**
     * 获取预览缓存的文件路径
     * 
     * @param md5
     *            MD5
     * @param pagemum
     *            页码
     * @param previewtype
     *            预览类型
     * @param zippath
     *            预览原生路径
     * @return 返回缓存数据信息 如果需要预览的文件不存在 则返回null
     */
    public PreviewDataInfo getCacheFilePath(String md5, String pagemum,
        String previewtype, String zippath) {
        // A path of "12" is replaced by an empty path, which drops the path condition from the
        // query. insertDataBase and insertDataBase2 apply the same rule, so lookups and stored
        // rows agree.
        PreviewDataInfo data = null;
        String path = zippath;
        if (String.valueOf(12).equalsIgnoreCase(zippath)) {
            path = "";
        }
        String sql = getSQLQueryScript(md5, pagemum, previewtype, path);
        // 查询sql
        ArrayList<String[]> list = sysDb_.executeQuery(sql);
        // Row data starts at index 1 of the query result; index 0 is never read as a record. Only
        // the first matching row is used.
        if (list != null && list.size() > 1) {
            String[] item = list.get(1);
            
            // Column positions follow the insert order of insertDataBase2 shifted by one: 1 url, 2
            // page, 3 page count, 4 type, 5 switch, 6 path, 7 cache file, 8 update time, 9 md5, 10
            // datatype. A row without a cache file path counts as not found.
            String path1 = getValueByIndex(item, 7);
            if (path1 != null) {
                data = new PreviewDataInfo();
                data.path_ = path1;
                data.url_ = getValueByIndex(item, 1);
                data.pagenum_ = getValueByIndex(item, 2);
                data.totalPage_ = getValueByIndex(item, 3);
                data.previewtype_ = getValueByIndex(item, 4);
                data.switchtype_ = getValueByIndex(item, 5);
                data.updatetime_ = getValueByIndex(item, 8);
                data.md5_ = getValueByIndex(item, 9);
                data.zipPath_ = getValueByIndex(item, 6);
                data.datatype = getValueByIndex(item, 10);
            }
        }
        return data;
    }
    
    /**
     * 获取查询PreviewCaches表sql语句
     * 
     * @param md5
     *            MD5
     * @param pagemum
     *            页码
     * @param previewtype
     *            预览类型
     * @param path
     *            预览原生路径
     */
    public String getSQLQueryScript(String md5, String pagemum,
        String previewtype, String path) {
        // 组织查询sql
        StringBuffer s = new StringBuffer();
        
        // md5 is always a condition; page, path and type are added only when non-empty. Example:
        // md5 "a", page "2", no path, type "1" gives: select * from PreviewCaches where md5 = 'a'
        // and pagenum = '2' and previewtype = '1';
        s.append("select * from PreviewCaches where ");
        // 添加md5查询条件
        s.append("md5 = '").append(escapeSql(md5)).append("' ");
        // 添加页码查询条件
        if (pagemum != null && pagemum.length() > 0) {
            s.append("and pagenum = ").append("'").append(escapeSql(pagemum)).append("'");
        }
        if (path != null && path.length() > 0) {
            s.append(" and path = ").append("'").append(escapeSql(path)).append("'");
        }
        if (previewtype != null && previewtype.length() > 0) {
            s.append(" and previewtype = ").append("'").append(escapeSql(previewtype)).append("'");
        }
        s.append(';');
        
        return s.toString();
    }
    
    /**
     * 获取删除PreviewCaches表sql语句
     * 
     * @param md5
     *            MD5
     * @param pagemum
     *            页码
     * @param previewtype
     *            预览类型
     * @param path
     *            路径
     * @return
     */
    public String getSQLDeleteScript(String md5, String pagemum,
        String previewtype, String path) {
        // 组织删除sql
        StringBuffer s = new StringBuffer();
        
        // Same condition rules as the query builder, so a delete with the same arguments removes
        // exactly the rows that query returns. An empty page, path or type widens the delete to
        // every row matching the remaining conditions.
        s.append("delete from PreviewCaches where ");
        // 添加md5查询条件
        s.append("md5 = '").append(escapeSql(md5)).append("' ");
        // 添加页码查询条件
        if (pagemum != null && pagemum.length() > 0) {
            s.append("and pagenum = ").append("'").append(escapeSql(pagemum)).append("'");
        }
        
        if (path != null && path.length() > 0) {
            s.append(" and path = ").append("'").append(escapeSql(path)).append("'");
        }
        
        if (previewtype != null && previewtype.length() > 0) {
            s.append(" and previewtype = ").append("'").append(escapeSql(previewtype)).append("'");
        }
        s.append(';');
        
        return s.toString();
    }
    
    /**
     * 转义sql字符串常量中的单引号
     * 
     * @param value
     * @return
     */
    private static String escapeSql(String value) {
        // Doubles single quotes so a value stays one SQL string literal; for example it's becomes
        // it''s. A null value returns null, which the callers' StringBuffer appends and string
        // concatenation write as the text null.
        if (value == null) {
            return null;
        }
        return value.replace("'", "''");
    }
    
    /**
     * 插入测试数据
     */
    public void insertTest() {
        StringBuffer tmpSql = new StringBuffer();
        // Writes a fixed sample row without md5 or datatype, so getCacheFilePath never finds it.
        tmpSql.append("insert into PreviewCaches(url,pagenum,previewtype,previewfilename,updatetime) values(");
        tmpSql.append('\'').append("http://www.baidu.com/1.jpg").append('\'');
        tmpSql.append(",").append('\'').append("3").append('\'');
        tmpSql.append(",").append('\'').append("0").append('\'');
        tmpSql.append(",").append('\'').append("e:\\1.txt").append('\'');
        tmpSql.append(",").append('\'').append("2011-08-9").append('\'');
        tmpSql.append(");");
        String sql = tmpSql.toString();
        
        sysDb_.executeUpdate(sql);
    }
    
    /**
     * 查询测试表
     * 
     * @return
     */
    public String queryTest() {
        String url = new String("http://www.baidu.com/1.jpg");
        String pagenum = new String("3");
        String type = new String("0");
        // Passes the sample URL in the md5 slot of the query builder; get(0) reads the first
        // result entry, which the other readers skip.
        String sql = getSQLQueryScript(url, pagenum, type, null);
        ArrayList<String[]> list = sysDb_.executeQuery(sql);
        
        String[] test = list.get(0);
        getValueByIndex(test, 0);
        String u = getValueByIndex(test, 1);
        String f = getValueByIndex(test, 7);
        String p = getValueByIndex(test, 2);
        String time = getValueByIndex(test, 4);
        
        return time;
    }
    
    /**
     * 获取预览缓存文件路径
     * 
     * @param data
     *            追加缓存文件名
     * @param url
     *            URL
     * @param pagemum
     *            页码
     * @param totalPage
     *            总页数
     * @param previewtype
     *            预览类型
     * @param switchtype
     * @param zippath
     *            预览原生路径
     * @param md5
     *            MD5
     * @return 返回文件缓存的全路径 已存在缓存时返回空串
     */
    public String insertDataBase(StringBuffer data, String url, String pagemum,
        String totalPage, String previewtype, String switchtype,
        String zippath, String md5) {
        // Returns the full path where the caller should write the response, or "" when a row
        // already exists for this key or the type is unknown. It writes no row itself;
        // insertDataBase2 does that.
        String path = zippath;
        if (String.valueOf(12).equalsIgnoreCase(zippath)) {
            path = "";
        }
        String s = "";
        PreviewDataInfo dataInfo = getCacheFilePath(md5, pagemum, previewtype,
            path);
        if (dataInfo != null) {// 存在数据就不插入数据啦
            s = "";
        } else {
            // 先整理数据
            int maxCount = 199;// 历史记录最多留存的条数
            // Trims this type to at most 199 rows before a new entry is added; see
            // deleteDataByCount for how many actually go.
            deleteDataByCount(maxCount, previewtype);
            StringBuffer filePath = new StringBuffer();
            if (previewtype.equalsIgnoreCase(PREVIEWTYPE_TEXT)) {
                String path1 = getTextCacheDirPath();
                filePath.append(path1).append("/");
                StringBuffer s1 = new StringBuffer();
                // File name is md5(request md5 + path) + "_" + page + "_" + extension. Example:
                // page "2" of a text preview becomes "<hash>_2_.txt". Hashing the path too keeps
                // entries of one archive apart.
                s1.append(md5).append(path);
                String sMD5 = Utils.md5(s1.toString());
                filePath.append(sMD5).append('_').append(pagemum).append('_');
                filePath.append(".txt");
                // The bare file name is also appended to the caller's buffer, so the caller gets
                // both the full path (returned) and the name (in data) that getHtmlPageXhtml later
                // needs.
                if (data != null) {
                    data.append(sMD5).append('_').append(pagemum).append('_');
                    data.append(".txt");
                }
            } else if (previewtype.equalsIgnoreCase(PREVIEWTYPE_IMAGE)) {
                String path1 = getImgCacheDirPath();
                filePath.append(path1).append("/");
                StringBuffer s1 = new StringBuffer();
                s1.append(md5).append(path);
                String sMD5 = Utils.md5(s1.toString());
                filePath.append(sMD5).append('_').append(pagemum).append('_');
                filePath.append(".jpg");
                if (data != null) {
                    data.append(sMD5).append('_').append(pagemum).append('_');
                    data.append(".jpg");
                }
            } else if (previewtype.equalsIgnoreCase(PREVIEWTYPE_ZIP)) {
                String path1 = getZipCacheDirPath();
                filePath.append(path1).append("/");
                StringBuffer s1 = new StringBuffer();
                s1.append(md5).append(path);
                String sMD5 = Utils.md5(s1.toString());
                filePath.append(sMD5).append('_').append(pagemum).append('_');
                filePath.append(".xml");
                if (data != null) {
                    data.append(sMD5).append('_').append(pagemum).append('_');
                    data.append(".xml");
                }
            } else if (previewtype.equalsIgnoreCase(PREVIEWTYPE_EXCEL)) {
                String path1 = getExcelCacheDirPath();
                filePath.append(path1).append("/");
                StringBuffer s1 = new StringBuffer();
                s1.append(md5).append(path);
                String sMD5 = Utils.md5(s1.toString());
                filePath.append(sMD5).append('_').append(pagemum).append('_');
                filePath.append(".html");
                if (data != null) {
                    data.append(sMD5).append('_').append(pagemum).append('_');
                    data.append(".html");
                }
            } else {
                return "";
            }
            s = filePath.toString();
        } // else
        return s;
    }
    
    /**
     * 插入预览缓存记录
     * 
     * @param CachePath
     *            缓存文件路径
     * @param url
     *            URL
     * @param pagemum
     *            页码
     * @param totalPage
     *            总页数
     * @param previewtype
     *            预览类型
     * @param switchtype
     * @param zippath
     *            预览原生路径
     * @param md5
     *            MD5
     * @param datatype
     */
    public void insertDataBase2(String CachePath, String url, String pagemum,
        String totalPage, String previewtype, String switchtype,
        String zippath, String md5, String datatype) {
        // Stores the row that insertDataBase only planned. The update time is the current time in
        // milliseconds, which deleteDataByTime compares against its cutoff. Every value is
        // quote-escaped; a null value is written as the text null.
        String path = zippath;
        if (String.valueOf(12).equalsIgnoreCase(zippath)) {
            path = "";
        }
        // 获取当前时间(毫秒)
        DateTime time = new DateTime();
        long date = time.getMilliSeconds();
        StringBuffer tmpSql = new StringBuffer();
        tmpSql.append("insert into PreviewCaches(url,pagenum,pagetotalnum,previewtype,switchtype,path,previewfilename,updatetime,md5,datatype) values(");
        tmpSql.append('\'').append(escapeSql(url)).append('\'');
        tmpSql.append(",").append('\'').append(escapeSql(pagemum)).append('\'');
        tmpSql.append(",").append('\'').append(escapeSql(totalPage)).append('\'');
        tmpSql.append(",").append('\'').append(escapeSql(previewtype)).append('\'');
        tmpSql.append(",").append('\'').append(escapeSql(switchtype)).append('\'');
        tmpSql.append(",").append('\'').append(escapeSql(path)).append('\'');
        tmpSql.append(",").append('\'').append(escapeSql(CachePath)).append('\'');
        tmpSql.append(",").append('\'').append(date).append('\'');
        tmpSql.append(",").append('\'').append(escapeSql(md5)).append('\'');
        tmpSql.append(",").append('\'').append(escapeSql(datatype)).append('\'');
        tmpSql.append(");");
        String sql = tmpSql.toString();
        
        sysDb_.executeUpdate(sql);
    }
    
    /**
     * 获取指定的预览类型的行数 当前始终返回0
     * 
     * @param type
     * @return
     */
    private int getCountByType(String type) {
        return 0;
    }
    
    /**
     * 根据记录个数删除预览数据表PreviewCaches的记录和删除对应的文件
     * 
     * @param count
     *            保留limit条数指定类型（0代表全部）的数据
     * @param type
     *            预览类型
     * @return
     */
    public void deleteDataByCount(int count, String type) {
        // Counts rows of the given type first and returns without deleting while the count is
        // within the limit.
        String BY_TYPE = "SELECT previewfilename FROM PreviewCaches WHERE previewtype = '"
            + escapeSql(type) + "'";
        // 获取指定预览类型的记录个数
        int CountByType;
        if (type != null && type.length() > 0) {
            CountByType = 0;
            if (sysDb_ != null) {
                CountByType = sysDb_.getQueryCount(BY_TYPE);
            }
            if (CountByType <= count) {
                return;
            }
            // Once over the limit, count becomes 0 and getAllCacheDatas(type) returns at most the
            // 10 oldest rows of that type, so all of them go. Example: 205 text rows with limit
            // 199 delete 10 rows, leaving 195. A null or empty type skips the count check and
            // deletes rows until only count remain.
            count = 0;
        }
        
        ArrayList<PreviewDataInfo> cachelist = getAllCacheDatas(type);
        if (cachelist.size() > count) {
            if (sysDb_ != null) {
                // All file and row deletions run inside one transaction, committed after the loop.
                sysDb_.beginTransaction();
            }
            while (cachelist.size() > count) {
                // Removes from the front of the list, oldest first when a type is given; the file
                // is deleted before its row.
                PreviewDataInfo data = cachelist.get(0);
                // 删除缓存文件
                File fi = new File(data.path_);
                if (fi != null && fi.exists()) {
                    if (!fi.delete()) {
                        Log.e("---- Delete cachelist file failed! ---- ");
                    }
                }
                
                // 删除数据库
                String sql = getSQLDeleteScript(data.md5_, data.pagenum_,
                    data.previewtype_, data.zipPath_);
                sysDb_.executeUpdate(sql);
                
                // 从缓存数组中删除
                cachelist.remove(0);
                
            } // while()
            if (sysDb_ != null) {
                sysDb_.setTransactionSuccessful();
            }
            if (sysDb_ != null) {
                sysDb_.commitTransaction();
            }
        } // if (cachelist.size() > count)
    } // deleteDataByCount()
    
    /**
     * 删除在day天前的预览记录
     * 
     * @param day
     *            天数
     * @return
     */
    public void deleteDataByTime(String day) {
        DateTime date = new DateTime();
        // The day count may be fractional: negative keeps everything, 0 deletes every row and file
        // through deleteDataByCount(0, null), and a positive value keeps only rows newer than now
        // minus that many days. Example: "1.5" sets the cutoff 129,600,000 ms back.
        float dayCount = Utils.parseToFloat(day, 0F);
        if  ( dayCount < 0F )  {
            // 不删除
        }else if ( dayCount == 0F ) {
            deleteDataByCount(0, null);
        }else {
            // 保留最近day天内的记录
            long perMilliSeconds = date.getMilliSeconds()
                - (long) (dayCount * 24L * 60L * 60L * 1000L);
            // 包括所有预览类型的预览数据个数
            // 先读出所有的数据.
            ArrayList<PreviewDataInfo> cachelist = getAllCacheDatas(null);
            int deleteCount = cachelist.size();
            if (sysDb_ != null) {
                sysDb_.beginTransaction();
            }
            for (int i = deleteCount - 1; i >= 0; i--) {
                PreviewDataInfo data = cachelist.get(i);
                // An update time that cannot be parsed becomes -1, which is always below the
                // cutoff, so such rows are deleted.
                long updatetime = Utils.parseToLong(data.updatetime_, -1L);
                if (updatetime < perMilliSeconds) {
                    File fi = new File(data.path_);
                    if (fi.exists()) {
                        if (!fi.delete()) {
                            Log.e("---- Delete cachelist file failed! ---- ");
                        }
                    }
                    String sql = getSQLDeleteScript(data.md5_, data.pagenum_,
                        data.previewtype_, data.zipPath_);
                    sysDb_.executeUpdate(sql);
                } // if(updatetime
            } // for(int i
            if (sysDb_ != null) {
                sysDb_.setTransactionSuccessful();
            }
            if (sysDb_ != null) {
                sysDb_.commitTransaction();
            }
        } // if else
        
    }
    
    /**
     * 获取预览数据表PreviewCaches的数据
     * 
     * @param type
     *            预览类型 为空时获取全部数据 否则按更新时间获取最早的10条
     * @return 数据表PreviewCaches的数据
     */
    public ArrayList<PreviewDataInfo> getAllCacheDatas(String type) {
        // With a type, only the 10 rows of that type with the oldest update time are returned;
        // with null or empty, every row is returned in the table's own order.
        String TODELETE = "SELECT * FROM PreviewCaches WHERE previewtype = '"
            + escapeSql(type) + "' ORDER BY updatetime LIMIT 10";
        ArrayList<PreviewDataInfo> caches = new ArrayList<PreviewDataInfo>();
        
        String sql = new String("select * from PreviewCaches;");
        if (type != null && type.length() > 0) {
            sql = TODELETE;
        }
        
        ArrayList<String[]> list = sysDb_.executeQuery(sql);
        if (list == null || list.size() <= 1) {
            return caches;
        }
        
        // Skips result entry 0 and rows without a cache file path. Column 6 (path) is not copied
        // into zipPath_.
        for (int i = 1; i < list.size(); i++) {
            String[] item = list.get(i);
            
            String path = getValueByIndex(item, 7);
            if (path != null) {
                PreviewDataInfo data = new PreviewDataInfo();
                data.path_ = path;
                data.url_ = getValueByIndex(item, 1);
                data.pagenum_ = getValueByIndex(item, 2);
                data.totalPage_ = getValueByIndex(item, 3);
                data.previewtype_ = getValueByIndex(item, 4);
                data.switchtype_ = getValueByIndex(item, 5);
                data.updatetime_ = getValueByIndex(item, 8);
                data.md5_ = getValueByIndex(item, 9);
                data.datatype = getValueByIndex(item, 10);
                caches.add(data);
            } else {
                continue;
            }
        }
        return caches;
    }
    
    /**
     * excel预览解析
     * 
     * @param xml
     * @param pageNum
     * @param exceldata
     * @param pageTitle
     * @param pageParameters
     */
    public void parseExcelData(String xml, String pageNum,
        StringBuffer exceldata, StringBuffer pageTitle, HashMap pageParameters) {
        // xml格式
        // <?xml><excelfile><sheets><sheet><pagenum>0</pagenum>
        // <name>Sheet1</name></sheet><sheet><pagenum>1</pagenum>
        // <name>Sheet2</name></sheet>
        // <sheet><pagenum>2</pagenum><name>Sheet3</name></sheet></sheets><data>
        // <table><tbody><tr><td>124</td><td>55743</td><td></td><td></td>
        // </tr><tr><td>456</td><td></td><td></td><td></td></tr></tbody></table>
        // </data></excelfile>
        
        DomElement rootDom = DomParser.parseXmlText(xml);
        // The sheets list fills pageParameters with page number mapped to sheet name, and puts the
        // sheet name whose page number matches pageNum (ignoring case) into pageTitle. A sheet
        // missing a name or pagenum node throws.
        if (rootDom != null) {
            DomElement sheetsDom = rootDom.selectChildNode("sheets");
            if (sheetsDom != null) {
                ArrayList<DomElement> sheetDomlist = sheetsDom
                    .selectChildNodes("sheet");
                for (int i = 0; i < sheetDomlist.size(); i++) {
                    DomElement sheet = sheetDomlist.get(i);
                    DomElement nameDom = sheet.selectChildNode("name");
                    String name = nameDom.getText();
                    // 获取当前页title
                    DomElement pageNumDom = sheet.selectChildNode("pagenum");
                    String pageNumText = pageNumDom.getText();
                    if (pageNum.equalsIgnoreCase(pageNumText)) {
                        pageTitle.append(name);
                    }
                    pageParameters.put(pageNumText, name);
                }
                
            }
            
            // 得到具体内容
            int pos = xml.indexOf("<table");
            int pos2 = xml.indexOf("</table>");
            if (pos >= 0 && pos2 >= 0) {
                pos2 += "</table>".length();
                exceldata.append(xml.substring(pos, pos2));
            }
            
        }
    }
    
    /**
     * 获取md5串
     * 
     * @param event
     *            PreviewFileEvent
     * @return md5字串
     */
    public String getMd5(PreviewFileEvent event) {
        String tmp;
        StringBuffer s = new StringBuffer();
        // The key is the URL plus every form field whose key starts with "#", written as key=value
        // in form order, then hashed. Example: URL "u" with fields "#a"="1" and "b"="2" hashes
        // "u#a=1". Fields without "#" do not change the key.
        s.append(event.url_);
        if (event.subMitFormEvent_ != null) {
            SubmitFormEvent subMitEvent = event.subMitFormEvent_;
            if (subMitEvent.formData_ != null) {
                
                for (int i = 0; i < subMitEvent.formData_.size(); i++) {
                    String key = subMitEvent.formData_.getKey(i);
                    if (key != null && key.startsWith("#")) {
                        String value = subMitEvent.formData_.getValue(i);
                        s.append(key).append('=').append(value);
                    }
                    
                }
            }
        }
        tmp = s.toString();
        return Utils.md5(tmp);
    }
    
    /**
     * 构造编码信息
     * 
     * @param charset
     *            编码格式
     * @return 返回meta信息
     */
    private String getMetaInfo(String charset) {
        // An empty or null charset yields no meta tag at all, so the pages then carry no encoding
        // hint.
        String s = "";
        if (charset != null && charset.length() > 0) {
            StringBuffer sb = new StringBuffer();
            sb.append("<meta content=\"charset=").append(charset).append(
                "\"/>");
            s = sb.toString();
        }
        
        return s;
        
    }
    
}
