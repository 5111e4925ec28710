package com.welmerex.xloc.model;

/**
 * One stored part of a multi-part SMS (row of the SMS cache table): the message id, the part's
 * sequence number, the number of parts, the sender prefix, the text and when it was stored.
 */
public class SmsItemDetail
{
	// 短信编号
	public String smssid = "";
	// 短信序号
	public int sequence;
	// 短信总数
	public int total;
	// 接收短信地址
	public String prefix = "";
	// 短信内容
	public String content = "";
	// 接收时间
	public String updatetime = "";
}
