/*
 * Builds a page-navigation bar for a paged file preview. The constructor reads the total page
 * count, the current page, a file reference, a next-link value and a type string from the
 * element's attributes. getView wires the first, previous, next and last buttons, a toggle button
 * and a page label to doOpenWindow. Every navigation path ends in a PreviewFileEvent posted
 * through EventManager with the Context captured by getView, so getView must run before any click,
 * dialog or prefetch. In image-preview mode the bar takes no layout space and reuses the footer
 * bar already in an ImageViewActivity instead of inflating its own.
 */
package com.welmerex.gaea.client.html.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.PreviewFileEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.ImageViewActivity;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

public class PageBarpreview extends View {
	public final static int INVALID_NUMBER = 99;

	public int m_iTotalPage;

	public int m_iCurPage;
	
	/**
	 * The 1-based page chosen in the page dialog. It starts at the current page, so confirming
	 * without a new pick asks for the current page.
	 */
	private int currentSel; 

	/**
	 * Sent as the event's url_ on every request.
	 */
	String m_HrefFirst;

	/**
	 * Compared against the type in button code 4 and in getView's single-page check.
	 */
	String m_HrefNext;

	/**
	 * Sent as the event's type_, not as a URL.
	 */
	String m_BaseUrl;
	private Context context_;
	private String[] pageNumber = null;

