/*
 * onCreate builds both lists over the DownLoadInfoManager singleton, registers this activity as
 * the manager's context and observer, and then picks the first tab from the intent. The adapters
 * keep no copies: counts and items come from the manager at each call, and the observer only asks
 * them to redraw. The tab buttons and downloadedClick switch which list is visible and which tab
 * is selected.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.DownLoadInfoManager;
import com.welmerex.gaea.client.os.Global;

/**
 * Download manager screen with two lists from DownLoadInfoManager: downloads in progress (each
 * with its progress and a cancel button) and finished downloads (open, delete). The extra
 * "showdowning" = "downing" opens on the first list, otherwise the finished list shows.
 * DownLoadInfoManager keeps this activity as its context: it opens files with it and calls
 * downloadedClick() when a download finishes.
 */
public class DownLoadManagerActivity extends Activity {

	/**
	 * Told by DownLoadInfoManager when its lists change and when a download makes progress.
	 */
	public interface TaskObserver {
		void onNewTask();

		void onUpdateProgress(DownLoadInfo info);
	}

	/**
	 * Fetched once in onCreate; both inner adapters and the click handlers read the manager
	 * through this field.
	 */
	private DownLoadInfoManager manager_;
	private ListView downloadingList_;
	private ListView downloadedList_;
	private Button downloadingTab_;
	private Button downloadedTab_;
	private DownloadingAdapter downloadingAdapter_;
	private DownloadedAdapter downloadedAdapter_;

