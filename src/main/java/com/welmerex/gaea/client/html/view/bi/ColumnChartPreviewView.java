/*
 * Draws a column-chart preview as an Android view, reusing the layout values that the page's
 * column-chart report view has already worked out. The constructor copies those values from the
 * ColumnchartView held by the page. getView then builds a GraphicalView2 around a ColumnChart2 and
 * applies the configured background colour and image. GraphicalView2 passes its current scroll
 * offsets to ColumnChart2.draw on every onDraw. Its touch handling moves those offsets and records
 * the press and release points and a click state (1 on press, then 2 for a tap or -1 for a drag),
 * which draw reads to outline the pressed column and either show pop-up text or open a link.
 */
package com.welmerex.gaea.client.html.view.bi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.MotionEvent;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 柱形图预览 对象
 * */
public class ColumnChartPreviewView extends View {

	private int dataType_;				//图表数据类型
	private int useDataType_;			//实际使用的数据类型
	private String dataUrl_;			//图表数据URL

	/** 父模块图表对象 */
	private ColumnchartView columnchart = null;
	// 数据格式固定为excel报表
	private final String reportType = "columnchart";
	/** 第二层标题数据格式 */
	private ColumnchartView.ExcelReport excel = null;
	/** 第一层标题数据格式 */
	private ColumnchartView.TitleReport title = null;
	/** 第三层图表第三层设置格式 */
	private ColumnchartView.DataReport data = null;
	/** 第三层图表设置格式格式 */
	private ColumnchartView.BiconfigReport biconfig = null;
	/** 第三层图表固定配置项 */
	private ColumnchartView.Biconfig bic = null;
	/** 矩形框，绘图时的容器 */
	private Rect rect = new Rect();
	/** 宽 */
	private int width = 0;
	/** 高 */
	private int height = 0;
	/** 柱状图第一层标题的高度 */
	private int columnTitleHeight = 0;
	/** 属性区高 */
	private int propareaH = 0;
	/** 属性区宽 */
	private int propareaW = 0;
	/** 工具类 */
	private Graphic grap = new Graphic();
	/** 属性区文字行高 */
	private int minHeight = 30 ;

	/** 原始使用的页面对象 */
	private HtmlPage page_;
	/**
	 * Set by getView and then used by setChartBackground, so the background can only be applied
	 * after getView has created the view.
	 */
	private GraphicalView2 mView = null;

	/** 覆盖父图表，不用再获取pdata*/
	private final Element pDataEle_ = null;
	// 属性区间距
	public int propAreaSpace = 10;
	/** 单个图列标记文本框最大宽度 */
	private int maxTextWidth = 0;
	/** 存放属性列—— 指从第1行开始,列所在的位置 */
	private int[] prop = null;
	/** 记录每个属性文字的最大高度  */
	private int[] maxProptextH = null;
	/** 记录所有行中，每个显示名对应的最大值*/
	private double MaxDataNum_ = 0;
	/** 记录每一个刻度高度*/
	private int lineHeight_ = 0;
	/** 柱形实际间隔宽度 */
	private int columngap = 0;
	/** 柱形间隔宽度 */
	private int columnspace = 0;
	/** 柱形宽度 */
	private int column = 0;
	/** 单元格文本框宽度 */
	private int cellTextWidth = 0;
	/** 是否已经滚动*/
	private boolean isScrolled = false;
	/** 滚动图表实际宽*/
	private int realWidth = 0;
	/** 滚动图表实际高*/
	private int realHeight = 0;
	/** 鼠标按下时坐标 */
	private int moursedownX = 0;
	/** 鼠标按下时坐标 */
	private int moursedownY = 0;
	/** 鼠标手指弹起时离开屏幕坐标 */
	private int mourseupX = 0;
	/** 鼠标手指弹起时离开屏幕坐标 */
	private int mourseupY = 0;
	/**
	 * Index of the series whose bar held the last press point, or -1 when no bar was hit. It is
	 * reset on every ACTION_DOWN, set while drawing, and read on a tap to choose the attach
	 * column.
	 */
	int recordj = -1;
	/**
	 * Pixel height of the pressed bar. It rebuilds the hit rectangle that a tap's release point is
	 * tested against.
	 */
	int recHeight = 0;

	/**
	 * 给父类赋值
	 * 设置全局属性
	 */
	public ColumnChartPreviewView(Element elem) {
		// The parent constructor runs first because setPropertiesFromAttributes reaches the page
		// through getPage.
		super(elem);
		setPropertiesFromAttributes();

	}

	/**
	 * 读取样式属性
	 */
	private void setPropertiesFromAttributes() {
		page_ = this.getPage();
		// The page's report view must be a ColumnchartView, or this cast throws
		// ClassCastException.
		columnchart = (ColumnchartView) page_.reportView_;
		excel = columnchart.excel;
		title = columnchart.title;
		data = columnchart.data;
		biconfig = columnchart.biconfig;
		bic = columnchart.bic;
		// rect, grap, prop and maxProptextH are shared references to the parent chart's objects,
		// so changes made through either side are visible to both.
		rect = columnchart.rect;
		width = Global.screenWidth_;
		// Screen height reduced by a value that Utils.getAnScreenHeightNum derives from twice the
		// task bar height.
		height = Global.screenHeight_ -Utils.getAnScreenHeightNum(Global.getGlobal().taskBarHeight_ * 2) ;
		columnTitleHeight = columnchart.columnTitleHeight ;
		propareaH = columnchart.propareaH ;
		propareaW = columnchart.propareaW ;
		grap = columnchart.grap;
		minHeight = columnchart.minHeight;

		// Primitive values are copied once here, so later changes in columnchart are not seen.
		// MaxDataNum_ is an exception only because draw recomputes it on every pass.
		dataType_ = columnchart.dataType_ ;
		useDataType_ = columnchart.useDataType_ ;
		dataUrl_ = columnchart.dataUrl_ ;
		propAreaSpace = columnchart.propAreaSpace  ;
		maxTextWidth = columnchart.maxTextWidth ;
		prop = columnchart.prop;
		maxProptextH = columnchart.maxProptextH ;
		MaxDataNum_ = columnchart.MaxDataNum_;
		lineHeight_ = columnchart.lineHeight_ ;
		columngap = columnchart.columngap ;
		columnspace = columnchart.columnspace  ;
		column = columnchart.column;
		cellTextWidth = columnchart.cellTextWidth ;
		isScrolled = columnchart.isScrolled ;
		realWidth = columnchart.realWidth ;
		realHeight = columnchart.realHeight ;
	}

