package com.welmerex.xloc.model;

/**
 * @Description 任务信息
 *
 */
public class TaskInfo
{
	/**
	 * true 任务启动；false 任务取消
	 */
	public boolean iscanceled = false;
	/**
	 * 定位任务场次
	 */
	public String id = "";
	/**
	 * 采集基站频率时间
	 */
	public String cellidfrequence = "";
	/**
	 * 采集GPS频率时间
	 */
	public String gpsfrequence = "";
	/**
	 * 采集wifi频率时间
	 */
	public String wififrequence = "";
	/**
	 * 上报定位信息的频率时间
	 */
	public String reportfrequence = "";
	/**
	 * 工作日过滤器。分别用0~1串的二进制表示周一至周日，其中0表示不上班，1表示工作。
	 */
	public String weekfilter = "1111111";
	/**
	 * 采集时间过滤器
	 */
	public String timefilter = "00002400";
	/**
	 * 定位起始日期
	 */
	public String startdate = "";
	/**
	 * 定位结束日期
	 */
	public String enddate = "";
	/**
	 * 上报服务器标识ID
	 */
	public String reportid = "";
	/**
	 * 任务ID
	 */
	public String taskid = "";
}
