/*
 * Holds the current text style in shared static fields and turns CSS-style strings into the
 * numbers the UI code uses. initJSChangeCSS overwrites those fields from one CSSTable, so every
 * reader sees the last table applied. parseColor and calculateFontSize turn color and size strings
 * into values and fall back to a caller default. alignStringToInt gives the 0/50/100 alignment
 * scale that getalign and getValign turn into Android Gravity flags. The is...Error checks return
 * true when a chart attribute value is accepted and false otherwise, and isSectorColorsError
 * reuses parseColorError for each color.
 */
package com.welmerex.gaea.client.util;

import android.graphics.Color;

import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.UIbase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 把CSS相关处理放在CSSUtil中
 */
public class CSSUtil {
	public static int fontSize = Font.FONT_NORMAL;
	public static int fontColor = Color.WHITE;
	public static int fontWeight = 0; // 字体粗细：0 -> "normal"; 1 -> "bold"
	public static int fontStyle = Font.FONT_NORMAL; // 字体风格：normal,bold, italic
													// underline, b and i, b and
													// u, i and u
	public static int fontAlign = 0; // 字体方向 0 左对齐 50 居中对齐 100右对齐
	public static int bgColor = 0;
	// 行间距
	public static int lingHeight = 1;// 默认为单倍行间距
	/**
	 * Only addCSSTableList grows this list, and nothing here removes entries, so it keeps every
	 * table added.
	 */
	public static ArrayList<CSSTable> listCSSTable = new ArrayList<CSSTable>();

	/**
	 * Keys are lowercase and lookups are case-sensitive, so "Red" is not found. "transparent" maps
	 * to 0, the one value parseColor can refuse when transparency is off.
	 */
	public static HashMap<String, Integer> g_colorMap = new HashMap<String, Integer>(
			0);
	static {
		g_colorMap.put("black", new Integer(0xff000000));
		g_colorMap.put("silver", new Integer(UIbase.COLOR_SILVER));
		g_colorMap.put("gray", new Integer(0xff888888));
		g_colorMap.put("white", new Integer(0xffffffff));
		g_colorMap.put("red", new Integer(0xffff0000));
		g_colorMap.put("green", new Integer(0xff00ff00));
		g_colorMap.put("yellow", new Integer(0xffffff00));
		g_colorMap.put("blue", new Integer(0xff0000ff));
		g_colorMap.put("transparent", new Integer(0x00000000));
	}

	/**
	 * 根据CSS表来改变CSS设置
	 */
	public static void initJSChangeCSS(CSSTable cssTable_) {

		// Every style field is overwritten, whether or not the table sets it. The align read
		// passes 50, while the static field itself starts at 0.
		fontSize = cssTable_.getFontSize(Font.FONT_NORMAL);

		fontColor = cssTable_.getFontColor(0xffffffff);

		fontAlign = cssTable_.getTextAlign(50);

		fontStyle = cssTable_.getFontStyle();

		fontWeight = cssTable_.getFontWeight(0);

		bgColor = cssTable_.getBackgroundColor(0);
		
		lingHeight = cssTable_.getlineheight();

	}

	public static ArrayList<CSSTable> addCSSTableList(CSSTable csstable) {
		// Returns the shared list itself, so a caller that changes the result changes the
		// registry.
		listCSSTable.add(csstable);
		return listCSSTable;
	}

	public static int parseColor(String value, int defColor,
			boolean isSupportTransparent) {
		if (value == null || value.length() == 0) {
			return defColor;
		}
		if (value.startsWith("#") || value.startsWith("0x")) { // 取得以#开头或0x开头的字符串
			try {
				// Swapping "0x" for "#" lets Color.parseColor accept both prefixes, for example
				// "0x00ff00" becomes "#00ff00", which parses to 0xff00ff00. Color.parseColor
				// forces full alpha on six digits and throws on other lengths. A throw lands in
				// the empty catch and ends at the defColor return below.
				int nRGB = Color.parseColor(value.replace("0x", "#"));
				// When transparency is off, only a result of exactly 0, such as "#00000000", is
				// replaced by defColor. A six-digit color can never be 0.
				if (isSupportTransparent) {
					return nRGB;
				} else { // transparent only use in bit image, not support in
							// color
					return nRGB == 0 ? defColor : nRGB;
				}
			} catch (Exception ex) {
			}
		} else { // Get value from g_colorMap
			Integer in = g_colorMap.get(value);
			if (in == null)
				return defColor;
			else if (isSupportTransparent) {
				return in.intValue();
			} else { // transparent only use in bit image, not support in color
				// This is how "transparent" becomes defColor when transparency is not supported.
				return in.intValue() == 0 ? defColor : in
						.intValue();
			}
		}
		return defColor;
	}

