/*
 * Reads its cells straight from the SwitchAppManager singleton and keeps no list of its own:
 * count, items and views are looked up under MENU_NEW at each call. The constructor registers an
 * observer with the manager. That observer turns the manager's change and invalidation notices
 * into this adapter's, which makes the attached view reload.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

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
		IconCell holder = IconCell.of(convertView, context_, 4, 48);

		WidgetItem item = mWidgetsManager.getItem(position, SwitchAppManager.MENU_NEW);
		Drawable icon = FileUtil.getDrawable(item.icon, context_);
		// Both branches set an image, so a recycled cell never keeps the logo of its previous app.
		// A logo that fails to load shows the default desktop image instead.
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
