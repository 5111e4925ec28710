/*
 * Tracks the app's open activities in two static lists and runs app startup, preload installation
 * and full shutdown. initAppData(Context, int) must run first: it sets the shared EventManager and
 * Global, loads or reloads Global, and makes sure the activity lists exist. Activities are
 * appended to actiList_ in launch order, so index 0 is the home screen and the last entry is the
 * top one; quick-entry screens go to swActiList_. installPreload lists the app folders under the
 * assets' "preload" folder, reads both config.xml copies through getServiceInfo, and installs with
 * the recursive copyAllDirectory. exitExMobi tears down push, APN, database, events, activities
 * and Rhino before ending the process.
 */
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.logic.SrvManager;
import com.welmerex.gaea.client.core.mng.DataBaseManager;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.ApnAdapter;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.WidgetItem;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.SubscribeInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * @category 应用活动管理类
 * 用于初始化App, 初始化相应数据
 * 总管Activity
 * 处理启动网页和Activity的参数信息
 *
 */
public class AppActivityManager {
	/**
     * 欢迎页进入
     */
	public static final int WELCOMESTART = 1;
    /**
     * 主页进入
     */
    public static final int DESKTOPSTART = 2;
    /**
     * 基础模块进入, 比如选择界面
     */
    public static final int BASESTART = 3;
    public static final int USERDESKTOPSTART = 4;
    
    /**
     * Null until initAppData(Context, int) runs, so getEventManager returns null before that call.
     */
    private static EventManager eventManager_ = null;
    /**
     * Same lifecycle as eventManager_; getGlobalInfo returns null before initialisation.
     */
    private static Global globalInfo_ = null;

    /**
     * Launch-ordered stack: index 0 is treated as home and the last index as the top activity.
     */
    private static ArrayList<Activity> actiList_ = null;
    /**
     * Quick-entry activities; unlike actiList_, this list is replaced by an empty one on every
     * initAppData call.
     */
    private static ArrayList<Activity> swActiList_ = null;
    
    /**
     * 初始化App
     */
    public static void initAppData(Context context, int screenHeight) {
    	eventManager_ = EventManager.getInstance();
        // 初始化全局信息
        globalInfo_ = Global.getGlobal();
        globalInfo_.checkAndCreateFiles();
        
        // Global.isInited picks a reload of existing state over a first-time init with the screen
        // height.
        if (Global.isInited) {
            globalInfo_.reLoad(context);
        } else {
            globalInfo_.init(context, screenHeight,false);
        }
        // Runs after Global has been loaded or reloaded.
        eventManager_.init(context);
        
        // 初始化ActivityManager, 
        if (actiList_ == null) {
            // An existing list is kept, so activities registered before a re-initialisation stay
            // tracked.
            actiList_ = new ArrayList<Activity>(0);
        }
        swActiList_ = new ArrayList<Activity>(0);
        
        ViewMeasure.init(context);
    }
    
    /**
     * Returns installPreload's result: false means the preload asset listing failed or an app copy
     * failed.
     */
    public static boolean initAppData(Context context) {
    	// 初始化预安装应用
    	boolean isEnough = installPreload(context);
    	
    	return isEnough;
    }
    
    public static EventManager getEventManager() {
    	return eventManager_;
    }
    
    public static Global getGlobalInfo() {
        return globalInfo_;
    }

    /**
     * 添加启动的Activity窗口
     * @param activity
     */
    public static void addActivity(Activity activity) {
        // Null activities are ignored; the list is created lazily if initAppData has not run.
        if (activity != null) {
            if (actiList_ == null) {
            	actiList_ = new ArrayList<Activity>(0);
            }

            actiList_.add(activity);
        }
    }

    /**
     * 删除Activity
     * @param actId
     */
    public static void removeActivity(int actId) {
        if (actiList_ == null || actiList_.size() == 0) {
            return;
        }
        
        // Only drops the list entry and does not finish the activity; an index at or past the size
        // is ignored.
        if (actId < actiList_.size()) {
            actiList_.remove(actId);
        }
    }
    
    /**
     * Requires actiList_ to exist; the entry is removed first, then the activity is finished
     * unless it already is.
     */
    public static void removeActivity(Activity activity) {
        actiList_.remove(activity);
        if (!activity.isFinishing()) {
        	activity.finish();
        }
    }
    
