/*
 * Maps each grid position onto the shared menu list shifted by BAR_ITEMS, so the grid and the menu
 * bar read one list without copying it. getCount, getItem and getView all apply the same offset,
 * and the list is read again at every call.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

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
		// With eight entries the grid has three cells, and positions 0 to 2 read entries 5 to 7. A
		// null list, or five or fewer entries, leaves the grid empty.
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
		IconCell holder = IconCell.of(convertView, context_, 4, 40);

		MenuData menu = menuDatas_.get(position + BAR_ITEMS);
		Drawable icon = FileUtil.getDrawable(menu.iconPath_, context_);
		holder.icon.setImageDrawable(icon);
		holder.name.setText(menu.name_);
		return holder.view;
	}
}
