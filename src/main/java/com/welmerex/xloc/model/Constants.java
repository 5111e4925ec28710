/*
 * Holds the communication error messages as static strings, which stay null until initConstants
 * fills them from the app's string resources using a Context. In the code shown, LocTaskInfo.init
 * makes that call.
 */
package com.welmerex.xloc.model;

import android.content.Context;

import com.welmerex.gaea.client.R;

/**
 * @Description 通信所用常量
 *
 */
public class Constants {
	
	/**
	 * 客户端版本信息。
	 */
	public static String CLIENT_VERSION = null;
	
	public static String NGCS_DEFAULT = null;
	
	public static String NGCS_DEFAULT_UPDATE = null;
	
	public static String NGCS_REGISTER_URL = null;

	public static String NGCS_SENDLOG_URL = null;
	
	public static String NGCS_GETVERSION_IP = null;
	
	public static String NGCS_TYPE = "ngcs";
	
	public static String CLIENT_ID = "androidgc";
	
	public static String CTCC_NAME = null;
	
	public static String GET_SRC_LIST_SERVER =null;
	
	public static String ERROR_UNKNOWN_SERVER = null;
	
	public static String ERROR_SOCKET_TIMEOUT = null;
	
	public static String ERROR_SOCKET_EXCEPT = null;
	
	public static String ERROR_SOCKET_SERVER_ERROR = null;
	
	/**
	 * 初始化各种字符串
	 */
	public static void initConstants(Context context){
		// All four lookups share one try block. If a lookup throws, the exception is swallowed and
		// the lookups after it are skipped. For example, if the second lookup fails on the first
		// call, ERROR_SOCKET_TIMEOUT is set and the other three stay null.
		try{
			ERROR_SOCKET_TIMEOUT = context.getString(R.string.error_socket_timeout);
			ERROR_SOCKET_EXCEPT = context.getString(R.string.error_socket_except);
			ERROR_SOCKET_SERVER_ERROR = context.getString(R.string.error_socket_server_error);
			ERROR_UNKNOWN_SERVER = context.getString(R.string.error_unknown_server);
		}catch(Exception e){
		}
	}
}