    /**
     * 删除所有Activity
     * 逆序遍历列表，逐个强制关闭窗口
     */
    public static void removeAllActivity() {
        // Walking from the end keeps the lower indices valid while removeActivity shrinks the
        // list: with size 3 it removes indexes 2, 1, then 0.
        if (actiList_ != null && actiList_.size() != 0) {
            //遍历列表
            for (int i = actiList_.size()-1; i >= 0; i--) {
                //关闭窗口
            	removeActivity(actiList_.get(i));
            }
        }
    }
    
    /**
     * 获取主页Activity
     * @return
     */
    public static Activity getHomeActivity() {
    	if (actiList_ == null || actiList_.size() == 0)
    		return null;
    	
    	// The first registered activity is the home screen.
    	return actiList_.get(0);
    }
    
    /**
     * 返回主页操作
     * 按进入顺序记录，
     * 逆序遍历列表，逐个强制关闭窗口，直到第一个
     */
    public static void goHome() {
        // The loop stops before index 0 so home stays open; with size 4 it finishes 3, 2 and 1.
        // Entries are finished but left in the list.
        if (actiList_ != null && actiList_.size() > 0) {
            //遍历列表
            for (int i = actiList_.size()-1; i > 0; i--) {
                //关闭窗口
                actiList_.get(i).finish();
            }
        }
        // 关闭所有一级页面
        if (swActiList_ != null && swActiList_.size() > 0) {
            // Every quick-entry activity is finished, but the list entries are kept.
            for (int i = swActiList_.size() - 1; i >= 0; i--) {
                swActiList_.get(i).finish();
            }
        }
    }
    
    /**
     * 结束App
     * 逆序遍历列表，逐个强制关闭窗口
     */
    public static void doExit() {
        // Finishes every activity including home, without removing any list entries.
        if (actiList_ != null && actiList_.size() > 0) {
            //遍历列表
            for (int i = actiList_.size()-1; i >= 0; i--) {
                //关闭窗口
                actiList_.get(i).finish();
            }
        }
        
    }
    
    /**
     * 清除Activity历史记录
     */
    public static void clearActivity() {
        // Drops the references only; no activity is finished here.
        if (actiList_ != null && actiList_.size() != 0) {
            //清除列表
            actiList_.clear();
        }
    }
    
    /**
     * 获取最上面的Activity
     * @return
     */
    public static Activity getTopActivity() {
    	if (actiList_ == null || actiList_.size() == 0)
    		return null;
    	
    	return actiList_.get(actiList_.size()-1);
    }
    
    /**
     * 获取上一个Activity
     * @return
     */
    public static Activity getLastActivity() {
    	// Needs at least two entries; with size 3 it returns index 1, the one under the top.
    	if (actiList_ == null || actiList_.size() <= 1)
    		return null;
    	
    	return actiList_.get(actiList_.size()-2);
    }
    
    /**
     * 返回任务列表
     * @return
     */
    public static ArrayList<Activity> getActivitys() {
        // Returns the live list itself, so callers' changes affect this manager's state.
        return actiList_;
    }
    
    public static void addSwActivity(Activity activtiy) {
    	if (activtiy != null) {
    		if (swActiList_ == null)
    			swActiList_ = new ArrayList<Activity>(0);
    		swActiList_.add(activtiy);
    	}
    }
    
    /**
     * 删除所有快速进入Activity
     * 逆序遍历列表，逐个强制关闭窗口
     */
    public static void removeAllSwActivity() {
        if (swActiList_ != null && swActiList_.size() != 0) {
            //遍历列表
            for (int i = swActiList_.size()-1; i >= 0; i--) {
                //关闭窗口
            	Activity act = swActiList_.get(i);
            	// Backward iteration keeps the remaining lower indices valid after each removal.
            	swActiList_.remove(act);
        		if (!act.isFinishing()) {
    				act.finish();
        		}
            }
        }
    }
    
