/*
 * Lets the user browse folders and pick one file, returning its absolute path to the caller.
 * onCreate chooses the start folder and wires the list, and showFolder refills entries_ and names_
 * for each folder shown. The two lists are parallel: the row at position i shows names_[i], and a
 * tap on it acts on entries_[i]. Because the adapter wraps names_ itself, every refill changes
 * both lists in place and then notifies the adapter. A tap on a folder, including the ".." row,
 * calls showFolder again, and a tap on a file ends the activity.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.os.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * File picker of the file input control. It starts in the folder of the extra "filepath" (a file
 * there starts in its folder; a missing path starts in the storage root), lists folders first,
 * opens a tapped folder and returns a tapped file as RESULT_OK with its absolute path in the
 * extra "filename". ".." goes to the parent folder.
 */
public class FileManagerActivity extends Activity {

	private static final String PARENT_ENTRY = "..";

	private ListView list_;
	private TextView titleText_;
	private ArrayAdapter<String> adapter_;
	/**
	 * Kept in the same length and order as names_, so one list position indexes both.
	 */
	private final ArrayList<File> entries_ = new ArrayList<File>();
	private final ArrayList<String> names_ = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!Global.getGlobal().supportLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.filelist);

		ImageView goBack = (ImageView) findViewById(R.id.desktop_taskbar_goback);
		goBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		titleText_ = (TextView) findViewById(R.id.desktop_taskbar_text);

		list_ = (ListView) findViewById(R.id.ListView01);
		list_.setEmptyView(findViewById(R.id.empty));
		// The adapter reads names_ directly instead of a copy, so showFolder mutates that list in
		// place rather than replacing it.
		adapter_ = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names_);
		list_.setAdapter(adapter_);
		list_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position matches entries_ because showFolder fills entries_ and names_ in
				// the same order.
				File file = entries_.get(position);
				if (file.isDirectory()) {
					showFolder(file);
				} else {
					Intent data = new Intent();
					data.putExtra("filename", file.getAbsolutePath());
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});

		String path = getIntent().getStringExtra("filepath");
		// An empty extra counts as no extra. A path that is neither a file nor a folder falls
		// through to the storage root below.
		File start = (path != null && path.length() > 0) ? new File(path) : null;
		if (start != null && start.isFile()) {
			start = start.getParentFile();
		}
		// This also catches a file without a parent, where getParentFile gave null.
		if (start == null || !start.isDirectory()) {
			start = new File(Global.getFileRootPath());
		}
		showFolder(start);
	}

	/**
	 * Lists folder: ".." first when it has a parent, then its folders, then its files, each by
	 * name ignoring case. Folder names end with "/".
	 */
	private void showFolder(File folder) {
		entries_.clear();
		names_.clear();
		// The root folder has no parent, so it gets no ".." row.
		File parent = folder.getParentFile();
		if (parent != null) {
			entries_.add(parent);
			names_.add(PARENT_ENTRY);
		}
		// listFiles gives null when the folder cannot be read. The list then holds only ".." (or
		// is empty at the root, which shows the empty view).
		File[] files = folder.listFiles();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File a, File b) {
					// Folders sort before files. For example, "b/" comes before "A.txt", and
					// "a.txt" comes before "B.txt" because case is ignored.
					if (a.isDirectory() != b.isDirectory()) {
						return a.isDirectory() ? -1 : 1;
					}
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});
			for (File f : files) {
				entries_.add(f);
				names_.add(f.isDirectory() ? f.getName() + "/" : f.getName());
			}
		}
		titleText_.setText(folder.getAbsolutePath());
		adapter_.notifyDataSetChanged();
		// Scrolls back to the top for the new folder.
		list_.setSelection(0);
	}
}
