/*
 * Finds every "gps" element on the page, picks one location provider, shows a pending message in
 * each view and requests updates with one shared listener. Each fix is turned into longitude,
 * latitude and address text and pushed into every gps view together with its coordinates, time and
 * a success call. A disabled provider, lost service or a startup exception calls
 * stopUpdateLocation, which detaches the listener and signals an error to every view.
 * startGetGpsLocation must run first, because it sets the locationManager and locationProvider
 * that the other methods use.
 */
package com.welmerex.gaea.client.os.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.GpsView;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.location.GeoPoint;
import com.welmerex.gaea.client.util.location.LocationUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Drives location updates for every "gps" element on the page. Every such element must be a
 * GpsView, since each one is cast without a check.
 */
public class LocationTask {
	
	/**
	 * Latest fix from the listener; written only in onLocationChanged.
	 */
	private Location location; // 位置
	private LocationManager locationManager; // 位置管理者
	private String locationProvider; // 位置提供者
	/**
	 * Source of the views and the Context; with a null page no view is updated and no updates are
	 * requested.
	 */
	private HtmlPage page;
	private LocationListenerE locationlistener;
	private Location lastLocation; // 位置
	
	public LocationTask(HtmlPage htmlpage){
		this.page = htmlpage;
	}
	/**
	 * time is the minimum update interval in milliseconds, with a minimum distance of 0. One
	 * listener is reused, so removeUpdates in stopUpdateLocation detaches every request made here.
	 */
	private void startUpdateLocation(int time)
	{
		if (page!=null)
		{
			if	( locationlistener == null)
			{
				locationlistener = new LocationListenerE();
			}
			
			// Reached only with a non-null provider, since startGetGpsLocation skips every view
			// when it has none.
			if (locationManager!=null)
			{
				locationManager
				.requestLocationUpdates(locationProvider, time, 0, locationlistener);
			}
		}
	}
	
	/**
	 * Besides detaching the listener, this reports an error to every gps view. Any stop (provider
	 * disabled, out of service, a startup exception) therefore ends their pending request as
	 * failed.
	 */
	public void stopUpdateLocation()
	{
		if	(locationManager!=null)
		{
			locationManager.removeUpdates(locationlistener);
		}
		// Clearing the provider means a later start must go through startGetGpsLocation again to
		// choose one.
		locationProvider = null;
		if (page!=null)
		{
			ArrayList<com.welmerex.gaea.client.html.view.View> list = page.getElmentsByTagName("gps");
			if (list != null) {
				int count = list.size();
				for (int i = 0; i < count; i++) {
					com.welmerex.gaea.client.html.view.View view = list.get(i);
					// The cast assumes every gps element is a GpsView; a null entry passes the
					// cast and is skipped by the check below.
					GpsView pview = (GpsView)view;
					if (pview!=null)
						{
						pview.executeError();
				
						}
				}
			}
		}
	}
	
