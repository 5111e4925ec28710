/*
 * Subclasses paint a whole chart in draw, given its rectangle and a Paint the caller reuses from
 * one call to the next.
 */
package com.welmerex.gaea.client.html.view.bi;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Base of the report charts. A chart view's GraphicalView calls draw with the rectangle to paint
 * into.
 */
public abstract class AbstractChart {
	/**
	 * Touch state set by the preview views: 1 on press, 2 on release; the chart resets it to -1
	 * once the touch is handled.
	 */
	public int isClick;

	public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);
}
