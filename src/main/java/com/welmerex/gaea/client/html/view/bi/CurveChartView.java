/*
 * Renders a multi-series line chart from tabular data inside the page's view tree. setParent reads
 * the element's source, title, data and biconfig children. Layout and colour defaults come from
 * /sys/biconfig.xml and inline attributes override them. It then loads rows into excel, either
 * immediately or, for an http source, later through setImageBody, and sizes the legend. getView
 * wraps an inner ColumnChart in a GraphicalView whose onDraw runs ColumnChart.draw. That pass lays
 * out titles, legend, y scale, markers, value labels and connecting lines from the shared fields,
 * and records realWidth and realHeight. Row 0 of the table supplies series names and rows 1 onward
 * supply one category each.
 */
package com.welmerex.gaea.client.html.view.bi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * All parsed configuration lives in public fields that the inner ColumnChart reads while drawing.
 * setParent must therefore run before getView. Either getPreferredSpan or setSize must also have
 * filled size, because draw takes its dimensions from size.
 */
public class CurveChartView extends View {
	public Context con_ = null;
	/**
	 * Parsed table. Row 0 holds the series names used by the legend, and each later row holds a
	 * category name plus values. The parse methods only append, so loading the same source twice
	 * would duplicate rows.
	 */
	public ExcelReport excel = new ExcelReport();
	public TitleReport title = new TitleReport();
	public DataReport data = new DataReport();
	public BiconfigReport biconfig = new BiconfigReport();
	/**
	 * Holds the layout and colour classes read from the defaults file, keyed by each entry's class
	 * attribute. setParent copies the chosen entries field by field into biconfig.
	 */
	public static class Biconfig {
		/**
		 * Keys are stored exactly as the class attribute reads. setParent upper-cases the
		 * requested name before get, while getDefaultStyle looks up the literal "A".
		 */
		HashMap<String, LayoutReport> arrLayMap = new HashMap<String, LayoutReport>(0);
		HashMap<String, ColorReport> arrColMap = new HashMap<String, ColorReport>(0);
		 
		public void init(String src,Context con,String type){
		}
	}
	/**
	 * The font strings are kept raw, and the three FontStyle objects hold their parsed parts. In
	 * the parsed style a "TRANSPARENT" colour is replaced by black so that titles stay visible.
	 */
	public static class TitleReport {
		public String fontTop = "";
		public String textTop = "";
		public String fontX = "";
		public String textX = "";
		public String fontY = "";
		public String textY = "";
		public FontStyle fstyle = new FontStyle();
		public FontStyle fXstyle = new FontStyle();
		public FontStyle fYstyle = new FontStyle();
	}
	/**
	 * nameCol and each propCol entry are column references turned into indices by
	 * BiUtil.converToInt. propCol and attachCol are appended together, so index i of one matches
	 * index i of the other.
	 */
	public static class DataReport {
		public String nameCol = "$A";
		public ArrayList<String> propCol = new ArrayList<String>(0);
		public ArrayList<String> attachCol = new ArrayList<String>(0);
	}
	/**
	 * Effective settings after class defaults and inline overrides. lay and col are created in the
	 * constructor, so draw can dereference them without null checks.
	 */
	public static class BiconfigReport {
		public String layoutclass = "A";
		public String colorclass = "A";
		public LayoutReport lay = null;
		public ColorReport col = null;

		public BiconfigReport() {
			lay = new LayoutReport();
			col = new ColorReport();
		}
	}
	/**
	 * Colours stay as strings and are parsed at draw time. curvecolors and lineColor are
	 * semicolon-separated, and draw cycles curvecolors by series index.
	 */
	public static class ColorReport {
		public String backgroundcolor = "";
		public String backgroundimg = "";
		public String nameareaCol = "";
		public String labelcolor = "";
		public String popColor = "";
		public String popBackGroundColor = "";
		public String curvecolors = "";
		public String lineColor = "";
	}
	/**
	 * curveline here is only filled from the defaults file. The stroke actually used by draw is
	 * the outer curveline_ field.
	 */
	public static class LayoutReport {
		public int curveline;
		public boolean showtitle = false;
		public boolean showtitlex = false;
		public boolean showtitley = false;
		public String proparea = "";
		public String xstyle = "label";
		public String ystyle = "normal";
		public boolean showaxisy = false;
		public String curvelabelformat = "";
		public String showline = "";
		/**
		 * Semicolon-separated node shape names that getNodes maps to the CURVENODE constants,
		 * cycled by series index.
		 */
		protected String curveNodes = "";
	}
	/**
	 * Bounds handed to GraphicalView. getView sets them to (0, 0, width, height).
	 */
	public Rect rect = new Rect();
	/**
	 * Starts at screen size in setPropertiesFromAttributes, and setSize can only lower it.
	 */
	public int width = 0;
	public int height = 0;
	/**
	 * Pixel height of the top title, measured in setParent. It is zeroed when showtitle is off and
	 * raised to at least 10 when the legend sits on top.
	 */
	public int columnTitleHeight = 0;
	/**
	 * Legend area size accumulated in setParent. propareaW is the total of all legend item widths
	 * and lets draw centre a legend that fits on one row.
	 */
	public int propareaH = 0;
	public int propareaW = 0;
	public Graphic grap = new Graphic();
	/**
	 * Minimum legend row height, and the step added for each wrapped legend row.
	 */
	public int minHeight = 30;
	/**
	 * 1 means CSV, 2 means XML, 3 means an inline excel element, and 0 means the inline form was
	 * malformed.
	 */
	public int dataType_;
	/**
	 * 5 means an http source loaded later, 4 means parse now in setParent, and 6 means nothing to
	 * load. It stays 0 when no source child exists, which sets isErr.
	 */
	public int useDataType_;
	public String dataUrl_;
	public GraphicalView mView = null;
	public Element pDataEle_ = null;
	/**
	 * Total horizontal margin of the legend area. Half is applied on each side.
	 */
	public int propAreaSpace = 10;
	/**
	 * Pixel width of a fixed sample string plus 4. It serves as the y title column width and the
	 * legend label width, and through cellTextWidth as the width of each category slot.
	 */
	public int maxTextWidth = 0;
	/**
	 * Column index of each series. maxProptextH is one longer: index i holds the tallest text of
	 * series i, and the last index holds the tallest category name.
	 */
	public int prop[] = null;
	public int maxProptextH[] = null;
	public double MaxDataNum_ = 0;
	public double MinDataNum_ = 0;
	/**
	 * Value at the bottom gridline. Only the original_e and normal_e y styles set it above 0.
	 */
	public int startMark_ = 0;
	/**
	 * Pixel distance between horizontal gridlines, twice the normal font size. Each gridline step
	 * is worth Mark units of data.
	 */
	public int lineHeight_ = 0;
	public int cellTextWidth = 0;
	public Biconfig bic = null;
	/**
	 * Stroke width of the connecting lines. An inline curveline attribute sets it, clamped to the
	 * range 1 to 5.
	 */
	public int curveline_ = 1;
	/**
	 * Set by draw when the plot is shorter than its minimum height; realHeight then reports the
	 * minimum instead.
	 */
	public boolean isScrolled = false;
	/**
	 * Content size found by the last draw. realWidth is never below the screen width.
	 */
	public int realWidth = 0;
	public int realHeight = 0;
	/**
	 * Values match the switch cases in draw: 1 circle, 2 triangle, 3 square. 4 and 0 draw no
	 * marker.
	 */
	private static int CURVENODE_NONE = 0;
	private static int CURVENODE_ROUND = 1;
	private static int CURVENODE_TRIANGEL = 2;
	private static int CURVENODE_RECTANGLE = 3;
	private static int CURVENODE_HEXAGON = 4;

	public CurveChartView(Element elem) {
		super(elem);
		// Only screen-based sizes are set here. Child elements are read later in setParent, once
		// the parent is known.
		setPropertiesFromAttributes();
	}

	private void setPropertiesFromAttributes() {
		page = getPage();
		bic = new Biconfig();
		width = Global.screenWidth_;
		// Default height is the screen height minus twice the task bar height, scaled by
		// Utils.getAnScreenHeightNum.
		height = Global.screenHeight_ - Utils.getAnScreenHeightNum(Global.getGlobal().taskBarHeight_ * 2);
		Paint p = new Paint();
		p.setTextSize(Font.FONT_NORMAL);
		// Measured at the normal font size with 4 px of padding. The same width later bounds
		// legend labels and category slots.
		maxTextWidth = grap.getFontWidth("示例文字", p) + 4;
		lineHeight_ = Font.FONT_NORMAL * 2;
	}

