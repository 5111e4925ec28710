/*
 * Returns the given views themselves: getView ignores convertView and never inflates, so each
 * position always shows the same view object.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Serves a sliding container's gallery with the views of its items, already built and sized by
 * SlidingContainerView.
 */
public class SlidingAdapter extends BaseAdapter {

	private ArrayList<View> views_;

	public SlidingAdapter(ArrayList<View> views, Context context) {
		views_ = views;
	}

	public int getCount() {
		return views_.size();
	}

	public Object getItem(int position) {
		return views_.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycling is skipped because every item is its own pre-built view; handing back
		// convertView would show another item's content.
		return views_.get(position);
	}
}
