/*
 * Shared drawing constants: line styles, text alignment codes, alert kinds, and colors as packed
 * ints from Color.rgb. Line styles and alert kinds appear both as enums and as int constants with
 * the same names. Each int equals its enum constant's declaration position, so code can convert
 * between the two by ordinal. Colors built with Color.rgb carry full alpha, while INVALID_COLOR is
 * a literal and is not built through Color.rgb.
 */
package com.welmerex.gaea.client.os;

import android.graphics.Color;

public class UIbase {
    /** 线条样式 */
    public enum LineStyle {
        /** 点线 */
        LINE_DOTTED,
        /** 实线 */
        LINE_SOLID
    };

    /** 无效颜色 */
    public static final int INVALID_COLOR = 0x66666666;

    /** 点线 */
    public static final int LINE_DOTTED = 0;
    /** 实线 */
    public static final int LINE_SOLID = 1;
    /** 左对齐 */
    public static final int TEXTDRAW_LEFT = 0;
    /** 右对齐 */
    public static final int TEXTDRAW_RIGHT = 1;
    /** 中央水平对齐 */
    public static final int TEXTDRAW_CENTER = 2;
    /** 顶对齐 */
    public static final int TEXTDRAW_TOP = 3;
    /** 中央垂直对齐 */
    public static final int TEXTDRAW_VCENTER = 4;
    /** 底对齐 */
    public static final int TEXTDRAW_BOTTOM = 5;

    /** 窗口背景色 */
    public static final int COLOR_BGCOLOR = Color.rgb(0x18, 0x18, 0x18);

    /** 红色 */
    public static final int COLOR_Red = Color.rgb(0xff, 0, 0);
    /** 首页文字默认颜色 */
    public static final int HOMEVIEW_DEFAULTFONTCOLOR = Color.rgb(0x8, 8, 8);
    /** 黑色 */
    public static final int COLOR_Black = Color.rgb(0, 0, 0);
    /** 白色 */
    public static final int COLOR_White = Color.rgb(0xff, 0xff, 0xff);
    /** 灰色 */
    public static final int COLOR_Gray = Color.rgb(100, 100, 100);
    /** 蓝色 */
    public static final int COLOR_Blue = Color.rgb(0, 0, 255);
    /** 淡蓝色 */
    public static final int COLOR_LightBlue = Color.rgb(135, 176, 197);
    /** 深灰 */
    public static final int COLOR_DarkGray = Color.rgb(0x40, 0x40, 0x40);
    /** 浅灰 */
    public static final int COLOR_LightGray = Color.rgb(0xc0, 0xc0, 0xc0);
    /** 绿色 */
    public static final int COLOR_Green = Color.rgb(0, 255, 0);
    /** 淡绿 */
    public static final int COLOR_LightGreen = Color.rgb(0, 127, 0);

    public static final int COLOR_LightDark = Color.rgb(211, 211, 211);
    /**
     * Despite the name, Color.rgb always produces a fully opaque value, so this color draws solid
     * rather than see-through.
     */
    public static final int COLOR_TRANSPARENT = Color.rgb(23, 45, 76);

    /** 淡黄绿色 */
    public static final int COLOR_YellowGreen = Color.rgb(153, 204, 50);
    /** 深蓝 */
    public static final int COLOR_DarkBlue = Color.rgb(8, 77, 123);
    /** 深黄 */
    public static final int COLOR_DarkYellow = Color.rgb(199, 68, 5);
    /** 浅黄 */
    public static final int COLOR_LightYellow = Color.rgb(253, 234, 2);
    /** 橙黄 */
    public static final int COLOR_OrangeYellow = Color.rgb(255, 110, 0);

    /** 按钮暗颜色 */
    public static final int RGB_BUTTON_DARK = Color.rgb(10, 10, 10);
    public static final int COLOR_DISABLED_FONT = Color.rgb(0xb1, 0xaf, 0xb0);
    /**银色*/
    public static final int COLOR_SILVER = Color.rgb(192,192,192);
    
    
    // 提示框类型
    public enum AlertType {
        /**
         * Declared in the same order as the ALERT_ int constants below, so ALERT_INFO.ordinal() is
         * 0 and ALERT_ASK.ordinal() is 3, matching their int counterparts.
         */
        ALERT_INFO, ALERT_ALARM, ALERT_ERROR, ALERT_ASK
    };

    public static final int ALERT_INFO = 0;

    public static final int ALERT_ALARM = 1;

    public static final int ALERT_ERROR = 2;

    public static final int ALERT_ASK = 3;

}
