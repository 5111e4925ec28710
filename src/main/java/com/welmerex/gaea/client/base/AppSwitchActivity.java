/*
 * Shows a gallery of the apps that SwitchAppManager lists as running (list type 2), with a
 * position counter, and a popup grid of apps that can be started (list type 1). onCreate picks a
 * layout by screen height and registers with AppActivityManager. It then must call initAdapter
 * before activatebutton and buttonresponse, because their listeners attach to views that
 * initAdapter looks up. Clicking a running app moves its window to the end of the window manager's
 * list and relaunches the activity of its active page. The return button and the back key leave
 * through the active window: the home app goes to AppDesktop, any other app reopens BaseActivity
 * at its active page index.
 */
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.common.MenuAdapter;
import com.welmerex.gaea.client.common.SwitchAppAdapter;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.BaseActivity;
import com.welmerex.gaea.client.html.activity.PopPageActivity;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.manager.SwitchAppManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.view.CustomGallery;
import com.welmerex.gaea.client.view.GridViewPopupMenu;
import com.welmerex.gaea.client.view.WidgetItem;

import java.util.ArrayList;

public class AppSwitchActivity extends Activity {
	private CustomGallery	galleryIndex;
	public SwitchAppManager	mWidgetsManager;
	// 菜单栏组件
	
	LinearLayout	mMenubar	= null;
	private ImageView	switchMenuBarCreateApp;
	private ImageView	switchMenuBarCloseOtherApp;
	private ImageView	switchTaskBarReturn;
	GridViewPopupMenu	gvp;
	RelativeLayout		winCover	= null;
	public TextView	appIndexTv;
	public AdapterView<?> adapterView;

	/**
	 * Zero-based position of the selected gallery item; the counter shows it plus one.
	 */
	public int indexClose = 0;
	/**
	 * Starts as the number of type-1 items and is decremented each time an app is launched from
	 * the popup grid.
	 */
	private int indexCreate;

	public HtmlPage page;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

		if (!Global.getGlobal().supportLandscape)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Screens under 400 pixels tall get the compact layout.
		if(Global.screenHeight_ < 400){
			setContentView(R.layout.main_switchapp_low);
		}else{
			setContentView(R.layout.main_switchapp);
		}
		
		mWidgetsManager = SwitchAppManager.getInstance();

		TextView titleText = (TextView) this
				.findViewById(R.id.desktop_taskbar_text);
		titleText.setText(this.getTitle());

		appIndexTv = (TextView) this.findViewById(R.id.app_index);

		// Before any selection the counter reads "0/N", e.g. "0/3" with three running apps, and
		// becomes "1/3" once the gallery reports position 0; since indexClose is still 0 here, it
		// is hidden only when N is 0.
		int galleryApp = mWidgetsManager.getCount(2);
		appIndexTv.setText(indexClose + "/" + galleryApp);
		if(indexClose == 0 && galleryApp == 0) 
			appIndexTv.setVisibility(View.GONE);
		else
			appIndexTv.setVisibility(View.VISIBLE);

		indexCreate = mWidgetsManager.getCount(1);

		page = new HtmlPage();

        AppActivityManager.addSwActivity(this);

        // The next two calls attach listeners to views found here, so they would hit null views if
        // run first.
        initAdapter();

        activatebutton();

