/*
 * A mutable pair; the constructor and SetWH assign both fields directly with no checks.
 */
package com.welmerex.gaea.client.os;

/**
 * A width and a height in pixels; -1 stands for "not set".
 */
public class Size {
	public int width_;
	public int height_;

	public Size(int width, int height) {
		width_ = width;
		height_ = height;
	}

	public void SetWH(int width, int height) {
		width_ = width;
		height_ = height;
	}
}
