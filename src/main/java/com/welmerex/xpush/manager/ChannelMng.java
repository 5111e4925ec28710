/*
 * Keeps push channel definitions and subscriptions in the local tables t_channel, t_subscription
 * and t_apptochannel, opening a new Database for each call. Parameter lists are stored as XML
 * text: the getXmlOf methods write lists of maps as param elements, and the parse methods read
 * them back into maps of key, name and type. parseChannelInfos builds ChannelInfo objects from a
 * channel-list XML byte array, and updateChannelInfo replaces every stored channel row with a
 * given list. When no subscriptions remain, maxdocid in t_syspara is reset to 0, and unsubscribe
 * also clears Services.needConneted.
 */
package com.welmerex.xpush.manager;

import android.util.Log;

import com.welmerex.xpush.framework.store.Database;
import com.welmerex.xpush.framework.util.XmlUtil;
import com.welmerex.xpush.valueobj.ChannelInfo;
import com.welmerex.xpush.valueobj.SubscribeInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ChannelMng
{
	
	ChannelMng()
	{
		
	}
	
	/**
	 * Columns come back in the SELECT order, so index 0 is channelid, 1 name, 2 logofile and 3 the
	 * params XML; a null result from querys gives an empty list.
	 */
	public List<ChannelInfo> getChannels()
	{
		String sql = "SELECT channelid, name, logofile, params FROM t_channel;";
		Database db = new Database();
		List<String[]> channels = db.querys(sql, null);
		
		List<ChannelInfo> result = new ArrayList<ChannelInfo>();
		
		for(int i = 0; channels != null && i < channels.size(); i++)
		{
			String[] channel = channels.get(i);
			ChannelInfo ci = new ChannelInfo();
			ci.channelId = channel[0];
			ci.name = channel[1];
			ci.logofile = channel[2];
			
			String params = channel[3];			
			ci.params = this.parseChannelParams(params);
			
			result.add(ci);
		}
		
		return result;
	}
	
	public ChannelInfo getChannelInfoByChannelId(String channelId)
	{
		String sql = "SELECT channelid, name, logofile, params FROM t_channel WHERE channelid=?;";
		Database db = new Database();
		// query returns one row or null, and null becomes a null return meaning no such channel.
		String[] channel = db.query(sql, new String[]
		{ channelId });
		
		if(channel != null)
		{
			ChannelInfo ci = new ChannelInfo();
			ci.channelId = channel[0];
			ci.name = channel[1];
			ci.logofile = channel[2];
			
			String params = channel[3];			
			ci.params = this.parseChannelParams(params);
			
			return ci;
		}
		else
		{
			return null;
		}
	}
	
	private List<LinkedHashMap<String, String>> parseChannelParams(String params)
	{
		List<LinkedHashMap<String, String>> result = new ArrayList<LinkedHashMap<String,String>>();
		
		Element root = null;
		try
		{
			// The XML declaration is prepended so the stored fragment parses as UTF-8. A null
			// params turns into the text "null", which fails to parse, so the method returns an
			// empty list.
			params = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + params;
			InputStream inputstream = new ByteArrayInputStream(params.getBytes("UTF-8"));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringElementContentWhitespace(true);
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			Document document = docBuilder.parse(inputstream);
			root = document.getDocumentElement();
		}
		catch(Exception ex)
		{
			Log.e("ChannelMng", "Parse xml fail:" + params);
			return result;
		}
		// getElementsByTagName matches param elements at any depth below the root, in document
		// order.
		NodeList nodes = root.getElementsByTagName("param");
		for(int i = 0; i < nodes.getLength(); i++)
		{
			LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();

			Element ele = (Element) nodes.item(i);
			String key = ele.getAttribute("key");
			String name = ele.getAttribute("name");
			String type = ele.getAttribute("type");
			// DOM getAttribute returns an empty string for a missing attribute, so each map gets
			// all three entries.
			if(key != null)
			{
				param.put("key", key);
			}
			if(name != null)
			{
				param.put("name", name);
			}
			if(type != null)
			{
				param.put("type", type);
			}
			result.add(param);
		}
		
		return result;
	}
	
	private static String getXmlOfChannelParams(List<LinkedHashMap<String, String>> params)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<channel>");
		for(int i=0; i<params.size(); i++)
		{
			LinkedHashMap<String, String> param = params.get(i);
			// Each map entry becomes its own param element, with the entry key in key and the
			// value in name. For example {key=k1, name=N} gives <param key="key"  name="k1"
			// /><param key="name"  name="N" />.
			Iterator<Map.Entry<String, String>> iter = param.entrySet().iterator();   
	        while (iter.hasNext()) {   
	            Map.Entry<String, String> entry = iter.next();   
	            sb.append("<param key=\"").append(entry.getKey()).append("\" ");
	            sb.append(" name=\"");
	            // Only the value goes through XmlUtil.appendXmlText; the key is appended as it is.
	            XmlUtil.appendXmlText(sb, entry.getValue());
	            sb.append("\" />");
	        } 
		}

		sb.append("</channel>");
		return sb.toString();
	}
	
	public void updateChannelInfo(List<ChannelInfo> channelInfos)
	{
		Database db = new Database();
		
		//Remove the former info
		String sql;
		// Every existing channel row is deleted before the inserts, so afterwards the table holds
		// only the given list, and a null list leaves it empty.
		sql = "DELETE FROM t_channel";
		db.update(sql, null);
		
		for(int i = 0; channelInfos != null && i < channelInfos.size(); i++)
		{
			ChannelInfo channelInfo = channelInfos.get(i);
			String buffer = getXmlOfChannelParams(channelInfo.params);
			
			sql = "INSERT INTO t_channel(channelid, name, logofile, params) VALUES(?, ?, ?, ?);";
			db.update(sql, new Object[]
			{ channelInfo.channelId, channelInfo.name, channelInfo.logofile, buffer,});
		}
	}
	
	private static ChannelInfo findChannelInfo(List<ChannelInfo> channels, String channelId)
	{
		// Linear scan that returns the first channel with an equal, non-null id, or null if none
		// matches.
		for(int i = 0; channels != null && i < channels.size(); i++)
		{
			ChannelInfo channel = channels.get(i);
			if(channel != null && channel.channelId != null && channel.channelId.equals(channelId))
				return channel;
		}
		return null;
	}
	
	private static List<LinkedHashMap<String, String>> parseSubParams(String params)
	{
		List<LinkedHashMap<String, String>> result = new ArrayList<LinkedHashMap<String,String>>();
		
		Element root = null;
		try
		{
			params = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + params;
			InputStream inputstream = new ByteArrayInputStream(params.getBytes("UTF-8"));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringElementContentWhitespace(true);
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			Document document = docBuilder.parse(inputstream);
			root = document.getDocumentElement();
		}
		catch(Exception ex)
		{
			Log.e("ChannelMng", "Parse xml fail:" + params);
			return result;
		}
		// Same parsing as parseChannelParams: a parse failure gives an empty list, and each param
		// element gives a map with key, name and type.
		NodeList nodes = root.getElementsByTagName("param");
		for(int i = 0; i < nodes.getLength(); i++)
		{
			LinkedHashMap<String,String> param = new LinkedHashMap<String, String>();

			Element ele = (Element) nodes.item(i);
			String key = ele.getAttribute("key");
			String name = ele.getAttribute("name");
			String type = ele.getAttribute("type");
			if(key != null)
			{
				param.put("key", key);
			}
			if(name != null)
			{
				param.put("name", name);
			}
			if(type != null)
			{
				param.put("type", type);
			}
			result.add(param);
		}
		
		return result;
	}
	
	public List<SubscribeInfo> getSubscribedChannels()
	{
		List<ChannelInfo> channels = getChannels();
		String sql = "SELECT channelid, sub_params FROM t_subscription;";
		Database db = new Database();
		
		List<String[]> subs = db.querys(sql, null);
		
		List<SubscribeInfo> result = new ArrayList<SubscribeInfo>();
		
		if(subs != null)
		{
			for(String[] sub : subs)
			{
				String channelId = sub[0];
				String subParams = sub[1];
				
				// A subscription whose channel is not in t_channel is skipped, so the result can
				// be shorter than t_subscription.
				ChannelInfo channelInfo = findChannelInfo(channels, channelId);
				
				SubscribeInfo info = new SubscribeInfo();
				
				if(channelInfo != null)
				{
					if(channelInfo.channelId != null)
					{
						info.channelId = channelInfo.channelId;
					}
					if(channelInfo.name != null)
					{
						info.name = channelInfo.name;
					}
					if(channelInfo.logofile != null)
					{
						info.logofile = channelInfo.logofile;
					}
					if(channelInfo.params != null)
					{
						info.channelParams = channelInfo.params;
					}
					
					// 解析subParams
					info.subParams = parseSubParams(subParams);
					
					result.add(info);
				}
				
				
				
			}
		}
		// Reading the list has a side effect: an empty result resets maxdocid to 0.
		if(result == null || result.size() <= 0)
		{
			db.update("UPDATE t_syspara SET maxdocid=?;", new Object[]{0});
		}
		
		return result;
	}
	
	private static String getXmlOfSubParams(List<LinkedHashMap<String, String>> subParams)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<params>");
		// A null list produces just "<params></params>".
		for(int i = 0; subParams != null && i < subParams.size(); i++)
		{
			LinkedHashMap<String, String> param = subParams.get(i);
			Iterator<Map.Entry<String, String>> iter = param.entrySet().iterator();   
	        while (iter.hasNext()) {   
	            Map.Entry<String, String> entry = iter.next();   
	            sb.append("<param key=\"").append(entry.getKey()).append("\" ");
	            sb.append(" name=\"");
	            XmlUtil.appendXmlText(sb, entry.getValue());
	            sb.append("\" />");
	        }   
		}
		sb.append("</params>");
		return sb.toString();
	}
	
	
	public boolean isSubscribed(String channelId)
	{
		String sql = "SELECT channelid FROM t_subscription WHERE channelid=?;";
		Database db = new Database();
		String[] sub = db.query(sql, new String[]
		{ channelId });
		
		// Any row for the channel counts as subscribed.
		if(sub != null)
		{
			return true;
		}
		return false;
	}
	
	public int setSubscribed(String channelId, List<LinkedHashMap<String, String>> subParams)
	{
		String subParamsString = getXmlOfSubParams(subParams);
		
		Database db = new Database();
		
		// The delete before the insert keeps at most one subscription row per channel; the return
		// value is always 0.
		db.update("DELETE FROM t_subscription WHERE channelid=?;", new Object[]
		{ channelId });
		
		String sql = "INSERT INTO  t_subscription(channelid, sub_params) VALUES(?, ?);";
		
		db.update(sql, new Object[]
		{ channelId, subParamsString });
		return 0;
	}
	
	public List<String[]> isAppToChannel(String appid)
	{
		String sql = "SELECT channelid FROM t_apptochannel WHERE appid=? ;";
		Database db = new Database();
		// Returns the channel rows linked to the app, as querys gives them.
		List<String[]> ret = db.querys(sql, new String[]
		{ appid });
		return ret;
	}
	
	public void addAppToChannel(String appId, String channelId)
	{
		Database db = new Database();
		
		// 插入一条记录
		db.update("INSERT INTO  t_apptochannel(appid, channelid) VALUES(?, ?);", new Object[]
		{ appId, channelId });
	}
	
	public void deleteAppToChannel(String channelId)
	{
		Database db = new Database();
		// 删除订阅记录
		db.update("DELETE FROM t_apptochannel WHERE channelid=?;", new Object[]
		{ channelId });
	}
	
	public int unsubscribe(String channelId)
	{
		Database db = new Database();
		
		//更新订阅关系
		db.update("DELETE FROM t_subscription WHERE channelid=?;", new Object[]
		{ channelId });
		
		//获取目前还剩更新订阅列表
		List<SubscribeInfo> hassub=this.getSubscribedChannels();
		// retCount is the number of subscriptions left after this delete; zero also turns off the
		// timed connection flag.
		int retCount=0;
		if(hassub!=null&&hassub.size()>0){
			retCount=hassub.size();
		}else{
			Services.needConneted=false;
			Log.i("xpush","============> 定时连接关闭--------");
					
		}
		if(retCount<=0)
		{
			
			// maxdocid returns to 0 once nothing is subscribed, which getSubscribedChannels has
			// already done as well.
			db.update("UPDATE t_syspara SET maxdocid=?;", new Object[]
					{ 0 });
			
		}
		
		return retCount;
	}
	/**
	 * 清除数据库中所有的订阅记录
	 */
	public int unsubscribeAll(){
		Database db = new Database();
		// Only t_subscription is emptied; t_apptochannel and the maxdocid value are left as they
		// are.
		db.update("DELETE FROM t_subscription;", new Object[0]);
		return 0;
	}
	
	/****
	 * 解析通道列表xml
	 * 
	 * @param xml
	 * @return List<ChannelInfo>
	 * 
	 *            每个通道中保存2种参数：
	 *            params:保存的是通道参数的的配置界面的参数列表
	 *            paramsForSelect：保存的是select列表映射表。
	 */
	public static List<ChannelInfo> parseChannelInfos(byte[] xml) throws Exception
	{
		Element root = null;
		List<ChannelInfo> channels = new ArrayList<ChannelInfo>();
		
		try
		{
			InputStream inputstream = new ByteArrayInputStream(xml);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringElementContentWhitespace(true);
			try
			{
				// Disallows DOCTYPE declarations where the parser supports that feature; if it
				// does not, parsing goes on with the default settings.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch(ParserConfigurationException pce)
			{
				// 解析器不支持该特性时沿用默认配置
			}
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			Document document = docBuilder.parse(inputstream);
			root = document.getDocumentElement();
		}
		catch(Exception e)
		{
			Log.e("xpush", "parseChannelInfos Parse xml fail:" + xml);
			// Unlike the private parsers, a parse failure here is logged and rethrown to the
			// caller.
			throw e;
		}
		NodeList nodes = root.getElementsByTagName("channel");
		for(int i = 0; i < nodes.getLength(); i++)
		{
			Element ele = (Element) nodes.item(i);
			
			// 获取channel元素
			ChannelInfo channel = new ChannelInfo();
			channel.channelId = ele.getAttribute("id");
			if(channel.channelId == null || channel.channelId.trim().length() < 1)
			{
				// When id is missing or blank, the channel id is taken from the value of the
				// element's first child node, which is normally its leading text.
				channel.channelId = ele.getFirstChild().getNodeValue();
			}
			
			channel.name = ele.getAttribute("name");
			channel.logofile = ele.getAttribute("logo");
			channel.subscribe = ele.getAttribute("subscribe");
			if(channel.subscribe == null)
				channel.subscribe = "false";

			channel.params = new ArrayList<LinkedHashMap<String, String>>();
			
			NodeList paramnodes=ele.getElementsByTagName("param");
			for(int k=0;k<paramnodes.getLength();k++)
			{
				Element ele1=(Element) paramnodes.item(k);
				LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
				
				String key = ele1.getAttribute("key");
				String name = ele1.getAttribute("name");
				String type = ele1.getAttribute("type");
				if(key != null)
				{
					param.put("key", key);
				}
				if(name != null)
				{
					param.put("name", name);
				}
				if(type != null)
				{
					param.put("type", type);
					
				}
				channel.params.add(param);
				
				if(type!=null&&type.equals("select")){
					
					// Option entries from every select param of the channel go into the one
					// paramsForSelect, mapping each option's value attribute to its text.
					NodeList selectes=ele1.getElementsByTagName("option");
					for(int n=0;n<selectes.getLength();n++)
					{
						Element select=(Element) selectes.item(n);
						String option=select.getAttribute("value");
						String value=select.getFirstChild().getNodeValue();
						channel.paramsForSelect.put(option, value);
					}
				}
			}
			
			channels.add(channel);
		}

		return channels;
	}
}