	// 根据attr获得view的属性
	public void setParent(View parent) {
		// The parent is set first, then defaults load, then the children are read. Inline layout
		// and colour attributes therefore overwrite the values that getDefaultStyle copied.
		super.setParent(parent);
		// Must precede the loop. It fills bic.arrLayMap and bic.arrColMap, which the biconfig
		// branch reads when looking up layout and colour classes.
		getDefaultStyle("/sys/biconfig.xml");
		Element Root = pElement_;
		int cnt = Root.getElementCount();

		if (cnt > 0) {
			int i;
			for (i = 0; i < cnt; i++) {
				Element el = Root.getElement(i);
				if (el != null) {
					String name = el.getName();
					if ((name.equalsIgnoreCase("source"))) {
						AttributeSet set = el.getAttributes();
						// The attribute read through id 204 chooses the format. "csv" and "xml"
						// name external data, and anything else means inline data.
						String type = set.getAttribute_Str(HtmlConst.attrIdToName(204), "");
						if (type.equalsIgnoreCase("csv")) {
							dataType_ = 1;
						} else if (type.equalsIgnoreCase("xml")) {
							dataType_ = 2;
						} else {
							// Inline data is accepted only when the source has exactly one child
							// and that child is named excel. Any other shape sets dataType_ to 0
							// and drops pDataEle_.
							dataType_ = 3;
							int n = el.getElementCount();
							if (n == 1) {
								pDataEle_ = el.getElement(0);
								try {
									if (!pDataEle_.getName().equalsIgnoreCase("excel")) {
										pDataEle_ = null;
										dataType_ = 0;
									}
								} catch (Exception e) {
									pDataEle_ = null;
									dataType_ = 0;
								}
							} else {
								pDataEle_ = null;
								dataType_ = 0;
							}
						}
						// An src starting with http is fetched later. The three branches below are
						// tried only when that check fails.
						String src = set.getAttribute_Str(HtmlConst.attrIdToName(253), "");
						dataUrl_ = src;
						if (src.length() > 0 && src.startsWith("http")) {
							useDataType_ = 5;
							isHttpFile = true;
						} else if(dataType_ == 3 ){
						    if(pDataEle_!=null){
						        useDataType_ = 4;
						    }else{
						        useDataType_ = 6;
						    }
						    
						}else if (dataUrl_.length() > 0) {
							useDataType_ = 4;
							dataUrl_=getUrlPath(dataUrl_);
							File csvFile = new File(dataUrl_);
							if (!csvFile.exists()) {
								useDataType_ = 6;
								isErr = true;
							}
						} else {
							useDataType_ = 6;
							isErr = true;
						}
					} else if (name.equalsIgnoreCase("title")) {
						int titleCount = el.getElementCount();
						for (int j = 0; j < titleCount; j++) {
							Element elm = el.getElement(j);
							String titlename = elm.getName();
							// Only the first child supplies the title text. The font string on
							// titletop itself is split by getFontStyle into colour, weight, size
							// and style.
							if ("titletop".equalsIgnoreCase(titlename)) {
								Element EleTitletop = elm.getElement(0);
								if (EleTitletop != null) {
									AttributeSet set = EleTitletop.getAttributes();
									title.textTop = set.getAttribute_Str(HtmlConst.attrIdToName(201), "");
								}
								AttributeSet set = elm.getAttributes();
								String topfont = set.getAttribute_Str(HtmlConst.attrIdToName(238), "");
								title.fontTop = topfont;
								FontStyle fs = getFontStyle(topfont);
								if ("TRANSPARENT".equalsIgnoreCase(fs.color)) {
									title.fstyle.color = "black";
								}
								else{
								    title.fstyle.color = fs.color;
								}
								title.fstyle.font_weight = fs.font_weight;
								title.fstyle.font_size = fs.font_size;
								title.fstyle.font_style = fs.font_style;
								// A throwaway paint mirrors the skew, bold and size that draw will
								// use. This makes the measured columnTitleHeight match the drawn
								// title.
								Paint paint = new Paint();
								paint.setColor(CSSUtil.parseColor(title.fstyle.color, Color.BLACK, true));
								if (convertStyle(title.fstyle.font_style)) {
									paint.setTextSkewX(-0.25f);
								}
								if (convertWeight(title.fstyle.font_weight)) {
									paint.setFakeBoldText(true);
								}
								int fsize = convertSize(title.fstyle.font_size, Font.FONT_NORMAL);
								paint.setTextSize(fsize);
								columnTitleHeight = Graphic.getSingleHeight(fsize, title.textTop, paint);
								paint.setTextSkewX(0f);
								paint.setFakeBoldText(false);
							} else if ("titlex".equalsIgnoreCase(titlename)) {
								Element EleTitlex = elm.getElement(0);
								if (EleTitlex != null) {
									AttributeSet set = EleTitlex.getAttributes();
									title.textX = set.getAttribute_Str(HtmlConst.attrIdToName(201), "");
								}
								AttributeSet set = elm.getAttributes();
								String xfont = set.getAttribute_Str(HtmlConst.attrIdToName(238), "");
								title.fontX = xfont;
								FontStyle fs = getFontStyle(xfont);
								if ("TRANSPARENT".equalsIgnoreCase(fs.color)) {
									title.fXstyle.color = "black";
								}
								else{
								    title.fXstyle.color = fs.color;
								}
								title.fXstyle.font_weight = fs.font_weight;
								title.fXstyle.font_size = fs.font_size;
								title.fXstyle.font_style = fs.font_style;
							} else if ("titley".equalsIgnoreCase(titlename)) {
								Element EleTitley = elm.getElement(0);
								if (EleTitley != null) {
									AttributeSet set = EleTitley.getAttributes();
									title.textY = set.getAttribute_Str(HtmlConst.attrIdToName(201), "");
								}
								AttributeSet set = elm.getAttributes();
								String yfont = set.getAttribute_Str(HtmlConst.attrIdToName(238), "");
								title.fontY = yfont;
								FontStyle fs = getFontStyle(yfont);
								if ("TRANSPARENT".equalsIgnoreCase(fs.color)) {
									title.fYstyle.color = "black";
								}
								else{
								    title.fYstyle.color = fs.color;
								}
								title.fYstyle.font_weight = fs.font_weight;
								title.fYstyle.font_size = fs.font_size;
								title.fYstyle.font_style = fs.font_style;
							}
						}
					} else if (name.equalsIgnoreCase("data")) {
						int dataCount = el.getElementCount();
						for (int j = 0; j < dataCount; j++) {
							Element elm = el.getElement(j);
							String dataname = elm.getName();
							// Only the first child of namecol is read. A later namecol element
							// overwrites an earlier one.
							if (dataname != null && dataname.equalsIgnoreCase("namecol")) {
								Element namecolChild = elm.getElement(0);
								if (namecolChild != null) {
									AttributeSet set = namecolChild.getAttributes();
									String nameCol = set.getAttribute_Str(HtmlConst.attrIdToName(201), "");
									data.nameCol = nameCol;
								}
							} else if (dataname != null && dataname.equalsIgnoreCase("propcol")) {
								// A propcol without a child adds nothing, so no series exists for
								// it. Otherwise the value and its attachCol attribute are appended
								// as a pair.
								Element namecolChild = elm.getElement(0);
								if (namecolChild != null) {
									AttributeSet set = namecolChild.getAttributes();
									String value = set.getAttribute_Str(HtmlConst.attrIdToName(201), "");
									AttributeSet set2 = elm.getAttributes();
									String attachCol = set2.getAttribute_Str(HtmlConst.attrIdToName(526), "");
									data.propCol.add(value);
									data.attachCol.add(attachCol);
								}
							}
						}
					} else if (name.equalsIgnoreCase("biconfig")) {
						AttributeSet set = el.getAttributes();
						// An absent attribute yields an empty class name. If no class is keyed by
						// that, the class A values copied by getDefaultStyle stay in place.
						biconfig.layoutclass = set.getAttribute_Str(HtmlConst.attrIdToName(500), "");
						biconfig.colorclass = set.getAttribute_Str(HtmlConst.attrIdToName(501), "");
						// Every field of the class except curveline is copied. The stroke width
						// comes only from curveline_.
						LayoutReport lay = bic.arrLayMap.get(biconfig.layoutclass.toUpperCase());
						if (lay != null) {
							biconfig.lay.showtitle = lay.showtitle;
							biconfig.lay.showtitlex = lay.showtitlex;
							biconfig.lay.showtitley = lay.showtitley;
							biconfig.lay.proparea = lay.proparea;
							biconfig.lay.xstyle = lay.xstyle;
							biconfig.lay.ystyle = lay.ystyle;
							biconfig.lay.showaxisy = lay.showaxisy;
							biconfig.lay.curveNodes = lay.curveNodes;
							biconfig.lay.curvelabelformat = lay.curvelabelformat;
							biconfig.lay.showline = lay.showline;
						}
						ColorReport col = bic.arrColMap.get(biconfig.colorclass.toUpperCase());
						if (col != null) {
							biconfig.col.backgroundcolor = col.backgroundcolor;
							biconfig.col.backgroundimg = col.backgroundimg;
							biconfig.col.nameareaCol = col.nameareaCol;
							biconfig.col.labelcolor = col.labelcolor;
							biconfig.col.popColor = col.popColor;
							biconfig.col.popBackGroundColor = col.popBackGroundColor;
							biconfig.col.curvecolors = col.curvecolors;
						    biconfig.col.lineColor = col.lineColor;

						}
						int Count = el.getElementCount();
						for (int j = 0; j < Count; j++) {
							Element elm = el.getElement(j);
							if (elm != null) {
								String elmname = elm.getName();
								if ("layout".equalsIgnoreCase(elmname)) {
									AttributeSet freeLayoutStyle = elm.getAttributes();
									String showtitle = freeLayoutStyle.getAttribute_Str(
											HtmlConst.attrIdToName(502), "");
									String showtitlex = freeLayoutStyle.getAttribute_Str(
											HtmlConst.attrIdToName(511), "");
									String showtitley = freeLayoutStyle.getAttribute_Str(
											HtmlConst.attrIdToName(512), "");
									String proparea = freeLayoutStyle.getAttribute_Str(
											HtmlConst.attrIdToName(513), "");
									String xstyle = freeLayoutStyle.getAttribute_Str(
											HtmlConst.attrIdToName(514), "");
									String ystyle = freeLayoutStyle.getAttribute_Str(
											HtmlConst.attrIdToName(527), "");
									String showaxisy = freeLayoutStyle.getAttribute_Str(
											HtmlConst.attrIdToName(515), "");
									String curvelabelformat = freeLayoutStyle.getAttribute_Str(
										HtmlConst.attrIdToName(367), "");
									String curveline = freeLayoutStyle.getAttribute_Str(
											HtmlConst.attrIdToName(366), "");
	                                String curveNodes = freeLayoutStyle.getAttribute_Str(
	                                            HtmlConst.attrIdToName(368), "");
									// Example: "8px" is trimmed to "8" and parsed to 8, then
									// clamped to 5. "0" becomes 1, and text that fails to parse
									// falls back to 1. A blank value keeps the previous
									// curveline_.
									if (!curveline.trim().equals("")) {
										if (curveline.toLowerCase().endsWith("px")) {
											curveline = curveline.substring(0, curveline.length() - 2);
										}
										curveline_ = Utils.parseToInt(curveline, 1);
										if (curveline_ > 5) {
											curveline_ = 5;
										}
										if (curveline_ < 1) {
											curveline_ = 1;
										}
									}
									String showline = freeLayoutStyle.getAttribute_Str(
											HtmlConst.attrIdToName(518), "");
									// When CSSUtil.isShowTitleError returns true, the flag becomes
									// whether the text equals "true", ignoring case. Otherwise it
									// is forced off. An empty attribute keeps the class value.
									if (showtitle != null && showtitle.length() > 0) {
										if (CSSUtil.isShowTitleError(showtitle)) {
                                            biconfig.lay.showtitle = "true".equalsIgnoreCase(showtitle);
                                        } else {
                                            biconfig.lay.showtitle = false;
                                        }
									}
									if (showtitlex != null && showtitlex.length() > 0) {
										if (CSSUtil.isShowTitleError(showtitlex)) {
											biconfig.lay.showtitlex = "true".equalsIgnoreCase(showtitlex);
										} else {
											biconfig.lay.showtitlex = false;
										}
									}
									if (showtitley != null && showtitley.length() > 0) {
										if (CSSUtil.isShowTitleError(showtitley)) {
											biconfig.lay.showtitley = "true".equalsIgnoreCase(showtitley);
										} else {
											biconfig.lay.showtitley = false;
										}
									}
									// "left", or any value that CSSUtil.isNameareaError returns
									// false for, hides the legend. Other values such as right, top
									// or bottom are stored as written.
									if (proparea != null && proparea.length() > 0) {
										if ("left".equalsIgnoreCase(proparea) || !CSSUtil.isNameareaError(proparea)) {
											biconfig.lay.proparea = "hidden";
										} else {
											biconfig.lay.proparea = proparea;
										}
									}
									// Values that the CSSUtil checks return false for fall back to
									// "label" for x and "normal" for y.
									if (xstyle != null && xstyle.length() > 0) {
										if (CSSUtil.isXstyleError(xstyle)) {
											biconfig.lay.xstyle = xstyle;
										} else {
											biconfig.lay.xstyle = "label";
										}
									}
									if (ystyle != null && ystyle.length() > 0) {
										if (CSSUtil.isYstyleError(ystyle)) {
											biconfig.lay.ystyle = ystyle;
										} else {
											biconfig.lay.ystyle = "normal";
										}
									}
									if (showaxisy != null && showaxisy.length() > 0) {
										if (CSSUtil.isShowTitleError(showaxisy)) {
											biconfig.lay.showaxisy = "true".equalsIgnoreCase(showaxisy);
										} else {
											biconfig.lay.showaxisy = false;
										}
									}
									// Only a format accepted by CSSUtil.isLabelFormatError is
									// kept. draw shows value labels only when the kept format
									// contains $VALUE.
									if(curvelabelformat != null && curvelabelformat.length() > 0){
										if(CSSUtil.isLabelFormatError(curvelabelformat)){
											biconfig.lay.curvelabelformat = curvelabelformat;
										}
										else{
											biconfig.lay.curvelabelformat = "";
										}
									}
								    // Written on every inline layout child, so
								    // biconfig.lay.curveline mirrors the clamped curveline_.
								    biconfig.lay.curveline = curveline_;
									// Kept as text. draw turns the gridlines on only when the text
									// equals "true", ignoring case.
									if(showline != null && showline.length() > 0){
										if(CSSUtil.isShowTitleError(showline)){
											biconfig.lay.showline = showline;
										}
										else{
											biconfig.lay.showline = "false";
										}
									}
                                    if(!curveNodes.trim().equals("")){
                                        biconfig.lay.curveNodes = curveNodes;
                                    }
								} else if ("color".equalsIgnoreCase(elmname)) {
									AttributeSet freeColorStyle = elm.getAttributes();
									String backgroundcol = freeColorStyle.getAttribute_Str(
											HtmlConst.attrIdToName(505), "");
									String backgroundimg = freeColorStyle.getAttribute_Str(
											HtmlConst.attrIdToName(506), "");
									String namecolStr = freeColorStyle.getAttribute_Str(
											HtmlConst.attrIdToName(507), "");
									String lablecol = freeColorStyle.getAttribute_Str(
											HtmlConst.attrIdToName(508), "");
									String popColor = freeColorStyle.getAttribute_Str(
											HtmlConst.attrIdToName(510), "");
									String popBackGroundColor = freeColorStyle.getAttribute_Str(
											HtmlConst.attrIdToName(522), "");
	                               String curvecolors = freeColorStyle.getAttribute_Str(
	                                            HtmlConst.attrIdToName(369), "");
	                               String lineColor = freeColorStyle.getAttribute_Str(
	                                           HtmlConst.attrIdToName(524), "");
	                               
									// A background colour that CSSUtil.parseColorError returns
									// false for becomes fully transparent.
									if (backgroundcol != null && backgroundcol.length() > 0) {
										if (CSSUtil.parseColorError(backgroundcol)) {
											biconfig.col.backgroundcolor = backgroundcol;
										} else {
											biconfig.col.backgroundcolor = "#00000000";
										}
									}
									if(!"".equalsIgnoreCase(backgroundimg)){
										biconfig.col.backgroundimg = backgroundimg;
									}
									// Name, label and pop colours fall back to black when rejected
									// or when set to TRANSPARENT. The pop background accepts
									// TRANSPARENT and falls back to white.
									if (namecolStr != null && namecolStr.length() > 0) {
										if (CSSUtil.parseColorError(namecolStr)&& !"TRANSPARENT".equalsIgnoreCase(namecolStr)) {
											biconfig.col.nameareaCol = namecolStr;
										} else {
											biconfig.col.nameareaCol = "black";
										}
									}
									if(lablecol!=null && lablecol.length()>0){
										if (CSSUtil.parseColorError(lablecol)&& !"TRANSPARENT".equalsIgnoreCase(lablecol)) {
											biconfig.col.labelcolor = lablecol;
										} else{
											biconfig.col.labelcolor = "black";
										}
									}
									if (popColor != null && popColor.length() > 0) {
										if (CSSUtil.parseColorError(popColor)&& !"TRANSPARENT".equalsIgnoreCase(popColor)) {
											biconfig.col.popColor = popColor;
										} else {
											biconfig.col.popColor = "black";
										}
									}
									if (popBackGroundColor != null && popBackGroundColor.length() > 0) {
										if (CSSUtil.parseColorError(popBackGroundColor)	){
											biconfig.col.popBackGroundColor = popBackGroundColor;
										} else{
											biconfig.col.popBackGroundColor = "white";
										}
									}
									// A rejected palette is replaced by a fixed five-colour list.
									// Series cycle through it by index.
									if(curvecolors!=null && curvecolors.length()>0){
										if (CSSUtil.isSectorColorsError(curvecolors)) {
											biconfig.col.curvecolors = curvecolors;
										} else
											biconfig.col.curvecolors = "#efddd9;#dfc3c0;#c1a8a4;#b1928f;#a07b73";
									}
                                    // Line colour goes through the same list check as the palette,
                                    // and falls back to black.
                                    if (lineColor != null && lineColor.length() > 0) {
                                        if (CSSUtil.isSectorColorsError(lineColor)) {
                                            biconfig.col.lineColor = lineColor;
                                        } else
                                            biconfig.col.lineColor = "black";
                                    }
								}
							}
						}
					}
				}
			}
			// Loading happens only after all children are read, because dataType_, dataUrl_ and
			// pDataEle_ come from the source child. For http sources the table stays empty until
			// setImageBody.
			if (useDataType_ == 4) {
				parseData(dataUrl_);
			} else if (useDataType_ == 5) {
				// xml文件在http数据请求到之后获取
				isHttpFile = true;
			} else if (useDataType_ == 0) {
				isErr = true;
			}
			// Excel mode swaps the legend for a value table under the plot, so every legend sizing
			// branch below is skipped.
			boolean xstyle = "excel".equalsIgnoreCase(biconfig.lay.xstyle);
			int nameareaw = 0;
			Paint paint_ = new Paint();
			paint_.setTypeface(null);
			paint_.setTextSize(Font.FONT_NORMAL);
			int propCount = data.propCol.size();
			prop = new int[propCount];
			maxProptextH = new int[propCount + 1];
			ArrayList<ExcelRowReport> row = excel.item;
			// Legend labels are the header cells of the series columns. With an empty table, as
			// for an http source, every label is "" and the legend is sized for empty text.
			String nameItem[] = new String[prop.length];
			for (i = 0; i < prop.length; i++) {
				// BiUtil.converToInt receives i + 2 as its default index.
				prop[i] = BiUtil.converToInt(data.propCol.get(i), i + 2);
				if (row.size() > 0 && prop[i] < row.get(0).rowItem.size()) {
					String cell = row.get(0).rowItem.get(prop[i]).cellItem;
					nameItem[i] = cell;
				} else {
					nameItem[i] = "";
				}
				int propWidth = width - propAreaSpace;
				if (!xstyle && "hidden".equalsIgnoreCase(biconfig.lay.proparea)) {
					propareaH = 0;
				} else if (!xstyle && "right".equalsIgnoreCase(biconfig.lay.proparea)) {
					int fh = grap.MeasureTextHeight(nameItem[i], paint_,
							maxTextWidth, true, 2).height_;
					if (fh < minHeight) {
						fh = minHeight;
					}
					propareaH = propareaH + fh + 5;
				} else if (!xstyle	&& ("top".equalsIgnoreCase(biconfig.lay.proparea) || "bottom"
									.equalsIgnoreCase(biconfig.lay.proparea))) {
					int fw = grap.getFontWidth(nameItem[i], paint_) + 30 + 5;
					propareaW += fw;
					if (fw > propWidth) {
						float shang = (float) fw / propWidth;
						if (shang > (int) shang) {// 有小数
							propareaH += ((int) shang + 1) * minHeight;
						} else {
							propareaH += ((int) shang) * minHeight;
						}
					} else {
						if (nameareaw + fw > propWidth) {
							propareaH += minHeight;
							nameareaw = fw;
						} else {
							nameareaw += fw;
						}
					}
				}
			}
			// An empty title text turns that title off even when the layout class enables it.
			if (title.textX == null || title.textX.length() == 0) {
				biconfig.lay.showtitlex = false;
			}
			if (title.textY == null || title.textY.length() == 0) {
				biconfig.lay.showtitley = false;
			}
			if (!biconfig.lay.showtitle) {
				columnTitleHeight = 0;
			}
			// A top legend always gets at least 10 px above it, even when the title row is hidden.
			if ("top".equalsIgnoreCase(biconfig.lay.proparea)&& columnTitleHeight <= 10) {
				columnTitleHeight = 10;
			}
			if (!xstyle&& ("top".equalsIgnoreCase(biconfig.lay.proparea) || "bottom".equalsIgnoreCase(biconfig.lay.proparea))) {
				// Accounts for the last, unterminated legend row that the loop above never
				// counted.
				propareaH += minHeight;
			}
			cellTextWidth = maxTextWidth;
		}
	}
	/**
	 * Parses the text of a fetched http source into excel. A body containing "<html" is treated as
	 * an error page and flags isErr without adding rows. dataType_ 3 adds nothing here.
	 */
	private void parseHttpData(String cellData) {
		if(cellData.indexOf("<html")>=0){ //<html
			isErr = true;
			return;
		}
		if (dataType_ == 2) {	
			// XML layout: each row child becomes a table row, and its cell children's text become
			// the cells in order. An unparsable document flags isErr.
			DomElement Root = DomParser.parseXmlText(cellData);
			if (Root != null) {
				ArrayList<DomElement> datas = Root.selectChildNodes("row");// row
				if (datas != null) {
					for (int i = 0; i < datas.size(); i++) {
						DomElement data = datas.get(i);
						ArrayList<DomElement> values = data
								.selectChildNodes("cell");// cell
						if (values != null) {
							ExcelRowReport row = new ExcelRowReport();
							ArrayList<ExcelColReport> r = new ArrayList<ExcelColReport>(
									0);
							for (int j = 0; j < values.size(); j++) {
								String value = values.get(j).getText();
								ExcelColReport c = new ExcelColReport();
								c.cellItem = value;
								r.add(c);
							}
							row.rowItem = r;
							excel.item.add(row);
						}
					}
				}
			}else{
				isErr = true;
			}
		} else if (dataType_ == 1) {
			// CSV lines split on "\n" or "\r\n", and empty lines are skipped. Cells split on every
			// comma with no quoting. String.split drops trailing empty cells, so "Jan,3," gives
			// two cells.
			String[] lines = cellData.split("\n|\r\n");
			if (lines != null) {
				int Count = lines.length;
				for (int i = 0; i < Count; i++) {
					String line = lines[i];
					if(line==null||line.length()==0){
					    continue;
					}
					ExcelRowReport row = new ExcelRowReport();
					ArrayList<ExcelColReport> r = new ArrayList<ExcelColReport>(0);
					String[] items = line.split("\\,");
					int itemCount = items.length;
					for (int j = 0; j < itemCount; j++) {
						ExcelColReport c = new ExcelColReport();
						c.cellItem = items[j];
						r.add(c);
					}
					row.rowItem = r;
					excel.item.add(row);
				}
			}else{
				isErr = true;
			}
		}
	}
	/**
	 * Set whenever loading fails or the source is unusable.
	 */
	private boolean isErr = false;
	/**
	 * Filled lazily from the top activity in setImageBody.
	 */
	private Context mContext;
	public HtmlPage page;


