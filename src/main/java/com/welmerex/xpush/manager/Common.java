/*
 * Helpers shared by the request code. setCommonHeader fills the imsi, esn, msisdn and maxdocid
 * request headers from the stored ConfigInfo, the Global device values and Services.docMng. The
 * XML helpers read text from DOM elements, and parseResultMsg turns a server reply holding
 * resultcode and msg into a ResultMsg. Both setCommonHeader overloads fill the same headers.
 */
package com.welmerex.xpush.manager;

import android.app.Activity;
import android.util.Log;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.xpush.valueobj.ConfigInfo;
import com.welmerex.xpush.valueobj.ResultMsg;
import com.welmerex.xpush.valueobj.SystemProperty;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Common
{
	/**
	 * 设置公共参数
	 */
	public static void setCommonHeader(LinkedHashMap<String, String> httpHeader, Activity activity)
	{
		// imsi
		ConfigInfo configInfo;
		try
		{
			// If the config cannot be read, the method returns and leaves the header map
			// unchanged.
			configInfo = Services.configMng.getConfig();
		}
		catch(Exception ex)
		{
			return;
		}
		
		SystemProperty.imsi = Global.getGlobal().imsi_;
		// SystemProperty.imsi is refreshed from the device, but the header uses the configured
		// imsi.
		httpHeader.put("imsi", configInfo.imsi);
		
		// esn
		SystemProperty.esn = Global.getGlobal().imei_;
		// The device IMEI is preferred for esn, and the configured esn is used only when the IMEI
		// is null or empty.
		if(SystemProperty.esn != null && SystemProperty.esn.length() > 0)
		{
			httpHeader.put("esn", SystemProperty.esn);
		}
		else
		{
			httpHeader.put("esn", configInfo.esn);
		}
		
		// msisdn
		if(configInfo.msisdn != null && configInfo.msisdn.length() > 0)
			httpHeader.put("msisdn", configInfo.msisdn);
		else
			httpHeader.put("msisdn", Global.getGlobal().phoneNum_);

		// 设置maxdocid
		httpHeader.put("maxdocid", "" + Services.docMng.getMaxDocId());
	}
	
	public static void setCommonHeader(LinkedHashMap<String, String> httpHeader)
	{
		// imsi
		ConfigInfo configInfo;
		try
		{
			// Same header rules as the Activity overload: the config must load first, esn prefers
			// the device IMEI, and msisdn prefers the configured number.
			configInfo = Services.configMng.getConfig();
		}
		catch(Exception ex)
		{
			return;
		}
		
		SystemProperty.imsi = Global.getGlobal().imsi_;
		httpHeader.put("imsi", configInfo.imsi);
		
		// esn
		SystemProperty.esn = Global.getGlobal().imei_;
		if(SystemProperty.esn != null && SystemProperty.esn.length() > 0)
		{
			httpHeader.put("esn", SystemProperty.esn);
		}
		else
		{
			httpHeader.put("esn", configInfo.esn);
		}
		
		// msisdn
		if(configInfo.msisdn != null && configInfo.msisdn.length() > 0)
			httpHeader.put("msisdn", configInfo.msisdn);
		else
			httpHeader.put("msisdn", Global.getGlobal().phoneNum_);

		// 设置maxdocid
		httpHeader.put("maxdocid", "" + Services.docMng.getMaxDocId());
	}
	
	/**获取XML节点的文本，如：<name>测试</name>中的"测试"*/
	public static String getXmlNodeText(Element node)
	{
		NodeList nodeList = node.getChildNodes();
		int nodeListLength = nodeList.getLength();
		StringBuffer sb = new StringBuffer();
		// Only direct text-node children are joined, so <name>a<b/>c</name> yields "ac", while
		// element children and CDATA sections are skipped.
		for(int i = 0; i < nodeListLength; i++)
		{
			if(nodeList.item(i).getNodeType() == Node.TEXT_NODE)
			{
				sb.append(nodeList.item(i).getNodeValue());
			}
		}
		return sb.toString();
	}
	
	/**获取 XML父节点中指定子节点的文本。
	 * @param parent 父节点
	 * @param eleName 子节点的名称
	 * @param defaultVal 缺省的文本值
	 * @return */
	public static String getChildElementText(Element parent, String eleName, String defaultVal)
	{
		NodeList ele = parent.getElementsByTagName(eleName);
		// With no matching element, defaultVal is returned as it is.
		if(ele == null || ele.getLength() == 0)
			return defaultVal;
		
		int nodeListLength = ele.getLength();
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < nodeListLength; ++i)
		{
			if(ele.item(i).getNodeType() == Node.TEXT_NODE)
			{
				sb.append(ele.item(i).getNodeValue());
			}
			else
			{
				sb.append(defaultVal);
			}
			
		}
		return sb.toString();
	}
	
	public static ResultMsg parseResultMsg(String xml)
	{
		ResultMsg result = new ResultMsg();
		Element root = null;
		// Only shown in the log when reading the code fails; on success it holds the parsed text.
		String resultCode = "1";
		
		try
		{
			InputStream inputstream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringElementContentWhitespace(true);
			try
			{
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
		catch(Exception ex)
		{
			Log.e("xml", "Parse xml fail:" + xml);
			return null;
		}
		try
		{
			// Reads the first resultcode and msg elements. A missing element, an empty one or
			// non-integer code text falls into the catch and gives null. For example
			// <r><resultcode>0</resultcode><msg>ok</msg></r> gives resultCode 0 and msg "ok".
			Node resultcode = root.getElementsByTagName("resultcode").item(0);
			resultCode = resultcode.getFirstChild().getNodeValue();
			Node msg = root.getElementsByTagName("msg").item(0);
			result.msg = msg.getFirstChild().getNodeValue();
			result.resultCode = Integer.parseInt(resultCode);
		}
		catch(Exception ex)
		{
			Log.e("xml", "Parse resultcode fail:" + resultCode);
			return null;
		}
		
		return result;
	}
	
	
}
