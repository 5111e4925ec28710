/*
 * Runs one Android location request on behalf of the script gps control and reports the outcome to
 * a script callback. StartPosition arms a timeout on Utils.openPageHander and registers the
 * listener. The first fix, a disabled or failing provider, or the timeout each end in
 * executeonCallback. That method acts only while JSGpsValue.openGps is set and then clears it, so
 * one start yields at most one callback. Results are kept in fields read by the getters, and
 * isSuccess tells the script whether they come from a fresh fix.
 */
package com.welmerex.gaea.client.html.js;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.util.location.LocationUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * 
 * <p>
 * Title:位置信息
 * </p>
 * 
 */
public class JSGpsHolder {

    // 定位管理器
    private LocationManager locationManager;
    // 定位提供者
    private String locationProvider;
    // 纬度
    private double geoLatitude = 0.0;
    // 经度
    private double geoLongitude = 0.0;
    // 位置修改时间
    private String geoTime_ = "";
    // 标准地址
    private String geoAddresses = "";
    // 修改定位回调函数
    public String onchange_ = "";
    //function eventhandler
    public Function onCallback;
    /**
     * The script object used as this for onCallback. Its parent scope must be a JSWindowValue,
     * from which executeonCallback finds the page.
     */
    public Scriptable thisObj;
    // 设置超时时间
    public int millisecond = -1;
    
    /**
     * Set true only by displayLocationInfo after a fix; the timeout and provider-failure paths set
     * it false.
     */
    public boolean isSuccess;
    // 定位超时处理
    private final Runnable failureOper = new Runnable() {
            // Runs only if no fix removed it in time, and reports failure through the same
            // callback path that a fix uses.
            public void run() {
            	isSuccess = false;
            	Log.e("sorry timeout when call gps function");
                executeonCallback();
            }
        };
    // 当前的GPS对象
    private Location location; 
    /**
     * The minimum time between updates, in milliseconds, passed to requestLocationUpdates together
     * with a minimum distance of 0.
     */
    public long freshtime = 6000;
    // 当前上下文
    private final Context context_;
    // 当前上次定位
    private Location lastLocation;

    /**
     * 
     * <p>
     * Title:构造函数
     * </p>
     */
    public JSGpsHolder(){
        // The context is whichever activity is on top at construction time. It is later the dialog
        // parent and is cast to Activity in openGPSSetting.
        context_ = AppActivityManager.getTopActivity();
        if (context_ != null) {
            // 获得位置管理器。
            locationManager = (LocationManager) context_
                .getSystemService(Context.LOCATION_SERVICE);
        }
        // 取得定位提供者
        locationProvider = LocationUtil.getBestProvider(locationManager);
        // 取得最后一次定位
        if (locationManager != null && locationProvider != null) {
            lastLocation = locationManager
                .getLastKnownLocation(locationProvider);
        }
    }

