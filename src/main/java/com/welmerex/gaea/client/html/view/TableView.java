/*
 * Lays out an HTML-style table and builds the Android views that show it. setParent turns the
 * element's children into row views, then initTableGroup builds a rows × columns grid of cell
 * views. setSize must run next: it fills rowheight_, colwidth_ and each cell's position and size.
 * getView then reads those values to place every cell in absolute layouts inside scroll views,
 * with an optional fixed header band of rows or columns. The grid and size arrays are shared state
 * between these steps, so the calls must come in this order.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.welmerex.gaea.client.html.ViewFactory;
import com.welmerex.gaea.client.html.customview.MyScrollView;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Rect;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Cells shared by a row span or column span appear in several grid slots, so every loop over the
 * grid acts only at the slot matching the cell's startrow and startcol.
 */
public class TableView extends BlockView {
	private MyTableLinearLayout tbl;
	private int border_=0;			// 边线屬性
	private int borderColor;
	/**
	 * 1 when border_ is positive, else 0; it is added on both sides of every cell when measuring.
	 */
	private int tdBorder=0;
	
	/**
	 * Indexed [row][column]; a slot may be null where no cell covers it.
	 */
	public TdView[][] tdviewlist_;
	public int rowCnt_=0;           // 行数量
	public int colCnt_=0;           // 列数量
	private int[] rowheight_;
	private int[] colwidth_;
	private int cellpadding_=2;     // 单元格边缘空间大小
	private int cellspacing_=0;     // 单元格边距
	/**
	 * Number of leading rows (fixedrow_) or columns (fixedcol_) that getView keeps in a separate,
	 * non-scrolling band; zero disables it.
	 */
	private int fixedrow_;
	private int fixedcol_;
	public TableView(Element elem)		
	{
		super(elem);
		setPropertiesFromAttributes();//设置属性
	}
	
	/**
	 * Reads the table attributes into the fields above, with the defaults shown when an attribute
	 * is absent.
	 */
	private void setPropertiesFromAttributes()
	{//[表格] 属性
        AttributeSet attrs = getAttributes();
        this.id_ = attrs.getAttribute_Str(HtmlConst.attrIdToName(228), "");
        this.border_ = attrs.getAttribute_Int(HtmlConst.attrIdToName(209), 0);
        if (this.border_ > 0) {
        	this.tdBorder = 1;
		}else {
			this.border_ = 0;
		}
        this.borderColor = attrs.getAttribute_Color(HtmlConst.attrIdToName(240), 0xFFFFFFFF);
        this.cellpadding_ = attrs.getAttribute_Int(HtmlConst.attrIdToName(210), 2);
        this.cellspacing_ = attrs.getAttribute_Int(HtmlConst.attrIdToName(211), 0);
        this.fixedrow_ = attrs.getAttribute_Int(HtmlConst.attrIdToName(341), 0);
        this.fixedcol_ = attrs.getAttribute_Int(HtmlConst.attrIdToName(342), 0);
	}
	
	@Override
    public void setParent(View parent) {
		// Rebuilds the children from scratch, so repeated calls do not duplicate rows.
		childViews_.clear();
		pushStyleTable(pElement_);
		cssTable_.beginCSS(hCSS_);

		Element e = pElement_;
		int n = e.getElementCount();
		if (n < 0) {
			return;
		}

		childLocations_ = new ArrayList<Size>();
    	childSizes_ = new ArrayList<Size>();

		for(int i = 0 ; i < n ; i++){
			View view = ViewFactory.create(e.getElement(i));
			if(view != null){//只有TR放到CHILD里面
				// Only children of tag type 7 whose display is not 1 are kept; initTableGroup
				// casts each kept child to TrView, so nothing else may enter childViews_.
				if(view.getTagType() == 7 && view.cssTable_.getDisplay(0) != 1){
					view.setParent(this);
					view.pParentView_ = this;
					childViews_.add(view);
					childLocations_.add(new Size(0,0));
					childSizes_.add(new Size(0, 0));								
					rowCnt_ ++;
				}
			}
		}

		initTableGroup();
	}
	
