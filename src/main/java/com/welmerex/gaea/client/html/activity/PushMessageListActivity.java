/*
 * Shows the push messages stored by Services.docMng and asks the push receiver to open one.
 * onCreate builds the list and registers the activity with AppActivityManager, and onDestroy
 * unregisters it. onResume reloads messages_ from docMng every time the activity comes back.
 * MessageAdapter reads messages_ by position, so each change to that list is followed by
 * notifyDataSetChanged.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.DocInfo;

import java.util.ArrayList;

/**
 * List of the stored push messages (title and time). A tap sends the "openmessage" broadcast with
 * the message's id as "maxid", and the push receiver opens its page in its app. The activity is
 * kept in AppActivityManager's list, where other code looks for it while it is open.
 */
public class PushMessageListActivity extends Activity {

	/**
	 * Shared with MessageAdapter and filled only in onResume.
	 */
	private final ArrayList<DocInfo> messages_ = new ArrayList<DocInfo>();
	private MessageAdapter adapter_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!Global.getGlobal().supportLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.pushwindowlayout);

		ImageView goBack = (ImageView) findViewById(R.id.desktop_taskbar_goback);
		goBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleText = (TextView) findViewById(R.id.desktop_taskbar_text);
		titleText.setText(R.string.pushtitle);

		ListView list = (ListView) findViewById(R.id.pushbodylayout);
		list.setEmptyView(findViewById(R.id.nopushinfo));
		adapter_ = new MessageAdapter();
		list.setAdapter(adapter_);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DocInfo message = messages_.get(position);
				// The action is the package name directly followed by the fixed suffix, with no
				// separator.
				Intent open = new Intent(getApplicationInfo().packageName
						+ "com.fh.xpush.openmessage");
				// Limits delivery to receivers in this app's own package.
				open.setPackage(getPackageName());
				// rid is parsed to an int, and a rid that is not a number sends -1.
				open.putExtra("maxid", Utils.parseToInt(message.rid, -1));
				open.putExtra("title", message.title);
				sendBroadcast(open);
			}
		});

		// Registered after the views are set up. onDestroy removes it again.
		AppActivityManager.addActivity(this);
	}

	/**
	 * Re-read on every return, since opening a message deletes it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		messages_.clear();
		messages_.addAll(Services.docMng.getPushInfoList());
		adapter_.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// Removed first, so lookups in the manager's list stop finding this activity as it is torn
		// down.
		AppActivityManager.removeActivity(this);
		super.onDestroy();
	}

	private class MessageAdapter extends BaseAdapter {

		public int getCount() {
			return messages_.size();
		}

		public Object getItem(int position) {
			return messages_.get(position);
		}

		public long getItemId(int position) {
			// The position serves as the id, so ids change when the list is reloaded.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The ListView hands back old rows for reuse. Only a missing row is inflated, and both
			// texts are always set below, so no old text remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(PushMessageListActivity.this).inflate(
						android.R.layout.simple_list_item_2, parent, false);
			}
			DocInfo message = messages_.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(message.title);
			((TextView) convertView.findViewById(android.R.id.text2)).setText(message.updated);
			return convertView;
		}
	}
}
