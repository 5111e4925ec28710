package com.welmerex.gaea.client.html.view.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerex.gaea.client.html.view.View;

/**
 * Adapter of a listview over its ListDataManager. An item that is a page view shows that view's
 * native view; any other item shows its text. Observers registered by the list widget are also
 * registered with the manager, so every change to the items refreshes the list.
 */
public class ListViewAdapter extends BaseAdapter {
	private final Context context_;
	private final ListDataManager dataManager_;

	public ListViewAdapter(Context context, ListDataManager dataManager) {
		context_ = context;
		dataManager_ = dataManager;
	}

	@Override
	public int getCount() {
		return dataManager_.size();
	}

	@Override
	public Object getItem(int position) {
		return dataManager_.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {
		Object item = dataManager_.get(position);
		if (item instanceof View) {
			android.view.View view = ((View) item).getView(context_);
			if (view != null) {
				return view;
			}
		}
		TextView text = (convertView instanceof TextView) ? (TextView) convertView : new TextView(context_);
		text.setText(item == null ? "" : item.toString());
		return text;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		dataManager_.addObserver(observer);
	}
}
