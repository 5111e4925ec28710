/*
 * Turns a table cell element into an Android layout: it reads span counts and alignment from the
 * element's attributes, and the table sets spacing, padding and border on it. getView wraps the
 * content built by BlockView in a bordered MyLinearLayout, with a background image or color.
 * setInnerHtml swaps the cell's children for newly parsed markup and rebuilds the child views. It
 * then relays out the page and queues loading for any images in the new content.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import com.welmerex.gaea.client.core.conn.HttpReqInfo;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ViewFactory;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.html.activity.PopPageActivity;
import com.welmerex.gaea.client.html.customview.MyLinearLayout;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.util.ViewUtils;

import java.util.ArrayList;

public class TdView extends BlockView {

	/**
	 * Any positive value is reduced to 1 inside getView, so the cell border is never drawn thicker
	 * than one unit.
	 */
	private int border_ = 0;
	/**水平对齐方式*/
	public int tempAlign_;
	/**垂直对齐方式*/
	public int tempValign_;
	/**水平方向合并单元格个数*/
	public int colspan_;
	/**垂直方向合并单元格个数*/
	public int rowspan_;
	
	/**
	 * Only compared with zero: when it is zero or less, getView gives the content a 1-unit margin
	 * on every side.
	 */
	private int cellspacingSize_;
	
	/**
	 * Applied only as left padding on the content view.
	 */
	private int cellpaddingSize_ = 2;
	
    private int borderColor = -1;
	
	public int startcol;
	public int startrow;
	/** 文本在横向的偏移 */
	public int tdoffsetx;
	/** 文本在纵向的偏移 */
	public int tdoffsety;
	public int tdstartx;
	public int tdstarty;
	public int cellIndex;
	public int tsizeheight;
	public int tsizewidth;
	
    /**
     * Lazily cached markup of the cell's children; setInnerHtml overwrites it.
     */
    private String innerHtml;
    /**
     * Document parsed from the last setInnerHtml call; parseXml reads its opening tag and it is
     * released before being replaced.
     */
    private HtmlDocument childDoc;
	
	public TdView(Element elem)
	{
		super(elem);
		// Attributes are read once here, so later attribute changes reach the fields only through
		// the setters.
		setPropertiesFromAttributes();
	}
	
	/**
	 * colspan_ and rowspan_ fall back to 1. Missing alignment attributes fall back to the strings
	 * "left" and "middle", and CSSUtil gets 0 and 50 as its own fallbacks.
	 */
	private void setPropertiesFromAttributes()
	{
        AttributeSet tblAttr = getAttributes();
        id_ = tblAttr.getAttribute_Str(HtmlConst.attrIdToName(228),"");
		colspan_ = tblAttr.getAttribute_Int(HtmlConst.attrIdToName(207), 1);
		rowspan_ = tblAttr.getAttribute_Int(HtmlConst.attrIdToName(208), 1);

		tempAlign_ = CSSUtil.alignStringToInt(tblAttr.getAttribute_Str(HtmlConst.attrIdToName(339), "left"),0);
		tempValign_= CSSUtil.alignStringToInt(tblAttr.getAttribute_Str(HtmlConst.attrIdToName(340), "middle"),50);
	}

	/**
	 * Axis 0 gives the content width, axis 1 the content height, and any other axis gives 0.
	 */
	@Override
	public int getPreferredSpan(int axis, Context c)
	{
		switch (axis) {
        case 0:
        	return contentSize_.width_;
        case 1:
        	return contentSize_.height_;
        }
		return 0;
	}
	
    @Override
    public android.view.View getView(Context context) {
    	// This changes the stored field, so a later setBorder is needed to restore a larger value.
    	if(border_>0)
    	border_ = 1;
    	MyLinearLayout tdll = new MyLinearLayout(context,border_,borderColor);
    	android.view.View view = super.getView(context);
    	// When the block has no content, the empty bordered layout is still returned so the table
    	// keeps a cell in that position.
    	if(view==null)
    		return tdll;
    	view.setPadding(cellpaddingSize_, 0, 0, 0);
    	tdll.setGravity(CSSUtil.getalign(tempAlign_)|CSSUtil.getValign(tempValign_));
    	LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.WRAP_CONTENT,
		LinearLayout.LayoutParams.WRAP_CONTENT);
    	//拿到background
    	int color = cssTable_.getBackgroundColor(0);
    	// An image takes priority over the background color. The color is used only when no image
    	// is set or the image fails to load into a Drawable.
    	String tdBackgrountImage = cssTable_.getBackgroundImage();
    	//设置背景图片
    	Drawable d = null;
		if (tdBackgrountImage != null && tdBackgrountImage.length() > 0) {
			String urlPath = null;
			// Paths starting with "sys" (case-insensitive, after trimming) go through
			// Utils.getUrlImgPath. Any other path is resolved against the page through getUrlPath.
			if (tdBackgrountImage.trim().toLowerCase().startsWith("sys")) {
				urlPath = Utils.getUrlImgPath(tdBackgrountImage);
			} else {
				urlPath = getUrlPath(tdBackgrountImage);
			}
			d = FileUtil.getDrawable(urlPath, this
							.getPage().context);
		}
		if (d != null) {
			tdll.setBackgroundDrawable(d);
			// Both branches apply the same margin. With a cellspacing of 3, for example, no margin
			// is set and the table spacing alone separates cells.
			if (this.cellspacingSize_ <= 0)// 没有设置单元格间距
				llp.setMargins(1, 1, 1, 1);
		} else {
			tdll.setBackgroundColor(color);
			if (this.cellspacingSize_ <= 0)// 没有设置单元格间距
				llp.setMargins(1, 1, 1, 1);
		}
		
		tdll.addView(view, llp);
		
		return tdll;
	}
	
	public int getColspan() {
		return colspan_;
	}
	
	public void setColspan(int val) {
	   colspan_ = val;
	}
	
	public int getRowspan() {
		return rowspan_;
	}
	
	public void setRowspan(int val) {
		rowspan_ = val;
	}
	
	public int getTDAlign() {
		return tempAlign_;
	}
	
	public int getTDValign() {
		return tempValign_;
	}
	
	public void setTDAlign(int tempAlign) {
		tempAlign_ = tempAlign;
	}
	
	public void setTDValign(int tempValign) {
		tempValign_ = tempValign;
	}
	
	
	public void setCellpaddingSize(int cellpaddingSize)
	{
		cellpaddingSize_ = cellpaddingSize;
	}
	
	
	public void setCellspacingSize(int cellspacingSize)
	{
		cellspacingSize_ = cellspacingSize;
		
	}
	
	public void setBorder(int border)
	{
		border_ = border;
	}

	public void setBorderColor(int bordercolor)
    {
        borderColor = bordercolor;
    }
	 @Override
	 public String getID(){
	     return id_;
	 }
	 
	 public void setID(String id){
	     id_ = id;
	 }
	
	 /**
	  * Built from the element on the first call and cached. An empty string is returned rather
	  * than null.
	  */
	 public String getInnerHtml() {
        if (innerHtml == null) {
            innerHtml = ViewUtils.getInnerHtml(pElement_);
        }
        return this.innerHtml == null ? "" : this.innerHtml;
    }
    
	/**
	 * Keeps only the text up to the first '>' of the current markup, which is the opening tag. A
	 * self-closing "<td x='1'/>" becomes "<td x='1'>", then the new inner markup and a closing div
	 * tag are appended. If there is no '>', indexOf gives -1 and the prefix becomes empty.
	 */
	private String parseXml(String innerhtml) {
        String oldstr = null;
        if(childDoc!=null) {
            oldstr = childDoc.getText();
        } else {
            oldstr = super.toXml();
        }

        int endindex = oldstr.indexOf(">");
        oldstr = oldstr.substring(0,endindex+1);
        if(oldstr.endsWith("/>")) {
            oldstr = oldstr.substring(0,oldstr.length()-2);
            oldstr += ">";
        }
        oldstr +=innerhtml;
        oldstr += "</div>";
        
        return oldstr;
    }
	/**
	 * set innerHtml
	 *
	 */
    public void setInnerHtml(String innerStr) {
        // Null or empty input leaves the cell unchanged, so this cannot be used to empty a cell.
        if (innerStr == null || innerStr.length() < 1)
            return;
        this.innerHtml = innerStr;
        
        if (mBodylayout != null)
            mBodylayout.removeAllViews();

        // Old child views and elements are cleared before parsing so that views for the old and
        // new content never coexist in childViews_.
        clearChildViews();

        int szz = pElement_.childElements.size();
        for (int i = 0; i < szz; i++) {
            pElement_.childElements.get(i).clear();
        }
        pElement_.childElements.clear();
        
        // Must run before childDoc is released, because parseXml takes the opening tag from the
        // old document's text.
        String xml = parseXml(innerStr);

        if (childDoc != null) {
            childDoc.release();
        }

        childDoc = new HtmlDocument(this.getPage());

        childDoc.loadXHtml(xml);
        Element rootElement = childDoc.getRootElement();

        if (rootElement != null) {
            int cnt = rootElement.getElementCount();
            for (int i = 0; i < cnt; i++) {
                Element myELement = rootElement.getElement(i);
                // The parsed top-level elements are re-parented under this cell's element, so the
                // cell's own element stays the tree node while childDoc only holds the parse.
                myELement.pParentElement = this.pElement_;
                this.pElement_.childElements.add(myELement);
            }

            Element e = this.pElement_;
            ArrayList<View> childViews = childViews_;
            int n = e.getElementCount();
            if (n >= 0) {
                for (int i = 0; i < n; i++) {
                    View view = ViewFactory.create(e.getElement(i));
                    if (view != null) {
                        view.setParent((View)this);
                        childViews.add(view);
                    }
                }
            }
            // The loop stops at the first child that is not hidden. refresh therefore ends true
            // only when every child is hidden, and then no relayout or image loading happens. With
            // no children it stays false.
            boolean refresh = false;
            if(innerHtml!=null&&innerHtml.length()>0) {
                int sz = childViews_.size();
                for(int i=0;i<sz;i++) {
                    View v = childViews_.get(i);
                    refresh = ViewUtils.isHiddenView(v);
                    if(!refresh) {
                        break;
                    }
                }
            }
            Context context = this.getPage().context;
            // Pop-up pages get a full relayout. Other pages relayout from this view, bounded by
            // maxWidth.
            if(!refresh) {
                if(context instanceof PopPageActivity) {
                    preferenceAllChanged(null,context);
                } else {
                    preferenceChanged(null, maxWidth, 0);
                }
                ArrayList<HttpReqInfo> imageReqs = getInnerImageReqs(this);
                if(imageReqs.size()>0) {
                    HtmlPage page = this.getPage();
                    Context c = page.context;
                    // The cast requires the page context to be a PageActivity whenever the new
                    // content contains images.
                    PageActivity pages = (PageActivity)c;
                    pages.startToLoadInnerImage(imageReqs);
                }
            }
        }
    }
    
    private ArrayList<HttpReqInfo>  getInnerImageReqs(View view) {
        ArrayList<HttpReqInfo> imageReqs = new ArrayList<HttpReqInfo>(0);
        ViewUtils.getInnerImageReq(view,imageReqs);
        return imageReqs;
    }
}
