/*
 * Grid adapter that reads every count and cell straight from the AppManager singleton and keeps no
 * copy of the list. The observer added in the constructor forwards AppManager's change and
 * invalidate calls, so the grid redraws. Cells are IconCell views, reused through convertView.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.WidgetItem;

/**
 * Desktop grid of the installed apps (AppManager list 1): each cell shows the app's logo and name.
 * The grid follows the list through an AppManager observer.
 */
public class DeskTopGridAdapter extends BaseAdapter {

	private Context context_;
	private AppManager mWidgetsManager = AppManager.getInstance();
	private MyDataSetObserver mObserver;

	public DeskTopGridAdapter(Context context) {
		context_ = context;
		mObserver = new MyDataSetObserver();
		mWidgetsManager.addObserver(mObserver);
	}

	public int getCount() {
		return mWidgetsManager.size(AppManager.INSTALLED_WIDGET);
	}

	public Object getItem(int position) {
		return mWidgetsManager.get(position, AppManager.INSTALLED_WIDGET);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// 6 dp of padding and a 48 dp icon. A reused convertView keeps the sizes it was made with.
		IconCell holder = IconCell.of(convertView, context_, 6, 48);

		WidgetItem item = mWidgetsManager.get(position, AppManager.INSTALLED_WIDGET);
		// When getDrawable returns null, the default image is set, so a reused cell never keeps a
		// previous app's icon.
		Drawable icon = FileUtil.getDrawable(item.icon, context_);
		if (icon != null) {
			holder.icon.setImageDrawable(icon);
		} else {
			holder.icon.setImageResource(R.drawable.default_desktopview);
		}
		holder.name.setText(item.name);
		return holder.view;
	}

	private class MyDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	}
}
