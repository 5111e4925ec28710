package com.baidu.mapapi;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the map SDK's map view, which cannot be had here: a plain, empty Android view with
 * only the members the code calls (GmapView).
 */
public class MapView extends View {

	public MapView(Context context) {
		super(context);
	}
}
