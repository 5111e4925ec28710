/*
 * Pagination bar: it reads the total page count, the current page and the navigation links from
 * element attributes, then reports a span of the full screen width by 40. getView builds an
 * Android LinearLayout row of navigation buttons and page labels. doOpenWindow maps a button code
 * to one stored link and passes it to the owning HtmlPage. showInputPanel computes a rectangle for
 * a number-panel popup placed above the bar. getPreferredSpan writes into size, which
 * getLayoutParam and showInputPanel then read, so it must run first.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.core.event.PopupPageEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

public class PageBarView extends View{
	
	Rect []m_rButtons;//page按钮的Rect
	int m_iTotalPage;//总页数
	String m_HrefFirst;//第一页的超级链接
	String m_HrefPre;//前一页的超级链接
	String m_HreNext;//后一页超的级链接
	String m_HrefLast;//后一页(最后)的超级链接
	String m_BaseUrl;//base链接
	String m_Method;
	int m_iCurPage;//当前页数
	/**
	 * Marks m_iCheckNumber as "nothing chosen"; the constructor starts it there.
	 */
	static public final int INVALID_NUMBER=99;//无效值
	int m_iCheckNumber;//表示选择的值
	Rect m_rBarWnd;
	Rect m_rMyAlloc;
	Rect m_rDescWnd;
	Rect m_rArrow;
	/**
	 * Page number that doOpenWindow code 6 appends to m_BaseUrl; it starts equal to the clamped
	 * current page.
	 */
	int  m_iSecletPage = 1;
	String m_Describe;
	Bitmap m_gPanel;//面板
	Bitmap m_pFirstButton;//第一页
	Bitmap m_pNextButton;//下一页
	Bitmap m_pLastButton;//最后一页
	Bitmap m_pDownarrow;
	Bitmap m_pPreButton;//前一页
	Bitmap m_pGoButton;//跳转到
	Bitmap m_pFirstButtonDown;//第一页按下
	Bitmap m_pPreButtonDown;//前一页按下
	Bitmap m_pNextButtonDown;//下一页按下
	Bitmap m_pLastButtonDown;//最后一页按下
	Bitmap m_pGoButtonDown;//弹出面板按下
	Bitmap m_gBar;//当前绘画的面板
	Drawable m_pEdit;
    Bitmap m_pBGK;
	
	/**
	 * ARGB value with full alpha.
	 */
	int textColor_ = 0xFF000000; //textColor (black)

	boolean isFocus_ = false;   //是否获得焦点
	
    StringBuffer m_sInputValue;
    
   
    
	public PageBarView(Element pElem) {
		super(pElem);
		m_rButtons = new Rect[6];
		m_iCheckNumber = INVALID_NUMBER;
		m_gPanel = null;
		m_pFirstButton =   null;
		m_pNextButton =    null;
		m_pLastButton =    null;
		m_pDownarrow =     null;
		m_pPreButton =     null;
		m_pGoButton  =     null;
		m_pEdit      =     null;
		m_pBGK       =     null;
		m_sInputValue=new StringBuffer();
		setPropertiesFromAttributes();
	}
	@Override
	protected void finalize()throws Throwable
	{
		super.finalize();
		m_gPanel.recycle();
		m_sInputValue.setLength(0);
		m_sInputValue = null;
		DeleteImage();		
	}

	void DeleteImage()
	{
		m_pLastButton.recycle();
		m_pFirstButton.recycle();
		m_pPreButton.recycle();
		m_pNextButton.recycle();
		m_pGoButton.recycle();
		m_pEdit =  null;
		m_pDownarrow.recycle();
		m_pBGK.recycle();
		
	}
	
	
	/**
	 * Reads the link and page attributes, then clamps the current page: first up to 1, then down
	 * to the total. With a total of 5, a value of 0 becomes 1 and 9 becomes 5. With a missing
	 * total of 0, the value becomes 1 and then 0.
	 */
	void setPropertiesFromAttributes() {
		AttributeSet set = getAttributes();
		m_Describe = set.getAttribute_Str(HtmlConst.attrIdToName(251), "");
		m_iTotalPage = set.getAttribute_Int(HtmlConst.attrIdToName(249), 0);
		m_iCurPage = set.getAttribute_Int(HtmlConst.attrIdToName(250), 0);
		m_HrefFirst = set.getAttribute_Str(HtmlConst.attrIdToName(244), "");
		m_HrefPre = set.getAttribute_Str(HtmlConst.attrIdToName(246), "");
		m_HreNext = set.getAttribute_Str(HtmlConst.attrIdToName(247), "");
		m_HrefLast = set.getAttribute_Str(HtmlConst.attrIdToName(245), "");
		m_BaseUrl = set.getAttribute_Str(HtmlConst.attrIdToName(248), "");
		if (m_iCurPage < 1)
			m_iCurPage = 1;
		if (m_iCurPage > m_iTotalPage)
			m_iCurPage = m_iTotalPage;
		m_iSecletPage = m_iCurPage;
	}
		
	@Override
	public int getPreferredSpan(int axis, Context context) {
		// Also stores each result in size so getLayoutParam can copy it; axis 0 is the screen
		// width, axis 1 is a fixed 40, and any other axis gives 0.
		switch(axis) {
	    case 0:
            size.width_ = Global.screenWidth_;
            return Global.screenWidth_;
	    case 1:
	        size.height_ = 40; 
            return 40;
	    }
	    return 0;
	}
	

	/**
	 * Codes 1 to 4 choose the first, previous, next and last links. Code 6 appends m_iSecletPage
	 * to m_BaseUrl, so a base of "p=" with page 3 gives "p=3". Returns false when the chosen link
	 * is empty or there is no page, and true once the link has been handed over.
	 */
	public boolean doOpenWindow(int iatype)
	{
		boolean isOpen = true;
		StringBuffer sHref = new StringBuffer();
		switch(iatype)
		{
		case 1:{
			if(m_HrefFirst.length() == 0)
				return false;
			else
			{
				sHref.setLength(0);
				sHref.append(m_HrefFirst);
			}
			}break;
		case 2:
			{
				if(m_HrefPre.length() == 0)
					return false;
				else
				{
					sHref.setLength(0);
					sHref.append(m_HrefPre);
				}
			}break;
		case 3:{
			if(m_HreNext.length() == 0)
				return false;
			else
			{
				sHref.setLength(0);
				sHref.append(m_HreNext);
			}
		    }break;
		case 4:{
			if(m_HrefLast.length() == 0)
				return false;
			else
			{
				sHref.setLength(0);
				sHref.append(m_HrefLast);
			}
		    }break;
		case 6:
			{
				if(m_BaseUrl.length() == 0)
					return false;
				else
				{
					sHref.setLength(0);
					sHref.append(m_BaseUrl);	
					sHref.append(m_iSecletPage);
				}
			}break;
		default:
			break;
		}
		
		HtmlPage page = getPage();
		if(page == null){
			return false;
		}
		AttributeLink link = new AttributeLink(sHref.toString(), (short) 0);
		if(link != null)
            page.handleLinkOpen(link, this, false, (Activity)page.context);
        return isOpen;
	}
	

	
	public void showInputPanel() {
		Rect client = null;
		PopupPageEvent popEvent = null;
		StringBuffer strbuf = new StringBuffer();
			// The markup holds only an empty numberpanel element inside body.
			client = new Rect();
			popEvent = new PopupPageEvent();
			strbuf.append("<body>");
			strbuf.append("<numberpanel>");
			strbuf.append("</numberpanel>");
			strbuf.append("</body>");
	    	popEvent.xhtml = strbuf.toString();
            // 弹出菜单统一处理
            popEvent.isNewWindow = false;
            
            // Places a panel 220 wide and 132 high just above the bar (m_rMyAlloc, its own rect), 5
            // units clear of its top edge.
            m_rMyAlloc = new Rect(location_x, location_y, location_x + size.width_, location_y + size.height_);
            // The horizontal inset is scaled with the height helper, while the panel width below
            // is scaled with getScreenWidthNum.
            int x = m_rMyAlloc.left + Utils.getScreenHeightNum(10);
            int y = m_rMyAlloc.top - Utils.getScreenHeightNum(132) - Utils.getScreenHeightNum(5);
            
            client.set(x, 
            		y, 
            		Utils.getScreenWidthNum(220) + x,
            		Utils.getScreenHeightNum(132) + y);
		
	}
	
	@Override
	public int getAlignment(int axis, int defaultAlign) {
		// Returns 1 on both axes, whatever default is passed in.
		return 1;
	}
	
	@Override
	public ViewGroup.LayoutParams getLayoutParam() {
		// Copies the sizes recorded by getPreferredSpan; before that runs, size keeps whatever
		// values it already had.
		layoutParams_.width = size.width_;
		layoutParams_.height = size.height_;
		
		return layoutParams_;
	}
	
	@Override
	public android.view.View getView(Context context) {
		//基坐标组件
		LinearLayout ll = new LinearLayout(context);
		// Children are added left to right: first and previous buttons, the "current/total" label,
		// next and last buttons, a label, the current page on an edit background, a down-arrow
		// button, another label, and refresh. Buttons are 24x33 and labels 30x33, in unscaled
		// pixels.
		ll.setGravity(Gravity.CENTER);
		ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(lp);
		ll.setBackgroundResource(R.drawable.menubar_desktopview);
		
		//总页数左边部分
		ImageButton helperLeft = new ImageButton(context);
		ImageButton helperLeft1 = new ImageButton(context);
		
		//总页数右边部分
		ImageButton helperRight = new ImageButton(context);
		ImageButton helperRight1 = new ImageButton(context);
		//总计分页中组件
		ImageButton helperLower = new ImageButton(context);
		//总计页刷新右边部分
		ImageButton helperRefresh = new ImageButton(context);
		
		//------------------------------//
		//总页数左边部分
		TextView tView_Left_Left = new TextView(context);
		tView_Left_Left.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tView_Left_Left.setSingleLine(true);
		tView_Left_Left.    setHorizontallyScrolling(true);
		
		//总页数中间部分
		TextView tView_Left_Test = new TextView(context);
		tView_Left_Test.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tView_Left_Test.setSingleLine(true);
		tView_Left_Test.	setHorizontallyScrolling(true);
		
		//当前页
		TextView tView_Left_Right = new TextView(context);
		tView_Left_Right.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tView_Left_Right.setSingleLine(true);
		tView_Left_Right.	setHorizontallyScrolling(true);
		
		//总页数右边部分
		TextView tView_Right_Left = new TextView(context);
		tView_Right_Left.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tView_Right_Left.setSingleLine(true);
		tView_Right_Left.	setHorizontallyScrolling(true);
				
		//------------------------------//
		//首页
		helperLeft.setBackgroundResource(R.drawable.button_first);
		LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(24, 33);
		ll.addView(helperLeft, l1);
		
		//上一页
		helperLeft1.setBackgroundResource(R.drawable.button_prevous);
		LinearLayout.LayoutParams LeftParams1 = new LinearLayout.LayoutParams(24, 33);
		ll.addView(helperLeft1, LeftParams1);
		
		//总页数
		tView_Left_Left.	setText((new StringBuilder(String.valueOf(m_iCurPage)).append("/").append(m_iTotalPage)).toString());
		tView_Left_Left.setTextSize(Global.getGlobal().fontSize_);
		tView_Left_Left.setGravity(Gravity.CENTER_VERTICAL);
		tView_Left_Left.	setTextColor(Color.WHITE);
		ll.addView(tView_Left_Left, new LinearLayout.LayoutParams(30, 33));
		
		//下一页
		helperRight.setBackgroundResource(R.drawable.button_next);
		LinearLayout.LayoutParams l4 = new LinearLayout.LayoutParams(24, 33);
		ll.addView(helperRight, l4);
		
		//最后一页
		helperRight1.setBackgroundResource(R.drawable.button_last);
		LinearLayout.LayoutParams RightParams1 = new LinearLayout.LayoutParams(24, 33);
		ll.addView(helperRight1, RightParams1);
		
		//第
		tView_Left_Test.setEllipsize(TextUtils.TruncateAt.MARQUEE);    
		tView_Left_Test.setSingleLine(true);
		tView_Left_Test.    setHorizontallyScrolling(true);
		tView_Left_Test.setPadding(10, 0, 0, 2);
		tView_Left_Test.setText("\u7b2c");
		tView_Left_Test.setTextSize(Global.getGlobal().fontSize_);
		tView_Left_Test.	setTextColor(Color.WHITE);
		tView_Left_Test.setGravity(Gravity.CENTER_VERTICAL);
		ll.addView(tView_Left_Test, new LinearLayout.LayoutParams(30, 33));
		
		
		//当前页(text)
		tView_Left_Right.setEllipsize(TextUtils.TruncateAt.MARQUEE);    
		tView_Left_Right.setSingleLine(true);
		tView_Left_Right.    setHorizontallyScrolling(true);
		tView_Left_Right.setTextSize(Global.getGlobal().fontSize_);
		tView_Left_Right.setPadding(5, 0, 0, 2);
		// Shows the current page number on its own.
		tView_Left_Right.setText((new StringBuilder(String.valueOf(m_iCurPage)).append("")).toString());
		tView_Left_Right.	setTextColor(Color.WHITE);
		tView_Left_Right.setGravity(Gravity.CENTER_VERTICAL);
		tView_Left_Right.setBackgroundResource(R.drawable.edit);
		ll.addView(tView_Left_Right, new LinearLayout.LayoutParams(30, 33));
		
		//向下的黑三角
		helperLower.setBackgroundResource(R.drawable.downarrow);
		helperLower.setPadding(8, 0, 0, 2);
		LinearLayout.LayoutParams l3 = new LinearLayout.LayoutParams(24, 33);
		ll.addView(helperLower, l3);
		
		//页
		tView_Right_Left.setEllipsize(TextUtils.TruncateAt.MARQUEE);    
		tView_Right_Left.setSingleLine(true); 
		tView_Right_Left.    setHorizontallyScrolling(true);
		tView_Right_Left.setText("\u9875");
		tView_Right_Left.setTextSize(Global.getGlobal().fontSize_);
		tView_Right_Left.	setTextColor(Color.WHITE);
		tView_Right_Left.setPadding(8, 0, 0, 2);
		tView_Right_Left.setGravity(Gravity.CENTER_VERTICAL);
		ll.addView(tView_Right_Left, new LinearLayout.LayoutParams(30, 33));
		
		//总计页刷新右边Button
		helperRefresh.setBackgroundResource(R.drawable.button_refresh);
		helperRefresh.setPadding(8, 0, 0, 2);
		LinearLayout.LayoutParams l5 = new LinearLayout.LayoutParams(24, 33);
		ll.addView(helperRefresh, l5);
		
		return ll;
	}
}
