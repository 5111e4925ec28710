/*
 * Mutable holder for one push channel whose public fields are set directly; both parameter
 * collections start empty, so callers can add without null checks.
 */
package com.welmerex.xpush.valueobj;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ChannelInfo {
	public String channelId;//唯一标识
	public String name;//名称	
	public String logofile;//LOGO文件
	public String subscribe;//是否已订阅
	public List<LinkedHashMap<String, String>> params=new ArrayList<LinkedHashMap<String, String>>();
	public LinkedHashMap<String, String> paramsForSelect=new LinkedHashMap<String,String>();
}
