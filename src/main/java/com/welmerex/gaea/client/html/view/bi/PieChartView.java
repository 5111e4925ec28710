/*
 * Builds a pie chart from a report element in stages. The constructor sizes it from the screen.
 * setParent loads the default styles, reads the child elements and parses local or inline data
 * into excel rows; setImageBody parses network data later and redraws. getView wraps an inner
 * PieChart in a GraphicalView that redraws everything on each onDraw from the shared bic,
 * biconfig, title, data and excel state. Any failure along the way only sets isErr, and the chart
 * then draws nothing beyond its title.
 */
package com.welmerex.gaea.client.html.view.bi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * A pie chart report (report with no type or type "piechart"). Like the column and curve charts,
 * setParent reads the source (csv, xml or inline excel; a src starting with "http" is fetched
 * later and arrives through setImageBody), the title, the data columns (namecol names the
 * sectors, the first propcol holds their values) and the style, which starts from class "A" of
 * the piechart sections of /sys/biconfig.xml and may be changed by a biconfig element. PieChart
 * draws the title, one sector per data row, the sector labels (labelformat with $NAME, $VALUE,
 * $PERCENT) and the legend on the side given by namearea (right, left, top, bottom or hidden).
 */
public class PieChartView extends View {
	/**
	 * Fallback sector palette. It is used when no colour class provides one, when a biconfig value
	 * is rejected, or when parsing yields no colours; sectors cycle through it.
	 */
	private static final String DEFAULT_COLORS = "#efddd9;#dfc3c0;#c1a8a4;#b1928f;#a07b73";

	/** 0 none, 1 csv, 2 xml, 3 excel inside the page. */
	public int dataType_;
	/** 4 local or inline data, 5 network data, 6 no usable data. */
	public int useDataType_;
	public String dataUrl_ = "";

	/**
	 * The excel child of a source with inline data; null for every other source.
	 */
	private Element pDataEle_ = null;
	private boolean isHttpFile = false;
	private boolean isErr = false;

	/**
	 * bic holds every layout and colour class from the style file, keyed by class name; biconfig
	 * holds the values in effect.
	 */
	private final BiModel.Biconfig bic = new BiModel.Biconfig();
	private final BiModel.BiconfigReport biconfig = new BiModel.BiconfigReport();
	private final BiModel.TitleReport title = new BiModel.TitleReport();
	private final BiModel.DataReport data = new BiModel.DataReport();
	private final BiModel.ExcelReport excel = new BiModel.ExcelReport();

	/**
	 * Start from the screen size and are only lowered by setSize; getView copies them into rect.
	 */
	private int width = 0;
	private int height = 0;
	private final Rect rect = new Rect();
	private GraphicalView mView = null;

	public PieChartView(Element elem) {
		super(elem);
		width = Global.screenWidth_;
		// The height is the screen height less what Utils.getAnScreenHeightNum returns for twice
		// the task bar height.
		height = Global.screenHeight_ - Utils.getAnScreenHeightNum(Global.getGlobal().taskBarHeight_ * 2);
	}

	@Override
	public void setParent(View parent) {
		super.setParent(parent);
		// Defaults must load before the children are read, so that a biconfig element can override
		// them.
		getDefaultStyle("/sys/biconfig.xml");

		int cnt = pElement_.getElementCount();
		for (int i = 0; i < cnt; i++) {
			Element el = pElement_.getElement(i);
			if (el == null || el.getName() == null) {
				continue;
			}
			String name = el.getName();
			if (name.equalsIgnoreCase("source")) {
				readSource(el);
			} else if (name.equalsIgnoreCase("title")) {
				readTitle(el);
			} else if (name.equalsIgnoreCase("data")) {
				readData(el);
			} else if (name.equalsIgnoreCase("biconfig")) {
				readBiconfig(el);
			}
		}
		// Without a source element useDataType_ stays 0, which counts as an error.
		if (useDataType_ == 0) {
			isErr = true;
		}
		// Only local or inline data is parsed now. Network data (5) waits for setImageBody.
		if (!isErr && useDataType_ == 4) {
			parseData(dataUrl_);
		}
	}

