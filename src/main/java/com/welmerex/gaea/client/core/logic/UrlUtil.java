/*
 * Sorts a URL string by its prefix, ignoring case, into a URLType. The rest of the string, usually
 * without the prefix, is appended to the caller's StringBuffer. Plain paths become file paths
 * through Utils.getFileFullPath. The SCRIPT_* constants hold command names used with script URLs.
 */
package com.welmerex.gaea.client.core.logic;

import com.welmerex.gaea.client.util.Utils;

/**
	 * 地址工具类
	 */
	public class UrlUtil {
		
		/**
		 * 地址类型
		 */
		public enum URLType {
			URL_HTTP,
			URL_FILE,	//本地文件或脚本
			URL_SCRIPT,	//脚本
			URL_JAVASCRIPT,	//javascript
			URL_SERVERSCRIPT,	//serversript
			URL_DOWNLOADSCRIPT, //downloadscript
			URL_LOCALRES,	//本地资源文件
			URL_SYSFILE,	//系统文件
			URL_CACHE,		//缓存资源地址
			URL_PREVIEWSCRIPT,
			URL_OPENFILE,
			URL_POPCONTEXTMENU
		}
		
		/**
		 * These fields are public and not final, so any code can reassign a command name at
		 * runtime.
		 */
		public static String SCRIPT_CLOSE = "close";
		public static String SCRIPT_EXIT = "exit";
		public static String SCRIPT_FORCEEXIT = "forceexit";
		public static String SCRIPT_EXITAPP = "exitapp";
		public static String SCRIPT_RELOADAPP = "reloadapp";
		public static String SCRIPT_GOAPPHOME = "goapphome";
		public static String SCRIPT_SAVESETTING = "savesetting";
		public static String SCRIPT_SAVEADVSETTING = "saveadvsetting";
		public static String SCRIPT_SAVEUSERINFO = "savauserinfo";
		public static String SCRIPT_SMS = "sms";
		public static String SCRIPT_BACK = "back";
		public static String SCRIPT_CANCEL = "cancel";
		public static String SCRIPT_REFRESH = "refresh";
		public static String SCRIPT_RECORD = "record";
		public static String SCRIPT_DOSETUP = "dosetup";
		public static String SCRIPT_DOUNLOAD = "dounload";
		public static String SCRIPT_SRVMNG_LIST = "srvmng.list";
		public static String SCRIPT_SRVMNG_UPDATE = "srvmng.update";
		public static String SCRIPT_SRVMNG_START = "srvmng.start";
		public static String SCRIPT_GOHOME = "gohome";
		public static String SCRIPT_GOSETTING = "gosetting";
		public static String SCRIPT_DOADVSETTING = "doadvsetting";
		public static String SCRIPT_NETVSETTING = "donetsetting";
		public static String SCRIPT_CLEARCACHE = "doclearcache";
		public static String SCRIPT_GOHELP = "gohelp";
		public static String SCRIPT_GOABOUT = "goabout";
		public static String SCRIPT_GOREGISTER = "goregister";
		public static String SCRIPT_GOGAEAUPDATE = "gogaeaupdate";
		public static String SCRIPT_GODOWNLOAD = "godownload";
		public static String SCRIPT_GOSWITCHAPP = "goswitchapp";
		public static String SCRIPT_OPENAPPLICATION = "openapplication";
		public static String SCRIPT_GETCHANNELS = "getchannels";
		public static String SCRIPT_SUBSCRIBE = "subscribe";
		public static String SCRIPT_UNSUBSCRIBE = "unsubscribe";
		public static String SCRIPT_DOCLIST = "doclist";
		public static String SCRIPT_GETDOC = "getdoc";
		public static String SCRIPT_GETDOCANDCLOSE = "closeandgetdoc";
		public static String SCRIPT_SHOWDOCLIST = "showpushdocidlist";
		public static String SCRIPT_CLEARDOCLIST = "clearpushdocidlist";
		public static String SCRIPT_CLEARDOCLIST_ = "clearpushdocidlist_";
		public static String SCRIPT_CLOSEPUSH = "closepush";
		
		public static String SCRIPT_LINKTEST = "linktest";
		public static String SCRIPT_AUTOLINKTEST = "autolinktest";
		public static String SCRIPT_HANDLINKTEST = "handlinktest";
		
		public static String SCRIPT_ITEMLINKTEST = "itemlinktest";
		public static String SCRIPT_PRINT = "print";
		public static String SCRIPT_ENTERAPPFAILED = "enterappfailed";
		public static String SCRIPT_SETUPDECODE = "setupdecode";
		
		/**
		 * 解析地址,识别地址类型
		 * @param url 原始地址
		 * @param param 去掉头部标识之后的地址
		 * @return 地址类型
		 */
		public static URLType parseUrl(String url, StringBuffer param) {
			// The default also covers unlisted schemes only where a branch below assigns it;
			// nothing falls through without a branch.
			URLType type = URLType.URL_HTTP;
			
			String noCaseUrl = url.toLowerCase();
			if (noCaseUrl.startsWith("http://") //$NON-NLS-1$
					|| noCaseUrl.startsWith("https://")) { //$NON-NLS-1$
				type = URLType.URL_HTTP;
				param.append(url);

			} else if(noCaseUrl.startsWith("javascript:")) {
				param.append(url.substring("javascript:".length()));
				type = URLType.URL_JAVASCRIPT;
			} else if(noCaseUrl.startsWith("script:popmenu(")) {
				// the opening parenthesis is kept in param
				param.append(url.substring(14));
				type = URLType.URL_POPCONTEXTMENU;
			} else if(noCaseUrl.startsWith("script:")) {
				param.append(url.substring("script:".length()));
				type = URLType.URL_SCRIPT;
			} else if (noCaseUrl.startsWith("ftp://")	//$NON-NLS-1$
					|| noCaseUrl.startsWith("scp://") //$NON-NLS-1$
					|| noCaseUrl.startsWith("sftp://")) { //$NON-NLS-1$
				type = URLType.URL_HTTP;
				param.append(url);
			} else if (noCaseUrl.startsWith("action=") //$NON-NLS-1$
					|| noCaseUrl.startsWith("disk:")	//$NON-NLS-1$
					|| noCaseUrl.startsWith("datasource://")) { //$NON-NLS-1$
				type = URLType.URL_HTTP;
				param.append(url);
			} else if (noCaseUrl.startsWith("tel:")) { //$NON-NLS-1$
				type = URLType.URL_SCRIPT;
				param.append(url.substring(4));
			} else if (noCaseUrl.startsWith("res:")) { //$NON-NLS-1$
				type = URLType.URL_LOCALRES;
				param.append(url.substring(4));
			} else if (noCaseUrl.startsWith("sys:")) { //$NON-NLS-1$
				type = URLType.URL_LOCALRES;
				param.append(url.substring(4));
			} else if (noCaseUrl.startsWith("sendsms:")) { //$NON-NLS-1$
				type = URLType.URL_SCRIPT;
				param.append(url.substring(8));
			} else if (noCaseUrl.startsWith("open:")) { //$NON-NLS-1$
				type = URLType.URL_SCRIPT;
				param.append(url.substring(5));
			} else if (noCaseUrl.startsWith("browser:")) { //$NON-NLS-1$
				type = URLType.URL_SCRIPT;
				param.append(url.substring(8));
			} else if (noCaseUrl.startsWith("exe:")) { //$NON-NLS-1$
				type = URLType.URL_SCRIPT;
				param.append(url.substring(4));
			} else if (noCaseUrl.startsWith("enterservice:")) { //$NON-NLS-1$
				type = URLType.URL_SCRIPT;
				param.append(url.substring(13));
			} else if (noCaseUrl.startsWith("server:")) { //$NON-NLS-1$
				type = URLType.URL_SERVERSCRIPT;
				param.append(url.substring(7));
			} else if (noCaseUrl.startsWith("download@") //$NON-NLS-1$
					|| noCaseUrl.startsWith("download:")) { //$NON-NLS-1$
				type = URLType.URL_DOWNLOADSCRIPT;
				param.append(url.substring(9));
			} else if (noCaseUrl.startsWith("preview:")) { //$NON-NLS-1$
				type = URLType.URL_PREVIEWSCRIPT;
				param.append(url.substring(8));
			} else if (noCaseUrl.startsWith("openfile:")) { //$NON-NLS-1$
				type = URLType.URL_OPENFILE;
				param.append(url.substring(9));
			} else if (noCaseUrl.startsWith("cache@")) { //$NON-NLS-1$
				type = URLType.URL_HTTP;
				param.append(url.substring(6));
			} else if (!noCaseUrl.startsWith("/")	//$NON-NLS-1$
					&& !noCaseUrl.startsWith("\\")) { //$NON-NLS-1$
				// Both indexOf tests must be above 0, so a parenthesis at position 0 does not
				// count. For example, "foo(1)" becomes URL_JAVASCRIPT, and "(a)" falls through to
				// the file branch.
				if (noCaseUrl.indexOf("(") > 0 && noCaseUrl.indexOf(")") > 0) { //$NON-NLS-1$ //$NON-NLS-2$
					type = URLType.URL_JAVASCRIPT;
					param.append(url);
				} else {
					type = URLType.URL_FILE;
					url = url.replace('/', '\\');
					// This branch only runs for names that did not start with a slash or
					// backslash, so after the swap the test is false and param is left empty.
					if(url.startsWith("\\")){
						param.append(Utils.getFileFullPath("",url,""));
					}
				}
			} else {
				// Here the name began with '/' or '\', so after swapping slashes it always starts
				// with a backslash and its full path is appended.
				type = URLType.URL_FILE;
				url = url.replace('/', '\\');
				if(url.startsWith("\\")){				
					param.append(Utils.getFileFullPath("",url,""));
				}
			}
			return type;
		}
		
	}
