package com.welmerex.xpush.valueobj;

public class DocInfo {
	public static int HTML_DOC_TYPE  = 1;
	public static int FORM_DOC_TYPE  = 2;
	
	/**
	 * All fields are public and start unset: readed is false, attachmentCnt 0, strings null.
	 */
	public long docId;//文档ID
	public String rid;
	public String title;//标题
	public String summary;//摘要
	public String url;//URL
	public String cookie;
	public boolean readed;//是否已阅读
	public int attachmentCnt;//附件个数
	public String updated;//最后更新的时间
	public String channelId;//文档推送频道的唯一标识
	public String pushid;//推送信息批次号
	public String docType;//文档的业务标识
	public String appid;
	


}
