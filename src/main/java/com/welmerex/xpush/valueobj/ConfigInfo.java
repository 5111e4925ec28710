package com.welmerex.xpush.valueobj;

/**
 * Push settings that ConfigMng fills from the client settings: the push server address, polling,
 * and the identity sent in the request headers.
 */
public class ConfigInfo {
	public String serverIp;
	public int serverPort;
	public boolean finishSetup;
	public boolean enablePoll;
	// 轮询间隔(分钟)，0表示每次定时都轮询
	public int pollInterval;
	public String imsi;
	public String esn;
	public String msisdn;
	public String username;
}