	public PageBarpreview(Element pElem) {
		super(pElem);
		currentSel = 0;
		setPropertiesFromAttributes();
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Attributes are looked up by numeric id; a missing int defaults to 0 and a missing string to
	 * empty.
	 */
	final void setPropertiesFromAttributes() {
		AttributeSet attrs = this.getAttributes();
		m_iTotalPage = attrs.getAttribute_Int(HtmlConst
				.attrIdToName(249), 0);
		m_iCurPage = attrs.getAttribute_Int(HtmlConst
				.attrIdToName(250), 0);
		m_HrefFirst = attrs.getAttribute_Str(HtmlConst
				.attrIdToName(244), "");
		m_HrefNext = attrs.getAttribute_Str(HtmlConst
				.attrIdToName(247), "");
		m_BaseUrl = attrs.getAttribute_Str(HtmlConst
				.attrIdToName(248), "");
		// Clamps the current page into 1..total; e.g. total 5 with current 7 gives 5, and current
		// -2 gives 1. With total 0 the second clamp wins and the current page ends as 0.
		if (m_iCurPage < 1) {
			m_iCurPage = 1;
		}
		if (m_iCurPage > m_iTotalPage) {
			m_iCurPage = m_iTotalPage;
		}
		
		// build the page labels for the page chooser
		currentSel = m_iCurPage;
		// One label per page, with index i holding page i+1 between two fixed escaped strings; the
		// dialog maps its selection index back to a page by adding 1.
		pageNumber = new String[m_iTotalPage];
		for(int i =0 ; i<m_iTotalPage; i++){
			pageNumber[i] = "\u7b2c"+(i+1)+"\u9875";
		}
	}
	
	/**
	 * Axis 0 is width and axis 1 is height. Each result is also stored in size, so getLayoutParam,
	 * which copies size, must be called after both axes are measured. In image-preview mode both
	 * are 0 because the bar lives in the activity's footer.
	 */
	public int getPreferredSpan(int axis,Context context) {
		int retval = 0;
		switch (axis) {
		case 0:
			if(getPage().previewimage){
				size.width_ = 0;
			}else{
				size.width_ = Global.screenWidth_;
			}
			retval = size.width_;
			break;
		case 1:
			if(getPage().previewimage){
				size.height_ = 0;
			}else{
				size.height_ = Utils.getAnScreenHeightNum(50);
			}
			
			retval = size.height_;
			break;
		default:
			break;
		}
		return retval;
	}

	/**
	 * Maps a button code to a target page and type: 0 first, 1 previous, 2 next, 3 last and 5 the
	 * dialog choice, all keeping m_BaseUrl as the type. Code 4 keeps the current page and switches
	 * the type. Codes 1 and 2 are not range-checked here, which is why the click handlers guard
	 * them. Returns false only when there is no page.
	 */
	public boolean doOpenWindow(int iButton) {
		HtmlPage pPage = getPage();
		if (pPage == null)
			return false;

		int nTargetPage = m_iCurPage;
		String str = m_BaseUrl;
		switch (iButton) {
		case 0:
			nTargetPage = 1;
			break;
		case 1:
			nTargetPage--;
			break;
		case 2:
			nTargetPage++;
			break;
		case 3:
			nTargetPage = m_iTotalPage;
			break;
		case 4:
			// Code 4 posts nothing when m_HrefNext is empty, or when the type is "0" or "3" and
			// m_HrefNext equals it. Otherwise type "1" becomes "0", "0" becomes "1", and any other
			// type is sent unchanged.
			if (m_HrefNext != null && m_HrefNext.length() > 0) {
				if ("1".equalsIgnoreCase(m_BaseUrl)) {
					str = "0";
				} else if ("0".equalsIgnoreCase(m_BaseUrl)) {
					if (m_HrefNext.equalsIgnoreCase(m_BaseUrl)) {
						return true;
					}
					str = "1";
				} else if ("3".equalsIgnoreCase(m_BaseUrl)) {
					if (m_HrefNext.equalsIgnoreCase(m_BaseUrl)) {
						return true;
					}
				}
			} else {
				return true;
			}
			break;
		case 5:
			nTargetPage = currentSel;
			break;

		}
		// The target page travels as a decimal string, and the event is posted with context_,
		// which is null until getView has run.
		PreviewFileEvent pPageEvent = new PreviewFileEvent();
		pPageEvent.appid_ = pPage.appid_;
		pPageEvent.htmlPageUniqueIdentifier_ = "";
		pPageEvent.isShowNCView_ = true;
		pPageEvent.type_ = str;
		pPageEvent.pageNum_ = String.valueOf(nTargetPage);
		pPageEvent.url_ = m_HrefFirst;
		pPageEvent.target_ = 0;
		pPageEvent.pushidentifier_ = pPage.pushidentifier_;
		EventManager.getInstance().postEvent(1,
				pPageEvent, context_);

		return true;
	}

	public int getAlignment(int axis, int defaultAlign) {
		return 1;
	}
	
	public ViewGroup.LayoutParams getLayoutParam() {
		layoutParams_.width = size.width_;
		layoutParams_.height = size.height_;
		return layoutParams_;
	}

	public android.view.View getView(Context context) {
		// Kept for doOpenWindow, the dialog and the prefetch requests, all of which run after this
		// method returns.
		context_ = context;
		LinearLayout menubar = null;
		if(getPage().previewimage){
			// Image-preview mode assumes the context is an ImageViewActivity whose layout holds
			// the footer bar. With a single page and m_HrefNext set to anything but "0", the bar
			// is hidden and nothing is wired.
			menubar = (LinearLayout) ((ImageViewActivity)context).findViewById(R.id.imagefooterbar);
			if(m_iTotalPage==1&&m_HrefNext!=null&&!m_HrefNext.equals("0")){
				menubar.setVisibility(android.view.View.GONE);
				return null;
			}
			
		}else{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			menubar = (LinearLayout)inflater.inflate(R.layout.pagebarpreview,null);
			menubar.setBackgroundResource(R.drawable.menubarbg_preview);
		}
		ImageView btn_first = (ImageView)menubar.findViewById(R.id.left);
		ImageView btn_prevous = (ImageView)menubar.findViewById(R.id.left2);
		ImageView btn_next = (ImageView)menubar.findViewById(R.id.right2);
		ImageView btn_last = (ImageView)menubar.findViewById(R.id.right);
		ImageView btn_refresh = (ImageView)menubar.findViewById(R.id.refresh);
    	// The toggle button is hidden for type "3".
    	if(m_BaseUrl.equals("3")){
    		btn_refresh.setVisibility(android.view.View.GONE);
    	}
		TextView tView = (TextView)menubar.findViewById(R.id.textview);
		
		btn_first.setBackgroundResource(R.drawable.button_first_pre);
		btn_first.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(android.view.View v) {
				// Each handler checks the page bounds before calling doOpenWindow, which does not;
				// e.g. on page 1 the first and previous buttons do nothing.
				if (m_iCurPage > 1)
					doOpenWindow(0);
			}
		});

