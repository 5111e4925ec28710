/*
 * Lets scripts fetch push channels, subscribe and unsubscribe. Each step is handed to a
 * WizardSubscribePage built from the top activity's application context. Scripts should set
 * callbacks and progress flags first, because each start call passes the values current at that
 * moment to the page. The success queries report whether the page's matching busy flag is clear,
 * and getChannels wraps the page's channel list in script ChannelInfo objects.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.xpush.ui.WizardSubscribePage;
import com.welmerex.xpush.valueobj.ChannelInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSPushManager extends ScriptableObject{
	
	private static final long serialVersionUID = -8852084016424781991L;
	
	
	/**
	 * Created only in jsConstructor, so every page-backed method requires the script constructor
	 * to have run.
	 */
	WizardSubscribePage page;
	
	public Function onGetChannelCallback;
	public Function onSubscribeCallback;
	public Function onUnSubscribeCallback;
	
	public boolean isGetChannelShowProgress;
	
	private boolean isSubscribeShowProgress;
	private boolean isUnSubscribeShowProgress;
	
	public void jsConstructor(Scriptable scriptable) {
		onGetChannelCallback = null;
		onSubscribeCallback = null;
		onUnSubscribeCallback = null;
		// All three progress flags default to true.
		isGetChannelShowProgress = true;
		isSubscribeShowProgress = true;
		isUnSubscribeShowProgress = true;
		page = new WizardSubscribePage(AppActivityManager.getTopActivity().getApplicationContext());
	}

	@Override
	public String getClassName() { 
		return "PushManager"; 
	}
	
    public String jsGet_objName(){
        return "pushmanager";
    }
	
    public Function jsGet_onGetChannelCallback()
    {
    	return onGetChannelCallback;
    }
    
    public void jsSet_onGetChannelCallback(Function callback)
    {
    	onGetChannelCallback = callback;
    }
    
	public void jsSet_onSubscribeCallback(Function callback) 
	{
		onSubscribeCallback = callback;
	}
	
	public Function jsGet_onSubscribeCallback() 
	{
		return onSubscribeCallback;
	}

	public Function jsGet_onUnSubscribeCallback() 
	{
		return onUnSubscribeCallback;
	}
	
	public void jsSet_onUnSubscribeCallback(Function callback) 
	{
		onUnSubscribeCallback = callback;
		
	}
    
	public void jsSet_isGetChannelShowProgress(String b)
	{
		// Only the exact string "true" gives true, so "TRUE" or "1" give false and a null argument
		// throws.
		isGetChannelShowProgress = b.equals("true");
	}
	public boolean jsGet_isGetChannelShowProgress()
	{
		return isGetChannelShowProgress;
	}
	
	public boolean jsGet_isSubscribeShowProgress() 
	{
		return isSubscribeShowProgress;
	}
	
	public void jsSet_isSubscribeShowProgress(String b) 
	{
		isSubscribeShowProgress = b.equals("true");
	}
    
	public void jsSet_isUnSubscribeShowProgress(String b) 
	{
		isUnSubscribeShowProgress = b.equals("true");
		
	}
	
	
	public boolean jsGet_isUnSubscribeShowProgress() 
	{
		return isUnSubscribeShowProgress;
	}

	public void jsFunction_startGetChannel()
	{
		// The page receives the callback and flag as they are at this call; later changes do not
		// reach this fetch.
		page.init(onGetChannelCallback, isGetChannelShowProgress);
	}
	
	public boolean jsFunction_isGetChannelSuccess()
	{
		// Also true before any fetch has started, since it only reports that the page is not
		// fetching now.
		return !page.isGetChannelling;
	}
	
	public Object jsFunction_getChannels()
	{
		ArrayList<JSChannelInfo> jsPushInfos = new ArrayList<JSChannelInfo>();
		try{
			// A null list returns an empty array; if any step throws, the array holds the entries
			// built before the failure.
			ArrayList<ChannelInfo> pushInfoList = (ArrayList<ChannelInfo>) page.channelinfos;
			for(int i = 0; pushInfoList != null && i < pushInfoList.size(); i++){
				// Created through the script context with the ChannelInfo constructor so each
				// entry is a script object in the global scope before its info is set.
				JSChannelInfo channelinfo = (JSChannelInfo) JScript.js_context_.newObject(
						JScript.js_global, "ChannelInfo",	new Object[0]);
				channelinfo.info = pushInfoList.get(i);
				jsPushInfos.add(channelinfo);
			}
		}catch(Exception e){
		}
		return JScript.js_context_.newArray(JScript.js_global, jsPushInfos.toArray());
	}

	public int jsFunction_getChannelType()
	{
		return page.pushtype;
	}
	
	public void jsFunction_startSubscribe(String channelIds,Object paramArray)
	{
		
		// Comma-separated ids, so "a,b" yields two channels and an empty string yields one channel
		// with an empty id.
		String[] tempchannel =  channelIds.split(",");
		if(tempchannel!=null&&tempchannel.length>0)
		{
			int size = tempchannel.length;
			
			ArrayList<String> channels = new ArrayList<String>();
			for(int i=0;i<size;i++)
			{
				channels.add(tempchannel[i]);
			}
			
			// paramArray must be a script array whose elements are JSPushParamInfo; anything else
			// fails the cast.
			NativeArray ss = (NativeArray) paramArray;
			
			ArrayList<JSPushParamInfo > paramlist = new ArrayList<JSPushParamInfo>();
			for (int i = 0; i < ss.getLength(); i++)
			{  
				 JSPushParamInfo ii = (JSPushParamInfo)ss.get(i, null);  
				  
				 paramlist.add(ii);
						
			} 
			
			List<LinkedHashMap<String,String>> params = new ArrayList<LinkedHashMap<String,String>>(); 
	        for (int i = 0; paramlist != null && i < paramlist.size(); i++) 
	        {
	        	// The key goes under "key" and the value under "name", and a null part is left out
	        	// of the map.
	        	LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
	        	if(paramlist.get(i).key!=null)
	        	{
	        		param.put("key", paramlist.get(i).key);
	        	}
	        	if(paramlist.get(i).value!=null)
	        	{
	        		param.put("name", paramlist.get(i).value);
	        	}
	        	
	        	params.add(param);
			
	        }
			
			ArrayList<ChannelInfo> channellist = new ArrayList<ChannelInfo>();
			for (int i = 0; channels != null && i < channels.size(); i++) 
            {
				ChannelInfo channel = new ChannelInfo();
				channel.channelId = channels.get(i);
				// Every channel receives the same params list instance.
				channel.params = params;
				channellist.add(channel);
            }
			
			page.jstoSubscribes(AppActivityManager.getTopActivity().getApplicationContext(), channellist,onSubscribeCallback,isSubscribeShowProgress);
		}
		
	}
	
	public boolean jsFunction_isSubscribeSuccess()
	{
		return !page.isSubscribeing;
	}
	
	public void jsFunction_startUnSubscribe(String channelIds)
	{
		// Splits the ids on commas in the same way as jsFunction_startSubscribe.
		String[] tempchannel =  channelIds.split(",");
		if(tempchannel!=null&&tempchannel.length>0)
		{
			int size = tempchannel.length;
			
			ArrayList<String> channellist = new ArrayList<String>();
			for(int i=0;i<size;i++)
			{
				channellist.add(tempchannel[i]);
			}
			
			page.jstoUnSubscribes(AppActivityManager.getTopActivity().getApplicationContext(), channellist,onUnSubscribeCallback,isUnSubscribeShowProgress);
		}
	}
	
	public boolean jsFunction_isUnSubscribeSuccess()
	{
		return !page.isUnSubscribeing;
	}
}
