/*
 * Holds one element's CSS and HTML attributes as a string map, with optional font, length and link
 * objects beside it. Typed getters parse the stored strings on each call with a caller default for
 * missing or bad values, and static helpers turn alignment words into percentages. clear releases
 * the map, so it must be the last call on an instance.
 */
package com.welmerex.gaea.client.html.model;

import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.Utils;

import java.util.HashMap;

/**
 * 属性集
 * 
 */
public class AttributeSet {

	/**
	 * 字体属性
	 */
	private AttributeFont attributeFont;
	/**
	 * 距离属性
	 */
	private AttributeLength attributeLength;
	/**
	 * 链接属性
	 */
	private AttributeLink attributeLink;

	/**
	 * 属性集合
	 * <p/>
	 * 存放当前css的属性
	 */
	private HashMap<String, String> attributes_;
	
	public AttributeSet() {
		attributes_ = new HashMap<String, String>(4);
	}
	
	/**
	 * Uses the caller's map itself, so changes show on both sides and its keys are not lowercased.
	 */
	public AttributeSet(HashMap<String, String> attributes_) {
		this.attributes_ = attributes_;
	}
	
	public HashMap<String, String> getAttributes_() {
		return attributes_;
	}

	public String getAttribute(String keyId) {
		return attributes_.get(keyId);
	}

	public boolean containsAttribute(String keyId) {
		return attributes_.containsKey(keyId);
	}

	public void removeAttribute(String keyId) {
		attributes_.remove(keyId);
	}
	
	public int getAttributeCount() {
		return attributes_.size();
	}
	
	/**
	 * Null values are ignored. Keys are trimmed and lowercased but lookups are not, e.g. after
	 * setAttribute(" Width ", "5"), getAttribute("Width") is null while "width" gives "5".
	 */
	public void setAttribute(String keyId, String value) {
		if (value != null) {
			attributes_.put(keyId.trim().toLowerCase(), value);
		}
	}
	
	/**
	 * Falls back to transparent when the value cannot be parsed.
	 */
	public static int parseColor(String value) {
		return CSSUtil.parseColor(value, UIbase.COLOR_TRANSPARENT, false);
	}
	
	/**
	 * Horizontal position as a percentage: center 50, right 100, anything else 0.
	 */
	public static int parseAlign(String value) {
		if (value == null || value.length() == 0) {
			return 0;
		}
		if (value.equalsIgnoreCase("center")) {
			return 50;
		} else if (value.equalsIgnoreCase("right")) {
			return 100;
		}
		return 0;
	}
	
	/**
	 * Vertical position as a percentage: top 0, bottom 100, empty or anything else 50.
	 */
	public static int parseVAlign(String value) {
		if (value == null || value.length() == 0) {
			return 50;
		}
		if (value.equalsIgnoreCase("top")) {
			return 0;
		} else if (value.equalsIgnoreCase("bottom")) {
			return 100;
		}
		return 50;
	}
	
	public int getAttribute_Color(String keyId, int defaultVal) {
		String value = getAttribute(keyId);
		return CSSUtil.parseColor(value, defaultVal, false);
	}
	
	public int getAttribute_Int(String keyId, int defaultVal) {
		String value = getAttribute(keyId);
		return Utils.parseToInt(value, defaultVal);
	}
	
	public boolean getAttribute_Bool(String keyId, boolean defaultVal) {
		String value = getAttribute(keyId);
		if (value == null) {
			return defaultVal;
		}
		// These keys are presence flags, so any stored value counts as true, e.g. checked="false"
		// gives true.
		if("disabled".equals(keyId) 
				|| "readonly".equals(keyId)
				|| "checkbox".equals(keyId)
				|| "manual".equals(keyId)
				|| "multiple".equals(keyId)
				|| "selected".equals(keyId)
				|| "checked".equals(keyId)
				|| "islink".equals(keyId) 
				|| "isneededit".equals(keyId) 
				|| "hidebutton".equals(keyId)
				|| "isup".equals(keyId)
				|| "hideborder".equals(keyId)
				|| "ishidecaption".equals(keyId)){
			return true;
		}
		// Other keys accept true or false in any case; other text returns the default.
		if (value.equalsIgnoreCase("true")) {
			return true;
		} else if (value.equalsIgnoreCase("false")) {
			return false;
		}
		return defaultVal;
	}

	public String getAttribute_Str(String keyId, String defValue) {
		String value = getAttribute(keyId);
		// An empty string counts as missing.
		return value == null || value.length() == 0 ? defValue : value;
	}
	
	public AttributeFont getAttribute_Font() {
		return attributeFont;
	}
	
	public void setAttribute_Font(AttributeFont attributeFont) {
		this.attributeFont = attributeFont;
	}
	
	/**
	 * Created on first use; type is not used.
	 */
	public AttributeLength getAttribute_Length(int type) {
		if (attributeLength == null) {
			attributeLength = new AttributeLength();
		}
		return attributeLength;
	}
	
	public void setAttribute_Length(AttributeLength attributeLength) {
		this.attributeLength = attributeLength;
	}
	
	public AttributeLink getAttribute_Link(int keyId) {
		return attributeLink;
	}
	
	public void setAttribute_Link(AttributeLink attributeLink) {
		this.attributeLink = attributeLink;
	}
	
	public void clear() {
		attributes_.clear();
		// Later reads, writes or counts hit a null map, so nothing may use the set after clear.
		attributes_ = null;
	}
}
