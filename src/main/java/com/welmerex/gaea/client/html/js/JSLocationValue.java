/*
 * Exposes a device location lookup to scripts: a script sets onCallback, starts a lookup by cell
 * id or by latitude and longitude, and reads latitude, longitude, address and time from this
 * object once the callback runs. Each start method clears isStop and runs the blocking lookup on a
 * new thread that has its own Looper. That thread stores the result in loc and posts the script
 * callback to the page handler. isStop is checked after the lookup and again before the callback,
 * so jsFunction_stopGetLocationInfo suppresses both the store and the delivery.
 */
package com.welmerex.gaea.client.html.js;

import android.location.Location;
import android.os.Looper;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.util.location.CellIDInfo;
import com.welmerex.gaea.client.util.location.LocationUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

public class JSLocationValue extends ScriptableObject 
{
	private static final long serialVersionUID = 112312871315L;

	/**
	 * Milliseconds; jsFunction_setTimeout stores 6000 here for zero or negative input.
	 */
	public int timeout = 6000; /*默认 6s 超时时间*/
	
	public Function callback;
	public LocationUtil util;
	/**
	 * Starts as an empty Location so the getters have an object to read before any lookup
	 * finishes.
	 */
	public Location loc = new Location("network");
	/**
	 * Volatile because the script thread writes it while the worker thread and the posted runnable
	 * read it.
	 */
	public volatile boolean isStop = false;

	public void jsConstructor()
	{
		// The address getter and jsFunction_isSuccess both read util, so they depend on this
		// constructor having run.
		this.util = new LocationUtil();
	}
	
	public Function jsGet_onCallback() 
	{
		return callback;
	}

	public void jsSet_onCallback(Function callback)
	{
		this.callback = callback;
	}
	
	public String jsGet_latitude()
	{
		return String.valueOf(loc.getLatitude());
	}

	public String jsGet_longitude()
	{
		return String.valueOf(loc.getLongitude());
	}

	/**
	 * Comes from util rather than loc, so it reflects whatever address util stored last.
	 */
	public String jsGet_location()
	{
		return util.address;
	}

	/**
	 * Formats loc's epoch milliseconds in the device default time zone, so a time of 0 gives
	 * 1970-01-01 shifted by that zone's offset.
	 */
	public String jsGet_locationtime()
	{
		long geoTime = loc.getTime(); /*毫秒显示*/
		
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	     
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(geoTime);
	     
		return sf.format(mCalendar.getTime());
	}

	public String jsGet_objName()
	{
		return "location";
	}

	
	@Override 
	public String getClassName() { 
		return "Location"; 
	}  
  	
	public void jsFunction_startGetLocationInfobyCellId(JSCellIdInfo cellIdInfo)
	{
		// Clears any earlier stop so it does not cancel this new lookup.
		isStop = false;

		final ArrayList<CellIDInfo> ci = new ArrayList<CellIDInfo>();
		ci.add(cellIdInfo.cellIdInfo);
		
		new Thread(){
			public void run(){
				// Android requires a Looper on any thread that creates a Handler, and this worker
				// thread has none by default.
				Looper.prepare();
				
				Location result = util.getLocationByCellId(null,ci);
				// Checked after the blocking call, so a stop during the lookup leaves loc
				// unchanged.
				if(isStop) return;
				loc = result;
				
				// The callback runs on the handler's thread, not on this worker thread.
				Utils.openPageHander.post(new Runnable(){
					public void run(){
						// Checked again because a stop can arrive between the post and this run.
						if(isStop) return;
						try{
							// The parent scope is cast to the window object, and its page supplies
							// the global scope; this object is passed as `this`, so the callback
							// reads results through it.
							JSWindowValue window = (JSWindowValue) getParentScope();
							HtmlPage htmlPage = window.getWindow();
							Log.i("start to call callback location value");
							callback.call(JScript.js_context_, htmlPage.js_.glob_, JSLocationValue.this, new Object[0]);
						}catch (Exception e){
							Log.e("JSLocationValue--callback() = " + e.getMessage());
						}
					}
				});
			}
		}.start();
	}
	
	/**
	 * Follows the same thread, stop and callback flow as the cell id lookup, but resolves the
	 * location from the two coordinate strings.
	 */
	public void jsFunction_startGetLocationInfo(final String latitude,final String longitude)
	{
		isStop = false;

		new Thread(){
			public void run(){
				Looper.prepare();
				
				Location result = util.getAddressByLanLon(latitude, longitude);
				if(isStop) return;
				loc = result;
				
				Utils.openPageHander.post(new Runnable(){
					public void run(){
						if(isStop) return;
						try{
							JSWindowValue window = (JSWindowValue) getParentScope();
							HtmlPage htmlPage = window.getWindow();
							Log.i("start to call callback location value");
							callback.call(JScript.js_context_, htmlPage.js_.glob_, JSLocationValue.this, new Object[0]);
						}catch (Exception e){
							Log.e("JSLocationValue--callback() = " + e.getMessage());
						}
					}
				});
			}
		}.start();
	}
	
	public void jsFunction_stopGetLocationInfo()
	{
		// Only sets the flag: a running lookup still completes, but its result is neither stored
		// nor delivered.
		isStop = true;
	}

	public boolean jsFunction_isSuccess()
	{
		// Status values 1 and 2 count as success; util reports any other value as failure.
		if(this.util.getStatus() == 1 || this.util.getStatus() == 2){
			return true;
		}else{
			return false;
		}
	}
	
	public void jsFunction_setTimeout(int millisecond)
	{
		if(millisecond > 0){
			timeout = millisecond;
		}else{
			timeout = 6000;
		}
		
		this.util.setTimeout(millisecond);
	}
	
}
