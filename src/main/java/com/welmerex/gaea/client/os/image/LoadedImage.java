/*
 * Carries a result from a background image load to the view that asked for it. The short
 * constructor leaves index at 0 and isWhich false; the long one calls it, then sets both.
 */
package com.welmerex.gaea.client.os.image;

import com.welmerex.gaea.client.html.view.View;

/**
 * One loaded picture handed from an image task to its view: the local path (null when loading
 * failed) and, for album views, the slot it belongs to.
 */
public class LoadedImage {
	public String imagePath;
	public int index;
	public boolean isWhich;
	public View imageView;

	public LoadedImage(String imagePath, View imageView) {
		this.imagePath = imagePath;
		this.imageView = imageView;
	}

	public LoadedImage(String imagePath, int index, boolean isWhich, View imageView) {
		this(imagePath, imageView);
		this.index = index;
		this.isWhich = isWhich;
	}
}
