/*
 * Presents one WidgetItem to scripts as ApplicationInfo. Getters read info_ fields directly, map
 * the numeric setup status to a word and turn app-relative resource paths into file-system paths.
 * info_ is either the empty item made by jsConstructor or one assigned by JSAppManager when it
 * builds its list.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.view.WidgetItem;

import java.io.File;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSApplicationValue extends ScriptableObject
{
    
	private static final long serialVersionUID = -4102694498485789185L;

	public WidgetItem info_;
	
	public void jsConstructor( Scriptable parent )
	{
	    info_ = new WidgetItem();
	}
	
    public String getClassName ()
    {
        return "ApplicationInfo";
    }
    
    public String jsGet_objName ()
    {
        return "applicationinfo";
    }

    public String jsGet_status ()
    {
        String status = "local";
        if(info_.setupStatus == 3){
            status = "setup";
        }
        else if(info_.setupStatus == 4){
            status = "local";
        }
        else if(info_.setupStatus == 2){
            status = "update";
        }
        else if(info_.setupStatus == 1){
            status = "unsetup";
        }
        else if(info_.setupStatus == 5){
            status = "update";
        }
        return status;
    }
    
    public String jsGet_type()
    {
        return info_.type;
    }
    
    public String jsGet_appid()
    {
        return info_.id;
    }
    
    public String jsGet_appname()
    {
        return info_.name;
    }
    
    public String jsGet_description()
    {
        return info_.description;
    }
    
    public String jsGet_localVersion()
    {
        return info_.srvVersion;
    }
    
    public String jsGet_serverVersion()
    {
        return info_.serverVersion;
    }
    
    public String jsGet_date()
    {
        return info_.date;
    }
    
    public String jsGet_homepageSrc()
    {
        // The converted path is written back into info_, so later reads of that field see the
        // converted value.
        info_.homeUrl = changResUrlToSysUrl(info_.homeUrl);
        return info_.homeUrl;
    }

	public String jsGet_vendorUrl() {
		return info_.href;
	}

	public String jsGet_vendorEmail() {
		return info_.email;
	}

	public boolean jsGet_accessNetwork() {
		return info_.isNetWork;
	}

	public boolean jsGet_accessGps() {
		return info_.isGPS;
	}

	public boolean jsGet_accessCamera() {
		return info_.isCamera;
	}

	public String jsGet_accessCertificate() {
		return null;
	}
    
    public String jsGet_iconMain()
    {
        info_.centerImg = changResUrlToSysUrl(info_.centerImg);
        return info_.centerImg;
    }
    
    public String jsGet_iconLogo()
    {
        info_.icon = changResUrlToSysUrl(info_.icon);
        File f_icon=new File( info_.icon );
        // If the converted icon path names no existing file, a default desktop image path is
        // stored and returned instead.
        if( !f_icon.exists( ) ){
            info_.icon = "./image/default_desktopview.png";
        }
        
        return info_.icon;
    }
    
    public String jsGet_iconSelectedLogo()
    {
        info_.selecticon = changResUrlToSysUrl(info_.selecticon);
        return info_.selecticon;
    }
    
    public String jsGet_size()
    {
        return info_.appSize;
    }
    
    private String  changResUrlToSysUrl(String url){
        // Only paths starting with "apps" are prefixed with Global.fileRootPath_;
        // "apps/demo/icon.png" becomes that root followed by "apps/demo/icon.png", and other paths
        // pass through unchanged.
        String changedUrl = url;
        if(url.startsWith("apps")){
            changedUrl = Global.fileRootPath_ + url;
        }
        return changedUrl; 
    }

   
}