        buttonresponse();
	}

	public void initAdapter() {

		switchMenuBarCreateApp = (ImageView) this
				.findViewById(R.id.switchapp_menubar_createapp);
		switchMenuBarCloseOtherApp = (ImageView) this
				.findViewById(R.id.switchapp_menubar_closeother);
		switchTaskBarReturn = (ImageView) this
				.findViewById(R.id.desktop_taskbar_goback);
		galleryIndex = (CustomGallery) this.findViewById(R.id.sWidgetIndex);

		galleryIndex.setAdapter(new SwitchAppAdapter(this));
		winCover = (RelativeLayout) findViewById(R.id.win_cover);
		gvp = (GridViewPopupMenu) findViewById(R.id.gvp);
		gvp.setAdapter(new MenuAdapter(this));
	}

	public void activatebutton() {
		mWidgetsManager.comparsionList();
		gvp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Popup grid positions index the type-1 list, not the gallery's type-2 list.
				WidgetItem menuData = mWidgetsManager.getItem(position, 1);
				winCover.setVisibility(View.GONE);
				gvp.setVisibility(View.GONE);
				indexCreate--;

				// The chosen app becomes the global current app, and page.appid_ is set, before
				// the link is opened, so the new page belongs to that app.
				AppDesktop.appid = menuData.id;
				AppDesktop.currentWidgetItem = menuData;
				String onClick = menuData.homeUrl;
				page.appid_ = menuData.id;
				// Only items with a home URL open anything; the overlay is hidden and the counter
				// decremented either way.
				if (onClick != null) {
					AttributeLink link = new AttributeLink(onClick,
							(short) 0x0001, menuData.id);
					page.handleLinkOpen(link, null, true, AppSwitchActivity.this);
				}

				buttonresponse();
			}
		});
		galleryIndex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> av, View v, int position,
					long id) {
				adapterView = av;
				indexClose = position;
				// Counter is one-based, so position 0 of 4 running apps shows "1/4".
				appIndexTv.setText((indexClose + 1) + "/"
						+ mWidgetsManager.getCount(2));
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		galleryIndex.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				WidgetItem menuData = mWidgetsManager
						.getItem(position, 2);

				AppDesktop.appid = menuData.id;
				AppDesktop.currentWidgetItem = menuData;
				
				WinManagerModule wmg = (WinManagerModule) EventManager
						.getInstance().getModule((short) 0);
				ArrayList<Window> windows = wmg.getWindows();
				for (int i = 0; i < windows.size(); i++) {
					Window win = windows.get(i);
					// App ids are compared ignoring case, and the break below means only the first
					// matching window is used.
					if (win.appId_.equalsIgnoreCase(menuData.id)) {
						HtmlPage page = win.getActivePage();
						// 将该窗口移到列表末尾
						windows.add(windows.remove(i));
						Context ct = page.context;
						// A page hosted in BaseActivity is reopened in a new BaseActivity at the
						// same page index, and the old activity is finished.
						if(ct instanceof BaseActivity){
							Intent it = new Intent(ct, BaseActivity.class);
							it.putExtra("pageIndex", win.getActivePageIndex());
							it.putExtra("isfirstLoad", false);
							ct.startActivity(it);
							((Activity)ct).finish();
						}else if(ct instanceof PopPageActivity){
							// For a popup page, its parent page is restarted first when one
							// exists, then the popup on top: active index 2 starts BaseActivity at
							// 1 and PopPageActivity at 2, while index 0 starts only
							// PopPageActivity.
							int count = win.getActivePageIndex() - 1;
							if(count >= 0){
								Intent it = new Intent(ct, BaseActivity.class);
								it.putExtra("pageIndex", win.getActivePageIndex() - 1);
								it.putExtra("isfirstLoad", false);
								ct.startActivity(it);
							}
							
							Intent it = new Intent(ct, PopPageActivity.class);
							it.putExtra("pageIndex", win.getActivePageIndex());
							it.putExtra("isfirstLoad", false);
							ct.startActivity(it);
							
							((Activity)ct).finish();
						}
						
						break;
					}
				}
				
			}
		});
	}

	public void buttonresponse() {
		switchMenuBarCreateApp.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The cover and the grid are always shown or hidden together, so the cover's
				// visibility tells whether the menu is open.
				if (winCover.getVisibility() == View.GONE) {
					winCover.setVisibility(View.VISIBLE);
					gvp.setVisibility(View.VISIBLE);
					gvp.requestFocus();
				} else {
					winCover.setVisibility(View.GONE);
					gvp.setVisibility(View.GONE);
				}

			}
		});
		// Tapping the dimmed cover closes the menu; the back key reuses this through performClick.
		winCover.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				v.setVisibility(View.GONE);
				gvp.setVisibility(View.GONE);
			}
		});
		switchMenuBarCloseOtherApp.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The confirm dialog appears only when more than one app is running; otherwise the
				// button does nothing.
				if (mWidgetsManager.getCount(2) > 1) {
					Dialog dialog = new AlertDialog.Builder(
							AppSwitchActivity.this)
							.setTitle(R.string.dialogtitle)
							.setMessage(R.string.dialogmessage)
							.setPositiveButton(R.string.ok_button,
									new DialogInterface.OnClickListener() {

										// Reads the adapter through adapterView, which only the
										// gallery's selection callback sets.
										public void onClick(
												DialogInterface dialog, int which) {
											((SwitchAppAdapter) adapterView
													.getAdapter())
													.closeOther(AppSwitchActivity.this);
										}
									})
							.setNegativeButton(R.string.cancel_button,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog, int which) {

										}
									}).create();
					dialog.show();
				}
			}
		});

		switchTaskBarReturn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// With no current app there is no window to return to, so the switcher simply
				// closes.
				if (AppDesktop.currentWidgetItem == null) {
					AppSwitchActivity.this.finish();
					return;
				}

				WinManagerModule wmg = (WinManagerModule) EventManager
						.getInstance().getModule((short) 0);
				Window win = wmg.getActiveWindow();
				// For the home app, AppDesktop is started only when no home activity is registered
				// or its class name lacks "AppDesktop", which avoids stacking a second desktop;
				// the switcher then finishes.
				if (win.appId_.equals(EventObj.HOMEAPPID)) {
					// 回到主页
					if(AppActivityManager.getHomeActivity() == null 
							|| AppActivityManager.getHomeActivity().getClass().getName().indexOf("AppDesktop") < 0){
						Intent it = new Intent(AppSwitchActivity.this,
								AppDesktop.class);
						AppSwitchActivity.this.startActivity(it);
					}
					AppSwitchActivity.this.finish();
				} else {
					// For any other app, BaseActivity is started from the activity hosting the
					// active page, which is then finished; if that context is null, nothing
					// happens and the switcher stays open.
					HtmlPage page = win.getActivePage();
					Context ct = page.context;
					Intent it = new Intent(AppSwitchActivity.this, BaseActivity.class);
					it.putExtra("pageIndex", win.getActivePageIndex());
					it.putExtra("isfirstLoad", false);
					if (ct != null) {
						ct.startActivity(it);
						((Activity)ct).finish();
					}
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes an open menu and consumes the key.
			if (winCover.getVisibility() != View.GONE) {
				winCover.performClick();
				return true;
			}

			// The rest mirrors the return button's handling.
			if (AppDesktop.currentWidgetItem == null) {
				AppSwitchActivity.this.finish();
				return true;
			}

			WinManagerModule wmg = (WinManagerModule) EventManager
					.getInstance().getModule((short) 0);
			Window win = wmg.getActiveWindow();
			if (win.appId_.equals(EventObj.HOMEAPPID)) {
				// 回到主页
				if(AppActivityManager.getHomeActivity() == null 
						|| AppActivityManager.getHomeActivity().getClass().getName().indexOf("AppDesktop") < 0){
					Intent it = new Intent(AppSwitchActivity.this,
							AppDesktop.class);
					AppSwitchActivity.this.startActivity(it);
				}
				AppSwitchActivity.this.finish();
			} else {
				HtmlPage page = win.getActivePage();
				Context ct = page.context;
				Intent it = new Intent(AppSwitchActivity.this, BaseActivity.class);
				it.putExtra("pageIndex", win.getActivePageIndex());
				it.putExtra("isfirstLoad", false);
				if (ct != null) {
					ct.startActivity(it);
					((Activity)ct).finish();
				}
			}

			// After navigating, control falls through to return false, so the back key is not
			// reported as consumed.
			break;
		case KeyEvent.KEYCODE_HOME:
			// The home key is always consumed.
			return true;
		default:
		}
		return false;
	}
	

}
