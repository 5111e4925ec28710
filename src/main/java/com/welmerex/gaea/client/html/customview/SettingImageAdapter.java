/*
 * Supplies the two text cells of the GridView it is given. Each cell is a white, centred TextView
 * labelled from TEXTS, and getView sizes it to the grid's inner height so that one row fills the
 * grid. The grid's height is read every time a cell is built, so the cells follow the grid's
 * current size.
 */
package com.welmerex.gaea.client.html.customview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.welmerex.gaea.client.R;

/**
 * Cells of the page menu bar's setting pop-up (PageActivity): cell 0 closes the pop-up, cell 1
 * exits. Each cell fills the grid's height.
 */
public class SettingImageAdapter extends BaseAdapter {
	/**
	 * The array order sets the cell positions, and getCount follows the array length, so adding an
	 * entry adds a cell.
	 */
	private static final int[] TEXTS = { R.string.cancel, R.string.msg_exit };

	private final Context context_;
	private final GridView grid_;

	public SettingImageAdapter(Context context, GridView grid) {
		context_ = context;
		grid_ = grid;
	}

	@Override
	public int getCount() {
		return TEXTS.length;
	}

	@Override
	public Object getItem(int position) {
		return context_.getString(TEXTS[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled TextView is reused; any other convertView, null included, is replaced by a
		// new TextView.
		TextView cell = (convertView instanceof TextView) ? (TextView) convertView : new TextView(context_);
		cell.setText(TEXTS[position]);
		cell.setTextColor(Color.WHITE);
		cell.setGravity(Gravity.CENTER);
		// This is the height inside the padding: a 120-pixel grid with 10 pixels of top and 10 of
		// bottom padding gives 100. Before layout the grid reports 0, and the result can also be
		// negative, so the cell then falls back to WRAP_CONTENT.
		int height = grid_.getHeight() - grid_.getPaddingTop() - grid_.getPaddingBottom();
		cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				height > 0 ? height : AbsListView.LayoutParams.WRAP_CONTENT));
		return cell;
	}
}
