/*
 * Base event that carries a numeric type, which EventManager hands to modules; the request,
 * response, preview and form events extend it with their own fields. Besides the type field it
 * gathers the client's shared constants: event codes, link status codes, request commands and
 * methods, content types, MIME strings, header and property keys, directory names, cache paths and
 * mode codes. The cache paths are built from the file root when the class is first loaded.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.os.Global;

/**
 * Each subclass in this package passes one fixed MEVENT code to the constructor, so a receiver can
 * switch on eventType before casting to the subclass.
 */
public class EventObj
{    
    // Mevent type
    public static final int MEVENT_INIT = 1;
    /**
     * Event type codes are stored in eventType; EventManager.exit builds a plain EventObj with
     * MEVENT_EXIT, while the request and response events use MEVENT_HTTPREQ and MEVENT_HTTPRSP.
     */
    public static final int MEVENT_TIMER = 2;
    public static final int MEVENT_EXIT = 3;
    public static final int MEVENT_OPENPAGE = 4;    
    public static final int MEVENT_CLOSEPAGE = 5;
    public static final int MEVENT_PENUP = 6;
    public static final int MEVENT_PENDOWN = 7;
    public static final int MEVENT_PENMOVE = 8;
    public static final int MEVENT_DRAW = 9;
    public static final int MEVENT_SCROLL = 10;
    public static final int MEVENT_EDITOR_FINISH = 11;
    public static final int MEVENT_OPENLINK = 12;
    public static final int MEVENT_POPUP_PAGE = 13;
    public static final int MEVENT_SIPOPEN = 14;
    public static final int MEVENT_SIPCLOSE = 15;
    public static final int MEVENT_POPUP_FINISH = 16;
    public static final int MEVENT_EXECUTESCRIPT = 17;    
    public static final int MEVENT_KEY = 18;
    public static final int MEVENT_CLOSEAPPLICATION = 19;
    public static final int MEVENT_REFRESH = 20;
    public static final int MEVENT_KEYMOVE = 21;
    public static final int MEVENT_CONNECTURLEVENT = 22;
    public static final int MEVENT_CONNECTSTATE = 23;
    public static final int MEVENT_DISCONNECT = 24;
    public static final int MEVENT_GETIMAGEREQ = 25;
    public static final int MEVENT_GETIMAGERSP = 26;
    public static final int MEVENT_ClOSECONNECTMODULEVENT = 27;//关闭所有连接
    public static final int MEVENT_POPTREE_FINISH = 28;   //树形控件弹出处理
    public static final int MEVENT_INTERRUPTEVENT = 29;	//中断上个请求
    public static final int MEVENT_SUBMITFORMEVENT = 30;//表单提交
    public static final int MEVENT_CLOSEALLAPPLICATIONEVENT = 31;//关闭所有应用
    public static final int MEVENT_QUERYLATESTAPPEVENT = 32;//查询最新版本的app
    public static final int MEVENT_ALERT_SHOW = 33;  //alert显示
    public static final int MEVENT_STARTCONNECT = 34;
    public static final int MEVENT_GETLOCALAPPLISTEVENT = 35;
    public static final int MEVENT_CLOSEHTMLPAGEEVENT = 36;//关闭HtmlPage
    public static final int MEVENT_HTTPRSP = 37;//http回应
    public static final int MEVENT_HTTPREQ = 38;//http请求
    public static final int MEVENT_SENDCLOSEAPPMSGEVENT = 39;//发送关闭应用事件
    public static final int MEVENT_SENDEXITCLIENTMSGEVENT = 40;//发送退出事件
    public static final int MEVENT_DEFAULTLATESTCLIENTEVENT = 41;//查询默认的最新客户端
    public static final int MEVENT_PREVIEWFILEEVENT = 42;//预览文件事件
    /**
     * The codes run from 1 to 45 with no gaps or duplicates; 44 is declared before 43, so compare
     * against the names rather than relying on declaration order.
     */
    public static final int MEVENT_CANCELALLHTTPREQUESTEVENT = 44;//取消所有的连接
    public static final int MEVENT_SENDHTTPREQEVENT = 43;//发送http请求
    public static final int MEVENT_CLOSEPUSHIDENTIFIEREVENT = 45;//关闭message
    
    
    /**
     * Public and mutable: the constructor sets it and getEventType reads it back, so a handler can
     * also change it in place.
     */
    public int eventType;
    /**
     * No constructor in these event classes assigns it, so it stays 0 unless the sender fills it
     * in.
     */
    public int srcModule_;    
    
