/*
 * Converts numeric document ids to and from a fixed 64-character, zero-padded text form.
 */
package com.welmerex.xpush.framework.util;

public class StringUtil {
	
	private static String PAD0="00000000000000000000000000000000000000000000000000000000000000000000000000000000";

	/**
	 * Example: 42 becomes 62 zeros followed by "42". Ids already 64 characters or longer are
	 * returned unpadded.
	 */
	public static String formatDocId(long docid) {
		String rlt=String.valueOf(docid);	
		int len=rlt.length();		
		if(len<64){			
			rlt=PAD0.substring(0,64-len) + rlt;
		}
		return rlt;
	}
	
	/**
	 * Leading zeros are stripped before parsing, so "00042" gives 42, while an all-zero or empty
	 * string gives 0. Non-digit text throws NumberFormatException.
	 */
	public static long parseDocId(String param) {
		long rlt=0L;		
		int len=param.length();	
		if(len==0)
			return rlt;
		if(len==1)
			rlt=Long.parseLong(param);
		else{
			int i=0;
			for( i=0;i<len;i++){
				if(param.charAt(i)!='0')
					break;
			}
			if(i==len)
				rlt=0L;
			else
				rlt=Long.parseLong(param.substring(i));
		}
		return rlt;
	}
}
