/*
 * Keeps process-wide client state in a lazily created singleton: storage root, screen metrics,
 * device identifiers, the loaded SettingInfo, log configuration and APN name. Many fields are
 * static, so they outlive the instance. init runs its body only once per process, guarded by the
 * static isInited flag. It builds the storage root, loads device and mobile info, then settings,
 * font size, logging and APN, in that order. Server URLs are built from oaSet_ and cached in
 * serverUrl, which updateSetInfo rebuilds. Callers must run init, or otherwise load settings,
 * before any URL method, because those methods read oaSet_ fields without a null check.
 */
package com.welmerex.gaea.client.os;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.ApnAdapter;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.LogInfo;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xpush.manager.Services;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Global {
    /**
     * Static fields are shared by every Global instance and survive exit; instance fields are lost
     * when exit drops the singleton.
     */
    public static int screenDrawH;
    //////////////////Global环境参数/////////////////
    public String skinStyle_;//皮肤样式
    public boolean isFullScreen_;//全屏
    public boolean isNormalScreen_;//正常模式
    public static boolean taskBarTop = true;//任务栏位置在上
    public boolean isSet_;//生活提醒是否拦截
    public static String cameraSavepath = "";
    public static String cameraSaveFileName = "";
    public static String mSdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    //////////////////手机环境参数/////////////////
    public double screenWidthNumber_;
    public double screenHeightNumber_;
    public double screenAnWidthNumber_;//静物图片转换比率
    public double screenAnHeightNumber_;//静物图片转换比率
    public float screenDensity_;//屏幕参数
    public String osVersion_;//操作系统版本号
    public String phoneModel_;//手机型号
    public String seriesNum_;//手机系列号
    public static String fileRootPath_;//文件存储根路径
    public static int screenWidth_;//屏幕宽度
    public static int screenHeight_;//屏幕高度
    public int pageBarHeight_;//分页条高度  
    public static String softVersion_ = "3.2.5";//软件版本号
    public String imei_;
    public String imsi_;
    public String phoneNum_;
    public int systemViewHeight_;
    public int systemMenuHeight_;
    /**
     * menuHeight_ starts as 52, is overwritten by loadOtherRc with pageBarHeight_, and is then
     * reset to taskBarHeight_ * 2 at the end of init.
     */
    public int taskBarHeight_ = 26, menuHeight_ = taskBarHeight_ * 2;
    public static int commonNum = 75;
    ////////////////系统配置参数///////////////////
    public int fontSize_;//字体大小
    public String rewriteURI_;//资源服务器
    public String currentApp_;//当前打开的应用
    public boolean forceupdate_;//强制更新
    ////////////////StartActivity启动相关变量////////
    public String setCookie_;//setcookie测试类
    public String license_;//是否需要验证码
    public boolean isLicAlertShow_;//false 提示验证码髓翻盖显示 true 提示验证码髓非翻盖显示
    public boolean isOffLine_;//是否离线
    public static boolean isInited = false;//是否已初始化
    public int delayTime_;//启动页UI上的等待的毫秒数
    public boolean supportLandscape;// 是否支持横屏
    public String specifiedAppid_;//远程应用ID
    public String serviceId_;//远程服务id
    public boolean isSpecialAppLoading;//远程应用是否在加载中
    public boolean isEnterSpecialAppFailed;//远程应用进入失败
    /**
     * The screenH argument is not read here. After exit and a new getGlobal, the static isInited
     * stays true, so the new instance's fields remain unset.
     */
    public void init(Context context,int screenH, boolean isPushInit) {

        if (isInited) return;

        specifiedAppid_ = "";
        skinStyle_ = "normal";
        serviceId_ = "";
        isSpecialAppLoading = false;
        isEnterSpecialAppFailed = true;
        setCookie_ = "";
        // A stored push cookie is reused only when push is not doing the init. Its saved time must
        // also pass Utils.isInAreaTime against the current time with a limit of 30.
        if(Services.docMng!=null&&!isPushInit){
        	String pushCookie=Services.docMng.getPushCookie();
        	long pushCookieTime=Utils.parseToLong(Services.docMng.getPushCookieTime(),0);
        	long currentSysTime=System.currentTimeMillis();
        	boolean res = Utils.isInAreaTime(pushCookieTime,currentSysTime,30);
        	Log.v("@@@@@@@@@");
    		if (pushCookie != null && pushCookie.length() > 0&&res) {
    			setCookie_=pushCookie;
    		}		
        }
        license_ = "1";
        isLicAlertShow_ = false;
        delayTime_ = 500;
        this.supportLandscape = false;

        String mSdCardPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        // Refreshes AppConstant.projectName from resources before it is used as the storage folder
        // name.
        AppConstant.getProjectName(context);
        fileRootPath_ = mSdCardPath + System.getProperty("file.separator")
                + AppConstant.projectName + "/";
        File dc = new File(fileRootPath_);
        if (!dc.exists()) {
            dc.mkdirs();
        }

        deviceInfo = new DeviceInfo();
        deviceInfo.initDeviceInfo(context);
        softVersion_ = ActivityUtil.getSoftwareVersion(context);
        this.loadMobileInfo(context);
        this.loadSetting(context);
        // Must come after loadSetting, which assigns oaSet_. This overrides the 14 set by loadFont
        // inside loadMobileInfo. A non-numeric fontsize throws NumberFormatException.
        fontSize_ = Integer.valueOf(oaSet_.fontsize);
        this.loadLogConfig(context);
        this.menuHeight_ = this.taskBarHeight_ * 2;
        //加载接入点
        this.loadApn(context);
        ApnAdapter.PreferId = ApnAdapter.getPreferVpnId(context);
        ApnAdapter.InsertVPDN(context);

        isInited = true;
    }

    /**
     * A first run (no stored version) or a newer softVersion_ than the stored one loads the
     * bundled sys/setting.xml. It saves that file, records the version and returns. Otherwise, and
     * also when the bundled load fails, it prefers the on-disk data/sys/setting.xml if it exists
     * and parses. If not, it falls back to the bundled file and then to settingbak.xml.
     */
    private void loadSetting(Context context) {
        String path;
        File fif;
        String oldversion = ActivityUtil.getPreference(context, "softversion",
                "");
        if (Utils.compareVersion(softVersion_, oldversion) > 0 || oldversion.length() == 0) {
            oaSet_ = SettingInfo.loadSetting(context, "sys/setting.xml");
            //第一次
            if (null != oaSet_) {
                oaSet_.saveSetting();
                ActivityUtil.savePreference(context, "softversion",
                        softVersion_);
                return;
            }
            // Reached only when the bundled file failed to load. The version is recorded anyway,
            // so the next start skips the upgrade branch.
            ActivityUtil.savePreference(context, "softversion", softVersion_);
        }
        path = fileRootPath_ + "data/sys" + "/"
                + "setting.xml";
        fif = new File(path);
        if (fif.exists() && DomParser.parseXmlFile(path, context) != null) {
            oaSet_ = SettingInfo.loadSetting(context, path);

        } else {
            oaSet_ = SettingInfo.loadSetting(context, "sys/setting.xml");
            if (oaSet_ == null) {
                oaSet_ = SettingInfo.loadSetting(context,
                        "sys/settingbak.xml");
                oaSet_.saveSetting();
            } else {//当sys目录中的setting.xml文件被不小心删掉的时候去资源重新加载 重写文件 几率很小
                oaSet_.saveSetting();
            }

        }
    }

    /**
     * Uses the on-disk logconfig.xml only when it exists and parses; otherwise it loads the
     * bundled copy and writes it back to disk.
     */
    private void loadLogConfig(Context context) {
        String path;
        File fif;
        path = fileRootPath_ + "data/sys" + "/"
                + "logconfig.xml";
        fif = new File(path);
        if (fif.exists() && DomParser.parseXmlFile(path, context) != null) {
            logInfo_ = LogInfo.loadLogConfig(path, context);
        } else {
            logInfo_ = LogInfo.loadLogConfig("sys/logconfig.xml",
                    context);
            logInfo_.saveLogConfig();
        }
    }

    /**
     * Order matters: loadOtherRc scales by screenHeightNumber_, which stays 0.0 until
     * getDisplayInfo has run, giving a page bar height of 0.
     */
    public void loadMobileInfo(Context context) {
        phoneModel_ = loadPhoneModel();
        osVersion_ = this.getSdkVersion();
        seriesNum_ = context.getString(R.string.seriesnum);
        loadOtherRc();
        getDeviceInfo(context);
        loadFont(context);
        loadESN(context);
        loadIMSI(context);
    }

    private String loadPhoneModel() {
        return android.os.Build.MODEL.toLowerCase(); 
    }

    private int loadFont(Context context) {
        TextView testFont = new TextView(context);
        testFont.setText("示例文字");
        fontSize_ = 14;
        return fontSize_;
    }

    /**
     * Scale factors are relative to a 240x320 baseline: a 480x800 display gives 2.0 and 2.5.
     */
    public void getDisplayInfo(Context context) {
        // 屏幕宽，高，间距，密度多
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        screenWidth_ = dm.widthPixels;
        screenHeight_ = dm.heightPixels;
        screenWidthNumber_ = screenWidth_ / 240.0;
        screenHeightNumber_ = screenHeight_ / 320.0;
        screenAnWidthNumber_ = dm.density;
        screenAnHeightNumber_ = dm.density;
        screenDensity_ = dm.density;
    }

    private void getDeviceInfo(Context context) {

        TelephonyManager tmManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Without the phone permission the SecurityException is logged, and fields read before the
        // failure keep their values.
        try {
            imei_ = tmManager.getDeviceId();
            phoneNum_ = tmManager.getLine1Number();
            imsi_ = tmManager.getSubscriberId();
        } catch (SecurityException e) {
            Log.e("getDeviceInfo " + e.getMessage());
        }
    }

    private void loadOtherRc() {
        // 35 pixels at baseline, scaled by height: with screenHeightNumber_ 2.5 it becomes 87.
        pageBarHeight_ = (int) (35.0 * screenHeightNumber_);
        menuHeight_ = pageBarHeight_;
    }

    private static Global gInstance_ = null;

    public static Global getGlobal() {
        if (gInstance_ == null) {
            gInstance_ = new Global();
        }
        return gInstance_;
    }

    public void exit() {
        // Drops only the instance; static state such as oaSet_, serverUrl and isInited remains.
        gInstance_ = null;
    }

    private static SettingInfo oaSet_;

    public static SettingInfo getOaSetInfo() {
        return oaSet_;
    }

    private static String serverUrl = "";

    public static String getServerUrl(ArrayList<String> setlist) {
        String serverOldUrl = "";
        if (setlist != null && setlist.size() > 0) {
            if (oaSet_.useHttps_) {
                serverOldUrl = "https://" + setlist.get(0) + ":"
                        + setlist.get(2) + "/process/c";
            } else {
                serverOldUrl = "http://" + setlist.get(0) + ":"
                        + setlist.get(1) + "/process/c";
            }
        } else {
            if (serverUrl == null || serverUrl.length() == 0) {

                if (oaSet_.useHttps_) {
                    serverUrl = "https://" + oaSet_.ip_ + ":"
                            + oaSet_.sslPort_ + "/process/c";
                } else {
                    serverUrl = "http://" + oaSet_.ip_ + ":" + oaSet_.port_
                            + "/process/c";
                }
            }
            serverOldUrl = serverUrl;
        }
        return serverOldUrl;
    }
    
    // 获取连接预览服务器地址
    public static String getPreviewServer() {
        StringBuffer previewUrl = new StringBuffer();

        // Rebuilt from oaSet_ on every call instead of using the serverUrl cache.
        if (oaSet_.useHttps_) {
            previewUrl.append("https://").append(oaSet_.ip_).append(":")
                    .append(oaSet_.sslPort_).append("/process/filepreview");
        } else {
            previewUrl.append("http://").append(oaSet_.ip_).append(":")
                    .append(oaSet_.port_).append("/process/filepreview");
        }
        return previewUrl.toString();
    }

    /**
     * The null check guards only the field assignments; the URL rebuild below still reads oaSet_
     * and refreshes the cache used by getServerUrl.
     */
    public static void updateSetInfo(String ip, String port, String sslport,
                                     boolean https) {
        if (null != oaSet_) {
            oaSet_.ip_ = ip;
            oaSet_.port_ = port;
            oaSet_.sslPort_ = sslport;
            oaSet_.useHttps_ = https;
        }

        if (oaSet_.useHttps_) {
            serverUrl = "https://" + oaSet_.ip_ + ":" + oaSet_.sslPort_
                    + "/process/c";
        } else {
            serverUrl = "http://" + oaSet_.ip_ + ":" + oaSet_.port_
                    + "/process/c";
        }
    }

    public static String getFileRootPath() {
        // Lazily derives the same root as init when init has not run yet, using whatever
        // projectName currently holds.
        if (fileRootPath_ == null || fileRootPath_.equals("")) {

            String mSdCardPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            fileRootPath_ = mSdCardPath + System.getProperty("file.separator")
                    + AppConstant.projectName + "/";
        }
        return fileRootPath_;
    }
    /**
     * Returns the raw field without the lazy fallback, so it can be null before init.
     */
    public static String getFileRootPath_() {
        return fileRootPath_;
    }
    public void checkAndCreateFiles() {
        // Parents are listed before children ("res" before "res/i18n") because each entry is
        // created with a single-level mkdir.
        String[] path = {"res", "res/i18n", "res/theme", "data",
                "data/db", "data/download", "data/sys", "data/tmp", "apps", "wrapper"};
        File root = new File(getFileRootPath());
        if (!root.exists())
            root.mkdirs();
        // An empty ".nomedia" file in the root; failure to create it is ignored.
        String nomediapath = Global.getFileRootPath() + ".nomedia";
        File nomedia = new File(nomediapath);
        try {
            if (!nomedia.exists()) {
                nomedia.createNewFile();
            }
        } catch (IOException e) {
        }


        for (String x : path) {
            String filePath = FileUtil.getFilePath(x);
            File fi = new File(filePath + "/");
            if (!fi.exists()) {
                fi.mkdir();
            } else if (!fi.isDirectory()) {
                // A plain file that occupies a directory's path is deleted and replaced by a
                // directory.
                fi.delete();
                fi.mkdirs();
            }
        }
    }

    // 获取设备号
    public String loadESN(Context context) {

        TelephonyManager tmManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            imei_ = tmManager.getDeviceId();
        } catch (SecurityException e) {
            imei_ = null;
        }
        // Also refreshes imei_. When the ID is unavailable the caller gets a fixed default string,
        // but imei_ itself stays null.
        return imei_ == null ? "s00000000000004" : imei_;
    }

    public String loadIMSI(Context context) {

        TelephonyManager tmManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            imsi_ = tmManager.getSubscriberId();
        } catch (SecurityException e) {
            imsi_ = null;
        }
        // Same pattern as loadESN: imsi_ may stay null while the caller gets a fixed default
        // string.
        return imsi_ == null ? "100000000000004" : imsi_;
    }

    /**
     * Repeats the cookie, device info and setting steps of init without the isInited guard. It
     * does not reload the log config, font size or APN.
     */
    public void reLoad(Context context) {
        skinStyle_ = "normal";
        if(Services.docMng!=null){
        	String pushCookie=Services.docMng.getPushCookie();
        	long pushCookieTime=Utils.parseToLong(Services.docMng.getPushCookieTime(),0);
        	long currentSysTime=System.currentTimeMillis();
        	boolean res = Utils.isInAreaTime(pushCookieTime,currentSysTime,30);
        	Log.v("@@@@@@@@@");
    		if (pushCookie != null && pushCookie.length() > 0&&res) {
    			setCookie_=pushCookie;
    		}		
        }
        loadMobileInfo(context);
        loadSetting(context);
    }

    public String getSdkVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public String getClientModel() {
        return "0";
    }

    public String getPhoneModel() {
        return phoneModel_;
    }

    /**
     * Either forces the given pixel size or reloads all metrics from the display. Only the forced
     * path leaves the scale factors unchanged.
     */
    public void changeResolution(boolean change, int width, int height,
                                 Context context) {

        if (change) {
            screenWidth_ = width;
            screenHeight_ = height;
        } else {
            getDisplayInfo(context);
        }
    }
    public String getSoftwareVersion() {
        // A fixed default version is returned when softVersion_ is null or empty, and the field is
        // left as is.
        if (softVersion_ == null || softVersion_.length() == 0) {
            return "3.2.6.0";
        }
        return softVersion_;
    }

    public boolean isLandscape;

    public void loadApn(Context context) {
        apnname=ApnAdapter.getApnName(context);
    }

    public static Uri photoUri=null;
	public static LogInfo logInfo_;
	public static DeviceInfo deviceInfo;
	public String version_;
	public static String apnname = "";
}