    /**
     * Stores the code as given; nothing checks that eType is one of the MEVENT values.
     */
    public EventObj(int eType)
    {
        eventType = eType;
    }
    
    public int getEventType()
    {
        return this.eventType;
    }
    
    /**
     * Link state codes as shorts: 0 is the empty state, 1 to 4 are the progress steps named below,
     * 200 matches HTTP_SUCCESS, and -996 to -1000 are five distinct negative codes.
     */
    public static class LinkerStatus
    {
        public static final short LinkerStatus_ConnectServer = 1;
        public static final short LinkerStatus_RecvData = 2;
        public static final short LinkerStatus_Finish = 3;
        public static final short LinkerStatus_SendData = 4;
        public static final short LinkerStatus_Connected = -996;
        public static final short LinkerStatus_ConnentNetFail = -998;
        public static final short LinkerStatus_ParseUrlFail = -1000;
        public static final short LinkerStatus_SocketConnentNetFail = -997;
        public static final short LinkerStatus_OK=200;
        public static final short LinkerStatus_NULL = 0;
        public static final short LinkerStatus_SettingFail = -999;
    }

    // HTTP请求方法
    public final static short POST = 1;
    /**
     * The request methods are shorts; PreviewFileEvent keeps its method as the string "1", the
     * text form of POST.
     */
    public final static short GET = 2;
    
    // HTTP请求类型
    // 一般请求
    public static final String COMMAND_URLREQ = "URLREQ";
    // 表单请求
    public final static String COMMAND_FORMSUBMIT = "FORMSUBMIT";
    // AJAX请求
    public final static String COMMAND_AJAXREQ = "AJAXREQ";    
    // 预览请求
    public final static String COMMAND_PREVIEW = "PREVIEW";
    // 下载请求
    public final static String COMMAND_DOWNLOAD = "DOWNLOAD";
    // 获取APP文件
    public final static String COMMAND_GETAPP = "GETAPP";   
    // 获取APP列表
    public final static String COMMAND_GETAPPLIST = "GETAPPLIST";    
    // 退出应用
    public final static String COMMAND_EXITAPP = "EXITAPP";
    
    // 退出push处理
    public final static String COMMAND_EXITPUSHPROCESS = "EXITPUSHPROCESS";
    
    //查找当前客户端的最新版本
    public final static String COMMAND_CLIENTUPDATEQUERY = "QUERYLATESTCLIENT";
    //查找本地APP的最新版本
    public final static String COMMAND_QUERYLATESTAPP = "QUERYLATESTAPP";
    //退出客户端
    public static final String COMMAND_EXITCLIENT = "EXITCLIENT";
    
    // 空文件
    public static final int CT_NULL = 0;
    // Page文件UIXML
    public static final int CT_PAGE = 1;
    // PNG文件
    public static final int CT_PNG = 2;
    // JPG文件
    public static final int CT_JPG = 3;
    // GIF文件
    public static final int CT_GIF = 4;
    // 二进制文件
    public static final int CT_BINARY = 5;
    // XML文件
    public static final int CT_XML = 6;
    // JSON数据
    public static final int CT_JSON = 7;
    // Fault文件
    public static final int CT_FAULT = 8;
    // 应用程序包
    public static final int CT_APPPACK = 9;
    //重置应用信息
    public static final int CT_RESETAPP=10;
    //应用列表
    public static final int CT_APPLIST=11;
    // 未知类型
    public static final int CT_UNKOWN = -1;
    
    // 报文分割符
    public static final String DELIMITERS = ".@&";
        
