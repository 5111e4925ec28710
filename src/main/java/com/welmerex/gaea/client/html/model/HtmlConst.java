/*
 * Builds three lookup maps from two flat id-name arrays when the class loads, then answers every
 * lookup from those maps. The two predicates test fixed id lists and need no map. Element.toXml
 * uses it to write tag and attribute names back out.
 */
package com.welmerex.gaea.client.html.model;

import java.util.HashMap;

/**
 * Tag and attribute tables of the page markup. Elements carry a tag id and views read attributes
 * by id: tagNameToId gives the id of a tag name (0 for an unknown tag), TagIdToName and
 * attrIdToName give the lower-case name of an id ("" for an unknown id).
 */
public class HtmlConst {

	/**
	 * The number in each constant name is its id; the lookups return the names listed in ATTRS, so
	 * 233 gives caption and 361 gives urltype.
	 */
	public static final int ATTR200_INPUT_NAME_value = 200;
	public static final int ATTR201_INPUT_VALUE_VALUE = 201;
	public static final int ATTR204_INPUT_TYPE_value = 204;
	public static final int ATTR215_INPUT_READONLY_bFlag = 215;
	public static final int ATTR219_EVENT_ONCLICK_value = 219;
	public static final int ATTR221_INPUT_CHECKED_bFlag = 221;
	public static final int ATTR222_INPUT_DISABLED_bFlag = 222;
	public static final int ATTR228_INPUT_ID_value = 228;
	public static final int ATTR233_OPTION_TEXT_value = 233;
	public static final int ATTR234_LINK_TARGET_value = 234;
	public static final int ATTR361_LINK_TYPE_value = 361;

	// tag id, tag name. Text runs (83) and a few ids the code only tests for have no name.
	private static final Object[] TAGS = {
		1, "html", 2, "head", 3, "body", 4, "div", 5, "hdiv", 6, "table", 7, "tr", 8, "td",
		9, "th", 10, "form", 12, "menubar", 13, "taskbar", 14, "collapse", 16, "tabhost",
		17, "tabwidget", 18, "push", 21, "p",
		// font decorating tags
		24, "b", 25, "i", 26, "strong", 27, "font", 28, "u", 29, "strike", 30, "h1", 31, "h2",
		32, "h3", 33, "h4", 34, "h5", 35, "h6", 36, "big", 37, "small", 40, "a",
		42, "header", 43, "footer", 50, "pre", 51, "input", 52, "datetime", 53, "hr",
		54, "option", 55, "select", 56, "eselect", 57, "textarea", 59, "pagebar", 60, "img",
		61, "preview", 62, "item", 63, "marquee", 64, "menu", 67, "gps", 68, "handsign",
		69, "jiugong", 71, "tree", 72, "treemenu", 73, "fileset", 75, "record",
		76, "contextmenu", 77, "title", 78, "base", 79, "meta", 80, "button", 81, "menuitem",
		84, "br", 87, "script", 88, "style", 89, "link", 90, "switchapp", 91, "canvas",
		93, "report", 94, "printer", 95, "vlayout", 96, "hlayout", 97, "hwdecode",
		100, "listview", 152, "browser", 153, "album", 154, "gmap", 155, "slidingcontainer",
		156, "slidingitem", 371, "pagebarpreview" };

