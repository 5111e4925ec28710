/*
 * Holds shared layout constants for page views: axis ids used by getPreferredSpan, alignment
 * positions from 0 to 100, side ids, size limits, and the default popup item count and size.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.util.Utils;

public class Base {
	class SizeRequirements {
		int minimum_;
		int maximum_;
		int preferred_;
		int alignment_;
	}

	public static final int X_AXIS = 0;
	public static final int Y_AXIS = 1;
	public static final int LAYOUT_NEAR = 0;
	public static final int LAYOUT_CENTER = 50;
	public static final int LAYOUT_FAR = 100;
	public static final int SIDE_TOP = 1;
	public static final int SIDE_LEFT = 2;
	public static final int SIDE_BOTTOM = 3;
	public static final int SIDE_RIGHT = 4;
	public static final int MAX_WIDTH = 1000;
	public static final int MAX_HEIGHT = 10000;
	public static final int DEFAULT_POPUPITEM_NUMBER = 5;
	/**
	 * Computed once when the class loads, from Utils screen helpers.
	 */
	public static final int DEFAULT_POPUPITEM_WIDTH = Utils.getScreenWidthNum(190);
	public static final int DEFAULT_POPUPITEM_HEIGHT = Utils.getScreenHeightNum(35);
	public enum BreakWeight{
		BadBreakWeight,
		GoodBreakWeight,
		ExcellentBreakWeight,
		ForcedBreakWeight
	}
}