    // MIME类型 Page文件
    public static final String PROPERTY_CT_PAGE = "application/uixml+xml";
    // MIME类型 .PNG文件
    public static final String PROPERTY_CT_PNG = "image/png";
    // MIME类型 .JPG文件
    public static final String PROPERTY_CT_JPG = "image/jpeg";
    // MIME类型 .GIF文件
    public static final String PROPERTY_CT_GIF = "image/gif";
    // MIME类型 二进制文件
    public static final String PROPERTY_CT_BINARY = "application/octet-stream";
    // MIME类型 xml文件
    public static final String PROPERTY_CT_XML = "text/xml";
    // MIME类型 xhtml文件
    public static final String PROPERTY_CT_HTML = "xhtml";
    // MIME类型 JSON字符串
    public static final String PROPERTY_CT_JSON = "application/json";
    // 文件预览
    public static final String PROPERTY_CT_FILEPREVIEW = "filepreview";
    
    // 临时文件路径
    public static final String SYSTEM_DIRECTORY_DATA_TMP = "data/tmp";
    /**
     * Unlike the other home IDs this one is not final, so it can be reassigned at run time; it
     * starts equal to HOMEDEFAULTAPPID, which keeps the starting value.
     */
    public static String HOMEAPPID = "home_gaea@welmerex";
    public static final String HOMEDEFAULTXML = "home_default_xml";
    
    /**
     * The built-in home page IDs all share the same suffix after the @ sign and differ only in the
     * name before it.
     */
    public static final String HOMEREGISTER = "home_gaea_register@welmerex";
    public static final String HOMESETTING = "home_gaea_setting@welmerex";
    public static final String HOMEDEFAULTAPPID = "home_gaea@welmerex";
    public static final String HOMEHELP = "home_gaea_help@welmerex";
    public static final String HOMEABOUT = "home_gaea_about@welmerex";
    public static final String HOMEPUSH = "home_gaea_push@welmerex";
    // 相对请求地址
    public static final String RELATEURL = "/process/c";
    /**系统目录文件名 begin**/
    public static final String SYSTEM_DIRECTORY_WRAPPER = "wrapper";
    // 资源文件夹根路径
    public static final String SYSTEM_DIRECTORY_RES = "res";
    // 主题文件夹路径
    public static final String SYSTEM_DIRECTORY_RES_THEME = "res/theme";
    // 语言文件夹路径
    public static final String SYSTEM_DIRECTORY_RES_I18N = "res/i18n";
    // 图片路径
    public static final String SYSTEM_DIRECTORY_RES_IMG = "res/img";
    /**
     * Directory names are relative and use forward slashes; subfolders spell out their parent, as
     * data/db does under data.
     */
    public static final String SYSTEM_DIRECTORY_APPS = "apps";
    public static final String SYSTEM_DIRECTORY_DATA = "data";
    public static final String SYSTEM_DIRECTORY_DATA_DATABASE = "data/db";
    //存放系统文件路径
    public static final String SYSTEM_DIRECTORY_DATA_SYS = "data/sys";
    
    public static final String SYSTEM_DIRECTORY_DATA_DOWNLOAD = "data/download";
    public static final String SYSTEM_DATABASE_NAME = "system.db3";
    public static final String PROPRETY_NOMEDIAFILE = ".nomedia";
    /**系统目录文件名 end**/
    
    /** 响应状态码 **/
	public final static int HTTP_SUCCESS = 200;
	/**
	 * Status codes as ints; HTTP_SUCCESS has the same value, 200, as LinkerStatus_OK, which is a
	 * short.
	 */
	public final static int HTTP_FAIL = 500;
    
    
    //WINDOWTYPE
    public static final String WINDOWTYPE_PUSH = "pushidentifier";
    /**
     * Window type strings; pop, alert and pushlist reappear below as page types with a page
     * prefix, while pushidentifier has no matching page type.
     */
    public static final String WINDOWTYPE_POP = "pop";
    public static final String WINDOWTYPE_ALERT = "alert";
    
    public static final String WINDOWTYPE_PUSHLIST = "pushlist";
    
    //url type
    public static final String URLTYPE_NORMAL= "normal";
    /**
     * URL types are strings, kept separate from the int DOWNLOADTYPE codes further down.
     */
    public static final String URLTYPE_DOWNLOAD= "download";
    public static final String URLTYPE_OPENFILE= "openfile";
    public static final String URLTYPE_PREVIEW= "preview";
    