	private void readSource(Element el) {
		AttributeSet set = el.getAttributes();
		String type = set.getAttribute_Str(HtmlConst.attrIdToName(204), "");
		if (type.equalsIgnoreCase("csv")) {
			dataType_ = 1;
		} else if (type.equalsIgnoreCase("xml")) {
			dataType_ = 2;
		} else {
			// Any other type needs exactly one child named excel.
			dataType_ = 3;
			pDataEle_ = (el.getElementCount() == 1) ? el.getElement(0) : null;
			if (pDataEle_ == null || !"excel".equalsIgnoreCase(pDataEle_.getName())) {
				pDataEle_ = null;
				dataType_ = 0;
			}
		}
		// Network data keeps the raw src here; getHttpUrl passes it through checkUrl.
		String src = set.getAttribute_Str(HtmlConst.attrIdToName(253), "");
		dataUrl_ = src;
		// A src starting with "http" is network data whatever the type, and this is checked before
		// anything else.
		if (src.length() > 0 && src.startsWith("http")) {
			useDataType_ = 5;
			isHttpFile = true;
		} else if (dataType_ == 3) {
			useDataType_ = 4;
		} else if (dataType_ == 0) {
			useDataType_ = 6;
			isErr = true;
		} else if (src.length() > 0) {
			useDataType_ = 4;
			dataUrl_ = getUrlPath(src);
			if (!new File(dataUrl_).exists()) {
				useDataType_ = 6;
				isErr = true;
			}
		} else {
			useDataType_ = 6;
			isErr = true;
		}
	}