	/**
	 * Allocates tdviewlist_ from the kept rows. The widest row from getMaxCols bounds each row's
	 * getcols count, and colCnt_ takes the largest count. Each row then writes its cells into the
	 * grid through initTdviews.
	 */
	public void initTableGroup() {
		int trcount = childViews_.size();
		int maxtdcount = 0;
		// Replaces the count made while adding rows with the list size.
		rowCnt_ = trcount;
		for (int i = 0; i < trcount; i++) {
			TrView trview = (TrView)childViews_.get(i);
			trview.rowIndex = i;
			int tempcols = trview.getMaxCols();
			if(maxtdcount < tempcols)
				maxtdcount = tempcols;
		}
		
		int[] colscount = new int[rowCnt_];
		for (int i = 0; i < childViews_.size(); i++) {
			TrView trview = (TrView)childViews_.get(i);
			trview.getcols(colscount, i, childViews_.size(), maxtdcount);
			int currentColCnt = colscount[i]; 
			if(colCnt_ < currentColCnt)
				colCnt_ = currentColCnt; 
		}

		int[] dimensions = {rowCnt_, colCnt_};

		// Builds the two-dimensional TdView array with both sizes taken at run time.
		tdviewlist_ = (TdView[][]) Array.newInstance(TdView.class, dimensions);

		for (int i = 0; i < childViews_.size(); i++) {
			TrView trview = (TrView)childViews_.get(i);						
			trview.initTdviews(tdviewlist_, i, rowCnt_, colCnt_);				
		}						
	}
	
