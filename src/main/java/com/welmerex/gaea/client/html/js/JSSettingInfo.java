/*
 * Lets scripts read and write connection and cache settings stored in the SettingInfo returned by
 * Global.getOaSetInfo(). The object is fetched in jsConstructor. Each property then reads or
 * writes one field of it, and cachetime converts between the stored string and an int.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.SettingInfo;
import com.welmerex.gaea.client.util.Utils;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * 
 *对应js里面的JSSettingInfo
 */
public class JSSettingInfo  extends ScriptableObject{
	private static final long serialVersionUID = -1206543281877431195L;
	private SettingInfo oaSet;

	/**
	 * Rhino runs this when a script constructs the object; the plain Java constructor leaves oaSet
	 * null.
	 */
	public	void jsConstructor(Scriptable parent)
	{
		oaSet = Global.getOaSetInfo();
	} 
	
	public JSSettingInfo(){
		
	}
	
	@Override
	public String getClassName() {
		return "SettingInfo";
	}
	
	public String jsGet_objName(){
		return "settinginfo";
	}
	
	public String jsGet_ip(){
		return oaSet.ip_;
	}
	
	public void jsSet_ip(String ip){
		this.oaSet.ip_ = ip;
	}
	
	public String jsGet_port(){
		return oaSet.port_;
	}
	
	public void jsSet_port(String port){
		this.oaSet.port_ = port;
	}
	
	public String jsGet_sslport(){
		return oaSet.sslPort_;
	}
	
	public void jsSet_sslport(String sslport){
		this.oaSet.sslPort_ = sslport;
	}
	
	public boolean jsGet_isssl(){
		return oaSet.useHttps_;
	}
	
	public void jsSet_isssl(boolean isssl){
		this.oaSet.useHttps_ = isssl;
	}
	
	/**
	 * Days are stored as a string, read here with 3 as the fallback given to Utils.parseToInt. The
	 * setter writes the decimal text, e.g. 7 becomes "7".
	 */
	public int jsGet_cachetime(){
		return Utils.parseToInt(this.oaSet.saveCacheDays_, 3);
	}
	
	public void jsSet_cachetime(int cachetime){
		this.oaSet.saveCacheDays_ = String.valueOf(cachetime);
	}
}