	/**
	 * Loads a local source into excel during setParent. XML and CSV follow the same layouts as
	 * parseHttpData, while dataType_ 3 reads the inline excel element.
	 */
	private void parseData(String filepath) {
		if (dataType_ == 2) {
			Context context = AppActivityManager.getTopActivity(); 
			// A file that cannot be parsed leaves the table empty here. Unlike parseHttpData, it
			// does not set isErr.
			DomElement Root = DomParser.parseXmlFile(filepath, context);
			if (Root != null) {
				ArrayList<DomElement> datas = Root.selectChildNodes("row");// row
				if (datas != null) {
					for (int i = 0; i < datas.size(); i++) {
						DomElement data = datas.get(i);
						ArrayList<DomElement> values = data
								.selectChildNodes("cell");// cell
						if (values != null) {
							ExcelRowReport row = new ExcelRowReport();
							ArrayList<ExcelColReport> r = new ArrayList<ExcelColReport>(
									0);
							for (int j = 0; j < values.size(); j++) {
								String value = values.get(j).getText();
								ExcelColReport c = new ExcelColReport();
								c.cellItem = value;
								r.add(c);
							}
							row.rowItem = r;
							excel.item.add(row);
						}
					}
				}
			}
		} else if (dataType_ == 1) {
			if(filepath==null||filepath.length()==0){
			    return;
			}
			Context context = AppActivityManager.getTopActivity();
			byte[] csv = FileUtil.readFileBytes(filepath, context);
			String contents;
			try {
				// A null byte array from FileUtil makes the String constructor throw. That
				// exception, like a decoding failure, ends the load with no rows.
				contents = new String(csv, "UTF-8");
			} catch (Exception e) {
				return;
			}
			String[] lines = contents.split("\n|\r\n");
			if (lines != null) {
				int Count = lines.length;
				for (int i = 0; i < Count; i++) {
					String line = lines[i];
					if(line==null||line.length()==0){
	                    continue;
	                }
					ExcelRowReport row = new ExcelRowReport();
					ArrayList<ExcelColReport> r = new ArrayList<ExcelColReport>(0);
					String[] items = line.split("\\,");
					int itemCount = items.length;
					for (int j = 0; j < itemCount; j++) {
						ExcelColReport c = new ExcelColReport();
						c.cellItem = items[j];
						r.add(c);
					}
					row.rowItem = r;
					excel.item.add(row);
				}
			}
		} else if (dataType_ == 3) {
			// Inline layout: each child of the excel element is a row, and each grandchild is a
			// cell. The cell text comes from attribute 201 of the grandchild's first child, and is
			// "" when that child is absent.
			if (pDataEle_ != null) {
				int cnt = pDataEle_.getElementCount();
				for (int i = 0; i < cnt; i++) {
					ExcelRowReport row = new ExcelRowReport();
					Element el = pDataEle_.getElement(i);
					if (el != null) {
						ArrayList<ExcelColReport> r = new ArrayList<ExcelColReport>(0);
						for (int j = 0; j < el.getElementCount(); j++) {
							Element cellElm = el.getElement(j);
							Element valueElm = cellElm.getElement(0);
							String value = "";
							if (valueElm != null) {
								AttributeSet set = valueElm.getAttributes();
								value = set.getAttribute_Str(HtmlConst.attrIdToName(201), "");
							}
							ExcelColReport c = new ExcelColReport();
							c.cellItem = value;
							r.add(c);
						}

						row.rowItem = r;
						excel.item.add(row);
					}
				}
			}
		}
	}

