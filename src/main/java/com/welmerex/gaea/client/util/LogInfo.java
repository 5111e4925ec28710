/*
 * Holds the logging switches, the print and write levels and the log file path read from an XML
 * config. loadLogConfig starts from a fresh instance with the field defaults, parses the file
 * through DomParser, and overwrites a field only when its element is present. saveLogConfig writes
 * the same element layout back to a fixed path through FileUtil. Each level is kept both as the
 * raw text read from the file and as a numeric ID, so a save writes back exactly the text that was
 * loaded.
 */
package com.welmerex.gaea.client.util;

import android.content.Context;

import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;

/**
 * 记录日志的配置信息
 */
public class LogInfo {
	/**
	 * 日志级别-调试
	 */
	public static final int LOGDEBUG = 0;
	
	/**
	 * 日志级别-信息
	 */
	public static final int LOGINFO = 1;
	 
	/**
	 * 日志级别-错误
	 */
	public static final int LOGERROR = 2;
	
	//是否显示日志(日志格式) --xml attributes
	public boolean isShow = false;
	
	//是否显示日志(日志内容)
	public boolean isShowAll = false;
	
	//是否显示日期时间
	public boolean isShowDateTime = false;
	
	//是否显示文件路径
	public boolean isShowFilePath = false;
	
	//是否显示行号
	public boolean isShowLineNO = false;
	
	//是否显示函数名
	public boolean isShowFuncName = false;
	
	//是否打印日志到控制台
	public boolean isPrintToConsole = true;
	
	//是否写日志到文件
	public boolean isWriteToFile = false;
	
	//打印日志的级别
	public int printLevel = LogInfo.LOGDEBUG;
	//日志带有级别标识的的内容，如：DEBUG、INFO、ERROR
	public String printLevelStr;
	
	//写入到日志的级别
	public int writeLevel = LogInfo.LOGDEBUG;
	//日志带有级别标识的的内容，如：DEBUG、INFO、ERROR
	public String writeLevelStr;
	
	//日志文件路径
	public String logFilePath;
	//日志文件路径(相对路径)
	public String fPath;
	
	/**
	 * 把配置文件里读取的日志级别内容转换为ID
	 * ID=={DEBUG=0,INFO=1,ERROR=2}，未知内容按ERROR处理
	 */
	private static int getLevelTagIdByName(String levelTagIdName){
		int idVal;
		// The comparison ignores case, so "Debug" and "DEBUG" both give 0. A misspelled name such
		// as "warn" gives 2. The name must not be null, because the method call on it would throw
		// a NullPointerException.
		if(levelTagIdName.equalsIgnoreCase("debug"))
			idVal = LOGDEBUG;
		else if(levelTagIdName.equalsIgnoreCase("info"))
			idVal = LOGINFO;
		else if(levelTagIdName.equalsIgnoreCase("error"))
			idVal = LOGERROR;
		else
			idVal = LOGERROR;
		return idVal;
	}
	
	/**
	 * 把日志级别ID转换为日志级别字符串
	 * ID=={DEBUG=0,INFO=1,ERROR=2}
	 */
	private String getLevelTagNameByTagId(int levelTagId){
		// Any ID outside 0 to 2 falls through the switch and returns the empty string.
		String levelTagName = "";
		switch(levelTagId){
		case LOGDEBUG:
			levelTagName = "DEBUG";
			break;
		case LOGINFO:
			levelTagName = "INFO";
			break;
		case LOGERROR:
			levelTagName = "ERROR";
			break;
		}
		return levelTagName;
	}
	
	/**
	 * 把配置文件里读取的“true","false”字符串转换为boolean值
	 */
	private static boolean getBoolValue(String boolStr){
		boolean val = false;
		// Only "true", in any letter case, gives true. Text such as "yes" or "1" gives false, and
		// a null string would throw.
		if(boolStr.equalsIgnoreCase("true"))
			val = true;
		else
			val = false;
		
		return val;
	}
	