	private void readTitle(Element el) {
		for (int j = 0; j < el.getElementCount(); j++) {
			Element elm = el.getElement(j);
			// Only titletop children are read; a later titletop overwrites an earlier one.
			if (elm == null || !"titletop".equalsIgnoreCase(elm.getName())) {
				continue;
			}
			Element text = elm.getElement(0);
			if (text != null) {
				title.textTop = text.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(201), "");
			}
			title.fontTop = elm.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(238), "");
			FontStyle fs = FontStyle.getFontStyle(title.fontTop);
			// A transparent title would be invisible, so it is drawn black.
			title.fstyle.color = "TRANSPARENT".equalsIgnoreCase(fs.color) ? "black" : fs.color;
			title.fstyle.font_weight = fs.font_weight;
			title.fstyle.font_size = fs.font_size;
			title.fstyle.font_style = fs.font_style;
		}
	}

	private void readData(Element el) {
		for (int j = 0; j < el.getElementCount(); j++) {
			Element elm = el.getElement(j);
			if (elm == null || elm.getName() == null) {
				continue;
			}
			Element child = elm.getElement(0);
			String value = (child == null) ? ""
					: child.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(201), "").trim();
			if ("namecol".equalsIgnoreCase(elm.getName())) {
				if (value.length() > 0) {
					// An empty namecol keeps the previous name column.
					data.nameCol = value;
				}
			} else if ("propcol".equalsIgnoreCase(elm.getName())) {
				// A propcol must be a column reference starting with "$", such as "$B"; anything
				// else, even an empty value, marks the chart in error. Every propcol is kept, but
				// draw uses only the first.
				if (value.startsWith("$")) {
					data.propCol.add(value);
				} else {
					isErr = true;
				}
			}
		}
	}

	private void readBiconfig(Element el) {
		AttributeSet set = el.getAttributes();
		biconfig.layoutclass = set.getAttribute_Str(HtmlConst.attrIdToName(500), "");
		biconfig.colorclass = set.getAttribute_Str(HtmlConst.attrIdToName(501), "");
		// Class names are looked up upper-cased. An unknown class returns null, which leaves the
		// current values in place.
		applyLayout(bic.arrLayMap.get(biconfig.layoutclass.toUpperCase()));
		applyColor(bic.arrColMap.get(biconfig.colorclass.toUpperCase()));

		// layout and color children then override single values on top of the chosen classes.
		for (int j = 0; j < el.getElementCount(); j++) {
			Element elm = el.getElement(j);
			if (elm == null) {
				continue;
			}
			AttributeSet s = elm.getAttributes();
			if ("layout".equalsIgnoreCase(elm.getName())) {
				String showtitle = s.getAttribute_Str(HtmlConst.attrIdToName(502), "");
				String namearea = s.getAttribute_Str("namearea", "");
				String labelformat = s.getAttribute_Str("labelformat", "");
				// showtitle changes only when CSSUtil.isShowTitleError accepts the value, and then
				// only "true" in any case turns the title on.
				if (CSSUtil.isShowTitleError(showtitle)) {
					biconfig.lay.showtitle = "true".equalsIgnoreCase(showtitle);
				}
				if (namearea.length() > 0) {
					// A namearea that is not accepted hides the legend.
					biconfig.lay.namearea = CSSUtil.isNameareaError(namearea) ? namearea : "hidden";
				}
				if (labelformat.length() > 0) {
					// A labelformat that is not accepted becomes empty, which draws no sector
					// labels.
					biconfig.lay.labelFormat = CSSUtil.isLabelFormatError(labelformat) ? labelformat : "";
				}
			} else if ("color".equalsIgnoreCase(elm.getName())) {
				String bg = s.getAttribute_Str(HtmlConst.attrIdToName(505), "");
				String bgimg = s.getAttribute_Str(HtmlConst.attrIdToName(506), "");
				String namecolor = s.getAttribute_Str(HtmlConst.attrIdToName(507), "");
				String labelcolor = s.getAttribute_Str(HtmlConst.attrIdToName(508), "");
				String sectorcolors = s.getAttribute_Str("sectorcolors", "");
				if (bg.length() > 0) {
					// A background colour that is not accepted is replaced by a fixed fallback
					// value.
					biconfig.col.backgroundcolor = CSSUtil.parseColorError(bg) ? bg : "#00000000";
				}
				if (bgimg.length() > 0) {
					biconfig.col.backgroundimg = bgimg;
				}
				if (namecolor.length() > 0) {
					// Name and label colours that are rejected or transparent become black, which
					// keeps the text visible.
					biconfig.col.nameareaCol = CSSUtil.parseColorError(namecolor)
							&& !"TRANSPARENT".equalsIgnoreCase(namecolor) ? namecolor : "black";
				}
				if (labelcolor.length() > 0) {
					biconfig.col.labelcolor = CSSUtil.parseColorError(labelcolor)
							&& !"TRANSPARENT".equalsIgnoreCase(labelcolor) ? labelcolor : "black";
				}
				if (sectorcolors.length() > 0) {
					// Sector colours that are not accepted fall back to DEFAULT_COLORS.
					biconfig.col.sectorColors = CSSUtil.isSectorColorsError(sectorcolors) ? sectorcolors
							: DEFAULT_COLORS;
				}
			}
		}
	}

	private void applyLayout(BiModel.LayoutReport lay) {
		// A null class, for example one missing from the style file, changes nothing.
		if (lay != null) {
			biconfig.lay.showtitle = lay.showtitle;
			biconfig.lay.namearea = lay.namearea;
			biconfig.lay.labelFormat = lay.labelFormat;
		}
	}

	private void applyColor(BiModel.ColorReport col) {
		if (col != null) {
			biconfig.col.backgroundcolor = col.backgroundcolor;
			biconfig.col.backgroundimg = col.backgroundimg;
			biconfig.col.sectorColors = col.sectorColors;
			biconfig.col.nameareaCol = col.nameareaCol;
			biconfig.col.labelcolor = col.labelcolor;
			biconfig.col.popcolor = col.popcolor;
			biconfig.col.popbackgroundColor = col.popbackgroundColor;
		}
	}

	/**
	 * Loads the piechart layout and colour classes of the style file and starts from class "A".
	 */
	private void getDefaultStyle(String filepath) {
		// With no parsed root nothing is loaded, and the values stay as constructed.
		DomElement root = DomParser.parseXmlFile(filepath, getContext());
		if (root == null) {
			return;
		}
		DomElement layouts = root.selectChildNode("layoutclasses");
		DomElement pie = (layouts != null) ? layouts.selectChildNode("piechart") : null;
		// A missing section at any level just skips that part.
		ArrayList<DomElement> list = (pie != null) ? pie.selectChildNodes("layout") : null;
		if (list != null) {
			for (DomElement d : list) {
				BiModel.LayoutReport lay = new BiModel.LayoutReport();
				lay.showtitle = "true".equalsIgnoreCase(d.getAttribute("showtitle"));
				lay.namearea = d.getAttribute("namearea");
				lay.labelFormat = d.getAttribute("labelformat");
				// Classes are keyed by their class attribute; a repeated class name keeps the last
				// one.
				bic.arrLayMap.put(d.getAttribute("class"), lay);
			}
		}
		applyLayout(bic.arrLayMap.get("A"));

		DomElement colors = root.selectChildNode("colorclasses");
		pie = (colors != null) ? colors.selectChildNode("piechart") : null;
		list = (pie != null) ? pie.selectChildNodes("color") : null;
		if (list != null) {
			for (DomElement d : list) {
				BiModel.ColorReport col = new BiModel.ColorReport();
				col.backgroundcolor = d.getAttribute("backgroundcolor");
				col.backgroundimg = d.getAttribute("backgroundimg");
				col.sectorColors = d.getAttribute("sectorcolors");
				col.nameareaCol = d.getAttribute("namecolor");
				col.labelcolor = d.getAttribute("labelcolor");
				col.popcolor = d.getAttribute("popcolor");
				col.popbackgroundColor = d.getAttribute("popbackcolor");
				bic.arrColMap.put(d.getAttribute("class"), col);
			}
		}
		applyColor(bic.arrColMap.get("A"));
		root.release();
	}

	/** The page's activity (the top activity when the page has none), for reading files. */
	private Context getContext() {
		HtmlPage page = getPage();
		return (page != null && page.context != null) ? page.context : AppActivityManager.getTopActivity();
	}

	/**
	 * Every parser ends here, appending one row of string cells to excel.item. draw later treats
	 * row 0 as headers.
	 */
	private void addRow(ArrayList<String> cells) {
		BiModel.ExcelRowReport row = new BiModel.ExcelRowReport();
		for (String cell : cells) {
			BiModel.ExcelColReport c = new BiModel.ExcelColReport();
			c.cellItem = cell;
			row.rowItem.add(c);
		}
		excel.item.add(row);
	}

	/**
	 * Expects row elements directly under the root, each with cell children. A row for which
	 * selectChildNodes returns null is skipped.
	 */
	private void parseXmlRows(DomElement root) {
		ArrayList<DomElement> rows = root.selectChildNodes("row");
		if (rows == null) {
			return;
		}
		for (DomElement r : rows) {
			ArrayList<DomElement> cells = r.selectChildNodes("cell");
			if (cells != null) {
				ArrayList<String> values = new ArrayList<String>();
				for (DomElement c : cells) {
					values.add(c.getText());
				}
				addRow(values);
			}
		}
	}

	private void parseCsv(String contents) {
		// Splits on line breaks and commas with no quoting, trimming each cell, so a quoted field
		// containing a comma is split too. Blank lines are dropped, and String.split drops
		// trailing empty cells, so "x,5," gives two cells.
		String[] lines = contents.split("\n|\r\n");
		for (String line : lines) {
			if (line != null && line.trim().length() > 0) {
				ArrayList<String> values = new ArrayList<String>();
				for (String item : line.split("\\,")) {
					values.add(item.trim());
				}
				addRow(values);
			}
		}
	}

	private void parseData(String filepath) {
		if (dataType_ == 2) {
			DomElement root = DomParser.parseXmlFile(filepath, getContext());
			if (root != null) {
				parseXmlRows(root);
				root.release();
			}
		} else if (dataType_ == 1) {
			// CSV bytes are decoded as UTF-8. A decoding or parsing failure marks the chart in
			// error, and a file that cannot be read leaves no rows.
			byte[] csv = FileUtil.readFileBytes(filepath, getContext());
			if (csv != null) {
				try {
					parseCsv(new String(csv, "UTF-8"));
				} catch (Exception e) {
					isErr = true;
				}
			}
		} else if (dataType_ == 3 && pDataEle_ != null) {
			// Each child of the excel element is a row, and each of the row's children is a cell
			// whose value is its first child's text. Missing values become empty cells, so the
			// columns stay aligned.
			for (int i = 0; i < pDataEle_.getElementCount(); i++) {
				Element row = pDataEle_.getElement(i);
				if (row == null) {
					continue;
				}
				ArrayList<String> values = new ArrayList<String>();
				for (int j = 0; j < row.getElementCount(); j++) {
					Element cell = row.getElement(j);
					Element value = (cell != null) ? cell.getElement(0) : null;
					values.add(value == null ? ""
							: value.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(201), "").trim());
				}
				addRow(values);
			}
		}
	}

	/** Network data: a body holding "<html" is a server error page. */
	private void parseHttpData(String content) {
		if (content.indexOf("<html") >= 0) {
			isErr = true;
		} else if (dataType_ == 2) {
			DomElement root = DomParser.parseXmlText(content);
			if (root != null) {
				parseXmlRows(root);
				root.release();
			} else {
				isErr = true;
			}
		} else if (dataType_ == 1) {
			parseCsv(content);
		}
	}

	public boolean isHttpFile() {
		return isHttpFile;
	}

	public String getHttpUrl() {
		return checkUrl(dataUrl_);
	}

	/**
	 * Takes the chart data fetched from the network (command 9) and redraws.
	 */
	@Override
	public void setImageBody(String path) {
		// An empty or unreadable body marks the chart in error without redrawing.
		String content = FileUtil.getFileInputString(path, null);
		if (content != null && content.length() > 0) {
			try {
				parseHttpData(content);
			} catch (Exception e) {
				isErr = true;
			}
			// postInvalidate can be called off the UI thread. Before getView there is no view yet,
			// and the first draw picks up the rows.
			if (mView != null) {
				mView.postInvalidate();
			}
		} else {
			isErr = true;
		}
	}

	@Override
	public void setSize(int width, int height, Context context) {
		// Only ever lowers the size, like the other charts.
		if (width > 0 && this.width > width) {
			size.width_ = this.width = width;
		}
		if (height > 0 && this.height > height) {
			size.height_ = this.height = height;
		}
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		switch (axis) {
		case 0:
			size.width_ = width;
			return width;
		case 1:
			size.height_ = height;
			return height;
		default:
			return 0;
		}
	}

	@Override
	public android.view.View getView(Context context) {
		// The rect is set only when the view is built, so a later setSize does not resize an
		// existing chart.
		rect.set(0, 0, width, height);
		mView = new GraphicalView(context, new PieChart(), rect);
		mView.setId(viewId);
		if (biconfig.col.backgroundcolor != null && biconfig.col.backgroundcolor.length() > 0) {
			mView.setBackgroundColor(CSSUtil.parseColor(biconfig.col.backgroundcolor, Color.TRANSPARENT, true));
		}
		if (biconfig.col.backgroundimg != null && biconfig.col.backgroundimg.length() > 0) {
			// The background image path is resolved like the data file, through getUrlPath. A
			// bitmap that fails to load leaves the colour background.
			Bitmap bitmap = FileUtil.getBitmap(getUrlPath(biconfig.col.backgroundimg), context);
			if (bitmap != null) {
				mView.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}
		return mView;
	}

	/**
	 * Android view that paints the chart into its rect.
	 */
	public class GraphicalView extends android.view.View {
		private final Rect mRect;
		private final Paint mPaint = new Paint();
		private final AbstractChart mChart;

		public GraphicalView(Context context, AbstractChart chart, Rect rect) {
			super(context);
			mChart = chart;
			mRect = rect;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Repaints the whole chart from the shared state on every draw, so new data needs only
			// an invalidate.
			mChart.draw(canvas, mRect.left, mRect.top, mRect.width(), mRect.height(), mPaint);
		}
	}

	/**
	 * Draws the title, the sectors (clockwise from the top), their labels and the legend.
	 */
	public class PieChart extends AbstractChart {
		private static final int GAP = 6;

		@Override
		public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			// top moves down past the title, and the pie and legend share the space left between
			// top and bottom.
			int top = y;
			int bottom = y + height;

			if (biconfig.lay.showtitle && title.textTop.length() > 0) {
				paint.setColor(CSSUtil.parseColor(title.fstyle.color, Color.BLACK, true));
				paint.setTextSize(FontStyle.convertSize(title.fstyle.font_size, Font.FONT_NORMAL));
				paint.setFakeBoldText(FontStyle.convertWeight(title.fstyle.font_weight));
				// Italic is imitated by skewing the text. Bold and skew are reset after the title
				// so that labels and legend stay plain.
				paint.setTextSkewX(FontStyle.convertStyle(title.fstyle.font_style) ? -0.25f : 0f);
				Paint.FontMetrics fm = paint.getFontMetrics();
				float tw = paint.measureText(title.textTop);
				// The title is centred horizontally, and its baseline is placed so that the ascent
				// begins GAP below the top.
				canvas.drawText(title.textTop, x + (width - tw) / 2, top + GAP - fm.ascent, paint);
				top += GAP + (int) Math.ceil(fm.descent - fm.ascent);
				paint.setFakeBoldText(false);
				paint.setTextSkewX(0f);
			}

			// One sector per data row; row 0 holds the column headers.
			int nameCol = BiUtil.converToInt(data.nameCol, 0);
			int valueCol = BiUtil.converToInt(data.propCol.isEmpty() ? "$B" : data.propCol.get(0), 1);
			ArrayList<String> names = new ArrayList<String>();
			ArrayList<Double> values = new ArrayList<Double>();
			double total = 0;
			// Rows too short for the value column, or whose value parses to zero or below, are
			// left out of both lists, so names and values stay aligned. Values 30, 0 and 10 give
			// two sectors with a total of 40.
			for (int i = 1; i < excel.item.size(); i++) {
				ArrayList<BiModel.ExcelColReport> cells = excel.item.get(i).rowItem;
				if (valueCol >= cells.size()) {
					continue;
				}
				double v = Utils.parseToFloat(cells.get(valueCol).cellItem.trim(), 0);
				if (v <= 0) {
					continue;
				}
				// A row too short for the name column still gets a sector, with an empty name.
				names.add(nameCol < cells.size() ? cells.get(nameCol).cellItem : "");
				values.add(v);
				total += v;
			}
			// The error check comes after the title, so a chart in error still shows its title;
			// with no positive values there is no pie.
			if (isErr || total <= 0) {
				return;
			}

			String colorList = biconfig.col.sectorColors;
			int[] colors = FontStyle.getSectorColors(
					colorList != null && colorList.length() > 0 ? colorList : DEFAULT_COLORS);
			// A palette that yields no colours falls back to DEFAULT_COLORS.
			if (colors == null || colors.length == 0) {
				colors = FontStyle.getSectorColors(DEFAULT_COLORS);
			}

			// Labels and legend use Font.FONT_NORMAL directly as a pixel text size.
			paint.setTextSize(Font.FONT_NORMAL);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// A legend line is the text height plus 4, and the colour box is 6 less: text 20 px
			// high gives lineH 24 and a box of 18.
			int lineH = (int) Math.ceil(fm.descent - fm.ascent) + 4;
			int box = lineH - 6;
			int legendW = 0;
			for (String name : names) {
				legendW = Math.max(legendW, (int) paint.measureText(name));
			}
			// The side legend fits the longest name plus the box and gaps, but never takes more
			// than half the chart width.
			legendW = Math.min(legendW + box + 3 * GAP, width / 2);

			String area = biconfig.lay.namearea == null ? "" : biconfig.lay.namearea.toLowerCase();
			boolean hidden = "hidden".equals(area);
			boolean horizontal = "top".equals(area) || "bottom".equals(area);
			// Above or below the pie the legend items run in rows that wrap at the chart width.
			int legendRows = 1;
			int rowX = GAP;
			for (String name : names) {
				int itemW = box + (int) paint.measureText(name) + 3 * GAP;
				// An item wraps only when its row already holds one, so a single item wider than
				// the chart still takes one row.
				if (rowX > GAP && rowX + itemW > width) {
					legendRows++;
					rowX = GAP;
				}
				rowX += itemW;
			}
			// The stacked legend height is capped at half the space below the title; 3 rows of 24
			// plus 6 give 78.
			int legendH = Math.min(legendRows * lineH + GAP, (bottom - top) / 2);
			// The pie starts with the whole remaining area and gives up a strip on the legend's
			// side. legX and legY start at the top left, which serves the left and top legends.
			int pieL = x, pieT = top, pieR = x + width, pieB = bottom;
			int legX = x + GAP, legY = top + GAP;
			if ("left".equals(area)) {
				pieL += legendW;
			} else if ("top".equals(area)) {
				pieT += legendH;
			} else if ("bottom".equals(area)) {
				pieB -= legendH;
				legY = pieB + GAP;
			} else if (!hidden) {
				// right, the default
				pieR -= legendW;
				// This branch also takes an empty or unrecognised namearea, and the legend then
				// starts just right of the pie area.
				legX = pieR + GAP;
			}

			// The radius fits the smaller side of the pie area less GAP, so 400 by 300 gives 144.
			// An area too small for that draws neither pie nor legend.
			int radius = Math.min(pieR - pieL, pieB - pieT) / 2 - GAP;
			if (radius <= 0) {
				return;
			}
			int cx = (pieL + pieR) / 2;
			int cy = (pieT + pieB) / 2;
			RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
			String format = biconfig.lay.labelFormat;
			int labelColor = CSSUtil.parseColor(biconfig.col.labelcolor, Color.BLACK, true);
			DecimalFormat percentFormat = new DecimalFormat("0.##");
			// -90 degrees is twelve o'clock in Canvas angles, which grow clockwise. Each sweep is
			// the value's share of 360, so 30 of 40 sweeps 270.
			float start = -90f;
			for (int i = 0; i < values.size(); i++) {
				float sweep = (float) (values.get(i) / total * 360.0);
				paint.setColor(colors[i % colors.length]);
				canvas.drawArc(oval, start, sweep, true, paint);
				if (format != null && format.length() > 0) {
					// quoteReplacement makes names with $ or backslash go in literally. Numbers
					// print with at most two decimals, so 10 of 30 shows as 33.33%.
					String label = format
							.replaceAll("(?i)\\$NAME", Matcher.quoteReplacement(names.get(i)))
							.replaceAll("(?i)\\$VALUE", percentFormat.format(values.get(i)))
							.replaceAll("(?i)\\$PERCENT", percentFormat.format(values.get(i) * 100 / total) + "%");
					double mid = Math.toRadians(start + sweep / 2);
					// A label sits at 65% of the radius along the middle of its sector and is
					// centred on that point, vertically by ascent and descent.
					float lx = (float) (cx + Math.cos(mid) * radius * 0.65);
					float ly = (float) (cy + Math.sin(mid) * radius * 0.65);
					paint.setColor(labelColor);
					canvas.drawText(label, lx - paint.measureText(label) / 2, ly - (fm.ascent + fm.descent) / 2, paint);
				}
				start += sweep;
			}

			if (hidden) {
				return;
			}
			int nameColor = CSSUtil.parseColor(biconfig.col.nameareaCol, Color.BLACK, true);
			int lx = legX;
			int ly = legY;
			for (int i = 0; i < names.size(); i++) {
				int itemW = box + (int) paint.measureText(names.get(i)) + 3 * GAP;
				// Top and bottom legends flow left to right and wrap the same way as the row count
				// above; side legends stack one name per line.
				if (horizontal && lx > legX && lx + itemW > x + width) {
					lx = legX;
					ly += lineH;
				}
				paint.setColor(colors[i % colors.length]);
				// The colour box sits 3 px down in its line, and the name's baseline is placed 2
				// px below the ascent.
				canvas.drawRect(lx, ly + 3, lx + box, ly + 3 + box, paint);
				paint.setColor(nameColor);
				canvas.drawText(names.get(i), lx + box + GAP, ly - fm.ascent + 2, paint);
				if (horizontal) {
					lx += itemW;
				} else {
					ly += lineH;
				}
			}
		}
	}
}
