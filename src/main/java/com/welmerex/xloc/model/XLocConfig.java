/*
 * Models the location task configuration and moves it to and from an XML file. loadSetting reads
 * the file from the private folder first and falls back to the external one, filling an XLocConfig
 * whose defaults stay in place for any element that is missing. saveSetting writes the same XML to
 * both locations, taking the paths from LocTaskInfo, so LocTaskInfo.init must have set those paths
 * and the file name first. getKey combines the device identifiers with the tenant, user and task
 * IDs into one Base64 string.
 */
package com.welmerex.xloc.model;

import android.content.Context;

import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.util.xml.XmlNode;
import com.welmerex.gaea.client.util.xml.XmlNodeList;

import java.io.InputStream;

/**
 * @Description 定位配置信息
 *
 */
public class XLocConfig
{

	/**
	 * 任务ID
	 */
	public String taskid = "";

	/**
	 * 企业ID
	 */
	public String tenantid = "";

	/**
	 * 用户ID
	 */
	public String userid = "";

	/**
	 * 超时设置，默认15
	 */
	public int timeout = 15;

	/**
	 * 定位业务信息
	 */
	public TaskInfo appinfo = new TaskInfo();

	/**
	 * 服务器IP地址
	 */
	public String ip = "";

	/**
	 * 服务器端口
	 */
	public String port = "";

	/**
	 * 当前定位任务是否在进行
	 */
	public boolean isstart = false;

	public XLocConfig()
	{
		taskid = "";
		tenantid = "";
		userid = "";
		// Repeats the field initializers, so a new instance always starts with empty IDs and a
		// timeout of 15.
		this.timeout = 15;
	}
	
	public boolean equals(XLocConfig other){
		// Compares only taskid, tenantid, userid and timeout. ip, port, isstart and appinfo are
		// ignored. A null argument throws NullPointerException.
		return this.taskid.equals(other.taskid)&&tenantid.equals(other.tenantid)&&userid.equals(other.userid)&&timeout == other.timeout;
	}

