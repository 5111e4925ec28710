/*
 * Builds the portrait desktop screen that shows the installed apps and a menu bar, and turns taps
 * into link opens on the shared page and window model. onCreate binds the home window's active
 * page, then sets up the app views, the bottom menu bar and the "more" popup in that order.
 * setDeskTopMenuBarData must run before setDeskTopMenuBarMoreData because it loads the menuDatas_
 * list that the popup grid reads. Apps appear either as a swipeable gallery with index dots or,
 * past a configured count, as a plain grid, and onResume makes that choice again. A picked app is
 * stored in the static currentWidgetItem, and startToLoginApp then resumes that app's existing
 * window or opens its home URL.
 */
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.common.DeskTopGridAdapter;
import com.welmerex.gaea.client.common.GalleryAdapter;
import com.welmerex.gaea.client.common.GalleryIndexAdapter;
import com.welmerex.gaea.client.common.MainMenuAdapter;
import com.welmerex.gaea.client.common.MenuData;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.BaseActivity;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.html.activity.PopPageActivity;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.manager.ProgressBarManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomGallery;
import com.welmerex.gaea.client.view.MyImageButton;
import com.welmerex.gaea.client.view.WidgetItem;

import java.util.ArrayList;

public class AppDesktop extends PageActivity {
	private AppManager mWidgetsManager;
	private GridView widgetPoint;
	private GridView gridView;
	private GridView menugridView;
	private CustomGallery galleryMain;
	private CustomGallery galleryIndex;
	/**
	 * App last tapped or long-pressed, in the grid or the gallery; startToLoginApp reads it, so
	 * each click handler sets it first.
	 */
	public static WidgetItem currentWidgetItem;
	private RelativeLayout winCover;
	private LinearLayout gvp;
	/**
	 * Highest app count still shown as a gallery; onCreate replaces it from the gallerynum string
	 * resource, passing 5 as the default.
	 */
	private int gallerynum=5; 
	/**
	 * Menu entries in file order: the first five are bound to the menu bar buttons and the rest
	 * are reached through the "more" grid.
	 */
	private ArrayList<MenuData> menuDatas_;
	/**
	 * Id of the app being opened; it is taken from the home page here and replaced on each app
	 * launch.
	 */
	public static String appid;
	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		EventManager em = EventManager.getInstance();
		// Module 0 is treated as the window manager, since it is cast to WinManagerModule both
		// here and in startToLoginApp.
		Module mod = em.getModule((short) 0);
		if (mod != null) {
			Window win = ((WinManagerModule) mod).getHomeWindow();

			if (win != null) {
				// Binds the inherited page to this activity; every later handleLinkOpen call goes
				// through it, and if there is no home window it keeps whatever value it already
				// had.
				page = win.getActivePage();
				page.setContext(this);
				appid=page.appid_;
				
			}
		}
		mWidgetsManager = AppManager.getInstance();

		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.main_activity);
		gallerynum = Utils.parseToInt(this.getResources().getString(R.string.gallerynum),5);


		// With no OA settings loaded this starts the welcome activity in a new task, but onCreate
		// still carries on and builds the desktop.
		if(Global.getOaSetInfo() == null){
			ActivityUtil.DirectToNewTaskActivity(this,
					WelcomeActivity.class);
		}

		setDeskTopTaskBarData();
		initDeskTopViewData();
		setDeskTopMenuBarData();
		setDeskTopMenuBarMoreData();
		AppActivityManager.addActivity(this);
		
		new ProgressBarManager();
		appHandler = super.getAppHandler();
	}
	
	/**
	 * Chooses gallery or grid by app count. With gallerynum 5, 7 apps shows only the grid, while 3
	 * apps shows the galleries plus a dot row of 3 columns (one dot per app). A count of 0 changes
	 * nothing and leaves the current visibility.
	 */
	private void setDeskTopViewPortData(int appsize){
		if(appsize != 0){
			if(appsize > gallerynum){
				galleryIndex.setVisibility(View.GONE);
				galleryMain.setVisibility(View.GONE);
				widgetPoint.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				
			}else{
				galleryIndex.setVisibility(View.VISIBLE);
				galleryMain.setVisibility(View.VISIBLE);
				widgetPoint.setVisibility(View.VISIBLE);
				widgetPoint.setNumColumns(appsize);
				gridView.setVisibility(View.GONE);
			}
		}
	}
	
	private void initDeskTopViewData() {

		galleryMain = (CustomGallery) findViewById(R.id.snapshotGallery);
		galleryIndex = (CustomGallery) findViewById(R.id.widgetIndex);
		widgetPoint = (GridView) findViewById(R.id.widgetPointIndex);
		gridView = (GridView) findViewById(R.id.desktop_grid);

		widgetPoint.setAdapter(new GalleryAdapter(this, 100));
		widgetPoint.setFocusable(false);
		// The dot grid is disabled and unfocusable, so it only marks position and takes no input.
		widgetPoint.setEnabled(false);
		
		int appsize = mWidgetsManager.size(1);
		setDeskTopViewPortData(appsize);
		
		DeskTopGridAdapter gridDatas = new DeskTopGridAdapter(this);
		gridView.setAdapter(gridDatas);
		// The item is stored before startToLoginApp because that method reads the static field,
		// not a parameter.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DeskTopGridAdapter gridAdapter = (DeskTopGridAdapter)parent.getAdapter();
				currentWidgetItem = (WidgetItem) gridAdapter.getItem(position);
				startToLoginApp();
			}
		});
		
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				DeskTopGridAdapter gridAdapter = (DeskTopGridAdapter)parent.getAdapter();
				currentWidgetItem = (WidgetItem) gridAdapter.getItem(position);
				// A long press offers a home-screen shortcut; the grid passes the normal icon, and
				// the gallery below passes selecticon.
				ActivityUtil.showShortCutDialog(AppDesktop.this, currentWidgetItem.id, currentWidgetItem.name,currentWidgetItem.icon, WelcomeActivity.class);
			
				return true;
			}
		});
		
		// Gallery taps go through loginClickListener, passed to the adapter, not through an item
		// click listener.
		galleryMain.setAdapter(new GalleryAdapter(this, loginClickListener));
		
		galleryMain.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				GalleryAdapter galleryAdapter = (GalleryAdapter)parent.getAdapter();
				currentWidgetItem = (WidgetItem) galleryAdapter.getItem(position);
				ActivityUtil.showShortCutDialog(AppDesktop.this, currentWidgetItem.id, currentWidgetItem.name,currentWidgetItem.selecticon, WelcomeActivity.class);
			
				return true;
			}
		});

		galleryMain
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					// The two selection listeners mirror each other, keeping AppManager's
					// selection, the main gallery and the index strip on the same position.
					public void onItemSelected(AdapterView<?> parent,
							android.view.View view, int position, long id) {
						if (position >= 0) {
							mWidgetsManager.setSelection(position);
							if(galleryIndex != null){
							galleryIndex.setSelection(position);
							}
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		galleryIndex.setAdapter(new GalleryIndexAdapter(this));
		galleryIndex.setFocusable(false);
		galleryIndex.setEnabled(false);
		
		galleryIndex
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent,
							android.view.View view, int position, long id) {

						if (position >= 0) {
							mWidgetsManager.setSelection(position);
							if(galleryMain != null){
							galleryMain.setSelection(position, true);
							}
						}

					}

					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		// Starts the desktop on the first app.
		galleryMain.setSelection(0, true);
	}

	/**
	 * Binds menu entry i to button i in the order setting, application, register, download
	 * manager, more. With 3 entries only the first three buttons get icons and handlers; with 9,
	 * entries 5 to 8 are left to the "more" grid.
	 */
	private void setDeskTopMenuBarData() {
		loadMenuData();
		int sz=menuDatas_.size();
		ArrayList<MyImageButton> menus = new ArrayList<MyImageButton>(sz);
		
		MyImageButton deskTopMenuBarSetting = (MyImageButton) findViewById(R.id.desktop_setting);
		menus.add(deskTopMenuBarSetting);
		
		MyImageButton deskTopMenuBarApplication = (MyImageButton) findViewById(R.id.desktop_application);
		menus.add(deskTopMenuBarApplication);
		
		MyImageButton deskTopMenuBarRegister = (MyImageButton) findViewById(R.id.desktop_register);
		menus.add(deskTopMenuBarRegister);
		
		MyImageButton deskTopMenuBarDownManager = (MyImageButton) findViewById(R.id.desktop_downmanager);
		menus.add(deskTopMenuBarDownManager);
		
		MyImageButton deskTopMenuBarMore = (MyImageButton) findViewById(R.id.desktop_more);
		menus.add(deskTopMenuBarMore);
		for(int i=0;i<5&& i<sz ;i++)
		{
			MenuData md=menuDatas_.get(i);
			startOpenMenuBarLink(menus.get(i), md);
		}
		
	
	}

	private void startOpenMenuBarLink(MyImageButton button, final MenuData menudata) {
		button.setNormalPath(menudata.iconPath_);
		button.setPressedPath(menudata.selectedIconPath_);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// A non-empty href other than "script:more" opens as a link with target 1; an
				// empty href or "script:more" toggles the "more" popup and its cover instead.
				if(!"".equals(menudata.href_) && !menudata.href_.equalsIgnoreCase("script:more")){
					AttributeLink link = new AttributeLink(menudata.href_, (short)1);
					page.handleLinkOpen(link, null, true,AppDesktop.this);
				}else{
					if(winCover.getVisibility() == View.GONE){ 
						winCover.setVisibility(View.VISIBLE);
						gvp.setVisibility(View.VISIBLE);
						// Focus moves to the popup so key presses reach it while it is open.
						gvp.requestFocus();
					}else{
						winCover.setVisibility(View.GONE);
						gvp.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	private void setDeskTopMenuBarMoreData() {
		winCover = (RelativeLayout)findViewById(R.id.win_cover);
		gvp = (LinearLayout)findViewById(R.id.desktop_menubar_more_item);	
		// Tapping the cover hides both the cover and the popup.
		winCover.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				gvp.setVisibility(View.GONE);
			}
		});
	
		menugridView = (GridView) findViewById(R.id.desktop_menubar_more_menu);
		menugridView.setAdapter(new MainMenuAdapter(this, menuDatas_));
		menugridView.setSelector(R.drawable.desktop_menubar_more_background_pressed);
		menugridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) { 
				if(winCover.getVisibility() != View.GONE){
					winCover.setVisibility(View.GONE);
					gvp.setVisibility(View.GONE);
				}
				
				// the first five entries sit on the menu bar, the rest in the "more" grid
				if((position+5) < menuDatas_.size()) {
					// The grid position is offset by the five bar entries: with 7 entries,
					// positions 0 and 1 open entries 5 and 6, and any higher position does
					// nothing.
					String href = menuDatas_.get(position + 5).href_;
					AttributeLink link = new AttributeLink(href, (short)1);
					page.handleLinkOpen(link, null, true,AppDesktop.this);
				}

			}
		});
	}

	/**
	 * Public listener given to GalleryAdapter; it expects each clicked view's tag to hold its
	 * Integer position in the gallery.
	 */
	public View.OnClickListener loginClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			GalleryAdapter galleryAdapter = (GalleryAdapter)galleryMain.getAdapter();
			int position = (Integer)v.getTag();
			currentWidgetItem = (WidgetItem) galleryAdapter.getItem(position);
			startToLoginApp();
		}

	};
	     
	/**
	 * Looks for a window whose appId_ matches the chosen app, ignoring case, and handles only the
	 * first match. If that window has no active page, the app's home URL is opened. Otherwise the
	 * window's activity is recreated at its active page index. If no window matches, the home URL
	 * is opened through the desktop page, provided the URL is non-empty and the page exists.
	 */
	private void startToLoginApp(){
		WinManagerModule wmg = (WinManagerModule) EventManager.getInstance().getModule((short) 0);
		ArrayList<Window> windows = wmg.getWindows();
		for (int i = 0; i < windows.size(); i++) {
			Window win = windows.get(i);
			if(win.appId_.equalsIgnoreCase(currentWidgetItem.id)){
				if(win.getActivePage() == null ){
					appid = currentWidgetItem.id;
					AttributeLink link = new AttributeLink(currentWidgetItem.homeUrl,(short) 1, currentWidgetItem.id);	
					if(link != null){
						page.handleLinkOpen(link,null, true,this);
					}
				}else{
					// This local page shadows the desktop's page field and belongs to the app's
					// window.
					HtmlPage page = win.getActivePage();	
					
					// move the app's window to the end of the list
					windows.add(windows.remove(i));
					Context ct = page.context;
					// A BaseActivity context is replaced by a fresh BaseActivity at the same page
					// index. For a PopPageActivity, the page below (index minus one, when
					// non-negative) is started first, and then a new PopPageActivity is started on
					// top. In both cases the old activity is finished.
					if(ct instanceof BaseActivity) {
						Intent it=new Intent(ct, BaseActivity.class);
						it.putExtra("pageIndex", win.getActivePageIndex());
						it.putExtra("isfirstLoad", false);
						ct.startActivity(it);
						((Activity)ct).finish();
						
					} else if(ct instanceof PopPageActivity){
						if(win.getActivePageIndex() -1 >= 0) {
							Intent it=new Intent(ct, BaseActivity.class);
							it.putExtra("pageIndex", win.getActivePageIndex() - 1);
							it.putExtra("isfirstLoad", false);
							ct.startActivity(it);
						}
						
						Intent it=new Intent(ct, PopPageActivity.class);
						it.putExtra("pageIndex", win.getActivePageIndex());
						it.putExtra("isfirstLoad", false);
						ct.startActivity(it);
						((Activity)ct).finish();
					}
				}
				
				// Return here so the fallback below does not open the app a second time.
				return;
			}
		}
		if(this.currentWidgetItem!= null && !"".equals(currentWidgetItem.homeUrl) && this.page != null){
			appid = currentWidgetItem.id;
			AttributeLink link = new AttributeLink(currentWidgetItem.homeUrl,
					(short) 1, currentWidgetItem.id);
			if (link != null) {
				page.handleLinkOpen(link,null, true,this);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Counts the apps again so the gallery-or-grid choice matches the current set of installed
		// apps each time the desktop comes back.
		int appSize = mWidgetsManager.size(1);

		setDeskTopViewPortData(appSize);
		if (page != null) {
			// Clearing lastLink lets the page handle a link again on return.
			page.lastLink=null;
		}
	}
	
	/**
	 * While the popup is open, any key closes it. Otherwise a back press asks before exiting, with
	 * "script:forceexit" as the confirm action. It returns false every time, reporting the key as
	 * unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		 if (winCover.getVisibility() != View.GONE) {
			 winCover.setVisibility(View.GONE);
			 gvp.setVisibility(View.GONE);
		 }else if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
				Utils.showAlertNoCallBack(UIbase.AlertType.ALERT_ASK,
						"res_msg_tip","exitSysTips",
						"script:forceexit", this);
		 }
		return false;
	}

	/**
	 * Replaces menuDatas_ with entries read from ./sys/desktopdata.uixml. Each child of the first
	 * "menu" element becomes one MenuData, with icon paths turned into full paths and target
	 * mapped to a link type. If the file does not parse, the list is empty.
	 */
	private ArrayList<MenuData> loadMenuData() {
		menuDatas_ = new ArrayList<MenuData>(9);
		DomElement root = DomParser
				.parseXmlFile("./sys/desktopdata.uixml", this);
		if (root == null) {
			return menuDatas_;
		}

		DomElement menuEle = root.selectChildNodes("menu").get(0);
		int cnt = menuEle.childElements_.size();
		for (int i = 0; i < cnt; i++) {
			DomElement cellEle = menuEle.childElements_.get(i);
			MenuData menu = new MenuData();

			menu.href_ = cellEle.getAttribute("href");
			menu.iconPath_ = cellEle.getAttribute("img");
			menu.iconPath_ = Utils.getFileFullPath("", menu.iconPath_, "");
			menu.selectedIconPath_ = cellEle.getAttribute("selectedimg");
			menu.selectedIconPath_ = Utils.getFileFullPath("", menu.selectedIconPath_, "");
			menu.name_ = cellEle.getAttribute("text");
			String target = cellEle.getAttribute("target");
			menu.target_ = Utils.linkTargetType(target);

			menuDatas_.add(menu);

		}
		return menuDatas_;
	}
	
}
