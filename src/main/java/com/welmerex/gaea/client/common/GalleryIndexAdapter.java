/*
 * Adapter that reads the AppManager singleton on each call and redraws through an observer on it.
 * getView reuses a 48 dp square ImageView and chooses, per position, the selected or the normal
 * logo path. A new selectIndex shows only once the observer's change call makes the views redraw.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.WidgetItem;

/**
 * The desktop's index gallery: the logos of the installed apps (AppManager list 1), the selected
 * app shown with its selected logo. It follows AppManager's selection through an observer.
 */
public class GalleryIndexAdapter extends BaseAdapter {

	private Context context_;
	private AppManager mWidgetsManager = AppManager.getInstance();
	private MyDataSetObserver mObserver;

	public GalleryIndexAdapter(Context context) {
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
		ImageView view;
		// Only an ImageView is reused; its size and scale type were set when it was made.
		if (convertView instanceof ImageView) {
			view = (ImageView) convertView;
		} else {
			view = new ImageView(context_);
			// Example: density 2.0 gives a 96-pixel square. The cast truncates, so density 1.33
			// gives 63.
			int size = (int) (48 * context_.getResources().getDisplayMetrics().density);
			view.setLayoutParams(new Gallery.LayoutParams(size, size));
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		WidgetItem item = mWidgetsManager.get(position, AppManager.INSTALLED_WIDGET);
		// Compared on every call, so the selected logo follows the index; an index matching no
		// position shows only normal logos.
		String path = (position == mWidgetsManager.selectIndex) ? item.selecticon : item.icon;
		Drawable logo = FileUtil.getDrawable(path, context_);
		if (logo != null) {
			view.setImageDrawable(logo);
		} else {
			view.setImageResource(R.drawable.default_desktopview);
		}
		return view;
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
