/*
 * Holds CSS property strings in one map keyed by property name and turns them into integer values
 * for an Android view layer. Setters and the merge methods (beginCSS, addCSSTab) store raw
 * strings. Getters look up a key and parse it on every call, falling back to a caller-supplied
 * default when the key is missing, empty or unrecognized. Lengths go through parseLength, which
 * uses a one-element boolean array to report whether the number was a percentage, so callers can
 * either scale by a reference size or pass absolute numbers to the Utils screen conversions.
 * Border properties are parsed into the nested CSSBorder holder from a "width style color"
 * shorthand and per-side overrides.
 */
package com.welmerex.gaea.client.html.css;

import android.graphics.Typeface;
import android.widget.TextView;

import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CSSTable {
	/**
	 * Codes returned by getVisibility; when the property is absent, the caller's default is
	 * returned instead.
	 */
	public static final int INHERIT_VISIBILITY = 0;
	public static final int VISIBLE_VISIBILITY = 1;
	public static final int HIDDEN_VISIBILITY = 2;
	
	/**
	 * Codes returned by getDisplay; any value other than block or none yields the caller's
	 * default.
	 */
	public static final int BLOCK_DISPLAY = 0;
	public static final int NONE_DISPLAY = 1;
	
	//Values of CSSBorder.style
	public static final int NONE = 0;
	/**
	 * Style codes produced by CSSBorder.parse, which also returns NONE (0) for any unrecognized
	 * word.
	 */
	public static final int HIDDEN = 1;
	public static final int DOTTED = 2;
	public static final int DASHED = 3;
	public static final int SOLID = 4;
	public static final int DOUBLELINE = 5;
	public static final int GROOVE = 6;
	public static final int RIDGE = 7;
	public static final int INSET = 8;
	public static final int OUTSET = 9;
	
	/**
	 * Lookups use exact keys such as "font-size", so stored names must match that case. The map is
	 * public and is also returned by getCSSTab, so outside writes show up in every later getter
	 * call.
	 */
	public HashMap<String,String> csstab = new HashMap<String,String>(); 
		
	public void beginCSS(HashMap<String,String> hcss){
		// Copies every entry, so a key already present is overwritten by the incoming value, while
		// keys absent from hcss are kept.
		Iterator<String> iter = hcss.keySet().iterator();
		while(iter.hasNext()){
			String key = iter.next();
			csstab.put(key, hcss.get(key));
		}
	}
	
	/**
	 * Returns 0 when height is unset or empty. A percentage scales the reference height sh, e.g.
	 * "50%" with sh 800 gives 50 * 8.0 = 400; px, em and bare numbers go through
	 * Utils.getScreenWidthNum instead.
	 */
	public int getStyleHeight(int sh){
		// One-slot array used as an out parameter so parseLength can report whether the value was
		// a percentage.
		boolean[] b = new boolean[1];
		int ivalue = 0;
		String heightStr = csstab.get("height");
		if(heightStr != null && heightStr.length() > 0){
			ivalue = parseLength(heightStr, b);
			if(b[0]){
				ivalue = (int)(ivalue * ((double)sh*0.01));
			}else{
				ivalue = Utils.getScreenWidthNum(ivalue);
			}
		}
		return ivalue;
	}
	
	public void setStyleHeight(String height) {
		csstab.put("height", height);
	}
	
	/**
	 * Same rules as getStyleHeight but against the reference width, e.g. "25%" with sw 480 gives
	 * 120.
	 */
	public int getStyleWidth(int sw){
		boolean[] b = new boolean[1];
		int ivalue = 0;
		String widthStr = csstab.get("width");
		if(widthStr != null && widthStr.length() > 0){
			ivalue = parseLength(widthStr, b);
			if(b[0]){
				ivalue = (int)(ivalue * ((double)sw*0.01));
			}else{
				ivalue = Utils.getScreenWidthNum(ivalue);
			}
		}
		return ivalue;
	}
	
	public void setStyleWidth(String width) {
		csstab.put("width", width);
	}
	
	public int getFontColor(int defaultColor){
		String getStr = csstab.get("color");
		if(getStr != null && getStr.length() > 0){
			return CSSUtil.parseColor(getStr, defaultColor, false);
		}else{
			return defaultColor;
		}
	}
	
	public int getPreviewFontColor(int defaultColor){
		String getStr = csstab.get("previewcolor");
		if(getStr != null && getStr.length() > 0){
			return CSSUtil.parseColor(getStr, defaultColor, false);
		}else{
			return defaultColor;
		}
	}
	
	public int getDisplay(int defaultValue){
		String getStr = csstab.get("display");
		int display = defaultValue;
		if(getStr != null && getStr.length() > 0){
			// Matching ignores case; other values such as "inline" keep defaultValue.
			if(getStr.equalsIgnoreCase("block")){
				display = BLOCK_DISPLAY;
			}else if(getStr.equalsIgnoreCase("none")){
				display = NONE_DISPLAY;
			}
		}
		
		return display;
	}
	
	public void setDisplay(String display) {
		if (display != null)
			csstab.put("display", display);
	}
	
	public int getVisibility(int defaultValue){
		String getStr = csstab.get("visibility");
		int visibility = defaultValue;
		if(getStr != null && getStr.length() > 0){
			if(getStr.equalsIgnoreCase("inherit")){
				visibility = INHERIT_VISIBILITY;
			}else if(getStr.equalsIgnoreCase("visible")){
				visibility = VISIBLE_VISIBILITY;
			}else if(getStr.equalsIgnoreCase("hidden")){
				visibility = HIDDEN_VISIBILITY;
			}
		}
		
		return visibility;
	}
	
	public void setVisibility(String visibility) {
		if (visibility != null)
			csstab.put("visibility", visibility);
	}
	
	/**
	 * The raw string, which is null when font-size is unset, is passed unchanged to
	 * CSSUtil.calculateFontSize along with the fallback size.
	 */
	public int getFontSize(int _fontsize){
		String getStr = csstab.get("font-size");
		return CSSUtil.calculateFontSize(getStr, _fontsize);
	}
	
	public int getPreivewFontSize(int _fontsize){
		String getStr = csstab.get("previewfont-size");
		return CSSUtil.calculateFontSize(getStr, _fontsize);
	}
	
	/**
	 * Returns 4 only for italic and 0 otherwise; 4 is the value getTextViewByFontWightAndFontStyle
	 * tests for.
	 */
	public int getFontStyle(){
		int textstyle = 0;
		String getStr = csstab.get("font-style");
		if(getStr != null && getStr.equalsIgnoreCase("italic")){
			textstyle |= 4;
		}
		return textstyle;
	}
	
	/**
	 * Returns 2 only for bold, the value getTextViewByFontWightAndFontStyle tests for; any other
	 * weight, numeric ones included, gives defaultWeight.
	 */
	public int getFontWeight(int defaultWeight){
		String getStr = csstab.get("font-weight");
		if(getStr != null && getStr.equalsIgnoreCase("bold")){
			return 2;
		}else{
			return defaultWeight;
		}
	}
	
	//Applies bold (weight 2) and italic (style 4) to the TextView with a monospace typeface
	public static void getTextViewByFontWightAndFontStyle(int fontWeight,int fontStyle,TextView tv){
		// Typeface style 3 is bold italic, 1 is bold and 2 is italic; with neither flag set, the
		// TextView's typeface is left unchanged.
		if(fontWeight == 2){
			if(fontStyle == 4){
				tv.setTypeface(Typeface.MONOSPACE, 3);
			}else{
				tv.setTypeface(Typeface.MONOSPACE, 1);
			}
		}else {
			if(fontStyle == 4){
				tv.setTypeface(Typeface.MONOSPACE, 2);
			}
		}
	}
	
	public int getBackgroundColor(int defaultColor){
		return CSSUtil.parseColor(csstab.get("background-color"), defaultColor, false);
	}
	
	/**
	 * Same lookup as getBackgroundColor, differing only in passing true as parseColor's third
	 * argument.
	 */
	public int getBackgroundColorSupportTransparent(int defaultColor){
		return CSSUtil.parseColor(csstab.get("background-color"), defaultColor, true);
	}
	
	public int getPrieviewBackgroundColor(int defaultColor){
		return CSSUtil.parseColor(csstab.get("previewbackground-color"), defaultColor, false);
	}
	
	public String getBackgroundImage(){
		String getStr = csstab.get("background-image");
		if(getStr != null && getStr.length() > 0){
			// Example: url('bg.png') puts the start at index 4 and the end at the first ')', and
			// after dropping the matching quotes returns bg.png. An unquoted url(bg.png) is
			// returned as written. Returns null if "url(" or ')' is absent.
			int sstr = getStr.indexOf("url(");
			if(sstr != -1){
				sstr = sstr + 4;
				
				int estr = getStr.indexOf(")");
				if(estr != -1){
					// Quotes are stripped only when both ends use the same kind.
					if((getStr.charAt(sstr) == '\'' && getStr.charAt(estr-1) == '\'') || 
					   (getStr.charAt(sstr) == '"' && getStr.charAt(estr-1) == '"')){
						sstr++;
						estr--;
					}
					return getStr.substring(sstr, estr);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Same extraction as getBackgroundImage, applied to background-click-image.
	 */
	public String getBackgroundClickImage(){
		String getStr = csstab.get("background-click-image");
		if(getStr != null && getStr.length() > 0){
			int sstr = getStr.indexOf("url(");
			if(sstr != -1){
				sstr = sstr + 4;
				
				int estr = getStr.indexOf(")");
				if(estr != -1){
					if((getStr.charAt(sstr) == '\'' && getStr.charAt(estr-1) == '\'') || 
					   (getStr.charAt(sstr) == '"' && getStr.charAt(estr-1) == '"')){
						sstr++;
						estr--;
					}
					return getStr.substring(sstr, estr);
				}
			}
		}
		return null;
	}
	
	/**
	 * The unit is found by its first occurrence and only the text before it is parsed, so "12px"
	 * gives 12. em is read as a plain number exactly like px and sets the flag to absolute.
	 */
	public int parseLength(String length, boolean[] isRelative){
		int pxidx = length.indexOf("px");
		int ivalue = 0;
		if(pxidx != -1){
			isRelative[0] = false;
			ivalue = Utils.parseToInt(length.substring(0,pxidx), 0);
		}else{
			pxidx = length.indexOf("em");
			if(pxidx != -1){
				isRelative[0] = false;
				ivalue = Utils.parseToInt(length.substring(0,pxidx),0);
			}else{
				pxidx = length.indexOf("%");
				if(pxidx != -1){
					isRelative[0] = true;
					ivalue = Utils.parseToInt(length.substring(0,pxidx), 0);
				}else{//a bare number without unit
					// A bare number leaves isRelative untouched, so whatever flag the caller set
					// beforehand stands; the parseBorder methods rely on this to carry a border's
					// earlier percentage flag.
					ivalue = Utils.parseToInt(length, 0);
				}
			}
		}

		return ivalue;
	}
	
	/**
	 * Maps left, center and right to 0, 50 and 100, the same codes setTextAlign writes back;
	 * unknown words keep defaultAlign.
	 */
	public int getTextAlign(int defaultAlign){
		String getStr = csstab.get("text-align");
		int align = defaultAlign;
		if(getStr != null && getStr.length() > 0){
			if(getStr.equalsIgnoreCase("left")){
				align = 0;
			}else if(getStr.equalsIgnoreCase("right")){
				align = 100;
			}else if(getStr.equalsIgnoreCase("center")){
				align = 50;
			}
		}
		
		return align;
	}
	
	/**
	 * Values other than 0, 50 and 100 leave any stored text-align unchanged.
	 */
	public void setTextAlign(int alignValue) {
		switch (alignValue) {
		case 0:
			csstab.put("text-align", "left");
			break;
		case 100:
			csstab.put("text-align", "right");
			break;
		case 50:
			csstab.put("text-align", "center");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Mirrors getTextAlign for top, middle and bottom, using the codes setVerticalAlign writes
	 * back.
	 */
	public int getVerticalAlign(int defaultAlign){
		String getStr = csstab.get("vertical-align");
		int align = defaultAlign;
		if(getStr != null && getStr.length() > 0){
			if(getStr.equalsIgnoreCase("middle")){
				align = 50;
			}else if(getStr.equalsIgnoreCase("bottom")){
				align = 100;
			}else if(getStr.equalsIgnoreCase("top")){
				align = 0;
			}
		}
		
		return align;
	}
	
	public void setVerticalAlign(int alignValue) {
		switch (alignValue) {
		case 0:
			csstab.put("vertical-align", "top");
			break;
		case 50:
			csstab.put("vertical-align", "middle");
			break;
		case 100:
			csstab.put("vertical-align", "bottom");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns -1 when text-decoration is unset. With style 8 (underlined), only "none" clears it
	 * to 0 and any other value keeps 8; otherwise only "underline" gives 8 and anything else gives
	 * 0.
	 */
	public int getTextDecoration(int style) {
		String textd= csstab.get("text-decoration");
		int seletStyle = -1;
		if(textd != null && textd.length() > 0){
			if(style == 8) {
				
				if (textd.equalsIgnoreCase("none")) {
					
					seletStyle = 0;
					
				} else {
					
					seletStyle = 8;
				}
				
			} else {
				
				if(textd.equalsIgnoreCase("underline")) {
					
					seletStyle = 8;
					
				} else {
					
					seletStyle = 0;
				}
			}
		}
		
		return seletStyle;
	}
	
	/**
	 * Only the border shorthand is read. On success the same CSSBorder object is appended four
	 * times, one per side, so a change to one list entry shows in all four; on failure borders is
	 * left as it was.
	 */
	public boolean getBorder(ArrayList<CSSBorder> borders){
		CSSBorder b1;
		CSSBorder b = new CSSBorder();
		int i = 0;
		
		String bd = csstab.get("border");
		if(bd != null && bd.length() > 0){
			if(parseBorder(bd, b)){
				while(i<4){
					b1 = b;
					borders.add(b1);
					i++;
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Expects "width style color" separated by single spaces: "2px solid #f00" gives width 2,
	 * style SOLID and the color parsed from "#f00", with -1 as fallback. Fewer than two spaces
	 * returns false without touching cssBorder.
	 */
	public boolean parseBorder(String bstr, CSSBorder cssBorder){
		boolean ok = false;
		int idx1,idx2,bwidth;
		idx1 = bstr.indexOf(" ");
		if(idx1 != -1){
			idx2 = bstr.indexOf(" ", idx1+1);
			if(idx2 != -1){
				boolean[] b = new boolean[]{false};
				
				String bs = bstr.substring(0, idx1);
				
				if(cssBorder.isRelative)
					b[0] = true;
				bwidth = parseLength(bs, b);
				cssBorder.isRelative = b[0];
				// A zero width, as from "0" or an unparsable token, returns false with width,
				// style and color untouched, although isRelative has already been updated.
				if(bwidth != 0){
					cssBorder.width = bwidth;
					String sty = bstr.substring(idx1, idx2);
					cssBorder.style = CSSBorder.parse(sty.trim());
					
					String col = bstr.substring(idx2+1);
					cssBorder.color = CSSUtil.parseColor(col, -1, false);
					ok = true;
				}
			}
		}
		return ok;
	}
	
	/**
	 * pName lists the shorthand, color, style and width keys in that order, and each later key
	 * that is present overrides the matching part from the shorthand. A side with none of them set
	 * yields a fresh border with width 0, style NONE and color 0.
	 */
	public CSSBorder parseBorder(String[] pName){
		CSSBorder border = new CSSBorder();
		
		String top = csstab.get(pName[0]);
		if(top != null && top.length() > 0){
			parseBorder(top, border);
		}
		
		top = csstab.get(pName[1]);
		if(top != null && top.length() > 0){
			border.color = CSSUtil.parseColor(top, -1, false);
		}
		
		top = csstab.get(pName[2]);
		if(top != null && top.length() > 0){
			border.style = CSSBorder.parse(top);
		}
		
		top = csstab.get(pName[3]);
		if(top != null && top.length() > 0){
			boolean[] b = new boolean[1];
			if(border.isRelative)
				b[0] = true;
			border.width = parseLength(top, b);
			border.isRelative = b[0];
		}
		return border;
	}

	public CSSBorder getBorderTop(){
		String[] pNames = {"border-top", "border-top-color", "border-top-style", "border-top-width"};
		return parseBorder(pNames);
	}
	
	public CSSBorder getBorderBottom(){
		String[] pNames = {"border-bottom", "border-bottom-color", "border-bottom-style", "border-bottom-width"};
		return parseBorder(pNames);
	}
	
	public CSSBorder getBorderLeft(){
		String[] pNames = {"border-left", "border-left-color", "border-left-style", "border-left-width"};
		return parseBorder(pNames);
	}
	
	public CSSBorder getBorderRight(){
		String[] pNames = {"border-right", "border-right-color", "border-right-style", "border-right-width"};
		return parseBorder(pNames);
	}
	
	/**
	 * Reads the generic border keys the same way as a single side, and returns the color unless it
	 * equals -1, the fallback given to parseColor.
	 */
	public int getBorderColor(int defaultColor) {
		String[] props = {"border", "border-color", "border-style", "border-width"};
		CSSBorder b = parseBorder(props);
		if (b != null && b.color != -1)
			return b.color;
		else
			return defaultColor;
	}

	/**
	 * Returns top, right, bottom, left in CSS shorthand order: the first value fills all four
	 * sides, the second right and left, the third bottom and the fourth left; further values are
	 * ignored. Negative lengths clamp to 0.
	 */
	private int[] getMargin(int sw){
		int[] pmvalues = new int[4];
		int value;
		String marginStr;
		ArrayList<String> arr;
		int size;
		// The flag array is shared across values, so a bare number that follows a percentage is
		// still treated as a percentage.
		boolean[] b = new boolean[1];
		marginStr = csstab.get("margin");
		if(marginStr != null ){
			arr = Utils.splitStr(marginStr.trim(),' ');
			size = arr.size();
			for(int i=0;i< size;i++){
				value = parseLength(String.valueOf(arr.get(i)), b);
				if(value < 0)
					value = 0;
				// With more than one value, a percentage at an even index (top or bottom) becomes
				// 0 and one at an odd index scales sw, e.g. "10px 5%" with sw 400 gives right and
				// left 5 * 400 / 100 = 20. A lone percentage takes the screen-conversion branch.
				if(b[0] && size >1){
					if( i%2 == 0)
						value = 0;
					else 
						value = value * sw /100;
				}else{
					value = Utils.getScreenWidthNum(value);
				}
				switch(i){
					case 0:
						pmvalues[3] = pmvalues[2]=pmvalues[1]=pmvalues[0] = value;
						break;
					case 1:
						pmvalues[1] = pmvalues[3] = value;
						break;
					case 2:
						pmvalues[2] = value;
						break;
					case 3:
						pmvalues[3] = value;
				}
			}
		}
		
		return pmvalues;
	}
	
	/**
	 * Each side getter re-parses the whole margin string.
	 */
	public int getMarginTop(int sw){
		return getMargin(sw)[0];
	}
	
	public int getMarginRight(int sw){
		return getMargin(sw)[1];
	}
	
	public int getMarginBottom(int sw){
		return getMargin(sw)[2];
	}
	
	public int getMarginLeft(int sw){
		return getMargin(sw)[3];
	}
	
	/**
	 * A percentage returns -1 at once. Otherwise an unset, empty or zero value becomes -1, and
	 * that -1, like any other length, is passed through Utils.getScreenHeightNum.
	 */
	public int getlineheight(){
		int ivalue = -1;
		String heightStr = csstab.get("line-height");
		boolean[] b = new boolean[1];
		if(heightStr != null && heightStr.length() > 0){
			ivalue = parseLength(heightStr, b);
			if(b[0]){
				return -1;
			}
		}
		if(ivalue == 0){
			ivalue = -1;
		}
		
		ivalue = Utils.getScreenHeightNum(ivalue);
		
		return ivalue;
	}

	/**
	 * putAll lets pCssTab's entries win over keys already present here.
	 */
	public void addCSSTab(CSSTable pCssTab){
		csstab.putAll(pCssTab.getCSSTab());
	}
	
	public HashMap<String,String> getCSSTab(){
		return csstab;
	}

	/**
	 * Plain holder filled by the parseBorder methods; a new instance has width 0, style NONE,
	 * color 0 and isRelative false.
	 */
	public static class CSSBorder{
		/**
		 * Set when the width was given as a percentage.
		 */
		boolean isRelative;
		int width;
		int style;
		int color;
		
		/**
		 * Case-insensitive, with "double" mapping to DOUBLELINE; any unrecognized word gives NONE.
		 */
		public static int parse(String str){
			int astyle = NONE;
			
			if(str.equalsIgnoreCase("none"))
				astyle = CSSTable.NONE;
			else if(str.equalsIgnoreCase("hidden"))
				astyle = CSSTable.HIDDEN;
			else if(str.equalsIgnoreCase("dotted"))
				astyle = CSSTable.DOTTED;
			else if(str.equalsIgnoreCase("dashed"))
				astyle = CSSTable.DASHED;
			else if(str.equalsIgnoreCase("solid"))
				astyle = CSSTable.SOLID;
			else if(str.equalsIgnoreCase("double"))
				astyle = CSSTable.DOUBLELINE;
			else if(str.equalsIgnoreCase("groove"))
				astyle = CSSTable.GROOVE;
			else if(str.equalsIgnoreCase("ridge"))
				astyle = CSSTable.RIDGE;
			else if(str.equalsIgnoreCase("inset"))
				astyle = CSSTable.INSET;
			else if(str.equalsIgnoreCase("outset"))
				astyle = CSSTable.OUTSET;
			return astyle;
		}
	}
	
}
