/*
 * Shows the details of one app taken from AppManager, chosen by the "item" and "type" intent
 * extras, and offers install, update, sync or uninstall. setupView fills the labels and wires the
 * operate button by type: 2 installs, 3 updates or syncs, 1 uninstalls. Uninstalling removes the
 * service on a worker thread, starts another thread to cancel subscriptions, then posts UNINSTALL
 * to appHandler. On the UI thread, that handler removes the local copy using the appid and
 * appversion fields, refreshes the lists and finishes. A message with what 100 carries a result
 * string in obj, where empty means success; it shows a toast, refreshes both app lists and
 * finishes.
 */
package com.welmerex.gaea.client.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.logic.SrvManager;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.manager.SwitchAppManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.view.WidgetItem;
import com.welmerex.xpush.ui.WizardSubscribePage;

public class AppViewActivity extends PageActivity {
	private TextView appTextId;
	private TextView appTextVersion;
	private TextView appTextSerVersion;
	private TextView appTextSize;
	private TextView appTextState;
	private TextView appTextInfo;
	private ImageView appCenterImg;
	private ImageView appOperate;
	private LinearLayout	appAbilityNet;
	private LinearLayout	appAbilityGps;
	private LinearLayout	appAbilityCamera;
	private LinearLayout	appAbilityBarCode;
	private LinearLayout	appAbilityQrCode;
	private LinearLayout	appAbilityReCord;
	private LinearLayout	appAbilityMedia;
	
	private AppManager mWidgetManager;
	/**
	 * Registered with AppManager in onCreate, but both callbacks are empty, so data changes do not
	 * redraw this screen.
	 */
	private final MyDataSetObserver mObserver = new MyDataSetObserver();

	/**
	 * Message code that appHandler treats as uninstall finished.
	 */
	private static final int UNINSTALL = 200;

	/**
	 * Hold the app being uninstalled between uninstallApp and the UNINSTALL handler, which clears
	 * them afterwards.
	 */
	private String appid = "";
	private String appversion = "";

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (!Global.getGlobal().supportLandscape)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The tablet layout is used only when width exceeds 750 and height exceeds 1200 pixels.
		if(Global.screenWidth_ > 750 && Global.screenHeight_ > 1200){
			setContentView(R.layout.widget_info_pad);
		}else{
			setContentView(R.layout.widget_info);
		}