	/**
	 * The manager holds observers weakly; this field keeps the observer alive with the activity.
	 */
	private final TaskObserver observer_ = new TaskObserver() {
		// Both adapters redraw, since a list change may touch either list.
		public void onNewTask() {
			downloadingAdapter_.notifyDataSetChanged();
			downloadedAdapter_.notifyDataSetChanged();
		}

		// Progress only changes rows of the running list, so the finished list is not redrawn.
		public void onUpdateProgress(DownLoadInfo info) {
			downloadingAdapter_.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to come before setContentView. The layout's own task bar, with its back arrow
		// and title, takes the place of the system title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Portrait is forced only when the global settings do not allow landscape.
		if (!Global.getGlobal().supportLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.download_layout);

		ImageView goBack = (ImageView) findViewById(R.id.desktop_taskbar_goback);
		goBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleText = (TextView) findViewById(R.id.desktop_taskbar_text);
		titleText.setText(getTitle());

		manager_ = DownLoadInfoManager.getInstance();
		downloadingList_ = (ListView) findViewById(R.id.downloading_list);
		downloadedList_ = (ListView) findViewById(R.id.downloaded_list);
		// The adapters exist before the tab handlers and the first tab switch, which call
		// notifyDataSetChanged on them.
		downloadingAdapter_ = new DownloadingAdapter(this);
		downloadedAdapter_ = new DownloadedAdapter(this);
		downloadingList_.setAdapter(downloadingAdapter_);
		downloadedList_.setAdapter(downloadedAdapter_);

		downloadingTab_ = (Button) findViewById(R.id.download_operate_downloading);
		downloadedTab_ = (Button) findViewById(R.id.download_operate_downloaded);
		downloadingTab_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDownloading();
			}
		});
		downloadedTab_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				downloadedClick();
			}
		});

		// Context and observer are set before the first list is chosen, so progress from running
		// downloads reaches these adapters from the start.
		manager_.setContext(this);
		manager_.addObserver(observer_);
		// A cancel marked the manager so that its transfer's last reports add no entry; the
		// downloads shown from now on are listed again.
		manager_.deleteflag = false;

		// Comparing from the literal means a missing extra (null) does not fail and simply shows
		// the finished list.
		if ("downing".equals(getIntent().getStringExtra("showdowning"))) {
			showDownloading();
		} else {
			downloadedClick();
		}
		// Registered last, once the views exist; onDestroy removes it again.
		AppActivityManager.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// The manager keeps this activity as its context: a download that finishes later still
		// calls downloadedClick() on it, which only touches its own views.
		AppActivityManager.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Shows the list of finished downloads.
	 */
	public void downloadedClick() {
		// The lists are hidden and shown rather than their adapters swapped, so each keeps its own
		// rows. Both adapters redraw, so the running list is current when shown again.
		downloadingList_.setVisibility(View.GONE);
		downloadedList_.setVisibility(View.VISIBLE);
		downloadingTab_.setSelected(false);
		downloadedTab_.setSelected(true);
		downloadingAdapter_.notifyDataSetChanged();
		downloadedAdapter_.notifyDataSetChanged();
	}

	private void showDownloading() {
		downloadedList_.setVisibility(View.GONE);
		downloadingList_.setVisibility(View.VISIBLE);
		downloadedTab_.setSelected(false);
		downloadingTab_.setSelected(true);
		// Only the running list is redrawn here, since the finished list is hidden.
		downloadingAdapter_.notifyDataSetChanged();
	}

	private class DownloadingAdapter extends BaseAdapter {
		private LayoutInflater inflater_;

		DownloadingAdapter(Context context) {
			// The inflater comes from the activity, so rows use its theme.
			inflater_ = LayoutInflater.from(context);
		}

		public int getCount() {
			// Read from the manager at each call; the adapter holds no list of its own.
			return manager_.getCount(DownLoadInfoManager.DOWN_LOADING);
		}

		public Object getItem(int position) {
			return manager_.getItem(DownLoadInfoManager.DOWN_LOADING, position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A row view is inflated only when none is offered for reuse. Every field below, the
			// cancel listener included, is reset for each bind, so a reused row shows only this
			// entry.
			if (convertView == null) {
				convertView = inflater_.inflate(R.layout.downloading_item, parent, false);
			}
			final DownLoadInfo info = manager_.getItem(DownLoadInfoManager.DOWN_LOADING, position);
			TextView name = (TextView) convertView.findViewById(R.id.downloading_item_info_filename);
			ProgressBar bar = (ProgressBar) convertView
					.findViewById(R.id.downloading_item_info_progress_horizontal);
			TextView progress = (TextView) convertView.findViewById(R.id.downloading_item_info_progress);
			Button cancel = (Button) convertView.findViewById(R.id.downloading_item_cancel);

			name.setText(info.fileName);
			// An unknown total shows an empty bar.
			int percent = 0;
			if (info.totalSize > 0) {
				// Multiplying before dividing keeps whole percents: 300 of 1200 gives 300 * 100 /
				// 1200 = 25.
				percent = (int) (info.currentSize * 100 / info.totalSize);
			}
			bar.setProgress(percent);
			progress.setText(info.getProgressInfo());
			// The listener captures this row's DownLoadInfo, not its position, so the click
			// cancels the transfer that was shown even if the list has shifted since.
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					manager_.processRemovefileAndTask(info.transId_, true);
				}
			});
			return convertView;
		}
	}

	private class DownloadedAdapter extends BaseAdapter {
		private LayoutInflater inflater_;

		DownloadedAdapter(Context context) {
			inflater_ = LayoutInflater.from(context);
		}

		public int getCount() {
			return manager_.getCount(DownLoadInfoManager.DOWN_LOADED);
		}

		public Object getItem(int position) {
			return manager_.getItem(DownLoadInfoManager.DOWN_LOADED, position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater_.inflate(R.layout.downloaded_item, parent, false);
			}
			// The name, the size line and both listeners are reset on every bind, so a recycled
			// row shows only the entry at this position.
			DownLoadInfo info = manager_.getItem(DownLoadInfoManager.DOWN_LOADED, position);
			TextView name = (TextView) convertView.findViewById(R.id.downloaded_item_filename);
			TextView size = (TextView) convertView.findViewById(R.id.downloaded_item_filesize);
			Button open = (Button) convertView.findViewById(R.id.downloaded_item_operate_open);
			Button delete = (Button) convertView.findViewById(R.id.downloaded_item_operate_delete);

			name.setText(info.fileName);
			// The size line joins the manager's progress text and the finish time with two spaces
			// between them.
			size.setText(info.getProgressInfo() + "  " + info.updateTime);
			// The manager's menu operations take the index in the finished list.
			open.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					manager_.menuOpenFile(position);
				}
			});
			delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					manager_.menuDelTaskAndFile(position);
				}
			});
			return convertView;
		}
	}
}