	/**
	 * Sizing runs in three passes over the grid. Pass one measures each cell alone to get minimum
	 * column widths and row heights. Then columns stretch to a CSS table width. Pass two
	 * re-measures each cell at its final width to find row heights, and rows stretch to a given
	 * height. Pass three places every cell and sets the table's content and visible size.
	 */
	@Override
	public void setSize(int width, int height, Context cntxt) {
		contentSize_.width_ = 0;
		contentSize_.height_ = 0;
		rowheight_ = new int[rowCnt_];
		colwidth_ = new int[colCnt_];
		
		int tablewidth = width;
		int tableheight = height;
		
		//格子自动扩大，计算每一个格子的大小
		for(int i = 0; i < rowCnt_; i++){			
			for (int j = 0; j < colCnt_; j++) {
				TdView tdview = tdviewlist_[i][j];
				if (tdview != null) {
					// Seeds the measurement with the cell's CSS width or height when given;
					// otherwise the whole table size is offered.
					if (tdview.startrow == i && tdview.startcol == j) {
						int tdwidth = tablewidth;
						int cssW = tdview.cssTable_.getStyleWidth(tablewidth);
						if ( cssW > 0) {
							tdwidth = cssW;
						}
						int tdheight = tableheight;
						int cssH = tdview.cssTable_.getStyleHeight(0);
						if ( cssH  > 0) {
							tdheight = cssH;
						}
						
						if (tdheight < 0) {
							tdheight = 0;
						}
						tdview.setSize(tdwidth, tdheight, cntxt);
						Size val2 = new Size(tdview.contentSize_.width_, tdview.contentSize_.height_);
						//设置格子的大小
						if ( cssW  > 0) {
							val2.width_ = tdwidth;
						}
						if ( cssH  > 0) {
							val2.height_ =  tdheight;
						}
						//计算每一个格子的宽度和高度
						int xwidth = val2.width_ / tdview.getColspan();
						int yheight = val2.height_ / tdview.getRowspan();
						
						//算上内间距和边框线
						xwidth += cellpadding_*2 + tdBorder*2;
						yheight += cellpadding_*2 + tdBorder*2;
						
						if (xwidth > colwidth_[j]) {
							for (int q = 0; q < tdview.getColspan(); q++) {
								colwidth_[j + q] = Math.max(colwidth_[j + q], xwidth);
							}
						}
						if (yheight > rowheight_[i]) {
							// The bound on i + q stops a rowspan from running past the last row.
							for (int q = 0; q < tdview.getRowspan() && i + q < rowCnt_; q++) {
								rowheight_[i + q] = Math.max(rowheight_[i + q], yheight);
							}
						}
					}
				}
			}
		}

		int prewidth = 0;
		int preheight = 0;
		for (int i = 0; i < colCnt_; i++) {
			prewidth += colwidth_[i];
		}
		//table设置高宽
		int cssW = cssTable_.getStyleWidth(Global.screenWidth_);
		// The CSS width minus the outer border and the spacing gaps leaves the space for columns.
		// If it exceeds their natural sum, every column is scaled by the same ratio, and the last
		// column takes the remainder minus 1. For example, columns 40 and 60 with 200 to fill give
		// ratio 2, so column 0 becomes 80 and column 1 becomes 200 − 80 − 1 = 119.
		if (cssW > 0) {
			cssW -= (border_* 2 +  cellspacing_*(colCnt_ + 1));
			
			if (cssW > prewidth) {
				double bies = cssW/(double)prewidth;
				int allColWith = 0;
				for (int i = 0; i < colCnt_; i++) {
					if (i == colCnt_ - 1) {
						colwidth_[i] = cssW - allColWith - 1;
					}else {
						int fval =colwidth_[i];
						fval = (int)(fval*bies);
						colwidth_[i] = fval;
						allColWith += fval;
					}
				}
			}
		}
		//按最终列宽重新计算行高
		for(int i = 0; i < rowCnt_; i++){			
			for (int j = 0; j < colCnt_; j++) {
				TdView tdview = tdviewlist_[i][j];
				if (tdview != null) {
					if (tdview.startrow == i && tdview.startcol == j) {
						Rect tdRect = new Rect();
						// A spanned cell's width is the sum of its columns plus the cellspacing
						// gaps between them; no gap is added after its last column.
						if (tdview.getColspan() > 1) {//合并的格子
							for (int k = 0; k < tdview.getColspan(); k++) {
								if ((j+k == colCnt_ - 1) || (k == tdview.getColspan() - 1)) {
									tdRect.width_ += colwidth_[j+k];
								}else {
									tdRect.width_ += (colwidth_[j+k] + cellspacing_);
								}
							}
						}else {
							tdRect.width_ = colwidth_[j];
						}
						// Width is given without padding and border, and height 0 lets the cell
						// report its natural height at this width.
						tdview.setSize(tdRect.width_-cellpadding_ * 2-tdBorder*2, 0, cntxt);
						int yheight =  tdview.contentSize_.height_ / tdview.getRowspan();
						
						int cssH = tdview.cssTable_.getStyleHeight(tableheight);
						if (yheight < cssH) {
							yheight = cssH;
						}
						if (yheight > rowheight_[i]) {
							for (int q = 0; q < tdview.getRowspan() && i + q < rowCnt_; q++) {
								rowheight_[i + q] = Math.max(rowheight_[i + q], yheight);
							}
						}
					}
				}
			}
		}
		
		// A non-zero height request subtracts border, spacing and padding, and grows the rows
		// proportionally when the rows are shorter than what is left; rows never shrink here.
		if (height != 0) {
			for (int i = 0; i < rowCnt_; i++) {
				preheight += rowheight_[i];
			}
			int cssH = (height - (border_* 2 +  cellspacing_*(rowCnt_ + 1) + cellpadding_*2*rowCnt_));
			if (cssH > preheight) {
				double bies = cssH/(double)preheight;
				for (int i = 0; i < rowCnt_; i++) {
					int fval =rowheight_[i];
					fval = (int)(fval*bies);
					rowheight_[i] = fval;
				}
			}
		}
		//按照最大的格子，给里面子元素定大小
		int tdx = border_ + cellspacing_;
		int tdy = border_ + cellspacing_;
		for(int i = 0; i < rowCnt_; i++){
			for (int j = 0; j < colCnt_; j++) {
				TdView tdview = tdviewlist_[i][j];
				if (tdview == null) {
					tdx += colwidth_[j] + cellspacing_;
				}else if (tdview.startrow == i && tdview.startcol == j) {
					Rect tdRect = new Rect();
					tdRect.x_ = tdx;
					tdRect.y_ = tdy;
					if (tdview.getColspan() > 1) {//合并的格子
						for (int k = 0; k < tdview.getColspan(); k++) {
							if ((j+k == colCnt_ - 1) || (k == tdview.getColspan() - 1)) {
								tdRect.width_ += colwidth_[j+k];
							}else {
								tdRect.width_ += (colwidth_[j+k] + cellspacing_);
							}
						}
					}else {
						tdRect.width_ = colwidth_[j];
					}
					
					if (tdview.getRowspan() > 1) {//合并的格子
						for (int k = 0; k < tdview.getRowspan(); k++) {
							if (i+k > (rowCnt_ - 1)) {
								break;
							}
							if ((i+k == rowCnt_ - 1) || (k == tdview.getRowspan() - 1)) {
								tdRect.height_ += rowheight_[i+k];
							}else {
								tdRect.height_ += (rowheight_[i+k] + cellspacing_);
							}
						}
					}else {
						tdRect.height_ = rowheight_[i];
					}
					// With a 1-pixel border every cell shifts by one pixel, and the content size
					// grows by one below, to match the inset frame drawn by MyTableLinearLayout.
					if (border_ == 1) {
						tdRect.x_ += 1;
						tdRect.y_ += 1;
					}
					tdview.tdstartx = tdRect.x_;
					tdview.tdstarty = tdRect.y_;
					tdview.tsizewidth = tdRect.width_;
					tdview.tsizeheight = tdRect.height_;
					
					Size val2 = new Size( tdRect.width_,tdRect.height_);
					tdview.contentSize_ = val2;
					// The stored position and size are what getView uses as each cell's absolute
					// layout parameters.
					tdview.setSize(val2.width_, val2.height_, cntxt);
					tdx += colwidth_[j] + cellspacing_;
				}else {
					tdx += colwidth_[j] + cellspacing_;
				}
			}
			
			// Each row resets x and moves y by that row's height plus one gap.
			tdx = border_ + cellspacing_;
			tdy += rowheight_[i] + cellspacing_;
		}
		
		for (int i = 0; i < colCnt_; i++) {
			contentSize_.width_ += colwidth_[i];
		}
		for (int i = 0; i< rowCnt_; i++) {
			contentSize_.height_ += rowheight_[i];
		}
		
		contentSize_.width_ += (border_* 2 +  cellspacing_*(colCnt_ + 1));
		contentSize_.height_ += (border_* 2 +  cellspacing_*(rowCnt_ + 1));
		
		if (border_ == 1) {
			contentSize_.width_ += 1;
			contentSize_.height_ += 1;
		}
		
		Log.d("", contentSize_.width_+"------------/---------------"+width);
		
		// A CSS width overrides the computed content width; the visible width is then capped by
		// the width offered by the caller.
		int cssWidth = cssTable_.getStyleWidth(Global.screenWidth_);
		if (cssWidth > 0) {
			contentSize_.width_ = cssWidth; 
		}
		visiableSize_.width_ = tablewidth > contentSize_.width_ ? contentSize_.width_ : tablewidth; 
		
		if (height != 0) {
			visiableSize_.height_ = tableheight > contentSize_.height_ ? contentSize_.height_ : height; 
		}else { 
			visiableSize_.height_ = contentSize_.height_;
		}
	}
	