	public static XLocConfig loadSetting(Context context)
	{
		XLocConfig loccfg = new XLocConfig();

		String configpath = LocTaskInfo.getSysConfigPath();
		InputStream inStream = FileUtil.getFileInputStream(configpath, context);
		if (inStream == null)
		{
			// The private copy wins whenever it can be opened. The external copy is read only when
			// the private one is missing, and if neither exists the defaults are returned
			// unchanged.
			configpath = LocTaskInfo.getSDConfigPath();			
			inStream = FileUtil.getFileInputStream(configpath, context);	
			if (inStream == null)
			{
				return loccfg;
			}
		}

		XmlNode xmlnode = new XmlNode();
		boolean res = xmlnode.loadInputStream(inStream);
		// If parsing fails, loccfg is returned with all its defaults, the same as when no file is
		// found.
		if (res)
		{
			XmlNode node = xmlnode.selectSingleNode("ip");
			if (node != null)
			{
				loccfg.ip = node.getText();
			}

			node = xmlnode.selectSingleNode("port");
			if (node != null)
			{
				loccfg.port = node.getText();
			}

			node = xmlnode.selectSingleNode("isstart");
			if (node != null)
			{
				loccfg.isstart = "true".equalsIgnoreCase(node.getText());
			}

			node = xmlnode.selectSingleNode("taskid");
			if (node != null)
			{
				loccfg.taskid = node.getText();
			}

			node = xmlnode.selectSingleNode("tenantid");
			if (node != null)
			{
				loccfg.tenantid = node.getText();
			}

			node = xmlnode.selectSingleNode("userid");
			if (node != null)
			{
				loccfg.userid = node.getText();
			}

			node = xmlnode.selectSingleNode("timeout");
			if (node != null)
			{
				// Passes 15 as the second argument, matching the constructor's default timeout.
				loccfg.timeout = Utils.parseToInt(node.getText(), 15);
			}

			int nodeCount = 0;
			XmlNodeList nodelist = xmlnode.selectChildNodes("application");
			if (nodelist != null)
			{
				nodeCount = nodelist.count();
			}
			// 只读取第一个application节点
			if (nodeCount > 0)
			{
				// Any extra application elements are ignored. When there is no application
				// element, appinfo keeps the empty TaskInfo the field started with.
				XmlNode item = nodelist.get(0);
				if (item != null)
				{
					TaskInfo app = new TaskInfo();
					// Unlike the child elements, id is read from an attribute of the application
					// element.
					app.id = item.getAttribute("id");

					node = item.selectSingleNode("cellidfrequence");
					if (node != null)
					{
						app.cellidfrequence = node.getText();
					}

					node = item.selectSingleNode("gpsfrequence");
					if (node != null)
					{
						app.gpsfrequence = node.getText();
					}

					node = item.selectSingleNode("wififrequence");
					if (node != null)
					{
						app.wififrequence = node.getText();
					}

					node = item.selectSingleNode("reportfrequence");
					if (node != null)
					{
						app.reportfrequence = node.getText();
					}

					node = item.selectSingleNode("weekfilter");
					if (node != null)
					{
						app.weekfilter = node.getText();
					}

					node = item.selectSingleNode("timefilter");
					if (node != null)
					{
						app.timefilter = node.getText();
					}

					node = item.selectSingleNode("startdate");
					if (node != null)
					{
						app.startdate = node.getText();
					}

					node = item.selectSingleNode("enddate");
					if (node != null)
					{
						app.enddate = node.getText();
					}

					node = item.selectSingleNode("reportid");
					if (node != null)
					{
						app.reportid = node.getText();
					}

					node = item.selectSingleNode("iscanceled");
					if (node != null)
					{
						app.iscanceled = "true".equalsIgnoreCase(node.getText());
					}

					// Replaces appinfo with a new object, so references to the old TaskInfo no
					// longer see the config's current task.
					loccfg.appinfo = app;
				}
			}
		}
		return loccfg;
	}

	public boolean saveSetting()
	{

		StringBuffer xml = new StringBuffer();
		// The XML is assembled by plain string joins. Field values are written exactly as stored,
		// and the booleans isstart and iscanceled are printed as true or false, which loadSetting
		// reads back case-insensitively.
		xml.append("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>\r\n");
		xml.append("<xlocconfig>\r\n");

		xml.append("<ip>").append(ip).append("</ip>\r\n");
		xml.append("<port>").append(port).append("</port>\r\n");
		xml.append("<isstart>").append(isstart).append("</isstart>\r\n");
		xml.append("<taskid>").append(taskid).append("</taskid>\r\n");
		xml.append("<userid>").append(userid).append("</userid>\r\n");
		xml.append("<timeout>").append(timeout).append("</timeout>\r\n");
		xml.append("<tenantid>").append(tenantid).append("</tenantid>\r\n");

		int count = 0;
		// count is 0 or 1, so the loop writes at most one application element, matching
		// loadSetting, which reads only the first.
		if (appinfo != null)
		{
			count = 1;
		}
		for (int i = 0; i < count; i++)
		{
			TaskInfo info = appinfo;
			xml.append("<application").append(" id=\"").append(info.id).append("\">\r\n");
			xml.append("<cellidfrequence>").append(info.cellidfrequence).append("</cellidfrequence>\r\n");
			xml.append("<gpsfrequence>").append(info.gpsfrequence).append("</gpsfrequence>\r\n");
			xml.append("<wififrequence>").append(info.wififrequence).append("</wififrequence>\r\n");
			xml.append("<reportfrequence>").append(info.reportfrequence).append("</reportfrequence>\r\n");
			xml.append("<weekfilter>").append(info.weekfilter).append("</weekfilter>\r\n");
			xml.append("<timefilter>").append(info.timefilter).append("</timefilter>\r\n");
			xml.append("<startdate>").append(info.startdate).append("</startdate>\r\n");
			xml.append("<enddate>").append(info.enddate).append("</enddate>\r\n");
			xml.append("<reportid>").append(info.reportid).append("</reportid>\r\n");
			xml.append("<iscanceled>").append(info.iscanceled).append("</iscanceled>\r\n");
			xml.append("</application>\r\n");
		}

		xml.append("</xlocconfig>");

		String path = LocTaskInfo.getSysConfigPath();

		// The private copy is written first. If that write fails, the method returns false at once
		// and the external copy is not attempted.
		boolean res = FileUtil.writeTxtFile(path, xml.toString());
		if (!res)
		{
			Log.i("file path=" + path);
			Log.i("failed to write loc config file to phone!");
			return false;
		}
		
		
		// Both writes must succeed for the method to return true.
		path = LocTaskInfo.getSDConfigPath();
		res = FileUtil.writeTxtFile(path, xml.toString());
		if (!res)
		{
			Log.i("failed to write loc config file!");
			return false;
		}
		return true;
	}