	public static boolean parseColorError(String value) {
		if (value == null || value.length() <= 0) {
			return false;
		}
		String hex = null;
		// Only "#" or "0x" followed by exactly six hex digits passes the hex path. "#ff0000ff",
		// with eight digits, falls through to the name lookup and is rejected.
		if (value.startsWith("#")) {
			hex = value.substring(1);
		} else if (value.startsWith("0x"))
			hex = value.substring(2);
		if (hex != null && hex.length() == 6) {
			for (int i = 0; i < 6; i++) {
				if (!Utils.ishexdigit(hex.charAt(i))) {
					return false;
				}
			}
		} else {
			Integer in = g_colorMap.get(value);
			if (in == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 
	 * 转换字符串为对齐方式，若对齐方式错则返回默认
	 * 
	 * @param alignStr
	 * @param defaultAlgin
	 * @return
	 */
	public static int alignStringToInt(String alignStr, int defaultAlgin) {
		int align = defaultAlgin;
		// alignStr must not be null, because trim would throw.
		String s = alignStr.trim();
		// top and bottom share the values of left and right, so one int serves either axis.
		// Unrecognised text keeps the default.
		if (s.equalsIgnoreCase("left") || s.equalsIgnoreCase("top")) {
			align = 0;
		} else if (s.equalsIgnoreCase("center") || s.equalsIgnoreCase("middle")) {
			align = 50;
		} else if (s.equalsIgnoreCase("right") || s.equalsIgnoreCase("bottom")) {
			align = 100;
		}
		return align;
	}

	// 0 -> Gravity.TOP, 100 -> Gravity.BOTTOM, otherwise Gravity.CENTER_VERTICAL
	public static int getValign(int va) {
		int valign;
		// Only an exact 0 or 100 is special, so the range between them all gives vertical
		// centering.
		if (va == 0) {
			valign = 48;
		} else if (100 == va) {
			valign = 80;
		} else {
			valign = 16;
		}
		return valign;
	}

	// 50 -> Gravity.CENTER_HORIZONTAL, 100 -> Gravity.RIGHT, otherwise Gravity.LEFT
	public static int getalign(int ali) {
		int align_;
		// Any value other than 50 or 100, including the 0 that alignStringToInt uses for left or
		// top, gives left.
		if (50 == ali) {
			align_ = 1;
		} else if (100 == ali) {
			align_ = 5;
		} else {
			align_ = 3;
		}
		return align_;
	}

	// 检查 显示在图表上方所有指标的名称
	public static boolean isShowTitleError(String value) {

		if (value == null || value.length() == 0) {
			return false;

		} else {
			// Only "true" or "false", in any case, reaches the empty branch and falls through to
			// return true.
			if (value.equalsIgnoreCase("true")
					|| value.equalsIgnoreCase("false")) {

			} else {
				return false;
			}
		}
		return true;

	}

	// 检查 显示区域 设置了将标签显示哪个区域。
	public static boolean isNameareaError(String value) {

		if (value == null || value.length() == 0) {
			return false;

		} else {
			if (value.equalsIgnoreCase("right")
					|| value.equalsIgnoreCase("top")
					|| value.equalsIgnoreCase("bottom")
					|| value.equalsIgnoreCase("hidden")
					|| value.equalsIgnoreCase("left")) {

			} else {
				return false;
			}
		}
		return true;

	}

	// 检查 标签格式 设置标签的格式。
	public static boolean isLabelFormatError(String value) {

		if (value == null || value.length() == 0) {
			return false;

		} else {
			// A placeholder may appear anywhere in any case, so "Share: $percent" passes on its
			// own.
			if (value.toUpperCase().indexOf("$NAME") >= 0
					|| value.toUpperCase().indexOf("$PERCENT") >= 0
					|| value.toUpperCase().indexOf("$VALUE") >= 0) {

			} else {
				return false;
			}
		}
		return true;

	}

	// 检查 字符方向 设置标签显示时的字符方向。
	public static boolean isLabelDirectionError(String value) {

		if (value == null || value.length() == 0) {
			return false;

		} else {
			// Any X or Y anywhere passes, so "xy" and "Yes" are both accepted.
			if (value.toUpperCase().indexOf("X") >= 0
					|| value.toUpperCase().indexOf("Y") >= 0) {

			} else {
				return false;
			}
		}
		return true;

	}

	// 检查 X轴模式 设置X轴的标签模式。
	public static boolean isXstyleError(String value) {

		if (value == null || value.length() == 0) {
			return false;

		} else {
			if (value.equalsIgnoreCase("label")
					|| value.equalsIgnoreCase("excel")) {

			} else {
				return false;
			}
		}
		return true;

	}

	// 检查 Y轴模式 设置Y轴的标签模式。
	public static boolean isYstyleError(String value) {

		if (value == null || value.length() == 0) {
			return false;

		} else {
			if (value.equalsIgnoreCase("normal")
					|| value.equalsIgnoreCase("original")
					|| value.equalsIgnoreCase("original_e")
					|| value.equalsIgnoreCase("normal_e")) {

			} else {
				return false;
			}
		}
		return true;

	}

	// 检查 扇形颜色 设置扇形（依次）的颜色。
	public static boolean isSectorColorsError(String value) {

		if (value == null || value.length() == 0) {
			return false;

		} else {
			// Pieces are not trimmed: "red;blue" passes but "red; blue" fails on " blue".
			// "red;;blue" fails on the empty piece, while split drops a trailing empty piece, so
			// "red;" passes.
			String[] colorSplit = value.split("\\;");

			int Count = 0;
			if (colorSplit != null) {
				Count = colorSplit.length;
			}
			boolean isError=false;
			for (int i = 0; i < Count; i++) {
				isError=parseColorError(colorSplit[i]);
				if(!isError){
					return false;
				}
			}
		}
		return true;

	}
	
	/**
	 * 计算字体大小
	 * @param getStr
	 * @param defaultFontSize
	 * @return
	 */
	public static int calculateFontSize(String getStr, int defaultFontSize) {
		if (getStr != null && getStr.length() > 0) {
			getStr = getStr.trim().toLowerCase();
			float fontSize = 0;
			// replaceAll removes every "em". For example "1.5em" gives 1.5 × FONT_NORMAL, "0.5em"
			// is clamped to 0.8 and "6em" to 4.0.
			if (getStr.endsWith("em")) { //em'
				 
				String fontSizeStr = getStr.replaceAll("em", "");
				float multiple=0.0f;
				try {
					multiple = Float.parseFloat(fontSizeStr);
					if (multiple < 0.8f){
						//最小font-size
						multiple = 0.8f;
					}
					else if (multiple > 4.0f){
						//最大font-size
						multiple = 4.0f;
					}
				} catch (NumberFormatException ex) {
					return defaultFontSize;
				}
				fontSize = Font.FONT_NORMAL * multiple;
			}else if(getStr.equals("large")){
				fontSize = Font.FONT_NORMAL * 1.5f;
			}else if(getStr.equals("normal")){
				fontSize = Font.FONT_NORMAL * 1.0f;
			}else if(getStr.equals("small")){
				fontSize = Font.FONT_NORMAL * 0.8f;
			}else {
				// Other units, such as "12px", or bare numbers return the default unchanged.
				return defaultFontSize;
			}
			// Adding 0.5 before the int cast rounds the positive product half up.
			defaultFontSize = (int) (fontSize + 0.5f);
		}
		return defaultFontSize;
	}
}
