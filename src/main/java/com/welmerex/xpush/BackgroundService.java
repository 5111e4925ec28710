/*
 * Keeps the push client running as a started service: on creation it takes a partial wake lock,
 * publishes its context into the shared Services holder, then checks the database and the storage
 * card and either starts subscription setup or stops itself. On destruction it releases the lock,
 * cancels pending requests and starts itself again while channels remain subscribed, unless it
 * stopped on purpose.
 */
package com.welmerex.xpush;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.welmerex.xpush.framework.store.Database;
import com.welmerex.xpush.manager.ConfigMng;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.ui.WizardSubscribePage;
import com.welmerex.xpush.valueobj.SubscribeInfo;

import java.util.List;

public class BackgroundService extends Service {
	/**
	 * Public and static; assigned in onCreate before init copies it into Services.context.
	 */
	public static Context context=null;
	private static final String TAG="xpush";
	/**
	 * Acquired in onCreate and held for the service's whole life; onDestroy releases it and clears
	 * the field.
	 */
	PowerManager.WakeLock wakeLock = null;
	private boolean isstartpush=false;
	/**
	 * Set when onCreate stops the service for missing storage, so onDestroy skips its
	 * self-restart.
	 */
	private boolean stoppedSelf=false;
	/**
	 * Gives a bound client the service instance, though onBind here returns null, so binding hands
	 * out no binder.
	 */
	public class LocalBinder extends Binder {
         public  BackgroundService getService() {
              return BackgroundService.this;
          }
     }
	
    @Override
    public void onCreate() {
        // A failure to get the wake lock is only logged; startup continues without it.
        try{
    	    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    	    if(pm!=null)
    	    	wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, BackgroundService.class.getName());
    	    if(wakeLock!=null)
    	    	wakeLock.acquire();
        }catch(Exception ex){
        	Log.e(TAG, "LocalService_onCreate_Exception " + ex.getMessage());
        }
    	// Must come before init, which copies this field into Services.context and builds
    	// ConfigMng from it.
    	context=this;
        init();

    	
    	super.onCreate();
        Database db = new Database();
        
        // With no usable database, or later no storage card, the service shows a long toast, sets
        // stoppedSelf and stops itself; only when both checks pass does subscription setup run.
        if(!db.avaible()){
        	Toast toast = Toast.makeText(context, "不能创建数据文件，服务将退出!", Toast.LENGTH_LONG);
        	toast.show();
        	stoppedSelf=true;
        	stopSelf();
        }else if(Services.envMng.isSdcardAvaible()){
        	new WizardSubscribePage(context).init(null, false);
        }else{
        	Toast toast = Toast.makeText(context, "不能访问存储卡，服务将退出!", Toast.LENGTH_LONG);
        	toast.show();
        	stoppedSelf=true;
        	stopSelf();
        }
        
    }
    
    void init(){
    	Log.i(TAG, "============> BackgroundService.onCreate");
    	Services.context = context;
        Services.configMng = new ConfigMng(context);
        Services.initEventHandle();
    }
    
	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		
		Log.i(TAG, "============> BackgroundService.onBind");
		// Returning null means clients that bind receive no binder.
		return null;
	}

	@Override
    public boolean onUnbind(Intent intent) {
		
		Log.i(TAG, "============> BackgroundService.onUnbind");
		// False tells the system not to call onRebind for later binds.
		return false;
	}
	
    @Override
    public void onRebind(Intent intent) {
		
    	Log.i(TAG, "============> BackgroundService.onRebind");
	}
	
	@Override
	public void onDestroy() {
		
		Log.i(TAG, "============> BackgroundService.onDestroy");
		super.onDestroy();

		if(wakeLock!=null){
			wakeLock.release();
			wakeLock = null;
		}

		// Pending requests in the shared request manager are abandoned along with the service.
		Services.ajaxMng.cancelAll();
		
		Log.i(TAG, "======EventBroadcastReceiver======> com.welmerex.xpush.repeating111");

		// Scans up to 100 running services for this class running in the package's ":remote"
		// process; a match means another instance is still alive.
		boolean isrun = false;
		ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(100);
        int services = runningService.size();
        for (int i = 0; i < services; i++) {
        	ActivityManager.RunningServiceInfo info = runningService.get(i);
        	if (info.service.toString().indexOf("com.welmerex.xpush.BackgroundService")>0&&
        			(context.getApplicationInfo().packageName +":remote").equals(info.process)) {
        		isrun=true;
            }
        }
        
		// Restarts itself with the osboot action only when no live instance was found, it did not
		// stop on purpose, and at least one channel is subscribed.
		if(!isrun && !stoppedSelf){
			List<SubscribeInfo> hassub = Services.channelMng.getSubscribedChannels();
			if(hassub!=null && hassub.size()>0){
				Log.i(TAG, "======EventBroadcastReceiver======> com.welmerex.xpush.repeating");
				Intent it = new Intent("android.intent.action.RUN");
	        	it.setClass(context, BackgroundService.class);
	        	it.setAction("osboot");
	        	context.startService(it);
			}
		}
		
	}


}
