package com.welmerex.gaea.client.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
		ViewHolder holder;
		if (convertView == null) {
			float density = context_.getResources().getDisplayMetrics().density;
			LinearLayout cell = new LinearLayout(context_);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			cell.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			int pad = (int) (6 * density);
			cell.setPadding(pad, pad, pad, pad);

			holder = new ViewHolder();
			holder.icon = new ImageView(context_);
			int iconSize = (int) (48 * density);
			holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			cell.addView(holder.icon, new LinearLayout.LayoutParams(iconSize, iconSize));
			holder.name = new TextView(context_);
			holder.name.setGravity(Gravity.CENTER);
			holder.name.setSingleLine(true);
			holder.name.setEllipsize(TextUtils.TruncateAt.END);
			cell.addView(holder.name, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			cell.setTag(holder);
			convertView = cell;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		WidgetItem item = mWidgetsManager.get(position, AppManager.INSTALLED_WIDGET);
		Drawable icon = FileUtil.getDrawable(item.icon, context_);
		if (icon != null) {
			holder.icon.setImageDrawable(icon);
		} else {
			holder.icon.setImageResource(R.drawable.default_desktopview);
		}
		holder.name.setText(item.name);
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView name;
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