	/**
	 * Reads layout and colour classes for this chart type from the defaults file into bic, keyed
	 * by class. A later entry with the same class replaces an earlier one. Class A is then copied
	 * into biconfig as the baseline.
	 */
	private void getDefaultStyle(String filepath) {
		Context context = AppActivityManager.getTopActivity(); 
		DomElement Root = DomParser.parseXmlFile(filepath, context);
		if (Root != null) {
			DomElement DomLayoutClass = Root.selectChildNode("layoutclasses");
			ArrayList<DomElement> list;
			int i;
			if (DomLayoutClass != null) {
				DomElement DomPieChartLayout = DomLayoutClass.selectChildNode("curvechart");
				if (DomPieChartLayout != null) {
					list = DomPieChartLayout.selectChildNodes("layout");
					if (list != null) {
						for (i = 0; i < list.size(); i++) {
							DomElement DomLayout = list.get(i);
							String Class = DomLayout.getAttribute("class");
							String showtitle = DomLayout.getAttribute("showtitle");
							String showtitlex = DomLayout.getAttribute("showtitlex");
							String showtitley = DomLayout.getAttribute("showtitley");
							String proparea = DomLayout.getAttribute("proparea");
							String xstyle = DomLayout.getAttribute("xstyle");
							String ystyle = DomLayout.getAttribute("ystyle");
							String showaxisy = DomLayout.getAttribute("showaxisy");
							String curvelabelformat = DomLayout.getAttribute("curvelabelformat");
							String curveline = DomLayout.getAttribute("curveline");
							String showline = DomLayout.getAttribute("showline");
	                        String curveNodes = DomLayout.getAttribute("curvenodes");
							LayoutReport lay = new LayoutReport();
							lay.showtitle = "true".equalsIgnoreCase(showtitle);
							lay.showtitlex = "true".equalsIgnoreCase(showtitlex);
							lay.showtitley = "true".equalsIgnoreCase(showtitley);
							lay.proparea = proparea;
							lay.xstyle = xstyle;
							lay.ystyle = ystyle;
							lay.showaxisy = "true".equalsIgnoreCase(showaxisy);
							lay.curveNodes = curveNodes;
							lay.curvelabelformat = curvelabelformat;
							int curveLine = Utils.parseToInt(curveline, 1);
							// The file's curveline must lie in 1 to 5, otherwise it becomes 1. So
							// "9" becomes 1 here, whereas an inline "9" is clamped to 5.
							lay.curveline = curveLine >= 1 && curveLine <= 5 ? curveLine : 1;
							lay.showline = showline;
							bic.arrLayMap.put(Class, lay);
						}
					}
				}
			}
			// The copy only happens when the file parsed and defined class A. Otherwise the
			// constructor defaults of BiconfigReport stay.
			LayoutReport lay = bic.arrLayMap.get("A");
			if (lay != null) {
				biconfig.lay.showtitle = lay.showtitle;
				biconfig.lay.showtitlex = lay.showtitlex;
				biconfig.lay.showtitley = lay.showtitley;
				biconfig.lay.proparea = lay.proparea;
				biconfig.lay.xstyle = lay.xstyle;
				biconfig.lay.ystyle = lay.ystyle;
				biconfig.lay.showaxisy = lay.showaxisy;
				biconfig.lay.curveNodes = lay.curveNodes;
				biconfig.lay.curvelabelformat = lay.curvelabelformat;
				biconfig.lay.showline = lay.showline;
			}
			DomElement DomColorClass = Root.selectChildNode("colorclasses");
			if (DomColorClass != null) {
				DomElement DomPieChartColor = DomColorClass.selectChildNode("curvechart");
				if (DomPieChartColor != null) {
					list = DomPieChartColor.selectChildNodes("color");
					if (list != null) {
						for (i = 0; i < list.size(); i++) {
							DomElement DomColor = list.get(i);
							String Class = DomColor.getAttribute("class");
							String backgroundcolor = DomColor.getAttribute("backgroundcolor");
							String curvecolors = DomColor.getAttribute("curvecolors");
							String backgroundimage = DomColor.getAttribute("backgroundimg");
							String nameareaCol = DomColor.getAttribute("namecolor");
							String labelcolor = DomColor.getAttribute("labelcolor");
							String lineColor = DomColor.getAttribute("linecolor");
							String popcolor = DomColor.getAttribute("popcolor");
							String popbackgroundColor = DomColor.getAttribute("popbackcolor");
							ColorReport col = new ColorReport();
							col.backgroundcolor = backgroundcolor;
							col.curvecolors = curvecolors;
							col.backgroundimg = backgroundimage;
							col.nameareaCol = nameareaCol;
							col.labelcolor = labelcolor;
							col.lineColor = lineColor;
							col.popColor = popcolor;
							col.popBackGroundColor = popbackgroundColor;
							bic.arrColMap.put(Class, col);
						}
					}
				}
			}
			ColorReport col = bic.arrColMap.get("A");
			if (col != null) {
				biconfig.col.backgroundcolor = col.backgroundcolor;
				biconfig.col.backgroundimg = col.backgroundimg;
				biconfig.col.nameareaCol = col.nameareaCol;
				biconfig.col.labelcolor = col.labelcolor;
				biconfig.col.popColor = col.popColor;
				biconfig.col.popBackGroundColor = col.popBackGroundColor;
				biconfig.col.curvecolors = col.curvecolors;
				biconfig.col.lineColor = col.lineColor;
			}
		}
	}