	public void setParent(View parent) {
		super.setParent(parent);
	}

	/**
	 * 图片总宽和总高
	 */
	public int getPreferredSpan(int axis, Context context) {
		// Axis 0 always returns realWidth. Axis 1 returns the screen-derived height, or realHeight
		// when the chart scrolls. Any other axis returns 0 and leaves size unchanged.
		int result = 0;
		switch(axis){
		case 0:
			size.width_ = realWidth;
			result = realWidth ;
			break;
		case 1:
			if (!isScrolled) {
				size.height_ = height;
				result = height;
			}else {
				size.height_ = realHeight;
				result = realHeight;
			}
			break;
		}
		return result;
	}

	/**
	 *
	 * create the chart to be rendered.
	 *
	 */
	public android.view.View getView(android.content.Context context) {

		// Each call makes a new chart and view and replaces mView.
		ColumnChart2 mChart = new ColumnChart2(context);
		mView = new GraphicalView2(context, mChart, rect);
		// 设置图表背景
		setChartBackground(context);
		return mView;
	}

	/**
	 * 设置图表背景
	 *
	 * @param context_
	 */
	private void setChartBackground(Context context_) {
		// An exception from colour parsing or bitmap loading is printed, and the view keeps
		// whatever background was set before the failure.
		try {
			// 背景颜色
			if (biconfig.col.backgroundcolor.length() > 0) {
				int bgcolor = CSSUtil.parseColor(biconfig.col.backgroundcolor,
						0x00000000, true);
				mView.setBackgroundColor(bgcolor);
			}

			// 背景图片
			Bitmap mBitmap;
			String imageSrc = columnchart
					.getUrlPath(biconfig.col.backgroundimg);
			if (imageSrc
					.startsWith("\\data\\data\\com.welmerex.gaea.client\\files\\image")) {// 内存路径
				// The 42-character prefix "\data\data\com.welmerex.gaea.client\files" is dropped,
				// and the remainder "\image..." becomes "/image..." with forward slashes.
				mBitmap = FileUtil
						.getBitmap(((imageSrc.substring(42)).replace('\\', '/')),
								context_);
			} else {
				mBitmap = FileUtil.getBitmap(imageSrc, context_);
			}
			// When no bitmap can be loaded, only the background colour, if any, stays.
			if (mBitmap != null) {
				mView.setBackgroundDrawable(new BitmapDrawable(mBitmap));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 负责具体图表绘制的适配类 适配器
	 *
	 */
	public class ColumnChart2 extends AbstractChart {

		/**
		 * Kept so that drawPopCanvas can cast it to an Activity when opening a link.
		 */
		private Context con_ = null;

		public ColumnChart2(Context con) {
			con_ = con;
		}


		/**
		 * 重写方法，绘制图表使用
		 */
		public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
			// Drawing order: titles, legend, plot area, axis ticks, the bars with their labels and
			// tap handling, the optional table layout, then the pop-up and the focus outline on
			// top.
			Rect_ focusRect = new Rect_();
			boolean isDrawfocusRect = false;
			boolean isDrawText = false;			//是否绘制弹出文本
			String popDrawText = "";			//弹出文本

			// The origin is the view's scroll offset, so every element moves together when the
			// chart is dragged.
			int chartX = x;
			int chartY = y;
			// 绘制报表标题
			if(biconfig.lay.showtitle){
				Rect_ clipRect_ = new Rect_();
				clipRect_.X = chartX;
				clipRect_.Y = chartY;
				clipRect_.Width = width;
				clipRect_.Height = columnTitleHeight;

				int emHeight =  Graphic.getSingleHeight(FontStyle.convertSize(title.fstyle.font_size
						,Font.FONT_NORMAL));
				Rect_ rect = new Rect_();
				rect.X = chartX;
				// Text rectangles throughout this file sit emHeight - 3 below their clip
				// rectangle's top, while the clip rectangle bounds the visible area.
				rect.Y = emHeight - 3 + chartY;
				rect.Width = width;
				rect.Height = columnTitleHeight ;

				int color = CSSUtil.parseColor(title.fstyle.color, 0xff000000, true);
				// font-style属性规定文本的字体样式,normal|italic|oblique：
				if (FontStyle.convertStyle(title.fstyle.font_style)) {
					paint.setTextSkewX(-0.25f);
				}
				// font-weight属性规定字体的粗细,normal|bold|bolder|lighter：
				if (FontStyle.convertWeight(title.fstyle.font_weight))
					paint.setFakeBoldText(true);
				paint.setTextSize(FontStyle.convertSize(title.fstyle.font_size
						,Font.FONT_NORMAL));

				grap.DrawString(title.textTop, paint, color, rect,
						1, 1, false, false,
						true, canvas, clipRect_);

				// Skew and bold are reset so they do not carry over to later text drawn with the
				// same Paint.
				paint.setTextSkewX(0);
				paint.setFakeBoldText(false);

			}
			// The "excel" x-style switches to a table layout: the legend is skipped and a grid of
			// values is drawn under the plot.
			boolean xstyle = "excel"
					.equalsIgnoreCase(biconfig.lay.xstyle);
			// Stays 0 when the x title is hidden, so the later height subtractions remove nothing
			// for it.
			int xheight = 0;
			if (biconfig.lay.showtitlex) {
				int fXsize = FontStyle.convertSize(title.fXstyle.font_size,
						Font.FONT_NORMAL );
				int color = CSSUtil.parseColor(title.fXstyle.color, 0xff000000, true);

				// font-style属性规定文本的字体样式,normal|italic|oblique：
				if (FontStyle.convertStyle(title.fXstyle.font_style)) {
					paint.setTextSkewX(-0.25f);
				}
				// font-weight属性规定字体的粗细,normal|bold|bolder|lighter：
				if (FontStyle.convertWeight(title.fXstyle.font_weight))
					paint.setFakeBoldText(true);

				paint.setTextSize(fXsize);
				xheight = Graphic.getSingleHeight(fXsize, title.textX, paint);

				Rect_ clipRect_ = new Rect_();
				clipRect_.X = chartX ;
				// The x title fills a band of height xheight at the bottom of the chart.
				clipRect_.Y = chartY + height - xheight ;
				clipRect_.Width = width ;
				clipRect_.Height = xheight;

				int emHeight = Graphic.getSingleHeight(fXsize);
				Rect_ rect = new Rect_();
				rect.X = chartX ;
				rect.Y = chartY + height - xheight + (emHeight - 3);
				rect.Width = width ;
				rect.Height = xheight;

				grap.DrawString(title.textX, paint, color, rect,
						1, 1, false, false,
						true, canvas, clipRect_);

				paint.setTextSkewX(0);
				paint.setFakeBoldText(false);

			}
			// Stays 0 unless the y title is shown. In that case the plot is moved right by
			// maxTextWidth.
			int maxTextWid = 0;
			if (biconfig.lay.showtitley  ) {
				int fYsize = FontStyle.convertSize(title.fYstyle.font_size,
						Font.FONT_NORMAL);
				int color = CSSUtil.parseColor(title.fYstyle.color, 0xff000000, true);

				// font-style属性规定文本的字体样式,normal|italic|oblique：
				if (FontStyle.convertStyle(title.fYstyle.font_style)) {
					paint.setTextSkewX(-0.25f);
				}
				// font-weight属性规定字体的粗细,normal|bold|bolder|lighter：
				if (FontStyle.convertWeight(title.fYstyle.font_weight))
					paint.setFakeBoldText(true);

				paint.setTextSize(fYsize);

				Rect_ clipRect_ = new Rect_();
				clipRect_.X = chartX;
				clipRect_.Y = chartY;
				clipRect_.Width = maxTextWidth;
				clipRect_.Height = height ;

				int emHeight = Graphic.getSingleHeight(fYsize);
				Rect_ rect = new Rect_();
				rect.X = chartX;
				rect.Y = emHeight - 3 + chartY;
				rect.Width = maxTextWidth;
				rect.Height = height ;

				grap.DrawString(title.textY, paint, color, rect,
						1, 1, false, false,
						true, canvas, clipRect_);

				maxTextWid = maxTextWidth;

				paint.setTextSkewX(0);
				paint.setFakeBoldText(false);

			}

			int labelColor = CSSUtil.parseColor(biconfig.col.labelcolor, 0xff000000, true);
			int nameColor = CSSUtil.parseColor(biconfig.col.nameareaCol, 0xff000000, true);
			int[] columnColor = FontStyle.getSectorColors(biconfig.col.columncolors);
			// getSectorColors must return at least one colour, because series colours cycle with i
			// % columnSize.
			int columnSize = columnColor.length;
			// 绘制图例
			if (!xstyle &&
					"right".equalsIgnoreCase(biconfig.lay.proparea)) {
				paint.setTypeface(null);
				paint.setTextSize(Font.FONT_NORMAL);
				int emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
				// Right-side legend: an 18 px swatch plus a 2 px gap precede text of width
				// maxTextWidth. For example, width 480, propAreaSpace 10 and maxTextWidth 100 give
				// chartX + 480 - 5 + 2 - 120 = chartX + 357.
				int propAreaX = chartX + width - propAreaSpace / 2 + 2 - (maxTextWidth + 20);
				// Centres the legend block vertically, using propareaH as its total height.
				int propAreaY = chartY + (height - propareaH) / 2  ;
				ArrayList<ColumnchartView.ExcelRowReport> row = excel.item;
				if (prop != null) {
					int count = prop.length;
					String[] nameItem = new String[count];
					Rect_ clipRect_ = new Rect_();
					Rect_ rect = new Rect_();
					for (int i = 0; i < count; i++) {
						// Series names come from the header row (row 0) at column prop[i]. A
						// missing row or column gives an empty name.
						if (row.size() > 0 && prop[i] < row.get(0).rowItem.size()) {
							String cell = row.get(0).rowItem.get(prop[i]).cellItem;
							nameItem[i] = cell;
						}else {
							nameItem[i] = "";
						}

						// 设置小矩形高
						int fh = grap.MeasureTextHeight(nameItem[i], paint, maxTextWidth, true, 2).height_;
						// The swatch is centred on the unclamped text height, e.g. fh 30 puts it 6
						// px below the entry's top.
						grap.FillRectangle(propAreaX, (fh - 18)/2 + propAreaY, 18f, 18f, columnColor[i % columnSize], paint, canvas);
						if (fh < minHeight) {
							fh = minHeight;
						}
						clipRect_.SetRect(propAreaX+20, propAreaY, maxTextWidth, fh);
						rect.SetRect(propAreaX + 20, emHeight - 3 + propAreaY,
								maxTextWidth, fh);
						grap.DrawString(nameItem[i], paint, labelColor, rect,
								3, 3, false, false,
								true, canvas, clipRect_);
						// The next entry starts 5 px below this one, using the height after it was
						// raised to at least minHeight.
						propAreaY = propAreaY + fh + 5;
					}
				}
			} else {
				if (!xstyle &&
						( "top".equalsIgnoreCase(biconfig.lay.proparea) || "bottom"
								.equalsIgnoreCase(biconfig.lay.proparea)) ) {
					paint.setTypeface(null);
					paint.setTextSize(Font.FONT_NORMAL);
					int emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL );
					int propAreaX = chartX + propAreaSpace / 2;
					int propAreaY = chartY + columnTitleHeight;
					int propWidth = width - propAreaSpace;
					// A legend one line high (propareaH equal to minHeight) is centred
					// horizontally inside the available width.
					if (propareaH == minHeight) {
						// 居中
						propAreaX = (propAreaSpace / 2 + chartX) + (propWidth - propareaW) / 2;
					}

					if ("bottom".equalsIgnoreCase(biconfig.lay.proparea)) {
						// A bottom legend sits just above the x-title band.
						propAreaY = chartY + (height - xheight - propareaH);
					}

					ArrayList<ColumnchartView.ExcelRowReport> row = excel.item;
					if (prop != null) {
						int count = prop.length;
						String[] nameItem = new String[count];
						Rect_ clipRect_1 = new Rect_();
						Rect_ rect1 = new Rect_();
						int nameh = 0;
						for (int i = 0; i < count; i++) {

							if (row.size() > 0 && prop[i] < row.get(0).rowItem.size()) {
								String cell = row.get(0).rowItem.get(prop[i]).cellItem;
								nameItem[i] = cell;
							}else {
								nameItem[i] = "";
							}

							// Entry width is the text width plus 20 for the swatch and gap plus 5
							// padding.
							int fw = grap.getFontWidth(nameItem[i], paint)  + 20 + 5;
							if (fw > propWidth) {
								// Rounds fw / propWidth up to a line count. For example, fw 500
								// and propWidth 470 give 1.06, so 2 lines, adding 60 when
								// minHeight is 30. nameh is not reset per entry, so it holds the
								// total for all wrapped entries so far.
								float shang = (float)fw / (float)propWidth;
								if (shang > (int)shang) {
									nameh = nameh + ((int)shang + 1) * minHeight;
								}else {
									nameh = nameh + ((int)shang) * minHeight;
								}
								//支持换行显示
								if (propAreaX == (propAreaSpace / 2 + chartX) ) {
									clipRect_1.SetRect(propAreaX+20, propAreaY, width - propAreaSpace, nameh);
									rect1.SetRect(propAreaX + 20, emHeight - 3 + propAreaY,
											width - propAreaSpace, nameh);
									grap.FillRectangle(propAreaX, propAreaY, 18f, 18f, columnColor[i % columnSize], paint, canvas);
									grap.DrawString(nameItem[i], paint, labelColor, rect1,
											3, 3, false, false,
											true, canvas, clipRect_1);
								}else {
									propAreaX = (propAreaSpace / 2 + chartX);
									propAreaY = propAreaY + minHeight;
									clipRect_1.SetRect(propAreaX+20, propAreaY, width - propAreaSpace, nameh);
									rect1.SetRect(propAreaX + 20, emHeight - 3 + propAreaY,
											width - propAreaSpace, nameh);
									grap.FillRectangle(propAreaX, propAreaY, 18f, 18f, columnColor[i % columnSize], paint, canvas);
									grap.DrawString(nameItem[i], paint, labelColor, rect1,
											3, 3, false, false,
											true, canvas, clipRect_1);
								}
								//修改y 的值
								propAreaY = propAreaY + nameh;
							}else {//不用换行了
								// An entry that does not fit in the rest of the current line wraps
								// to the left edge of the next line.
								if (propAreaX + fw > width  - propAreaSpace) {
									//修改一行个数
									propAreaX = (propAreaSpace / 2 + chartX);
									propAreaY = propAreaY + minHeight;
									clipRect_1.SetRect(propAreaX+20, propAreaY, fw, minHeight);
									rect1.SetRect(propAreaX + 20, emHeight - 3 + propAreaY,
											fw, minHeight);
									grap.FillRectangle(propAreaX, propAreaY, 18f, 18f, columnColor[i % columnSize], paint, canvas);
									grap.DrawString(nameItem[i], paint, labelColor, rect1,
											3, 3, false, false,
											true, canvas, clipRect_1);
								}else {
									grap.FillRectangle(propAreaX, propAreaY, 18f, 18f, columnColor[i % columnSize], paint, canvas);

									clipRect_1.SetRect(propAreaX+20, propAreaY, fw, minHeight);
									rect1.SetRect(propAreaX + 20, emHeight - 3 + propAreaY,
											fw, minHeight);
									grap.DrawString(nameItem[i], paint, labelColor, rect1,
											3, 3, false, false,
											true, canvas, clipRect_1);
								}
								//修改 x 为下一个画图做准备
								propAreaX = propAreaX + fw;
							}


						}
					}
				}
			}

			// Number of series. It is 0 when prop is null, which also skips every per-series loop
			// below.
			int count = 0;
			if (prop != null) {
				count = prop.length;
			}

			paint.setTypeface(null);
			paint.setTextSize(Font.FONT_NORMAL);

			// Recomputed on every draw from the cell text width and the current paint.
			MaxDataNum_ =	columnchart.getMaxDataNum(cellTextWidth, paint);

			// 绘制坐标轴
			int columnX = chartX;
			int columnY = chartY;
			int columnWidth = width;
			int columnHeight = height;
			// Shrinks the plot area to fit the chosen legend position. Hidden and top/bottom
			// legends leave room for the titles, a right legend also gives up its width, and a top
			// legend pushes the plot down. The table style and other values keep the full chart
			// size here.
			if (!xstyle &&
					"hidden".equalsIgnoreCase(biconfig.lay.proparea)) {
				columnX = columnX + maxTextWid;
				columnY = columnY + columnTitleHeight;
				columnWidth = width - maxTextWid;
				columnHeight = height - columnTitleHeight - xheight ;
			} else {
				if (!xstyle &&
						"right".equalsIgnoreCase(biconfig.lay.proparea)) {
					columnX = columnX + maxTextWid;
					columnY = columnY + columnTitleHeight;
					columnWidth = width - maxTextWid
							- (propAreaSpace / 2  + (maxTextWidth + 20))
							;
					columnHeight = height - columnTitleHeight - xheight ;
				} else {
					if (!xstyle &&
							( "top".equalsIgnoreCase(biconfig.lay.proparea)
									|| "bottom".equalsIgnoreCase(biconfig.lay.proparea) ) ) {
						columnX = columnX + maxTextWid;
						columnY = columnY + columnTitleHeight;
						if ("top".equalsIgnoreCase(biconfig.lay.proparea)) {
							columnY = columnY + propareaH;
						}
						columnWidth = width - maxTextWid ;
						columnHeight = height - columnTitleHeight - xheight - propareaH;
					}
				}
			}
			// The last slot, maxProptextH[count], is the height of the category-name row below the
			// axis, so the array needs at least count + 1 entries.
			columnHeight = columnHeight - maxProptextH[count];
			// The table style also gives up the title bands and one row per series for the value
			// grid.
			if (xstyle) {
				columnHeight = columnHeight - columnTitleHeight - xheight;
				for (int k = 0; k < count; k++) {
					columnHeight = columnHeight - maxProptextH[k];
				}
			}
			// Headroom at the top equal to two thirds of a number's text height.
			int spaceMark  = Graphic.getSingleHeight(Font.FONT_NORMAL, "1800", paint) * 2/3;
			// lineHeight_ must be non-zero. For example, columnHeight 400, spaceMark 12 and
			// lineHeight_ 40 give 388 / 40 = 9 ticks.
			int level = (columnHeight - spaceMark) / lineHeight_;// 计算刻度数
			int MaxMark = (int)MaxDataNum_;
			int Mark;
			// 原始  向上  类型
			if (biconfig.lay.ystyle.equalsIgnoreCase("original")) {
				if (level != 0 ) {
					Mark = MaxMark / level + 1;
				}else {
					Mark = MaxMark;
				}
			}else {
				if (!BiUtil.isInteger(MaxMark)) {
					MaxMark = BiUtil.getLargerInteger(MaxMark);
				}
				if (level != 0) {
					Mark = MaxMark / level;
				}else {
					Mark = MaxMark;
				}
				if (!BiUtil.isInteger(Mark)) {
					Mark = BiUtil.getLargerInteger(Mark);
				}
			}
			// 计算Y轴刻度文本框宽度
			String strMarkwid = String.valueOf(Mark*level);
			paint.setTypeface(null);
			paint.setTextSize(Font.FONT_NORMAL);
			int markwid = grap.getFontWidth(strMarkwid, paint)+6;
			//记录一个备份
			int markwidbak = markwid;
			int markheight = Graphic.getSingleHeight(Font.FONT_NORMAL, strMarkwid, paint);
			// 是否显示坐标轴或者网格线
			boolean showaxisy = biconfig.lay.showaxisy ;
			boolean showline = "true".equalsIgnoreCase(biconfig.lay.showline);
			boolean showvalue = false;
			// 获取是否显示标记
			String labformat = biconfig.lay.columnlabelformat ;
			// Values are labelled only when the format contains $VALUE in any case. Labels are
			// built from the upper-cased format, so the whole label prints in upper case.
			if (labformat != null && labformat.toUpperCase().indexOf("$VALUE") >= 0) {
				showvalue = true;
			}
			// 列从每行中读取
			if (xstyle) {
				if (markwid < cellTextWidth) {
					markwid = cellTextWidth;
				}
				columnX = columnX + maxTextWid + cellTextWidth;
				columnY = columnY + columnTitleHeight;
				columnWidth = width - maxTextWid - cellTextWidth;
			}else {
				columnX = columnX + markwid;
				columnWidth = columnWidth - markwid;
			}
			int linecolor = CSSUtil.parseColor(biconfig.col.lineColor, 0xff000000, true);

			Rect_ clipRect_ = new Rect_();
			Rect_ rect = new Rect_();
			int emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
			// Draws level + 1 horizontal lines from the bottom up. The baseline is always drawn,
			// and grid lines only when showline is set. The label at tick 0 sits above its line;
			// every other label is centred on its line.
			for (int i = 0; i <= level; i++) {
				// 绘制网格线
				int pointx = columnX;
				int pointy = columnY + columnHeight - lineHeight_ * i;

				// 坐标轴或者是网格线
				if (showline || i == 0) {
					grap.DrawLine(pointx, pointy, pointx+columnWidth, pointy, linecolor, paint, canvas, 1);
				}
				if (i != level && showaxisy) {
					grap.DrawLine(pointx, pointy, pointx, pointy-lineHeight_, linecolor, paint, canvas, 1);
				}
				int numMark = i * Mark;
				if (i == 0) {
					clipRect_.SetRect(pointx - markwidbak, pointy - markheight, markwidbak, markheight);
					rect.SetRect(pointx - markwidbak, pointy - markheight + (emHeight -3), markwidbak, markheight);
				}else {
					clipRect_.SetRect(pointx - markwidbak, pointy - markheight/2, markwidbak, markheight);
					rect.SetRect(pointx - markwidbak, pointy - markheight/2 + (emHeight -3), markwidbak, markheight);
				}
				grap.DrawString(String.valueOf(numMark), paint, 0xff000000,
						rect, 1, 3, true,
						false, false, canvas, clipRect_);
			}
			int popcolor = CSSUtil.parseColor(biconfig.col.popColor, 0xff000000, true);
			int popbackgroundColor = CSSUtil.parseColor(biconfig.col.popBackGroundColor, 0x00000000, true);
			int colx = columnX;
			int coly = columnY + columnHeight;
			ArrayList<ColumnchartView.ExcelRowReport> row = excel.item;
			int maxcolWidth = columnWidth;
			Rect_ clipRect1 = new Rect_();
			clipRect1.SetRect(columnX, columnY, maxcolWidth, columnHeight);
			// Row 0 is the header, so data rows start at 1. Each row is one group of count bars
			// that starts columngap after the previous group, with columnspace between bars but
			// none after the last.
			for (int i = 1; i < row.size(); i++) {
				// 读取数据
				int cellx = colx + columngap;
				int celly = coly;
				int maxRectH = 0;
				int cellH = 0;
				for (int j = 0; j < count; j++) {
					if (prop[j] >= row.get(i).rowItem.size()) {
						continue;
					}
					String cell = row.get(i).rowItem.get(prop[j]).cellItem;
					// Bar height is value / Mark * lineHeight_, e.g. 250 / 100 * 40 = 100 px.
					cellH = (int)((Utils.parseToFloat(cell, 0) / Mark) * lineHeight_);
					if (maxRectH < cellH) {
						maxRectH = cellH;
					}
					// Clips each bar to the plot area so that values above the top tick are cut
					// off. save and restore undo the clip for the next drawing.
					canvas.save();
					canvas.clipRect(clipRect1.X, clipRect1.Y, clipRect1.X+clipRect1.Width, clipRect1.Y+clipRect1.Height);
					grap.FillRectangle(cellx, celly - cellH, column, cellH, columnColor[j % columnSize], paint, canvas);
					canvas.restore();
					//点击柱形判断，因为Y轴值可能大于起始值
					if (isClick == 1) {								//点下时判断
						boolean isContainDown = BiUtil.isInRectangle(cellx, celly - cellH, column, cellH, moursedownX, moursedownY);
						if (isContainDown) {									//判断鼠标落点是否在矩形框内
							isDrawfocusRect = true;
							focusRect.SetRect(cellx, celly - cellH, column, cellH);			//记录矩形大小
							recordj = j;											//记录是第几列
							recHeight = cellH;										//记录柱形高度
						}
					}
					// 绘制柱状图标记
					if(showvalue){
						// Formats to one decimal and then drops a trailing ".0", so 12.0 shows as
						// "12" and 12.5 stays "12.5".
						DecimalFormat df = new DecimalFormat("0.0");
						String num = df.format(Utils.parseToFloat(cell, 0));
						if(num.lastIndexOf(".0")!=-1){ //去掉末尾的.0
							num = num.replaceAll("\\.0$", "");
						}
						String labfor = labformat.toUpperCase().replace("$VALUE", num);
						int labwid = Graphic.getSingleWidth(Font.FONT_NORMAL, labfor) + 4; //+4确保不是被压成一行了
						// Centres the label over the bar: with labwid 40 and column 20 it starts
						// 10 px left of the bar.
						int labX = (labwid - column) / 2;//确保柱形数值在居中
						Rect_ clipRect2 = new Rect_();		//字体信息
						Rect_ rect2 = new Rect_();			//字体信息
						// Keeps the label inside the plot area above the bar's top.
						clipRect2.SetRect(clipRect1.X, columnY, maxcolWidth, columnHeight - cellH);
						rect2.SetRect(cellx - labX, celly - cellH - 3, labwid, emHeight);
						if (biconfig.lay.columnlabeldirection.equalsIgnoreCase("y") ) {
							// 垂直绘制
							canvas.save();
							float rotateX = cellx;
							// A "y" direction rotates the label -90° about the bar's top-left
							// corner and shifts it to sit centred across the bar's width.
							canvas.rotate(-90, rotateX, celly - cellH) ;
							canvas.translate(0, ((column - (emHeight - 3))/2) + (emHeight - 3));
							rect2.X = cellx;
							grap.DrawString(labfor, paint, labelColor,
									rect2, 0, 1, true, false,
									false, canvas, clipRect2);
							canvas.restore();
						}else {
							grap.DrawString(labfor, paint, labelColor,
									rect2, 3, 3, false, false,
									true, canvas, clipRect2);
						}
					}
					cellx += column;
					if (j != count -1) {
						cellx += columnspace;
					}
				}
				String text = "";
				// nameCol is parsed as an int, defaulting to 0, to pick the category-name cell. An
				// index out of range leaves the name empty.
				int nameIndex = BiUtil.converToInt(data.nameCol, 0) ;
				if (row.get(i).rowItem.size() > 0 && nameIndex >= 0 && nameIndex < row.get(i).rowItem.size() ) {
					text = row.get(i).rowItem.get(nameIndex).cellItem;
				}
				// The first category label starts at the group edge and gains half a gap of width;
				// later labels start half a gap in.
				if (i == 1) {
					clipRect_.SetRect(colx, coly, cellTextWidth
							+ (columngap/2), maxProptextH[count]);
					rect.SetRect(colx, emHeight - 3 + coly, cellTextWidth
							+ (columngap/2), maxProptextH[count]);
				}else {
					clipRect_.SetRect(colx+(columngap/2), coly, cellTextWidth
							, maxProptextH[count]);
					rect.SetRect(colx+(columngap/2), emHeight - 3 + coly, cellTextWidth
							, maxProptextH[count]);
				}

				Rect_ clipRect2 = new Rect_();
				clipRect2.SetRect(clipRect1.X, clipRect1.Y+clipRect1.Height, maxcolWidth, maxProptextH[count]);

				grap.DrawString(text, paint, nameColor,
						rect, 1, 3, false, false,
						true, canvas, clipRect2);
				//弹窗点击反馈
				if (isClick == 2) {
					int clickX = colx + columngap;
					int clickY = coly - recHeight;
					int clickW = cellTextWidth - columngap;
					int clickH = recHeight;
					String popText = "";
					String attCol = "";
					//初始化后一定有recordj = -1，所以只有点击才会有recordj != -1
					if(recordj != -1){
						attCol = data.attachCol.get(recordj) ;		//得到attch的属性
					}
					int attachId = BiUtil.converToInt(attCol, -1) ;	//类型转换
					if (attachId >= 0 && attachId < row.get(i).rowItem.size()) {
						popText = row.get(i).rowItem.get(attachId).cellItem;
					}

					int pointx = mourseupX;
					int pointy = mourseupY;
					boolean isContain = BiUtil.isInRectangle(clickX, clickY, clickW, clickH, pointx, pointy);		//判断在不在矩形内
					if (isContain) {
						isDrawText = true;
						popDrawText = popText;
						isClick = -1;		//执行完一次弹出文本后马上重置点击状态
					}

				}
				// The next group begins where this group's last bar ended.
				colx = cellx;
			}
			// 垂直柱形图绘制
			if(xstyle){
				int excelx = columnX - markwid;
				int excely = columnY + columnHeight + maxProptextH[count];
				for (int i = 0; i < row.size() ; i++) {
					int ex = excelx;
					int ey = excely;
					if (i == 0) {
						for (int j = 0; j < count; j++) {
							int fh = 0;
							clipRect_.SetRect(ex+20, ey, markwid - 20, maxProptextH[j]);
							rect.SetRect(ex+20, emHeight - 3 + ey, markwid - 20, maxProptextH[j]);
							if (prop[j] < row.get(i).rowItem.size()) {
								String cell = row.get(i).rowItem.get(prop[j]).cellItem;
								grap.DrawString(cell, paint, nameColor,
										rect, 1, 3, false, false,
										true, canvas, clipRect_);
								fh = grap.MeasureTextHeight(cell, paint, markwid - 20, true, 2).height_;
							}
							// 画出图例
							if (fh - 18 <= 0) {
								int dx = (20 - (fh -2)) / 2;
								grap.FillRectangle(ex + dx, ey  + 2, fh - 2, fh - 2, columnColor[j % columnSize], paint, canvas);
							}else {
								grap.FillRectangle(ex + 1, (fh - 18)/2 + ey, 18f, 18f, columnColor[j % columnSize], paint, canvas);
							}
							// 画y轴
							grap.DrawLine(ex, ey, ex + columnWidth + markwid, ey, linecolor, paint, canvas, 1);
							ey += maxProptextH[j];
						}
						// 画第一个底线
						grap.DrawLine(ex, ey, ex + columnWidth + markwid, ey, linecolor, paint, canvas, 1);
						// 画x轴
						grap.DrawLine(ex, excely, ex, ey, linecolor, paint, canvas, 1);
					}else {
						for (int j = 0; j < count; j++) {
							if (i == 1) {
								clipRect_.SetRect(ex, ey, columngap/2 + markwid, maxProptextH[j]);
								rect.SetRect(ex, emHeight - 3 + ey, columngap/2 + markwid, maxProptextH[j]);
							}else {
								clipRect_.SetRect(ex, ey, markwid, maxProptextH[j]);
								rect.SetRect(ex, emHeight - 3 + ey, markwid, maxProptextH[j]);
							}
							if (prop[j] < row.get(i).rowItem.size()) {
								String cell = row.get(i).rowItem.get(prop[j]).cellItem;
								if (prop[j] < row.get(i).rowItem.size()) {
									grap.DrawString(cell, paint, nameColor,
											rect, 1, 3, false, false,
											true, canvas, clipRect_);
								}
								// Moves down a row only when the cell exists, so a missing cell
								// shifts the cells below it up.
								ey += maxProptextH[j];
							}
						}
					}
					// The first data column is half a gap wider, matching the widened first
					// category label.
					if (i == 1){
						excelx = excelx + markwid+(columngap/2);
					}else {
						excelx = excelx + markwid;
					}
					grap.DrawLine(excelx, ey, excelx, excely-maxProptextH[count], linecolor, paint, canvas, 1);
				}
			}
			//绘制弹窗文本
			if(isDrawText && popDrawText != null && popDrawText.length() > 0){//只有点击文本，这个才有值，只绘制一遍
				drawPopCanvas(mourseupX, mourseupY, popDrawText, popcolor, popbackgroundColor, canvas);
			}
			//绘制点击闪烁
			if(isDrawfocusRect){
				Paint p = new Paint();
				grap.DrawRectangle(focusRect.X, focusRect.Y, focusRect.Width,focusRect.Height, Color.rgb(255, 203, 46), p, canvas);
			}
		}

		/**
		 * 显示弹出文本
		 * @param x				坐标X
		 * @param y				坐标Y
		 * @param text			弹出文本
		 * @param textcolor		文本颜色
		 * @param background	文本背景
		 * @param canvas_		画布canvas
		 */
		private void drawPopCanvas(int x, int y, String text, int textcolor, int background,
				Canvas canvas_) {
			// Unescaped text that starts with any of the listed prefixes is treated as a link; any
			// other text is drawn as a pop-up box. A link of the form "url;target" is split at the
			// first ';', and the target defaults to "_blank".
			String s = Utils.unescapeXml(text);
			if(s != null && (s.startsWith("http") || s.startsWith("res")
					|| s.startsWith("sys") || s.startsWith("download@")
					|| s.startsWith("javascript:") || s.startsWith("file:")
					|| s.startsWith("script:") || s.startsWith("tel:") || s.startsWith("open:") ||
					s.startsWith("browser:")|| s.startsWith("ftp:")|| s.startsWith("sftp:")|| s.startsWith("sendsms:")|| s.startsWith("https:") )){
				String url=s;
				String target="_blank";
				int index=s.indexOf(';');
				if(index!=-1){
					url=s.substring(0,index);
					target=s.substring(index+1).trim();
				}
				String onclick = columnchart.getUrlPath(url);
				HtmlPage parentpage=page_;
				AttributeLink link = Utils.linkHref (target,onclick);
				if (link != null && parentpage != null) {
					// The chart's context must be an Activity, or this cast throws
					// ClassCastException.
					parentpage.handleLinkOpen(link,columnchart, false,(Activity)con_);
				}
			}else {
				Paint p = new Paint();
				// Text narrower than 50 px gets a box 50 wide; otherwise the box is half the
				// screen wide. The height is at least 50.
				int textw = grap.getFontWidth(s, p);
				if(textw < 50){
					textw = 50;
				}else {
					textw = Global.screenWidth_/2;
				}
				int texth = grap.MeasureTextHeight(s, p, textw, true, 2).height_;
				if (texth < 50) {
					texth = 50;
				}
				int textx = x;
				// Shifts the box left or up so it ends at the view's width or height instead of
				// running past it.
				if (x + textw > ColumnChartPreviewView.this.width) {
					textx = ColumnChartPreviewView.this.width - textw;
				}
				int texty = y;
				if (y + texth > ColumnChartPreviewView.this.height) {
					texty = ColumnChartPreviewView.this.height - texth;
				}

				// 绘制背景
				Rect_ popRect = new Rect_();
				popRect.SetRect(textx, texty, textw, texth);
				grap.FillRectangle(popRect.X, popRect.Y, popRect.Width, popRect.Height, background, p, canvas_);
				// 绘制文本
				int emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
				Rect_ clipRect_ = new Rect_();
				Rect_ rect_ = new Rect_();
				clipRect_.SetRect(popRect.X, popRect.Y, popRect.Width, popRect.Height);
				rect_.SetRect(popRect.X, popRect.Y + (emHeight - 3), popRect.Width,
						popRect.Height);
				grap.DrawString(s, p, textcolor, rect_,
						3, 3, false, false, true,
						canvas_, clipRect_);
			}
		}
	}

	/**
	 * 画图用的视图层
	 * 重定义其onDraw方法和onTouchEvent
	 * 进行触屏事件和滚动事件处理
	 */
	public class GraphicalView2 extends android.view.View {

		/**
		 * Replaced in the constructor by the rect passed in, which is shared with the outer and
		 * parent charts.
		 */
		protected Rect mRect = new android.graphics.Rect();
		private final android.graphics.Paint mPaint = new android.graphics.Paint();
		/**
		 * Last accepted touch positions, initially 0. A move is ignored only when both are
		 * negative.
		 */
		private float oldX;
		private float oldY;
		public float dx;
		public float dy;
		private final AbstractChart mChart;
		/**
		 * Created on the constructing thread, so each posted repaint runs on that thread's looper.
		 */
		private final android.os.Handler mHandler;
		/** 图表视图上边偏移*/
		private int top2;
		/** 图表视图左边偏移*/
		private int left2;
		/** 图表视图宽*/
		private int width2;
		/** 图表视图高*/
		private int height2;

		/**
		 * 构造图表视图
		 * @param context	上下文
		 * @param chart		绘制图表的容器
		 * @param rect		图片宽高，滚动视图
		 */
		public GraphicalView2(android.content.Context context, AbstractChart chart, Rect rect) {
			super(context);
			mChart = chart;
			mRect = rect;
			mHandler = new android.os.Handler();
			// Width always uses realWidth. Height uses realHeight only when the chart scrolls;
			// otherwise it keeps the rect's height.
			top2 = mRect.top;
			left2 = mRect.left;
			width2 = mRect.width();
			height2 = mRect.height();
			//图表实际高度大于屏幕
			if (isScrolled) {
				height2 = realHeight;
			}
			width2 = realWidth;
		}

		@Override
		protected void onDraw(android.graphics.Canvas canvas) {
			super.onDraw(canvas);
			// Scrolling works by passing offsets that are 0 or negative as the drawing origin.
			mChart.draw(canvas, left2, top2, width2, height2, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int action = event.getAction();
			float newX = event.getX();
			float newY = event.getY();
			if (action == MotionEvent.ACTION_MOVE) {
				if (oldX < 0 && oldY < 0) {
					return true;
				}
				dx = newX - oldX;
				// A drag is accepted only while left2 stays strictly between width - realWidth - 5
				// and 5. For example, width 480 and realWidth 800 allow offsets from -324 to 4.
				// Otherwise left2 snaps to 0 when dragging right or to the right edge when
				// dragging left. oldX only advances on an accepted drag.
				if (left2 + (int)dx < 5 && left2 + (int)dx > width - realWidth - 5) {
					left2 = left2 + (int)dx;
					oldX = newX;
				}
				else if (dx >= 0) {
					left2 = 0;
				}// 滚动到最右侧
				else {
					left2 = width - realWidth;
				}
				dy = newY - oldY;
				// When realHeight is not larger than height, this range is empty, so top2 always
				// snaps to 0 or to height - realHeight.
				if (top2 + (int)dy < 0 && top2 + (int)dy > height - realHeight) { // 图表实际高度大于屏幕
					top2 = top2 + (int)dy;
					oldY = newY;
				}
				else if (dy >= 0) { // 滚动到最上侧
					top2 = 0;
				}
				else { // 滚动到最下侧
					top2 = height - realHeight;
				}
				repaint();
				return true;
			}
			// 点击后绘制小矩形	绘制弹窗
			else if (action == MotionEvent.ACTION_DOWN) {
				// Clears the previous press record before the redraw, so draw can record a new
				// pressed bar.
				recordj = -1;
				recHeight = 0;
				oldX = event.getX();
				oldY = event.getY();
				moursedownX = (int)oldX;
				moursedownY = (int)oldY;
				setIsClick(1);	//设置点击状态为点击过
				repaint();
				return true;
			}
			// 抬起重置
			else if (action == MotionEvent.ACTION_UP) {
				mourseupX = (int)newX;
				mourseupY = (int)newY;
				// A release within 8 px of the press on both axes counts as a tap (2); anything
				// else counts as a drag (-1). The redraw then shows the pop-up or clears the
				// highlight.
				if (moursedownX >= mourseupX - 8 && moursedownX <= mourseupX + 8 && moursedownY >= mourseupY - 8 && moursedownY <= mourseupY + 8 ) {
					setIsClick(2);	//设置点击状态为点击过,且没有拖拽过
				}else {
					setIsClick(-1);	//设置为拖拽
				}
				repaint();
				return true;
			}
			// Other actions, such as cancel, are left to the default handling.
			return super.onTouchEvent(event);
		}

		/**
		 * 在主线程中重绘视图
		 */
		public void repaint() {
			// Posting to the handler lets repaint be called from any thread while invalidate runs
			// on the handler's thread.
			mHandler.post(new Runnable() {
				public void run() {
					invalidate();
				}
			});
		}

		/**
		 * 设置点击状态
		 * @param isClick_
		 */
		public void setIsClick(int isClick_) {
			// The chart is null only if the constructor was given null; in that case the click
			// state is not stored.
			if (mChart != null) {
				mChart.isClick = isClick_;
			}
		}
	}
}