	/**
	 * 把配置文件中的内容记载到LogInfo
	 * @return 配置文件无法解析时返回null
	 */
	public static LogInfo loadLogConfig(String logConfigPath, Context context){
		// The defaults come from the field initializers: console printing is on, both levels are
		// DEBUG, and every other switch is off. Any element missing from the file leaves its
		// default in place.
		LogInfo log = new LogInfo();
		
		DomElement root = DomParser.parseXmlFile(logConfigPath,context);
		if (root == null) {
			return null;
		}	 
		 
		log.isShow = getBoolValue(root.getAttribute("isshow"));
		//logconfig/show
		DomElement eleShow = root.selectChildNode("show");
		if(eleShow!=null){
			//logconfig/show/showdatetime
			DomElement eleTemp = eleShow.selectChildNode("showdatetime");
			if(eleTemp!=null)
				log.isShowDateTime = getBoolValue(eleTemp.getText());
			//logconfig/show/showfilepath
			eleTemp = eleShow.selectChildNode("showfilepath");
			if(eleTemp!=null)
				log.isShowFilePath = getBoolValue(eleTemp.getText());
			
			//logconfig/show/showlineno
			eleTemp = eleShow.selectChildNode("showlineno");
			if(eleTemp!=null)
				log.isShowLineNO = getBoolValue(eleTemp.getText());
		}
		
		//logconfig/print
		DomElement elePrint = root.selectChildNode("print");
		if(elePrint!=null){
			// Once a <print> element exists, its isprint attribute replaces the default true. An
			// attribute holding anything other than "true" therefore turns console output off.
			log.isPrintToConsole = getBoolValue(elePrint.getAttribute("isprint"));
			//logconfig/print/level
			DomElement eleLevel = elePrint.selectChildNode("level");
			if(eleLevel!=null){
				// The raw text is stored unchanged. For example, "Info" stays "Info" in
				// printLevelStr while printLevel becomes 1.
				log.printLevelStr = eleLevel.getText();
				log.printLevel = getLevelTagIdByName(log.printLevelStr);
			}
		}
 
		//logconfig/write
		DomElement eleWrite = root.selectChildNode("write");
		if(eleWrite!=null){
			log.isWriteToFile = getBoolValue(eleWrite.getAttribute("iswrite"));
			//logconfig/write/level
			DomElement eleLevel = eleWrite.selectChildNode("level");
			if(eleLevel!=null){
				log.writeLevelStr= eleLevel.getText();
				log.writeLevel = getLevelTagIdByName(log.writeLevelStr);
			}
			
			//logconfig/write/logfilepath
			DomElement eleFilePath = eleWrite.selectChildNode("logfilepath");
			if(eleFilePath!=null){
				// When the element's text is empty, fPath becomes Utils.getSysFilePath("Log.txt").
				// That result is then passed through getSysFilePath a second time to build
				// logFilePath. If <logfilepath> is absent, both fields stay null.
				log.fPath = eleFilePath.getText();
				if(log.fPath==null || log.fPath.length()==0)
					log.fPath = Utils.getSysFilePath("Log.txt");
				
				log.logFilePath = Utils.getSysFilePath(log.fPath);
			}
		}	
		return log;
	}
	
	/**
	 * 保存日志配置信息到xml文件
	 */
	public void saveLogConfig(){
		// The text follows the element layout that loadLogConfig reads, so a saved file can be
		// loaded again. Fields that were never loaded, such as printLevelStr when there was no
		// <level> element, are appended by string concatenation as the text "null".
		StringBuffer nstr = new StringBuffer();
		nstr.append("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>\r\n");
		nstr.append("<logconfig isshow=\"" + (isShow?"true":"false") +"\">\r\n");
			nstr.append("<show>\r\n");
				nstr.append("<showdatetime>"+ (isShowDateTime?"true":"false") +"</showdatetime>\r\n");
				nstr.append("<showfilepath>"+ (isShowFilePath?"true":"false") +"</showfilepath>\r\n");
				nstr.append("<showlineno>"+ (isShowLineNO?"true":"false") +"</showlineno>\r\n");
				nstr.append("<showfuncname>"+ (isShowFuncName?"true":"false") +"</showfuncname>\r\n");
			nstr.append("</show>\r\n");
			nstr.append("<print isprint=\""+ (isPrintToConsole?"true":"false") +"\">\r\n");
				nstr.append("<level>" + printLevelStr + "</level>\r\n");
			nstr.append("</print>\r\n");
			nstr.append("<write iswrite=\"" + (isWriteToFile?"true":"false") +"\">\r\n");
				nstr.append("<level>" + writeLevelStr + "</level>\r\n");
				nstr.append("<logfilepath>" +fPath + "</logfilepath>\r\n");
			nstr.append("</write>\r\n");
		nstr.append("</logconfig>");
		
		// This fixed relative path is used no matter which path was given to loadLogConfig.
		String logConfigPath = "data/sys/logconfig.xml";
		FileUtil.writeTxtFile(logConfigPath, nstr.toString());
	}
}