	/**
	 * Copies the fields into the existing appinfo object, so outside references to it see the new
	 * values. iscanceled is not copied and keeps its current value.
	 */
	public void setAppInfo(TaskInfo info)
	{
		if (info != null)
		{
			appinfo.id = info.id;
			appinfo.cellidfrequence = info.cellidfrequence;
			appinfo.gpsfrequence = info.gpsfrequence;
			appinfo.wififrequence = info.wififrequence;
			appinfo.reportfrequence = info.reportfrequence;
			appinfo.weekfilter = info.weekfilter;
			appinfo.timefilter = info.timefilter;
			appinfo.startdate = info.startdate;
			appinfo.enddate = info.enddate;
			appinfo.reportid = info.reportid;
			appinfo.taskid = info.taskid;
		}
	}

	public void deleteAppInfo(TaskInfo info)
	{
		if (info == null)
		{
			return;
		}
		if (appinfo != null)
		{
			appinfo.iscanceled = false;
		}
		return;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("定位服务器IP地址:").append(this.ip).append("  ");
		sb.append("端口port:").append(this.port).append("  ");
		sb.append("任务ID:").append(this.taskid).append("  ");
		sb.append("用户ID:").append(this.userid).append("  ");
		sb.append("企业ID:").append(this.tenantid).append("  ");
		sb.append("定位任务状态:").append(this.isstart ? "开通" : "关闭").append("  ");
		if (this.appinfo != null)
		{
			sb.append("定位标识号:").append(this.appinfo.id).append("  ");
			sb.append("GPS定位频率:").append(this.appinfo.gpsfrequence).append("  ");
			sb.append("wifi定位频率:").append(this.appinfo.wififrequence).append("  ");
			sb.append("定时上报频率:").append(this.appinfo.reportfrequence).append("  ");
			sb.append("工作日过滤:").append(this.appinfo.weekfilter).append("  ");
			sb.append("时间过滤:").append(this.appinfo.timefilter).append("  ");
			sb.append("开始日期:").append(this.appinfo.startdate).append("  ");
			sb.append("结束日期:").append(this.appinfo.enddate).append("  ");
			sb.append("上报消息号:").append(this.appinfo.reportid).append("  ");
			sb.append("周期定位状态:").append(this.appinfo.iscanceled ? "未取消" : "取消").append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * Joins imsi, imei, tenantid, userid and taskid with "|" and then Base64-encodes the result.
	 * For example, tenant "t", user "u" and task "k" produce imsi|imei|t|u|k before encoding. The
	 * key therefore changes whenever any of the five values changes.
	 */
	public String getKey(){
		String ret = LocTaskInfo.imsi_+"|"+LocTaskInfo.imei_+"|"+this.tenantid+"|"+userid+"|"+taskid;
		return Utils.base64Encode(ret);
	}
}
