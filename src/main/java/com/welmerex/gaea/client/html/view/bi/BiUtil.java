/*
 * Static helpers for the chart views, sharing no state: they turn font size keywords and "em"
 * ratios into point sizes based on Font.FONT_NORMAL, convert "$A"-style column labels into
 * zero-based indices, round a maximum up to the next multiple of ten, and test whether a point
 * falls inside a rectangle, a circle or a pie sector.
 */
package com.welmerex.gaea.client.html.view.bi;

import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.util.Log;

public class BiUtil
{
    /** 关键字："large"、"normal"、"small"，分别对应字体1.5、1.0、0.8倍**/
    
    public static int getFontSize(String value,int _fontsize , boolean isLimit)
    {
    	String getStr = value;
    	// Null or blank input returns _fontsize unchanged, and so does any text that is neither
    	// "...em" nor one of the three keywords, e.g. "14px".
    	if(getStr!=null&&getStr.trim().length()>0)
    	{
    		Log.i("get font size ="+getStr);
    		getStr = getStr.trim().toLowerCase();
    		float radio = 1;
    		boolean isKey = false;
    		if(getStr.endsWith("em"))
    		{
    			// "1.2em" gives a ratio of 1.2, and text that does not parse as a number, such as
    			// "xem", falls back to 1.
    			getStr = getStr.replaceAll("em", "");
    			try
    			{
    				radio = Float.parseFloat(getStr);
    			}
    			catch (NumberFormatException e)
    			{
    				radio = 1;
    			}
    			isKey = true;
    			if(isLimit)
    			{
    				if(radio<0.8f){
    					radio = 0.8f;
    				}else if(radio>4.0f)
    				{
    					radio = 4.0f;
    				}
    			}
    		}else if(getStr.equals("large"))
    		{
    			radio = 1.5f;
    			isKey = true;
    		}else if(getStr.equals("normal"))
    		{
    			radio = 1.0f;
    			isKey = true;
    		}else if(getStr.equals("small"))
    		{
    			radio = 0.8f;
    			isKey = true;
    		}
    		if(isKey)
    		{
    			// Adding 0.5 before the int cast rounds the scaled size half-up instead of
    			// truncating it.
    			_fontsize = (int)(Font.FONT_NORMAL * radio+0.5f);
    		}
    	}
    	return _fontsize;
    }
    /**
     * 将$A,$B,$C转换为0，1，2
     * @param str
     * @param defaultInt
     */
    public static int converToInt(String str, int defaultInt)
    {
        // Null or empty text, text without a leading '$' and any character after the '$' that is
        // not a letter all return defaultInt; lower case is accepted because of toUpperCase.
        if ((str == null) || (str.length() == 0))
        {
            return defaultInt;
        }

        if (str.startsWith("$"))
        {
            str = str.toUpperCase();
            int marks = 0;

            // The loop stops before index 0, skipping the '$'. The rightmost letter has weight 1,
            // the next 26, so "$C" gives 2 and "$BA" gives 1*26+0 = 26. A lone "$" gives 0.
            for (int i = str.length() - 1; i > 0; i--)
            {
                char c = str.charAt(i);
                if ((c >= 'A') && (c <= 'Z'))
                {
                    marks += (c - 65)
                            * ((int) Math.pow(26, str.length() - i - 1));
                }
                else
                {
                    return defaultInt;
                }
            }
            return marks;
        }

        return defaultInt;
    }
    public static int getLargerInteger(int MaxMark)
    {
        int pow = MaxMark;
        int inte_part = 1;
        // pow%10 is always below 10, so the loop runs at most once and leaves the last digit. For
        // 47 that is 7, so 3 is added and the result is 50. A multiple of ten gains a full 10 (40
        // gives 50), and inputs 0 to 9 give 10.
        while(pow >= 10)
        {
            pow = pow%10;
        }
        inte_part = 10 - pow;
        return MaxMark+inte_part;
    }
    
    public static boolean isInteger(int MaxMark)
    {
        // True for every multiple of ten, including 0 and negative multiples such as -20.
        return  MaxMark%10 == 0;
    }
    
    /*
     * 判断一个点是否在一个矩形中
     */
    public static boolean isInRectangle(int x, int y, int w, int h,
            int pointx, int pointy) {
        // All four edges count as inside; the test assumes w and h are not negative.
        return pointx >= x && pointx <= x + w && pointy >= y && pointy <= y + h;
    }
    
    /*
     * 判断一个点是否在园中
     */
    public static boolean isInCircle(int x, int y, int centerX, int centerY,
            int radius) {
        int ret = (x - centerX) * (x - centerX) + (y - centerY) * (y - centerY);
        int ret2 = radius * radius;
        
        // ret > 0 makes the centre point itself count as outside, while points exactly on the
        // circle count as inside.
        return (ret > 0 && ret <= ret2);
    }
    
    /*
     * 判断一个点是否在扇形中
     * centerX centerY为扇形圆心坐标
     * radius为半径
     * Begindegree 为开始角度
     * Enddegree 为结束角度
     */
    public static boolean isInPie(int x, int y, int centerX, int centerY,
            int radius,double Begindegree,double Enddegree) {
        double degree = 0;
        int abs_x = Math.abs(x - centerX);
        int abs_y = Math.abs(y - centerY);   
        // A point straight above or below the centre gets 270, and one straight left or right gets
        // 540. Otherwise atan of |dy|/|dx| is turned into degrees by dividing by pi/180 and then
        // offset by quadrant, e.g. a point down-right at 45 degrees gives 360+45 = 405. A point
        // equal to the centre divides 0 by 0, yielding NaN, so the method returns false.
        if(abs_x == 0 && abs_y > 0)
        {
            degree = 90 + 180;
        }
        else if(abs_x == 0 && abs_y < 0)
        {
            degree = 90 + 180 + 180;
        }
        else if(abs_x > 0 && abs_y == 0)
        {
            degree = 180 + 180 + 180;
        }
        else if(abs_x < 0 && abs_y == 0)
        {
            degree = 180;
        }
        else
        {
            degree = Math.atan((double) abs_y/abs_x)/0.017453292519943295;
            if(x > centerX &&  y < centerY)
            {
                degree = 180 + 90 + (90 - degree); 
            }
            else if(x < centerX && y < centerY)
            {
                degree = 180 + 180+ 180 + degree; 
            }
            else if(x < centerX && y > centerY)
            {
                degree = 90 + 180 + (90 - degree); 
            }
            else if(x > centerX && y > centerY)
            {
                degree = 180 + 180 + degree;
            }
        }
        // Enddegree is used as the sweep added to Begindegree, not as an absolute end angle. Only
        // the angle decides the result; radius is never read.
        return degree>=Begindegree&&degree<=Begindegree+Enddegree;
    }
    
}
