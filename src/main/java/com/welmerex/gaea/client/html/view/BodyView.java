/*
 * Lays out the page body. It copies the showscroll attribute into the page's scroll-bar flag, and
 * returns no view and zero size when CSS display is not 0. It sets insets from CSS margins,
 * falling back to screen-relative borders, except on popup pages or when a full-screen view sits
 * under the first child. Background colour and image go on the ScrollView that holds the page
 * activity's body layout.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

public class BodyView extends BlockView {

    public BodyView(Element pElem)
    {
        super(pElem);
        setPropertiesFromAttributes();
    }
 
    public void setPropertiesFromAttributes()
    {
        AttributeSet set = getAttributes();
        id_ = set.getAttribute_Str(HtmlConst.attrIdToName(228), "");
        // showscroll

        showscroll_ = set.getAttribute_Str(HtmlConst.attrIdToName(407), "true");
        if(showscroll_.equalsIgnoreCase("false"))
        {
        	getPage().isShowScrollBar_=false;
        }
        else
        {
        	getPage().isShowScrollBar_=true;
        }
    }

    //per_atable 得到视图
    @Override
    public android.view.View getView(Context context)
    {
        android.view.View view = null;
        int display = cssTable_.getDisplay(0);
        // A non-zero display value leaves this body with no Android view and a zero size.
        if(display != 0)
        {
            size.height_ = 0;
            size.width_ = 0;
        }
        else
        {
            view = super.getView(context);
        }
        return view;
    }

    @Override
    public void setVisableSize(Size sz)
    {
        // Stored before the early returns, so insets from an earlier call stay when the method
        // exits early.
        visiableSize_ = sz;
        HtmlPage page = this.getPage();
        if(sz.width_ <= 0 || page.isPopPage_)
        {
            return;
        }else if(pElement_.childElements.size()>0)
        {
        	// 存在全屏视图时不设置边距
        	Element childEl = pElement_.childElements.get(0);
        	//是否为全屏视图
        	if(isFullScreenView(childEl.getTagId()))
        	{
        		return;
        	}
        	//获取二级子元素数
        	int size = childEl.childElements.size();
        	if(size > 0)
        	{
        		for(int i=0; i<size;i++)
				{
        			Element childEl2 = childEl.childElements.get(i);
        			if(isFullScreenView(childEl2.getTagId()))
        			{
        				return;
        			}
				}
        	}
        }
        
        int borderW = Utils.getScreenWidthNum(5);
        int borderH = Utils.getScreenHeightNum(5);
        
        int topmargin = cssTable_.getMarginTop(sz.width_);
        int rightmargin = cssTable_.getMarginRight(sz.width_);
        int bottommargin = cssTable_.getMarginBottom(sz.width_);
        int leftmargin = cssTable_.getMarginLeft(sz.width_);
        
        // A negative margin falls back to 5 screen units, horizontally or vertically. For example,
        // a top margin of 8 gives topInsets_ 8.
        topInsets_ = topmargin >=0?(short)topmargin:(short)borderH;
        bottomInsets_ = (bottommargin >= 0 ? (short)(bottommargin): (short)borderH);
        leftInsets_ = (leftmargin >= 0 ? (short)(leftmargin):(short)borderW);
        rightInsets_ = (rightmargin >=0 ? (short)(rightmargin):(short)borderW);
    }
    
    @Override
    public void setStyleBackgroundColor()
    {
        // Runs only when there is no background drawable. The colour goes on the parent
        // ScrollView, so the page context must be a PageActivity.
        if(drawable_ == null)
        {
            bgColor_ = cssTable_.getBackgroundColor(UIbase.COLOR_TRANSPARENT);
            if(bgColor_ != UIbase.COLOR_TRANSPARENT){
            	ViewParent scroll = ((PageActivity)getPage().context).mBodylayout.getParent();
            	if(scroll instanceof ScrollView){
            		((ScrollView)scroll).setBackgroundColor(bgColor_);
            	}
            }
        }
    }
    
    @Override
    public void setStyleBackgroundImage(String imageSrc)
    {
        // imageSrc only decides between clearing and setting; the image shown comes from the CSS
        // background-image value.
        if(imageSrc == null || imageSrc.length() == 0)
        {
        	mBodylayout.setBackgroundDrawable(null);
        	drawable_ = null;
        }else
        {
            String backgrountImage = cssTable_.getBackgroundImage();
            if((backgrountImage != null) && (backgrountImage.length() > 0))
            {
            	String urlPath;
                // A "sys" prefix resolves through Utils.getUrlImgPath; any other value resolves
                // against the page through getUrlPath.
                if(backgrountImage.trim().toLowerCase().startsWith("sys"))
            	{
            		urlPath = Utils.getUrlImgPath(backgrountImage);
            	}else
            	{
            		urlPath = getUrlPath(backgrountImage);
            	}
                
                drawable_ = FileUtil.getNoCacheDrawable(urlPath,getPage().context);
                ViewParent scroll = ((PageActivity)getPage().context).mBodylayout.getParent();
                
                if(scroll instanceof ScrollView){
                	((ScrollView)scroll).setBackgroundDrawable(drawable_);
                }
            }
        }
    }

    
}