	/**
	 * Axis 0 returns the visible width. Axis 1 returns the CSS height when it is positive, and
	 * also writes it into contentSize_.height_; otherwise it returns the visible height.
	 */
	@Override
	public int getPreferredSpan(int axis, Context cntxt) {				
		int ret = 0;

		switch (axis) {
		case 0:
			ret = visiableSize_.width_;
			break;
		case 1:
			int cssH = cssTable_.getStyleHeight(0);
			if(cssH>0){
				contentSize_.height_ = cssH;
				ret =  contentSize_.height_;
			}else{
				ret = visiableSize_.height_;
			}
			
			break;
		}
		return ret;
	}
	
	@Override
	public android.view.View getView(Context ctx){
		// The view tree is built once and cached in tbl until needReconstruct is set.
		if (needReconstruct || tbl == null) {
			int y = 0,x = 0;
			tbl = new MyTableLinearLayout(ctx, border_, borderColor, visiableSize_.width_, visiableSize_.height_);
			tbl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			AbsoluteLayout absll = new AbsoluteLayout(ctx);
			AbsoluteLayout absllTrTd = new AbsoluteLayout(ctx);
			LinearLayout ll = new LinearLayout(ctx);
			HorizontalScrollView hsv = new HorizontalScrollView(ctx);
			MyScrollView sv = new MyScrollView(ctx, true, getPage());
			sv.setVerticalScrollBarEnabled(false);
			hsv.setHorizontalScrollBarEnabled(false);
	    	int cnt = childViews_.size();
	    	
	    	// In fixed-row mode, y is the pixel height of the fixed band: its rows, one gap per
	    	// row, and the border (+1 for a 1-pixel border). Body cells are moved up by y so their
	    	// scroll area starts at zero. Fixed-column mode computes x the same way from column
	    	// widths.
	    	if (fixedrow_ > 0 && fixedcol_ < 1 && fixedrow_ <= rowCnt_) {
				ll.setOrientation(LinearLayout.VERTICAL);
	    		for (int i = 0; i < fixedrow_; i++) {
					y+=rowheight_[i];
				}
				y += fixedrow_*cellspacing_ + border_;
				if (border_ == 1) {
					y += 1;
				}
			}else if(fixedcol_ > 0 && fixedrow_ < 1 && fixedcol_ <= colCnt_){
				ll.setOrientation(LinearLayout.HORIZONTAL);
	    		for (int i = 0; i < fixedcol_; i++) {
					x+=colwidth_[i];
				}
				x += fixedcol_*cellspacing_ + border_;
				if (border_ == 1) {
					x += 1;
				}
			}
	    	
	    	for (int i = 0; i < cnt; i++) {
	    		if (childViews_.get(i).getTagType() == 7) {
	    			TrView childTrView = (TrView) childViews_.get(i);
	    			int tempCol = childTrView.childViews_.size();
	    			for (int j = 0; j < tempCol; j++) {
	    				// Only children of tag type 8 or 9 are treated as cells; each takes the
	    				// table's border, padding, spacing and border colour before its view is
	    				// built.
	    				if (childTrView.childViews_.get(j).getTagType() == 8
	    						|| childTrView.childViews_.get(j).getTagType() == 9) {
		    				TdView childTdView = (TdView) childTrView.childViews_.get(j);
		    				childTdView.setBorder(border_);
							childTdView.setCellpaddingSize(cellpadding_);
							childTdView.setCellspacingSize(cellspacing_);
							childTdView.setBorderColor(borderColor);
							
							// Here the rows are split only by fixedrow_ and fixedcol_, without the
							// row and column count checks above. So when fixedrow_ exceeds
							// rowCnt_, every row goes to the fixed band while y stays 0.
							if (fixedrow_ > 0 && fixedcol_ < 1) {
								if (i < fixedrow_) {//固定的行只放一次，不收循环影响
				    				AbsoluteLayout.LayoutParams alTr = new AbsoluteLayout.LayoutParams(childTdView.tsizewidth,
				    						   childTdView.tsizeheight, childTdView.tdstartx, childTdView.tdstarty);
									absllTrTd.addView(childTdView.getView(ctx), alTr);
								}else {
									AbsoluteLayout.LayoutParams al = new AbsoluteLayout.LayoutParams(childTdView.tsizewidth,
											   childTdView.tsizeheight, childTdView.tdstartx, childTdView.tdstarty-y);
									absll.addView(childTdView.getView(ctx), al);
								}
							}else if(fixedcol_ > 0 && fixedrow_ < 1) {
								if (j < fixedcol_) {//固定的列只放一次，不收循环影响
				    				AbsoluteLayout.LayoutParams alTr = new AbsoluteLayout.LayoutParams(childTdView.tsizewidth,
				    						   childTdView.tsizeheight, childTdView.tdstartx, childTdView.tdstarty);
									absllTrTd.addView(childTdView.getView(ctx), alTr);
								}else {
									AbsoluteLayout.LayoutParams al = new AbsoluteLayout.LayoutParams(childTdView.tsizewidth,
											   childTdView.tsizeheight, childTdView.tdstartx-x, childTdView.tdstarty);
									absll.addView(childTdView.getView(ctx), al);
								}
							}else {
								AbsoluteLayout.LayoutParams al = new AbsoluteLayout.LayoutParams(childTdView.tsizewidth,
										   childTdView.tsizeheight, childTdView.tdstartx, childTdView.tdstarty);
								absll.addView(childTdView.getView(ctx), al);
							}
	    				}
					}
	    		}
			}
	    	
	    	// Fixed rows: a vertical stack holds the fixed band above a vertical scroller with the
	    	// body. The whole stack sits in a horizontal scroller of visible size, so the header
	    	// moves sideways with the body but does not scroll up and down.
	    	if (fixedrow_ > 0 && fixedcol_ < 1) {
	    		sv.addView(absll);
	    		sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		    	hsv.setLayoutParams(new ViewGroup.LayoutParams(visiableSize_.width_, visiableSize_.height_));
		    	
				if (absllTrTd.getChildCount() > 0) {
					absllTrTd.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			    	ll.addView(absllTrTd);
				}
				ll.addView(sv);
				hsv.addView(ll);
		    	tbl.addView(hsv);
			}else if(fixedcol_ > 0 && fixedrow_ < 1) {
				hsv.addView(absll);
				hsv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		    	sv.setLayoutParams(new ViewGroup.LayoutParams(visiableSize_.width_, visiableSize_.height_));
		    	
				if (absllTrTd.getChildCount() > 0) {
					absllTrTd.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			    	ll.addView(absllTrTd);
				}
				ll.addView(hsv);
				sv.addView(ll);
		    	tbl.addView(sv);
			}else {
				sv.addView(absll);
				sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				hsv.addView(sv);
				hsv.setLayoutParams(new ViewGroup.LayoutParams(visiableSize_.width_, visiableSize_.height_));
		    	tbl.addView(hsv);
			}
	    	
	    	// 背景处理			
			int backgroundColor = 0;
			
			backgroundColor = cssTable_.getBackgroundColor(0);

			String tdBackgrountImage = cssTable_.getBackgroundImage();
			Drawable d = null;
			if (tdBackgrountImage != null && tdBackgrountImage.length() > 0) {
				String urlPath = "";
				// Image names starting with "sys" (after trimming, any case) go through
				// Utils.getUrlImgPath; others are resolved against the page with getUrlPath. A
				// loaded image takes priority over the background colour.
				if (tdBackgrountImage.trim().toLowerCase().startsWith("sys")) {
					urlPath = Utils.getUrlImgPath(tdBackgrountImage);
				}else {
					urlPath = getUrlPath(tdBackgrountImage);
				}
				
				d = FileUtil.getDrawable(urlPath, getPage().context);
			}

			if (d != null) {
				tbl.setBackgroundDrawable(d);
			} else {
				tbl.setBackgroundColor(backgroundColor);
			}
	    	
	        tbl.setId(viewId);
	        return tbl;
		}
		
		return tbl;
	}
	
