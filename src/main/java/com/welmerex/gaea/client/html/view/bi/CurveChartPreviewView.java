/*
 * Draws a full-screen preview of a line chart, reusing the layout state and data already computed
 * by the page's CurveChartView. The constructor copies that view's fields, and getView wraps an
 * inner ColumnChart drawer in an inner GraphicalView. Each time the view is redrawn,
 * ColumnChart.draw paints the whole chart in one pass: titles, the series legend, Y grid and
 * marks, data points and connecting lines, and an optional table of values. GraphicalView turns
 * drags into a pan offset that it passes to draw. It also records press and release points in
 * fields of this outer class, which draw reads to find a tapped point and then show a popup or
 * open a link.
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

import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class CurveChartPreviewView extends com.welmerex.gaea.client.html.view.View {
	/**
	 * Marker shape codes returned by getNodes. The drawing switches below act only on codes 1 to
	 * 3, so NONE and HEXAGON draw no marker.
	 */
	private static int CURVENODE_NONE = 0;
	private static int CURVENODE_ROUND = 1;
	private static int CURVENODE_TRIANGEL = 2;
	private static int CURVENODE_RECTANGLE = 3;
	private static int CURVENODE_HEXAGON = 4;
	public Context con_=null;
	public HtmlPage page;
	private CurveChartView curveView = null;
	/**
	 * These defaults are replaced in setPropertiesFromAttributes by the report view's own objects,
	 * so both views then hold the same instances.
	 */
	public CurveChartView.ExcelReport excel = new CurveChartView.ExcelReport();
	public CurveChartView.TitleReport title=new CurveChartView.TitleReport();
	public CurveChartView.DataReport data = new CurveChartView.DataReport();
	public CurveChartView.BiconfigReport biconfig = new CurveChartView.BiconfigReport();
	public CurveChartView.Biconfig bic = null;
	public Rect rect = new Rect();
	public int width = 0;
	/**
	 * Replaced in setPropertiesFromAttributes by the screen height minus a task bar allowance; it
	 * is the visible height used for the popup box and for pan limits.
	 */
	public int height = 0;
	public int columnTitleHeight=0;
	public  int propareaH=0;
	public  int propareaW=0;
	public Graphic grap=new Graphic();
	public  int minHeight=30;
	public GraphicalView mView=null;
	public int dataType_;
	public int useDataType_;
	public String dataUrl_;
	public Element pDataEle_=null;
	/**
	 * Horizontal padding around the legend; half of it goes on each side.
	 */
	public int propAreaSpace=10;
	public int maxTextWidth=0;
	/**
	 * Column indexes of the data series, one entry per series; prop.length is the series count
	 * used throughout drawing.
	 */
	public int[] prop=null;
	//提示项信息
	public int[] maxProptextH=null;
	public double  MaxDataNum_=0;
	public double  MinDataNum_=0;
	/**
	 * Y-axis value printed at the baseline grid line; the "_e" Y styles in draw set it to the
	 * rounded data minimum.
	 */
	public int  startMark_=0;
	/**
	 * Pixel distance between Y grid lines; draw divides the plot height by it, so it must not be
	 * zero.
	 */
	public int lineHeight_=0;
	public int cellTextWidth=0;
	private int curveline_ = 1;
	/**
	 * When true, the preview reports and draws at realHeight instead of the visible height and
	 * allows vertical panning.
	 */
	public boolean isScrolled = false;
	public int realWidth = 0;
	public int realHeight = 0;
	
	/**
	 * State is copied at construction time, so the page's report view must already be a filled
	 * CurveChartView when this view is built.
	 */
	public CurveChartPreviewView(Element elem) {
		super(elem);
		setPropertiesFromAttributes();
	}
	
	/**
	 * Takes every layout value from the page's report view; the cast throws if page.reportView_ is
	 * a different View type.
	 */
	private void setPropertiesFromAttributes(){
		this.page = getPage();
		this.curveView = (CurveChartView) page.reportView_;
		this.excel = this.curveView.excel;
		this.title = this.curveView.title;
		this.data = this.curveView.data;
		this.biconfig = this.curveView.biconfig;
		this.bic = this.curveView.bic;
		this.rect = this.curveView.rect;
		this.width = Global.screenWidth_;
		// Visible height is the screen height minus what Utils.getAnScreenHeightNum returns for
		// twice the task bar height.
		this.height = Global.screenHeight_ - Utils.getAnScreenHeightNum(Global.getGlobal().taskBarHeight_*2);
		this.columnTitleHeight = this.curveView.columnTitleHeight;
		this.propareaH = this.curveView.propareaH;
		this.propareaW = this.curveView.propareaW;
		this.grap = this.curveView.grap;
		this.minHeight = this.curveView.minHeight;
		this.dataType_ = this.curveView.dataType_;
		this.useDataType_ = this.curveView.useDataType_;
		this.dataUrl_ = this.curveView.dataUrl_;
		this.propAreaSpace = this.curveView.propAreaSpace;
		this.maxTextWidth = this.curveView.maxTextWidth;
		this.prop = this.curveView.prop;
		this.maxProptextH = this.curveView.maxProptextH;
		this.MaxDataNum_ = this.curveView.MaxDataNum_;
		this.MinDataNum_ = this.curveView.MinDataNum_;
		this.startMark_ = this.curveView.startMark_;
		this.lineHeight_ = this.curveView.lineHeight_;
		this.curveline_ = this.curveView.curveline_;
		this.cellTextWidth = this.curveView.cellTextWidth;
		this.isScrolled = this.curveView.isScrolled;
		this.realWidth = this.curveView.realWidth;
		this.realHeight = this.curveView.realHeight;
	}
	@Override
	public void setParent(View parent) {
		super.setParent(parent);
	}
	
	@Override
	public int getPreferredSpan( int axis, Context ctx) {
	    // Axis 0 reports the full chart width realWidth; axis 1 reports the visible height unless
	    // scrolling is on, in which case it reports realHeight. Any other axis gives 0. The chosen
	    // value is also stored in size.
	    switch(axis)
	    {
	    case 0:
	    	size.width_= realWidth;
	    	return realWidth;
		case 1:
			if (!isScrolled){
				size.height_ =  height;
				return height;
			}
			else{
				size.height_ =  realHeight;
				return realHeight;
			}
	    }
		return 0;
	}

	@Override
	public android.view.View getView(Context con){
		this.con_ = con;
		// rect is the report view's own Rect object, so setting its bounds here also changes it in
		// that view.
		rect.top=0;
		rect.left=0;
		rect.right=width;
		rect.bottom=height;
		    
		 AbstractChart mChart = new ColumnChart(con);
		  mView= new GraphicalView(con, mChart, rect);  
		  mView.setId(viewId);
		  // Any exception from colour parsing or image loading is caught and dropped, so a bad
		  // background setting still returns a working view.
		  try {
			  // A background colour is applied only when one is configured, that is, when the
			  // string is not empty.
			  if (biconfig.col.backgroundcolor.length() > 0) {
				  
					  int bgcolor = CSSUtil.parseColor(biconfig.col.backgroundcolor,
							  0 , true);
					  mView.setBackgroundColor(bgcolor);
				  
			  }
			  
			  String imageSrc = getUrlPath(biconfig.col.backgroundimg);
			  // 背景图
			  Bitmap mBitmap = null;
			  // Paths that begin with this fixed backslash-separated prefix lose their first 42
			  // characters and have backslashes turned into slashes before FileUtil loads them.
			  if(imageSrc.startsWith("\\data\\data\\com.welmerex.gaea.client\\files\\image")) {
				  mBitmap = FileUtil.getBitmap(imageSrc.substring(42).replace('\\', '/'), con);
			  } else {
				  mBitmap = FileUtil.getBitmap(imageSrc, con);
			  }
			  if (mBitmap != null) {				  
				  mView.setBackgroundDrawable(new BitmapDrawable(mBitmap));
			  }
		  } catch (Exception e) {}

		  return mView;
	}
	 
     
	/**
	 * 转换为整型
	 */
	public int converToInt(String str,int i) {
		// Reads a "$"-prefixed column name as a base-26 number with A = 0. It scans from the last
		// character back to index 1, so the "$" itself is skipped. For example, "$C" gives 2, and
		// "$BC" gives 2 + 1*26 = 28. Any non-letter, or a string without "$", returns the default
		// i; a lone "$" returns 0.
		if (str == null || str.length() == 0)
			return i;
		if ( str.startsWith("$")) {
			str = str.toUpperCase();
			int digit = 0;
			for (int j = str.length() - 1; j > 0; j--) {
				char c = str.charAt(j);
				if (c < 'A' || c > 'Z') {
					return i;
				}
				digit += (c - 65) * (int) Math.pow(26, (str.length() - j - 1));
			}
			i = digit;
			return i;

		}else{
			return i;
		}
	}
		
	// 图表弹出属性链接
	private boolean isErr;
	/**
	 * Handles the text attached to a tapped point. Link-like text is opened through the page and
	 * nothing is drawn. Any other text is drawn as a filled popup box near the release point.
	 */
	private void drawPopCanvas(int x, int y, String text,
			int textcolor, int background, Canvas canvas_) {
		
		text = Utils.unescapeXml(text);
		// Text starting with one of these schemes is treated as a link rather than as popup text.
		if (text != null && (text.startsWith("http")||text.startsWith("res")||text.startsWith("sys")
				||text.startsWith("download@")||text.startsWith("javascript:")||text.startsWith("file:")
				||text.startsWith("script:")||text.startsWith("tel:"))||text.startsWith("open:")||
				text.startsWith("browser:")||text.startsWith("ftp:")||text.startsWith("sftp:")||
				text.startsWith("sendsms:")||text.startsWith("https:")) {
			String url = text;
        	String target = "_blank";
        	// 取绝对路径
        	String onclick="";
        	
        	// An optional target follows the first ';', so "url;_self" splits into the URL "url"
        	// and the target "_self". Without a ';' the target stays "_blank".
        	int index = text.indexOf(';');
            if (index != -1) {
                url = text.substring(0, index);
                target = text.substring(index + 1).trim();
            }
            
            // The URL is resolved through the report view, and the link is handed to the page with
            // the report view as its source.
            onclick = this.curveView.getUrlPath(url);
            
            HtmlPage parentpage=page; 
            AttributeLink link = Utils.linkHref(target, onclick);
            // When Utils.linkHref gives no link, or there is no page, nothing is opened and no
            // popup is drawn.
            if( link != null && parentpage != null){
	    		parentpage.handleLinkOpen(link,curveView,false,(Activity) con_);
	    		return;
                 
        	}
		} else {
			int x_ = 0;
			int y_ = 0;
			int w = 0;
			int h = 0;
			Paint p = new Paint();
			int textw = 0;
			// Text narrower than 50 px gets a 50 px box; anything wider gets half the screen width
			// and wraps inside it.
			if (grap.getFontWidth(text, p) < 50) {
				textw = 50;
			} else {
				textw = Global.screenWidth_ / 2;
			}
			int texth = grap.MeasureTextHeight(text, p, textw,
					true, 2).height_;
			// The box is at least 50 px tall, however short the wrapped text measures.
			if (texth < 50) {
				texth = 50;
			}
			
			x_ = x;
			y_ = y;
			w = textw;
			h = texth;
			// The box is shifted left or up so it stays inside the visible area. For example, with
			// x = 700, a width of 720 and w = 360, x_ becomes 360.
			if (x + w > this.width) {
				x_ = this.width - w;
			}
			if (y + h > this.height) {
				y_ = this.height - h;
			}

			Rect_ popRect = new Rect_();
			popRect.SetRect(x_, y_, w, h);
			// 填充背景区域
			grap.FillRectangle(popRect.X, popRect.Y,
					popRect.Width, popRect.Height, background, p, canvas_);
			int emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
			Rect_ clipRect_ = new Rect_();
			Rect_ rect_ = new Rect_();
			clipRect_.SetRect(popRect.X, popRect.Y, popRect.Width, popRect.Height);					
			// The text rectangle is moved down by the font height less 3 px, while the clip keeps
			// the box bounds, so the text is drawn inside the box.
			rect_.SetRect(popRect.X, popRect.Y + (emHeight - 3), popRect.Width, popRect.Height);
			grap.DrawString(text, p, textcolor, rect_, 3,
					3, false, false, true, canvas_, clipRect_);
		}
	}
		
	/**
	 * 获取数据最大值
	 * 
	 */
	public double getMaxDataNum(int wid,Paint p) {
		// Returns the largest value in the series columns of the data rows, skipping row 0, which
		// holds the headers. Cells that do not parse count as 0, and because the maximum starts at
		// 0 the result is never negative. As a side effect it raises maxProptextH entries to the
		// measured text heights; it only ever raises them and never resets them.
		double max=0;
		int h=0;
		int count=0;
		// With no series, count is 0, and only the category-name slot maxProptextH[0] is measured.
		if(this.prop!=null){
			count=this.prop.length;
		}
		String cell;
		float num;
	    ArrayList<CurveChartView.ExcelRowReport> row = excel.item;
	    
	    int i,j;
	    int nameIndex = converToInt(data.nameCol,0);
	    // The category-name cell of each data row sets the height of the band under the plot, kept
	    // in the extra slot at index count.
	    for (i = 1; i < row.size(); i++) {
	    	if(row.get(i).rowItem.size()>0 
	    			&& nameIndex>=0
	    			&& nameIndex<row.get(i).rowItem.size()){
	    		String cellName=row.get(i).rowItem.get(nameIndex).cellItem;
	    		h=grap.MeasureTextHeight(cellName, p, wid, true,2).height_;
	    		if (maxProptextH[count]<h){
	    			maxProptextH[count]=h;
	    		}
	    	}
	    	// Series cells past the row's length are skipped.
	    	for(j=0;j<count;j++){
	    		if(prop[j]<row.get(i).rowItem.size()){
	    			cell =row.get(i).rowItem.get(prop[j]).cellItem;   			
	    			// A cell that cannot be parsed becomes 0, so it never raises the maximum.
	    			num = Utils.parseToFloat(cell, 0);
	    			if (max < num) {
	    				max =num;
			 		}
	    			h=grap.MeasureTextHeight(cell, p, wid, true,2).height_;
	    			if (maxProptextH[j]<h){
		    			maxProptextH[j]=h;
		    		}
	    		}
	    		
	    	}
	    }
	    // Header names in row 0 are measured 20 px narrower than the data cells, which leaves room
	    // for the colour swatch drawn beside them in the table layout.
	    for (i=0;i<count;i++){
	    	if(row.size()>0 && prop[i]<row.get(0).rowItem.size()){
		    	cell =row.get(0).rowItem.get(prop[i]).cellItem;    		
		    	h=grap.MeasureTextHeight(cell, p, wid-20, true,2).height_;
	
		    	if (maxProptextH[i]<h){
		    		maxProptextH[i]=h;
		    	}
	    	}
	    }
	    return max;
	}
	
	/**
	 * Turns a ';'-separated list such as "round;triangle" into shape codes, one per series,
	 * matching names without regard to case. Unknown names become CURVENODE_NONE.
	 */
	int[] getNodes(String value){
		String[] nodeSplit = value.split(";");
		int count = nodeSplit.length;
		// A value made only of separators splits into no parts. It then gets five NONE codes, so
		// the i % length lookups in draw never divide by zero.
		if(count > 0){
			int[] nodes = new int[count];
			for(int i=0;i< count;i++){
				if(nodeSplit[i].equalsIgnoreCase("round"))
					nodes[i] = CURVENODE_ROUND;
				else if(nodeSplit[i].equalsIgnoreCase("triangle"))
					nodes[i] = CURVENODE_TRIANGEL;
				else if(nodeSplit[i].equalsIgnoreCase("rectangle"))
					nodes[i] = CURVENODE_RECTANGLE;
				else if(nodeSplit[i].equalsIgnoreCase("hexagon"))
					nodes[i] = CURVENODE_HEXAGON;
				else
					nodes[i] = CURVENODE_NONE;
			}
			return nodes;
		}
		else{
			return new int[5];
		}
		
	}
	
			/**
			 * Chart drawer that GraphicalView calls from onDraw with the current pan offset and
			 * size. It reads the outer view's layout fields and touch fields.
			 */
			public class ColumnChart extends AbstractChart { 
			   public ColumnChart(Context con){}  
							
					   
				   /**
				    * Paints the whole chart on each call. First it draws the optional titles and
				    * legend. Then it shrinks the plot area to leave room for them, picks the Y
				    * step, and draws the grid, the points, the labels and the lines. It draws the
				    * optional table and the popup last.
				    */
				   @Override 
				   public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint){  
					   // Start position of every data point, indexed by series and then by data
					   // row; the line pass reads it after all points are placed.
					   CurveInfo[][] p  ;
					   Rect_ focusRect = new Rect_();
					   boolean isDrawText = false;
					   String popDrawText ="";
					   int chartX=x;
					   int chartY=y;   
					   // The chart title sits in a top band columnTitleHeight tall; its clip stops
					   // it spilling into the plot.
					   if (biconfig.lay.showtitle){      
						   	Rect_ clipRect_ = new Rect_();
							clipRect_.X = chartX;
							clipRect_.Y = chartY;
							clipRect_.Width = width;
							clipRect_.Height = columnTitleHeight;
							int emHeight =  Graphic.getSingleHeight(FontStyle.convertSize(title.fstyle.font_size, Font.FONT_NORMAL));
							Rect_ rect = new Rect_();												
							rect.X = chartX ;
							rect.Y = emHeight - 3 + chartY;
							rect.Width = width;
							rect.Height = columnTitleHeight;
							int color =  CSSUtil.parseColor(title.fstyle.color, Color.BLACK, true);
							// Italic is faked by skewing the paint and bold by fake bolding; both
							// are reset after drawing so later text is plain.
							if (FontStyle.convertStyle(title.fstyle.font_style))
								paint.setTextSkewX(-0.25f);
							if (FontStyle.convertWeight(title.fstyle.font_weight))
								paint.setFakeBoldText(true);
							paint.setTextSize(FontStyle.convertSize(title.fstyle.font_size, Font.FONT_NORMAL));
								
							grap.DrawString(title.textTop, paint,color, rect, /*alignx*/1,/*aligny*/1, true, false, true,
										canvas, clipRect_);     
							paint.setTextSkewX(0);
							paint.setFakeBoldText(false);      
					   }  
					   // The "excel" X style draws a table of values under the plot in place of
					   // the legend; every legend branch below needs this to be false.
					   boolean xstyle= "excel".equalsIgnoreCase(biconfig.lay.xstyle);
					   int xheight=0;  
					   // The X-axis title takes a bottom strip as tall as its measured text; that
					   // height xheight is later taken off the plot and placement of a bottom
					   // legend.
					   if (biconfig.lay.showtitlex){  
						    String textX=title.textX;  
						    int fXsize=FontStyle.convertSize(title.fXstyle.font_size, Font.FONT_NORMAL);  
						    int color =  CSSUtil.parseColor(title.fXstyle.color, Color.BLACK, true);  
						    if (FontStyle.convertStyle(title.fXstyle.font_style))  
								paint.setTextSkewX(-0.25f);  
							if (FontStyle.convertWeight(title.fXstyle.font_weight))  
								paint.setFakeBoldText(true);  
							paint.setTextSize(fXsize);  
							// xheight stays 0 when the X title is hidden, so the layout sums below
							// lose nothing for it.
							xheight=Graphic.getSingleHeight(fXsize, textX,paint); 
												
							Rect_ clipRect_ = new Rect_();
							clipRect_.X = chartX;
							clipRect_.Y = chartY+height-xheight;
							clipRect_.Width = width;
							clipRect_.Height = xheight;
							int emHeight =  Graphic.getSingleHeight(fXsize);
							Rect_ rect = new Rect_();												
							rect.X = chartX ;
							rect.Y = chartY+height-xheight + (emHeight - 3);
							rect.Width = width;
							rect.Height = xheight;                      
								
							grap.DrawString(textX, paint,color, rect, /*alignx*/1,/*aligny*/1, true, false, true,
										canvas, clipRect_);     
							paint.setTextSkewX(0);
							paint.setFakeBoldText(false);                  
					   }    
					   int maxTextWid=0;
					   // The Y-axis title is wrapped into a left column maxTextWidth wide and the
					   // full chart height.
					   if (biconfig.lay.showtitley){            
						    int fYsize=FontStyle.convertSize(title.fYstyle.font_size, Font.FONT_NORMAL);         
						    int color =  CSSUtil.parseColor(title.fYstyle.color, Color.BLACK, true);         
						    if (FontStyle.convertStyle(title.fYstyle.font_style))         
								paint.setTextSkewX(-0.25f);         
							if (FontStyle.convertWeight(title.fYstyle.font_weight))         
								paint.setFakeBoldText(true);         
							paint.setTextSize(fYsize);         
								 
							Rect_ clipRect_ = new Rect_();
							clipRect_.X = chartX;
							clipRect_.Y = chartY;
							clipRect_.Width = maxTextWidth;
							clipRect_.Height = height;
							int emHeight =  Graphic.getSingleHeight(fYsize);
							Rect_ rect = new Rect_();												
							rect.X = chartX ;
							rect.Y = chartY + (emHeight-3);
							rect.Width = maxTextWidth;
							rect.Height = height;   
								            
							grap.DrawString(title.textY, paint,color, rect, /*alignx*/1,/*aligny*/1, false, false, true,
										canvas, clipRect_);
							// maxTextWid is non-zero only when the Y title is shown, so the plot
							// moves right by that column only in that case.
							maxTextWid=maxTextWidth; 
							
							paint.setTextSkewX(0);                 
							paint.setFakeBoldText(false);   
					   }   
					   
					   int labelColor = CSSUtil.parseColor(biconfig.col.labelcolor, Color.BLACK, true);
					   int nameColor = CSSUtil.parseColor(biconfig.col.nameareaCol, Color.BLACK, true);
					   // Series colours and marker shapes repeat by index modulo their counts, so
					   // fewer colours than series just cycles them.
					   int[] curveColor = FontStyle.getSectorColors(biconfig.col.curvecolors);
					   int[] curveNodes = getNodes(biconfig.lay.curveNodes);
					   int curveSize = curveColor.length;   
					   int i,j;
					   int count;  
					   int emHeight=0;   
					   int columnX=chartX;      
					   int columnY=chartY;      
					   int columnWidth=width;      
					   int columnHeight=height;         
			            
					   
						// 属性区
						// 属性
						if (!xstyle && "right".equalsIgnoreCase(biconfig.lay.proparea)) {
							// Right legend: one entry per series, stacked down a column at the
							// right edge. Each entry is a 30 px line sample with a marker and the
							// series name beside it.
							paint.setTypeface(null);
							paint.setTextSize(Font.FONT_NORMAL);
							emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
							// Starts the column back from the right edge by the label width plus
							// 20, adjusted by half the padding.
							int pX = columnX + columnWidth - propAreaSpace/2 + 2-(maxTextWidth+20);
							// The stack is centred vertically using the precomputed legend height
							// propareaH.
							int pY = columnY + (height - propareaH) / 2;
							ArrayList<CurveChartView.ExcelRowReport> row = excel.item;
							if (prop != null) {
								int count1 = prop.length;
								String[] nameItem = new String[count1];
								Rect_ clipRect_ = new Rect_();
								Rect_ rect = new Rect_();
								int fh=0;
								// Series names come from the header row 0, and a missing column
								// gives an empty name.
								for (i = 0; i < count1; i++) {
									if (row.size() > 0 && prop[i] < row.get(0).rowItem.size()) {
										String cell = row.get(0).rowItem.get(prop[i]).cellItem;
										nameItem[i] = cell;
									} else {
										nameItem[i] = "";
									}
									fh = grap.MeasureTextHeight(nameItem[i], paint, maxTextWidth, true,2).height_;
									//画图示
									switch(curveNodes[i%(curveNodes.length)])    {       
										case 1:    
											grap.FillCircle(pX+9, pY+2, 6, curveColor[i%curveSize], paint, canvas);    
											break;       
										case 2:        
											grap.FillTriangle(pX+9, pY+2, 12, curveColor[i%curveSize], paint, canvas);
											break;       
										case 3:       
											grap.FillRectangle(pX+9, pY+2 , 12 ,12 , curveColor[i%curveSize], paint, canvas);        
											break;       
										}       
									// The line sample crosses the marker's row 8 px below the
									// entry top.
									grap.DrawLine(pX, pY+8, pX+30 ,  pY+8 , curveColor[i%curveSize], paint, canvas, 2);  
									// Each entry is at least minHeight tall, and entries are
									// spaced 5 px apart.
									if (fh < minHeight) {
										fh = minHeight;
									}
									clipRect_.SetRect(pX+30, pY, maxTextWidth, fh);
									rect.SetRect(pX+30, emHeight - 3 + pY, maxTextWidth, fh);
									grap.DrawString(nameItem[i], paint, labelColor, rect, 3,
											3, false,false, true, canvas,
											clipRect_);
									pY = pY + fh+5;
									
								}
							}
						} else if (!xstyle && ("top".equalsIgnoreCase(biconfig.lay.proparea) || "bottom"
								.equalsIgnoreCase(biconfig.lay.proparea))) {
							// Top or bottom legend: entries flow left to right and wrap to new
							// rows of minHeight.
							paint.setTypeface(null);
							paint.setTextSize(Font.FONT_NORMAL);
							emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
							int pX = columnX + propAreaSpace/2;
							int pY = columnY + columnTitleHeight;
							int propWidth=columnWidth-propAreaSpace;
							// When the whole legend (propareaW) fits in the usable width, it is
							// centred.
							if (propareaW <=propWidth){
								pX = columnX+ propAreaSpace/2+(propWidth-propareaW)/2;
							}
							// A bottom legend sits just above the X-axis title strip.
							if ("bottom".equalsIgnoreCase(biconfig.lay.proparea)) {
								pY = chartY + (height-xheight-propareaH);
							}
							ArrayList<CurveChartView.ExcelRowReport> row = excel.item;
							if (prop != null) {
								count = prop.length;
								String[] nameItem = new String[count];
								Rect_ clipRect_ = new Rect_();
								Rect_ rect = new Rect_();
								int fw = 0;
								int nameh=0;
								for (i = 0; i < count; i++) {
									if (row.size() > 0 && prop[i] < row.get(0).rowItem.size()) {
										String cell = row.get(0).rowItem.get(prop[i]).cellItem;
										nameItem[i] = cell;
									} else {
										nameItem[i] = "";
									}
									// An entry's width is its text width plus the 30 px line
									// sample plus a 5 px gap.
									fw = grap.getFontWidth(nameItem[i], paint)+30+5;
									if (fw>propWidth){
										// An entry wider than the row takes the rounded-up
										// quotient of rows. For example, fw = 250 and propWidth =
										// 100 give 2.5, which adds 3 * minHeight to nameh; nameh
										// adds up over such entries.
										float shang= (float)fw/propWidth;         
										if (shang>(int)(shang)){   
											nameh+=((int)shang+1)*minHeight;   
										}else{         
											nameh+=(int)shang*minHeight;   
										}   
										// An over-wide entry is drawn on the current row only if
										// nothing is before it there; otherwise it starts one
										// minHeight lower at the left edge.
										if (pX == propAreaSpace/2+columnX){   
											clipRect_.SetRect(pX+30, pY, columnWidth-propAreaSpace, nameh);      
											rect.SetRect(pX+30, emHeight - 3 + pY, columnWidth-propAreaSpace, nameh);             
											//画图示   
											switch(curveNodes[i % (curveNodes.length)])    {       
											case 1:      
												grap.FillCircle(pX+9, pY+2, 6, curveColor[i%curveSize], paint, canvas);        
												break;       
											case 2:        
												grap.FillTriangle(pX+9, pY+2, 12, curveColor[i%curveSize], paint, canvas);          
												break;       
											case 3:       
												grap.FillRectangle(pX+9, pY+2 , 12 ,12 , curveColor[i%curveSize], paint, canvas);        
												break;       
											}             
											grap.DrawLine(pX, pY+8, pX+30 ,  pY+8 , curveColor[i%curveSize], paint, canvas, 2);                  
											grap.DrawString(nameItem[i], paint, labelColor, rect, 3,
													3, false,false, true, canvas,
													clipRect_);   
										} else {   
											pX = columnX + propAreaSpace/2;   
											pY = pY + minHeight;         
											clipRect_.SetRect(pX+30, pY, columnWidth-propAreaSpace, nameh);      
											rect.SetRect(pX+30, emHeight - 3 + pY, columnWidth-propAreaSpace, nameh);   
											//画图示   
											switch(curveNodes[i % (curveNodes.length)])    {       
											case 1:      
												grap.FillCircle(pX+9, pY+2, 6, curveColor[i%curveSize], paint, canvas);        
												break;       
											case 2:        
												grap.FillTriangle(pX+9, pY+2, 12, curveColor[i%curveSize], paint, canvas);          
												break;       
											case 3:       
												grap.FillRectangle(pX+9, pY+2 , 12 ,12 , curveColor[i%curveSize], paint, canvas);        
												break;       
											}             
											grap.DrawLine(pX, pY+8, pX+30 ,  pY+8 , curveColor[i%curveSize], paint, canvas, 2);                     
											grap.DrawString(nameItem[i], paint, labelColor, rect, 3,
													3, false,false, true, canvas,
													clipRect_);
										}   
										pY = pY + nameh;            
									}          
											   
									else {   
										// A normal entry that would pass the right limit wraps to
										// a new row at the left edge; otherwise it continues on
										// the same row.
										if ((pX + fw) > (columnWidth - propAreaSpace)) {
											pX = columnX + propAreaSpace/2;
											pY = pY + minHeight;
											clipRect_.SetRect(pX+30, pY, fw, minHeight);
											rect.SetRect(pX+30, emHeight - 3 + pY, fw, minHeight);
											//画图示
											switch(curveNodes[i % (curveNodes.length)])    {       
											case 1:      
												grap.FillCircle(pX+9, pY+2, 6, curveColor[i%curveSize], paint, canvas);        
												break;       
											case 2:        
												grap.FillTriangle(pX+9, pY+2, 12, curveColor[i%curveSize], paint, canvas);          
												break;       
											case 3:       
												grap.FillRectangle(pX+9, pY+2 , 12 ,12 , curveColor[i%curveSize], paint, canvas);        
												break;       
											}            
											grap.DrawLine(pX, pY+8, pX+30 ,  pY+8 , curveColor[i%curveSize], paint, canvas, 2); 
											grap.DrawString(nameItem[i], paint, labelColor, rect, 3,
													3, false,false, true, canvas,
													clipRect_);
										} else {
											clipRect_.SetRect(pX+30, pY, fw, minHeight);
											rect.SetRect(pX+30, emHeight - 3 + pY, fw, minHeight);
											//画图示
											switch(curveNodes[i % (curveNodes.length)])    {       
											case 1:      
												grap.FillCircle(pX+9, pY+2, 6, curveColor[i%curveSize], paint, canvas);        
												break;       
											case 2:        
												grap.FillTriangle(pX+9, pY+2, 12, curveColor[i%curveSize], paint, canvas);          
												break;       
											case 3:       
												grap.FillRectangle(pX+9, pY+2 , 12 ,12 , curveColor[i%curveSize], paint, canvas);        
												break;       
											}            
											grap.DrawLine(pX, pY+8, pX+30 ,  pY+8 , curveColor[i%curveSize], paint, canvas, 2);  
											grap.DrawString(nameItem[i], paint, labelColor, rect, 3,
													3, false,false, true, canvas,
													clipRect_);
										}
										// The next entry starts right after this one, on whichever
										// row it was drawn.
										pX = pX + fw;
									}
						
								}
						
							}
						}
					   
					   // count is reset to the series count here, because the top/bottom legend
					   // branch leaves it unset when prop is null.
					   count=0;     
					   if(prop!=null){     
						count=prop.length;     
					   }
					   
					   paint.setTypeface(null);
					   paint.setTextSize(Font.FONT_NORMAL);
					   
					   
					   //计算数据最大值     
					   MaxDataNum_=getMaxDataNum(cellTextWidth,paint);      
					   // Plot area starts as the whole chart and shrinks by layout. Hidden legend:
					   // remove the Y title column, the top title and the X title strip. Right
					   // legend: also remove the legend column. Top or bottom legend: also reserve
					   // one minHeight row, pushing the plot down for a top legend.
					   columnX=chartX;      
					   columnY=chartY;      
					   columnWidth=width;      
					   columnHeight=height;
					   //设置数据区大小     
					   if (!xstyle && "hidden".equalsIgnoreCase(biconfig.lay.proparea)){    
						   columnX+=maxTextWid;    
						   columnY+=columnTitleHeight;    
						   columnWidth=width-maxTextWid;    
						   columnHeight=height-columnTitleHeight-xheight;   
					   }else if(!xstyle && "right".equalsIgnoreCase(biconfig.lay.proparea))  {
						   columnX+=maxTextWid;    
						   columnY+=columnTitleHeight;    
						   columnWidth=width-maxTextWid-(propAreaSpace/2+(maxTextWidth+30));   
						   columnHeight=height-columnTitleHeight-xheight; 
					   }  else if (!xstyle && ("top".equalsIgnoreCase(biconfig.lay.proparea)||"bottom".equalsIgnoreCase(biconfig.lay.proparea))){    
						   columnX+=maxTextWid;    
						   columnY+=columnTitleHeight;    
						   if ("top".equalsIgnoreCase(biconfig.lay.proparea)){    
							   columnY+=minHeight;
						   }
						   columnWidth=width-maxTextWid;    
						   columnHeight=height-columnTitleHeight-xheight-minHeight;   
					   }    
					   // Leaves room under the plot for the category-name band, whose height is
					   // kept in the extra slot.
					   columnHeight=columnHeight-maxProptextH[count];
					   // The table layout reserves one row per series below the plot. It also
					   // removes the title and X-strip heights, because no legend branch removed
					   // them.
					   if(xstyle){      
						   columnHeight=columnHeight-columnTitleHeight-xheight;      
						   for (int k =0;k<count;k++){      
							   columnHeight=columnHeight-maxProptextH[k];      
						   }     
					   }             
					  
					   //设置Y轴刻度线     
					   int spaceMark=  Graphic.getSingleHeight(Font.FONT_NORMAL,"1800",paint)*2/3; // 第一条线的高度（1800）  
						
					   // The number of grid intervals is whatever fits after keeping two thirds of
					   // a label height at the top. For example, columnHeight 400, spaceMark 12
					   // and lineHeight_ 40 give (388)/40 = 9.
					   int level=(columnHeight-spaceMark)/lineHeight_;        
					   String strMarkwid ;       
					   int MaxMark;      
					   int markwid; 
					   int markheight;
					   boolean showaxisy=biconfig.lay.showaxisy;
					   String labformat;
					   boolean showline ="true".equalsIgnoreCase(biconfig.lay.showline);
					   boolean showvalue = false;
					   int markwidbak;
					   int Mark ;
					    
					   // "original": the step Mark is the rounded-up maximum divided by the
					   // intervals, plus one, so the top mark always covers the data. For example,
					   // a maximum of 95.3 gives MaxMark 96 and Mark 96/9 + 1 = 11, so the top
					   // label is 99.
					   if(biconfig.lay.ystyle.equalsIgnoreCase("original")){    
						   MaxMark=(int)MaxDataNum_+1;      
						   if (level!=0){    
							   Mark=MaxMark/level+1;    
						   }else{    
							   Mark=MaxMark;    
						   }    
						   strMarkwid=String.valueOf(Mark*level);         
					   }else if(biconfig.lay.ystyle.equalsIgnoreCase("original_e")){     
						   int max=(int)MaxDataNum_+1;    
						   int min=(int)MinDataNum_-1;    
						   if(min<0){    
							   min=0;  
						   }    
						   // MinDataNum_ is the value copied from the report view; draw never
						   // recomputes it.
						   startMark_=min;
						   MaxMark=max-min;         
						   if (level!=0){   
							   Mark=(MaxMark)/level+1;   
						   }else{
							   Mark=MaxMark;
						   }   
						   
						   strMarkwid=String.valueOf(Mark*level);      
					   }else if(biconfig.lay.ystyle.equalsIgnoreCase("normal_e")){     
						   int max=(int)MaxDataNum_+1;    
						   int min=(int)MinDataNum_-1;    
						   if(min<0){    
							   min=0;   
						   }    
						   startMark_=min;   
						   MaxMark=max-min;
							
						   if(!BiUtil.isInteger(MaxMark)){    
							   MaxMark=BiUtil.getLargerInteger(MaxMark);    
						   }    
						   if (level!=0){   
							   Mark=MaxMark/level;   
						   }else{
							   Mark=MaxMark;
						   }   
						   
						   if(!BiUtil.isInteger(Mark)){      					   
							   Mark=5;      
						   }    
						   strMarkwid=String.valueOf(Mark*level);      
					   }else{      
						   MaxMark=(int)MaxDataNum_+1;    
						   if(!BiUtil.isInteger(MaxMark)){    
							   MaxMark=BiUtil.getLargerInteger(MaxMark);    
						   }
						   if (level!=0){   
							   Mark=MaxMark/level;   
						   }else{
							   Mark=MaxMark;
						   }   
						   if(!BiUtil.isInteger(Mark)){      
							   Mark=BiUtil.getLargerInteger(Mark);          
						   }    
						   strMarkwid=String.valueOf(Mark*level);          
					   }
					   paint.setTypeface(null);
					   paint.setTextSize(Font.FONT_NORMAL);
					   // The Y label column is the width of the widest label (Mark*level) plus 6
					   // px. markwidbak keeps that width because the table layout may widen
					   // markwid next.
					   markwid=grap.getFontWidth(strMarkwid, paint)+6 ;    
					   markwidbak = markwid;
					   markheight= Graphic.getSingleHeight(Font.FONT_NORMAL,strMarkwid, paint);    
					   showvalue=false;    
					   labformat=biconfig.lay.curvelabelformat;    
					   // Value labels are drawn on points only when the format contains $VALUE, in
					   // any case.
					   if(labformat!=null && labformat.toUpperCase().indexOf("$VALUE")>=0) {   
						   showvalue=true;      
					   }    
					   
					   
					   //计算坐标位置    

					   if(xstyle){    
						   // In the table layout the plot shifts right by a header column of
						   // cellTextWidth, and that column is at least as wide as the Y labels.
						   if (markwid<cellTextWidth){     
							   markwid=cellTextWidth;    
						   }    
						   columnX+=(maxTextWid+cellTextWidth);    
						   columnY+=columnTitleHeight;    
						   columnWidth=width-maxTextWid-cellTextWidth;    
					   }else{      
						   // Otherwise the plot shifts right just enough for the Y labels.
						   columnX+=markwid;      
						   columnWidth-=markwid;      
					   }    

					   int linecolor = CSSUtil.parseColor(biconfig.col.lineColor, Color.BLACK, true);
					   Rect_ clipRect_ = new Rect_();
					   Rect_ rect = new Rect_();
					   emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
					   // Draws level + 1 grid lines up from the plot bottom, lineHeight_ apart.
					   // The bottom line is always drawn; the others only when showline is "true".
					   // Vertical axis segments join the lines when showaxisy is set.
					   for (i=0;i<=level;i++){     
						   int pointx=columnX;    
						   int pointy=columnY+columnHeight-lineHeight_*i;      
						   //横线      
						   if(showline || i==0){    
							   
						    grap.DrawLine(pointx, pointy, pointx+columnWidth,pointy,linecolor,paint, canvas,1);        
						   }    
						   if (i!=level && showaxisy){    
							  //竖线    
							  
						    grap.DrawLine(pointx, pointy, pointx,pointy-lineHeight_, linecolor,paint, canvas, 1);       
						   }    
						   //刻度    
						   int numMark=i*Mark+startMark_;
						   // The bottom label sits fully above its line; the others are centred on
						   // theirs. Labels read i*Mark + startMark_, so with Mark 11 and
						   // startMark_ 0 they read 0, 11, 22 and so on.
						   if (i==0){	
								clipRect_.SetRect(pointx-markwidbak, pointy - markheight,  markwidbak, markheight);
    							rect.SetRect(pointx-markwidbak, pointy - markheight + (emHeight - 3),  markwidbak, markheight);				
						   } else {
								clipRect_.SetRect(pointx-markwidbak, pointy - markheight / 2,  markwidbak, markheight);
    							rect.SetRect(pointx-markwidbak, pointy - markheight / 2 + (emHeight - 3),  markwidbak, markheight);
						   }
						   
						   grap.DrawString(String.valueOf(numMark)	,paint, Color.BLACK, rect, 1,
								3, true, false, false, canvas,
								clipRect_);  
					   }
					   
					   		
					   // Popup text colour defaults to black, and the popup background defaults to
					   // 0 when not set.
					   int popcolor = CSSUtil.parseColor(biconfig.col.popColor, Color.BLACK, true);   
					   int popbackgroundColor = CSSUtil.parseColor(biconfig.col.popBackGroundColor, 0, true);   
					   int colx=columnX;    
					   // coly is the plot's bottom line; category names and the table are placed
					   // from it.
					   int coly=columnY+columnHeight;    int celly=0;    
					   
					   int markwidth=markwid ;
					   ArrayList<CurveChartView.ExcelRowReport> row =excel.item;
					   int cellH=0;    
					   String cell;    
					   if (row.size()>0){   
						   // One slot per series per data row, since row 0 is the header row.
						   p   =(CurveInfo[][])Array.newInstance(CurveInfo.class, new int[]{count, row.size()-1});
						   Rect_ clipRect = new Rect_();
				           clipRect.SetRect(columnX, columnY,  columnWidth,columnHeight);
				           
				           
						   // Each data row is one category, placed maxTextWidth further right than
						   // the previous one.
						   for(i=1;i<row.size();i++){   
						   										
							   // Moves the zero level below the bottom line by startMark_ in
							   // pixels, so values are measured from zero. For example, startMark_
							   // 10, lineHeight_ 40 and Mark 5 give 80 px; a value of 20 is then
							   // 160 px up from there, landing on the second grid line, labelled
							   // 20.
							   celly=coly+ (int)((startMark_*lineHeight_)*1.0/Mark+0.5);    
							   for (j=0;j<count;j++){  
								   
								   // A series column missing from this row leaves its slot null,
								   // so no line segment is drawn to or from it.
								   if(prop[j]<row.get(i).rowItem.size()){  
									   cell =row.get(i).rowItem.get(prop[j]).cellItem;   
									   cellH =(int)((Utils.parseToFloat(cell,0)/Mark)*lineHeight_);   
									   CurveInfo curveinfo = new CurveInfo();
									   curveinfo.startx = colx;
									   curveinfo.starty = celly-cellH;
									   p[j][i-1] = curveinfo;
									   
									  // With a right legend, markers whose cell would cross the
									  // plot's right edge are skipped, so they do not overlap the
									  // legend.
									  if ((cellTextWidth/2+colx)<=(columnX+columnWidth) 
											  || !"right".equalsIgnoreCase(biconfig.lay.proparea)){
								   
										   canvas.save();   
										   switch(curveNodes[j % (curveNodes.length)])    {       
										   case 1:      
											   grap.FillCircle(maxTextWidth/2+colx-5,celly-cellH-5, 5, curveColor[j%curveSize], paint, canvas);   
											   break;       
										   case 2:       
											   grap.FillTriangle(maxTextWidth/2+colx-5,celly-cellH-5, 10, curveColor[j%curveSize], paint, canvas);  
											   break;   
										   case 3:      
											   Rect r = new Rect(0,0, 10, 10);
											   r.offset(maxTextWidth/2+colx-5, celly-cellH-5);	
											   grap.FillRectangle(r, 
													   curveColor[j%curveSize], paint, canvas);  
											   break;  
										   default:         
											   break;    
										   }    
										   canvas.restore();   
									   } 
									   // On a press (isClick 1), a 50 x 50 box starting 10 px up
									   // and left of the point is tested against the press
									   // position. The last point matched records its series and
									   // bar height for the release test.
									   if (isClick == 1 && BiUtil.isInRectangle(colx-10, celly-cellH-10, 50, 50, moursedownX, moursedownY)){
										   focusRect.SetRect(colx, celly-cellH, 5, cellH) ;
										   recordj = j;
										   recHeight = cellH;
									   }
									   if (showvalue){
										   // Values show with one decimal, and a trailing ".0" is
										   // dropped, so 12.0 shows as "12" and 12.5 as "12.5".
										   DecimalFormat df = new DecimalFormat("0.0"); 
										   String num=df.format(Utils.parseToFloat(cell, 0));
										   if(num.lastIndexOf(".0")!=-1){
											   num=num.replaceAll("\\.0$","");
										   }
										   // The whole format is uppercased before $VALUE is
										   // replaced, so any other text in it also appears in
										   // upper case.
										   String labfor=labformat.toUpperCase().replace("$VALUE",num);  
										   int labwid=Graphic.getSingleWidth(Font.FONT_NORMAL, labfor)+4;    
										  
										   // The label is centred over the cell width and clipped
										   // to the plot area above the point.
										   int labX=(cellTextWidth-labwid)/2;
										   Rect_ clipRect_1 = new Rect_();
										   Rect_ rect_1 = new Rect_();
										   clipRect_1.SetRect(clipRect.X, columnY,  columnWidth,columnHeight-cellH);
										   rect_1.SetRect(colx+labX, celly-cellH-3,  labwid,emHeight);  
										   grap.DrawString(labfor, paint, labelColor	, rect_1, 1,3, false, false, true, canvas,
													clipRect_1);  
									   }  
								   }    
								   
							   }   
							   
							   String text="";
							   
							   // The category name comes from the column named by data.nameCol,
							   // defaulting to column 0.
							   int nameIndex = converToInt(data.nameCol,0);
								if(row.get(i).rowItem.size()>0 
										&& nameIndex>=0 && nameIndex<row.get(i).rowItem.size()){
									text=row.get(i).rowItem.get(nameIndex).cellItem;
								}
							   if (i==1) {  
								    clipRect_.SetRect(colx, coly,  cellTextWidth,maxProptextH[count]);
						    		rect.SetRect(colx, emHeight - 3 + coly,  cellTextWidth,maxProptextH[count]);
							   }else{  
									clipRect_.SetRect(colx, coly,  cellTextWidth,maxProptextH[count]);
						    		rect.SetRect(colx, emHeight - 3 + coly,  cellTextWidth,maxProptextH[count]);
							   }  
							   Rect_ clipRect_2 = new Rect_();
							   // Names are clipped to the band under the plot, across the full
							   // plot width, with the band height kept in slot count.
							   clipRect_2.SetRect(clipRect.X, clipRect.Y + clipRect.Height,  columnWidth,maxProptextH[count]);
							   //轴文本
							   grap.DrawString(text, paint, nameColor, rect, 1,3,
									false, false, true, canvas,clipRect_2);
							   // On a tap release (isClick 2), the tap is tested against this
							   // category's column. The column runs from the remembered bar top
							   // down to the bottom line.
							   if (isClick == 2){	
									int clickX =colx+5, clickY = coly-recHeight,clickW = cellTextWidth-5,clickH=recHeight;
									boolean isContain =false;
									String popText = "";
							   		String attCol = "";
								   		if (recordj!= -1)
								   		attCol = data.attachCol.get(recordj);
									int attachId = BiUtil.converToInt(attCol, -1);
									if (attachId >=0 && attachId<row.get(i).rowItem.size()) {
										popText =row.get(i).rowItem.get(attachId).cellItem;
								    }
									
									isContain = BiUtil.isInRectangle(clickX, clickY, clickW, clickH, mourseupX, mourseupY);
							    	// A hit queues the popup text and sets isClick to -1, so later
							    	// categories in this pass are not tested again.
							    	if (isContain){
							    		isDrawText = true;
								    	popDrawText = popText;
								    	isClick = -1;
							    	}
							   }
							   // Categories are spaced by maxTextWidth.
							   colx=colx+maxTextWidth;    
						   }  
						   // Joins each series' consecutive points with anti-aliased lines of
						   // width curveline_, drawn from the centre of each cell.
						   for (i=0;i<count;i++){   
							   for (j=1;j<row.size()-1;j++){
								        						    
							       if (p[i][j]!=null && p[i][j-1]!=null){
					    				  // With a right legend, a series stops at its first point
					    				  // past the plot's right edge.
					    				  if ((columnX+columnWidth)<(p[i][j].startx+cellTextWidth/2)
					    						 	&& "right".equalsIgnoreCase(biconfig.lay.proparea)){
					     					 		break;
					     				  }
							    		paint.setAntiAlias(true);
							    		grap.DrawLine(p[i][j-1].startx+cellTextWidth/2,p[i][j-1].starty,p[i][j].startx+cellTextWidth/2,p[i][j].starty ,
							    				curveColor[i%curveSize], paint, canvas,curveline_);
							    	}
							    }
							    
						   }   
						   // Table layout: the header column lists each series with a colour
						   // swatch. Each category then gets a column of its values, one row per
						   // series. Rows are maxProptextH[j] tall, and columns are separated by
						   // lines.
						   if(xstyle){    
							   int excelx=0;    
							   int excely=0;    
							   int ey=0,ex=0;    
							   // The table starts at the header column's left edge, below the
							   // category-name band.
							   excelx=columnX-markwidth ;  
							   excely=columnY+columnHeight+maxProptextH[count];
							   for (i=0;i<row.size();i++){     
								   ex=excelx;     
								   ey=excely;     
								   if (i==0){     
									   for (j=0;j<count;j++){       
										   int fh =0;    
										   clipRect_.SetRect(ex+20, ey,  markwidth-20, maxProptextH[j]);
										   rect.SetRect(ex+20, emHeight - 3 + ey,  markwidth-20, maxProptextH[j]);
										   if(prop[j]< row.get(i).rowItem.size()){    
											   String txt=row.get(i).rowItem.get(prop[j]).cellItem;     
											   grap.DrawString(txt, paint, nameColor, rect, 1,3,
														false, false, true, canvas,clipRect_);     
											   fh=grap.MeasureTextHeight(txt, paint, markwidth-20, true,2).height_;      
										   }     
										   // A swatch for a short name is a square of side fh - 2,
										   // centred in 20 px (fh 14 gives an offset of 4 and a
										   // side of 12); otherwise it is an 18 px square centred
										   // vertically.
										   if (fh-18<=0){      
											   int dx=(20-(fh-2))/2;   
											   grap.FillRectangle(ex+dx, ey+2, fh-2, fh-2, curveColor[j%curveSize], paint, canvas);      
										   }else{     
											   grap.FillRectangle(ex+1, ey+(fh-18)/2, 18, 18, curveColor[j%curveSize], paint, canvas);      
										   }      
										   grap.DrawLine(ex, ey, ex+columnWidth+markwidth, ey, 
												   linecolor, paint, canvas, 1);
										   // Each series row moves down by that series' tallest
										   // text, so rows line up across all columns.
										   ey=ey+maxProptextH[j];      
									   }     
									   grap.DrawLine(ex, ey, ex+columnWidth+markwidth, ey, 
											   linecolor, paint, canvas, 1);
									   grap.DrawLine(ex, excely, ex, ey, linecolor, paint, canvas, 1);     
								   } else{     
									   for(j=0;j<count;j++){      
										   if(i==1){    
											   clipRect_.SetRect(ex, ey,  markwidth, maxProptextH[j]);
											   rect.SetRect(ex, emHeight - 3 + ey,  markwidth, maxProptextH[j]);
										   }else{    
											   clipRect_.SetRect(ex, ey,  markwidth, maxProptextH[j]);
											   rect.SetRect(ex, emHeight - 3 + ey,  markwidth, maxProptextH[j]);
										   }      
										   if(prop[j]< row.get(i).rowItem.size()){    
											   String txt=row.get(i).rowItem.get(prop[j]).cellItem;        
											   if(prop[j] < row.get(i).rowItem.size()){   
												    
												   grap.DrawString(txt, paint, nameColor, rect, 1,3, 
															false, false, true, canvas,clipRect_);    
											   }    
											   ey=ey+maxProptextH[j];      
										   }    
									   }     
								   }     
								   if (i==1){    
									   excelx=excelx+markwidth;     
								   }else{    
									   excelx=excelx+markwidth;     
								   }    
								   
								   // A vertical separator runs from the table bottom up to the top
								   // of the category-name band.
								   grap.DrawLine(excelx, ey, excelx, excely-maxProptextH[count], linecolor, paint, canvas, 1);
							   }          
						   }
						   // The popup is drawn last so it sits above everything else.
						   if(isDrawText && (popDrawText != null) && (popDrawText.length() > 0) ){    
			      		     drawPopCanvas(mourseupX, mourseupY,popDrawText
									,popcolor, popbackgroundColor,canvas);       
						   }   
					   }  
				   } 
			}
			
				/**
				 * Hosts the chart, feeds it the pan offset left2 and top2 on each redraw, and
				 * turns touches into pan moves and click state.
				 */
				public class GraphicalView extends android.view.View{   

					protected Rect mRect = new Rect();
					private final Paint mPaint = new Paint();
					private final AbstractChart mChart;
					private final Handler mHandler;

					/**
					 * left2 and top2 are the chart origin within the view and are zero or negative
					 * while panned. width2 and height2 are the drawing size.
					 */
					private int top2;
					private int left2;
					private int width2;
					private int height2;
					private float oldX;
					private float oldY;
					public float dx;
					public float dy;
					/**
					 * The chart is always drawn realWidth wide; its height is the rect's height
					 * unless scrolling is on, in which case it is realHeight.
					 */
					public GraphicalView(Context context, AbstractChart chart, Rect rect) {
						super(context);
						mChart = chart;
						mRect = rect;
						mHandler = new Handler();
						top2 = mRect.top;
						left2 = mRect.left;
						width2 = mRect.width();
						height2 = mRect.height();
						if (isScrolled) {
							height2 = realHeight;
						}
						width2 = realWidth;
					}

					/**
					 * Each redraw calls the chart's draw with the current offset; a negative left2
					 * moves the chart left.
					 */
					protected void onDraw(Canvas canvas) {
						super.onDraw(canvas);
						
						mChart.draw(canvas, left2, top2, width2, height2, mPaint);
					
					}
					boolean isContainX;
					boolean isContainY;
					/**
					 * Dragging pans the chart within fixed limits. A press arms point detection,
					 * and a release within 8 px of the press counts as a tap. Every redraw is
					 * queued through repaint.
					 */
					public boolean onTouchEvent(MotionEvent event) {
				        final int action = event.getAction();
				        float newX = event.getX();
				        float newY = event.getY();
				        
				        if (action == MotionEvent.ACTION_MOVE) {
				        	// Moves are ignored while both stored coordinates are negative.
				        	if (oldX<0 && oldY <0 ) {
								 return true;
							}
				        	isContainX= false;
				        	isContainY= false;
				        	// The shift is measured from the last accepted point, so a drag
				        	// clamped at an edge keeps measuring from where it was last inside.
				        	dx=newX-oldX;
				        	int leftdx = left2+(int)dx;
				        	// A horizontal move is accepted when the new origin stays strictly
				        	// between width - realWidth - 5 and 5; otherwise it snaps to 0 or
				        	// width - realWidth. For example, with width 720 and realWidth 1200,
				        	// it snaps to 0 or -480.
				        	if (leftdx < 5
				        			&& leftdx > width-realWidth-5 ) {
				        		isContainX = true;
				        		left2 += (int) dx;
				        	} else {
				        		if (dx >= 0) {
				        			left2 = 0;
				        		} else {
				        			left2 = width-realWidth;
				        		}
				        	}
				        	dy = newY-oldY;
				        	// Vertical moves follow the same rule with the strict range height -
				        	// realHeight to 0 and no 5 px slack.
				        	int topdy = top2 + (int) dy;
				        	if (topdy < 0
				        			&& topdy > height-realHeight){
				        		isContainY = true;
				        		top2 += (int) dy;
				        	} else {
				        		if (dy >= 0) {
				        			top2 = 0;
				        		} else {
				        			top2 = height-realHeight;
				        		}
				        	}
				        	
				        	repaint();
				        	if (isContainX) {
				        		oldX = newX;
				        	}
				        	if (isContainY) {
				        		oldY = newY;
				        	}
				        	return true;
				        }else if(action == MotionEvent.ACTION_DOWN) {
				        	recordj = -1;
				        	recHeight = 0;
				        	oldX = event.getX();  
				        	oldY = event.getY(); 
				        	moursedownX = (int)oldX;
				        	moursedownY = (int)oldY;
				        	setIsClick(1);
				        	repaint();
				        	return true;
				        }else if( action == MotionEvent.ACTION_UP) {
				        	mourseupX = (int)newX;
				        	mourseupY = (int)newY;
				        	if (moursedownX>=mourseupX-8 && moursedownX<=mourseupX+8
				        			&& moursedownY>=mourseupY-8 && moursedownY<=mourseupY+8) {
				        		setIsClick(2);
				        	} else {
				        		setIsClick(-1);
				        	}
				        	repaint();
				        	return true;
				        }

				        // Other actions go to the platform View.
				        return super.onTouchEvent(event);
					}
					/**
					 * Posts invalidate to the Handler created with this view, that is, on the
					 * thread that created it, so the redraw and draw happen there later.
					 */
					public void repaint() {
						mHandler.post(new Runnable() {
							public void run() {
								invalidate();

							}
						});
					}
					/**
					 * Sets the chart's click mode: 1 after a press, 2 after a tap release, -1 for
					 * none. It does nothing when there is no chart.
					 */
					public void setIsClick(int isClick_) {
						if (mChart!=null) {
							mChart.isClick = isClick_;
						}
					}

				}
				/**
				 * Touch positions written by GraphicalView and read by ColumnChart.draw to find
				 * the pressed point and to test taps.
				 */
				private int moursedownX= 0;
				private int moursedownY= 0;
				private int mourseupX= 0;
				private int mourseupY= 0;
				/**
				 * Series index and bar height of the point matched on the last press, or -1 and 0
				 * when none matched.
				 */
				int recordj= -1;
				int recHeight= 0;
				/**
				 * Position of one plotted point: the left edge of its category cell and the y of
				 * the value.
				 */
				class CurveInfo{
					private int startx;
					private int starty;
				}
				
}