    /**
     * 
     * <p>
     * Title:开始定位
     * </p>
     */
    public void StartPosition(){    	
    	Log.i("start to StartPosition");
    	// 判断GPS是否已经打开 
		if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) { 
			// With GPS off, no listener is registered. The failure runnable is posted to fire
			// after 1000 ms so the script still receives a callback, with isSuccess false.
			Log.i("GPS设置没有打开");
			
	    	new Thread(){
	    		public void run(){
	    			Utils.openPageHander.postDelayed(failureOper, 1000);
	    		}
	    	}.start();
		}else{
	    	 new Thread() {
	             @Override
	             public void run() {
	            	 // A timeout of zero or below selects the 180000 ms default, which is three
	            	 // minutes. For example, setTimeout(15000) allows 15 seconds before
	            	 // failureOper runs.
	            	 if(millisecond <= 0){
	            		 Utils.openPageHander.postDelayed(failureOper, 180000);
	            	 }else{
	            		 Utils.openPageHander.postDelayed(failureOper, millisecond);
	            	 }
	             }
	         }.start();
		    // The previous coordinates, time and address are cleared so that stale values are not
		    // read while the new request is pending.
		    geoLatitude = 0.0;
		    geoLongitude = 0.0;
		    geoTime_ = "";
		    geoAddresses = "";
		    // 取得定位提供者
		    if (locationProvider == null) {
		        locationProvider = LocationUtil
		            .getBestProvider(locationManager);
		    }
		    // 取得最后一次定位
		    if (locationProvider != null && locationManager != null) {
		        lastLocation = locationManager
		            .getLastKnownLocation(locationProvider);
		    }
		    startUpdateLocation();
					
		}
    }
    

	/**
     * 
     * <p>
     * Title:开启定位监听
     * </p>
     */
    public void startUpdateLocation(){
    	if (locationProvider == null) {
		  locationProvider = LocationManager.GPS_PROVIDER;
		}
	    if (locationManager != null) {
            try {
                locationManager.requestLocationUpdates(
                	LocationManager.GPS_PROVIDER, freshtime, 0, locationListener);
            } catch (Exception e) {
				Log.e("startUpdateLocation异常" + e.getMessage());
			}
		}
    }

    /**
     * locationListener
     */
    private final LocationListener locationListener 
    													= new LocationListener(){

        public void onLocationChanged(Location newloc){
        	location = newloc;
        	// Updates are removed on the first fix, so each start produces a single reading.
        	stopUpdateLocation();
        	Log.i("获取最新定位信息  "+newloc.getLatitude()+"&&"+newloc.getLongitude());
        	displayLocationInfo(location);        	
        }

        public void onProviderDisabled(String provider){
        	Log.i("停止GPS定位 ");

        	stopUpdateLocation();
        	isSuccess = false;
        	executeonCallback();
        }

        public void onProviderEnabled(String provider){
        }

        public void onStatusChanged(String provider,int status,Bundle extras){
        	// OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE both end the request as a failure at once
        	// instead of waiting for the timeout.
        	if(status== LocationProvider.OUT_OF_SERVICE|| status== LocationProvider.TEMPORARILY_UNAVAILABLE){
        		Log.i("状态无效，停止GPS定位 ");
        		 stopUpdateLocation();
        		 isSuccess = false;
        		 executeonCallback();
        	 }
        	
        }
    };

    /**
     * 
     * <p>
     * Title:停止定位监听 stopUpdateLocation
     * </p>
     */
    public void stopUpdateLocation(){
        if (locationManager != null) {
        	
            locationManager.removeUpdates(locationListener);
        }
        // Clearing the provider makes StartPosition look up the best provider again on the next
        // start.
        locationProvider = null;
    }


    /**
     * 
     * <p>
     * Title:获取纬度
     * </p>
     * 
     * @return 纬度
     */
    public double getLatitude(){
        return geoLatitude;
    }


    /**
     * 
     * <p>
     * Title:获取经度
     * </p>
     * 
     * @return 经度
     */
    public double getLongitude(){
        return geoLongitude;
    }


    /**
     * 
     * <p>
     * Title:获取定位时间
     * </p>
     * 
     * @return 定位时间
     */
    public String getGeoTime(){
        return geoTime_;
    }


    /**
     * 
     * <p>
     * Title:获取标准地址
     * </p>
     * 
     * @return 标准地址
     */
    public String getGeoAddresses(){
        return geoAddresses;
    }


    /**
     * 
     * <p>
     * Title:定位修改回调
     * </p>
     */
    private void executeonCallback(){
    	Log.i("start to execute gpsholder callback");
        // The flag is shared with JSGpsValue and cleared here, so any later timeout or listener
        // event after the first report does nothing.
        if (JSGpsValue.openGps) {// 停止定位
            JSGpsValue.openGps = false;
            stopUpdateLocation();
            try{
            	JSWindowValue window= (JSWindowValue)thisObj.getParentScope();
                HtmlPage htmlPage = window.getWindow();
                // A non-empty onchange_ string is evaluated as script source in the page's global
                // scope and takes precedence. Otherwise the Function is called with thisObj as
                // this and no arguments. If there is no page, neither runs.
                String funcbody_ = onchange_;
                if (!"".equals(funcbody_) && htmlPage != null) {// 执行定位修改回调函数
                	JScript.js_context_.evaluateString(htmlPage.js_.glob_,
                			funcbody_, "JSGpsHolder---onCallback", 1, null);
                }
                else if(onCallback != null && htmlPage != null){
                	onCallback.call(JScript.js_context_, htmlPage.js_.glob_,thisObj, new Object[]{});
                }
            }
            catch (Exception e) {
                // Any failure in finding the page or running the script is logged and not passed
                // on, including the case where thisObj was never set.
                Log.e("JSGpsHolder.executeonCallback() = "+e.getMessage());
            }
            Log.e("___________________executeonCallback");
        }
    }

    
    private void displayLocationInfo(Location location) {
        if (location != null) {
        	try{
        		// The pending timeout is removed first so that failureOper cannot report after a
        		// successful fix.
        		Utils.openPageHander.removeCallbacks(failureOper);
            geoLatitude = location.getLatitude();
            geoLongitude = location.getLongitude();

            long geoTime = location.getTime();
            // The fix time, in milliseconds since the epoch, is rendered in the device's default
            // time zone as "yyyy-MM-dd HH:mm:ss".
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(geoTime);
            geoTime_ = sf.format(mCalendar.getTime());
        	     	
        	isSuccess = true;
            executeonCallback();}
        	catch(Exception e){
        	}
        }
    }

    /**
     * 
     * <p>
     * Title:定位触发received
     * </p>
     * 
     * @return 最新的定位信息
     */
    public String getLastKnownLocation(){
        // Returns "" when the provider had no cached fix at construction or at the last start.
        // Otherwise the fields are refreshed from the latest fix if there is one; without one, the
        // time is formatted from 0 ms, the start of the epoch in local time. The returned text is
        // the cached Location's toString, not the formatted fields.
        if (lastLocation == null) {
            return "";
        }
        long geoTime = 0;
        if(location != null){
        	geoLatitude = location.getLatitude();
        	geoLongitude = location.getLongitude();
        	geoTime = location.getTime();
        }

        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(geoTime);
        geoTime_ = sf.format(mCalendar.getTime());
        
        Log.i("get last known location ="+ lastLocation.toString());
        
        return lastLocation.toString();
    }

    /**
     * 
     * <p>
     * Title:定位获取时间Locationtime
     * </p>
     * 
     * @return 定位时间
     */
    public String getLocationtime(){
        return geoTime_;
    }

    /**
     * 
     * <p>
     * Title: 设置访问超时时间
     * </p>
     * 
     * @param millisecond 毫秒，小于等于0为默认时间
     */
    public void setTimeout(int millisecond) {
    	this.millisecond = millisecond;	
    }	
    
    public boolean openGPSSetting() { 
		// 获取位置管理服务 
		boolean gpsEnable = true;
		// Either GPS or network location counts as enabled, and the dialog is shown only when both
		// are off.
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)||locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)){ 
			return gpsEnable; 
		}else{// 跳转至相关设置界面
			gpsEnable = false;
			// The dialog does not block, so false is returned at once whatever the user chooses.
			// The confirm button opens the security settings screen with request code 0.
			new AlertDialog.Builder(context_)
		        .setTitle( "提示" )
		        .setMessage( "位置功能没有设置，现在进行设置?" )
		        .setPositiveButton( "确定" , new DialogInterface.OnClickListener() {
			     public void onClick( DialogInterface dialog, int whichButton ) {
			      // 转到手机设置界面，用户设置GPS 
			      Intent intent = new Intent(Settings. ACTION_SECURITY_SETTINGS ); 
			      ((Activity)context_).startActivityForResult(intent, 0); //设置完成后返回到原来的界面 
			    }
		        })
		        .setNegativeButton( "取消" , new DialogInterface.OnClickListener() {
			     public void onClick( DialogInterface dialog, int whichButton ) {
		       		
			     }
		        })
		        .show();			
		    }
		return gpsEnable; 
    }

}
