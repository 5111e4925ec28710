/*
 * Holds the settings and script callback for one camera request and launches the capture activity.
 * startCamera chooses video recording through VideoActivity for mode "video" or "videoaudio", and
 * otherwise uses the system image-capture intent writing to a new MediaStore image entry. In both
 * cases it registers itself on the top page. afterReturn, or the missing-storage path in
 * startCamera, stores the outcome and runs the script callback with the script object as this. The
 * save directory defaults to data/tmp under the global file root.
 */
package com.welmerex.gaea.client.html.js;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.AlertPage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.html.activity.VideoActivity;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class JSCameraWindowHolder {
    /**
     * Script object whose parent scope is cast to JSWindowValue to find the page used when running
     * the callback.
     */
    protected Scriptable thisObj;

    protected Function onCallback;

    private boolean isSuccess_ = false;

    protected String mode_ = "still";

    protected String quality_ = "normal";

    protected String path_ = Global.getFileRootPath() + "data/tmp" + "/";

    protected String fileName_;
    protected String value_ = "";

    public int dstWidth_ = 0;

    /**
     * The callback is skipped when none is set or the page is null, and any exception, including a
     * failed cast, is only logged. It is called with no arguments, so scripts read the outcome
     * from this holder's state.
     */
    private void executeonCallback() {
        Log.i("start to execute camerawindow callback");
        try {
            JSWindowValue win = (JSWindowValue) thisObj.getParentScope();
            HtmlPage page = win.getWindow();
            if (onCallback != null && page != null) {
                onCallback.call(JScript.js_context_, page.js_.glob_,
                        thisObj, new Object[0]);
            }
        } catch (Exception e) {
            StringBuffer bufMsg = new StringBuffer();
            bufMsg.append("JSCameraWindowHolder.executeonCallback() = ")
                    .append(e.getMessage());
            Log.e(bufMsg.toString());

        }
    }

    public void startCamera() {
        try {
            PageActivity top = (PageActivity) AppActivityManager
                    .getTopActivity();
            String state = Environment.getExternalStorageState();
            // When external storage is not mounted, shows a toast and reports failure through the
            // callback right away without launching anything.
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                String RES_SDCARD_NOTEXIST = StringUtil
                        .getResourceString("res_sdcard_notexist", top);
                Toast.makeText(top, RES_SDCARD_NOTEXIST, Toast.LENGTH_LONG)
                        .show();
                this.isSuccess_ = false;
                executeonCallback();
                return;
            }
            if (mode_.equalsIgnoreCase("video")
                    || mode_.equalsIgnoreCase("videoaudio")) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                ActivityUtil.getMemoryInfo(top, true);
                bundle.putString("path", path_);
                // Mode 1 for "video" and 2 for "videoaudio", compared case-insensitively.
                bundle.putInt("mode", mode_.equalsIgnoreCase("video") ? 1 : 2);
                intent.setClass(top, VideoActivity.class);
                intent.putExtras(bundle);
                // Video uses request code 1908 and photos 1907, so the two kinds of result arrive
                // under different codes.
                top.startActivityForResult(intent, 1908);
                // Registering on the page lets the later activity result reach afterReturn on this
                // holder.
                top.page.jsCameraWindowHolder = this;
            } else {
                Intent captureIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // Quality "low" maps to 0; any other value maps to 1.
                captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,
                        quality_.equals("low") ? 0 : 1);
                // The photo URI, save path and file name live in global static fields, so only one
                // pending capture's settings are held at a time.
                Global.photoUri = null;
                ContentValues values = new ContentValues();
                Global.photoUri = top.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Global.photoUri);
                Global.cameraSavepath = path_;
                Global.cameraSaveFileName = fileName_;
                if (top != null) {
                    ActivityUtil.getMemoryInfo(top, true);
                    top.startActivityForResult(captureIntent, 1907);
                    top.page.jsCameraWindowHolder = this;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the result before running the callback so the callback sees the new values.
     */
    public void afterReturn(boolean isSuccess, String value) {
        this.isSuccess_ = isSuccess;
        this.value_ = value;
        executeonCallback();
    }

    /**
     * Removes trailing AlertPage entries from the active window until a non-alert page is found,
     * then resolves the path against that page's app id and location. Doubled slashes are
     * collapsed, backslashes are turned into slashes, and a trailing slash is added, so "a//b\c"
     * becomes "a/b/c/".
     */
    protected void setPath(String path) {
        if (path != null && path.length() > 0) {
            WinManagerModule mgr = (WinManagerModule) EventManager
                    .getInstance().getModule((short) 0);
            Window win = mgr.getActiveWindow();
            HtmlPage page = null;
            for (int i = win.getHtmlPages().size() - 1; i >= 0; i--) {
                page = win.getHtmlPages().get(i);
                if (!(page instanceof AlertPage)) {
                    break;
                }
                win.removePage(page);
            }
            path_ = Utils.getFileFullPath(page.appid_, path,
                    page.pageLocation_);

            path_ = path_.replace("//", "/").replace("\\", "/");

            if (!path_.endsWith("/")) {

                path_ = path_ + "/";
            }

        } else {
            // A null or empty path restores the default temporary directory.
            path_ = Global.getFileRootPath() + "data/tmp" + "/";
        }
    }

    protected void setFileName(String filename) {
        this.fileName_ = filename;
    }

    public boolean isSuccess() {
        return isSuccess_;
    }

}
