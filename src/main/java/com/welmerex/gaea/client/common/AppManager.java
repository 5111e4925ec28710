/*
 * Keeps the process-wide widget lists: mWidgets for all known widgets, mInstalled for locally
 * installed ones and mUpdated for server items whose version differs from the local one. Local
 * items come from SrvManager.getLocalServiceList, and server items are merged in by id through
 * add. That merge compares versions and writes a setupStatus onto the list entry and often onto
 * the incoming item as well. Most mutating methods end in notifyObservers, which calls weakly held
 * DataSetObservers such as AppAdapter's. The status a server item gets depends on which local
 * entries are already in mWidgets when it is added.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.database.DataSetObserver;

import com.welmerex.gaea.client.core.logic.SrvManager;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.WidgetItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AppManager {  

    /**
     * Created lazily by getInstance and never reset.
     */
    private static AppManager sInstance;
    /**
     * All widgets, local and server, matched by id without regard to case; after
     * searchInstalledWidget or initServerWidget it shares item objects with mInstalled.
     */
    private final ArrayList<WidgetItem> mWidgets = 
            new ArrayList<WidgetItem>();
    private final ArrayList<WidgetItem> mInstalled = 
            new ArrayList<WidgetItem>();
    /**
     * Filled by add with server items whose version comparison came out non-zero, or with items
     * added directly as UPDATED_WIDGET.
     */
    private final ArrayList<WidgetItem> mUpdated =
            new ArrayList<WidgetItem>();
    /**
     * Weak references, so registering does not keep an observer alive; cleared ones are pruned in
     * notifyObservers.
     */
    private final ArrayList<WeakReference<DataSetObserver>> mObservers =
            new ArrayList<WeakReference<DataSetObserver>>();
    
    /**
     * Intent extra keys and values used when AppAdapter starts AppViewActivity.
     */
    public static final String WIDGET_ITEM_TYPE = "type";
    public static final String UPDATED_TYPE = "updatetype";
    public static final String NEED_UPDATE = "update";
    public static final String NEED_SYNC = "sync";
    public static final String WIDGET_ITEM_POSITION = "item";
    /**
     * Same value as the literal -1 that the index lookup returns when nothing matches.
     */
    public static final int WIDGET_ITEM_ERROR_INDEX = -1;
    /**
     * List selectors accepted by add, remove, size and both get methods.
     */
    public static final int INSTALLED_WIDGET = 1;
    public static final int SERVICE_WIDGET = 2;
    public static final int UPDATED_WIDGET = 3;
    /**
     * Starts at 0 and is changed through setSelection.
     */
    public int selectIndex;
    private AppManager() {
        
    }
    
    /**
     * Each server item is merged through add, which already notifies; one extra notification
     * follows, so an empty list still triggers one refresh.
     */
    public void handlerSrvList(ArrayList<WidgetItem> serverServices) {
        int count = serverServices.size();
        for (int i = 0; i < count; i++) {
            WidgetItem item = serverServices.get(i);
            add(item, SERVICE_WIDGET);
        }
        notifyObservers();
    }
    
    public static AppManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppManager();
        }
        return sInstance;
    }
    
    /**
     * mInstalled is kept, so installed items survive a reset of server data.
     */
    public void clear() {
        mWidgets.clear();
        mUpdated.clear();
        notifyObservers();
    }
    
    // setupStatus: 1 not installed, 2 needs update, 3 installed, 4 installed locally, 5 needs sync
    public void add(final WidgetItem item, int type) {
        // An installed item is appended to mInstalled, then the first mWidgets entry with the same
        // id gets a status. With no server version the entry becomes 4 and the two items exchange
        // versions. Otherwise compareVersion(server, local) gives 2 when positive, 5 when negative
        // and 3 when zero; in the zero case only the entry's status is set, and versions are
        // exchanged.
        if (type == INSTALLED_WIDGET) {            
            mInstalled.add(item);            
            int count = mWidgets.size();
            for (int i = 0; i < count; i++) {
                WidgetItem it = mWidgets.get(i);
                if (it.id.equalsIgnoreCase(item.id)) {
                    if(it.serverVersion == null || it.serverVersion.length() == 0) {
                        it.setupStatus = 4;
                        it.srvVersion = item.srvVersion;
                        item.serverVersion = it.serverVersion;
                    } else {                    
                        int res = Utils.compareVersion(it.serverVersion, item.srvVersion);
                        if (res > 0) {
                            item.setupStatus = 2;
                            it.setupStatus = 2;
                        } else if (res < 0) {
                            item.setupStatus = 5;
                            it.setupStatus = 5;
                        } else {
                            it.setupStatus = 3;
                            it.srvVersion = item.srvVersion;
                            item.serverVersion = it.serverVersion;
                        }
                    }
                    break;
                }
            }
        } else if (type == SERVICE_WIDGET) {      
            // For a server item, an entry with the same id takes the server version and size, and
            // the incoming item takes the local version and selecticon. A non-zero comparison
            // marks both 2 or 5 and records the incoming item in mUpdated; zero marks both 3.
            // needAdd ends true only when such an entry exists, and then the item is not appended.
            int count = mWidgets.size();
            boolean needAdd = false;
            for (int i = 0; i < count; i++) {
                WidgetItem it = mWidgets.get(i);
                if (it.id.equalsIgnoreCase(item.id)) {                    
                    it.serverVersion = item.serverVersion;
                    it.appSize = item.appSize;
                    item.srvVersion = it.srvVersion;
                    item.selecticon = it.selecticon;
                    int res = Utils.compareVersion(item.serverVersion, it.srvVersion);
                    if(res > 0) {
                        item.setupStatus = 2;
                        it.setupStatus = 2;
                        mUpdated.add(item);
                    } else if(res < 0) {
                        item.setupStatus = 5;
                        it.setupStatus = 5;
                        mUpdated.add(item);
                    } else {
                        item.setupStatus = 3;
                        it.setupStatus = 3;
                        item.srvVersion = it.srvVersion;
                        item.serverVersion = it.serverVersion;
                    } 
                    needAdd = true;
                    break;
                }
            }
            if (!needAdd) {
                // No local entry matched, so the server item is appended with the setupStatus it
                // arrived with.
                mWidgets.add(item);
            }
        } else if (type == UPDATED_WIDGET) {
            // No merge here; the item is appended as given.
            mUpdated.add(item);
        }
        notifyObservers();
    }
    
    /**
     * ArrayList removes by WidgetItem's equals, not by id; observers are notified even when
     * nothing was removed.
     */
    public void remove(WidgetItem item, int type) {
        if (type == INSTALLED_WIDGET) {
            if (mInstalled.contains(item)) {                
                mInstalled.remove(item);
            }
        } else if (type == SERVICE_WIDGET) {
            if (mWidgets.contains(item)) {                
                mWidgets.remove(item);
            }
        } else if ( type == UPDATED_WIDGET) {
            if (mUpdated.contains(item)) {
                mUpdated.remove(item);
            }
        }
        notifyObservers();
    }
    
    public int size(int type) {
        if (type == INSTALLED_WIDGET) {
            return mInstalled.size();
        } else if (type == SERVICE_WIDGET) {
            return mWidgets.size();
        } else if ( type == UPDATED_WIDGET) {
            return mUpdated.size();
        }
        // An unknown type counts as an empty list.
        return 0;
    }
    
    /**
     * 获取这个应用的index
     */
    public int get(WidgetItem wi, int type) {
        // Index of the first entry whose id matches without regard to case, in the list chosen by
        // type; -1 when none matches or the type is unknown. AppAdapter passes this index as
        // WIDGET_ITEM_POSITION.
        if (type == INSTALLED_WIDGET) {
            for (int i = 0; i < mInstalled.size(); i++) {
                if (mInstalled.get(i).id.equalsIgnoreCase(wi.id)) {
                    return i;
                }
            }
        } else if (type == SERVICE_WIDGET) {
            for (int i = 0; i < mWidgets.size(); i++) {
                if (mWidgets.get(i).id.equalsIgnoreCase(wi.id)) {
                    return i;
                }
            }
        } else if (type == UPDATED_WIDGET) {
            for (int i = 0; i < mUpdated.size(); i++) {
                if (mUpdated.get(i).id.equalsIgnoreCase(wi.id)) {
                    return i;
                }
            }
        }
        return -1;
    }
    
    public WidgetItem get(int position, int type) {
        // An out-of-range position returns the first entry instead; on an empty list, get(0)
        // throws IndexOutOfBoundsException. An unknown type gives null.
        if (type == INSTALLED_WIDGET) {
            if (position >= 0 && position < mInstalled.size()) {                
                return mInstalled.get(position);
            }
            return mInstalled.get(0);
        } else if (type == SERVICE_WIDGET) {
            if (position >= 0 && position < mWidgets.size()) {
                return mWidgets.get(position);
            }
            return mWidgets.get(0);
        } else if (type == UPDATED_WIDGET) {
            if (position >= 0 && position < mUpdated.size()) {
                return mUpdated.get(position);
            }
            return mUpdated.get(0);
        }
        return null;
    }
    
    /**
     * Returns the live list itself, so changes made by callers do not go through notifyObservers.
     */
    public ArrayList<WidgetItem> getInstalledWidgets() {
        return mInstalled;
    }
    
    public ArrayList<WidgetItem> getAllWidgets() {
        return mWidgets;
    }
    
    /**
     * Resets mWidgets to the installed items, dropping server-only entries; both lists then hold
     * the same objects.
     */
    public void initServerWidget() {
        mWidgets.clear();
        int count = mInstalled.size();
        for (int i = 0; i < count; i++) {
            mWidgets.add(mInstalled.get(i));
        }
        notifyObservers();
    }
    
    /**
     * Reloads local items into both lists, so mWidgets and mInstalled share instances and a status
     * set through one list shows in the other.
     */
    public void searchInstalledWidget() {
        mInstalled.clear();
        mWidgets.clear();
        ArrayList<WidgetItem> items = SrvManager.getLocalServiceList();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            mInstalled.add(items.get(i));
            mWidgets.add(items.get(i));
        }
        notifyObservers();
    }
    
    /**
     * Statuses in mWidgets are reset to 1 first, so only entries matched again by a local item get
     * another status; each local item then goes through add as INSTALLED_WIDGET. Example: mWidgets
     * holds A and B and the local list has only A, so B ends at 1 and A at 2, 3, 4 or 5.
     */
    public void updateAllWidget() {
        mInstalled.clear();
        ArrayList<WidgetItem> items = SrvManager.getLocalServiceList();
        int count = mWidgets.size();
        for (int i = 0; i < count; i++) {
            mWidgets.get(i).setupStatus = 1;
        }
        count = items.size();
        for (int i = 0; i < count; i++) {
            add(items.get(i), INSTALLED_WIDGET);
        }
        notifyObservers();
    }
    
    /**
     * The caller must keep its own strong reference to the observer, or the observer is dropped
     * once collected.
     */
    public void addObserver(DataSetObserver observer) {
        WeakReference<DataSetObserver> obs = new WeakReference<DataSetObserver>(observer);
        mObservers.add(obs);
    }
    
    /**
     * Delegates to SrvManager's setup script with the given id and version.
     */
    public void addWidget(String serId, String version, Context context) {       
        SrvManager.processSetupScript(serId, version, 
                context, true, null);        
    }
    
    /**
     * Removes only the first entry with this id and an empty server version, without notifying
     * observers; the break also stops the loop before it reads past the shortened list.
     */
    public void removeLocalWidget(String serId, String serVersion) {
        int count = mWidgets.size();
        for (int i = 0; i < count; i++) {
            WidgetItem it = mWidgets.get(i);
            if (it.id.equalsIgnoreCase(serId)
                    && (mWidgets.get(i).serverVersion == null || mWidgets.get(i).serverVersion
                            .length() == 0)) {
                mWidgets.remove(i);
                break;
            }
        }
    }
    
    /**
     * For an empty version, the first id match is dropped from mWidgets before anything else; the
     * unload script runs in every case, and its result is returned.
     */
    public boolean removeWidget(String serId, String serVersion, Context context) {      
        if(serVersion == null || serVersion.length() == 0) {
            int count = mWidgets.size();   
            for (int i = 0; i <count; i++) {
                WidgetItem it = mWidgets.get(i);
                if(it.id.equalsIgnoreCase(serId)) {
                    mWidgets.remove(i);
                    break;
                }
            }
        }
       boolean res = SrvManager.processUnloadScript(serId,  serVersion,  context, null);
       return res;        
    }
    
    /**
     * Marks every installed item as 4 without notifying observers.
     */
    public void resetInstallAppStatus() {
        
        int count = mInstalled.size();
        for (int i = count - 1; i >= 0; i--) {
            WidgetItem item = mInstalled.get(i);
            item.setupStatus = 4;
        }
    }
    
    /**
     * Walks backwards so that removing a cleared reference does not shift entries still to be
     * visited; with three references and the last one cleared, index 2 is removed and indexes 1
     * and 0 are still called.
     */
    private void notifyObservers() {
        ArrayList<WeakReference<DataSetObserver>> observers = mObservers;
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
    
    public void setSelection(int position) {
        // The same position leaves everything as it is and sends no notification.
        if (selectIndex != position) {
            selectIndex = position;
            notifyObservers();
        }
    }
}