    //httpreq中属性properties
    public final static String PROPERTY_CMD="cmd";
    /**
     * Request property keys are all lowercase except pageId and Cookie; Cookie matches the
     * standard HTTP request header name.
     */
    public final static String PROPERTY_MSGTYPE="msgtype";
    public final static String PROPERTY_VERSION="version";
    public final static String PROPERTY_ACTION="action";
    public final static String PROPERTY_TRANSID="transid";
    public final static String PROPERTY_APPID="appid";
    public final static String PROPERTY_APPVERSION="appversion";
    public final static String PROPERTY_CID="cid";
    public final static String PROPERTY_URL="url";
    public final static String PROPERTY_TYPE="type";
    public final static String PROPERTY_PATH="path";
    public final static String PROPERTY_MD5="md5";
    public final static String PROPERTY_LICENSE="license";
    public final static String PROPERTY_TITLE="title";
    public final static String PROPERTY_NEWVER="newver";
    public final static String PROPERTY_FORCE="force";
    public final static String PROPERTY_FILENAME="filename";
    public final static String PROPERTY_ENCTYPE="enctype";
    public final static String PROPERTY_CHARSET="charset";
    public final static String PROPERTY_RANGE="range";
    public final static String PROPERTY_IP="ip";
    public final static String PROPERTY_PORT="port";
    public final static String PROPERTY_METHOD="method";
    public final static String PROPERTY_PAGENUM="pagenum";
    public final static String PROPERTY_SCRIPT="script";
    public final static String PROPERTY_PAGEID="pageId";
    public final static String PROPRETY_DATATYPE="datatype";
    public final static String PROPERTY_COOKIE = "Cookie";
    public final static String PROPERTY_UPDATETIEM = "updatetime";
    public final static String PROPERTY_VERSIONID = "versionid";
    public final static String PROPERTY_ACTIONID = "actionid";
    public final static String PROPERTY_CTRLNAME = "ctrlname";
    public final static String PROPERTY_CTRLID = "ctrlid";
    public final static String PROPERTY_CONTENTTYPE = "contenttype";
    
    
    /**
     * Standard HTTP header names with their usual capitalization; PROPERTY_CT is the header name,
     * while PROPERTY_CONTENTTYPE above is the lowercase key contenttype.
     */
    public final static String PROPERTY_CT = "Content-Type";
    public final static String PROPERTY_CL = "Content-Length";
    public final static String PROPERTY_CD = "Content-Disposition";
    public final static String PROPERTY_ENCODE = "Content-Encoding";
    public final static String PROPERTY_SETCOOKIE = "Set-Cookie";
    
    /**
     * Page type strings are the window types above with a page prefix, plus pagenormal.
     */
    public final static String PAGETYPE_NORMAL ="pagenormal" ;
    public final static String PAGETYPE_POP = "pagepop";
    public final static String PAGETYPE_ALERT = "pagealert";
    public final static String PAGETYPE_PUSHLIST = "pagepushlist";
    
    public final static int RT_COLUMNCHART = 1;
    public final static int RT_CURVECHART = 2;
    
    /**
     * Evaluated once, when EventObj is first loaded, by appending to Global.getFileRootPath(), so
     * a root path changed later is not picked up. For a root R the three caches below are R +
     * data/downloadcache/normal/, app/ and client/.
     */
    public static final String DOWNLOAD_CACHEDIR = Global.getFileRootPath() + "data/downloadcache/";
    public static final String DOWNLOAD_CACHE_NORMALDIR = DOWNLOAD_CACHEDIR + "normal/";
    public static final String DOWNLOAD_CACHE_APPDIR = DOWNLOAD_CACHEDIR + "app/";
    public static final String DOWNLOAD_CACHE_CLIENTDIR = DOWNLOAD_CACHEDIR + "client/";
    
    
    /**
     * These two are also fixed at class load from the same root, and sit beside downloadcache
     * under data.
     */
    public static final String OPEN_CACHEDIR = Global.getFileRootPath() + "data/openedcache/";
    public static final String IMG_CACHEDIR = Global.getFileRootPath() + "data/imagecache/";
    
