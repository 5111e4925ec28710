/*
 * Wraps android.util.Log with a fixed tag and a global switch, printLog, and every method here
 * does nothing while that switch is false. printLog(int, ...) also checks flags in
 * Global.logInfo_: it decides on console output, and when a throwable is given it appends that
 * throwable's stack frames to a file through debugEx. saveLogToFile starts logcat from a root
 * shell so the device log is written to a file.
 */
package com.welmerex.gaea.client.util;

import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Calendar;

public class Log {
    public static String LOGTAG =AppConstant.projectName;
    /**
     * Set from AppConstant when the class loads, but public and mutable, so it can be switched at
     * runtime.
     */
    public static boolean printLog = AppConstant.printLog;

    public static void v(String logMe) {
        if(printLog){
        	android.util.Log.v(LOGTAG, logMe);
        }
    }

    public static void e(String logMe) {
    	if(printLog){
    		android.util.Log.e(LOGTAG, logMe);
    	}
    }

    public static void e(String logMe, Exception ex) {
    	if(printLog){
    		android.util.Log.e(LOGTAG, logMe, ex);
    	}
    }

    public static void i(String logMe) {
    	if(printLog){
    		android.util.Log.i(LOGTAG, logMe);
    	}
    }

    public static void w(String logMe) {
    	if(printLog){
    		android.util.Log.w(LOGTAG, logMe);
    	}
    }

    public static void d(String logMe) {
    	if(printLog){
    		android.util.Log.d(LOGTAG, logMe);
    	}
    }
    
	/**
	 * 打印日志
	 * @param logType 0 debug, 1 info, 2 error
	 * @param logMessage
	 * @param ex
	 */
	public static void printLog(int logType,String logMessage,Throwable ex){
		if(!printLog){
			return;
		}
		// isShow gates both console output and file output.
		if(!Global.logInfo_.isShow){
			return;
		}
		
		if(Global.logInfo_.isPrintToConsole){
			// The throwable is never printed to the console. Codes other than 0–2 print nothing
			// but can still write the file.
			switch (logType) {
			case 0:
				android.util.Log.d(Log.LOGTAG, logMessage);
				break;
			case 1:
				android.util.Log.i(Log.LOGTAG, logMessage);
				break;
			case 2:
				android.util.Log.e(Log.LOGTAG, logMessage);

				break;
			default:
				break;
			}
		}
		
		
		if(Global.logInfo_.isWriteToFile&&ex != null){
			debugEx(logMessage,ex);
		}
		
	}
	
	
	private static void debugEx(String logMessage,Throwable ex){

		if(!printLog){
			return;
		}
		
		File fi = new File(Global.logInfo_.logFilePath);
		// Marks the file to be deleted when the VM exits normally.
		fi.deleteOnExit();
		try{
			// Append mode, so entries pile up across calls.
			FileOutputStream os = new FileOutputStream(fi, true);
			StringBuffer sb = new StringBuffer();
			sb.append(logMessage);
			if(Global.logInfo_.isShowDateTime){
				Calendar time = Calendar.getInstance();
				int hour = time.get(Calendar.HOUR_OF_DAY);
				int minute = time.get(Calendar.MINUTE);
				int second = time.get(Calendar.SECOND);
				// Parts are joined with no padding or separators, so 9:05:07 becomes "957".
				String strTime = hour+""+minute+""+second;
				sb.append(strTime);
			}
			StackTraceElement[] stackTrace = ex.getStackTrace();
			// Only the fields whose flags are on are added, back to back, for each frame.
			for (StackTraceElement se : stackTrace) {
				if(Global.logInfo_.isShowFilePath){
					sb.append(String.format("fileName: %s", se.getFileName()));
				}
				if(Global.logInfo_.isShowFuncName){
					sb.append(String.format("methodName:%s", se.getMethodName()));
				}
				if(Global.logInfo_.isShowLineNO){
					sb.append(String.format("line:%d", se.getLineNumber()));
				}
			}
			os.write(sb.toString().getBytes());
			os.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void writeLine(
			OutputStream os, PrintWriter logWriter, String value)
            throws IOException {
		if(!printLog){
			return;
		}
        String line = value + "\n";
        // The line goes to the stream with a newline. A non-null PrintWriter gets a copy of the
        // same value.
        os.write(line.getBytes());
        if (logWriter != null) {
            logWriter.println(value);
        }
	}
	
	
	public static void saveLogToFile(String logtype,String logfmt,String filename, boolean alllog) {
		if(!printLog){
			return;
		}
		try {
			// The logcat filter is TAG:level, for example LOGTAG + ":D". Adding "*:S" silences
			// every other tag unless alllog is set.
			String cmd = "logcat -f " + shellQuote(filename) + " -v " + shellQuote(logfmt) + " " + shellQuote(LOGTAG + ":" + logtype);
			if(!alllog) cmd += " *:S";
			// The command is written to a root shell's input, so it needs su. The method does not
			// wait for logcat.
			Process process = Runtime.getRuntime().exec("su -c sh");
			writeLine(process.getOutputStream(), null, cmd);
		} catch (Exception e) {
			throw new RuntimeException("Write log file error!");
		}
	}

	private static String shellQuote(String arg) {
		// Wraps the argument in single quotes and escapes each inner quote, so a'b becomes
		// 'a'\''b'. A null becomes 'null'.
		return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
	}
}
