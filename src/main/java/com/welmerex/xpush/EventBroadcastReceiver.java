/*
 * Receives system and app broadcasts that drive the push client: boot, unlock and storage-card
 * events start, restart or stop BackgroundService, while package-prefixed actions open, delete or
 * announce pushed messages and show or hide a shared wait dialog. New-message broadcasts reach
 * showNotification, which either rebroadcasts an open request or posts a single notification whose
 * tap sends the open action back here. Opening then goes through openPage, which waits on Handler
 * messages until a usable top activity exists, and istoConsumerList and isHasApp, which work on
 * the installed app list from SrvManager.
 */
package com.welmerex.xpush;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.base.WelcomeActivity;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.logic.SrvManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.BaseActivity;
import com.welmerex.gaea.client.html.activity.PushMessageListActivity;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.WidgetItem;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.ui.WizardSubscribePage;
import com.welmerex.xpush.valueobj.DocInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class EventBroadcastReceiver extends BroadcastReceiver {
	
	private static final String TAG = "xpush";
	
	/**
	 * One wait dialog shared by all receiver instances, created by the show action and cleared by
	 * the dismiss action.
	 */
	static ProgressDialog wait;
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.i(TAG, "======EventBroadcastReceiver======> onReceive");
		final Context serviceContext = context;
		// After boot the shared context and globals are set up at once, but the service is started
		// only after a delay of 2*60000 = 120000 ms, two minutes.
		if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
			
			Services.context = context.getApplicationContext();
			this.init(context);
			
			Handler handler = new Handler(){
				public void handleMessage(Message msg){
					Intent it = new Intent("android.intent.action.RUN");
		        	it.setClass(serviceContext, BackgroundService.class);
		        	it.setAction("osboot");
		        	serviceContext.startService(it);
				}
			};
			
			Message msg = new Message();
			handler.sendMessageDelayed(msg, 2*60000);
			
		}else if(Intent.ACTION_USER_PRESENT.equalsIgnoreCase(intent.getAction())){
			
			Log.i(TAG, "======EventBroadcastReceiver======> android.intent.action.USER_PRESENT");
			// On unlock, starts the service only if none of up to 100 running services names this
			// class or runs in the package's ":remote" process.
			ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(100);
			boolean isrun = false;
			int services = runningService.size();
			for (int i = 0; i < services; i++) {
                ActivityManager.RunningServiceInfo info = runningService.get(i);
                if (info.service.toString().indexOf("com.welmerex.xpush.BackgroundService")>0||
                			(context.getApplicationInfo().packageName +":remote").equals(info.process)) {
                	isrun=true;
                }
            }
			if(!isrun){
				Intent it = new Intent("android.intent.action.RUN");
	        	it.setClass(context, BackgroundService.class);
	        	it.setAction("osboot");
	        	context.startService(it);
			}
			
		}else if((context.getApplicationInfo().packageName +"com.fh.xpush.openmessage").endsWith(intent.getAction())){
			//打开消息
			Long docid = intent.getLongExtra("docid", -1);
			int maxid = intent.getIntExtra("maxid", -1);
			// A docid of 0 or more opens that document directly; otherwise a maxid of 0 or more
			// opens the stored page; with neither, the notification is cleared and the message
			// list is shown.
			if(docid>-1){
				DocInfo docInfo = new DocInfo();
				docInfo.title = intent.getStringExtra("title");
				docInfo.channelId = intent.getStringExtra("channel");
				docInfo.docId = intent.getLongExtra("docid", -1);
				Services.docShow.openGaeaFormDoc(docInfo, serviceContext.getApplicationContext());
			}else if(maxid>-1){
				
				this.cancelNotification(intent.getExtras(), serviceContext);
				final Intent openIntent = intent;
				Handler handler = new Handler(){
					@Override
					public void handleMessage(Message msg){
						openPage(openIntent.getIntExtra("maxid", -1), openIntent.getStringExtra("cookie"));
					}
				};
				// The page opens 100 ms later on the main looper, after the notification has been
				// cancelled.
				handler.sendEmptyMessageDelayed(1, 100);
				
			}else{
				this.cancelNotification(intent.getExtras(), serviceContext);
				// With no activity on top, the app is first launched through WelcomeActivity in a
				// new task; openPage then waits until that start-up activity is gone.
				if(AppActivityManager.getTopActivity() == null){
					Intent startphone = new Intent(Intent.ACTION_MAIN); 
					startphone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					startphone.setClass(context.getApplicationContext(), WelcomeActivity.class); 
					if(istoConsumerList(false,AppActivityManager.getTopActivity())){
						startphone.putExtra("showpushlist", true);
						context.startActivity(startphone);
						return;
					}else{
						context.startActivity(startphone);
					}
				}
				
			
				this.openPage(serviceContext);
			}
			
		}else if((context.getApplicationInfo().packageName +  "com.fh.xpush.openmessage.deleteall").equals(intent.getAction())){
			//删除消息
			final Intent deleteIntent = intent;
			// Deletion runs on a worker thread; only a negative docid deletes all stored messages,
			// while a docid of 0 or more is just logged.
			new Thread( new Runnable(){
				public void run(){
					EventBroadcastReceiver.this.cancelNotification(deleteIntent.getExtras(), serviceContext);
					Long docid = deleteIntent.getLongExtra("docid", -1);
					if(docid>=0){
						Log.i(TAG, "docid = " + deleteIntent.getLongExtra("docid", -1));
					}else{
						Services.docMng.deleteAllMessage();
						return;
					}
					return;
				}
			}).start();
			
		}else if((context.getApplicationInfo().packageName +  "com.fh.xpush.tonotification").equals(intent.getAction())){
			//有新消息
			Bundle data = intent.getExtras();
			// The extras go unchanged to showNotification, which reads docid, maxid and title from
			// them.
			this.showNotification(data, context);
		}else if(intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)){
			// When the card is mounted the service is stopped and started again, so onCreate
			// repeats its storage checks; on unmount it is only stopped.
			Intent it = new Intent("android.intent.action.RUN");
        	it.setClass(context, BackgroundService.class);
        	it.setAction("osboot");
        	context.stopService(it);
        	it.setClass(context, BackgroundService.class);
        	it.setAction("osboot");
    		context.startService(it);
		}else if(intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)){
			Intent it = new Intent("android.intent.action.RUN");
        	it.setClass(context, BackgroundService.class);
        	it.setAction("osboot");
        	context.stopService(it);
		}else if((context.getApplicationInfo().packageName +  "com.fh.xpush.toshowdialog").equals(intent.getAction())){
			
			// The dialog is rebuilt only when none exists or it belongs to another activity than
			// the current top one; the old one is dismissed first.
			if(	wait==null || 
				!wait.getContext().equals(AppActivityManager.getTopActivity())){

					if(wait!=null){
						wait.dismiss();
						wait = null;
					}
					wait = new ProgressDialog( AppActivityManager.getTopActivity()!=null? AppActivityManager.getTopActivity() : context );
					wait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					wait.setCancelable(false);
					wait.setMessage("请稍等...");
			}
			
			// It is shown only over a real top activity and never twice.
			if(AppActivityManager.getTopActivity()!=null && !wait.isShowing())
				wait.show();
			
		}else if((context.getApplicationInfo().packageName +  "com.fh.xpush.todismissdialog").equals(intent.getAction())){
			
			// An IllegalArgumentException from dismiss is swallowed, and the finally always clears
			// the field so the next show action builds a new dialog.
			if(wait!=null){
				try{
					wait.dismiss();
				}catch(IllegalArgumentException e){
					e.getMessage();
				}finally{
					wait = null;
				}
				
			}	
		}
		
	}
	
	/**
	 * Cancels the one notification this receiver posts, which always uses the logo drawable id as
	 * its notification id.
	 */
	public void cancelNotification(Bundle data , final Context context){
		String ns = Context.NOTIFICATION_SERVICE; 
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns); 
		mNotificationManager.cancel(R.drawable.xpush_logo);
		return;
	}

	
	/**
	 * For a docid of 0 or more, a document whose metainfo.xml exists and is non-empty is opened at
	 * once by rebroadcasting the open action with the same extras; a missing or empty one is
	 * deleted and nothing is shown.
	 */
	public void showNotification(Bundle data , final Context context){
		String ns = Context.NOTIFICATION_SERVICE; 
		Long docid = data.getLong("docid",-1);
		int maxid = data.getInt("maxid",-1);
		if(docid>-1){
			String dstPath = Global.getFileRootPath() + "xpush/docs/" + docid + "/metainfo.xml";
			File metaInfoFile = new File(dstPath);
			if(metaInfoFile!=null && metaInfoFile.exists() && metaInfoFile.length()>0 ){
				Intent newsintent = new Intent(context.getApplicationInfo().packageName +  "com.fh.xpush.openmessage");
				newsintent.replaceExtras(data);
				context.sendBroadcast(newsintent);
			}else{
				Services.docMng.deleteDoc(docid);
				return;
			}
			
		}else{
			
			// Otherwise a notification is posted under the fixed logo id, so each new one replaces
			// the previous one.
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns); 
			int icon = R.drawable.xpush_logo; 
			CharSequence tickerText = context.getString(R.string.NoticificationMessage); 
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, tickerText, when);
			
			// 通知栏显示所用到的layout布局  
            RemoteViews contentViews=new RemoteViews(context.getPackageName(),  
              R.layout.xpushnotification);  
      
            notification.contentView = contentViews;  
			
            Intent newsintent = new Intent(context.getApplicationInfo().packageName +  "com.fh.xpush.openmessage");
            // maxid is removed from the extras, so tapping the notification sends an open action
            // with maxid -1 and lands in the list branch of onReceive.
            if(maxid>-1)
            	data.remove("maxid");
            
            newsintent.replaceExtras(data);
			// 指定内容意图  
			PendingIntent contentIntent = PendingIntent.getBroadcast(context, maxid>-1?maxid:docid.intValue(),  
				newsintent, 0);
			
			notification.flags = 0x18000000 | Notification.FLAG_AUTO_CANCEL;
			notification.contentIntent = contentIntent;
			
			notification.ledOnMS = 5000; //闪光时间，毫秒
			notification.ledARGB = 1;
			// Globals are initialized on demand so the notification style setting can be read.
			if( Global.getOaSetInfo()==null )
				this.init(context);
			// Style setting: 0 gives vibration, 1 and any other number give sound; a non-numeric
			// value makes parseInt throw NumberFormatException.
			switch( Integer.parseInt( Global.getOaSetInfo().xpushNotificationStyle_) ){
			case 0:
				notification.defaults = Notification.DEFAULT_VIBRATE;
				break;
			case 1:
				notification.defaults = Notification.DEFAULT_SOUND;
				break;
			default:
				notification.defaults = Notification.DEFAULT_SOUND;
				break;
			}

			// With more than one stored message id the title shows the count, e.g. 3 ids put 3 in
			// the title; with one or none it uses the title from the extras.
			int[] list = Services.docMng.seleteMessageId();
			CharSequence title = "";
			if( list!=null && list.length > 1 ){
				title = "您有" + list.length + "条新消息";
			}else{
				 title = data.getCharSequence("title");
			}
			notification.setLatestEventInfo(context, title  , "", contentIntent);
			mNotificationManager.notify(R.drawable.xpush_logo, notification);
		}
		
		
	}
	
	
	/**
	 * Sets up event handling and global state; runs at boot and before the notification settings
	 * are read.
	 */
	private void init(Context context){
		
		Services.initEventHandle();

		Global g = Global.getGlobal();
		g.init(context, 0, true);
	}
	
	
	/**
	 * Builds docid, title and channel extras for each stored document and hands each to
	 * showNotification, so documents with metadata are rebroadcast for opening and the others are
	 * deleted.
	 */
	private void initNotification(Context context){
		List<DocInfo> list = Services.docMng.getDocInfoList(" ", -1);
		if(list!=null &&list.size()>0){
			for(Iterator<DocInfo> iterator = list.iterator();iterator.hasNext();){
			    DocInfo doc = iterator.next();
			    Bundle data = new Bundle();
			    data.putLong("docid", doc.docId);
			    data.putCharSequence("title", doc.title);
			    data.putCharSequence("channel", doc.channelId);
			    this.showNotification(data, context);
			}
		}else return;
	}
	
    /**
     * The handler polls on the main looper, first after 10 ms and then every 500 ms, until a top
     * activity exists that is not WelcomeActivity and no WelcomeActivity remains in the stack.
     */
    void openPage(final Context context){
		
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				if(AppActivityManager.getTopActivity() != null && !(AppActivityManager.getTopActivity() instanceof WelcomeActivity)){
					for(Activity acti : AppActivityManager.getActivitys()){
	        			if(acti instanceof WelcomeActivity){
	        				sendEmptyMessageDelayed(0, 500);
	        				return;
	        			}
	        		}
					
					
					// Brings the top activity's task to the front from a non-activity context,
					// which is why FLAG_ACTIVITY_NEW_TASK is added.
					Intent it = new Intent("android.intent.action.VIEW",null,AppActivityManager.getTopActivity(), AppActivityManager.getTopActivity().getClass());
        			it.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		        	it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        	context.startActivity(it);
		        	
		        	boolean tostart = true;
		        	
		        	// If a push list activity already exists, none is started; a centered toast
		        	// asks the user to go there when it is not on top.
		        	for(Activity wind : AppActivityManager.getActivitys()){
		        		if(wind instanceof PushMessageListActivity){
		        			tostart = false;
		        			if(!(AppActivityManager.getTopActivity() instanceof PushMessageListActivity)){
		        				Toast toast = Toast.makeText(context, "请进入“消息推送”页面查看！", Toast.LENGTH_LONG);
		        				toast.setGravity(Gravity.CENTER, 0, 0);
		    					toast.show();
		        			}
		        			break;
		        		}
		        	}
		        	
		        	// Otherwise a PushMessageListActivity is started as host, unless
		        	// istoConsumerList has already posted the specified app's own push list page.
		        	if(tostart && !istoConsumerList(true, AppActivityManager.getTopActivity())){ //打开一个空推送列表面 需要一个面做宿主
		        		
		        		Intent intent = new Intent(AppActivityManager.getTopActivity(), PushMessageListActivity.class);  
		        		AppActivityManager.getTopActivity().startActivity(intent); 
		        	}
		        				

				}else{
					sendEmptyMessageDelayed(0, 500);
					return;
				}
			}
		};
		handler.sendEmptyMessageDelayed(0, 10);
		
	}
    
    void openPage(final int pageid, String cookie){
		
		// The lookup gives the app id at index 0 and the page markup at index 1; nothing happens
		// when it is null or no activity is on top.
		String[] result = Services.docMng.seleteMessage(pageid);
		if(result!=null && AppActivityManager.getTopActivity()!=null){
			OpenPageEvent arg0 = new OpenPageEvent();
			arg0.appId = result[0];
			arg0.xhtml_ = result[1];
			arg0.isNewWindow_ = false;
			arg0.target_ = 1;
			// The page event is posted only for an installed app; for a missing one isHasApp also
			// unsubscribes it before the toast.
			if(this.isHasApp(arg0.appId, AppActivityManager.getTopActivity()))
			 	EventManager.getInstance().postEvent(0, arg0, AppActivityManager.getTopActivity());
			else
				Toast.makeText(AppActivityManager.getTopActivity(), "应用不存在", Toast.LENGTH_LONG).show();
			// BaseActivity is brought forward in either case.
			Intent it = new Intent("android.intent.action.VIEW", null, AppActivityManager.getTopActivity(), BaseActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 	AppActivityManager.getTopActivity().startActivity(it);
		 	
		 	// The stored message is deleted on a worker thread once the page has been requested.
		 	new Thread( new Runnable(){
				public void run(){
					Services.docMng.deleteMessage(pageid);
					return;
				}
			}).start();
		}
	 	
	 	return;
	}
    
    /**
     * A null or blank id gives false; ids match ignoring case; an unmatched id is
     * auto-unsubscribed through WizardSubscribePage before false is returned.
     */
    boolean isHasApp(String appid, Context context){
    	ArrayList<WidgetItem> liststr = new ArrayList<WidgetItem>();
    	ArrayList<WidgetItem> installedAppList = SrvManager.getLocalServiceList();
		if(appid==null || appid.trim().length()==0)
			return false;
		for(int i=0; i<installedAppList.size(); i++){
			if(appid.equalsIgnoreCase(installedAppList.get(i).id))
				return true;
		}

		WizardSubscribePage wizard = new WizardSubscribePage(AppActivityManager.getTopActivity());
		wizard.aotoUnSubscribes(AppActivityManager.getTopActivity(), appid);
		return false;
	}   
	
	/**
	 * Returns true only when openlist is true and an installed app with a push list is the
	 * specified app; a null or empty installed list gives false.
	 */
	boolean istoConsumerList(boolean openlist, final Context context){
		
		ArrayList<WidgetItem> liststr = new ArrayList<WidgetItem>();
		ArrayList<WidgetItem> installedAppList = SrvManager.getLocalServiceList();
		if(installedAppList==null)
			return false;
		int count=installedAppList.size();
		if(installedAppList!=null && installedAppList.size()!=0 ){
			for(int i=0;i<count;i++){
				// Only apps with a push list url take part.
				if(installedAppList.get(i).pushlistUrl != null){
					final String appid = installedAppList.get(i).id;
					WinManagerModule wmg = (WinManagerModule) EventManager.getInstance().getModule((short)0);
					int winSize = -1;
					if(wmg!=null){
						winSize = wmg.getWindowsCount();
					}
					// Walks windows from last to first and each window's pages from last to first,
					// closing the newest push list page of this app in each window with a
					// script:close link; with no window module, winSize stays -1 and the loop is
					// skipped.
					for(int z=winSize-1; z>=0; z-- ){
						Window win1 = wmg.getWindows().get(z);
						if(win1!=null){
							for(int j=win1.getHtmlPages().size()-1; j>=0; j-- ){
								HtmlPage hp = win1.getHtmlPages().get(j);
								if( appid.equals(hp.appid_) && "pushlist".equals(hp.pageType_)){
									AttributeLink attr = new AttributeLink("script:close", (short)1);
									hp.handleLinkOpen(attr, null, false, AppActivityManager.getTopActivity());
									break;
								}
							}
						}
					}
					// For the specified app the push list file is read into an OpenPageEvent of
					// type pushlist, posted to the top activity, and the scan stops.
					if(openlist && appid.equals(Global.getGlobal().specifiedAppid_)){
						OpenPageEvent arg0 = new OpenPageEvent();
						arg0.appId = installedAppList.get(i).id;
						arg0.xhtml_ = FileUtil.readTxtFile(installedAppList.get(i).pushlistUrl, new HashMap<String, String>(), context);
						arg0.isNewWindow_ = false;
						arg0.target_ = 1;
						arg0.winType_ = "pushlist";
						EventManager.getInstance().postEvent(0,arg0,AppActivityManager.getTopActivity()); 
						return true;
					
					}
				}
			}
		}else
			return false;
		
		
		return false;
	}
    
}