	private void displayLocationInfo(Location location){
		// Any failure is ignored, so listener callbacks never throw back into the location
		// manager.
		try {
			if	(page != null && page.context != null && location != null)
			{
				// The text holds a longitude line, a latitude line and then the address lines
				// upper-cased and joined with no separator.
				StringBuilder sb = new StringBuilder();
				GeoPoint p = LocationUtil.getGeoByLocation(location);
				// A null address leaves the address part out and geoAddresses stays empty.
				Address address = LocationUtil.getAddressbyGeoPoint(page.context, p);
				double geoLatitude = location.getLatitude();
				double geoLongitude = location.getLongitude();
				long geoTime = location.getTime(); 
				String geoAddresses = "";
				// Keeps up to six decimals, e.g. 114.3054871 becomes "114.305487".
				DecimalFormat df = new DecimalFormat("###.######");
				String gpslong = page.context.getString(R.string.gps_longitude);
				String gpslati = page.context.getString(R.string.gps_latitude);
				String gpsaddr = page.context.getString(R.string.gps_address);
				sb.append(gpslong +df.format(geoLongitude)).append("\n");
				sb.append(gpslati+df.format(geoLatitude)).append("\n");
				if (address != null){
					// getMaxAddressLineIndex is inclusive, hence <=; at -1 the loop runs zero
					// times.
					for (int j = 0; j <= address.getMaxAddressLineIndex(); j++) {
						String line = address.getAddressLine(j);
						if (line != null) {
							geoAddresses += line.toUpperCase();
						}
					}
					sb.append(gpsaddr + geoAddresses);
				}
				if (page!=null)
				{
					ArrayList<com.welmerex.gaea.client.html.view.View> list = page.getElmentsByTagName("gps");
					if (list != null) {
						int count = list.size();
						for (int i = 0; i < count; i++) {
							com.welmerex.gaea.client.html.view.View view = list.get(i);
							int cId = view.getViewId();
							// Every gps view gets the same text and the same fix; cId is passed on
							// but setLocationInfo does not use it.
							setLocationInfo((GpsView)view, sb.toString(),cId);
							GpsView pview = (GpsView)view;
							if	(pview != null)
							{
								pview.setLatitude(geoLatitude);
								pview.setLongitude(geoLongitude);
								pview.setPostime(geoTime);
								pview.setAddresses(geoAddresses);
								// executeSuccess comes after all setters, so the view already
								// holds the new coordinates, time and address.
								pview.executeSuccess();
							}
						}
					}
					
				}
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Shows str in a non-null view; ctrlId is not used.
	 */
	private void setLocationInfo(GpsView view, String str,int ctrlId) {
		if (view!=null)
		{
			view.setReuslt(str);
		}
	}
	
	/**
	 * Returns early with no page, no context or no gps list; an empty list requests nothing and
	 * leaves locationManager unset.
	 */
	public void startGetGpsLocation() {
		if (page!=null && page.context!= null) {
			ArrayList<com.welmerex.gaea.client.html.view.View> list = page.getElmentsByTagName("gps");
			if (list == null) {
				return;
			}
			try {
				int count = list.size();

				if (count > 0) {
					// 获取 位置管理者
					locationManager = (LocationManager) page.context
							.getSystemService(Context.LOCATION_SERVICE);
					
					// One provider is chosen for all gps views. If it is null, each view shows
					// failure and no updates are requested.
					locationProvider = LocationUtil.getBestProvider(locationManager);				}

				for (int i = 0; i < count; i++) {
					com.welmerex.gaea.client.html.view.View view = list.get(i);
					
					int cId = view.getViewId();
					String info = "正在定位...";
					// The interval handed to startUpdateLocation, in milliseconds, so at most one
					// update every 6 seconds is requested.
					int time = 6000;

					if (locationProvider == null) {
						setLocationInfo((GpsView)view, "定位失败",cId);
						continue;
					}
					
					setLocationInfo((GpsView)view, info,cId);

					if (locationManager != null) {
						// Kept so onStatusChanged can still report a position after updates stop.
						lastLocation = locationManager.getLastKnownLocation(locationProvider);
					}
					// Called once per view, so with n gps views the same listener is registered n
					// times with identical arguments.
					startUpdateLocation(time);
				}
			} catch (Exception e) {
				stopUpdateLocation();
				Log.e("startGpsView() = " + e.getMessage());
			}
		}
	}

	/**
	 * 自定义 Provider 事件监听器
	 * 
	 */
	public class LocationListenerE implements LocationListener {

		@Override
		public void onLocationChanged(Location loation) {
			// Stored before display, so location holds the newest fix even when displaying it
			// fails silently.
			LocationTask.this.location = loation;

			displayLocationInfo(LocationTask.this.location);
		}

		/*
		 * 定位提供者被关闭时停止定位
		 */
		@Override
		public void onProviderDisabled(String provider) {
			stopUpdateLocation();
		}

		/**
		 * Re-enabling does not restart updates; startGetGpsLocation has to be called again.
		 */
		@Override
		public void onProviderEnabled(String provider) {

		}

		/*
		 * 定位提供者不可用时停止定位，并显示最后一次已知的位置
		 */
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

			// AVAILABLE and any other status are ignored; only these two stop updates.
			if (LocationProvider.OUT_OF_SERVICE == status
					|| LocationProvider.TEMPORARILY_UNAVAILABLE == status) {
				stopUpdateLocation();

				if (null != LocationTask.this.lastLocation){
					// This runs after stopUpdateLocation, so views get executeError first and then
					// executeSuccess with the last known fix.
					displayLocationInfo(lastLocation);
				}
			}

		}

	}
}
