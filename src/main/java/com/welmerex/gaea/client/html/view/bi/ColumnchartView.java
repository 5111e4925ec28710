/*
 * Parses a column-chart report element into style settings and a table of text cells, then draws
 * that table as groups of bars on an Android canvas. setParent applies class "A" style defaults
 * from a shared XML file, then reads the element's source, title, data and biconfig children,
 * loads local or inline data, and measures the legend and bar sizes in advance. Remote data
 * arrives later through setImageBody, which parses it and asks for a relayout on the UI thread.
 * getView wraps a ColumnChart in a GraphicalView; each draw computes the plot area, calls
 * getMaxDataNum for the largest value and tallest labels, then draws titles, legend, y-scale, bars
 * and names. Row 0 of the table is read as column headers and later rows as data, prop maps each
 * plotted series to a column index, and maxProptextH, one longer than prop, carries text heights
 * from measuring to drawing.
 */
package com.welmerex.gaea.client.html.view.bi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.PageActivity;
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
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Public fields here are read directly by the inner ColumnChart on every draw, so whatever
 * setParent or setImageBody leaves in them is what gets drawn.
 */
public class ColumnchartView extends View
{
   /**报表内容属性**/
   public int dataType_;//0,无数据类型；1,csv数据类型;2,xml数据类型;3:excel数据类型
   /**
    * Chosen in setParent from the source child: 4 means data loaded from a local file or an inline
    * excel block, 5 a remote URL fetched later, 6 no usable source; the default 0 remains only
    * when no source child exists, and is then turned into an error.
    */
   public int useDataType_;
   /**
    * Holds the source attribute as written; for local files it is replaced by the resolved path,
    * and getHttpUrl passes it through checkUrl.
    */
   public String dataUrl_;
   
   /**
    * Taken from getPage when the view is built.
    */
   public HtmlPage page;
   
   /**
    * Set by getView to the context the Android view was created with.
    */
   public Context con_ = null;
   
   /**
    * Effective style for this chart: it starts from class "A" of the defaults file, is overwritten
    * by the named classes and finally by inline layout and color attributes.
    */
   public class BiconfigReport
   {
	   private String layoutclass = "A";
	   private String colorclass = "A";
	   public LayoutReport lay = null;
	   public ColorReport  col = null;
	   
	   public BiconfigReport()
	   {
		   lay = new LayoutReport();
		   col = new ColorReport();
	   }
   }
   
   /**
    * Layout options kept as strings; proparea is compared against hidden, right, top and bottom,
    * xstyle "excel" switches to table mode, and the three size fields are em strings converted at
    * the end of setParent.
    */
   public class LayoutReport
   {
	   public boolean showtitle = false;
	   public boolean showtitlex = false;
	   public boolean showtitley = false;
	   public String proparea = "";
	   public String xstyle = "label";
	   public String ystyle = "normal";
	   public boolean showaxisy = false;
	   public String columngap = "";
	   public String columnspace = "0";
	   public String columnlabelformat = "";
	   public String columnlabeldirection = "";
	   public String showline = "";
	   public String column = "";
   }
   
   /**
    * Color options as CSS-like strings, turned into ints only when drawing; columncolors is a
    * semicolon-separated list, as the fallback palette in setParent shows.
    */
   public class ColorReport
   {
	   public String backgroundcolor = "";
	   public String backgroundimg = "";
	   public String nameareaCol = "";
	   public String labelcolor = "";
	   public String popColor = "";
	   public String popBackGroundColor = "";
	   public String columncolors = "";
	   public String lineColor = "";
   }
   
   /**
    * Text and font spec for the top, x-axis and y-axis titles; the FontStyle fields hold the
    * parsed color, weight, size and style used to set up the Paint.
    */
   public class TitleReport
   {
	   public String fontTop = "";
	   public String textTop = "";
	   public String fontX = "";
	   public String textX = "";
	   public String fontY = "";
	   public String textY = "";
	   public FontStyle fstyle = new FontStyle();//top
	   public FontStyle fXstyle = new FontStyle();//x
	   public FontStyle fYstyle = new FontStyle();//y
   }
   
   /**
    * Style classes loaded by getDefaultStyle, keyed by the class attribute exactly as written in
    * the file; setParent looks them up by the upper-cased class name.
    */
   public class Biconfig
   {
	   //Layout对应布局类型
	   HashMap<String, LayoutReport> arrLayMap = new HashMap<String, LayoutReport>(0);
	   //Color对应颜色类型
	   HashMap<String, ColorReport> arrColMap = new HashMap<String, ColorReport>(0);
	   
	   public void init(String src, Context con, String type)
	   {
		   
	   }
   }
   
   /**
    * One table cell as text; numbers are parsed from it only when drawing.
    */
   public class ExcelColReport
   {
	   public String cellItem = "";
   }
   
   /**
    * One table row; cell positions are the column indices used by prop and nameCol.
    */
   public class ExcelRowReport
   {
	   public ArrayList<ExcelColReport> rowItem = new ArrayList<ExcelColReport>(0);
   }
   
   /**
    * Whole data table, filled by parseData or parseHttpData, which only append rows.
    */
   public class ExcelReport
   {
	   private int columnCount = 0;
	   public ArrayList<ExcelRowReport> item = new ArrayList<ExcelRowReport>(0);
	   public int getColumnCount()
	   {
		   return columnCount;
	   }
	   public void setColumnCount(int value)
	   {
		   columnCount = value;
	   }
   }
   
   /**
    * Column references from the data child: nameCol picks the column used for the names under each
    * bar group, and propCol and attachCol are parallel lists with one pair per valid propcol, so
    * equal indexes belong together.
    */
   public class DataReport
   {
	   //查找列
	   public String nameCol = "$A";
	   //绘制列
	   public ArrayList<String> propCol = new ArrayList<String>(0);
	   //附加信息列
	   public ArrayList<String> attachCol = new ArrayList<String>(0);
   }
   
   /**
    * Android view that hands its canvas to an AbstractChart; the drawing rectangle is the one
    * passed in, not the measured view size.
    */
   public class GraphicalView extends android.view.View
   {
	   protected Rect mRect = new Rect();
	   /**
	    * A single Paint reused on every draw; ColumnChart changes its size, skew and bold flag and
	    * resets skew and bold after each title.
	    */
	   private final Paint mPaint = new Paint();
	   private final AbstractChart mChart;
	   
	   public GraphicalView(Context context, AbstractChart chart, Rect rect)
	   {
		   super(context);
		   mChart = chart;
		   mRect = rect;
	   }
	   
	   @Override
	   protected void onDraw(Canvas canvas)
	   {
		   super.onDraw(canvas);
		   // Bounds come from mRect, which getView sets to run from 0,0 to width,height.
		   int top = mRect.top;
		   int left = mRect.left;
		   int width = mRect.width();
		   int height = mRect.height();
		   mChart.draw(canvas, left, top, width, height, mPaint);
	   }
   }
   
   /**
    * Parsed data table; row 0 is read as header names for the legend and the excel table.
    */
   public ExcelReport excel = new ExcelReport();
   /**
    * Title texts and font styles filled from the title child.
    */
   public TitleReport title = new TitleReport();
   public DataReport data = new DataReport();
   /**
    * Merged style, see BiconfigReport.
    */
   public BiconfigReport biconfig = new BiconfigReport();
   
   /**
    * Holds the style classes from the defaults file; created in setPropertiesFromAttributes before
    * setParent fills it.
    */
   public Biconfig bic = null;
   
   /**
    * Shared with the GraphicalView, which keeps this same object as its drawing bounds.
    */
   public Rect rect = new Rect();
   /**
    * width and height start as the screen size minus twice the task bar height and can only shrink
    * through setSize; propareaH and propareaW are the legend's total height and summed entry width
    * measured in setParent.
    */
   public  int width = 0, height = 0, columnTitleHeight = 0, propareaH = 0, propareaW = 0;
   /**
    * Text measuring and drawing helper used by both setParent and draw, so measurements and
    * drawing follow the same rules.
    */
   public Graphic grap = new Graphic();
   //每个属性名至少占用的高度
   public int minHeight = 30;
   /**
    * The Android view returned by getView.
    */
   public GraphicalView mView = null;
   /**
    * The single excel child of an inline source element, or null.
    */
   public Element pDataEle_ = null;
   //属性区与绘图区域之间的间隙
   public int propAreaSpace = 10;
   //绘制区域Y轴上标记文字最大宽度
   public int maxTextWidth = 0;
   //绘制属性存放属性下标
   public int[] prop = null;
   //绘制属性名最大占用高度
   public int[] maxProptextH = new int[1];
   
   /**
    * Set when the source URL starts with http and exposed through isHttpFile; the data must then
    * be fetched and handed to setImageBody.
    */
   private boolean isHttpFile = false;
   //任何情况下出现的异常
   private boolean isErr = false;
   
   //最大数据值
   public double MaxDataNum_ = 0;
   //每一个数量单位对应的高度
   public int lineHeight_ = 0;
	
   //数据量柱状图柱子之前的间隔
   public int columngap = 0;
   /**
    * Pixel gap between neighbouring bars inside one group; columngap above is the gap before each
    * group and column the bar width, all resolved at the end of setParent.
    */
   public int columnspace = 0;
   //每个柱子的宽度
   public int column = 0;
   
   /**
    * Width of one group of bars including its leading gap; it is also the wrap width when
    * measuring value and name text.
    */
   public int cellTextWidth = 0;
   
   //考虑是否横向滚动
   public boolean isScrolled = false;
   //实际要绘制的图形的宽度
   public int realWidth = 0;
   /**
    * realWidth and realHeight hold the content size found by the last draw; realWidth is never
    * below the screen width.
    */
   public int realHeight = 0;
   
   /**
    * Filled with the top activity the first time setImageBody needs it.
    */
   private Context mContext;
	
	public ColumnchartView(Element elem)
	{
		// The base constructor runs first so getPage has an element to work from.
		super(elem);
		setPropertiesFromAttributes();
	}

	/**
	 * Sets only starting values and reads no element attributes: a screen-based size, a fresh
	 * Biconfig, maxTextWidth, and lineHeight_ as twice the normal font size.
	 */
	private void setPropertiesFromAttributes()
	{
		page = getPage();
		bic = new Biconfig();
		width = Global.screenWidth_;
		// The doubled task bar height goes through Utils.getAnScreenHeightNum before it is
		// subtracted from the screen height.
		height = Global.screenHeight_ - Utils.getAnScreenHeightNum(Global.getGlobal().taskBarHeight_*2);
		Paint p = new Paint();
		p.setTextSize(Font.FONT_NORMAL);
		// Label width budget for the y-axis title and the right legend: the pixel width of a
		// four-character sample string at normal size, plus 4.
		maxTextWidth = grap.getFontWidth("示例文字", p) + 4;
		//与一个单位高度对应的最小值
		lineHeight_ = Font.FONT_NORMAL*2;
	}
	
