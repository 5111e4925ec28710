/*
 * Singleton that tracks downloads in two lists, one in progress and one finished, and fills the
 * finished list from the files in the download folder when the class initialises.
 * processTransactionInfoEvent receives progress reports, posts them to Utils.openPageHander, and
 * there updates, creates or moves entries. Changes to the lists call onNewTask on each weakly held
 * TaskObserver, and progress calls onUpdateProgress. The menu methods look up finished entries by
 * their list position, and they open, delete or locate the matching file.
 */
package com.welmerex.gaea.client.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.InterruptEvent;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DownLoadInfoManager {

	private Context context_;
	/**
	 * processRemovefileAndTask sets this together with deletedTransId_, and the pair stops
	 * processTransactionInfoEvent from creating a new entry for that transfer.
	 */
	public boolean deleteflag = false;
	private int deletedTransId_ = -1;
	/**
	 * openFile, processRemovefileAndTask and getFileNameIfFileExist build paths from this, while
	 * menuDelTaskAndFile, getFilePath and loadData resolve the folder through
	 * Utils.getFileFullPath.
	 */
	public static final String filePath = Global.getFileRootPath()+ "data/download" + "/";
	/**
	 * In getCount, getItem, getDownLoadInfos, add and remove, any type other than DOWN_LOADING
	 * selects the finished list.
	 */
	public static final int DOWN_LOADING = 0;
	public static final int DOWN_LOADED = 1;

	// 单例
	private static DownLoadInfoManager downloadManager = new DownLoadInfoManager();

	/**
	 * Static fields initialise in textual order, so this assignment runs after the singleton's
	 * constructor has advanced the counter in loadData. It resets the counter to 0, and later
	 * getId calls reuse the ids given to the loaded files.
	 */
	private static int id_ = 0;	

	/**
	 * The in-progress list is kept in arrival order, and the finished list is kept newest first.
	 */
	public ArrayList<DownLoadInfo> downLoading = new ArrayList<DownLoadInfo>(0);
	private ArrayList<DownLoadInfo> downLoaded = new ArrayList<DownLoadInfo>(0);
	private ArrayList<WeakReference<DownLoadManagerActivity.TaskObserver>> mObservers = new ArrayList<WeakReference<DownLoadManagerActivity.TaskObserver>>();

	/**
	 * The constructor runs during class initialisation, so the finished list is already loaded
	 * when getInstance first returns.
	 */
	private DownLoadInfoManager() {
		loadData();
	}
	
	public final static DownLoadInfoManager getInstance() {
		return downloadManager;
	}

	public int getCount(int type) {
		return type == DOWN_LOADING ? downLoading.size() : downLoaded.size();
	}

	/**
	 * An out-of-range location throws from ArrayList.get.
	 */
	public DownLoadInfo getItem(int type, int location) {
		return type == DOWN_LOADING ? downLoading.get(location) : downLoaded
				.get(location);
	}
	
	/**
	 * Returns the live list, so changes made through it send no notification.
	 */
	public ArrayList<DownLoadInfo> getDownLoadInfos(int type) {
		return type == DOWN_LOADING ? downLoading : downLoaded;
	}

	public void add(int type, DownLoadInfo downloadInfo) {
		downloadInfo.type = type;
		// An entry with the same fileName is replaced: adding a.zip while an a.zip entry is at
		// index 2 removes that entry and appends the new one at the end.
		if (type == DOWN_LOADING) {
		    int size = downLoading.size();
		    for (int i = 0; i < size; i++) {
		        DownLoadInfo info = downLoading.get(i);
                if (info.fileName.equals(downloadInfo.fileName)) {
                    downLoading.remove(i);
                    break;
                }
            }
            downLoading.add(downloadInfo);
        } else {
        	// Finished entries get a timestamp and are inserted at index 0, so the newest comes
        	// first.
        	downloadInfo.updateTime = Utils.getFmtDateTime("%d-%02d-%02d %02d:%02d:%02d");
			downLoaded.add(0, downloadInfo);
        }
		notifyObservers();
	}

	public void remove(int type, DownLoadInfo downloadInfo) {
		if (type == DOWN_LOADING) {
			downLoading.remove(downloadInfo);
		} else {
			downLoaded.remove(downloadInfo);
		}
		// Observers are notified even when the entry was not found.
		notifyObservers();
	}

	public void addObserver(DownLoadManagerActivity.TaskObserver observer) {
		WeakReference<DownLoadManagerActivity.TaskObserver> obs = new WeakReference<DownLoadManagerActivity.TaskObserver>(
				observer);
		mObservers.add(obs);
	}

	public void removeAllObserver() {
		if (mObservers != null) {
			mObservers.clear();
		}
	}
	
	/**
	 * Clears the list without notifying observers.
	 */
	public void removeAllDownLoading() {
        if (downLoading != null) {
            downLoading.clear();
        }
    }

	public void notifyObservers() {
		final ArrayList<WeakReference<DownLoadManagerActivity.TaskObserver>> observers = mObservers;
		// Iterates backwards so that removing a cleared reference does not skip the next one.
		for (int i = observers.size() - 1; i >= 0; i--) {
			final WeakReference<DownLoadManagerActivity.TaskObserver> weak = observers.get(i);
			final DownLoadManagerActivity.TaskObserver obs = weak.get();
			if (obs != null) {
				obs.onNewTask();
			} else {
				// 清除无效的监听器
				observers.remove(i);
			}
		}
	}

	public void fireUpdateEvent(DownLoadInfo task) {
		final ArrayList<WeakReference<DownLoadManagerActivity.TaskObserver>> observers = mObservers;
		for (int i = observers.size() - 1; i >= 0; i--) {
			final WeakReference<DownLoadManagerActivity.TaskObserver> weak = observers.get(i);
			final DownLoadManagerActivity.TaskObserver obs = weak.get();
			if (obs != null) {
				obs.onUpdateProgress(task);
			} else {
				observers.remove(i);
			}
		}
	}

	public void processTransactionInfoEvent(final int TransId, final String filename,
			final long currentBytes_, final long totalBytes_, final String fileUrl) {
		// The work runs on the handler's thread, so the lists are changed there rather than on the
		// caller's thread.
		Utils.openPageHander.post(new Runnable() {
			
			@Override
			public void run() {
				int flag = 1; // 0 是更新信息 1 是添加信息 2 是从下载中移到下载好
                int len = downloadManager.getCount(DOWN_LOADING);
                for (int index = len - 1; index >= 0; index--) {
                    DownLoadInfo info = downloadManager.getItem(DOWN_LOADING, index);
    
                    if (info.transId_ == TransId) {
                        // The break leaves flag at 1, so the block below still builds an entry
                        // from the arguments, and add then replaces any in-progress entry with the
                        // same fileName.
                        if(info.totalSize == 0 && totalBytes_ > 0){    // 总长度尚未记录时先记录总长度
                            info.totalSize = totalBytes_;
                            break;
                        }
                        // With totalSize 1000 and a report of 700, currentSize becomes 700, flag
                        // becomes 0 and observers get onUpdateProgress. A report of 1000 takes the
                        // move branch instead.
                        if (info.currentSize < info.totalSize) {
                            flag = 0;
                            info.currentSize = currentBytes_;
                            // Reaching the total exactly moves the entry to the finished list and
                            // calls downloadedClick when context_ is a
                            // DownLoadManagerActivity.
                            if (info.currentSize == info.totalSize) {
                                flag = 2;
                                downloadManager.remove(DOWN_LOADING, info);
                                downloadManager.add(DOWN_LOADED, info);
                                if (context_ instanceof DownLoadManagerActivity) {
                                    ((DownLoadManagerActivity)context_).downloadedClick();
                                }
                                break;
                            } else {
                                DownLoadInfoManager.getInstance().fireUpdateEvent(info);
                            }
                        }
                    }
                }
                
                // A new entry is created only when no existing transfer was updated and the transfer
                // is not the one last removed by processRemovefileAndTask.
                if(flag > 0 && !(deleteflag && TransId == deletedTransId_)){
                    // Flag 2 means the entry has already moved, so only flag 1 builds a new entry.
                    if (1 == flag) {
                        DownLoadInfo info = new DownLoadInfo();
                        info.transId_ = TransId;
                        
                        if(filename != null){
                            info.fileName = filename;
                        }
                        info.totalSize = totalBytes_;
                        info.currentSize = currentBytes_;
                        info.url = fileUrl;
                        
                        // Equal counts, including 0 and 0, send the new entry straight to the
                        // finished list.
                        if(info.totalSize == info.currentSize){
                            downloadManager.add(DOWN_LOADED, info);
                            if (context_ instanceof DownLoadManagerActivity) {
                                ((DownLoadManagerActivity)context_).downloadedClick();
                            }
                        }else{
                            downloadManager.add(DOWN_LOADING, info);
                        }
                    }
                }
			}
		});
	}

	/**
	 * 菜单操作-打开
	 */
	public void menuOpenFile(int itemId) {
		// itemId is a position in the finished list, not a transfer id.
		DownLoadInfo task = downloadManager.getItem(DownLoadInfoManager.DOWN_LOADED, itemId);
		openFile(task.fileName);
	}

	/**
	 * 菜单操作-删除任务
	 * 
	 * @param type
	 *            任务类型
	 * @param itemId
	 *            任务索引
	 */
	public void menuDeleteTask(int type, int itemId) {
		// Only the list entry is dropped; the file on disk stays.
		if (DOWN_LOADED == type) {
			DownLoadInfo task = downloadManager.getItem(DownLoadInfoManager.DOWN_LOADED, itemId);
			downloadManager.remove(DOWN_LOADED, task);
		} else {
			DownLoadInfo task = downloadManager.getItem(DownLoadInfoManager.DOWN_LOADING, itemId);
			downloadManager.remove(DOWN_LOADING, task);
		}

	}

	/**
	 * 下载管理菜单操作-删除缓存文件和下载任务
	 */
	public void menuDelTaskAndFile(int itemId) {
		DownLoadInfo task = downloadManager.getItem(DownLoadInfoManager.DOWN_LOADED, itemId);

		// This is the same resolved path that getFilePath returns.
		String path = Utils.getFileFullPath("", "sys:data/download/" + task.fileName, "");
		File taskFile = new File(path);
		if (taskFile.exists()) {
			taskFile.delete();
		}

		downloadManager.remove(DOWN_LOADED, task);
	}

	/**
	 * 下载管理菜单操作 - 获取文件路径
	 */
	public String getFilePath(int itemId) {
		DownLoadInfo task = downloadManager.getItem(DownLoadInfoManager.DOWN_LOADED, itemId);
		String path = Utils.getFileFullPath("", "sys:data/download/" + task.fileName, "");
		return path;
	}

	private void openFile(String fileName) {
		try {
			File dir = new File(filePath);
			// Making the folder and file readable by everyone lets the app that handles the intent
			// read the file.
			dir.setReadable(true, false);
			dir.setExecutable(true, false);
			String path = filePath + fileName;
			File target = new File(path);
			target.setReadable(true, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK is required when context_ is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);

		File file = new File(filePath + fileName);
		String type = Utils.getMIMEType(file);
		intent.setDataAndType(Uri.fromFile(file), type);
		if (file == null || !file.exists()) {
			try {
				Utils.showAlert(UIbase.AlertType.ALERT_INFO, "提示", fileName + "文件不存在，无法打开此文件！", "", context_,null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// If no app handles the type, startActivity throws and an alert is shown instead.
		try {
			context_.startActivity(intent);
		} catch (Exception e) {
			try {
				Utils.showAlert(UIbase.AlertType.ALERT_INFO, "提示", fileName + "您未安装QuickOffice等办公类软件,无法打此文件！", "", context_,null);
			} catch (Exception ee) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Searches downLoading first. A match sets deleteflag, drops the entry only when isCancel is
	 * true, and posts an interrupt event for the transfer. The finished list is searched, and its
	 * file and entry deleted, only when no in-progress entry matched.
	 */
	public void processRemovefileAndTask(int transId, boolean isCancel) {
		boolean found = false;
		int size = downloadManager.getCount(DownLoadInfoManager.DOWN_LOADING);
		for (int i = 0; i < size; i++) {
			DownLoadInfo info = downloadManager.getItem(DownLoadInfoManager.DOWN_LOADING, i);
			if (info.transId_ == transId) {
				deleteflag = true;
				deletedTransId_ = transId;
				found = true;
				if (isCancel) {
					downloadManager.remove(DownLoadInfoManager.DOWN_LOADING, info);
				}
				InterruptEvent event = new InterruptEvent(info.transId_);
				event.isdeleteTransId_ = true;
				EventManager.getInstance().postEvent(3, event, context_);
				break;
			}
		}
		if (!found) {
			int downLoadedSize = downloadManager
					.getCount(DownLoadInfoManager.DOWN_LOADED);
			for (int i = 0; i < downLoadedSize; i++) {
				DownLoadInfo info = downloadManager.getItem(DownLoadInfoManager.DOWN_LOADED, i);
				if (info.transId_ == transId) {
					// Finished files sit directly under filePath by name.
					StringBuffer f = new StringBuffer();
					f.append(filePath).append(info.fileName);
					File fi = new File(f.toString());
					if (fi.exists()) {
						fi.delete();
					}
					downloadManager.remove(DownLoadInfoManager.DOWN_LOADED, info);
					break;
				}
			}
		}
	}

	/**
	 * context_ stays null until this is called, and openFile, downloadedClick and the interrupt
	 * event all use it.
	 */
	public void setContext(Context context) {
		context_ = context;

	}

	
	/**
	 * 通过下载目录中的文件加载已下载列表
	 */
	public void loadData(){
	    String curPath = Utils.getFileFullPath("", "sys:data/download", "");
	    File dir = new File(curPath);
	    if(!dir.exists()){
	        dir.mkdirs();
	    }
	    File[] subdirs = dir.listFiles();
	    // listFiles returns null when the path cannot be listed, and the list is then left empty.
	    if (subdirs == null) {
	        return;
	    }
	    for (File subDir : subdirs) {
	        // Each plain file becomes a finished entry with currentSize equal to its length and a
	        // fresh id.
	        if(subDir.isDirectory())continue;
	        DownLoadInfo info = new DownLoadInfo();
    	    info.fileName = FileUtil.getFileShortName(subDir.getName());
    	    info.totalSize = subDir.length();
            info.currentSize =  info.totalSize;
    	    info.transId_ = getId();
    	    // Inserting at the front reverses the order that listFiles returned.
    	    downLoaded.add(0, info);
        }
	}
	
	public int getId(){
		// Ids run from 0 to 30000: a call that returns 30000 leaves id_ at 30001, which then wraps
		// to 0.
		int id = id_;
		id_++;
		if(id_ > 30000){
			id_ = 0;
		}
		return id;
	}
	
	public static String getFileNameIfFileExist(String filename){
		StringBuffer filepath = new StringBuffer(60);
		filepath.append(DownLoadInfoManager.filePath).append(filename);
		int i = 1;
		// If a.txt exists, the loop tries (1)a.txt, then (2)a.txt, and so on until it finds a free
		// name.
		while(true){
			File file = new File(filepath.toString());
			if(file.exists()){
				filepath.setLength(0);
				filepath.append(DownLoadInfoManager.filePath).append('(').append(i).append(')').append(filename);
				i++;
			}else{
				break;
			}
		}
		int index = filepath.toString().lastIndexOf('/');
		// Only the part after the last slash is returned, so a filename that contains a slash
		// loses its folder part.
		if(index > 0){
			return filepath.toString().substring(index + 1);
		}
		return filename;
	}
}