	// attribute id, attribute name
	private static final Object[] ATTRS = {
		200, "name", 201, "value", 203, "class", 204, "type", 205, "size", 206, "color",
		207, "colspan", 208, "rowspan", 209, "border", 210, "cellpadding", 211, "cellspacing",
		213, "cols", 214, "rows", 215, "readonly", 216, "href", 219, "onclick", 220, "onchange",
		221, "checked", 222, "disabled", 223, "action", 224, "method", 225, "enctype",
		226, "charset", 227, "alt", 228, "id", 231, "multiple", 232, "selected", 233, "caption",
		234, "target", 238, "style", 240, "bordercolor", 244, "hreffirst", 245, "hreflast",
		246, "hrefpre", 247, "hrefnext", 248, "baseurl", 249, "totalpage", 250, "curpage",
		251, "text", 253, "src", 256, "nextpage", 257, "prevpage", 258, "icon", 264, "line",
		267, "path", 268, "mode", 283, "ricontarget", 299, "pwidth", 300, "behavior",
		301, "scrolldelay", 302, "loop", 303, "direction", 311, "show", 314, "icontype",
		317, "onload", 318, "onstart", 319, "onstop", 320, "ondestroy", 327, "position",
		334, "penwidth", 335, "pencolor", 336, "focussrc", 339, "align", 340, "valign",
		341, "fixedrow", 342, "fixedcol", 343, "display", 357, "filename", 361, "urltype",
		366, "curveline", 367, "curvelabelformat", 368, "curvenodes", 369, "curvecolors",
		372, "url", 375, "shownum", 377, "islink", 378, "isneededit", 382, "title", 388, "isup",
		389, "onscroll", 395, "licontarget", 397, "prompt", 398, "promptcolor", 400, "relate",
		401, "corner", 402, "x", 403, "y", 404, "orientation", 407, "showscroll",
		408, "childwidth",
		// report (chart) attributes, named as in biconfig.xml
		500, "layoutclass", 501, "colorclass", 502, "showtitle", 505, "backgroundcolor",
		506, "backgroundimg", 507, "namecolor", 508, "labelcolor", 510, "popcolor",
		511, "showtitlex", 512, "showtitley", 513, "proparea", 514, "xstyle", 515, "showaxisy",
		516, "columngap", 517, "columnlabelformat", 518, "showline", 519, "columncolors",
		520, "ispreview", 521, "columnwidth", 522, "popbackcolor", 523, "columnspace",
		524, "linecolor", 525, "columnlabeldirection", 526, "attachcol", 527, "ystyle",
		529, "keybind", 530, "onl2rscroll", 531, "onr2lscroll", 540, "defaultsrc", 541, "cached",
		542, "onlongclick", 543, "longtarget", 545, "ishidecaption", 546, "defaulticon",
		547, "colsize", 548, "defaultpath", 549, "onresize", 550, "landstyle", 551, "landclass",
		555, "quality" };

	/**
	 * Filled once in the static block and never changed afterwards.
	 */
	private static final HashMap<String, Integer> tagIds_ = new HashMap<String, Integer>();
	private static final HashMap<Integer, String> tagNames_ = new HashMap<Integer, String>();
	private static final HashMap<Integer, String> attrNames_ = new HashMap<Integer, String>();

	static {
		for (int i = 0; i < TAGS.length; i += 2) {
			// Each tag pair goes in both directions; if a name appeared twice, tagIds_ would keep
			// the later id.
			tagIds_.put((String) TAGS[i + 1], (Integer) TAGS[i]);
			tagNames_.put((Integer) TAGS[i], (String) TAGS[i + 1]);
		}
		// Attributes map only from id to name; nothing here looks an attribute up by name.
		for (int i = 0; i < ATTRS.length; i += 2) {
			attrNames_.put((Integer) ATTRS[i], (String) ATTRS[i + 1]);
		}
	}

	public static String attrIdToName(int attrId) {
		String name = attrNames_.get(attrId);
		// Example: attrIdToName(228) gives id, while attrIdToName(212) gives the empty string
		// because 212 is not listed.
		return name == null ? "" : name;
	}

	/**
	 * The name must be lower case; an unknown or null name gives 0.
	 */
	public static int tagNameToId(String tagName) {
		// The lookup is case sensitive: div gives 4, but DIV gives 0.
		Integer id = tagName == null ? null : tagIds_.get(tagName);
		return id == null ? 0 : id.intValue();
	}

	public static String TagIdToName(int tagId) {
		// Example: TagIdToName(84) gives br; 83 and 11 have no entry and give the empty string.
		String name = tagNames_.get(tagId);
		return name == null ? "" : name;
	}

	/**
	 * True for the tags built as BlockView (views with child views and line layout), and for the
	 * menu bar.
	 */
	public static boolean isBlockTag(int tagId) {
		// Ids here need no name in TAGS: 11 is tested but has none. Tags such as p (21), header
		// (42), footer (43) and listview (100) count as blocks.
		switch (tagId) {
			case 1: case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 9: case 10:
			case 11: case 12: case 16: case 17: case 18: case 21: case 42: case 43: case 95:
			case 96: case 100: case 155: case 156:
				return true;
			default:
				return false;
		}
	}

	/**
	 * True for the tags that make no element but change the font of the text inside them (b, i,
	 * font, h1..h6, a...).
	 */
	public static boolean isFontDecorateTag(int tagId) {
		// The range 24 to 37 covers b through small with no gaps in TAGS. Ids 38 and 39 fall
		// outside it, and a (40) is added separately, so 37 and 40 give true and 38 gives false.
		return (tagId >= 24 && tagId <= 37) || tagId == 40;
	}
}
