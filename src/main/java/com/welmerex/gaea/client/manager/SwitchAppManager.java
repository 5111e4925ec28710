/*
 * Holds two in-memory app lists shared across the app, menuNew for type 1 and galleryApp for type
 * 2, and calls registered DataSetObservers each time either list changes. Observers are held
 * weakly and pruned once collected. add keeps entries unique by id and puts new ones at the front.
 */
package com.welmerex.gaea.client.manager;

import android.database.DataSetObserver;

import com.welmerex.gaea.client.core.logic.SrvManager;
import com.welmerex.gaea.client.view.WidgetItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SwitchAppManager {

	private static SwitchAppManager switchAppManager = new SwitchAppManager();
	private ArrayList<WeakReference<DataSetObserver>> mObservers;
	
	public final static int MENU_NEW = 1;            
	public final static int GALLERY_APP = 2; 
	private ArrayList<WidgetItem> menuNew = new ArrayList<WidgetItem>(0);
	private ArrayList<WidgetItem> galleryApp = new ArrayList<WidgetItem>(0);
	
	private SwitchAppManager(){
		mObservers = new ArrayList<WeakReference<DataSetObserver>>();
	}
	
	public final static SwitchAppManager getInstance(){
		return switchAppManager;
	}

	public int getCount(int sortType) {
		// Any type other than 1, including unknown values, reads galleryApp.
		return ((1 == sortType) ? (menuNew.size()) : (galleryApp.size()));
	}
	
	public WidgetItem getItem(int location,int type) {
		return (type==1)?menuNew.get(location):galleryApp.get(location);
	}
	
	public ArrayList<WidgetItem> getGalleryApp(){
		return galleryApp;
	}
	
	public void add(int listView,WidgetItem info){
         //最新应用
		if(listView == MENU_NEW){
			if(menuNew.size()==0){
				menuNew.add(info);
				notifyObservers();
				return;
			}
			boolean isExist = false;
			// An existing id leaves the list unchanged, but observers are still notified below.
			for(int i=menuNew.size()-1;i>=0;i--){
				if(menuNew.get(i).id.equals(info.id)){
					isExist = true;
					break;
				}
			}
			if(!isExist){
				menuNew.add(0,info);
			}
        //最常用应用
		}else if(listView == GALLERY_APP){
			if(galleryApp.size()==0){
				galleryApp.add(info);
				notifyObservers();
				return;
			}
			boolean isExist = false;
			for(int i=galleryApp.size()-1;i>=0;i--){
				if(galleryApp.get(i).id.equals(info.id)){
					isExist = true;
					break;
				}
			}
			if(!isExist){
				galleryApp.add(0,info);
			}
		}
		notifyObservers();
	}
	
	public void remove(int listView,WidgetItem info){
		//最新应用
		if(listView == MENU_NEW){
			menuNew.remove(info);
        //最常用应用
		}else if(listView == GALLERY_APP){
			galleryApp.remove(info);
		}
		notifyObservers();
	}
	
	public void comparsionList(){
		for(int i=0;i<galleryApp.size();i++){
			for(int j=0;j<menuNew.size();j++){
			if((galleryApp.get(i).id != null)&&(menuNew.get(j).id != null)){ 
				// Removes from menuNew each entry whose id also appears in galleryApp, notifying
				// once per removal.
				if(galleryApp.get(i).id.equals(menuNew.get(j).id)){
				menuNew.remove(j);
			    notifyObservers();
				}
		  }		
		}	
	}
}
	public void addNewAppList(int listView,WidgetItem info){
		//最常用应用
			for(int i=0;i<galleryApp.size();i++){
			// Moves info to the front of galleryApp: an entry with the same id is removed first,
			// then info is inserted at index 0.
			if(galleryApp.get(i).id.equals(info.id)){
			galleryApp.remove(galleryApp.get(i));
			notifyObservers();
			}
		}
		galleryApp.add(0,info);
		notifyObservers();
}
	
	public void addObserver(DataSetObserver observer) {
		WeakReference<DataSetObserver> obs = new WeakReference<DataSetObserver>(observer);
		mObservers.add(obs);
	}
	
	public void notifyObservers() {
		ArrayList<WeakReference<DataSetObserver>> observers = mObservers;

		// Walks backwards so removing a collected reference does not shift entries still to be
		// visited.
		for (int i = observers.size() - 1; i >= 0; i--) {
			WeakReference<DataSetObserver> weak = observers.get(i);
			DataSetObserver obs = weak.get();
			if (obs != null) {
				obs.onChanged();
			} else {
				observers.remove(i);
			}
		}
	}
	
	/**
	 * 搜索本地已安装的微应用显示在最新应用里
	 */
	public void searchInstalledWidget(){
		menuNew.clear();
		// Replaces menuNew with the entries of the local service list, dropping its earlier order.
		ArrayList<WidgetItem> temp = SrvManager.getLocalServiceList();
		int iSize = temp.size();
		for (int i = 0; i < iSize; i++) {
			menuNew.add(temp.get(i));
		}
		notifyObservers();
}
	}
