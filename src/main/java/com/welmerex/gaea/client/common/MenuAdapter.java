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
import com.welmerex.gaea.client.base.AppSwitchActivity;
import com.welmerex.gaea.client.manager.SwitchAppManager;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.WidgetItem;

/**
 * The app switcher's pop-up menu: the apps that are not open (SwitchAppManager list 1), each with
 * its logo and name. It follows the list through a SwitchAppManager observer.
 */
public class MenuAdapter extends BaseAdapter {

	private Context context_;
	private SwitchAppManager mWidgetsManager = SwitchAppManager.getInstance();
	private MyDataSetObserver mObserver;

	public MenuAdapter(AppSwitchActivity appSwitch) {
		context_ = appSwitch;
		mObserver = new MyDataSetObserver();
		mWidgetsManager.addObserver(mObserver);
	}

	public int getCount() {
		return mWidgetsManager.getCount(SwitchAppManager.MENU_NEW);
	}

	public Object getItem(int position) {
		return mWidgetsManager.getItem(position, SwitchAppManager.MENU_NEW);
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
			int pad = (int) (4 * density);
			cell.setPadding(pad, pad, pad, pad);

			holder = new ViewHolder();
			holder.icon = new ImageView(context_);
			holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			int iconSize = (int) (48 * density);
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

		WidgetItem item = mWidgetsManager.getItem(position, SwitchAppManager.MENU_NEW);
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