    /**
     * 初始化预装应用
     */
    public static boolean installPreload(Context context) {
    	String[] files = null;
       	try {
       		files= context.getAssets().list("preload");
       	} catch (IOException ex) {
       		Log.e("AppActivityManager installPreload 1:"+ex.getMessage());
       		// A failed listing aborts before any copying and reports failure.
       		return false;
       	}
       	boolean res = true;
       	
       	int sz = files.length;
       	for (int i=0; i<sz; ++i) {
       		// 取每个文件夹
       		String dir = files[i];
       		// Each asset folder under "preload" maps to a folder of the same name under "apps" in
       		// the file root.
       		String rootPath = Global.getFileRootPath() + "apps" + "/" + dir;
       		File file = new File(rootPath);
       		// An installed folder is compared by config.xml version; a missing folder is copied
       		// outright.
       		if (file.exists()) {
       			// 获取侧边栏中相应项的info
       			WidgetItem iInfo = getServiceInfo(rootPath + "/config.xml",context);
       			// 获取预装应用中相应项的info
       			WidgetItem pInfo = getServiceInfo("preload/"+dir+"/config.xml",context);
       			
       			// Nothing is copied when the preload config is unreadable, or when the installed
       			// config has no version.
       			if (iInfo != null && pInfo != null && iInfo.srvVersion != null) {
       				// Versions are compared part by part between the dots, numerically where both
       				// parts are numbers, so only a preload version newer than the installed one
       				// triggers the overwrite.
       				if (Utils.compareVersion(iInfo.srvVersion, pInfo.srvVersion) < 0) {
       					// 如果预装的版本高，覆盖安装
       	       			String path = "preload/"+dir;
       	       			// Copies over the existing files, e.g. installed 1.0 with preload 1.1
       	       			// gives a compare result below zero and a reinstall.
       	       			res = copyAllDirectory(context, path, rootPath);
       	       			if (res == false) {
   	       					// 复制失败，删除config.xml
   	       					String cp = rootPath + "/config.xml";
   	       					// With its config.xml gone, the folder is read as having no installed
   	       					// info on the next run, so the new-app branch copies it again.
   	       					FileUtil.DeleteFile(cp);
   	       					// 返回false
   	       					Log.i("error when copying files");
	       	       			res = false;
	       	       			// The first failure stops the loop; apps copied earlier keep their
	       	       			// files.
	       	       			break;
       	       			}
       				}
       			} else if (iInfo == null && pInfo != null) {
       				// 新应用，直接安装
       	   			String path = "preload/"+dir;
       	   			res = copyAllDirectory(context, path, rootPath);
       	   			if (res == false) {
       					// 复制失败，删除config.xml
       					String cp = rootPath + "/config.xml";
       					FileUtil.DeleteFile(cp);
       					// 返回false
       					Log.i("error when copying files");
       	       			res = false;
       	       			break;
       	   			}
	       		}
       		} else {
       			// 不存在，直接安装
  	   			String path = "preload/"+dir;
  	   			res = copyAllDirectory(context, path, rootPath);
  	   			if (res == false) {
					// 复制失败，删除config.xml
					String cp = rootPath + "/config.xml";
					FileUtil.DeleteFile(cp);
					// 返回false
					Log.i("error when copying files");
	       			res = false;
	       			break;
  	   			}
       		}
       	}
       	
       	// True when every needed copy succeeded, including when "preload" holds no entries.
       	return res;
    }
    
    /**
     * Copies the bundled CaptureActivity.apk from assets into the wrapper folder once; an existing
     * target file is left untouched.
     */
    public static void initWrapper(Context context) {

		InputStream in;
		String inWrapperPath = "wrapper/CaptureActivity.apk";
		
		String outWrapperPath = Global.getFileRootPath_() + "wrapper" + "/" +  "CaptureActivity.apk";
		
		
		
        try {
        	 in = context.getAssets().open(inWrapperPath);
             
        } catch (Exception e) {
           
        	 Log.e("init wrapper error because assets wrapper");
 			 return;
        }
        
        try {
        	File outFile = new File(outWrapperPath);
            if (outFile.exists()) {
            	return;
            }
        	 
        	outFile = FileUtil.createFile(outWrapperPath);
        	
            OutputStream out = new FileOutputStream(outFile); 
            // Copies in 4096-byte chunks until read returns no more bytes.
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            buf = null;
        	
        } catch (Exception e) {
			
			Log.e("init wrapper error because copy error");
			// Deleting the partial file lets a later call retry instead of seeing it as already
			// present.
			FileUtil.DeleteFile(outWrapperPath);
			return;
		} 
		
	}
    
    private static void copyInstalledApp(Context context) {
    	// Moves the internal files folder to external storage, but only when it contains an "apps"
    	// folder.
    	String oldroot = context.getFilesDir()+ System.getProperty("file.separator");
    	File oldfile = new File(oldroot);
    	if (oldfile.exists() && oldfile.isDirectory()) {
    		String apps = oldroot + "apps/";
    		File app = new File(apps);
    		if (app.exists() && app.isDirectory()) {
    			// copy到sdcard上
    			String mSdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    			// Called before AppConstant.projectName is read on the next line.
    			AppConstant.getProjectPackage(context);
    			String newroot = mSdCardPath + System.getProperty("file.separator") + AppConstant.projectName + "/";
    			FileUtil.copyAllDirectory(oldroot, newroot, context);
    			FileUtil.deleteFolder(oldfile);
    		}
    	}
    }
    
