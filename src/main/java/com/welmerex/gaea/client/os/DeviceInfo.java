/*
 * Holds device facts copied from Build and the display metrics; the fields stay null or zero until
 * initDeviceInfo is called with a Context.
 */
package com.welmerex.gaea.client.os;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * The device's model, OS version and display, read once at start-up.
 */
public class DeviceInfo {
	public String model_;
	public String osVersion_;
	public int screenWidth_;
	public int screenHeight_;
	public float density_;

	public DeviceInfo() {
	}

	public void initDeviceInfo(Context context) {
		model_ = Build.MODEL;
		osVersion_ = Build.VERSION.RELEASE;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth_ = dm.widthPixels;
		screenHeight_ = dm.heightPixels;
		// density is the dp-to-pixel scale, so with 2.0 a 48 dp size is 96 px.
		density_ = dm.density;
	}
}
