/*
 * Adapter whose count and items come straight from the AppManager singleton, in one of two forms
 * fixed at construction. Both forms add an observer, so every cell is rebuilt when AppManager
 * reports a change; in the point row this is how a new selectIndex moves the highlight. getView
 * ignores convertView and builds new views on every call.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.WidgetItem;

/**
 * Two views of the installed apps (AppManager list 1) on the desktop. Built with a click listener
 * it backs the main gallery: one large image (the app's main icon) per app, tagged with its
 * position. Built with an int it backs the point row below it: one point per app, the point of
 * AppManager's selected app highlighted.
 */
public class GalleryAdapter extends BaseAdapter {

	private Context context_;
	private AppManager mWidgetsManager = AppManager.getInstance();
	private MyDataSetObserver mObserver;
	/**
	 * Chooses which of the two layouts getView builds.
	 */
	private boolean isPointRow_;
	/**
	 * Null in the point row; in the gallery form the same listener is set on every cell.
	 */
	private View.OnClickListener clickListener_;

	/**
	 * The point row. The int only selects this form (AppDesktop passes 100).
	 */
	public GalleryAdapter(Context context, int type) {
		context_ = context;
		isPointRow_ = true;
		mObserver = new MyDataSetObserver();
		mWidgetsManager.addObserver(mObserver);
	}

	/**
	 * The main gallery; a tap on an image goes to listener, with the position as the view's tag.
	 */
	public GalleryAdapter(Context context, View.OnClickListener listener) {
		context_ = context;
		isPointRow_ = false;
		clickListener_ = listener;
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
		// A new ImageView on every call, so nothing carries over between positions.
		ImageView view = new ImageView(context_);
		if (isPointRow_) {
			// A grid cell: the point is centred in it.
			view.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			view.setScaleType(ImageView.ScaleType.CENTER);
			// Example: with four apps and selectIndex 2, position 2 gets the checked image and 0,
			// 1 and 3 the plain one. An index matching no position highlights none.
			if (position == mWidgetsManager.selectIndex) {
				view.setImageResource(R.drawable.radiobuttonchecked);
			} else {
				view.setImageResource(R.drawable.radiobutton);
			}
			return view;
		}

		// Gallery children must carry Gallery.LayoutParams: the app's main image over its name.
		LinearLayout cell = new LinearLayout(context_);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER_HORIZONTAL);
		cell.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		view.setAdjustViewBounds(true);
		WidgetItem item = mWidgetsManager.get(position, AppManager.INSTALLED_WIDGET);
		// Uses centerImg, not the icon. A null drawable shows the default image.
		Drawable image = FileUtil.getDrawable(item.centerImg, context_);
		if (image != null) {
			view.setImageDrawable(image);
		} else {
			view.setImageResource(R.drawable.default_desktopview);
		}
		// Height 0 with weight 1 gives the image all the height the name leaves. With FIT_CENTER
		// and adjustViewBounds, it then scales to the gallery's height.
		cell.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1));
		TextView name = new TextView(context_);
		name.setText(item.name);
		name.setGravity(Gravity.CENTER);
		cell.addView(name);
		// The tag is a boxed Integer; a listener can cast getTag() back to find the app.
		cell.setTag(Integer.valueOf(position));
		cell.setOnClickListener(clickListener_);
		return cell;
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
