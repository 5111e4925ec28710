/*
 * Wraps a BrowserView for scripts, where properties read view fields and navigation functions
 * forward to the view. loadUrl and loadData are Rhino variable-argument functions that dispatch on
 * argument count. One-argument loadUrl hands the URL straight to the view, but two-argument
 * loadUrl reads the resource itself (over a URL connection, or from a local file path resolved by
 * the view) and loads the text with the given base URL. setView must run before any accessor,
 * because browserView is only assigned there.
 */
package com.welmerex.gaea.client.html.js;

import android.util.Log;

import com.welmerex.gaea.client.html.view.BrowserView;
import com.welmerex.gaea.client.html.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class JSBrowserValue extends JSCtrlValue {

    private static final long serialVersionUID = -8780686488363014032L;

    /**
     * Typed reference to the wrapped view, set in setView and null until then.
     */
    private BrowserView browserView;

    @Override
    public void setView(View view) {
        super.setView(view);
        browserView = (BrowserView) view;
    }

    public String jsGet_id() {
        return browserView.getID();
    }

    public String jsGet_name() {
        return browserView.getName();
    }

    public String jsGet_url() {
        return browserView.url_;
    }

    /**
     * Returns the same url_ field as the url property.
     */
    public String jsGet_baseurl() {
        return browserView.url_;
    }

    public boolean jsGet_islink() {
        return browserView.isLink;
    }

    public void jsSet_islink(boolean isLink_) {
        browserView.isLink = isLink_;
    }

    /**
     * Only -2 through 2 pass through unchanged; any other value, such as 5, resets the zoom to 0.
     */
    public void jsFunction_setZoomSize(int zoomsize) {
        switch (zoomsize) {
        case -2:
        case -1:
        case 0:
        case 1:
        case 2:
            browserView.setZoomSize(zoomsize);
            break;
        default:
            browserView.setZoomSize(0);
            break;
        }
    }

    /**
     * Null or empty content is ignored, while the two-argument overload passes content on without
     * this check.
     */
    private void jsLoadData(String htmlcontent) {
        if (htmlcontent != null && htmlcontent.length() > 0) {
            browserView.setLoadData(htmlcontent);
        }
    }

    private void jsLoadData(String htmlcontent,String baseUrl) {
        browserView.setBaseUrlLoadData(htmlcontent,baseUrl);
    }

    public void jsLoadUrl(String url) {
        if (url != null && url.length() > 0) {
            browserView.setLoadUrl(url);
        }
    }

    /**
     * Nothing is loaded when the fetch returns null, which happens for a missing local file or any
     * exception while reading.
     */
    public void jsLoadUrl(String url,String baseurl) {
        String urlConnect = doGetConnect(url);
        if(urlConnect != null){
            jsLoadData(urlConnect,baseurl);
        }
        
    }

    /**
     * Uses the network branch when the string contains "http:/" or "cache@", and otherwise maps it
     * to a local path through the view and reads the file only if it exists. readLine strips line
     * terminators and lines are appended without separators, so content "a\nb" comes back as "ab".
     * Any exception leaves the result null.
     */
    private String doGetConnect(String url) {
        String result = null;
        InputStream in = null;
        InputStreamReader inputStreamReader = null;
        if (url.contains("http:/") ||url.contains("cache@")) {
            try {
                URL doUrl = new URL(url);
                URLConnection connet = doUrl.openConnection();
                in = connet.getInputStream();
                // No charset is given, so the reader uses the platform default.
                inputStreamReader = new InputStreamReader(in);
                BufferedReader bf = new BufferedReader(inputStreamReader);
                StringBuffer readData = new StringBuffer();
                String istr = "";
                while ((istr = bf.readLine()) != null) {
                    readData.append(istr);
                }
                result = new String(readData.toString().getBytes(), "utf-8");
            } catch (Exception e) {

            } finally {
                // Close failures are only printed, so the method still returns whatever was read.
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            String urlPath = browserView.getUrlPath(url);
            File file = new File(urlPath);
            if(file.exists()){
                InputStream input = null;
                InputStreamReader inputreader = null;
                try {
                    input = new FileInputStream(file);
                    inputreader = new InputStreamReader(input);
                    BufferedReader bf = new BufferedReader(inputreader);
                    StringBuffer readData = new StringBuffer();
                    String istr = "";
                    while ((istr = bf.readLine()) != null) {
                        readData.append(istr);
                    }
                    result = new String(readData.toString().getBytes(), "utf-8");
                } catch (Exception e) {

                } finally {
                    try {
                        if (input != null) {
                            input.close();
                        }
                        if (inputreader != null) {
                            inputreader.close();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }   
            }
        }
        // Logs the fetched text at verbose level under the tag "result==".
        if (result != null) {
            Log.v("result==", result);
        }
        return result;
    }

    public void jsFunction_forward() {
        browserView.setForward();
    }

    public void jsFunction_back() {
        browserView.setBack();
    }

    public void jsFunction_stop() {
        browserView.setStop();
    }

    public void jsFunction_refresh() {
        browserView.setRefresh();
    }

    /**
     * Rhino variable-argument form, where thisObj is the browser object; calls with zero or more
     * than two arguments do nothing.
     */
    public static void jsFunction_loadUrl(Context cx, Scriptable thisObj,
            Object[] args, Function funObj) {

        if (args.length == 1) {
            ((JSBrowserValue) thisObj).jsLoadUrl(args[0].toString());
        } else if (args.length == 2) {
            ((JSBrowserValue) thisObj).jsLoadUrl(args[0].toString(),args[1].toString());
        }
    }

    /**
     * Same dispatch as loadUrl; one argument goes through the empty check, two arguments load with
     * a base URL.
     */
    public static void jsFunction_loadData(Context cx, Scriptable thisObj,
            Object[] args, Function funObj) {

        if (args.length == 1) {
            ((JSBrowserValue) thisObj).jsLoadData(args[0].toString());
        }else if (args.length == 2) {
            ((JSBrowserValue) thisObj).jsLoadData(args[0].toString(),args[1].toString());
        }
    }

    public void jsFunction_setCookie(String url, String cookie) {
        // The flag is set before the cookie is passed to the view.
        browserView.isSetCookie_ = true;
        browserView.setJSCookie(url, cookie);
    }

    @Override
    public String getClassName() {
        return "JSBrowserValue";
    }

    public String jsGet_objName() {
        return "browser";
    }
    
    @Override
    public Object jsGet_style() {
        return super.jsGet_style();
    }
}