		btn_prevous.setBackgroundResource(R.drawable.button_prevous_pre);
		btn_prevous.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(android.view.View v) {
				if (m_iCurPage > 1)
					doOpenWindow(1);
			}
		});

		tView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tView.setSingleLine(true);
		tView.setHorizontallyScrolling(true);

		StringBuilder sb = new StringBuilder();
		// The label reads current/total, e.g. 3/10.
		sb.append(m_iCurPage).append("/").append(m_iTotalPage);
		String s = sb.toString();
		tView.setText(s);

		tView.setTextSize((float)Global.getGlobal().fontSize_);
		tView.setGravity(Gravity.CENTER_VERTICAL);
		tView.setTextColor(0xffffffff);
		if (tView != null) {
			tView.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					// The dialog is rebuilt on each tap, so its preselection follows m_iCurPage.
					onCreateDialog(context_,pageNumber).show();
				}
			});
		}

		btn_next.setBackgroundResource(R.drawable.button_next_pre);
		btn_next.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(android.view.View v) {
				if (m_iCurPage < m_iTotalPage)
					doOpenWindow(2);
			}
		});

		btn_last.setBackgroundResource(R.drawable.button_last_pre);
		btn_last.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(android.view.View v) {
				if (m_iCurPage < m_iTotalPage)
					doOpenWindow(3);
			}
		});
		// Image-preview mode shows a refresh icon and the inline bar a switch-to-image icon; both
		// send code 4.
		if(getPage().previewimage){
			btn_refresh.setBackgroundResource(R.drawable.button_refresh_pre);
		}else{
			btn_refresh.setBackgroundResource(R.drawable.button_preview_to_img);
		}
		btn_refresh.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(android.view.View v) {
				doOpenWindow(4);
			}
		});
		btn_refresh.setPadding(8, 0, 0, 2);

		menubar.setId(this.viewId);
		
		// prefetch the neighbouring pages in the background
		int prepage = m_iCurPage - 1;
		if ((prepage >= 1) && (prepage <= m_iTotalPage)) {
			sendHttpRequest(prepage,true); // previous page
		}
		int nextpage = m_iCurPage + 1;
		if ((nextpage >= 1) && (nextpage <= m_iTotalPage)) {
			sendHttpRequest(nextpage,true); // next page
		}
		
		// In image-preview mode the activity already owns the bar, so null is returned and nothing
		// is added to the page.
		return getPage().previewimage?null:menubar;
	}

	protected Dialog onCreateDialog(Context context,String[] items) {
		String selecttitle = "\u8bf7\u9009\u62e9";
		String ok = "\u786e\u5b9a";
		String cancel = "\u53d6\u6d88";
        return new AlertDialog.Builder(context)
            .setIcon(R.drawable.msgbox_info)
            .setTitle(selecttitle)
            .setSingleChoiceItems(items,  m_iCurPage-1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	currentSel = whichButton+1;
                }
            })
        .setPositiveButton(ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	doOpenWindow(5);
            }
        })
        .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        })
       .create();
	}
	
	/**
	 * Unlike doOpenWindow, this always uses m_BaseUrl as the type and sets the background-preview
	 * flag from its second argument.
	 */
	private void sendHttpRequest(int page_number,boolean previewimage) {
		PreviewFileEvent pPageEvent = new PreviewFileEvent();
		pPageEvent.appid_ = getPage().appid_;
		pPageEvent.htmlPageUniqueIdentifier_ = "";
		pPageEvent.isShowNCView_ = true;
		pPageEvent.type_ = m_BaseUrl;
		pPageEvent.pageNum_ = String.valueOf(page_number);
		pPageEvent.url_ = m_HrefFirst;
		pPageEvent.target_ = 0;
		pPageEvent.isBackGroundPreview_ = previewimage;
		pPageEvent.pushidentifier_ = getPage().pushidentifier_;
		EventManager.getInstance()
				.postEvent(1, pPageEvent,context_);
	 
	}
}
