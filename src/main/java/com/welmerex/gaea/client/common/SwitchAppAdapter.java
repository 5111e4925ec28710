/*
 * Feeds a gallery of running apps from category 2 of the shared SwitchAppManager, showing each
 * app's snapshot image read from data/tmp/<id>.png. Closing an app, whether from a cell's close
 * button, closeCurrentApp or closeOther, deletes that snapshot file and, when the delete succeeds,
 * moves the WidgetItem from category 2 to category 1 and refreshes the list. The cell button and
 * closeOther also close the app's window pages through the window manager module. The constructor
 * registers an observer with the manager, so changes made there redraw the gallery.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.AppSwitchActivity;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.manager.SwitchAppManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.WidgetItem;

import java.util.ArrayList;

public class SwitchAppAdapter extends BaseAdapter {

	private AppSwitchActivity mWidgetsSwitchApp; 
	private SwitchAppManager mWidgetsManager = SwitchAppManager.getInstance();
	/**
	 * Computed once when the class loads, from the screen size at that moment: 70% of the width by
	 * 60% of the height, e.g. 1080x1920 gives 756x1152. Every inflated cell shares this one
	 * instance.
	 */
	private static final FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams((int) (Global.screenWidth_ * 0.7), (int) (Global.screenHeight_ * 0.6));

    public SwitchAppAdapter(AppSwitchActivity appSwitch) {
		this.mWidgetsSwitchApp = appSwitch;
		mObserver = new MyDataSetObserver();
		// The manager is a singleton, so this adapter redraws whenever the manager reports its
		// category data changed or invalidated.
		mWidgetsManager.addObserver(mObserver);
	}
    
    private MyDataSetObserver mObserver;
    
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
	
	@Override
	public int getCount() {
		// Category 2 holds the items this gallery shows; closed items are moved to category 1.
		return mWidgetsManager.getCount(2);
	}

	@Override
	public Object getItem(int position) {
		return mWidgetsManager.getItem(position, 2);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when an earlier item is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// menuData and appId are final so the click listener below keeps the item bound in this
		// call.
		final WidgetItem menuData = mWidgetsManager.getItem(position, 2);

        final String appId=menuData.id;
        System.out.println("appid = "+appId);
		ViewHolder vh = null;
		
		if(convertView == null){
			
			LayoutInflater inflater = (LayoutInflater)mWidgetsSwitchApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(R.layout.app_gallery_item, null);
	        RelativeLayout rela = (RelativeLayout) convertView.findViewById(R.id.relativeId);
	        rela.setLayoutParams(flp);
	        
	        vh = new ViewHolder();
	        
	        vh.centerImage = (ImageView)convertView.findViewById(R.id.appImage);
	        vh.closeAppImage =  (ImageView)convertView.findViewById(R.id.closeAppImage);
	        // The close button is made visible at inflation and not hidden here, so the check
	        // below passes and a listener is set on every call.
	        vh.closeAppImage.setVisibility(View.VISIBLE);

	        convertView.setTag(vh);
	        
		 }else{
			 vh = ((ViewHolder)convertView.getTag());
		 }
		
		 if(vh.closeAppImage.getVisibility()!=View.GONE){
			 // A new listener is set on each call, replacing the one from the cell's earlier
			 // position when a view is recycled, so the button always closes the item currently
			 // shown.
			 vh.closeAppImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// This moves this cell's item. The window loop below uses this
						// cell's appId.
						String filePath = FileUtil.getFilePath("data/tmp") + "/" + menuData.id + ".png";
						if (FileUtil.DeleteFile(filePath)) {
							mWidgetsManager.remove(2, menuData);
							mWidgetsManager.add(1, menuData);
						}
						notifyDataSetChanged();

						// indexClose is read from the activity and not changed here; with
						// indexClose 2 and four items left, the counter reads "2/4".
						if (mWidgetsSwitchApp.indexClose < 1) {
							mWidgetsSwitchApp.appIndexTv.setVisibility(View.GONE);
						}else{
							mWidgetsSwitchApp.appIndexTv.setVisibility(View.VISIBLE);
							mWidgetsSwitchApp.appIndexTv.setText(mWidgetsSwitchApp.indexClose + "/" + mWidgetsManager.getCount(2));
						}

						
						// Module 0 is cast to the window manager. This search runs whether or not
						// the snapshot delete succeeded, and stops at the first window whose
						// appId_ matches, ignoring case.
						WinManagerModule wmg = (WinManagerModule)EventManager.getInstance().getModule((short) 0);
						ArrayList<Window> windows = wmg.getWindows();
						for (int i =0; i < windows.size(); i++){
							Window win = windows.get(i);
							if (win.appId_.equalsIgnoreCase(appId)) {
								wmg.closeAllActivePage(win, false,mWidgetsSwitchApp);
								 break;
							}
						}
						
					}
				});
		 }
		 
		 int len = mWidgetsManager.getCount(2);
		 if (len > 0) {
			 final WidgetItem widgetItem = mWidgetsManager.getItem(position,
					 2);
			 String filePath = FileUtil.getFilePath("data/tmp") + "/"
					 + widgetItem.id + ".png";
			 // If the file is missing or can't be decoded, createFromPath gives null and the image
			 // view keeps whatever drawable it already had.
			 Drawable dr = Drawable.createFromPath(filePath);
			 if (dr != null) {
				 vh.centerImage.setImageDrawable(dr);
				 vh.centerImage.setScaleType(ImageView.ScaleType.FIT_XY);
			 }
		}
		
		return convertView;
		
	}
	
	
	public void closeOther(Context context) {
		if (mWidgetsSwitchApp != null) {
			if (mWidgetsSwitchApp.adapterView != null) {
				Object curItem = mWidgetsSwitchApp.adapterView.getSelectedItem();
				// count is read once, so the second condition is what stops the loop once removals
				// have shrunk the list to i items.
				int count = getCount();
				for (int i = 0; i < count && i != mWidgetsManager.getCount(2); i++) {
					WidgetItem item = mWidgetsManager.getItem(i ,2);
					// The selected item is matched by reference, not by id. An item whose snapshot
					// delete fails stays in the list and the loop moves past it.
					if (item != curItem) {
						String filePath = FileUtil
								.getFilePath("data/tmp")
								+ "/"
								+ item.id
								+ ".png";
						if (FileUtil.DeleteFile(filePath)) {

							WinManagerModule wmg = (WinManagerModule)EventManager.getInstance().getModule((short) 0);
							ArrayList<Window> windows = wmg.getWindows();
							for (int k =0; k < windows.size(); k++){
								Window win = windows.get(k);
								if (win.appId_.equalsIgnoreCase(item.id)) {
									wmg.closeAllActivePage(win, false,
											context);
									break;
								}
							}

							mWidgetsManager.remove(
									2, item);
							mWidgetsManager.add(
									1, item);
							i--;// 列表已缩短，重新检查当前位置
						}
					}
				}
			}
		}
		// Runs even when the activity or its gallery view is null.
		notifyDataSetChanged();
	}
	
	
	public void closeCurrentApp() {
		if (mWidgetsSwitchApp != null) {
			if (mWidgetsSwitchApp.adapterView != null) {
				// Only the selected item is closed; unlike closeOther, its window pages are left
				// open.
				WidgetItem selectedItem = (WidgetItem) mWidgetsSwitchApp.adapterView
						.getSelectedItem();

				if (selectedItem != null) {
					String filePath = FileUtil
							.getFilePath("data/tmp")
							+ "/"
							+ selectedItem.id
							+ ".png";
					if (FileUtil.DeleteFile(filePath)) {

						mWidgetsManager.remove(
								2, selectedItem);
						mWidgetsManager.add(
								1, selectedItem);
					}
				}
			}
			// Notification happens only when the activity is set.
			notifyDataSetChanged();
		}
	}

	
	
	/**
	 * Cached on each inflated cell through setTag so recycled views skip findViewById.
	 */
	private static class ViewHolder {
		ImageView centerImage;
		ImageView closeAppImage;
	}
	

}
