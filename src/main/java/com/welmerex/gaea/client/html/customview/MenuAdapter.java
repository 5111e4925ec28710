/*
 * Turns a list of Option objects into rows for a ListView. The list is held rather than copied, so
 * changes to it appear after notifyDataSetChanged.
 */
package com.welmerex.gaea.client.html.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerex.gaea.client.R;

import java.util.ArrayList;

/**
 * Rows of a menu dialog (MenuView): one per option with its text, an arrow when the option opens
 * a sub-menu, and gray text when it is disabled.
 */
public class MenuAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final ArrayList<Option> options_;

	public MenuAdapter(Context context, ArrayList<Option> options) {
		mInflater = LayoutInflater.from(context);
		options_ = options;
	}

	@Override
	public int getCount() {
		return options_.size();
	}

	@Override
	public Object getItem(int position) {
		return options_.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so a new row never keeps an arrow or colour from an earlier
		// one.
		View view = mInflater.inflate(R.layout.settingitem, null);
		TextView v = (TextView) view.findViewById(R.id.menuitem);
		Option option = options_.get(position);
		v.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		v.setText(option.optionText_);
		v.setTextColor(option.optionDisabled_ ? Color.GRAY : Color.BLACK);
		// childOption_ must not be null, since its size is read for every option.
		if (option.childOption_.size() > 0) {
			Drawable d = v.getContext().getResources().getDrawable(R.drawable.sub_menu_arrow);
			v.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
		}
		return view;
	}
}