		ImageView deskTopTaskBarGoBack = (ImageView) this
				.findViewById(R.id.desktop_taskbar_goback);
		deskTopTaskBarGoBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AppViewActivity.this.finish();
			}
		});
		ImageView deskTopTaskBarGoHome = (ImageView) this
				.findViewById(R.id.desktop_taskbar_gohome);
		deskTopTaskBarGoHome.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				goHome();
			}
		});
		TextView titleText = (TextView) this
				.findViewById(R.id.desktop_taskbar_text);
		titleText.setText(this.getTitle());

		
		appCenterImg = (ImageView) findViewById(R.id.app_detail_summary_logo);
		appOperate = (ImageView) findViewById(R.id.app_detail_summary_operate);
		appTextId = (TextView) findViewById(R.id.app_detail_summary_id);
		appTextVersion = (TextView) findViewById(R.id.app_detail_summary_version);
		appTextSerVersion = (TextView) findViewById(R.id.app_detail_summary_serversion);
		appTextSize = (TextView) findViewById(R.id.app_detail_summary_size);
		appTextState = (TextView) findViewById(R.id.app_detail_summary_state);
		appTextInfo = (TextView) findViewById(R.id.app_detail_summary_info);
		appAbilityNet = (LinearLayout) findViewById(R.id.app_detail_ability_net_layout);
		appAbilityGps = (LinearLayout) findViewById(R.id.app_detail_ability_gps_layout);
		appAbilityCamera = (LinearLayout) findViewById(R.id.app_detail_ability_camera_layout);
		appAbilityBarCode = (LinearLayout) findViewById(R.id.app_detail_ability_barcode_layout);
		appAbilityQrCode = (LinearLayout) findViewById(R.id.app_detail_ability_qrcode_layout);
		appAbilityReCord = (LinearLayout) findViewById(R.id.app_detail_ability_record_layout);
		appAbilityMedia = (LinearLayout) findViewById(R.id.app_detail_ability_media_layout);
		
		mWidgetManager = AppManager.getInstance();
		mWidgetManager.addObserver(mObserver);

		// Without an "item" extra the view is left unfilled; a missing "type" becomes -1, which
		// matches no branch in setupView.
		int position = getIntent().getIntExtra("item", -1);
		int type = getIntent().getIntExtra("type", -1);
		String updateType = getIntent().getStringExtra("updatetype");
		if(updateType == null) updateType = "";
		if (position != -1)
			setupView(position, type, updateType);
		
        // Created in onCreate, so handleMessage runs on the main thread, where the worker thread's
        // messages can touch views.
        appHandler = new Handler() {
			public void handleMessage (Message msg) {
				super.handleMessage(msg);
				switch (msg.what)
				{
					case 100:
					{
						hiddenDialog();
						// obj must be a non-null String; any non-empty text means setup failed.
						String errInfo = (String)msg.obj;
						if(errInfo.length() > 0){
							String RES_MSG_SETUPFAIL = StringUtil
							.getResourceString("res_msg_setupfail",
									AppViewActivity.this);
							Toast.makeText(AppViewActivity.this,
											RES_MSG_SETUPFAIL, 0).show();
						}else {
							String RES_MSG_SETUPSUCCESS = StringUtil
									.getResourceString("res_msg_setupsuccess",
											AppViewActivity.this);
							Toast.makeText(AppViewActivity.this,
											RES_MSG_SETUPSUCCESS, 0).show();
						}
						// 刷新所有APP列表
				    	AppManager.getInstance().updateAllWidget();
				    	SwitchAppManager.getInstance().searchInstalledWidget();
						AppViewActivity.this.finish();
					}break;
					case UNINSTALL:
					{
						hiddenDialog();
						// 删除本地APP
						AppManager.getInstance()
						.removeLocalWidget(appid, appversion);
						appid = "";
						appversion = "";
				    	// 刷新所有APP列表
				    	AppManager.getInstance().updateAllWidget();
						String RES_MSG_REMOVESUCCESS = StringUtil
								.getResourceString("res_msg_removesuccess",
										AppViewActivity.this);
						Toast.makeText(AppViewActivity.this,
										RES_MSG_REMOVESUCCESS, 0)
								.show();

						AppViewActivity.this.finish();
					}break;
				}
			}
		};
        

        AppActivityManager.addActivity(this);
	}
	
	private void setupView(int position, int type, String updatetype) {
		final WidgetItem item = mWidgetManager.get(position, type);
		// The logo is replaced only when the bitmap loads; otherwise the layout's default image
		// stays.
		Bitmap tempBit = FileUtil.getNoCacheBitmap(item.centerImg, this);
		if (tempBit != null)
		{
			appCenterImg.setImageBitmap(tempBit);
		}
		
		appTextId.setText("应用ID:" + item.id);
		appTextVersion.setText("当前版本:" + item.srvVersion);
		appTextSerVersion.setText("服务器版本:" +  item.serverVersion);
		appTextSize.setText("大小:" +  item.appSize);		
		appTextInfo.setText(item.description);
		
		// Type 2 shows the not-set-up state and an install action; types 3 and 1 follow.
		if (type == 2) {
			appTextState.setText("状态:" + getString(R.string.unsetup));
			appOperate.setImageResource(R.drawable.app_setup_click);
			appOperate.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					mWidgetManager.addWidget(item.id, item.serverVersion, AppViewActivity.this);
				}});
		} else if (type == 3) {
			// Only "update" and "sync" set the state text and icon; any other value keeps the
			// layout defaults but still installs the same click handler.
			if ("update".equals(updatetype)) {
				appTextState.setText("状态:"
						+ getString(R.string.needupdate));
				appOperate.setImageResource(R.drawable.app_update_click);
			} else if ("sync".equals(updatetype)) {
				appTextState.setText("状态:"
						+ getString(R.string.needsync));
				appOperate.setImageResource(R.drawable.app_sync_click);
			}
			appOperate.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					mWidgetManager.addWidget(item.id, item.serverVersion, AppViewActivity.this);
				}});
		} else if (type == 1)
		{
			// Status 4 shows the local-setup text; every other status shows the plain set-up text.
			if(item.setupStatus == 4)
					appTextState.setText("状态:"
							+ getString(R.string.localsetuped));
				else
					appTextState.setText("状态:"
							+ getString(R.string.setuped));

			appOperate.setImageResource(R.drawable.app_uninstall_click);
			appOperate.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					uninstallApp(item.id, item.serverVersion, AppViewActivity.this);
				}});		
		}
		
		// Empty values hide their rows; these three fields must be non-null or length() throws.
		if(item.srvVersion.length() == 0)
			appTextVersion.setVisibility(View.GONE);
		if(item.serverVersion.length() == 0)
			appTextSerVersion.setVisibility(View.GONE);
		if(item.appSize.length() == 0)
			appTextSize.setVisibility(View.GONE);
	
		// Ability rows are only ever made visible here, so rows for missing abilities keep the
		// layout's own visibility.
		if(item.isNetWork)
			appAbilityNet.setVisibility(View.VISIBLE);
		if(item.isGPS)
			appAbilityGps.setVisibility(View.VISIBLE);
		if(item.isCamera)
			appAbilityCamera.setVisibility(View.VISIBLE);
		if(item.isBarcode_)
			appAbilityBarCode.setVisibility(View.VISIBLE);
		if(item.isQrcode_)
			appAbilityQrCode.setVisibility(View.VISIBLE);
		if(item.isTape_)
			appAbilityReCord.setVisibility(View.VISIBLE);
		if(item.isMedia_)
			appAbilityMedia.setVisibility(View.VISIBLE);	
	}

	@Override
	public void showUninstallDialog()
	{
		String RES_MSG_SETUPWAIT = StringUtil
				.getResourceString("res_msg_uninstallwait", this);
		// Stored in the inherited field so that hiddenDialog in the handler can close it.
		appProgressDialog = new ProgressDialog(this);
		appProgressDialog.setIcon(R.drawable.msgbox_info);
		appProgressDialog.setTitle(R.string.res_msg_tip);
		appProgressDialog.setMessage(RES_MSG_SETUPWAIT);
		appProgressDialog.setIndeterminate(true);// 设置进度条是否为不明确
		appProgressDialog.setCancelable(true);// 设置进度条是否可以按退回键取消
		appProgressDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes the screen, but false is returned, so the key is not marked as
			// consumed.
			this.finish();
			break;
		}
		return false;
	}

	private class MyDataSetObserver extends DataSetObserver {

		@Override
		public void onChanged() {

		}

		@Override
		public void onInvalidated() {
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters from AppActivityManager before the base class tears down.
		AppActivityManager.removeActivity(this);
		super.onDestroy();
	}

	// 回到主页
	private void goHome(){		
		AppActivityManager.goHome();
	}
	
	public void uninstallApp(final String id, final String serverVersion, Context mContext) {

		// The dialog is shown and the fields are set before the thread starts, so the handler
		// finds them filled when UNINSTALL arrives.
		showUninstallDialog();	
		appid = id;
		appversion = serverVersion;
		new Thread() {
			public void run() {
				// 删除服务端APP
				SrvManager.removeService(id, true, null,
						AppViewActivity.this);
				
				// 取消该应用的订阅
				Message msg = new Message();
				// Unsubscribing runs on its own thread and is not awaited, so UNINSTALL may be
				// handled and the activity finished before it ends.
				new Thread(){
					public void run(){
						WizardSubscribePage page = new WizardSubscribePage(AppViewActivity.this);
						page.aotoUnSubscribes(AppViewActivity.this, id);
					}
				}.start();
				
				// 删除本地APP

				msg.what = UNINSTALL;
				// Hands the rest of the uninstall to the main thread through appHandler.
				appHandler.sendMessage(msg);
			}
		}.start();
	}
}
