/*
 * Keeps one shared dispatcher that holds the client's modules in a list and delivers event objects
 * to them by list position. init must run first: it fills the list and sends one init event to
 * each module in turn. postEvent and sendEvent then look up a module by index and return whatever
 * its handleEvent returns, and exit sends an exit event to every module in the same order.
 */
package com.welmerex.gaea.client.core.event;

import android.content.Context;

import com.welmerex.gaea.client.core.conn.HttpConnectModule;
import com.welmerex.gaea.client.core.data.DataManagerModule;
import com.welmerex.gaea.client.core.logic.LogicManagerModule;
import com.welmerex.gaea.client.core.view.WinManagerModule;

import java.util.ArrayList;

public class EventManager 
{
    public static EventManager eManagerInstance;
    
    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static final EventManager getInstance()
    {
        if (eManagerInstance == null)
               eManagerInstance = new EventManager();
        return eManagerInstance;
    }
    
    private final ArrayList<Module> mModules = new ArrayList<Module>(4);

    public Module getModule(short moduleType) {
        return moduleType >= 0 && moduleType < mModules.size() ? mModules.get(moduleType)
                : null;
    }    
    
    /**
     * Same as sendEvent but takes an int, which is narrowed to short before lookup, so 65536 would
     * wrap to index 0.
     */
    public boolean postEvent(int moduleType, EventObj eventCode, Context context) {
        Module module = getModule((short)moduleType);
        return module.handleEvent(eventCode, context);
    }

    public boolean sendEvent(short moduleType, EventObj eventCode, Context context) {
        Module module = getModule(moduleType);
        return module.handleEvent(eventCode, context);
    }
    
    
    public void init(Context context) {
        // Add order fixes the indexes: WinManagerModule is 0, DataManagerModule 1,
        // LogicManagerModule 2 and the HttpConnectModule instance 3.
        mModules.add(new WinManagerModule());
        mModules.add(new DataManagerModule());  
        mModules.add(new LogicManagerModule());
        mModules.add(HttpConnectModule.getInstance());
            
        int size = mModules.size();
        // One InitEvent object is shared by all four modules rather than built per module.
        EventObj initEvent = new InitEvent();
        for (int i = 0; i < size; i++){
                this.postEvent(i, initEvent, context);
        }
    }

    public void exit(Context context) {
        int size = mModules.size();
        EventObj finishEvent = new EventObj(EventObj.MEVENT_EXIT);
        for (int i = 0; i < size; i++) {
                mModules.get(i).handleEvent(finishEvent, context);
        }
    }
}
