package com.welmerex.gaea.client.common;

import android.content.Context;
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

import com.welmerex.gaea.client.util.FileUtil;

import java.util.ArrayList;

/**
 * The desktop's "more" grid: the menu entries after the first five (those sit on the menu bar),
 * each with its icon and label. Position 0 is entry 5.
 */
public class MainMenuAdapter extends BaseAdapter {

	/** Entries before this index are on the menu bar. */
	private static final int BAR_ITEMS = 5;

	private Context context_;
	private ArrayList<MenuData> menuDatas_;

	public MainMenuAdapter(Context context, ArrayList<MenuData> menuDatas) {
		context_ = context;
		menuDatas_ = menuDatas;
	}

	public int getCount() {
		if (menuDatas_ == null || menuDatas_.size() <= BAR_ITEMS) {
			return 0;
		}
		return menuDatas_.size() - BAR_ITEMS;
	}

	public Object getItem(int position) {
		return menuDatas_.get(position + BAR_ITEMS);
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
			int iconSize = (int) (40 * density);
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

		MenuData menu = menuDatas_.get(position + BAR_ITEMS);
		Drawable icon = FileUtil.getDrawable(menu.iconPath_, context_);
		holder.icon.setImageDrawable(icon);
		holder.name.setText(menu.name_);
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