    /**
     * Recurses over an asset path: a non-empty listing means a folder, which is created and each
     * child copied; an empty listing or a listing error means a file. For example "preload/x" with
     * config.xml creates rootPath, then recurses into "preload/x/config.xml", whose listing is
     * empty, so it is copied as a file. The first failed child returns false.
     */
    public static boolean copyAllDirectory(Context context, String path, String rootPath) {
    	boolean res = false;
    	String[] appfiles = null;
    	try {
    		appfiles= context.getAssets().list(path);
        } catch (IOException ex) {
        	appfiles = null;
        	Log.e(" error when get file list:"+ex.getMessage());
        }
    	if (appfiles != null && appfiles.length != 0) {
    		// 目录
    		// 创建目录
    		File fi = new File(rootPath+"/");
    		if(!fi.exists()){
				fi.mkdirs();
			}
    		int sz = appfiles.length;
    		for (int i=0; i<sz; ++i) {
    			// 取子目录
    			String subdir = appfiles[i];
    			String subPath = path + "/" + subdir;
    			String subRootPath = rootPath + "/" + subdir;
    			res = copyAllDirectory(context, subPath, subRootPath);
    			if (res == false) {
    				return false;
    			}
    		}
    	} else {

    		
    		// 文件
    		try {
    			
    			File outFile = new File(rootPath);
    			if (!outFile.exists()) {
    				outFile = FileUtil.createFile(rootPath);
    			}
    			
    			// 不是目录才更新
    			if (!outFile.isDirectory()) {
    		        InputStream in;
    		        try {
    		        	 in = context.getAssets().open(path);
    		        } catch (Exception e) {
    		          // An asset that cannot be opened fails the copy without logging.
    		          return false;
    		        }
    		        OutputStream out = new FileOutputStream(outFile); 
    		        byte[] buf = new byte[4096];
    		        int len;
    		        while ((len = in.read(buf)) > 0) {
    		            out.write(buf, 0, len);
    		        }
    		        in.close();
    		        out.close();
    		        buf = null;
    			}
    			res = true;
    		} catch (Exception e) {
				Log.e("error when copying files:"+path+"  "+e.getMessage());
				res = false;
    		} 
    	}
    	return res;
    }
    
    /**
     * 退出程序
     */
    public static void exitExMobi(Context context) {
    	// Shutdown steps: clear the push cookie, restore APNs, close the database, notify the
    	// event manager, then finish both activity lists.
    	com.welmerex.xpush.manager.Services.docMng.deletePushCookie();
        
        //解除APN
    	ApnAdapter.restoreAllApn(context);
    	
    	//关数据库
    	DataBaseManager.getInstance().closeDb();
    	
        EventManager eventManager = EventManager.getInstance();
        // 退出通知
        eventManager.exit(context);
        
        //清除所有Activity
      	removeAllActivity();
      	
      	// 清除所有二级界面
      	removeAllSwActivity();
      	
      	// 关闭rhino
    	try {
    		// Rhino's Context.exit throws when the current thread has no entered context; that
    		// exception is ignored.
    		org.mozilla.javascript.Context.exit();
    	} catch(Exception e) {
    		
    	}
    	
      	//是否启动服务
      List<SubscribeInfo> hassub = com.welmerex.xpush.manager.Services.channelMng.getSubscribedChannels();
      // When no push channels are subscribed (null or empty list), Utils.IsPushServerStartting is
      // called with true.
      if(hassub == null || hassub.size() <= 0){
  	  Utils.IsPushServerStartting(context,true);
      }
       //强制结束程序
        android.os.Process.killProcess(android.os.Process.myPid());
      
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        am.restartPackage(context.getPackageName());
        
        System.exit(0);

    }
    
    // 根据软件名取软件信息
    private static WidgetItem getServiceInfo(String path, Context context) {
    	// Used with an absolute installed path and with an asset-relative preload path; returns
    	// null for empty content or an XML parse failure.
    	WidgetItem srvInfo = null;
    	
    	String serviceXml = FileUtil.getFileInputString(path,context);
		if (serviceXml == null || serviceXml.length() <= 0) {// 获取文件内容失败

		} else {// 获取文件内容成功
			DomElement root = DomParser.parseXmlText(serviceXml);
			if (root == null) {
				return srvInfo;
			}

			srvInfo = SrvManager.getServiceInfoFromXml(root, false);
			// Released only after SrvManager has built the WidgetItem from it.
			root.release();
		}
    	
    	return srvInfo;
    }
}
