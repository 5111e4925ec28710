/*
 * Script-facing gps control that forwards to a single JSGpsHolder kept in a static field, so every
 * script instance shares one location request and its results. The static openGps flag marks a
 * request in progress: startPosition starts the holder only when the flag is clear, and the holder
 * clears it when it reports.
 */
package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.Function;

/**
 * 
 * <p>
 * Title:js定位控件（gps）
 * </p>
 * 
 */
public class JSGpsValue extends
    JSCtrlValue {

	private static final long serialVersionUID = 6838749281512657096L;
	/**
	 * 定位具体业务处理类
	 */
	public static JSGpsHolder gpsholder = null;
	/**
	 * 开关
	 */
	public static boolean openGps = false;

	/**
	 * Runs on every script construction but creates the holder only once. That holder keeps the
	 * activity that was on top at that moment.
	 */
	public void jsConstructor(){
	    if (gpsholder == null){
	        gpsholder = new JSGpsHolder();
	    }        
	}

	public String jsGet_objName(){
	    return "gps";
	}


	  
    public Function jsGet_onCallback(){
        return gpsholder!=null?gpsholder.onCallback: null;
    }

    public void jsSet_onCallback(Function onchange){
        if (gpsholder != null){
            gpsholder.onCallback = onchange;
            // The callback's this is the instance that set it. onchange_ is emptied so that
            // executeonCallback calls this Function rather than evaluating a string.
            gpsholder.thisObj = this;
            gpsholder.onchange_ = "";
        }
    }

    

	public String jsGet_latitude(){
	    return gpsholder!= null?String.valueOf(gpsholder.getLatitude()) : "";
	}

	public String jsGet_longitude(){
	    return gpsholder != null ? String.valueOf(gpsholder.getLongitude())
	        : "";
	}

	public boolean jsFunction_startPosition(){
	    boolean bRt = false;
	    if (gpsholder != null) {
	        // A second start while one is pending just returns true; it does not restart the
	        // request or its timeout.
	        if (!openGps) {
	            gpsholder.StartPosition();
	        }
	        openGps = true;
	        bRt = true;
	    }
	    return bRt;
	}

	public boolean jsFunction_stopPosition(){
	    boolean bRt = false;
	    if (gpsholder != null) {
	        if (openGps) {
	            // Stopping removes the listener but leaves any posted timeout in place. Because
	            // openGps is then clear, that timeout's callback reports nothing.
	            gpsholder.stopUpdateLocation();
	        }
	        openGps = false;
	        bRt = true;
	    }
	    return bRt;
	}

	public boolean jsFunction_isSuccess(){
	    return gpsholder.isSuccess;
	}

	public void jsFunction_setTimeout(int millisecond){
	    gpsholder.setTimeout(millisecond);
	}

	public String jsGet_locationtime(){
	    return gpsholder.getLocationtime();
	}

	public String jsGet_getLastKnownLocation(){
	    return gpsholder.getLastKnownLocation();
	}

	@Override
	public String getClassName(){
	    return "Gps";
	}	
}
