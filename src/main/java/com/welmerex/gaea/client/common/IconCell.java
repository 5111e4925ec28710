/*
 * Cell holder that builds a vertical LinearLayout with a square icon over a name. It stores itself
 * as the layout's tag, so adapters can get the holder back from a reused view. of() is the only
 * way to get one: it takes the tag of a non-null convertView, or else builds a new cell.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A grid cell of the desktop, its "more" panel and the switcher's menu: an icon over a one-line
 * name.
 */
final class IconCell {
	final LinearLayout view;
	final ImageView icon;
	final TextView name;

	/** The cell convertView already is, or a new one with the given padding and icon size in dp. */
	static IconCell of(View convertView, Context context, int padDp, int iconDp) {
		// A convertView must be a view made by this class. It keeps its padding and icon size, and
		// padDp and iconDp are then ignored.
		return (convertView != null) ? (IconCell) convertView.getTag() : new IconCell(context, padDp, iconDp);
	}

	private IconCell(Context context, int padDp, int iconDp) {
		float density = context.getResources().getDisplayMetrics().density;
		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setGravity(Gravity.CENTER_HORIZONTAL);
		view.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Example: 6 dp at density 1.5 gives 9 pixels; the cast drops any fraction.
		int pad = (int) (padDp * density);
		view.setPadding(pad, pad, pad, pad);

		icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int iconSize = (int) (iconDp * density);
		view.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
		name = new TextView(context);
		name.setGravity(Gravity.CENTER);
		name.setSingleLine(true);
		name.setEllipsize(TextUtils.TruncateAt.END);
		view.addView(name, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setTag(this);
	}
}