	/**
	 * Does all parsing once the element is attached; order matters because class "A" defaults must
	 * be in place before the biconfig child overrides them, and data must be loaded before legend
	 * names can be read from row 0.
	 */
	@Override
	public void setParent(View parent) 
	{
		super.setParent(parent);
		//首先，获取配置信息，包括样式
		String path = "/sys/biconfig.xml";
		// Fills bic and copies class "A" into biconfig.
		getDefaultStyle(path);
		//第一次处理错误信息
		Element Root = pElement_;
		// With no children nothing below runs, so prop stays null and draw skips the legend, scale
		// labels width logic and bars.
		int cnt = Root.getElementCount();
		if(cnt>0)
		{
			int i;
			for(i = 0; i < cnt; i++)
			{
				Element el = Root.getElement(i);
				if(el!=null)
				{
					String name = el.getName();
					// Sets dataType_ from the type attribute: csv gives 1, xml 2, and anything
					// else, including an empty value, 3 for an inline excel block.
					if(name.equalsIgnoreCase("source"))//数据源设置信息
					{
						AttributeSet set = el.getAttributes();
						String type = set.getAttribute_Str(HtmlConst.attrIdToName(204), "");
						if(type.equalsIgnoreCase("csv"))
						{
							dataType_ = 1;
						}
						else if(type.equalsIgnoreCase("xml"))
						{
							dataType_ = 2;
						}
						else
						{
							// Inline data is accepted only when the source has exactly one child
							// and that child is named excel; otherwise dataType_ falls back to 0.
							dataType_ = 3;
							//判断有没有excel
							int n = el.getElementCount();
							if(n == 1)
							{
								pDataEle_ = el.getElement(0);
								// getName can fail on an unusual child, so any exception is
								// handled like a wrong name.
								try 
								{
									if(!pDataEle_.getName().equalsIgnoreCase("excel"))
									{
										pDataEle_ = null;
										dataType_ = 0;
									}
								} 
								catch (Exception e) 
								{
									pDataEle_ = null;
									dataType_ = 0;
								}
							}
							else
							{
								pDataEle_ = null;
								dataType_ = 0;
							}
						}
						
						String src = set.getAttribute_Str(HtmlConst.attrIdToName(253), "");
						dataUrl_ = src;
						// An http source wins over the type: useDataType_ becomes 5 and loading
						// waits for setImageBody.
						if((src.length()>0)&&(src.startsWith("http")))//去网络上拿数据
						{
							useDataType_ = 5;
							isHttpFile = true;
						}
						else if(dataType_ == 3)//数据在源代码里
						{
							// Inline data with an excel block is loaded later like a local file;
							// without it useDataType_ is 6 but isErr is not set here.
							if(pDataEle_!=null)
							{
								useDataType_ = 4;
							}
							else
							{
								useDataType_ = 6;
							}
						}
						else//去本地拿数据
						{
							// Reached for csv, xml and dataType_ 0; a non-empty src is resolved to
							// a local path that must exist, otherwise useDataType_ becomes 6 and
							// isErr is set.
							if(dataUrl_.length()>0)
							{
								useDataType_ = 4;
								dataUrl_ = getUrlPath(dataUrl_);
								if(!(new File(dataUrl_).exists()))
								{
									useDataType_ = 6;
									isErr = true;
								}
							}
							else
							{
								useDataType_ = 6;
								isErr = true;
							}
						}
					}
					else if(name.equalsIgnoreCase("title"))//标题设置信息
					{
						// Each title child may be titletop, titlex or titley; its first child
						// carries the text and its own attributes the font spec, and a transparent
						// color is replaced by black.
						int titleCount = el.getElementCount();
						Element elm = null;
						for(int j=0; j<titleCount; j++)
						{
							elm = el.getElement(j);
							String titlename = elm.getName();
							if("titletop".equalsIgnoreCase(titlename))
							{
								// getElement(0) may return null, which leaves the text empty while
								// the font is still read.
								Element EleTitletop = elm.getElement(0);
								if(EleTitletop!=null)
								{
									AttributeSet set = EleTitletop.getAttributes();
									title.textTop = set.getAttribute_Str(HtmlConst.attrIdToName(201), "");
								}
								AttributeSet set = elm.getAttributes();
								String topfont = set.getAttribute_Str(HtmlConst.attrIdToName(238), "");
								title.fontTop = topfont;
								FontStyle fs = FontStyle.getFontStyle(topfont);
								//标题的颜色默认为黑色
								if("TRANSPARENT".equalsIgnoreCase(fs.color))
									title.fstyle.color = "black";
								else
									title.fstyle.color = fs.color;
								title.fstyle.font_weight = fs.font_weight;
								title.fstyle.font_size = fs.font_size;
								title.fstyle.font_style = fs.font_style;
								// A throwaway Paint set up like the draw-time title paint, so
								// columnTitleHeight matches what draw renders.
								Paint paint = new Paint();
								paint.setColor(CSSUtil.parseColor(title.fstyle.color, Color.BLACK, true));
								// A negative skew of 0.25 gives slanted text for an italic style,
								// and fake bold stands in for a bold weight; draw applies the same
								// pair.
								if(FontStyle.convertStyle(title.fstyle.font_style))
									paint.setTextSkewX(-0.25f);
								if(FontStyle.convertWeight(title.fstyle.font_weight))
									paint.setFakeBoldText(true);
								int fsize = FontStyle.convertSize(title.fstyle.font_size, Font.FONT_NORMAL);
								paint.setTextSize(fsize);
								// Only the top title height is stored here; draw measures the x
								// title height itself.
								columnTitleHeight = Graphic.getSingleHeight(fsize, title.textTop, paint);
								paint.setTextSkewX(0f);
								paint.setFakeBoldText(false);
							}
							else if("titlex".equalsIgnoreCase(titlename))
							{
								// Same pattern as titletop, but no height is stored.
								Element EleTitlex = elm.getElement(0);
								if(EleTitlex!=null)
								{
									AttributeSet set = EleTitlex.getAttributes();
									title.textX = set.getAttribute_Str(HtmlConst.attrIdToName(201), "");
								}
								AttributeSet set = elm.getAttributes();
								String xfont = set.getAttribute_Str(HtmlConst.attrIdToName(238), "");
								title.fontX = xfont;
								FontStyle fs = FontStyle.getFontStyle(xfont);
								if("TRANSPARENT".equalsIgnoreCase(fs.color))
									title.fXstyle.color = "black";
								else
									title.fXstyle.color = fs.color;
								title.fXstyle.font_weight = fs.font_weight;
								title.fXstyle.font_size = fs.font_size;
								title.fXstyle.font_style = fs.font_style;
							}
							else if("titley".equalsIgnoreCase(titlename))
							{
								Element EleTitley = elm.getElement(0);
								if(EleTitley!=null)
								{
									AttributeSet set = EleTitley.getAttributes();
									title.textY = set.getAttribute_Str(HtmlConst.attrIdToName(201), "");
								}
								AttributeSet set = elm.getAttributes();
								String yfont = set.getAttribute_Str(HtmlConst.attrIdToName(238), "");
								title.fontY = yfont;
								FontStyle fs = FontStyle.getFontStyle(yfont);
								if("TRANSPARENT".equalsIgnoreCase(fs.color))
									title.fYstyle.color = "black";
								else
									title.fYstyle.color = fs.color;
								title.fYstyle.font_weight = fs.font_weight;
								title.fYstyle.font_size = fs.font_size;
								title.fYstyle.font_style = fs.font_style;
							}
						}
					}
					else if(name.equalsIgnoreCase("data"))//数据设置信息
					{
						// propcolCount counts every propcol child, valid or not, so a bad entry
						// sets isErr but still avoids the no-propcol error below.
						int dataCount = el.getElementCount();
						Element elm = null;
						int propcolCount = 0;
						for(int j=0; j<dataCount; j++)
						{
							elm = el.getElement(j);
							String dataname = elm.getName();
							if((dataname!=null)&&(dataname.equalsIgnoreCase("namecol")))
							{
								Element namecolChild = elm.getElement(0);
								if(namecolChild!=null)
								{
									AttributeSet set = namecolChild.getAttributes();
									String nameCol = set.getAttribute_Str(HtmlConst.attrIdToName(201), "");
									data.nameCol = nameCol;
								}
							}
							else if((dataname!=null)&&(dataname.equalsIgnoreCase("propcol")))
							{
								propcolCount++;
								Element namecolChild = elm.getElement(0);
								if(namecolChild!=null)
								{
									AttributeSet set = namecolChild.getAttributes();
									String value = set.getAttribute_Str(HtmlConst.attrIdToName(201), "");
									// A value must start with $; anything else, or a propcol
									// without a child, sets isErr and adds nothing, which keeps
									// propCol and attachCol the same length.
									if((value==null)||(value.length()==0)||!(value.startsWith("$")))
									{
										isErr = true;
									}
									else
									{
										// The attach column is read from the propcol element
										// itself, not its child, and stored at the same index as
										// the value.
										AttributeSet set2 = elm.getAttributes();
										String attachCol = set2.getAttribute_Str(HtmlConst.attrIdToName(526), "");
										data.propCol.add(value);
										data.attachCol.add(attachCol);
									}
								}
								else
								{
									isErr = true;
								}
							}
						}
						if(propcolCount == 0)
						{
							isErr = true;
						}
					}
					else if(name.equalsIgnoreCase("biconfig"))//风格设置信息
					{
						// The class names are stored as written and upper-cased for lookup; an
						// unknown class leaves the current values untouched.
						AttributeSet set = el.getAttributes();
						String layoutClass = set.getAttribute_Str(HtmlConst.attrIdToName(500), "");
						String colorClass = set.getAttribute_Str(HtmlConst.attrIdToName(501), "");
						biconfig.layoutclass = layoutClass;
						biconfig.colorclass = colorClass;
						String layoutclass = biconfig.layoutclass.toUpperCase();
						String colorclass = biconfig.colorclass.toUpperCase();
						// The named layout class is copied field by field over the class "A"
						// values.
						LayoutReport lay = bic.arrLayMap.get(layoutclass);
						if(lay!=null)
						{
							biconfig.lay.showtitle = lay.showtitle;
							biconfig.lay.showtitlex = lay.showtitlex;
							biconfig.lay.showtitley = lay.showtitley;
							biconfig.lay.proparea = lay.proparea;
							biconfig.lay.xstyle = lay.xstyle; 
							biconfig.lay.ystyle = lay.ystyle;
							biconfig.lay.showaxisy = lay.showaxisy; 
							biconfig.lay.columngap = lay.columngap; 
							biconfig.lay.columnlabelformat = lay.columnlabelformat;
							biconfig.lay.columnlabeldirection = lay.columnlabeldirection;
							biconfig.lay.showline = lay.showline;
							biconfig.lay.column = lay.column;
						}
						ColorReport col = bic.arrColMap.get(colorclass);
						if(col!=null)
						{
							biconfig.col.backgroundcolor = col.backgroundcolor;
							biconfig.col.backgroundimg = col.backgroundimg;
							biconfig.col.nameareaCol = col.nameareaCol;
							biconfig.col.labelcolor = col.labelcolor;
							biconfig.col.popColor = col.popColor;
							biconfig.col.popBackGroundColor = col.popBackGroundColor;
							biconfig.col.columncolors = col.columncolors;
							biconfig.col.lineColor = col.lineColor;
						}
						//获取子节点信息
						int Count = el.getElementCount();
						// Inline layout and color children come last so they override the named
						// classes; an empty attribute keeps the earlier value.
						for(int j=0; j<Count; j++)
						{
							Element elm = el.getElement(j);
							if(elm!=null)
							{
								String elmname = elm.getName();
								if("layout".equalsIgnoreCase(elmname))
								{
									AttributeSet freeLayoutStyle = elm.getAttributes();
									String showtitle = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(502), "");
									String showtitlex = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(511), "");
									String showtitley = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(512), "");
									String proparea = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(513), "");
									String xstyle = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(514), ""); 
									String ystyle = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(527), ""); 
									String showaxisy = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(515), ""); 
									String columngap = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(516), "");
									String columnspace = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(523), "");
									String columnlabelformat = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(517), "");
									String columnlabeldirection = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(525), "");
									String showline = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(518), "");
									String column = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(521), "");
									// Only the word true, in any case, turns a flag on; any other
									// non-empty text turns it off.
									if((showtitle!=null)&&(showtitle.length()>0))
										biconfig.lay.showtitle = "true".equalsIgnoreCase(showtitle) ? true : false;
									if((showtitlex!=null)&&(showtitlex.length()>0))
										biconfig.lay.showtitlex = "true".equalsIgnoreCase(showtitlex) ? true : false;
									if((showtitley!=null)&&(showtitley.length()>0))
										biconfig.lay.showtitley = "true".equalsIgnoreCase(showtitley) ? true : false;
									if((proparea!=null)&&(proparea.length()>0))
									{
										// left, or a value the CSSUtil check rejects, is stored as
										// hidden, which removes the legend.
										if("left".equalsIgnoreCase(proparea)||(!CSSUtil.isNameareaError(proparea)))
										{
											biconfig.lay.proparea = "hidden";
										}
										else
										{
											biconfig.lay.proparea = proparea;
										}
									}
									if((xstyle!=null)&&(xstyle.length()>0))
									{
										// For these CSSUtil checks a true result keeps the given
										// value and false stores a default: label, normal, empty,
										// x or false.
										if(CSSUtil.isXstyleError(xstyle))
										{
											biconfig.lay.xstyle = xstyle; 
										}
										else
										{
											biconfig.lay.xstyle = "label";
										}
									}
									if((ystyle!=null)&&(ystyle.length()>0))
									{
										if(CSSUtil.isYstyleError(ystyle))
										{
											biconfig.lay.ystyle = ystyle; 
										}
										else
										{
											biconfig.lay.ystyle = "normal";
										}
									}
									if((showaxisy!=null)&&(showaxisy.length()>0))
										biconfig.lay.showaxisy = "true".equalsIgnoreCase(showaxisy) ? true : false; 
									// Size values are taken only when they end in em; anything
									// else is ignored and the class value stays.
									if((columngap!=null)&&(columngap.endsWith("em")))
										biconfig.lay.columngap = columngap;
									if((columnspace!=null)&&(columnspace.endsWith("em")))
										biconfig.lay.columnspace = columnspace;
									if((columnlabelformat!=null)&&(columnlabelformat.length()>0))
									{
										if(CSSUtil.isLabelFormatError(columnlabelformat))
										{
											biconfig.lay.columnlabelformat = columnlabelformat; 
										}
										else
										{
											biconfig.lay.columnlabelformat = "";
										}
									}
									if((columnlabeldirection!=null)&&(columnlabeldirection.length()>0))
									{
										if(CSSUtil.isLabelDirectionError(columnlabeldirection))
										{
											biconfig.lay.columnlabeldirection = columnlabeldirection; 
										}
										else
										{
											biconfig.lay.columnlabeldirection = "x";
										}
									}
									if(((showline!=null))&&(showline.length()>0))
									{
										if(CSSUtil.isShowTitleError(showline))
										{
											biconfig.lay.showline = showline; 
										}
										else
										{
											biconfig.lay.showline = "false";
										}
									}
									if((column!=null)&&(column.endsWith("em")))
										biconfig.lay.column = column;
								}
								else if("color".equalsIgnoreCase(elmname))
								{
									AttributeSet freeColorStyle = elm.getAttributes();
									String backgroundcol = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(505), "");
									String backgroundimg = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(506), "");
									String namecolStr = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(507), "");
									String lablecol = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(508), "");
									String popColor = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(510), "");
									String popBackGroundColor = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(522), "");
									String Columncolors = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(519), "");
									String lineColor = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(524), "");
									if((backgroundcol!=null)&&(backgroundcol.length()>0))
									{
										// A rejected background color becomes fully transparent.
										if(CSSUtil.parseColorError(backgroundcol))
										{
											biconfig.col.backgroundcolor = backgroundcol;
										}
										else
										{
											biconfig.col.backgroundcolor = "#00000000"; 
										}
									}
									// Any non-empty image path replaces the class image.
									if(!"".equalsIgnoreCase(backgroundimg))
										biconfig.col.backgroundimg = backgroundimg;
									if((namecolStr!=null)&&(namecolStr.length()>0))
									{
										// Name, label and pop colors reject transparent as well as
										// invalid values and fall back to black; the pop
										// background falls back to white.
										if((CSSUtil.parseColorError(namecolStr))&&
												(!"TRANSPARENT".equalsIgnoreCase(namecolStr)))
										{
											biconfig.col.nameareaCol = namecolStr;
										}
										else
										{
											biconfig.col.nameareaCol = "black"; 
										}
									}
									if((lablecol!=null)&&(lablecol.length()>0))
									{
										if((CSSUtil.parseColorError(lablecol))&&
												(!"TRANSPARENT".equalsIgnoreCase(lablecol)))
										{
											biconfig.col.labelcolor = lablecol;
										}
										else
										{
											biconfig.col.labelcolor = "black"; 
										}
									}
									if((popColor!=null)&&(popColor.length()>0))
									{
										if((CSSUtil.parseColorError(popColor))&&
												(!"TRANSPARENT".equalsIgnoreCase(popColor)))
										{
											biconfig.col.popColor = popColor;
										}
										else
										{
											biconfig.col.popColor = "black"; 
										}
									}
									if((popBackGroundColor!=null)&&(popBackGroundColor.length()>0))
									{
										if(CSSUtil.parseColorError(popBackGroundColor))
										{
											biconfig.col.popBackGroundColor = popBackGroundColor;
										}
										else
										{
											biconfig.col.popBackGroundColor = "white"; 
										}
									}
									if((Columncolors!=null)&&(Columncolors.length()>0))
									{
										// A rejected bar palette is replaced by a fixed five-color
										// list; a rejected line color becomes black.
										if(CSSUtil.isSectorColorsError(Columncolors))
										{
											biconfig.col.columncolors = Columncolors;
										}
										else
										{
											biconfig.col.columncolors = "#efddd9;#dfc3c0;#c1a8a4;#b1928f;#a07b73"; 
										}
									}
									if((lineColor!=null)&&(lineColor.length()>0))
									{
										if(CSSUtil.isSectorColorsError(lineColor))
										{
											biconfig.col.lineColor = lineColor;
										}
										else
										{
											biconfig.col.lineColor = "black"; 
										}
									}
								}
							}
						}
					}
				}
			}
			
			// Loading runs only when no error was found; local and inline data are parsed now,
			// while remote data is left for setImageBody.
			if(!isErr)//没有错误，继续处理
			{
				if(useDataType_ == 4)//本地文件
				{
					//解析本地数据
					parseData(dataUrl_);
				}
				else if(useDataType_ == 5)//网络文件,不在此处处理
				{
					isHttpFile = true;
				}
				else if(useDataType_ == 0)//无数据
				{
					// No source child was seen at all, so there is nothing to draw.
					isErr = true;
				}
			}
			// In excel mode the legend is replaced by a table under the chart, so the legend
			// measuring below is skipped.
			boolean xstyle = false;
			if("excel".equalsIgnoreCase(biconfig.lay.xstyle))
			{
				xstyle = true;
			}
			int nameareaw = 0;
			Paint paint_ = new Paint();
			paint_.setTypeface(null);
			paint_.setTextSize(Font.FONT_NORMAL);
			// prop and maxProptextH are rebuilt here, one entry per valid propcol, with an extra
			// final slot in maxProptextH for the name column.
			int propCount = data.propCol.size();
			prop = new int[propCount];
			maxProptextH = new int[propCount+1];
			ArrayList<ExcelRowReport> row = excel.item;
			String[] nameItem = new String[prop.length];
			//确定属性名区域高度，以及属性名所占区域宽度
			for(i = 0; i < prop.length; i++)
			{
				// BiUtil.converToInt turns the $ reference into a column index, with i+2 as its
				// second argument.
				prop[i] = BiUtil.converToInt(data.propCol.get(i), i+2);
				String cell = "";
				// The legend name is the header cell in row 0; if the table is empty or that row
				// is too short the name is empty.
				if((row.size()>0)&&(prop[i]<row.get(0).rowItem.size()))
				{
					cell = row.get(0).rowItem.get(prop[i]).cellItem;
					nameItem[i] = cell;
				}
				else
					nameItem[i] = "";
				int propWidth = width - propAreaSpace;
				// Hidden legend: its height is held at 0 on every pass.
				if(!xstyle&&"hidden".equalsIgnoreCase(biconfig.lay.proparea))
				{
					propareaH = 0;
				}
				else if(!xstyle&&"right".equalsIgnoreCase(biconfig.lay.proparea))
				{
					// Right legend: entries stack vertically, each as tall as its wrapped text but
					// at least minHeight, plus 5 px spacing; text heights 20, 40 and 25 give 35 +
					// 45 + 35 = 115.
					int fh = grap.MeasureTextHeight(nameItem[i], paint_, maxTextWidth, true, 2).height_;
					if(fh<minHeight)
					{
						fh = minHeight;
					}
					propareaH += fh+5;
				}
				else if(!xstyle&&(("top".equalsIgnoreCase(biconfig.lay.proparea))||("bottom".equalsIgnoreCase(biconfig.lay.proparea))))
				{
					// Top or bottom legend: entries flow in rows propWidth wide, each 25 px wider
					// than its text for the swatch and spacing; propareaW sums all entries for
					// centering in draw.
					int fw = grap.getFontWidth(nameItem[i], paint_)+20+5;
					propareaW += fw;
					if(fw>propWidth)
					{
						// An entry wider than a whole row takes whole rows of its own, rounded up:
						// width 1000 in a 470 px row gives 2.13, so 3 rows or 90 px.
						float shang = (float)fw/(float)propWidth;
						if(shang > (int)shang)
						{
							propareaH += (((int)shang)+1) * minHeight;
						}
						else
						{
							propareaH += ((int)shang) * minHeight;
						}
					}
					else if(nameareaw+fw>propWidth)
					{
						// Wrapping: with entries of 200, 200 and 150 px in a 470 px row, the third
						// overflows at 550, adds one row and starts the new row at 150.
						propareaH += minHeight;
						nameareaw = fw;
					}
					else
					{
						nameareaw += fw;
					}
				}
			}
			// Axis titles without text are switched off even if the style asks for them.
			if((title.textX==null)||(title.textX.length()==0))
			{
				biconfig.lay.showtitlex = false;
			}
			if((title.textY==null)||(title.textY.length()==0))
			{
				biconfig.lay.showtitley = false;
			}
			if(!biconfig.lay.showtitle)
			{
				columnTitleHeight = 0;
			}
			// A top legend always gets at least 10 px above it, even with no chart title.
			if("top".equalsIgnoreCase(biconfig.lay.proparea) && columnTitleHeight <= 10)
			{
				columnTitleHeight = 10;
			}
			if(!xstyle&&(("top".equalsIgnoreCase(biconfig.lay.proparea))||("bottom".equalsIgnoreCase(biconfig.lay.proparea))))
			{
				// The last, partly filled row is counted here, so the wrapping example above ends
				// with a legend height of 60.
				propareaH +=minHeight;
			}
			
			//柱子的属性信息
			columngap = BiUtil.getFontSize(biconfig.lay.columngap, Font.FONT_NORMAL+3, false);
			// columngap is taken from the em string with Font.FONT_NORMAL+3 as base; if that gives
			// nothing positive, 1em is used instead.
			if(columngap<=0)
			{
				columngap = BiUtil.getFontSize("1em", Font.FONT_NORMAL+3, false);
			}
			columnspace = BiUtil.getFontSize(biconfig.lay.columnspace, 0, false);
			// columnspace falls back to 0em when its string gives no positive value.
			if(columnspace<=0)
			{
				columnspace = BiUtil.getFontSize("0em", 0, false);
			}
			// Bar width uses the same base; the group width below is column*n + columnspace*(n-1)
			// + columngap, so 3 bars of 20 px, 2 px apart, after an 18 px gap give 82 px.
			column = BiUtil.getFontSize(biconfig.lay.column, Font.FONT_NORMAL+3, true);
			//一个单元格里柱子字的总宽度
			cellTextWidth = column * propCount + columnspace * (propCount-1) + columngap * 1;
		}
	}
	   
	/**
	 * Parses fetched data text into excel rows with the same rules parseData uses for xml and csv;
	 * inline data never comes this way.
	 */
	private void parseHttpData(String cellData)
	{
		// Any body containing <html is handled as a failed fetch and nothing is parsed.
		if(cellData.indexOf("<html")>=0)
		{
			isErr =true;
		}
		else if(dataType_ == 2)//XML
		{
			DomElement Root = DomParser.parseXmlText(cellData);
			if(Root!=null)
			{
				// Each row element becomes a table row and the text of each cell child one cell; a
				// row without cell children is skipped.
				ArrayList<DomElement> datas = Root.selectChildNodes("row");
				if(datas!=null)
				{
					ArrayList<DomElement> values = null;
					DomElement data = null;
					DomElement index = null;
					for(int i = 0; i < datas.size(); i++)
					{
						 data = datas.get(i);
						 values = data.selectChildNodes("cell");
						 if(values!=null)
						 {
							 ExcelRowReport row = new ExcelRowReport();
							 ArrayList<ExcelColReport> r = new ArrayList<ExcelColReport>(0);
							 String value ;
							 ExcelColReport c ;
							 for(int j = 0; j < values.size(); j++)
							 {
								 index =  values.get(j);
								 value = index.getText();
								 c = new ExcelColReport();
								 c.cellItem = value;
								 r.add(c);
							 }
							 row.rowItem = r;
							 excel.item.add(row);
						 }
					}
				}
				// Released once all rows are copied into excel.item.
				Root.release();
			}
			else
			{
				isErr =true;
			}
		}
		else if(dataType_ == 1)//CSV
		{
			// Lines end with LF or CRLF; empty lines are skipped, so blank lines never become
			// rows.
			String[] lines = cellData.split("\n|\r\n");
			if(lines!=null)
			{
				int i, Count = lines.length;
				for(i=0; i < Count; i++)
				{
					String line = lines[i];
					if((line!=null)&&(line.length()!=0))
					{
						ExcelRowReport row = new ExcelRowReport();
						ArrayList<ExcelColReport> r = new ArrayList<ExcelColReport>(0);
						// Plain comma split with no quoting; String.split drops trailing empty
						// fields, so "a,b,," gives two cells.
						String[] items = line.split("\\,");
						int j, itemCount = items.length;
						for(j = 0; j < itemCount; j++)
						{
							ExcelColReport c = new ExcelColReport();
							c.cellItem = items[j];
							r.add(c);
						}
						row.rowItem = r;
						excel.item.add(row);
					}
				}
			}
			else
			{
				isErr = true;
			}
		}
	}
	   
	/**
	 * Loads local or inline data into excel.item; dataType_ 0 matches no branch and loads nothing.
	 */
	private void parseData(String filepath)
	{
		if(dataType_ == 2)//XML文档
		{
			Context context = AppActivityManager.getTopActivity();
			// The XML file is opened with the top activity as context.
			DomElement Root = DomParser.parseXmlFile(filepath, context);
			if(Root!=null)
			{
				ArrayList<DomElement> datas = Root.selectChildNodes("row");
				if(datas!=null)
				{
					ArrayList<DomElement> values = null;
					DomElement data = null;
					DomElement index = null;
					for(int i = 0; i < datas.size(); i++)
					{
						 data = datas.get(i);
						 values = data.selectChildNodes("cell");
						 if(values!=null)
						 {
							 ExcelRowReport row = new ExcelRowReport();
							 ArrayList<ExcelColReport> r = new ArrayList<ExcelColReport>(0);
							 String value ;
							 ExcelColReport c ;
							 for(int j = 0; j < values.size(); j++)
							 {
								 index =  values.get(j);
								 value = index.getText();
								 c = new ExcelColReport();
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
		else if(dataType_ == 1)//csv文档
		{
			// An empty path means there is nothing to read.
			if((filepath==null)||(filepath.length()==0))
				return;
			Context context = AppActivityManager.getTopActivity();
			byte[] csv = FileUtil.readFileBytes(filepath, context);
			String contents;
			try
			{
				// If the read returns null, the String constructor throws, which is caught and
				// ends loading with no rows.
				contents = new String(csv, "UTF-8");
			}
			catch(Exception e)
			{
				return;
			}
			// Same line and comma rules as parseHttpData.
			String[] lines = contents.split("\n|\r\n");
			if(lines!=null)
			{
				for(int i = 0; i < lines.length; i++)
				{
					String line = lines[i];
					if((line!=null)&&(line.length()!=0))
					{
						ExcelRowReport row = new ExcelRowReport();
						ArrayList<ExcelColReport> r = new ArrayList<ExcelColReport>(0);
						String[] items = line.split("\\,");
						int j, itemCount = items.length;
						for(j = 0; j < itemCount; j++)
						{
							ExcelColReport c = new ExcelColReport();
							c.cellItem = items[j];
							r.add(c);
						}
						row.rowItem = r;
						excel.item.add(row);
					}
				}
			}
		}
		else if(dataType_ == 3)//源文件
		{
			if(pDataEle_!=null)
			{
				// Each child of the excel element is a row and each grandchild a cell; a cell's
				// value comes from an attribute on its first child, and a missing child gives an
				// empty cell so column positions stay aligned.
				int cnt = pDataEle_.getElementCount();
				Element el, cellElm, valueElm;
				for(int i = 0; i < cnt; i++)
				{
					// Rows are created before the null check but added only for existing children.
					ExcelRowReport row = new ExcelRowReport();
					el = pDataEle_.getElement(i);
					if(el!=null)
					{
						ArrayList<ExcelColReport> r = new ArrayList<ExcelColReport>(0);
						for(int j=0; j<el.getElementCount(); j++)
						{
							cellElm = el.getElement(j);
							valueElm = cellElm.getElement(0);
							String value = "";
							if(valueElm!=null)
							{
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
	 * Reads the shared style file, registers every column-chart layout and color class under its
	 * class attribute, then copies class "A" into biconfig as the starting style; a missing file
	 * leaves the field defaults.
	 */
	private void getDefaultStyle(String filepath)
	{
		Context context = AppActivityManager.getTopActivity();
		DomElement Root = DomParser.parseXmlFile(filepath, context);
		if(Root!=null)
		{
			//获取布局数组
			ArrayList<DomElement> list;
			DomElement DomLayoutClass = Root.selectChildNode("layoutclasses");
			if(DomLayoutClass!=null)
			{
				DomElement DomPieChartLayout = DomLayoutClass.selectChildNode("columnchart");
				if(DomPieChartLayout!=null)
				{
					// Each attribute is stored as read; flags become true only for the word true.
					list = DomPieChartLayout.selectChildNodes("layout");
					if(list!=null)
					{
						for(int i=0; i<list.size(); i++)
						{
							DomElement DomLayout = list.get(i);
							String Class = DomLayout.getAttribute("class");
							String showtitle = DomLayout.getAttribute("showtitle");
							String showtitlex = DomLayout.getAttribute("showtitlex");
							String showtitley = DomLayout.getAttribute("showtitley");
							String proparea = DomLayout.getAttribute("proparea");
							String xstyle = DomLayout.getAttribute("xstyle");
							String ystyle = DomLayout.getAttribute("ystyle");
							String showaxisy = DomLayout.getAttribute("showaxisy");
							String columngap = DomLayout.getAttribute("columngap");
							String columnspace = DomLayout.getAttribute("columnspace");
							String columnlabelformat = DomLayout.getAttribute("columnlabelformat");
							String columnlabeldirection = DomLayout.getAttribute("columnlabeldirection");
							String showline = DomLayout.getAttribute("showline");
							// The bar width comes from an attribute named columnwidth, unlike the
							// other fields whose attribute names match.
							String column = DomLayout.getAttribute("columnwidth");
							LayoutReport lay = new LayoutReport();
							lay.showtitle = "true".equalsIgnoreCase(showtitle) ? true : false;
							lay.showtitlex = "true".equalsIgnoreCase(showtitlex) ? true : false;
							lay.showtitley = "true".equalsIgnoreCase(showtitley) ? true : false;
							lay.proparea = proparea;
							lay.xstyle = xstyle; 
							lay.ystyle = ystyle; 
							lay.showaxisy = "true".equalsIgnoreCase(showaxisy) ? true : false; 
							lay.columngap = columngap;
							lay.columnspace = columnspace;
							lay.columnlabelformat = columnlabelformat;
							lay.columnlabeldirection = columnlabeldirection;
							lay.showline = showline;
							lay.column = column;
							// A repeated class name replaces the earlier entry.
							bic.arrLayMap.put(Class, lay);
						}
					}
				}
			}
			// Class "A" is the starting style, kept when the element names no class.
			LayoutReport lay = bic.arrLayMap.get("A");
			if(lay!=null)
			{
				biconfig.lay.showtitle = lay.showtitle;
				biconfig.lay.showtitlex = lay.showtitlex;
				biconfig.lay.showtitley = lay.showtitley;
				biconfig.lay.proparea = lay.proparea;
				biconfig.lay.xstyle = lay.xstyle; 
				biconfig.lay.ystyle = lay.ystyle;
				biconfig.lay.showaxisy = lay.showaxisy;
				biconfig.lay.columngap = lay.columngap; 
				biconfig.lay.columnlabelformat = lay.columnlabelformat;
				biconfig.lay.columnlabeldirection = lay.columnlabeldirection;
				biconfig.lay.showline = lay.showline;
				biconfig.lay.column = lay.column;
			}
			// Same procedure for the color classes.
			DomElement DomColorClass = Root.selectChildNode("colorclasses");
			if(DomColorClass!=null)
			{
				DomElement DomPieChartColor = DomColorClass.selectChildNode("columnchart");
				if(DomPieChartColor!=null)
				{
					list = DomPieChartColor.selectChildNodes("color");
					if(list!=null)
					{
						for(int i=0; i<list.size(); i++)
						{
							DomElement DomColor = list.get(i);
							String Class = DomColor.getAttribute("class");
							String backgroundcolor = DomColor.getAttribute("backgroundcolor");
							String columnColors = DomColor.getAttribute("columncolors");
							String backgroundimage = DomColor.getAttribute("backgroundimg");
							String nameareaCol = DomColor.getAttribute("namecolor");
							String labelcolor = DomColor.getAttribute("labelcolor");
							String lineColor = DomColor.getAttribute("linecolor");
							String popcolor = DomColor.getAttribute("popcolor");
							String popbackgroundColor = DomColor.getAttribute("popbackcolor");
							ColorReport col = new ColorReport();
							col.backgroundcolor = backgroundcolor;
							col.columncolors = columnColors;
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
			if(col!=null)
			{
				biconfig.col.backgroundcolor = col.backgroundcolor;
				biconfig.col.backgroundimg = col.backgroundimg;
				biconfig.col.nameareaCol = col.nameareaCol;
				biconfig.col.labelcolor = col.labelcolor;
				biconfig.col.popColor = col.popColor;
				biconfig.col.popBackGroundColor = col.popBackGroundColor;
				biconfig.col.columncolors = col.columncolors;
				biconfig.col.lineColor = col.lineColor;
			}
		}
	}

	/**
	 * Only lets the size shrink: with width 480, setSize(320, ...) stores 320 in both width and
	 * size.width_, while 600 or 0 is ignored.
	 */
	@Override
	public void setSize(int width, int height, Context context)
	{
		if((width>0)&&(this.width > width))
		{
			size.width_ = this.width = width;
		}
		if((height>0)&&(this.height > height))
		{
			size.height_ = this.height = height;
		}
	}

	/**
	 * Axis 0 returns the width and axis 1 the height, also copying it into size so draw sees the
	 * same value.
	 */
	@Override
	public int getPreferredSpan(int axis, Context context)
	{
		int ret = 0;
		switch(axis)
		{
			case 0:
				size.width_ = width;
				ret = width;
				break;
			case 1:
				size.height_ = height;
				ret = height;
				break;
			default:
				ret = 0;
				break;		
		}
		return ret;
	}
	
    /**
     * 初始化柱状图View的实例
     * @param context 所依附的上下文
     * @return Column-Chart View实例
     */
	@Override
	public android.view.View getView(final Context context)
	{
		// Builds the Android view; it runs after setParent, since it uses the final width, height
		// and colors.
		con_ = context;
		rect.top = 0;
		rect.left = 0;
		rect.right = width;
		rect.bottom = height;
		// The chart reads this object's fields at draw time, so data added later appears on the
		// next draw.
		AbstractChart mChart = new ColumnChart(context);
		mView = new GraphicalView(context, mChart, rect);
		mView.setId(viewId);
		try
		{
			// A background color is applied only when one was set, with transparent as the parse
			// fallback.
			if(biconfig.col.backgroundcolor.length()>0)
			{
				int bgcolor = CSSUtil.parseColor(biconfig.col.backgroundcolor, Color.TRANSPARENT, true);
				mView.setBackgroundColor(bgcolor);
			}
			String imageSrc ;
			Bitmap mBitmap;
			// The image path is resolved like other URLs before loading.
			imageSrc = this.getUrlPath(biconfig.col.backgroundimg);
			// A path under the app's backslash-style image folder is shortened by a fixed offset
			// and given forward slashes before lookup; other paths go to FileUtil.getBitmap as
			// they are.
			if(imageSrc.startsWith("\\data\\data\\com.welmerex.gaea.client\\files\\image"))
			{
				mBitmap = FileUtil.getBitmap(imageSrc.substring(42).replace('\\', '/'), context);
			}
			else
			{
				mBitmap = FileUtil.getBitmap(imageSrc, context);
			}
			// A found bitmap replaces the background color set above; any failure is printed and
			// leaves the view as it is.
			if(mBitmap!=null)
			{
				BitmapDrawable bmpDraw = new BitmapDrawable(mBitmap);
				mView.setBackgroundDrawable(bmpDraw);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// A tap opens a preview page in the current window: a small XHTML document with a
		// columnchart report marked as preview, with this instance attached as reportView_.
		mView.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(android.view.View v)
			{
				StringBuffer s = new StringBuffer(100);
				s.append("<html>\r\n");
				s.append("<body style=\"background-color:#FFFFFF;margin:0\" >\r\n");
				s.append("<report type=\"columnchart\" ispreview=\"true\">\r\n");
				s.append("</report>\r\n");
				s.append("</body>\r\n");
				s.append("<menubar show=\"false\" />  ");
				s.append("</html>");
				OpenPageEvent event = new OpenPageEvent();
				event.xhtml_ = s.toString();
				event.target_ = 1;
				event.isNewWindow_ = false;
				event.reportType_ = 1;
				event.reportView_ = ColumnchartView.this;
				// Module 0 is taken from the event manager and cast to WinManagerModule, which
				// handles the open-page event.
				WinManagerModule winManager = (WinManagerModule)EventManager.getInstance().getModule((short) 0);
				winManager.handleEvent(event, context);
			}
		});
		return mView;
	}
	
	/**
	 * Draws the whole chart from the outer object's state; its size comes from size.width_ and
	 * size.height_ rather than the width and height arguments.
	 */
	public class ColumnChart extends AbstractChart
	{
		public ColumnChart(Context con)
		{
			
		}
		@Override
		public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint)
		{
			// realChartW and realChartH add up the content size and end in realWidth and
			// realHeight.
			int width_ = size.width_, columnHeight = size.height_, realChartW = 0, realChartH = 0;
			int i, chartX = x, chartY = y;
			// The top title fills a strip columnTitleHeight tall across the full width.
			if(biconfig.lay.showtitle)
			{
				Rect_ clipRect_ = new Rect_();
				clipRect_.X = chartX;
				clipRect_.Y = chartY;
				clipRect_.Width = width_;
				clipRect_.Height = columnTitleHeight;
				int emHeight = Graphic.getSingleHeight(FontStyle.convertSize(title.fstyle.font_size, Font.FONT_NORMAL));
				// As in the other title and legend calls, the text rectangle sits emHeight-3 below
				// the top of its clip rectangle.
				Rect_ rect = new Rect_();
				rect.X = chartX;
				rect.Y = emHeight-3+chartY;
				rect.Width = width_;
				rect.Height = columnTitleHeight;
				int color = CSSUtil.parseColor(title.fstyle.color, Color.BLACK, true);
				
				if(FontStyle.convertStyle(title.fstyle.font_style))
				{
					paint.setTextSkewX(-0.25f);
				}
				if(FontStyle.convertWeight(title.fstyle.font_weight))
				{
					paint.setFakeBoldText(true);
				}
				paint.setTextSize(FontStyle.convertSize(title.fstyle.font_size, Font.FONT_NORMAL));
				grap.DrawString(title.textTop, paint, color, rect, 1, 
						1, true, false, true, canvas, clipRect_);
				// Heights for title, x title, legend and plot are summed into realChartH.
				realChartH += columnTitleHeight;
				
				// The shared Paint is reset so the title style does not leak into later text.
				paint.setTextSkewX(0f);
				paint.setFakeBoldText(false);
			}
			
			//x轴标题的高度
			int xheight = 0;
			boolean xstyle = false;
			if("excel".equalsIgnoreCase(biconfig.lay.xstyle))
			{
				xstyle = true;
			}
			// The x title is drawn in a strip at the bottom; its measured height xheight is later
			// taken from the plot height.
			if(biconfig.lay.showtitlex)
			{
				int fXsize = FontStyle.convertSize(title.fXstyle.font_size, Font.FONT_NORMAL);
				int color = CSSUtil.parseColor(title.fXstyle.color, Color.BLACK, true);
				if(FontStyle.convertStyle(title.fXstyle.font_style))
				{
					paint.setTextSkewX(-0.25f);
				}
				if(FontStyle.convertWeight(title.fXstyle.font_weight))
				{
					paint.setFakeBoldText(true);
				}
				paint.setTextSize(fXsize);
				xheight = Graphic.getSingleHeight(fXsize, title.textX, paint);
				Rect_ clipRect_ = new Rect_();
				clipRect_.X = chartX;
				clipRect_.Y = chartY + columnHeight - xheight ;
				clipRect_.Width = width_;
				clipRect_.Height = xheight;
				int emHeight = Graphic.getSingleHeight(fXsize);
				Rect_ rect = new Rect_();
				rect.X = chartX;
				rect.Y = chartY + columnHeight - xheight + (emHeight-3);
				rect.Width = width_;
				rect.Height = xheight;
				grap.DrawString(title.textX, paint, color, rect, 1, 
						1, true, false, true, canvas, clipRect_);
				realChartH += xheight;
				paint.setTextSkewX(0f);
				paint.setFakeBoldText(false);
			}
			
			//Y轴标题属性名及其裁剪区域
			int maxTextWid = 0;
			// The y title occupies a strip maxTextWidth wide on the left; maxTextWid stays 0
			// without it, so the plot is not shifted.
			if(biconfig.lay.showtitley)
			{
				int fYsize = FontStyle.convertSize(title.fYstyle.font_size, Font.FONT_NORMAL);
				int color = CSSUtil.parseColor(title.fYstyle.color, Color.BLACK, true);
				if(FontStyle.convertStyle(title.fYstyle.font_style))
				{
					paint.setTextSkewX(-0.25f);
				}
				if(FontStyle.convertWeight(title.fYstyle.font_weight))
				{
					paint.setFakeBoldText(true);
				}
				paint.setTextSize(fYsize);
				Rect_ clipRect_ = new Rect_();
				clipRect_.X = chartX;
				clipRect_.Y = chartY ;
				clipRect_.Width = maxTextWidth;
				clipRect_.Height = columnHeight;
				int emHeight = Graphic.getSingleHeight(fYsize);
				Rect_ rect = new Rect_();
				rect.X = chartX;
				rect.Y = emHeight-3+chartY;
				rect.Width = maxTextWidth;
				rect.Height = columnHeight;
				grap.DrawString(title.textY, paint, color, rect, 1, 
						1, false, false, true, canvas, clipRect_);
				maxTextWid = maxTextWidth;
				realChartW += maxTextWidth;
				paint.setTextSkewX(0f);
				paint.setFakeBoldText(false);
			}
			
			//获取标签颜色,名字颜色，与开始颜色，以及大小限制
			int labelColor = CSSUtil.parseColor(biconfig.col.labelcolor, Color.BLACK, true);
			int nameColor = CSSUtil.parseColor(biconfig.col.nameareaCol, Color.BLACK, true);
			int[] columnColor = FontStyle.getSectorColors(biconfig.col.columncolors);
			// Series j uses color j % columnSize, so with five colors a sixth and seventh series
			// reuse the first two.
			int columnSize = columnColor.length;
			
			//先考虑属性区域
			//1,属性区域类型为右侧带标签
			int emHeight;
			ArrayList<ExcelRowReport> row;
			Rect_ clipRect_, rect;
			int propAreaX, propAreaY;
			// Right legend: placed against the right edge and centered vertically using propareaH
			// from setParent.
			if(!xstyle&&"right".equalsIgnoreCase(biconfig.lay.proparea))
			{
				//获取前景色，背景色和字体大小
				paint.setTypeface(null);
				paint.setTextSize(Font.FONT_NORMAL);
				int fh;
				int count;
				emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
				propAreaX = chartX + width_ - propAreaSpace/2 + 2 - (maxTextWidth+20); 
				// With a height of 400 and propareaH 115 the first entry starts 142 px below the
				// top.
				propAreaY = chartY + (columnHeight - propareaH)/2;
				row = excel.item;
				if(prop!=null)
				{
					count = prop.length;
					String[] nameItem = new String[count];
					clipRect_ = new Rect_();
					rect = new Rect_();
					for(i = 0; i < count; i++)
					{
						if((row.size()>0)&&(prop[i]<row.get(0).rowItem.size()))
						{
							nameItem[i] = row.get(0).rowItem.get(prop[i]).cellItem;
						}
						else
						{
							nameItem[i] = "";
						}
						// Measured with the same width, size and flags as in setParent, so the
						// stacking matches the stored height.
						fh = grap.MeasureTextHeight(nameItem[i], paint, maxTextWidth, true, 2).height_;
						
						// The 18 px swatch is centered on the unclamped text height: fh 20 gives
						// an offset of 1.
						grap.FillRectangle(propAreaX, propAreaY+(fh-18)/2, 18, 18, columnColor[i%columnSize], paint, canvas);
						if(fh<minHeight)
						{
							fh = minHeight;
						}
						clipRect_.SetRect(propAreaX+20, propAreaY, maxTextWidth, fh);
						rect.SetRect(propAreaX+20, emHeight-3+propAreaY, maxTextWidth, fh);
						grap.DrawString(nameItem[i], paint, labelColor, rect, 3, 3, 
								false, false, true, canvas, clipRect_);
						// Advances by the clamped height plus 5, the same step used when
						// measuring.
						propAreaY +=fh+5;
					}
				}
			}
			//2,属性区域类型为顶部 或 底部带标签
			else if(!xstyle&&(("top".equalsIgnoreCase(biconfig.lay.proparea))||
					("bottom".equalsIgnoreCase(biconfig.lay.proparea))))
			{
				//获取前景色，背景色和字体大小
				paint.setTypeface(null);
				// Top or bottom legend: repeats the wrapping done in setParent, now drawing each
				// swatch and name.
				paint.setTextSize(Font.FONT_NORMAL);
				int fw;
				int count;
				
				emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
				//一行宽度
				propAreaX = chartX + propAreaSpace/2;
				// Starts below the chart title; a bottom legend is moved to just above the x
				// title.
				propAreaY = chartY + columnTitleHeight;
				int propWidth = width_ - propAreaSpace;
				//占用一行
				if(propareaH==minHeight)
				{
					// When the legend fits in one row it is centered: with propWidth 470 and
					// propareaW 300 it starts 85 px further right.
					propAreaX = propAreaSpace/2 + chartX + (propWidth - propareaW)/2;
				}
				if("bottom".equalsIgnoreCase(biconfig.lay.proparea))
				{
					propAreaY = chartY + (columnHeight - xheight -propareaH);
				}
				row = excel.item;
				if(prop!=null)
				{
					count = prop.length;
					String[] nameItem = new String[count];
					Rect_ clipRect_1 = new Rect_();
					Rect_ rect1 = new Rect_();
					int nameh = 0;
					for(i = 0; i < count; i++)
					{
						if((row.size()>0)&&(prop[i]<row.get(0).rowItem.size()))
						{
							nameItem[i] = row.get(0).rowItem.get(prop[i]).cellItem;
						}
						else
						{
							nameItem[i] = "";
						}
						//获取每个属性名占用宽度
						fw = grap.getFontWidth(nameItem[i], paint)+20+5;
						// An over-wide entry gets a block of whole rows nameh tall; at the start
						// of a row it is drawn in place, otherwise it first moves to a new row.
						if(fw>propWidth)
						{
							float shang = (float)fw/(float)propWidth;
							if(shang > (int)shang)
							{
								nameh += (((int)shang)+1) * minHeight;
							}
							else
							{
								nameh += ((int)shang) * minHeight;
							}
							if(propAreaX==propAreaSpace/2+chartX)
							{
								//位于行首
								clipRect_1.SetRect(propAreaX+20, propAreaY, width_-propAreaSpace, nameh);
								rect1.SetRect(propAreaX+20, emHeight-3+propAreaY, width_-propAreaSpace, nameh);
								grap.FillRectangle(propAreaX, propAreaY, 18, 18, columnColor[i%columnSize], paint, canvas);
								grap.DrawString(nameItem[i], paint, labelColor, rect1, 3, 3, 
										false, false, true, canvas, clipRect_1);
							}
							else
							{
								//另起一行
							propAreaX = chartX + propAreaSpace/2;
							propAreaY +=minHeight;
							clipRect_1.SetRect(propAreaX+20, propAreaY, width_-propAreaSpace, nameh);
							rect1.SetRect(propAreaX+20, emHeight-3+propAreaY, width_-propAreaSpace, nameh);
							grap.FillRectangle(propAreaX, propAreaY, 18, 18, columnColor[i%columnSize], paint, canvas);
							grap.DrawString(nameItem[i], paint, labelColor, rect1, 3, 3, 
									false, false, true, canvas, clipRect_1);
							}
							// After an over-wide entry, y moves past its block.
							propAreaY += nameh;
						}
						else
						{
							//剩余位置不够下一个属性名
							if(propAreaX+fw>width_-propAreaSpace)
							{
								// The next entry does not fit in the rest of this row, so it
								// starts a new row minHeight lower.
								propAreaX = chartX + propAreaSpace/2;
								propAreaY +=minHeight;
								clipRect_1.SetRect(propAreaX+20, propAreaY, fw, minHeight);
								rect1.SetRect(propAreaX+20, emHeight-3+propAreaY, fw, minHeight);
								grap.FillRectangle(propAreaX, propAreaY, 18, 18, columnColor[i%columnSize], paint, canvas);
								grap.DrawString(nameItem[i], paint, labelColor, rect1, 3, 3, 
										false, false, true, canvas, clipRect_1);
							}
							else
							{
								//当前行可以放置
								grap.FillRectangle(propAreaX, propAreaY, 18, 18, columnColor[i%columnSize], paint, canvas);
								// The entry fits, so it is drawn at the current x.
								clipRect_1.SetRect(propAreaX+20, propAreaY, fw, minHeight);
								rect1.SetRect(propAreaX+20, emHeight-3+propAreaY, fw, minHeight);
								grap.DrawString(nameItem[i], paint, labelColor, rect1, 3, 3, 
										false, false, true, canvas, clipRect_1);
							}
							// x advances by the entry width, which includes the swatch and
							// spacing.
							propAreaX +=fw;
						}
					}
				}
			}
			
			//绘制显示的数据量
			int count = 0;
			// Without prop no series are drawn.
			if(prop!=null)
			{
				count = prop.length;
			}

			//根据离屏画布大小及内容，获取最大的值
			paint.setTypeface(null);
			paint.setTextSize(Font.FONT_NORMAL);
			// Must run before the height math below, because it fills maxProptextH, measuring text
			// at the width of one bar group.
			MaxDataNum_ = getMaxDataNum(cellTextWidth, paint);
			int columnX = chartX, columnY = chartY, columnWidth = width_;
			// The plot area is reduced by the y title, the chart title and x title, and by the
			// legend for right, top or bottom; excel mode matches none of these and is adjusted
			// below.
			if(!xstyle&&"hidden".equalsIgnoreCase(biconfig.lay.proparea))
			{
				columnX += maxTextWid;
				columnY += columnTitleHeight;
				columnWidth = width_ - maxTextWid;
				columnHeight = columnHeight -columnTitleHeight - xheight;
			}
			else if(!xstyle&&"right".equalsIgnoreCase(biconfig.lay.proparea))
			{
				columnX += maxTextWid;
				columnY += columnTitleHeight;
				// The right legend also takes half the legend gap plus its entry width from the
				// plot.
				columnWidth = width_ - maxTextWid - (propAreaSpace/2 + (maxTextWidth+20));
				columnHeight = columnHeight -columnTitleHeight - xheight;
				realChartW += propAreaSpace/2 + (maxTextWidth+20);
			}
			else if(!xstyle&&(("top".equalsIgnoreCase(biconfig.lay.proparea))||
					("bottom".equalsIgnoreCase(biconfig.lay.proparea))))
			{
				columnX += maxTextWid;
				columnY += columnTitleHeight;
				// Only a top legend pushes the plot down; a bottom legend just reduces its height.
				if("top".equalsIgnoreCase(biconfig.lay.proparea))
				{
					columnY +=propareaH;
				}
				columnWidth = width_ - maxTextWid;
				columnHeight = columnHeight - columnTitleHeight - xheight -propareaH;
				realChartH +=propareaH;
			}

			//最后一个最大值按照上次所拿到的值,来计算用来画图的高度
			columnHeight -= maxProptextH[count];
			
			// Room is kept under the plot for the row names; in excel mode the chart title, x
			// title and every table row height are also taken off.
			if(xstyle)
			{
				columnHeight = columnHeight - columnTitleHeight - xheight;
				for(int k=0; k<count; k++)
				{
					columnHeight -= maxProptextH[k];
					realChartH += maxProptextH[k];
				}
				realChartH += maxProptextH[count];
			}
			else
			{
				realChartH += maxProptextH[count];
			}
			//绘图区域高度过小时按最小高度计入，并允许滚动
			if(columnHeight<Utils.getScreenHeightNum(200))
			{
				// If the plot is shorter than 200 scaled units, realChartH counts 200 instead and
				// isScrolled is set; columnHeight itself is not enlarged.
				isScrolled = true;
				realChartH += Utils.getScreenHeightNum(200);
			}
			else
			{
				realChartH += columnHeight;
			}

			//最大标记数：columnHeight与刻度单位高度的关系
			//测量文本高度，取其2/3作为顶部留白
			int spaceMark = Graphic.getSingleHeight(Font.FONT_NORMAL, "1800", paint);
			// Two thirds of a text height is kept free at the top so the highest label is not cut.
			spaceMark = spaceMark*2/3;
			// level is the number of grid steps of lineHeight_ that fit: 400 px, a 12 px margin
			// and 32 px steps give 12.
			int level = (columnHeight - spaceMark)/lineHeight_;
			// The maximum is truncated to an int, so 250.7 becomes 250.
			int MaxMark = (int)MaxDataNum_;
			int Mark ;
			// In original mode the step is the integer quotient plus one: 250 over 12 levels gives
			// 21, so the top mark 252 covers the maximum; with no levels the step is the maximum
			// itself.
			if(biconfig.lay.ystyle.equalsIgnoreCase("original"))//原始模式
			{
				if(level!=0)
				{
					Mark = MaxMark/level + 1;
				}
				else
				{
					Mark = MaxMark;
				}
			}
			else
			{
				// Otherwise the maximum and then the step are passed through
				// BiUtil.getLargerInteger whenever BiUtil.isInteger rejects them.
				if(!BiUtil.isInteger(MaxMark))
				{
					MaxMark = BiUtil.getLargerInteger(MaxMark);
				}
				if(level!=0)
				{
					Mark = MaxMark/level;
				}
				else
				{
					Mark = MaxMark;
				}
				
				if(!BiUtil.isInteger(Mark))
				{
					Mark = BiUtil.getLargerInteger(Mark);
				}
			}
			// The top label, Mark times level, is the widest, so its width plus 6 sets the label
			// column.
			String strMarkwid = String.valueOf(Mark*level);
			//Y轴标记对应的宽度,高度，向后移动的距离
			paint.setTypeface(null);
			paint.setTextSize(Font.FONT_NORMAL);
			int markwid = grap.getFontWidth(strMarkwid, paint) + 6 ;
			// markwidbak keeps the label width because excel mode widens markwid to a full group.
			int markwidbak = markwid;
			int markheight = Graphic.getSingleHeight(Font.FONT_NORMAL, strMarkwid, paint);
			
			boolean showaxisy = biconfig.lay.showaxisy;
			// Grid lines are drawn only for the word true; the base line is drawn regardless.
			boolean showline = "true".equalsIgnoreCase(biconfig.lay.showline);
			
			boolean showvalue = false;
			String labformat = biconfig.lay.columnlabelformat;
			// Values are drawn on bars only when the label format contains $VALUE in any case.
			if((labformat!=null)&&(labformat.toUpperCase().indexOf("$VALUE")>=0))
			{
				showvalue = true;
			}
			
			// In excel mode the first table column, one group wide, holds the series names, so the
			// plot starts one group further right.
			if(xstyle)
			{
				if(markwid < cellTextWidth)
				{
					markwid = cellTextWidth;
				}
				columnX = columnX  + maxTextWid + cellTextWidth;
				columnY += columnTitleHeight;
				columnWidth = width_ - maxTextWid - cellTextWidth;
				// Row 0 is headers, so only size()-1 data rows add width, plus half a gap and 2
				// px.
				realChartW = cellTextWidth * (excel.item.size()-1) + realChartW + (columngap/2) + 2;
			}
			else
			{
				// Otherwise the y labels sit left of the plot and the width counts one group per
				// table row.
				columnX += markwid;
				columnWidth -= markwid;
				realChartW += cellTextWidth * excel.item.size();
			}
			realChartW += markwid;
			
			//Y轴刻度文字及横向线，集中画，所以文字及线放在单独的循环里
			int linecolor = CSSUtil.parseColor(biconfig.col.lineColor, Color.BLACK, true);
			clipRect_ = new Rect_();
			rect = new Rect_();
			emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
			// Draws level+1 horizontal positions from the bottom, step i lying i*lineHeight_ above
			// the base and labelled i*Mark.
			for(i = 0; i <= level; i++)
			{
				int pointx = columnX;
				int pointy = columnY + columnHeight - i * lineHeight_;
				if(showline||(i==0))
				{
					grap.DrawLine(pointx, pointy, pointx +columnWidth, pointy, linecolor, paint, canvas, 1);
				}
				// The vertical axis is drawn as one segment per step, so none rises above the top
				// step.
				if((i!=level)&&showaxisy)
				{
					grap.DrawLine(pointx, pointy, pointx, pointy - lineHeight_, linecolor, paint, canvas, 1);
				}
				int numMark = i * Mark;
				//第一项写原点，后面的标记再向上偏移标记高度/2
				if(i==0)
				{
					// The 0 label sits fully above the base line; the others are centered on their
					// line.
					clipRect_.SetRect(pointx-markwidbak, pointy-markheight, markwidbak, markheight);
					rect.SetRect(pointx-markwidbak, pointy-markheight+(emHeight-3), markwidbak, markheight);
				}
				else
				{
					clipRect_.SetRect(pointx-markwidbak, pointy-markheight/2, markwidbak, markheight);
					rect.SetRect(pointx-markwidbak, pointy-markheight/2+(emHeight-3), markwidbak, markheight);
				}
				// After any error the scale numbers are left out.
				if(!isErr)
				{
					grap.DrawString(String.valueOf(numMark), paint, Color.BLACK, rect, 1, 3, 
							true, false, false, canvas, clipRect_);
				}
			}
			
			// Bars: row 0 is skipped as headers; each data row draws one group starting at colx.
			int colx = columnX,  coly = columnY + columnHeight;
			row = excel.item;
			int maxcolWidth = columnWidth;
			Rect_ clipRect1 = new Rect_();
			clipRect1.SetRect(columnX, columnY, maxcolWidth, columnHeight);
			//绘制
			int cellH;
			String text;
			for(i = 1; i < row.size(); i++)
			{
				//每个属性列对应的属性
				int cellx = colx + columngap, celly = coly;
				int j;
				for(j = 0; j < count; j++)
				{
					// A row too short for a series gets no bar, and the following bars of that
					// group move left by one slot.
					if(prop[j]<row.get(i).rowItem.size())
					{
						String cell = row.get(i).rowItem.get(prop[j]).cellItem;
						// Height in pixels is value / Mark * lineHeight_, with 0 passed as the
						// parse default; with Mark 21 and 32 px steps a value of 105 gives 160 px.
						cellH = (int)(Utils.parseToFloat(cell, 0)/Mark*lineHeight_) ;
						//对于繁多的点来说，裁剪画布很简单
						canvas.save();
						// The clip keeps bars taller than the scale inside the plot area; save and
						// restore remove it before the next drawing.
						canvas.clipRect(clipRect1.X, clipRect1.Y, clipRect1.X + clipRect1.Width, clipRect1.Y + clipRect1.Height);
						grap.FillRectangle(cellx, celly-cellH, column, cellH, columnColor[j%columnSize], paint, canvas);
						canvas.restore();
						
						
						//在柱子上显示数值
						if(showvalue)
						{
							// Formats with one decimal and drops a trailing .0, so 12.0 shows as
							// 12 and 12.5 stays.
							DecimalFormat df = new DecimalFormat("0.0");
							String num = df.format(Utils.parseToFloat(row.get(i).rowItem.get(prop[j]).cellItem, 0));
							if(num.lastIndexOf(".0")!=-1)
							{
								num = num.replaceAll("\\.0$", "");
							}
							// The whole format is upper-cased before $VALUE is replaced, so
							// literal text in it appears in upper case: "$value%" with 12 gives
							// "12%".
							String labfor = labformat.toUpperCase().replace("$VALUE", num);
							int labwid = Graphic.getSingleWidth(Font.FONT_NORMAL, labfor) + 4;
							// Centers the label over the bar by shifting it left by half the width
							// difference.
							int labX = (labwid - column)/2;
							Rect_ clipRect2 = new Rect_();
							Rect_ rect2 = new Rect_();
							// Labels are clipped to the space above the bar top.
							clipRect2.SetRect(clipRect1.X, columnY, maxcolWidth, columnHeight -cellH);
							rect2.SetRect(cellx-labX, celly-cellH-3, labwid, emHeight);
							if(biconfig.lay.columnlabeldirection.equalsIgnoreCase("y"))
							{
								canvas.save();
								float rotateX = cellx;
				  				// For direction y the canvas is turned -90 degrees around the
				  				// bar's top-left corner and shifted so the text runs upward from
				  				// the bar top.
				  				canvas.rotate(-90, rotateX, celly-cellH);
				  				canvas.translate(0, (column - (emHeight-3))/2 + (emHeight-3));
				  				rect2.X = cellx;
								grap.DrawString(labfor, paint, labelColor, rect2, 
										0,
									    1, false, false, false, canvas, clipRect2);
								canvas.restore();
							}
							else
							{
								grap.DrawString(labfor, paint, labelColor, rect2, 3, 3, 
									    false, false, true, canvas, clipRect2);
							}
						}
						
						// columnspace is added only between bars, not after the last one.
						cellx += column;
						if(j!=count-1)
						{
							cellx +=columnspace;
						}
					}
				}
				
				//底部名称文字
				Rect_ clipRect2;
				text = "";
				// The name under each group comes from the nameCol column; an index outside the
				// row leaves it empty.
				int nameIndex = BiUtil.converToInt(data.nameCol, 0);
				if((row.get(i).rowItem.size() > 0) && (nameIndex >= 0) && (nameIndex<row.get(i).rowItem.size()))
				{
					text = row.get(i).rowItem.get(nameIndex).cellItem;
				}
				// The first group's name box also covers the leading half gap; later ones start
				// half a gap in.
				if(i==1)
				{
					clipRect_.SetRect(colx, coly,cellTextWidth+columngap/2, maxProptextH[count]);
					rect.SetRect(colx, emHeight-3+coly, cellTextWidth+columngap/2, maxProptextH[count]);
				}
				else
				{
					clipRect_.SetRect(columngap/2+colx, coly, cellTextWidth, maxProptextH[count]);
					rect.SetRect(columngap/2+colx, emHeight-3+coly, cellTextWidth, maxProptextH[count]);
				}
				clipRect2 = new Rect_();
				// All name labels share one clip strip just under the plot, maxProptextH[count]
				// tall.
				clipRect2.SetRect(clipRect1.X, clipRect1.Y + clipRect1.Height, maxcolWidth, maxProptextH[count]);
				grap.DrawString(text, paint, nameColor, rect, 1, 3, 
					    false, false, true, canvas, clipRect2);
				// The next group starts where this group's last bar ended.
				colx = cellx;
			}
			// Excel mode: draws a grid under the chart whose first column lists the series names
			// with swatches and whose other columns list each data row's values.
			if(xstyle)
			{
				int excelx = columnX - markwid;
				int excely = columnY + columnHeight + maxProptextH[count];
				for(i=0; i<row.size(); i++)
				{
					int ex = excelx, ey = excely;
					if(i==0)
					{
						for(int j=0; j<count; j++)
						{
							int fh = 0;
							// Names leave 20 px on the left for the swatch.
							clipRect_.SetRect(ex+20, ey, markwid-20, maxProptextH[j]);
							rect.SetRect(ex+20, emHeight-3+ey,markwid-20, maxProptextH[j]);
							
							if(prop[j]<row.get(i).rowItem.size())
							{
								String cell = row.get(i).rowItem.get(prop[j]).cellItem;
								grap.DrawString(cell, paint, nameColor, rect, 1, 3, 
									    false, false, true, canvas, clipRect_);
								fh = grap.MeasureTextHeight(cell, paint, markwid-20, true, 2).height_ ;
							}
							
							// For text up to 18 px tall the swatch is a square 2 px smaller than
							// fh, centered in the 20 px margin: fh 14 gives 12 px with dx 4;
							// taller text gets an 18 px swatch centered vertically.
							if((fh-18)<=0)
							{
								int dx = (20 - (fh-2))/2;
								grap.FillRectangle(ex + dx, ey+2, fh-2, fh-2, 
										columnColor[j%columnSize], paint, canvas);
							}
							else
							{
								grap.FillRectangle(ex + 1, ey + (fh-18)/2, 18, 18, 
										columnColor[j%columnSize], paint, canvas);
							}
							// A horizontal line above each series row, plus one below the last,
							// forms the table rows.
							grap.DrawLine(ex, ey, ex + columnWidth + markwid, ey, linecolor, paint, canvas, 1);
							ey += maxProptextH[j];
						}
						grap.DrawLine(ex, ey, ex + columnWidth + markwid, ey, linecolor, paint, canvas, 1);
						grap.DrawLine(ex, excely, ex, ey, linecolor, paint, canvas, 1);
					}
					else
					{
						for(int j=0; j<count; j++)
						{
							// The first data column is widened by half a gap, matching the name
							// labels above it.
							if(i==1)
							{
								clipRect_.SetRect(ex, ey, columngap/2 + markwid, maxProptextH[j]);
								rect.SetRect(ex, emHeight-3+ey, columngap/2 + markwid, maxProptextH[j]);
							}
							else
							{
								clipRect_.SetRect(ex, ey,markwid, maxProptextH[j]);
								rect.SetRect(ex, emHeight-3+ey, markwid, maxProptextH[j]);
							}
							
							if(prop[j]<row.get(i).rowItem.size())
							{
								String cell = row.get(i).rowItem.get(prop[j]).cellItem;
								if(prop[j]<row.get(i).rowItem.size())
								{
									grap.DrawString(cell, paint, nameColor, rect, 1, 3, 
										    false, false, true, canvas, clipRect_);
								}
								// y advances only when the cell exists, so a short row draws its
								// later cells higher.
								ey += maxProptextH[j];
							}
						}
					}
					
					// excelx moves by the same widths so the separator after each column lines up.
					if(i==1)
					{
						excelx = excelx + markwid + columngap / 2;
					}
					else
					{
						excelx += markwid;
					}
					grap.DrawLine(excelx, ey, excelx, excely - maxProptextH[count], linecolor, paint, canvas, 1); 
				}
			}
			// The reported width is never below the screen width.
			if(realChartW<Global.screenWidth_)
			{
				realWidth = Global.screenWidth_;
			}
			else
			{
				realWidth = realChartW;
			}
			realHeight = realChartH;
		}
	}
	
	/**
	 * Scans the data rows once for the largest value and, as a side effect, the tallest wrapped
	 * text per series and for the name column, with wid as the wrap width.
	 */
	public double getMaxDataNum(int wid, Paint p)
	{
		// Starts at 0, so data with only negative or non-numeric values gives 0.
		double max = 0;
		int count = 0;
		if(prop!=null)
		{
			count = prop.length;
		}
		ArrayList<ExcelRowReport> row = excel.item;
		for(int i=1; i<row.size(); i++)
		{
			int nameIndex = BiUtil.converToInt(data.nameCol, 0);
			if((row.get(i).rowItem.size() > 0) && (nameIndex >= 0) && (nameIndex<row.get(i).rowItem.size()))
			{
				String cellName = row.get(i).rowItem.get(nameIndex).cellItem;
				int h = grap.MeasureTextHeight(cellName, p, wid, true, 2).height_ ;
				// maxProptextH only grows here and is not reset, so repeated draws keep the
				// largest heights found so far.
				if(maxProptextH[count] < h)
				{
					maxProptextH[count] = h;
				}
			}
			
			for(int j=0; j<count; j++)
			{
				if(prop[j]<row.get(i).rowItem.size())
				{
					String cell = row.get(i).rowItem.get(prop[j]).cellItem;
					float num = Utils.parseToFloat(cell, 0);
					if(max < num)
					{
						max = num;
					}
					int h = grap.MeasureTextHeight(cell, p, wid, true, 2).height_ ;
					if(maxProptextH[j] < h)
					{
						maxProptextH[j] = h;
					}
				}
			}
		}
		
		for(int i=0; i<count; i++)
		{
			if((row.size() > 0) && (prop[i]<row.get(0).rowItem.size()))
			{
				String cell = row.get(0).rowItem.get(prop[i]).cellItem;
				// Header names are wrapped 20 px narrower, the room the excel table leaves for
				// swatches.
				int h = grap.MeasureTextHeight(cell, p, wid - 20, true, 2).height_ ;
				if(maxProptextH[i] < h)
				{
					maxProptextH[i] = h;
				}
			}
		}
		return max;
	}
	/**
	 * True when the source is an http URL, so data must be supplied later through setImageBody.
	 */
	public boolean isHttpFile()
	{
		return isHttpFile;
	}
	/**
	 * Returns the stored source URL passed through checkUrl.
	 */
	public String getHttpUrl()
	{
		return checkUrl(dataUrl_);
	}
	/**
	 * Receives the path of fetched remote data, reads it as text and parses it with parseHttpData,
	 * then asks for a relayout on the UI thread.
	 */
	@Override
	public void setImageBody(String path) 
	{
		String content = FileUtil.getFileInputString(path, null);
		// Missing or empty content sets isErr and skips the relayout.
		if(content!=null&&content.length()>0)
		{
			try
			{
				// A parse exception is printed, but the relayout is still requested with whatever
				// rows were added.
				parseHttpData(content);		
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			// The top activity is used and must be a PageActivity, whose handler posts the UI
			// work.
			if(mContext==null)
			{
				mContext = AppActivityManager.getTopActivity();
			}
			
			((PageActivity)mContext).mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{						
					//这里面放置的是UI操作
					try
					{
						// preferenceChanged runs on the UI thread so the view can be laid out
						// again with the new data.
						preferenceChanged(null, 0, 0);
					} 
					catch (Exception e)
					{
						e.printStackTrace();
					}							
				}

			});
		}
		else
		{
			isErr = true;
		}
	}
}
