/*
 * Builds one ConfigInfo from the Global settings when the object is constructed, then refreshes
 * its server ip and port from Global.getOaSetInfo() every time getConfig is called. The
 * constructor makes sure Global is initialized or reloaded, then fills in the server address,
 * imsi, esn and username, using fixed fallback values when identifiers are missing. A null context
 * returns early and leaves configInfo null, so both getConfig variants then throw IOException.
 * Both variants return the same shared instance, so every caller sees later refreshes.
 */
package com.welmerex.xpush.manager;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xpush.valueobj.ConfigInfo;

import java.io.IOException;

public class ConfigMng extends Module {
    private ConfigInfo configInfo;

    public ConfigMng(Context context) {
        if (context == null) {
            return;
        }

        // 1. Initialize configuration info
        Global.getGlobal().checkAndCreateFiles();
        // Global is reloaded when it is already initialized and fully initialized otherwise. This
        // has to happen before any Global.getOaSetInfo() read below.
        if (Global.isInited) {
            Global.getGlobal().reLoad(context);
        } else {
            Global.getGlobal().init(context, 0, true);
        }

        configInfo = new ConfigInfo();

        // 2. Resolve open ip and port
        configInfo.serverIp = Global.getOaSetInfo().ip_;

        // 8001 is passed to Utils.parseToInt as the fallback for the port_ string.
        configInfo.serverPort = Utils.parseToInt(Global.getOaSetInfo().port_,8001);

        configInfo.finishSetup = true; // default is true

        // 3. Resolve imsi
        String imsi = Global.getGlobal().imsi_;
        // The fixed imsi is used only when imsi is null or empty and the lower-cased model name
        // contains "sdk". On any other model, a missing imsi stays null or empty.
        if ((imsi == null || imsi.length() == 0) && Global.getGlobal().phoneModel_.toLowerCase().contains("sdk")) {

            imsi = "100000000000004";
        }


        configInfo.enablePoll = true;

        // 3. Resolve mobile suffix number

        String msisDn = Global.getOaSetInfo().userPhoneNum_;
        if (msisDn != null && msisDn.length() != 0 || Global.getGlobal().phoneModel_.toLowerCase().contains("sdk")) {

        }
        // 4. Resolve imsi;

        configInfo.imsi = imsi;

        // 5. Resolve imei
        String imei = Global.getGlobal().imei_;
        // Unlike imsi, an empty or null imei gets the fixed fallback on every model.
        if (imei == null || imei.length() == 0) {

            imei = "s00000000000004";
        }
        configInfo.esn = imei;

        // 6. Resolve user name
        if (configInfo.username == null || configInfo.username.length() == 0) {
            configInfo.username = Global.getOaSetInfo().userName_;
        }

    }

    @Override
    public int getModuleId() {
        return 0;
    }

    /**
     * Reloads or initializes Global with the given context before re-reading ip and port, so
     * settings stored since construction are picked up.
     */
    public ConfigInfo getConfig(Context context) throws IOException {
        ConfigInfo ret;
        if (configInfo == null) {
            throw new IOException("Config info not exist");
        }
        Global.getGlobal();
        if (Global.isInited) {
            Global.getGlobal().reLoad(context);
        } else {
            Global.getGlobal().init(context, 0, true);
        }
        configInfo.serverIp = Global.getOaSetInfo().ip_;

        configInfo.serverPort = Utils.parseToInt(Global.getOaSetInfo().port_,8001);
        ret = configInfo;
        return ret;
    }

    /**
     * Re-reads ip and port from Global without reloading it. DocMng.syncDoc and processDocListRsp
     * use this variant.
     */
    public ConfigInfo getConfig() throws IOException {

        if (configInfo == null) {
            throw new IOException("Config info not exist");
        }
        configInfo.serverIp = Global.getOaSetInfo().ip_;

        configInfo.serverPort = Utils.parseToInt(Global.getOaSetInfo().port_,8001);
        Log.i("xpush","============> configInfo.serverIp==="+Global.getOaSetInfo().ip_);
        return configInfo;
    }
}
