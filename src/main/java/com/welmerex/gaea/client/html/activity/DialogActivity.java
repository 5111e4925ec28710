/*
 * Shows a list of menu entries as a slightly transparent dialog, with the entry list and its
 * HtmlPage popped from ParamStack at creation. Tapping an entry that has submenus pushes the
 * submenu list and the page back onto ParamStack and opens a new DialogActivity in place of this
 * one. Any other entry opens its link through the page against the top activity, then closes the
 * dialog.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.view.MenuBarView;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ParamStack;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class DialogActivity extends Activity {
	private ArrayList<MenuBarView.MainMenuData> menuDatas;

	private HtmlPage page_;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Portrait is forced unless the global supportLandscape is set.
		if (!Global.getGlobal().supportLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.customdialog);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// An alpha of 0.9 makes the whole dialog window slightly see-through.
		lp.alpha = 0.9f;
		this.getWindow().setAttributes(lp);

		ListView list = (ListView) findViewById(R.id.customlist);
		menuDatas = (ArrayList<MenuBarView.MainMenuData>) ParamStack.popObj();
		page_ = ParamStack.popPage();

		// With no menu data the list stays empty and gets no click handler.
		if (menuDatas != null) {
			list.setAdapter(new MainMenuAdapter(this));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (menuDatas.get(position).subMenuDatas != null) {
						ParamStack.pushObj(menuDatas.get(position).subMenuDatas);
						ParamStack.pushPage(page_);
						Intent it = new Intent(DialogActivity.this,
								DialogActivity.class);
						// The new dialog reads the submenu and page just pushed, and this dialog
						// finishes, so only one level shows at a time.
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it);
						finish();
					} else {
						// A blank onclick_ only closes the dialog; otherwise a link is built from
						// target_ and onclick_ and opened only when linkHref returns one.
						if (!"".equals(menuDatas.get(position).onclick_.trim())) {
							AttributeLink link = Utils.linkHref(
									menuDatas.get(position).target_,
									menuDatas.get(position).onclick_);

								if (link != null) {
									Context context = AppActivityManager.getTopActivity();
									page_.handleLinkOpen(link, null, false, (Activity)context);
								}
						}
						finish();
					}
				}
			});
		}
	}

	/**
	 * Reads menuDatas of the enclosing activity; getView inflates a new centered row on each call
	 * and adds a right-hand arrow for entries that have submenus.
	 */
	public class MainMenuAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MainMenuAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return menuDatas.size();
		}

		public Object getItem(int position) {
			return menuDatas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.settingitem, null);
			TextView v = (TextView) view.findViewById(R.id.menuitem);
			v.setGravity(Gravity.CENTER);
			v.setText(menuDatas.get(position).caption_);
			if (menuDatas.get(position).subMenuDatas != null) {

				Drawable d = getResources().getDrawable(R.drawable.sub_menu_arrow);
				v.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
			}
			return view;
		}

	}
}
