/*
 * Static network helpers: a check that a port string is in range, a lookup of the device's first
 * non-loopback address, and a connectivity test through ConnectivityManager.
 */
package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkUtil {	

	/**
	 * 端口号须为1到65534之间的整数
	 */
	public static boolean isValidPort(String port){
		if(port==null){
			return false;
		}
		try{
			// A non-numeric string such as "80a" makes Integer.valueOf throw, and the catch turns
			// that into false. In range, "1" and "65534" pass, while "0" and "65535" fail.
			int httpport=Integer.valueOf(port);
			return httpport>0&&httpport<65535;
		}catch(Exception e){
			return false;
		}

	}
	
	public static String getLocalIpAddress() {
        try {
            // The method returns the first non-loopback address in enumeration order, which may be
            // IPv4 or IPv6. It returns null when no such address exists, or after logging any
            // exception.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                    	String ipaddr=inetAddress.getHostAddress().toString();
                        return ipaddr;
                    }
                }
            }
        } catch (Exception ex) {
        	Log.e(ex.toString());
        }
        return null;
    }
	
	static public boolean isNetworkAvailable(Activity mActivity) {
		 ConnectivityManager connectivity = (ConnectivityManager) mActivity.getApplicationContext()
					.getSystemService(Activity.CONNECTIVITY_SERVICE);
		  if (connectivity == null) {
			  return false;
		  } else {
			  NetworkInfo[] info = connectivity.getAllNetworkInfo();
			  if (info != null) {
				  for (int i = 0; i < info.length; i++) {
					  // The check returns true as soon as any one network reports CONNECTED. It
					  // does not matter which network type it is.
					  if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						  return true;
					  }
				  }
			  }
		  }
		  return false;
	}
	
}
