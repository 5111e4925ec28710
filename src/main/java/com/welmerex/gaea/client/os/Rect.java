/*
 * A mutable record with public fields; all four start at zero.
 */
package com.welmerex.gaea.client.os;

/**
 * A rectangle given by its top-left corner and its size.
 */
public class Rect {
	public int x_;
	public int y_;
	public int width_;
	public int height_;

	public Rect() {
	}
}
