/*
 * Holds a page's CSS rules in three maps, one per kind of selector, and answers lookups from the
 * views. loadCss splits the text into blocks, passes each comma-separated selector to ruleOf,
 * which picks the map and key, and parserProperty merges the block's declarations into that rule.
 * The getters return the stored maps themselves, except when getPropertyFromClass merges two
 * rules. A caller that changes a returned map therefore changes the stored rule. clear empties all
 * three maps.
 */
package com.welmerex.gaea.client.html.css;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;

import java.util.HashMap;

/**
 * Style sheet of a page. loadCss adds the rules of a piece of CSS text; views then ask for the
 * properties of their tag name ("div"), their class ("div.box" or ".box") and their id ("#top"
 * rules), and for the CSS that presentational attributes such as width or align stand for.
 * Property maps go from the lower-case property name to its value; a getter gives null when no
 * rule matches.
 */
public class MyStyle {

	// presentational attribute, CSS property it stands for
	private static final String[] ATTRIBUTE_PROPERTIES = { "width", "width", "height", "height",
			"align", "text-align", "valign", "vertical-align", "bgcolor", "background-color",
			"color", "color" };

	/**
	 * Keyed by the lower-cased tag name, for example "div".
	 */
	private HashMap<String, HashMap<String, String>> tagRules_ = new HashMap<String, HashMap<String, String>>();

	// keyed by ".cls" or "tag.cls"
	private HashMap<String, HashMap<String, String>> classRules_ = new HashMap<String, HashMap<String, String>>();

	// keyed by the id without '#'
	private HashMap<String, HashMap<String, String>> idRules_ = new HashMap<String, HashMap<String, String>>();

	public MyStyle() {
	}

	/**
	 * Adds the rules of the CSS text to the rules already loaded; a property given again for the
	 * same selector replaces the earlier value. Comments and at-rules are skipped.
	 */
	public void loadCss(String css) {
		if (css == null || css.length() == 0) {
			return;
		}
		String text = css.replaceAll("(?s)/\\*.*?\\*/", " ");
		int pos = 0;
		int len = text.length();
		while (pos < len) {
			// Any text after the last block, such as a selector with no "{", is dropped.
			int open = text.indexOf('{', pos);
			if (open < 0) {
				break;
			}
			// the block ends at the matching '}', so nested blocks of at-rules are skipped whole
			int depth = 1;
			int close = open + 1;
			// For "a{x} b{y}" with open at 1, close ends at 4, just past the "}". An unclosed
			// block runs to the end of the text with depth still above 0.
			while (close < len && depth > 0) {
				char c = text.charAt(close);
				if (c == '{') {
					depth++;
				} else if (c == '}') {
					depth--;
				}
				close++;
			}
			// The selector text starts at the end of the previous block, so it also holds anything
			// in between, such as an at-rule ending in ";".
			String selectors = text.substring(pos, open).trim();
			// at-rules without a block, such as @charset or @import, end at their ';'
			while (selectors.startsWith("@") && selectors.indexOf(';') >= 0) {
				// For "@import url(a.css); p" this leaves "p".
				selectors = selectors.substring(selectors.indexOf(';') + 1).trim();
			}
			// Leaves out the closing "}" when one was found. An unclosed block keeps everything up
			// to the end of the text.
			String body = text.substring(open + 1, depth == 0 ? close - 1 : close);
			pos = close;
			// Block at-rules such as @media are skipped together with their nested rules, which
			// the depth count kept inside this one block.
			if (selectors.startsWith("@")) {
				continue;
			}
			String[] list = selectors.split(",");
			for (int i = 0; i < list.length; i++) {
				// Runs of whitespace collapse to one space, so "div   p" and "div" plus a line
				// break plus "p" share one key. Such descendant selectors are stored as tag rules.
				String selector = list[i].trim().replaceAll("\\s+", " ");
				if (selector.length() > 0) {
					parserProperty(body, ruleOf(selector));
				}
			}
		}
	}

	/**
	 * Properties of the rules for a tag name.
	 */
	public HashMap<String, String> getPropertyFromNormal(String tag) {
		if (tag == null) {
			return null;
		}
		// Tag keys are lower-case, so "DIV" finds the "div" rules.
		return tagRules_.get(tag.toLowerCase());
	}

