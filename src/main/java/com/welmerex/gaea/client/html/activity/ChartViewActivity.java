/*
 * Adds one step to BaseActivity's setup: once a page is loaded, orientation follows the device
 * sensor.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * Shows a report (chart) page, chosen by the "pageIndex" extra like BaseActivity, and lets it
 * turn with the device so wide charts can use landscape.
 */
public class ChartViewActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BaseActivity locks most pages to portrait; a chart follows the sensor.
		if (page != null) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}
}
