package com.welmerex.gaea.client.util.location;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Location helpers. An instance runs one lookup at a time and keeps its outcome: getStatus()
 * (0 failed, 1 position found, 2 position and address found) and the address text.
 */
public class LocationUtil {
	private static final int STATUS_FAILED = 0;
	private static final int STATUS_LOCATED = 1;
	private static final int STATUS_ADDRESS = 2;

	/** The address text of the last lookup ("" when none was found). */
	public String address = "";
	private int status_ = STATUS_FAILED;
	private int timeout_ = 6000;

	/** The best enabled provider with fine accuracy, or null. */
	public static String getBestProvider(LocationManager lm) {
		if (lm == null)
			return null;
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		return lm.getBestProvider(criteria, true);
	}

	public static GeoPoint getGeoByLocation(Location location) {
		return new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
	}

	/** The address at the point from the platform geocoder, or null. */
	public static Address getAddressbyGeoPoint(Context context, GeoPoint point) {
		try {
			List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(
					point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6, 1);
			return list == null || list.isEmpty() ? null : list.get(0);
		} catch (Exception e) {
			Log.e("LocationUtil.getAddressbyGeoPoint: " + e.getMessage());
			return null;
		}
	}

	public int getStatus() {
		return status_;
	}

	/** Time allowed for an address lookup in ms; 0 or less restores the 6 s default. */
	public void setTimeout(int millisecond) {
		timeout_ = millisecond > 0 ? millisecond : 6000;
	}

	/**
	 * The position of the cells. Only a CDMA cell reports its base station position (in units of
	 * 0.25 seconds of arc), so GSM cells and wifis alone give no position (status 0).
	 */
	public Location getLocationByCellId(ArrayList<WifiInfo> wifis, ArrayList<CellIDInfo> cells) {
		if (cells != null) {
			for (CellIDInfo cell : cells) {
				if (cell != null && (cell.Latitude != 0 || cell.Longitude != 0))
					return locate(cell.Latitude / 14400.0, cell.Longitude / 14400.0);
			}
		}
		status_ = STATUS_FAILED;
		address = "";
		return new Location("network");
	}

	/** A location at the given coordinates (decimal degrees as text) with its address looked up. */
	public Location getAddressByLanLon(String latitude, String longitude) {
		double lat = Utils.parseToFloat(latitude, Float.NaN);
		double lon = Utils.parseToFloat(longitude, Float.NaN);
		if (Double.isNaN(lat) || Double.isNaN(lon)) {
			status_ = STATUS_FAILED;
			address = "";
			return new Location("network");
		}
		return locate(lat, lon);
	}

	private Location locate(double lat, double lon) {
		Location loc = new Location("network");
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setTime(System.currentTimeMillis());
		address = lookupAddress(lat, lon);
		status_ = address.length() > 0 ? STATUS_ADDRESS : STATUS_LOCATED;
		return loc;
	}

	/** The geocoder's address line(s) for the point, waiting at most the timeout; "" if none. */
	private String lookupAddress(final double lat, final double lon) {
		final Context context = AppActivityManager.getTopActivity();
		if (context == null)
			return "";
		final String[] result = { "" };
		Thread t = new Thread() {
			public void run() {
				Address a = getAddressbyGeoPoint(context, new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)));
				if (a != null) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i <= a.getMaxAddressLineIndex(); i++)
						sb.append(a.getAddressLine(i));
					synchronized (result) {
						result[0] = sb.toString();
					}
				}
			}
		};
		t.start();
		try {
			t.join(timeout_);
		} catch (InterruptedException e) {
		}
		synchronized (result) {
			return result[0];
		}
	}
}
