/*
 * Adapter over a list of ImageViews owned by the caller. It keeps a reference to that list, not a
 * copy, so the count and items follow the list, and a position always returns the same view
 * object.
 */
package com.welmerex.gaea.client.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Serves the photo viewer's gallery with image views built by PhotoActivity, one per photo, each
 * filling the gallery.
 */
public class ImageAdapter extends BaseAdapter {

	private ArrayList<ImageView> imageViews_;

	public ImageAdapter(ArrayList<ImageView> imageViews) {
		imageViews_ = imageViews;
	}

	public int getCount() {
		return imageViews_.size();
	}

	public Object getItem(int position) {
		return imageViews_.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored. The stored view for the position is returned, with its layout
		// params reset to fill the gallery.
		ImageView view = imageViews_.get(position);
		view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}
}
