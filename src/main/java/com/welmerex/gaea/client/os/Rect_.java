/*
 * Public fields start at zero; SetRect assigns all four at once so a reused instance can be moved
 * without a new allocation.
 */
package com.welmerex.gaea.client.os;

/**
 * A rectangle given by its top-left corner and its size, as the chart drawing uses it.
 */
public class Rect_ {
	public int X;
	public int Y;
	public int Width;
	public int Height;

	public Rect_() {
	}

	public void SetRect(int x, int y, int width, int height) {
		X = x;
		Y = y;
		Width = width;
		Height = height;
	}
}