	@Override
	public String getID() {
		return this.id_;
	}
	
	/**
	 * Drops the size arrays, the grid and the built view tree, so setParent and setSize must run
	 * again before getView.
	 */
	@Override
	public void release() {
		rowheight_ = null;
		colwidth_ = null;
		if (tdviewlist_!=null) {
			tdviewlist_ = null;
		}
		if(tbl != null){
			tbl.removeAllViews();
		}
		tbl = null;
		super.release();
	}

	/**
	 * Table container that draws the outer border as a stroked rectangle of the visible size
	 * passed at construction.
	 */
	class MyTableLinearLayout extends LinearLayout {

		private final int tempWidth;
		private final int tempHeight;
		private final Paint paint;
        private final int penSize_;
        
		public MyTableLinearLayout(Context context, int penSize, int penColor,int width, int height) {
			super(context);
			tempWidth = width;
			tempHeight = height;
			paint = new Paint();
			
			paint.setStyle(Paint.Style.STROKE);
	        paint.setColor(penColor);
	        penSize_ = penSize;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
            
			// Pen sizes above 1 draw a stroke twice as wide from the edges. A pen of 1 draws a
			// 1-pixel stroke inset by one pixel on each side. A pen of 0 draws nothing.
			if (penSize_ > 0) {
				if (penSize_ > 1) {
					paint.setStrokeWidth(penSize_ * 2);
					canvas.drawRect(0, 0, tempWidth, tempHeight, paint);
				}else {
					paint.setStrokeWidth(penSize_);
					canvas.drawRect(1, 1, tempWidth-1, tempHeight-1, paint);
				}
			}
		}
	}
}