	/**
	 * Properties that the presentational attributes of the element give: width, height, align,
	 * valign, bgcolor and color. They mean the same for every tag.
	 */
	public HashMap<String, String> getPropertyFromAttributes(String tag, Element elem) {
		if (elem == null || elem.getAttributes() == null) {
			return null;
		}
		AttributeSet set = elem.getAttributes();
		HashMap<String, String> map = new HashMap<String, String>();
		// The table is read in pairs: the attribute name at an even index and its property at the
		// next index.
		for (int i = 0; i < ATTRIBUTE_PROPERTIES.length; i += 2) {
			String value = set.getAttribute(ATTRIBUTE_PROPERTIES[i]);
			if (value != null && value.trim().length() > 0) {
				map.put(ATTRIBUTE_PROPERTIES[i + 1], value.trim());
			}
		}
		// Gives null rather than an empty map when no attribute is set.
		return map.isEmpty() ? null : map;
	}

	/**
	 * Properties for a class key "tag.cls" or ".cls". For "tag.cls" the ".cls" rules apply too,
	 * with the "tag.cls" rules winning.
	 */
	public HashMap<String, String> getPropertyFromClass(String key) {
		if (key == null) {
			return null;
		}
		// For "P.note", own is the "p.note" rule and any is the ".note" rule. The merge below
		// builds a new map, unlike the other results.
		HashMap<String, String> own = classRules_.get(normalizeSelector(key));
		int dot = key.indexOf('.');
		// A dot at 0 means a bare ".cls" key, and -1 means no class at all. Both cases use only
		// own.
		if (dot <= 0) {
			return own;
		}
		// The substring keeps the dot, which matches the ".cls" key form.
		HashMap<String, String> any = classRules_.get(key.substring(dot));
		if (any == null) {
			return own;
		}
		HashMap<String, String> map = new HashMap<String, String>(any);
		if (own != null) {
			map.putAll(own);
		}
		return map;
	}

	/**
	 * Properties of the "#id" rules.
	 */
	public HashMap<String, String> getPropertyFromId(String id) {
		if (id == null) {
			return null;
		}
		// Id keys keep their case and have no "#".
		return idRules_.get(id);
	}

	public void clear() {
		tagRules_.clear();
		classRules_.clear();
		idRules_.clear();
	}

	/**
	 * Puts each "name:value" of a declaration list such as "color:red;width:50%" into map, with
	 * the name trimmed and lower-cased. A value is split off at its first ':', so
	 * "background-image:url(sys:a.png)" keeps "url(sys:a.png)".
	 */
	public static void parserProperty(String style, HashMap<String, String> map) {
		if (style == null || map == null) {
			return;
		}
		String[] items = style.split(";");
		for (int i = 0; i < items.length; i++) {
			int colon = items[i].indexOf(':');
			// Skips items with nothing before the ":" and the empty item left by a trailing ";".
			if (colon <= 0) {
				continue;
			}
			String name = items[i].substring(0, colon).trim().toLowerCase();
			String value = items[i].substring(colon + 1).trim();
			// A property with an empty value is ignored; it does not clear an earlier value.
			if (name.length() > 0 && value.length() > 0) {
				map.put(name, value);
			}
		}
	}

	/**
	 * Puts the default properties of a tag into map. Views carry their own defaults, so no tag
	 * has any here.
	 */
	public static void setDefaultProperty(int tagId, HashMap<String, String> map) {
	}

	// the rule map of a selector, made on first use
	private HashMap<String, String> ruleOf(String selector) {
		HashMap<String, HashMap<String, String>> rules;
		String key;
		int hash = selector.indexOf('#');
		// Any "#" makes this an id rule keyed by the text after it, so "div#top" and "#top" share
		// the key "top".
		if (hash >= 0) {
			rules = idRules_;
			key = selector.substring(hash + 1);
		} else if (selector.indexOf('.') >= 0) {
			rules = classRules_;
			key = normalizeSelector(selector);
		} else {
			rules = tagRules_;
			key = selector.toLowerCase();
		}
		HashMap<String, String> rule = rules.get(key);
		if (rule == null) {
			rule = new HashMap<String, String>();
			rules.put(key, rule);
		}
		return rule;
	}

	// lower-cases the tag part of "tag.cls"; class names keep their case
	private static String normalizeSelector(String selector) {
		int dot = selector.indexOf('.');
		// ".cls" (dot at 0) and names without a dot stay unchanged.
		if (dot <= 0) {
			return selector;
		}
		return selector.substring(0, dot).toLowerCase() + selector.substring(dot);
	}
}
