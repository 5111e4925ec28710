/*
 * Splash activity that shows a loading background, checks external storage, then chooses which app
 * to open. A worker thread loads app data and wrappers and posts delayed messages to mHandler_,
 * which runs on the main thread. Message 1000 resets the background and message 2000 shows an
 * install-failure dialog that ends the process. Any other message initialises system info, the
 * push and location services, and then tries three targets in turn: a requested appid, the home
 * app named by EventObj.HOMEAPPID, and finally AppDesktop. homePage, Global.specifiedAppid_ and
 * EventObj.HOMEAPPID carry state between these steps.
 */
package com.welmerex.gaea.client.base;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.logic.SrvManager;
import com.welmerex.gaea.client.core.mng.DataBaseManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.manager.SwitchAppManager;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomFrame;
import com.welmerex.gaea.client.view.WidgetItem;
import com.welmerex.xloc.broadcast.LocalService;
import com.welmerex.xloc.model.LocTaskInfo;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.manager.ConfigMng;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.SubscribeInfo;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎页面
 * 
 */
public class WelcomeActivity extends PageActivity {
	
	/**
	 * Set from Global.screenDrawH only after the storage check passes, then passed to
	 * AppActivityManager.initAppData by the worker thread.
	 */
	public static int screenH=0; //屏幕的实际高度
	private CustomFrame splashFrame;
	/**
	 * Created on the main thread in onCreate, so every message the worker thread posts is handled
	 * on the UI thread.
	 */
	private Handler mHandler_;
	/**
	 * Holds the "appid" intent extra, kept only when it is non-empty.
	 */
	private String specalAppid;
	/**
	 * Home window's first page, captured by startDirectApp or startHomeApp; stays null until one
	 * of them runs.
	 */
	private HtmlPage homePage = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!Global.getGlobal().supportLandscape)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		//第一步初始化相关常量
		AppConstant.init(this);
		ActivityUtil.setNoTitle(this);

		Global.getGlobal().getDisplayInfo(this);
		
		setContentView(R.layout.splashlayout);
		splashFrame = (CustomFrame)findViewById(R.id.splashlayout);

		final Drawable loadDrawable = getLoadingDrawable();
		if(loadDrawable!=null){
			splashFrame.setBackgroundDrawable(loadDrawable);
		}
		
		AppActivityManager.addActivity(this);

		// Without readable external storage the activity shows a dialog and returns before
		// screenH, the handler or the worker thread are set up, so nothing else starts.
		String mSdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if(TextUtils.isEmpty(mSdCardPath) || !(new File(mSdCardPath).canRead())) {
			//若没有SD卡或SD不可读
			AlertDialog.Builder alt = new AlertDialog.Builder(WelcomeActivity.this)
				.setTitle(R.string.tips)
				.setMessage(R.string.exit_withoutsd)
				.setIcon(R.drawable.msgbox_ask)
				.setPositiveButton(R.string.ok, 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
						android.os.Process.killProcess(android.os.Process.myPid());
						ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
						am.restartPackage(getPackageName());
						System.exit(0);
					}
				});
			alt.show();
			return ;
		}
		
		screenH = Global.screenDrawH;
		appHandler = getAppHandler();
		
		// Extras can be absent when the activity is launched without an intent payload, hence the
		// null check.
		Bundle b=this.getIntent().getExtras();
		if(b!=null){
			String appid = b.getString("appid");
			if(appid!=null && appid.length()>0){
				this.specalAppid = appid;
			}
		}
		
		mHandler_ = new Handler(){
			public void handleMessage(Message msg){
				// The worker posts 1000 after 6000 ms and 100 after Global.delayTime_, so both
				// arrive; with delayTime_ of 2000 the app is chosen at 2 s and the background is
				// reset at 6 s.
				if(msg.what == 1000){
					if(loadDrawable!=null){
						splashFrame.setBackgroundDrawable(loadDrawable);
					}else {
						splashFrame.setBackgroundResource(R.drawable.loadingpng);
					}
				}else if(msg.what == 2000){
					AlertDialog.Builder alt = new AlertDialog.Builder(WelcomeActivity.this)
					.setTitle(R.string.tips)
					.setMessage(R.string.install_fail)
					.setIcon(R.drawable.msgbox_ask)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
							android.os.Process.killProcess(android.os.Process.myPid());
							ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
							am.restartPackage(getPackageName());
							System.exit(0);
						}
					});
					alt.show();
				}else {
					//第一步初始化相关常量
					AppConstant.init(WelcomeActivity.this);
					// Reached for message 100 or any code other than 1000 and 2000.
					ActivityUtil.getMemoryInfo(WelcomeActivity.this, true);
					initSysInfo();
					//启动XPUSH相关服务
					init(WelcomeActivity.this);
					
					// An appid passed in the intent wins and is also stored globally; otherwise an
					// appid already stored in Global is reused.
					String enterappid = null;
					if(specalAppid!=null && specalAppid.length()>0){
						enterappid = specalAppid;
						Global.getGlobal().specifiedAppid_ = WelcomeActivity.this.specalAppid;
					}else {
						enterappid = Global.getGlobal().specifiedAppid_;
					}
					
					// startDirectApp returns false when no installed widget matches, so the chain
					// falls through to the home-app check.
					if(enterappid!=null && enterappid.length()>0 && startDirectApp(WelcomeActivity.this.getIntent().getBooleanExtra("showpushlist", false),enterappid)) {  ///开启指定的应用
						return ;
					}else if(!EventObj.HOMEAPPID.equalsIgnoreCase("home_gaea@welmerex") && startHomeApp(EventObj.HOMEAPPID)){  //开启用户自定义的应用
						return ;
					}else{
						//	如果没有用户自定义应用
						Intent it = new Intent(WelcomeActivity.this,AppDesktop.class);
						// Fallback target: the desktop opens, and the stored appid is cleared so a
						// later launch does not reopen it.
						startActivity(it);
						Global.getGlobal().specifiedAppid_ = "";
						AppActivityManager.removeActivity(WelcomeActivity.this);
					} 
				}
			}
		};
		
		// Loading runs off the UI thread and hands its result back only through mHandler_
		// messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Prepares a Looper for this worker thread, which Android requires before a
				// Handler can be created on that thread.
				Looper.prepare();
				//初始化相关数据
				//第一步初始化相关常量
				AppConstant.init(WelcomeActivity.this);
				initAppData();
				Message msg = new Message();
				msg.what = 1000;
				mHandler_.sendMessageDelayed(msg, 6000);  //6秒钟后重设loading背景
				//初始化相关Activity
				boolean res = AppActivityManager.initAppData(WelcomeActivity.this);
				//初始化包装器
				AppActivityManager.initWrapper(WelcomeActivity.this);
				// A false result from AppActivityManager.initAppData schedules the failure dialog
				// after 300 ms instead of the normal start.
				if(!res){
					Message msgg = new Message();
					msgg.what = 2000;
					mHandler_.sendMessageDelayed(msgg, 300);
				}else{
					mHandler_.sendEmptyMessageDelayed(100, Global.getGlobal().delayTime_);
				}
			}
		}).start();
	}
	
	/**
	 * Back finishes the activity and then always kills this process. The push service processes
	 * are killed first only when no channel is subscribed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		{
			finish();
			// With at least one subscribed channel, break leaves the switch early, so the push
			// processes keep running.
			List<SubscribeInfo> hassub = Services.channelMng.getSubscribedChannels();
			if(hassub!=null && hassub.size()>0) {
				break;
			}
			ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> sv = am.getRunningServices(100);
			int sz = sv.size();
			boolean service = false;
			for(int i=0; i<sz; i++) {
				ActivityManager.RunningServiceInfo rs=sv.get(i);
				// A process matches when its component string contains the BackgroundService class
				// name or its process is named "<package>:remote".
				if(rs.service.toString().indexOf("com.welmerex.xpush.BackgroundService") > 0
						|| (getApplicationInfo().packageName + ":remote").equals(rs.process) ){
					android.os.Process.killProcess(rs.pid);
				}
			}
		}

		break;
		default:
			return false;
		}
		// Only the Back key reaches this point, so pressing Back during the splash ends the
		// process.
		android.os.Process.killProcess(android.os.Process.myPid());
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		am.restartPackage(getPackageName());
		System.exit(0);
		return false;
	}
	
	/**
	 * Builds the installed-widget lists that startDirectApp and the switcher read, and sets the
	 * Handler used for page jumps; it runs on the main thread from mHandler_.
	 */
	private void initSysInfo() {
		//初始化APP 数据列表
		AppManager.getInstance().searchInstalledWidget();
		
		SwitchAppManager.getInstance().searchInstalledWidget();
		
		//初始化页面跳转Handler
		Utils.openPageHander = new Handler();

		//初始化Database Manager
		DataBaseManager.getInstance();
	}
	
	/**
	 * 初始化应用数据
	 */
	private void initAppData(){
		// Gives the screen height to app data setup; called on the worker thread before the
		// Activity-level initAppData.
		AppActivityManager.initAppData(this, screenH);
	}
	
	/**
	 * 启动相关XPUSH服务
	 * @param ctx
	 */
	void init(Context ctx) {
		// Sets the static Services context and config before any push service is started.
		Services.context=ctx.getApplicationContext();
		Services.configMng = new ConfigMng(ctx);
		Services.initEventHandle();
		// Scans at most 100 running services for the push service or the ":remote" process and
		// kills each match.
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> sv = am.getRunningServices(100);
		int sz = sv.size();
		boolean service = false;
		for(int i=0; i<sz; i++) {
			ActivityManager.RunningServiceInfo rs=sv.get(i);
			if(rs.service.toString().indexOf("com.welmerex.xpush.BackgroundService") > 0
					|| (getApplicationInfo().packageName + ":remote").equals(rs.process) ){
				service=true;
				android.os.Process.killProcess(rs.pid);
			}
		}
		// BackgroundService is started with action "osboot" only when the scan found no match.
		if(!service) {
			Intent i = new Intent ("android.intent.action.RUN");
			i.setClass(this, BackgroundService.class);
			i.setAction("osboot");
			ctx.startService(i);
		}
		
		LocTaskInfo.getGlobal().init(ctx);
		Log.i( LocTaskInfo.getGlobal().toString());
		//启动gps/基站定位进程
		startBackService();
	}
	
	/**
	 * 启动后台服务
	 */
	private void startBackService(){
		// Kills any running location service or "com.welmerex.xloc:lbs" process, then always
		// starts LocalService again with action "osboot"; any exception is only logged.
		try{
			ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> sv = am.getRunningServices(100);
			int sz = sv.size();
			for(int i=0; i<sz; i++) {
				ActivityManager.RunningServiceInfo rs=sv.get(i);
				if(rs.service.toString().indexOf("com.welmerex.xloc.broadcast.LocalService") > 0
						|| "com.welmerex.xloc:lbs".equals(rs.process)){
					android.os.Process.killProcess(rs.pid);
				}
			}
			
			Intent i = new Intent ("android.intent.action.RUN");
			i.setClass(this, LocalService.class);
			i.setAction("osboot");
			startService(i);
		}catch (Exception e){
			Log.e("SettingActivity_startBackService_Exception "+e.getMessage());
		}
	}
	
	@Override
	protected void onDestroy() {
		AppActivityManager.removeActivity(this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Clears the home page's last link when this activity comes back; this is skipped while no
		// start method has set homePage.
		if (homePage != null) {
			homePage.lastLink = null;
		}
		super.onResume();
	}
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////传入指定appid时 直接进入该APP//////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * 指定开启一个应用
	 * @param enterappid
	 */
	private boolean startDirectApp(boolean showpushlist, String enterappid){		
		// Takes the first page of module 0's home window, hides the progress circle and looks for
		// an installed widget whose id equals enterappid, ignoring case.
		WinManagerModule homeWmg = (WinManagerModule)EventManager.getInstance().getModule((short) 0);
		homePage = homeWmg.getHomeWindow().getFirstPage();
		homePage.setContext(this);
		
		ArrayList<WidgetItem> homeWidgets = AppManager.getInstance().getInstalledWidgets();
		((ProgressBar) (WelcomeActivity.this.findViewById(R.id.circle)))
		.setVisibility(View.GONE);
		for(int i = 0 ;i<homeWidgets.size();i++){
			WidgetItem specialWidget = homeWidgets.get(i);
			if(enterappid.equalsIgnoreCase(specialWidget.id)){
				AppDesktop.currentWidgetItem = specialWidget;
				AttributeLink link = new AttributeLink(specialWidget.homeUrl,(short) 0, specialWidget.id);
				// The push-list URL replaces the home URL only when showpushlist is set and the
				// URL is non-blank; "  " counts as blank after trim.
				if(showpushlist && specialWidget.pushlistUrl!=null && specialWidget.pushlistUrl.trim().length()>0){
					link = new AttributeLink(specialWidget.pushlistUrl,(short) 0, specialWidget.id);
				}
				if (link != null) {
					// Before the link opens, the window, the page and EventObj all get the
					// built-in home id, and the special-app flags are set.
					homeWmg.getHomeWindow().appId_="home_gaea@welmerex";
					homePage.appid_="home_gaea@welmerex";
					EventObj.HOMEAPPID="home_gaea@welmerex";
					Global.getGlobal().isSpecialAppLoading=true;
					Global.getGlobal().isEnterSpecialAppFailed=false;
					homePage.handleLinkOpen(link, null, true,this);
					return true;
				}
			}
		}
		// Returned when no widget id matches, including when the widget list is empty.
		return false;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////通过用户自定义的appid进入相应的APP////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * 开启用户自定义的首页应用
	 */
	private boolean startHomeApp(String userDefinedHomeId){
		// Reads the home app's config from the path "apps/<id>/config.xml" resolved by
		// Utils.getSysFilePath; for id "abc" the relative path is "apps/abc/config.xml".
		WinManagerModule homeWmg = (WinManagerModule)EventManager.getInstance().getModule((short) 0);
		homePage = homeWmg.getHomeWindow().getFirstPage();
		boolean startedApp =false;
		((ProgressBar) (WelcomeActivity.this.findViewById(R.id.circle))).setVisibility(View.GONE);
		StringBuffer path = new StringBuffer();
		path.append("apps");
		path.append("/");
		path.append(userDefinedHomeId);
		path.append("/config.xml");
		String configXmlFilePath = path.toString();
		configXmlFilePath = Utils.getSysFilePath(configXmlFilePath);
		String xml = FileUtil.getFileInputString(configXmlFilePath,null);
		DomElement root = null;
		if(xml!=null){
			root = DomParser.parseXmlText(xml);
		}
		File f_servicexml = new File(configXmlFilePath);
		// The config must exist, be non-empty and parse to a root element; only then are the
		// widget info and its home URL used to open the page.
		if (f_servicexml.exists() && f_servicexml.length() > 0 && root != null) {
			//配置文件存在时开启用户自定义应用
			Global.getGlobal().specifiedAppid_ = "";
			homePage.setContext(this);
			WidgetItem srvInfo = SrvManager.getServiceInfoFromXml(root,false);
			AppDesktop.currentWidgetItem = srvInfo; //设置当前的item变成用户自定义的应用
			AttributeLink link = new AttributeLink(srvInfo.homeUrl,(short) 0, EventObj.HOMEAPPID);
			link.isStartUserDefinedHome_ = true;
			homePage.handleLinkOpen(link, null, false,this);
			startedApp = true;
		}else {
			//如果用户自定义的配置文件被删除则开启系统自带的应用
			homeWmg.getHomeWindow().appId_="home_gaea@welmerex";
			// On failure the built-in home id is restored on the window, the page and EventObj,
			// and false sends the handler on to AppDesktop.
			homePage.appid_="home_gaea@welmerex";
			EventObj.HOMEAPPID="home_gaea@welmerex";
		}
		return startedApp;
	}
	
	/**
	 * Loads the asset "sys/waiting.png" as a Drawable and returns null on any exception or
	 * OutOfMemoryError.
	 */
	private Drawable getLoadingDrawable(){
		Drawable loadDrawable = null;
		try{
			InputStream mIs = getAssets().open("sys/waiting.png");
			if(mIs!=null){
				loadDrawable = Drawable.createFromStream(mIs, "sys/waiting.png");
				mIs.close();
			}
		}catch(Exception e){
			// With null, onCreate keeps the layout's own background, and message 1000 later falls
			// back to R.drawable.loadingpng.
			loadDrawable = null;
		}catch(OutOfMemoryError err){
			System.gc();
			loadDrawable = null;
		}
		return loadDrawable;
	}
}
