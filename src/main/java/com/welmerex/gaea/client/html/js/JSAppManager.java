/*
 * Gives scripts a handle to list, install and remove applications. Each start call finds the app's
 * server version in AppManager's widget list and passes it, with the matching callback and
 * progress flag, to SrvManager or the page's PageActivity. The callbacks and progress flags belong
 * to each object and are set through properties, while the isXxxSuccess results are static fields
 * of SrvManager shared by every instance. A callback must be set before its start function is
 * called, because its current value is passed at that moment.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.logic.SrvManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.WidgetItem;

import java.util.ArrayList;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSAppManager extends ScriptableObject
{
    
	private static final long serialVersionUID = -8852084016424781990L;

	/**
	 * Null after construction and passed unchanged to SrvManager when startGetApps runs.
	 */
	public Function onGetAppsCallBack;
	
	public Function onSetupAppCallBack;
	
	public Function onRemoveAppCallBack;
	
	/**
	 * All three progress flags default to true in jsConstructor.
	 */
	private boolean isGetAppsShowProgress;
	
	private boolean isSetupAppShowProgress;
	
	private boolean isRemoveAppShowProgress;
	
	public void jsConstructor( Scriptable parent )
	{
		this.onGetAppsCallBack = null;
		this.onSetupAppCallBack = null;
		this.onRemoveAppCallBack = null;
		this.isGetAppsShowProgress = true;
		this.isSetupAppShowProgress = true;
		this.isRemoveAppShowProgress = true;
	}
	
    public String getClassName ()
    {
        return "AppManager";
    }
    
    public String jsGet_objName ()
    {
        return "appmanager";
    }
	
    public Function jsGet_onGetAppsCallback ()
    {
        return this.onGetAppsCallBack;
    }
    public void jsSet_onGetAppsCallback ( Function callback )
    {
        this.onGetAppsCallBack = callback;
    }
    
    public Function jsGet_onSetupAppCallback ()
    {
        return this.onSetupAppCallBack;
    }
    public void jsSet_onSetupAppCallback ( Function callback )
    {
        this.onSetupAppCallBack = callback;
    }
    
    public Function jsGet_onRemoveAppCallback ()
    {
        return this.onRemoveAppCallBack;
    }
    public void jsSet_onRemoveAppCallback ( Function callback )
    {
        this.onRemoveAppCallBack = callback;
    }
    
    public boolean jsGet_isGetAppsShowProgress ()
    {
        return this.isGetAppsShowProgress;
    }
    public void jsSet_isGetAppsShowProgress ( boolean isShowProgress )
    {
    	if(isShowProgress == false){
    		this.isGetAppsShowProgress = false;
    	}else{
    		this.isGetAppsShowProgress = true;
    	}        
    }
    
    public boolean jsGet_isSetupAppShowProgress ()
    {
        return this.isSetupAppShowProgress;
    }
    public void jsSet_isSetupAppShowProgress ( boolean isShowProgress )
    {
    	if(isShowProgress == false){
    		this.isSetupAppShowProgress = false;
    	}else{
    		this.isSetupAppShowProgress = true;
    	}        
    }
    
    public boolean jsGet_isRemoveAppShowProgress ()
    {
        return this.isRemoveAppShowProgress;
    }
    public void jsSet_isRemoveAppShowProgress ( boolean isShowProgress )
    {
    	if(isShowProgress == false){
    		this.isRemoveAppShowProgress = false;
    	}else{
    		this.isRemoveAppShowProgress = true;
    	}        
    }
    
    public Object jsGet_applicationInfos ()
    {
        // Wraps every widget in a new ApplicationInfo object; any exception while listing is
        // swallowed and the wrappers built so far are returned, so an error yields a shorter or
        // empty array instead of a script error.
        ArrayList<JSApplicationValue> jsApplicationValues = new ArrayList<JSApplicationValue>();
        try {
            JSApplicationValue jsApplicationValue;
            ArrayList<WidgetItem> Widgets = AppManager.getInstance().getAllWidgets();
        
            for(int i = 0; i < Widgets.size(); i++){
                jsApplicationValue = ((JSApplicationValue) (JScript.js_context_.newObject(JScript.js_global,
                        "ApplicationInfo", new Object[] { })));
                jsApplicationValue.info_ = Widgets.get(i);
                jsApplicationValues.add(jsApplicationValue);
            }
        } catch (Exception e) {
        }        
        return JScript.js_context_.newArray( JScript.js_global, jsApplicationValues.toArray() );
    }
    
    public void jsFunction_startGetApps ()
    {
    	// initServerWidget runs before the server request is issued; the progress flag and
    	// callback are read at call time.
    	AppManager.getInstance().initServerWidget();
    	HtmlPage page = Utils.getPageButAlertPage();
    	SrvManager.processSrvMngList(page.context, this.isGetAppsShowProgress, this.onGetAppsCallBack);
    }
    
    public boolean jsFunction_isGetAppsSuccess ()
    {
    	// Reads a static flag in SrvManager, so the answer is shared by every AppManager object,
    	// not tied to this one.
    	return SrvManager.isGetAppsSuccess_;
    }
    
    public void jsFunction_startSetupApp ( String appid )
    {
        // When no widget has the given id, the version stays an empty string and is still passed
        // on.
        String appVersion = "";
        ArrayList<WidgetItem> apps = AppManager.getInstance().getAllWidgets();
        for(int i = 0; i < apps.size(); i++){
            WidgetItem app = apps.get(i);
            if(app.id.equals(appid)){
                appVersion = app.serverVersion;
                break;
            }
        }
        HtmlPage page = Utils.getPageButAlertPage();
        SrvManager.processSetupScript(appid,appVersion,page.context, 
                this.isSetupAppShowProgress, this.onSetupAppCallBack);
    }
    
    public boolean jsFunction_isSetupAppSuccess ()
    {
    	return SrvManager.isSetupAppSuccess_;
    }
    
    public void jsFunction_startRemoveApp ( String appid )
    {
    	String appVersion = "";
        ArrayList<WidgetItem> apps = AppManager.getInstance().getAllWidgets();
        for(int i = 0; i < apps.size(); i++){
            WidgetItem app = apps.get(i);
            if(app.id.equals(appid)){
                appVersion = app.serverVersion;
                break;
            }
        }
    	// Removal goes through the page's context, which must be a PageActivity for the cast to
    	// succeed.
    	HtmlPage page = Utils.getPageButAlertPage();
    	((PageActivity) page.context).uninstallApp(appid, appVersion, 
    			this.isRemoveAppShowProgress, this.onRemoveAppCallBack,page.context);
    }
    
    public boolean jsFunction_isRemoveAppSuccess ()
    {
    	return SrvManager.isRemoveAppSuccess_;
    }
}
