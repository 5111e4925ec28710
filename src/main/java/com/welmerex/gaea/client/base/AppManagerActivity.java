/*
 * Shows the app management list and reports install and uninstall results through appHandler.
 * onCreate loads the server app list into AppManager, fills the list with AppAdapter and asks
 * SrvManager for the service list. uninstallApp blocks the UI with a dialog, saves the app's id
 * and version in fields, removes the service on a worker thread, and then posts message 200. The
 * handler then removes the local copy using those fields, clears them and refreshes. Messages with
 * what 100 carry an install error text, which is empty on success.
 */
package com.welmerex.gaea.client.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.common.AppAdapter;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.logic.SrvManager;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.manager.SwitchAppManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xpush.ui.WizardSubscribePage;

public class AppManagerActivity extends PageActivity {

	private AppManager mWidgetManager;
	
	public static final String COMMAND_SRVMNG_LIST = "listservice@srvmng";
	public static final String COMMAND_SRVMNG_GETSERVICE = "getservice@srvmng";
	public static final String COMMAND_GETLICENSE = "license";
	public static final String COMMAND_APPUPDATE = "AppUpdate";
	
	private String appid = "";  //正在卸载的应用
	private String appversion = "";  //正在卸载的应用
	
	public static LinearLayout listButton; 
	  
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		//隐藏标题窗口
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Portrait is forced only when the global settings do not allow landscape.
		if(!Global.getGlobal().supportLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 	
		}

		setContentView(R.layout.manage_main);

		ImageView deskTopTaskBarGoBack = (ImageView)findViewById(R.id.desktop_taskbar_goback);
		deskTopTaskBarGoBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppManagerActivity.this.finish();
			}
		});
		// The home button, like the back button, only finishes this activity.
		ImageView deskTopTaskBarGoHome = (ImageView)findViewById(R.id.desktop_taskbar_gohome);
		deskTopTaskBarGoHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppManagerActivity.this.finish();
			}
		});
		  
		TextView titleText = (TextView)findViewById(R.id.desktop_taskbar_text);
		titleText.setText(this.getTitle());
		
		
		ListView list = (ListView) findViewById(R.id.widget_list);
		  
		// Server apps are loaded into the shared AppManager before the list adapter is created.
		AppManager.getInstance().initServerWidget();
		mWidgetManager = AppManager.getInstance();
		appHandler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// After any install result, both an error and a success refresh AppManager's app
				// data and rescan the installed apps.
				if(msg.what == 100) {
					AppManagerActivity.this.hiddenDialog();

					String errInfo = (String) msg.obj;
					if(errInfo.length() > 0) {
						String RES_MSG_ERROR = StringUtil.getResourceString("res_msg_error", AppManagerActivity.this);
						String RES_MSG_SETUPFAIL = StringUtil.getResourceString("res_msg_setupfail", AppManagerActivity.this);
						
						Utils.showAlert(UIbase.AlertType.ALERT_ERROR, RES_MSG_ERROR, RES_MSG_SETUPFAIL , "", AppManagerActivity.this, null);
					}else {
						String RES_MSG_SETUPSUCCESS = StringUtil.getResourceString("res_msg_setupsuccess", AppManagerActivity.this);
						Toast.makeText(AppManagerActivity.this, RES_MSG_SETUPSUCCESS, Toast.LENGTH_SHORT).show();
					}
				 
					AppManager.getInstance().updateAllWidget();
					SwitchAppManager.getInstance().searchInstalledWidget();
				}
				
				if(msg.what == 200) {
					AppManagerActivity.this.hiddenDialog();
					
					// Uses the id and version that uninstallApp saved, then clears them so a later
					// message cannot reuse them.
					AppManager.getInstance().removeLocalWidget(appid, appversion);
					appid = "";
					appversion = "";
					
					AppManager.getInstance().updateAllWidget();
					
					String RES_MSG_REMOVESUCCESS = StringUtil.getResourceString("res_msg_removesuccess", AppManagerActivity.this);
					// 卸载成功
					Toast toast = Toast.makeText(AppManagerActivity.this, RES_MSG_REMOVESUCCESS,	Toast.LENGTH_SHORT);
					toast.show();
				}
				
			}
		};
		
		
		list.setAdapter(new AppAdapter(this, 2));

		SrvManager.processSrvMngList(this, true, null);
		
		AppActivityManager.addActivity(this);
	}
	
	@Override
	public void showUninstallDialog() {
		 String RES_MSG_UNINSTALLWAIT = StringUtil.getResourceString("res_msg_uninstallwait", this);

		appProgressDialog = new ProgressDialog(this);
		appProgressDialog.setIcon(R.drawable.msgbox_info);
		appProgressDialog.setTitle(R.string.res_msg_tip);
		appProgressDialog.setMessage(RES_MSG_UNINSTALLWAIT);
		appProgressDialog.setIndeterminate(true);
		appProgressDialog.setCancelable(false);
		appProgressDialog.show();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back finishes the activity; the method returns false for every key.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		default:
			break;
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// Clears the shared AppManager before this activity is removed from AppActivityManager's
		// list.
		mWidgetManager.clear();
		
		AppActivityManager.removeActivity(this);
		super.onDestroy();
	}
	
	public void uninstallApp(final String id, final String serverVersion, final Context mContext) {
		showUninstallDialog();

		// Saved before the thread starts because the handler for message 200 reads these fields to
		// remove the local copy.
		appid = id;
		appversion = serverVersion;
		
		new Thread() {
			public void run() {
				
				SrvManager.removeService(id, true, null, AppManagerActivity.this);
				
				Message msg = new Message();
							
				
				// The unsubscribe runs on its own thread, and message 200 is sent without waiting
				// for it to finish.
				new Thread() {
					public void run() {
						WizardSubscribePage page = new WizardSubscribePage(AppManagerActivity.this);
						page.aotoUnSubscribes(AppManagerActivity.this, id);
					}
				}.start();
				
				
				msg.what = 200;
				appHandler.sendMessage(msg);
			}
		}.start();
	}
	
}