    /**
     * Not joined to the file root and written with a sys: prefix, unlike the cache paths above;
     * its folder part equals SYSTEM_DIRECTORY_DATA_DOWNLOAD.
     */
    public static final String DOWNLOADDIR = "sys:data/download";
    
    /**
     * The doubled backslashes are Java escapes, so the value holds single backslashes, including a
     * leading one, unlike the forward-slash folder names above; the folder part matches
     * SYSTEM_DIRECTORY_DATA_TMP.
     */
    public static final String DOWNLOADAPPFILEPATH = "\\data\\tmp\\appinfo.zip";
    
    /**
     * Command codes go into GaeaReqEvent.command_ through its constructor; -1 is interrupt and 1
     * to 17 run without gaps. They share numbers with the MEVENT codes but live in a different
     * field.
     */
    public static final int Command_Interrupt = -1;//中断
    public static final int Command_Init = 1;  // 初始化
    public static final int Command_Srvmng_App = 2;  // app服务
    public static final int Command_Exit = 3;  // 退出
    public static final int Command_EngineUpdate = 4;  // 引擎更新
    public static final int Command_Srvmng_List = 5; // 查询服务列表
    public static final int Command_OpenUrl = 6; // 打开Url
    public static final int Command_FormSubmit = 7; // 表单提交
    public static final int Command_Ajax = 8; // ajax 请求
    public static final int Command_DownLoad = 9; // 下载文件
    public static final int Command_QueryLatestApp = 10;//查询网络最新
    public static final int Command_RegisterNotify = 11;  // 推送消息注册
    public static final int Command_GetClientVersion = 12;//获得客户端版本
    public static final int Command_ContinueDowload = 13;//继续下载
    public static final int Command_ExitApp = 14;//退出应用
    public static final int Command_GetGPS = 15;//获得Gps
    public static final int Command_PreviewFile = 16;//预览文件
    
    public static final int Command_ExitPushProcess = 17;//退出popwindow
    
    //DOWNLOADTYPE
    public static final int DOWNLOADTYPE_NULL = 1;
    /**
     * Download type codes 1 to 4; DOWNLOADTYPE_NULL is 1, not 0.
     */
    public static final int DOWNLOADTYPE_OPENFILE = 2;
    public static final int DOWNLOADTYPE_GETDATA = 3;
    public static final int DOWNLOADTYPE_PREVIEWFILE = 4;
    
    
    
    
    //下载类型
    public static final int DOWNLOAD_APP = 1;//下载APP
    /**
     * These reuse the values 1 to 3 of the DOWNLOADTYPE codes above, so a stored number only has
     * meaning next to the field it came from.
     */
    public static final int DOWNLOAD_FILE = 2;//下载文件
    public static final int DOWNLOAD_CLIENT = 3; //下载客户端数据
    
    /**
     * View modes 0 to 4, with 0 as the normal display.
     */
    public static final int ShowNormal = 0;//正常显示
    public static final int ShowNcView = 1;//NC功能
    public static final int ShowOpenAttchmentView = 2;   //打开附件
    public static final int ShowSwitchAppView = 3;  //切换应用
    public static final int ShowDownLoadManager = 4; //显示下载管理列表

    
    /**
     * Exit reasons 0 to 5; 0 covers any case not listed.
     */
    public static final int ExitType_Other = 0;
    public static final int ExitType_NormalExit = 1;
    public static final int ExitType_ChangeResolution = 2; //切换分辨率
    public static final int ExitType_CloseRootWindow = 3;//手动关闭底层应用

    public static final int ExitType_SetupClient = 4;//设置界面
    public static final int ExitType_ChangeIpOrPort = 5;//设置ip,port返回
    
    /**
     * The license types are the strings "1" and "2", not ints, so they must be compared with
     * equals.
     */
    public static final String LICENCE_SHOWJUDGE="showlicense";
    public static final String LICENCE_RIGHTYPE="1";
    public static final String LICENCE_ERRTYPE="2";
    
    public static final String FAULT = "fault";
    public static final String EXCEL = "excel";
    public static final String HTML = "html";
     
}