	// 该方法设置view的宽高属性
	public void setSize(int width, int height, Context context) {
		// setSize only shrinks. With this.width at 480, setSize(600, ...) leaves 480 and
		// setSize(300, ...) sets 300. Zero and negative values are ignored.
		if (width > 0) {
			if (this.width > width) {
				size.width_ = width;
				this.width = width;
			}
		}
		if (height > 0) {
			if (this.height > height) {
				size.height_ = height;
				this.height = height;
			}
		}
	}
	// 该方法获得view的宽高属性
	public int getPreferredSpan(int axis, Context context) {
		// Axis 0 returns width and axis 1 returns height; any other axis returns 0. It also copies
		// the value into size, which draw reads.
		int width = 0;
		switch (axis) {
		case 0:
			size.width_ = this.width;
			width = this.width;
			break;
		case 1:
			size.height_ = this.height;
			width = this.height;
			break;
		}
		return width;
	}
	// 生成view
	public android.view.View getView(Context context) {
		con_ = context;
		// The view's bounds cover the full computed size. GraphicalView passes these bounds to
		// draw on every repaint.
		rect.top = 0;
		rect.left = 0;
		rect.right = width;
		rect.bottom = height;
		AbstractChart mChart = new ColumnChart(context);
		mView = new GraphicalView(context, mChart, rect);
		mView.setId(viewId);
		try {
			// Any exception while parsing the background colour or loading the image is swallowed.
			// The view then keeps whatever background was already set.
			if (biconfig.col.backgroundcolor.length() > 0) {
				int bgcolor = CSSUtil.parseColor(biconfig.col.backgroundcolor, Color.TRANSPARENT, true);
				mView.setBackgroundColor(bgcolor);
			}
			String imageSrc = getUrlPath(biconfig.col.backgroundimg);
			Bitmap mBitmap = null;
			// Paths inside the app's image folder lose a fixed-length prefix and have backslashes
			// turned into slashes before FileUtil.getBitmap loads them.
			if (imageSrc.startsWith("\\data\\data\\com.welmerex.gaea.client\\files\\image")) {
				mBitmap = FileUtil.getBitmap(imageSrc.substring(42).replace('\\', '/'), context);
			} else {
				mBitmap = FileUtil.getBitmap(imageSrc, context);
			}
			if (mBitmap != null) {
				mView.setBackgroundDrawable(new BitmapDrawable(mBitmap));
			}
		} catch (Exception e) {}
		// A click opens a preview page in the same window. The page is a minimal document
		// declaring a curvechart report, and the event carries this view as reportView_ so it can
		// be shown there.
		mView.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(android.view.View v) {
			      StringBuffer s = new StringBuffer(100);
		      s.append("<html>\r\n");
		      s.append("<body style=\"background-color:#FFFFFF;margin:0\" >\r\n");
		      s.append("<report type=\"curvechart\" ispreview=\"true\">\r\n");
		      s.append("</report>\r\n");
              s.append("</body>\r\n");
              s.append("<menubar show=\"false\" />  ");
		      s.append("</html>");
		      
		      OpenPageEvent event = new OpenPageEvent();
		      event.xhtml_ = s.toString();
		      event.target_ = 1;
		      event.isNewWindow_ = false;
		      event.reportType_ = 1;
		      event.reportView_=CurveChartView.this;
		      ((WinManagerModule)EventManager.getInstance().getModule(
		        (short) 0)).handleEvent(event, context);
			}
		});

		return mView;
	}

	/**
	 * Pixel position of one plotted value. The whole grid of these is filled before the connecting
	 * lines are drawn, so lines are drawn after all markers.
	 */
	class CurveInfo {
		private int startx, starty;
	}

	 /**
	  * Draws the curve chart from the outer view's fields. It keeps no state of its own, and its
	  * constructor ignores the context.
	  */
	 public class ColumnChart extends AbstractChart {
	public ColumnChart(Context con) {
	   }

		// 柱状图绘制方法
		public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
			// Dimensions come from size, set by setSize or getPreferredSpan, not from the width
			// and height arguments.
			int width_ = size.width_;
			int columnHeight = size.height_;
			int realChartW = 0;
			int realChartH = 0;
			int i;
			int chartX = x, chartY = y;
			if (biconfig.lay.showtitle) {
				Rect_ clipRect_ = new Rect_();
				clipRect_.X = chartX;
				clipRect_.Y = chartY;
				clipRect_.Width = width_;
				clipRect_.Height = columnTitleHeight;
				// Text rectangles are shifted down by a single line height minus 3, placing the
				// baseline inside the clip box. This offset pattern repeats throughout draw.
				int emHeight = Graphic.getSingleHeight(convertSize(title.fstyle.font_size, Font.FONT_NORMAL));
				Rect_ rect = new Rect_();
				rect.X = chartX;
				rect.Y = emHeight - 3 + chartY;
				rect.Width = width_;
				rect.Height = columnTitleHeight;
				int color = CSSUtil.parseColor(title.fstyle.color,Color.BLACK, true);
				if (convertStyle(title.fstyle.font_style)) {
					paint.setTextSkewX(-0.25f);
				}
				if (convertWeight(title.fstyle.font_weight)) {
					paint.setFakeBoldText(true);
				}
				paint.setTextSize(convertSize(title.fstyle.font_size,Font.FONT_NORMAL));
				grap.DrawString(title.textTop, paint, color, rect, 1, 1, true, false, true, canvas, clipRect_);
				// realChartH and realChartW accumulate the reserved bands so the total content
				// size can be reported at the end.
				realChartH += columnTitleHeight;
				paint.setTextSkewX(0f);
				paint.setFakeBoldText(false);
			}
			boolean xstyle = "excel".equalsIgnoreCase(biconfig.lay.xstyle);
			int xheight = 0;
			// The x title sits in a band at the bottom of the area, and its measured height
			// becomes xheight. That height is excluded from the plot and the bottom legend.
			if (biconfig.lay.showtitlex) {
				int fXsize = convertSize(title.fXstyle.font_size,Font.FONT_NORMAL);
				int color = CSSUtil.parseColor(title.fXstyle.color,Color.BLACK, true);
				if (convertStyle(title.fXstyle.font_style)) {
					paint.setTextSkewX(-0.25f);
				}
				if (convertWeight(title.fXstyle.font_weight)) {
					paint.setFakeBoldText(true);
				}
				paint.setTextSize(fXsize);
				xheight = Graphic.getSingleHeight(fXsize, title.textX,paint);
				Rect_ clipRect_ = new Rect_();
				clipRect_.X = chartX;
				clipRect_.Y = chartY + columnHeight - xheight;
				clipRect_.Width = width_;
				clipRect_.Height = xheight;
				int emHeight = Graphic.getSingleHeight(fXsize);
				Rect_ rect = new Rect_();
				rect.X = chartX;
				rect.Y = chartY + columnHeight - xheight + (emHeight - 3);
				rect.Width = width_;
				rect.Height = xheight;
				grap.DrawString(title.textX, paint, color, rect, 1, 1, true, false, true, canvas, clipRect_);
				realChartH += xheight;
				paint.setTextSkewX(0f);
				paint.setFakeBoldText(false);
			}
			int maxTextWid = 0;
			// The y title fills a left column maxTextWidth wide and the full height, and the plot
			// moves right by that width.
			if (biconfig.lay.showtitley) {
				int fYsize = convertSize(title.fYstyle.font_size,Font.FONT_NORMAL);
				int color = CSSUtil.parseColor(title.fYstyle.color,Color.BLACK, true);
				if (convertStyle(title.fYstyle.font_style)) {
					paint.setTextSkewX(-0.25f);
				}
				if (convertWeight(title.fYstyle.font_weight)) {
					paint.setFakeBoldText(true);
				}
				paint.setTextSize(fYsize);
				Rect_ clipRect_ = new Rect_();
				clipRect_.X = chartX;
				clipRect_.Y = chartY;
				clipRect_.Width = maxTextWidth;
				clipRect_.Height = columnHeight;
				int emHeight = Graphic.getSingleHeight(fYsize);
				Rect_ rect = new Rect_();
				rect.X = chartX;
				rect.Y = emHeight - 3 + chartY;
				rect.Width = maxTextWidth;
				rect.Height = columnHeight;
				grap.DrawString(title.textY, paint, color, rect, 1, 1, false, false, true, canvas, clipRect_);
				maxTextWid = maxTextWidth;
				realChartW += maxTextWidth;
				paint.setTextSkewX(0f);
				paint.setFakeBoldText(false);
			}
			int emHeightbak = 0;
			int labelColor = CSSUtil.parseColor(biconfig.col.labelcolor,Color.BLACK, true);
			int nameColor = CSSUtil.parseColor(biconfig.col.nameareaCol,Color.BLACK, true);
	        // Series i uses colour i modulo the palette size and node i modulo the node list size.
	        // An empty curveNodes string gives a one-item list of CURVENODE_NONE, so no markers
	        // are drawn.
	        int curveColor[] = getSectorColors(biconfig.col.curvecolors);
            int curveNodes[] = getNodes(biconfig.lay.curveNodes);
	        int curveSize = curveColor.length;
			// The right legend starts near the right edge and is centred vertically using
			// propareaH. Example: width 480 and maxTextWidth 70 give x = 480 - 5 + 2 - 90 = 387.
			// Each item draws its marker at +9, a 30 px line, and its label from +30.
			if (!xstyle && "right".equalsIgnoreCase(biconfig.lay.proparea)) {
				paint.setTypeface(null);
				paint.setTextSize(Font.FONT_NORMAL);
				emHeightbak = Graphic.getSingleHeight(Font.FONT_NORMAL);
				int propAreaX = chartX + width_ - propAreaSpace / 2 + 2	- (maxTextWidth + 20);
				int propAreaY = chartY + (columnHeight - propareaH) / 2;
				ArrayList<ExcelRowReport> row = excel.item;
				int count = prop != null ? prop.length : 0;
				String nameItem[] = new String[count];
				Rect_ clipRect_ = new Rect_();
				Rect_ rect = new Rect_();
				for (i = 0; i < count; i++) {
					if (row.size() > 0	&& prop[i] < row.get(0).rowItem.size()) {
						String cell = row.get(0).rowItem.get(prop[i]).cellItem;
						nameItem[i] = cell;
					} else {
						nameItem[i] = "";
					}
					int fh = grap.MeasureTextHeight(nameItem[i], paint,
							maxTextWidth, true, 2).height_;
                    switch (curveNodes[i%curveNodes.length]) {
                    case 1:
                        grap.FillCircle(propAreaX+9, propAreaY+2, 6f, curveColor[i%curveSize], paint, canvas);
                        break;
                    case 2:
                        grap.FillTriangle(propAreaX+9, propAreaY+2, 12f, curveColor[i%curveSize], paint, canvas);
                        break;
                    case 3:
                        grap.FillRectangle(propAreaX+9, propAreaY+2, 12f, 12f, curveColor[i%curveSize], paint, canvas);
                        break;
                    case 4:
                        break;
                    default:
                        break;
                    }
					grap.DrawLine(propAreaX, propAreaY+8, propAreaX + 30, propAreaY+8, curveColor[i%curveSize], paint, canvas, 2);
					if (fh < minHeight) {
						fh = minHeight;
					}
					int labelX= propAreaX+30;
					clipRect_.SetRect(labelX, propAreaY, maxTextWidth, fh);
					rect.SetRect(propAreaX+30, emHeightbak - 3 + propAreaY,maxTextWidth, fh);
					grap.DrawString(nameItem[i], paint, labelColor, rect,3, 3, false, false, true,canvas, clipRect_);
					propAreaY = propAreaY + fh + 5;
				}
			} else if (!xstyle && ("top".equalsIgnoreCase(biconfig.lay.proparea) || "bottom".equalsIgnoreCase(biconfig.lay.proparea))) {
				paint.setTypeface(null);
				paint.setTextSize(Font.FONT_NORMAL);
				emHeightbak = Graphic.getSingleHeight(Font.FONT_NORMAL);
				int propAreaX = chartX + propAreaSpace / 2;
				int propAreaY = chartY+columnTitleHeight;
				int propWidth = width_ - propAreaSpace;
				// propareaH equals minHeight only when setParent found no wrapping, so the single
				// row is centred. Example: propWidth 470 and propareaW 300 shift the start by 85
				// px.
				if (propareaH == minHeight) {
					propAreaX = propAreaSpace / 2 + chartX + (propWidth-propareaW)/2;
				}
				if("bottom".equalsIgnoreCase(biconfig.lay.proparea)){
					propAreaY = chartY+(columnHeight - xheight - propareaH);
				}
				ArrayList<ExcelRowReport> row = excel.item;
				int count = prop != null ? prop.length : 0;
				String nameItem[] = new String[count];
				Rect_ clipRect_ = new Rect_();
				Rect_ rect = new Rect_();
				int nameh = 0;
				for (i = 0; i < count; i++) {
					if (row.size() > 0 && prop[i] < row.get(0).rowItem.size()) {
						String cell = row.get(0).rowItem.get(prop[i]).cellItem;
						nameItem[i] = cell;
					} else {
						nameItem[i] = "";
					}
					// Item widths are measured as in setParent: text width plus 30 for the marker
					// line and 5 spacing. Items wider than the row claim several minHeight rows.
					int fw = grap.getFontWidth(nameItem[i], paint) + 30 + 5;
					if (fw > propWidth) {
						float shang = (float) fw / propWidth;
						if (shang > (int) shang) {// 有小数
							nameh += ((int) shang + 1) * minHeight;
						} else {
							nameh += ((int) shang) * minHeight;
						}
						int labelX;
						// A wide item drawn at the start of a row stays on that row. Otherwise it
						// first moves to a new row.
						if (propAreaX == propAreaSpace / 2+chartX) {
							labelX = propAreaX+30;
							
							clipRect_.SetRect(labelX, propAreaY,
									width_ - propAreaSpace, nameh);
							rect.SetRect(propAreaX+30, emHeightbak - 3 + propAreaY,
									width_ - propAreaSpace, nameh);
		                    switch (curveNodes[i%curveNodes.length]) {
		                    case 1:
		                        grap.FillCircle(propAreaX+9, propAreaY+2, 6f, curveColor[i%curveSize], paint, canvas);
		                        break;
		                    case 2:
		                        grap.FillTriangle(propAreaX+9, propAreaY+2, 12f, curveColor[i%curveSize], paint, canvas);
		                        break;
		                    case 3:
		                        grap.FillRectangle(propAreaX+9, propAreaY+2, 12f, 12f, curveColor[i%curveSize], paint, canvas);
		                        break;
		                    case 4:
		                        break;
		                    default:
		                        break;
		                    }
		                    grap.DrawLine(propAreaX, propAreaY+8, propAreaX + 30, propAreaY+8, curveColor[i%curveSize], paint, canvas, 2);
		                    grap.DrawString(nameItem[i], paint, labelColor,
									rect, 3, 3, false, false,
									true, canvas, clipRect_);
						} else {
							propAreaX = chartX + propAreaSpace / 2;
							propAreaY += minHeight;
							labelX = propAreaX+30;
							
							clipRect_.SetRect(labelX, propAreaY,
									width_ - propAreaSpace, nameh);
							rect.SetRect(propAreaX+30, emHeightbak - 3 + propAreaY,
									width_ - propAreaSpace, nameh);
                            switch (curveNodes[i%curveNodes.length]) {
                            case 1:
                                grap.FillCircle(propAreaX+9, propAreaY+2, 6f, curveColor[i%curveSize], paint, canvas);
                                break;
                            case 2:
                                grap.FillTriangle(propAreaX+9, propAreaY+2, 12f, curveColor[i%curveSize], paint, canvas);
                                break;
                            case 3:
                                grap.FillRectangle(propAreaX+9, propAreaY+2, 12f, 12f, curveColor[i%curveSize], paint, canvas);
                                break;
                            case 4:
                                break;
                            default:
                                break;
                            }
                            grap.DrawLine(propAreaX, propAreaY+8, propAreaX + 30, propAreaY+8, curveColor[i%curveSize], paint, canvas, 2);
                            grap.DrawString(nameItem[i], paint, labelColor,
									rect, 3, 3, false, false,
									true, canvas, clipRect_);
						}
						propAreaY += nameh;
					} else {
						int labelX;
						// An item that would pass the right margin wraps to the next row, and the
						// following items continue after it.
						if (propAreaX + fw > width_ - propAreaSpace) {
							propAreaX = chartX + propAreaSpace / 2;
							propAreaY += minHeight;
							labelX= propAreaX+30;
							clipRect_.SetRect(labelX, propAreaY, fw, minHeight);
							rect.SetRect(propAreaX+30, emHeightbak - 3 + propAreaY, fw, minHeight);
                            switch (curveNodes[i%curveNodes.length]) {
                            case 1:
                                grap.FillCircle(propAreaX+9, propAreaY+2, 6f, curveColor[i%curveSize], paint, canvas);
                                break;
                            case 2:
                                grap.FillTriangle(propAreaX+9, propAreaY+2, 12f, curveColor[i%curveSize], paint, canvas);
                                break;
                            case 3:
                                grap.FillRectangle(propAreaX+9, propAreaY+2, 12f, 12f, curveColor[i%curveSize], paint, canvas);
                                break;
                            case 4:
                                break;
                            default:
                                break;
                            }
                            grap.DrawLine(propAreaX, propAreaY+8, propAreaX + 30, propAreaY+8, curveColor[i%curveSize], paint, canvas, 2);
                            grap.DrawString(nameItem[i], paint, labelColor, rect, 3, 3, false, false, true, canvas, clipRect_);
						} else {
							labelX= propAreaX+30;
							clipRect_.SetRect(labelX, propAreaY, fw, minHeight);
							rect.SetRect(propAreaX+30, emHeightbak - 3 + propAreaY, fw, minHeight);
                            switch (curveNodes[i%curveNodes.length]) {
                            case 1:
                                grap.FillCircle(propAreaX+9, propAreaY+2, 6f, curveColor[i%curveSize], paint, canvas);
                                break;
                            case 2:
                                grap.FillTriangle(propAreaX+9, propAreaY+2, 12f, curveColor[i%curveSize], paint, canvas);
                                break;
                            case 3:
                                grap.FillRectangle(propAreaX+9, propAreaY+2, 12f, 12f, curveColor[i%curveSize], paint, canvas);
                                break;
                            case 4:
                                break;
                            default:
                                break;
                            }
                            grap.DrawLine(propAreaX, propAreaY+8, propAreaX + 30, propAreaY+8, curveColor[i%curveSize], paint, canvas, 2);
                            grap.DrawString(nameItem[i], paint, labelColor, rect, 3, 3, false, false, true, canvas, clipRect_);
						}
						propAreaX += fw;
					}
				}
			}
			int count = prop != null ? prop.length : 0;
			paint.setTypeface(null);
			paint.setTextSize(Font.FONT_NORMAL);
			// Must run before the scale is chosen. It sets MaxDataNum_, MinDataNum_ and the text
			// heights in maxProptextH that the layout below subtracts.
			getMaxDataNum(cellTextWidth, paint);
			int columnX = chartX, columnY = chartY, columnWidth = width_, columnHeight_ = columnHeight;
			// Each legend mode moves the plot right by the y title column and down past the top
			// title, and shortens it by the x title band. The right legend also takes its own
			// width, and a top or bottom legend takes propareaH.
			if (!xstyle && "hidden".equalsIgnoreCase(biconfig.lay.proparea)){
				columnX += maxTextWid ;
				columnY += columnTitleHeight;
				columnWidth = width_ - maxTextWid;
				columnHeight_ = columnHeight - columnTitleHeight - xheight;
			}
			else if (!xstyle && "right".equalsIgnoreCase(biconfig.lay.proparea)) {
				columnX += maxTextWid;
				columnY += columnTitleHeight;
				columnWidth = width_ - maxTextWid - (propAreaSpace / 2 + (maxTextWidth + 30));
				columnHeight_ = columnHeight - columnTitleHeight - xheight;
				realChartW += propAreaSpace / 2 + (maxTextWidth + 30) ;
			} else if (!xstyle	&& ("top".equalsIgnoreCase(biconfig.lay.proparea) || "bottom".equalsIgnoreCase(biconfig.lay.proparea))) {
				columnX += maxTextWid;
				columnY += columnTitleHeight;
				if ("top".equalsIgnoreCase(biconfig.lay.proparea)){
					columnY += propareaH;
				}
				columnWidth = width_ - maxTextWid;
				columnHeight_ = columnHeight - columnTitleHeight - xheight- propareaH;
				realChartH += minHeight;
			}
			// The row of category names under the baseline is reserved from the plot height.
			columnHeight_ -= maxProptextH[count];
			// No branch above applies in excel mode, so the full height is reduced here by the
			// titles and by each series row of the value table.
			if (xstyle) {
				columnHeight_ = columnHeight_ - columnTitleHeight - xheight;
				for (int k = 0; k < count; k++) {
					columnHeight_ -= maxProptextH[k];
					realChartH += maxProptextH[k];
				}
				realChartH += maxProptextH[count];
			} else {
				realChartH += maxProptextH[count];
			}
			// A plot shorter than 200 scaled pixels keeps its height for drawing. Only the
			// reported content height uses the minimum, and isScrolled is set.
			if(columnHeight_ < Utils.getScreenHeightNum(200)){
				isScrolled = true;
				realChartH = realChartH + Utils.getScreenHeightNum(200);
			}else{
				realChartH = realChartH + columnHeight_;
			}
			// level is how many gridline steps fit. Example: columnHeight_ 400, spaceMark 12 and
			// lineHeight_ 32 give (400 - 12) / 32 = 12. MaxMark is the truncated maximum plus 1.
			int spaceMark = Graphic.getSingleHeight(Font.FONT_NORMAL, "1800",paint) * 2 / 3;
			int level = (columnHeight_ - spaceMark) / lineHeight_;
			int MaxMark = (int) MaxDataNum_ + 1;
			int Mark;
			// original uses an integer step of MaxMark / level + 1. Example: max 95.3 gives
			// MaxMark 96, so with 12 levels the step is 9 and the labels run from 0 to 108. With
			// level 0 a single step spans MaxMark.
			if (biconfig.lay.ystyle.equalsIgnoreCase("original")) {
				if (level != 0) {
					Mark = MaxMark / level + 1;
				} else {
					Mark = MaxMark;
				}
			} else if (biconfig.lay.ystyle.equalsIgnoreCase("original_e")) {
				int max = (int) MaxDataNum_ + 1;
				int min = (int) MinDataNum_-1;
				if(min < 0){
					min = 0;
				}
				startMark_ = min;
				MaxMark = max - min;
				if (level != 0) {
					Mark = MaxMark / level + 1;
				} else {
					Mark = MaxMark;
				}
			}else if (biconfig.lay.ystyle.equalsIgnoreCase("normal_e")) {
				int max = (int) MaxDataNum_ + 1;
				int min =(int)MinDataNum_-1;
				if(min < 0){
					min = 0;
				}
				startMark_ = min;
				MaxMark = max - min;
				if (!BiUtil.isInteger(MaxMark)) {
					MaxMark = BiUtil.getLargerInteger(MaxMark);
				}
				if (level != 0) {
					Mark = MaxMark / level;
				} else {
					Mark = MaxMark;
				}
				if(!BiUtil.isInteger(Mark)){
					Mark = 5;
				}
			}
			else {
				if (!BiUtil.isInteger(MaxMark)) {
					MaxMark = BiUtil.getLargerInteger(MaxMark);
				}
				if (level != 0) {
					Mark = MaxMark / level;
				} else {
					Mark = MaxMark;
				}
				if(!BiUtil.isInteger(Mark)){
					Mark = BiUtil.getLargerInteger(Mark);
				}
			}
			// The widest expected label, the top value, sets the width of the label column left of
			// the plot.
			String strMarkwid = String.valueOf(Mark * level);
			paint.setTypeface(null);
			paint.setTextSize(Font.FONT_NORMAL);
			int markwid = grap.getFontWidth(strMarkwid, paint) + 6;
			int markwidbak = markwid;
			int markheight = Graphic.getSingleHeight(Font.FONT_NORMAL,strMarkwid, paint);
			boolean showaxisy = biconfig.lay.showaxisy;
			boolean showline = "true".equalsIgnoreCase(biconfig.lay.showline);
			boolean showvalue = false;
			String labformat = biconfig.lay.curvelabelformat;
			// Value labels are on when the format contains $VALUE in any letter case.
			if(labformat!=null){
				if(labformat.toUpperCase().indexOf("$VALUE")>=0){
					showvalue = true;
				}
			}
			// In excel mode the plot starts after a category-wide label column, and markwid is at
			// least one slot wide. Otherwise the plot just moves right by the label width.
			if (xstyle) {
				if (markwid < cellTextWidth) {
					markwid = cellTextWidth;
				}
				columnX = columnX + maxTextWid + cellTextWidth;
				columnY += columnTitleHeight;
				columnWidth = width_ - maxTextWid - cellTextWidth;
				realChartW = cellTextWidth * (excel.item.size()-1) + realChartW + 2;
			} else {
				columnX += markwid; 
				columnWidth -= markwid;
				realChartW += cellTextWidth * excel.item.size(); 
			}
			realChartW += markwid;
			int linecolor = CSSUtil.parseColor(biconfig.col.lineColor,Color.BLACK, true);
			
			Rect_ clipRect_ = new Rect_();
			Rect_ rect = new Rect_();
			emHeightbak = Graphic.getSingleHeight(Font.FONT_NORMAL);
			// Draws level + 1 gridlines from the bottom. The baseline is always drawn, the others
			// only when showline is on. Labels read i * Mark + startMark_ and are drawn in black;
			// the bottom label sits above its line and the others are centred on theirs.
			for (i = 0; i <= level; i++) {
				int pointx = columnX;
				int pointy = columnY + columnHeight_- lineHeight_ * i;
				if(showline||i==0){
					grap.DrawLine(pointx, pointy, pointx + columnWidth,	pointy, linecolor, paint, canvas, 1);
				}
				if (i != level && showaxisy) {
					grap.DrawLine(pointx, pointy, pointx, pointy - lineHeight_,	linecolor, paint, canvas, 1);
				}
				int numMark = i * Mark+startMark_;
				if( i == 0){
				 	clipRect_.SetRect(pointx - markwidbak, pointy - markheight,	markwidbak, markheight);
				 	rect.SetRect(pointx - markwidbak, pointy - markheight + (emHeightbak - 3),markwidbak, markheight);
				}  
				else{
					clipRect_.SetRect(pointx - markwidbak, pointy - markheight/2,	markwidbak, markheight);
					rect.SetRect(pointx - markwidbak, pointy - markheight/2 + (emHeightbak - 3),markwidbak, markheight);				
				}
				grap.DrawString(String.valueOf(numMark), paint,0xff000000, rect, 1,3, true, false, false, canvas,	clipRect_);
			}
			int colx = columnX, coly = columnY + columnHeight_;
			ArrayList<ExcelRowReport> row = excel.item;
			int maxcolWidth = columnWidth;
	        if (row.size() > 0) {
	            // The grid is indexed [series][row - 1]. Entries stay null for cells missing from
	            // a row, which later skips the adjoining segments.
	            CurveInfo curveInfoList[][] = new CurveInfo[count][row.size()-1];
                Rect_ clipRect1 = new Rect_();
                clipRect1.SetRect(columnX, columnY, maxcolWidth, columnHeight_);
	            for (i = 1; i < row.size(); i++) {
	                // The baseline is pushed down by startMark_ in pixels so that a value equal to
	                // startMark_ lands on the bottom gridline. Example: startMark_ 39, Mark 5 and
	                // lineHeight_ 32 give 249.6, rounded to 250.
	                int cellx = colx, celly = coly+(int)((startMark_*lineHeight_*1.0/Mark)+0.5);
	                for (int j = 0; j < count; j++) {
	                    if (prop[j] < row.get(i).rowItem.size()) {
	                        String cell = row.get(i).rowItem.get(prop[j]).cellItem;
	                        // Height is value / Mark * lineHeight_, truncated, and non-numeric
	                        // text counts as 0. Example: 20 with Mark 5 and lineHeight_ 32 gives
	                        // 128 px.
	                        int cellH = (int)(Utils.parseToFloat(cell, 0) / Mark * lineHeight_);
	                        CurveInfo curveinfo = new CurveInfo();
	                        curveinfo.startx = cellx;
	                        curveinfo.starty = celly - cellH;
	                        curveInfoList[j][i-1] = curveinfo;
	                        // Markers are skipped only with a right legend, when the slot centre
	                        // falls past the plot's right edge.
	                        if((cellTextWidth / 2 + cellx<=columnX + maxcolWidth)||!"right".equalsIgnoreCase(biconfig.lay.proparea)){
	                            canvas.save();
	                            switch (curveNodes[j%curveNodes.length]) {
	                            case 1:
	                                grap.FillCircle(maxTextWidth/2 + cellx - 5, celly - cellH-5, 5, curveColor[j%curveSize], paint, canvas);
	                                break;
	                            case 2:
	                                grap.FillTriangle(maxTextWidth/2 + cellx - 5, celly - cellH-5, 10, curveColor[j%curveSize], paint, canvas);
	                                break;
	                            case 3:
	                                Rect r=new Rect(0,0,10,10);
	                                r.offset(maxTextWidth/2 + cellx - 5, celly - cellH-5);
	                                grap.FillRectangle(r, curveColor[j%curveSize], paint, canvas);
	                                break;
	                            case 4:
	                                break;
	                            default:
	                                break;
	                            }
	                            canvas.restore();
	                        }
                        	
	                    	// Values are formatted to one decimal and a trailing ".0" is removed:
	                    	// 12.0 shows as "12" and 12.34 as "12.3". The format is upper-cased
	                    	// before substitution, and the label is centred in the slot and
	                    	// clipped to the space above the point.
	                    	if(showvalue){
	                            DecimalFormat df = new DecimalFormat( "0.0"); 
	                            
	                        	String num =df.format(Utils.parseToFloat(cell, 0))   ;
	                        	if(num.lastIndexOf(".0")!=-1){
	                        		num = num.replaceAll("\\.0$", "");
	                        	}
	                            String labfor = labformat.toUpperCase();
	                            labfor = labfor.replace("$VALUE", num);
	                            int labwid =  Graphic.getSingleWidth(Font.FONT_NORMAL, labfor) + 4;
	                            int labX = (cellTextWidth-labwid)/2;
	                            Rect_ clipRect = new Rect_();
	                            Rect_ rect_l = new Rect_();
	                            clipRect.SetRect(clipRect1.X, columnY, maxcolWidth, columnHeight_-cellH);
	                            rect_l.SetRect(cellx+labX, celly-cellH-3, labwid, emHeightbak);
	                        	grap.DrawString(labfor, paint, labelColor, rect_l, 1, 3, false, false, true, canvas, clipRect);
	                    	}
	                    }
	                }
					// The category name comes from the nameCol column. It is drawn in the reserved
					// name row under the baseline, clipped to the plot width.
					String text = "";
					int nameIndex = BiUtil.converToInt(data.nameCol,	0);
					if (row.get(i).rowItem.size() > 0&& nameIndex >= 0	&& nameIndex < row.get(i).rowItem.size()) {
						text = row.get(i).rowItem.get(nameIndex).cellItem;
					}
					if(i == 1){
					   	clipRect_.SetRect(colx, coly, cellTextWidth,maxProptextH[count]);
						rect.SetRect(colx, emHeightbak - 3 + coly, cellTextWidth,maxProptextH[count]);
					}
					else{
					    clipRect_.SetRect(colx, coly, cellTextWidth,maxProptextH[count]);
						rect.SetRect(colx, emHeightbak - 3 + coly, cellTextWidth,maxProptextH[count]);
					}
					Rect_ clipRect = new Rect_();
					clipRect.SetRect(clipRect1.X, clipRect1.Y+clipRect1.Height, maxcolWidth, (maxProptextH[count]));
					grap.DrawString(text, paint, nameColor, rect,1, 3, false,false, true, canvas, clipRect);
					// Each category takes one cellTextWidth slot, so the x position grows by that
					// width per row.
					colx = cellx + cellTextWidth;
	            }
	           
	            
                // Connects consecutive points of each series with antialiased lines curveline_
                // wide. A missing point skips only its two segments. With a right legend, a series
                // stops at the first point past the plot's edge.
                for (i = 0; i < count; i++) {
                    for (int j = 1; j < row.size()-1 ; j++) {
                        if(curveInfoList[i][j]!=null && curveInfoList[i][j-1]!=null){
                            if(curveInfoList[i][j].startx + cellTextWidth/2 > columnX + maxcolWidth
                                    &&"right".equalsIgnoreCase(biconfig.lay.proparea)){
                            	break;
                             }
                            paint.setAntiAlias(true);
                            grap.DrawLine(curveInfoList[i][j-1].startx+cellTextWidth/2, curveInfoList[i][j-1].starty, 
                            		    curveInfoList[i][j].startx+cellTextWidth/2, curveInfoList[i][j].starty, 
                            		    curveColor[i%curveSize], paint, canvas, curveline_);
                        }
                      
                    }
                }
	            
	            
	            
				// The excel value table begins under the name row. Column 0 shows each series name
				// with a colour square. Example: text height 14 gives a 12 px square inset by 4,
				// while height 30 gives an 18 px square offset by 6. Later columns list that row's
				// values, with vertical separators every markwid.
				if (xstyle) {
					int excelx = columnX - markwid;
					int excely = columnY + columnHeight_+ maxProptextH[count];
					for (i = 0; i < row.size(); i++) {
						int ex = excelx;
						int ey = excely;
						if (i == 0) {
							for (int j = 0; j < count; j++) {
                                int fh =0;
								clipRect_.SetRect(ex + 20, ey, markwid - 20, maxProptextH[j]);
								rect.SetRect(ex + 20, emHeightbak - 3 + ey,	markwid - 20, maxProptextH[j]);
								if (prop[j] < row.get(i).rowItem.size()) {					
									String cell = row.get(i).rowItem.get(prop[j]).cellItem;
									grap.DrawString(cell, paint, nameColor,rect, 1,3, false, false,
												true, canvas, clipRect_);
									fh = grap.MeasureTextHeight(cell, paint, markwid - 20, true, 2).height_;
								}
                                if(fh-18<=0){
                                    int dx = (20-(fh-2))/2;
                                    grap.FillRectangle(ex + dx, ey+2, fh-2, fh-2, curveColor[j%curveSize], paint, canvas);
                                }else{
                                    grap.FillRectangle(ex + 1, (fh-18)/2+ey, 18, 18, curveColor[j%curveSize], paint, canvas);
                                }
                                grap.DrawLine(ex, ey, ex + columnWidth + markwid,	ey, linecolor, paint, canvas, 1);
                                ey += maxProptextH[j];
							}
							grap.DrawLine(ex, ey, ex + columnWidth + markwid, ey,linecolor, paint, canvas, 1);
							grap.DrawLine(ex, excely, ex, ey, linecolor, paint,canvas, 1);
						} else {
							for (int j = 0; j < count; j++) {
							    if(i == 1){
							       	clipRect_.SetRect(ex, ey, markwid,maxProptextH[j]);
									rect.SetRect(ex, emHeightbak - 3 + ey, markwid,maxProptextH[j]);
								}else{
								    clipRect_.SetRect(ex, ey, markwid,maxProptextH[j]);
									rect.SetRect(ex, emHeightbak - 3 + ey, markwid,maxProptextH[j]);
								}
								
								if (prop[j] < row.get(i).rowItem.size()) {
									String cell = row.get(i).rowItem.get(prop[j]).cellItem;
									if (prop[j] < row.get(i).rowItem.size()) {
										grap.DrawString(cell, paint, nameColor,rect, 1,	3,
												false, false, true, canvas,clipRect_);
									}
									ey += maxProptextH[j];
								}
							}
						}
						if (i == 1) {
							excelx += markwid;
						} else {
							excelx += markwid;
						}
						grap.DrawLine(excelx, ey, excelx, excely-maxProptextH[count], linecolor,
								paint, canvas, 1);
					}
				}
			 // Reports at least the screen width. Height is the sum of the bands plus either the
			 // plot height or its minimum.
			 if(realChartW<Global.screenWidth_){
				 realWidth = Global.screenWidth_;
			 }else{
				 realWidth = realChartW;
			 }
			 realHeight = realChartH;
			 Log.i("curvechart: realWidth = "+realWidth+" , realHeight = "+realHeight);
			} 
		}

	    }
	/**
	 * Container for the parsed rows. columnCount is only changed through its accessors.
	 */
	public static class ExcelReport {
		private int columnCount = 0;
		public ArrayList<ExcelRowReport> item = new ArrayList<ExcelRowReport>(0);
		public int getColumnCount() {
			return columnCount;
		}
		public void setColumnCount(int value) {
			columnCount = value;
		}

	}
	/**
	 * Inner, non-static classes, so rows and cells are created from an instance of the view.
	 */
	public class ExcelRowReport {
		public ArrayList<ExcelColReport> rowItem = new ArrayList<ExcelColReport>(0);
	}
	public class ExcelColReport {
		public String cellItem = "";
	}
	/**
	 * Plain Android view that paints the chart by handing its stored bounds and its own Paint to
	 * AbstractChart.draw.
	 */
	public class GraphicalView extends android.view.View {
		private float oldX, oldY;
		protected Rect mRect = new Rect();
		private final AbstractChart mChart;
		private final Paint mPaint = new Paint();
		private final Handler mHandler;
		private Canvas canvas_ = null;

		public GraphicalView(Context context, AbstractChart chart, Rect rect) {
			super(context);
			mChart = chart;
			mRect = rect;
			mHandler = new Handler();
		}
		// 画view具体方法
		protected void onDraw(Canvas canvas) {
			// Every repaint recomputes the whole layout in draw, including realWidth, realHeight
			// and isScrolled.
			super.onDraw(canvas);
			int top = mRect.top;
			int left = mRect.left;
			int width = mRect.width();
			int height = mRect.height();
			canvas_ = canvas;
			mChart.draw(canvas, left, top, width, height, mPaint);
		}
	}
	/**
	 * Scans data rows 1 onward for the maximum and minimum series values, and records the tallest
	 * wrapped text per series and for category names. Max starts at 0, so all-negative data gives
	 * a maximum of 0. Example: values 3, -2 and 7 give max 7 and min -2.
	 */
	public void getMaxDataNum(int wid, android.graphics.Paint p) {
		MaxDataNum_ = 0;
		MinDataNum_ = 9.99999999999999E14;
		int count = prop != null ? prop.length : 0;
		ArrayList<ExcelRowReport> row = excel.item;
		int nameIndex = BiUtil.converToInt(data.nameCol, 0);
		int i;
		for (i = 1; i < row.size(); i++) {
			if (row.get(i).rowItem.size() > 0 && nameIndex >= 0 
					&& nameIndex < row.get(i).rowItem.size()) {
				String cellName = row.get(i).rowItem.get(nameIndex).cellItem;
				
					int h = grap.MeasureTextHeight(cellName, p, wid, true,2).height_;
					// Heights only ever rise because nothing resets maxProptextH, so repeated
					// draws keep the largest values seen.
					if (maxProptextH[count] < h) {
						maxProptextH[count] = h;
					}
			}
			for (int j = 0; j < count; j++) {
				if (prop[j] < row.get(i).rowItem.size()) {
					String cell = row.get(i).rowItem.get(prop[j]).cellItem;
					float num = Utils.parseToFloat(cell, 0);
					if (MaxDataNum_ < num) {
						MaxDataNum_ = num;
					}
					if(MinDataNum_>num){
						MinDataNum_ = num;
					}
					int h = grap.MeasureTextHeight(cell, p, wid, true, 2).height_;
					if(maxProptextH[j] < h )
						maxProptextH[j] = h;
				}
			}
		}
		// Header cells are measured 20 px narrower, matching the series name column of the excel
		// table, where a colour square takes that space.
		for(i = 0; i<count;i++){
			if (row.size() > 0 
					&& prop[i] < row.get(0).rowItem.size()) {
				String cell = row.get(0).rowItem.get(prop[i]).cellItem;
				int h =grap.MeasureTextHeight(cell, p, wid-20, true, 2).height_;
				if(maxProptextH[i] < h )
					maxProptextH[i] = h;
			}
		}
	}

	/**
	 * Oblique and italic both map to the same -0.25 skew in draw. Any other value, including null,
	 * gives upright text.
	 */
	public boolean convertStyle(String value) {
		return "oblique".equalsIgnoreCase(value) || "italic".equalsIgnoreCase(value);
	}

	public boolean convertWeight(String value) {
		return "bold".equalsIgnoreCase(value);
	}

	/**
	 * Wraps the value as a CSS font-size declaration and lets CSSTable resolve it, with
	 * defaultvalue as its fallback.
	 */
	public int convertSize(String value, int defaultvalue) {
		HashMap<String,String> hcss = new HashMap<String,String>();
		hcss.put("font-size", value);
		CSSTable cst = new CSSTable();
		cst.beginCSS(hcss);
	    return cst.getFontSize(defaultvalue);
	}
    /**
     * Splits on semicolons and parses each part with AttributeSet.parseColor. Example:
     * "#ff0000;#00ff00" gives two colours, so a third series reuses the first.
     */
    public int[] getSectorColors(String value) {
        String[] colorSplit = value.split("\\;");
        int count = colorSplit.length;
        if (count > 0) {
            int colors[] = new int[count];
            for (int i = 0; i < count; i++) {
                colors[i] = AttributeSet.parseColor(colorSplit[i]);
            }
            return colors;
        }
        return null;
    }
    
	/**
	 * Names match ignoring case, and unknown names map to CURVENODE_NONE. Example:
	 * "round;;rectangle" gives [1, 0, 3]. String.split drops trailing empties, so "round;" gives
	 * [1].
	 */
	int[] getNodes(String value) {
		String[] nodeSplit = value.split(";");
		int count = nodeSplit.length;
		if (count > 0) {
			int nodes[] = new int[count];
			for (int i = 0; i < count; i++) {
	            if(nodeSplit[i].equalsIgnoreCase("round")){
	                nodes[i] = CURVENODE_ROUND;
	            }else if(nodeSplit[i].equalsIgnoreCase("triangle")){
	                nodes[i] = CURVENODE_TRIANGEL;
                }else if(nodeSplit[i].equalsIgnoreCase("rectangle")){
                    nodes[i] = CURVENODE_RECTANGLE;
                }else if(nodeSplit[i].equalsIgnoreCase("hexagon")){
                    nodes[i] = CURVENODE_HEXAGON;
                }else{
                    nodes[i] = CURVENODE_NONE;
                }
			}
			return nodes;
		}
		int nodes[] = new int[5];
		return nodes;
	}


	
	/**
	 * Splits declarations on ';' and name from value on ':'. Example: "color:red;font-size:14px"
	 * sets colour red and size 14px. Names are not trimmed, and parts without exactly one colon
	 * are ignored. Null or empty input returns a default FontStyle.
	 */
	public FontStyle getFontStyle(String value) {
		FontStyle fs = new FontStyle();
		if (value != null && value.length() > 0) {
			String[] fontSplit = value.split("\\;");
			if (fontSplit != null && fontSplit.length > 0) {
				int fCount = fontSplit.length;
				for (int k = 0; k < fCount; k++) {
					String[] fSplit = fontSplit[k].split("\\:");
					if (fSplit != null && fSplit.length == 2) {
						if ("color".equalsIgnoreCase(fSplit[0])) {
							fs.color = fSplit[1];
						} else if ("font-weight".equalsIgnoreCase(fSplit[0])) {
							fs.font_weight = fSplit[1];
						} else if ("font-size".equalsIgnoreCase(fSplit[0])) {
							fs.font_size = fSplit[1];
						} else if ("font-style".equalsIgnoreCase(fSplit[0])) {
							fs.font_style = fSplit[1];
						}
					}
				}
				return fs;
			}
		}
		return fs;
	}

	/**
	 * Set in setParent for sources whose src starts with http, telling callers to fetch getHttpUrl
	 * and then call setImageBody.
	 */
	private boolean isHttpFile = false;
	public boolean isHttpFile() {
		return isHttpFile;
	}
	public String getHttpUrl() {
		return checkUrl(dataUrl_);
	}

	 /**
	  * Receives the path of the fetched data, parses it into excel, then posts preferenceChanged
	  * to the activity handler so layout reruns on the UI thread. The top activity must be a
	  * PageActivity for the cast. Empty or unreadable content only sets isErr.
	  */
	 public void setImageBody(String path) {
	        String  content = FileUtil.getFileInputString(path,null);
	        //text取出内容
	        if(content!= null && content.length()>0 ){
	            try {
	                // Parsing errors are printed and swallowed, so a relayout is still posted with
	                // whatever rows were added.
	                parseHttpData(content);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
	            if(mContext == null)
	                mContext = AppActivityManager.getTopActivity(); 
	            ((PageActivity)mContext).mHandler.post(new Runnable() {
					public void run() {
                        try {
                            preferenceChanged(null, 0, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
				});
	        }else{
	            isErr = true;
	        }
	    }
}
