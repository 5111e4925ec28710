/*
 * Models one rendered HTML element as a node in a view tree. Each node holds its element, a parent
 * link, a merged CSS map and a measured size, and defines default behaviour that subclasses
 * override; many methods here return zero or null, or do nothing. The first constructor registers
 * the view in the page's id, name and tag lookup maps. setParent then merges tag, class, id,
 * inline and landscape style rules into hCSS_ and hands that map to the CSS table.
 * preferenceChanged and changeViewHeight walk up parent links, re-measure a block, rebuild its
 * Android widget found by viewId, and push height differences into enclosing widgets. URL helpers
 * resolve link paths against the page's app id and location.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.BaseActivity;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.html.activity.PopPageActivity;
import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.css.MyStyle;
import com.welmerex.gaea.client.html.model.AttributeFont;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.KeyValueList;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomGallery;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class View {
	/**
	 * Measured size. getLayoutParam copies it into layoutParams_, and setSize can only shrink it.
	 */
	public Size size = new Size(0,0);
	/**
	 * Set by setParent. The layout, CSS-inheritance and display checks all walk upward through
	 * this link.
	 */
	public View pParentView_; // parent view
	protected Element pElement_; // element of the view
	protected boolean isVisible_;
	public boolean isAllVisible_;
	public boolean isDisabled_;
	protected boolean isInitial_;
	public String id_;
	public String name_;
	public String value_;
	public String type_;
	public String defaultValue_;
	public String showscroll_;
	/**
	 * Filled by pushStyleTable, where later merges overwrite earlier keys. Child views copy
	 * inherited font properties out of their parent's map.
	 */
	public HashMap<String, String> hCSS_; // css string(first name,second value)
	public CSSTable cssTable_;// css table
	public int viewHeight_;// the default is 0
	public int viewWidth_; // the default is 0
	public int style_; // the default is 0
	public int bgColor_; // the default is UIbase.COLOR_Black
	public int align_ = -1;
	/**
	 * Taken from Utils.getViewId and looked up with Activity.findViewById, so layout updates only
	 * reach a widget built with this same id.
	 */
	public int viewId;
	public int location_x;
	public int location_y;
	public int headerOrfooterHeight = -1;
	/**
	 * preferenceChanged climbs the tree until it reaches a view whose maxWidth equals the global
	 * screen width.
	 */
	public int maxWidth;
	public ContextMenuView pContextMenu = null;
	public boolean invalidate = false;
	
	/**
	 * Set through setNeedReconstruct, which also marks every ancestor.
	 */
	public boolean needReconstruct;// 是否需要重新构造

	/**
	 * A single object reused on each call. getLayoutParam overwrites its width and height from
	 * size, so values stored by setLayoutParams last only until the next getLayoutParam call.
	 */
	public ViewGroup.LayoutParams layoutParams_;
	
	/**
	 * Written as a side effect of isNormalUrlRequest and read right after it by getUrlPath as the
	 * prefix for special links.
	 */
	public String urlType_;
	
	public boolean isFocus_;
	
	public boolean isReadOnly_;

	/**
	 * Registers the view in the page maps through putView before the CSS table exists. putView
	 * needs getPage to return a page whenever the element has a non-empty id, name or tag.
	 */
	public View(Element pElem) {
		pElement_ = pElem;
		pParentView_ = null;
		isDisabled_ = false;
		isInitial_ = false;
		hCSS_ = new HashMap<String, String>();
		putView();
		cssTable_ = new CSSTable();
		viewWidth_ = 0;
		viewHeight_ = 0;
		style_ = 0;
		bgColor_ = UIbase.COLOR_Black;
		viewId = Utils.getViewId();
		layoutParams_ = new ViewGroup.LayoutParams(0, 0);
	}
	
	/**
	 * Alternate constructor; the flag is not read. It does not register the view in the lookup
	 * maps, and it leaves size, style and background at their field defaults.
	 */
	public View(Element pElem,boolean isNewOper) {
		pElement_ = pElem;
		pParentView_ = null;
		isFocus_ = false;
		isDisabled_ = false;
		isReadOnly_= false;
		hCSS_ = new HashMap<String, String>(0);
		cssTable_ = new CSSTable();
		viewId = Utils.getViewId();
		layoutParams_ = new ViewGroup.LayoutParams(0, 0);
	}
	
	/**
	 * get parent of the view
	 * 
	 * @return
	 */
	public View getParent() {
		return pParentView_;
	}

	/**
	 * get the id of the tag
	 * 
	 * @return
	 */
	public int getTagType() {
		// A view with no element reports tag type 0.
		return (pElement_ == null ? 0 : pElement_.getTagId());
	}
	
	/**
	 * Refuses disabled views. Otherwise it marks pView focused and records it as the page's focus
	 * view.
	 */
	public boolean setCtrlFocus(View pView) {
		if (pView != null && pView.isDisabled_) {
			return false;
		}

		pView.isFocus_ = true;

		HtmlPage page = getPage();
		page.pFocusView_ = pView;

		return true;
	}

	/**
	 * set parent of the view
	 * 
	 * @param parent
	 */
	public void setParent(View parent) {
		// The parent must be set before pushStyleTable, because inheritance reads
		// pParentView_.hCSS_. beginCSS then parses the merged map into cssTable_.
		pParentView_ = parent;

		pushStyleTable(pElement_);
		cssTable_.beginCSS(hCSS_);
	}

	public int getPreferredHeight(int width) {
		return 0;
	}

	public int getPreferredSpan(int axis, Context context) {
		// Axis 1 means height; any other axis means width.
		return (axis == 1 ? viewHeight_ : viewWidth_);
	}

	public int getMinimumSpan(int axis) {
		return 0;
	}

	public int getMaximumSpan(int axis) {
		// Fixed caps: 1000 for axis 0 and 10000 for any other axis.
		return axis == 0 ? 1000 : 10000;
	}

	/**
	 * Re-measures a pop-up page. The casts require the context to be a PopPageActivity and the
	 * page root to be a BlockView, and it finishes by asking the activity to refresh every pop
	 * view.
	 */
	public void preferenceAllChanged(View child, Context context) {
		if(getPage()!=null){
			getPage().lastLink = null;
		}
		
		View pView;
		if(child != null){
			pView=child;
		}else{
			pView = this;
		}

		// Stops at the nearest ancestor of tag type 1, or at the root. The BlockView cast below
		// requires that stopping view to be a block.
		while(pView.getTagType() != 1 && pView.getParent() != null){
			pView = pView.getParent();
		}

		int popPageWidth = ((BlockView)getPage().rootView_).contentSize_.width_;
		int popPageHeight = ((BlockView)getPage().rootView_).contentSize_.height_;
		// Saves the screen size so the global resolution can be restored after measuring at the
		// pop-up root's content size.
		int widthBak = Global.screenWidth_;
		int heightBak = Global.screenHeight_;
		
		Global.getGlobal().changeResolution(true, popPageWidth, popPageHeight, context);

		BlockView pageView = (BlockView) pView;
		// The order matters: clear this block's sizes, clear the sizes of its block descendants,
		// then call setSize with height 0 to re-measure, then set the visible area.
		pageView.clearContentSize();
		childViewPreferenceChanged(pageView);
		pageView.setSize(Global.screenWidth_, 0, context);
		pageView.setVisableSize(new Size(Global.screenWidth_,
				Global.screenHeight_));
		((PopPageActivity)context).refreshAllPopView();
		
		Global.getGlobal().changeResolution(true, widthBak, heightBak, context);
		
		Log
				.i("end   to refresh poppage html view="
						+ System.currentTimeMillis());
	}

	/**
 	 * 重新定制
 	 * @param child
 	 * 需要重新定制的节点
 	 */
	public void preferenceChanged(View child, int width, int height) {
		HtmlPage thisPage = this.getPage();
		// Returns at once when there is no page or when the page flag marks a change already
		// running.
		if (thisPage == null || thisPage.beignPreferenceChange) {
			return;
		}

		thisPage.lastLink = null;

		Context c = thisPage.context;
		View pView;
		if(child != null){
			pView=child;
		}else{
			pView = this;
		}

		// Marks the changed subtree and all its ancestors for reconstruction before any rebuild.
		setNeedReconstruct(pView,true);
		int widthBak = Global.screenWidth_;
		int heightBak = Global.screenHeight_;
		int popPageWidth=0;
		int popPageHeight=0;
		boolean isPopPage = false;
		
		// Starts one level up when the requested width differs from the screen width or the view
		// has tag type 156. For example, setCssClassName passes 343, so on a 480-wide screen the
		// climb starts at the parent.
		if((width != Global.screenWidth_) || (pView.getTagType() == 156)){
			pView = pView.getParent();
		}
		// For a pop-up activity, the global resolution is switched to the root block's content
		// size. Every return path below restores the saved values.
		if(c instanceof PopPageActivity){
			isPopPage = true;
			popPageWidth = ((BlockView)thisPage.rootView_).contentSize_.width_;
			popPageHeight = ((BlockView)thisPage.rootView_).contentSize_.height_;
			Global.getGlobal().changeResolution(true, popPageWidth, popPageHeight, c);
		}
		// Climbs to the nearest view whose maxWidth equals the screen width, or to the root.
		while(pView.maxWidth != Global.screenWidth_ && pView.getParent() != null)
		{	
			pView=pView.getParent();
		}	
		// The old height is read before re-measuring. Comparing it with the new height chooses
		// between an in-place rebuild and height propagation.
		int oldheight = pView.getLayoutParam().height;
		BlockView pageView = (BlockView) pView;
		// If the climb reached tag type 1, the whole activity is refreshed instead of doing a
		// partial rebuild.
		if(pageView.getTagType() == 1){
			((BaseActivity)c).refreshAllView();
			Log.i("end   to refresh html view="+System.currentTimeMillis());
			if(isPopPage){
				Global.getGlobal().changeResolution(true, widthBak, heightBak, c);
			}
			return;
		}
		
		pageView.clearContentSize();
		childViewPreferenceChanged(pageView);
		pageView.setSize(Global.screenWidth_, 0, c);
		pageView.setVisableSize(new Size(Global.screenWidth_,Global.screenHeight_));
		int newheight = pView.getLayoutParam().height;
		// With unchanged height, only the contents of the block's widget are rebuilt and no
		// ancestor sizes move.
		if(oldheight == newheight){
			android.view.View view = ((Activity) c).findViewById(pageView
					.getViewId());
			// If the activity has no widget with this id, there is nothing to rebuild.
			if(view == null){
				if(isPopPage){
					Global.getGlobal().changeResolution(true, widthBak, heightBak, c);
				}
				return;
			}
			// Tag type 155 is rendered as a CustomGallery, whose adapter is cleared before
			// SlidingContainerView repopulates it. Every other block is a LinearLayout that is
			// emptied and refilled.
			if(pageView.getTagType() == 155){
				CustomGallery gView = (CustomGallery)view;
				gView.setAdapter(null);
				SlidingContainerView slidingContainerView = (SlidingContainerView)pageView;
				slidingContainerView.getView(c, gView);
			}else{
				LinearLayout lView = (LinearLayout)view;
				lView.removeAllViews();
				pageView.getView(c, lView);
			}
		}else{
			// For example, an old height of 200 and a new height of 260 give 60, which is later
			// added to each enclosing block's content height.
			int hoffset = newheight - oldheight; //改变的高度
			
			android.view.View view = ((Activity) c).findViewById(pageView.getViewId());
			if(view == null){
				if(isPopPage){
					Global.getGlobal().changeResolution(true, widthBak, heightBak, c);
				}
				return;
			}
			
			ViewGroup.LayoutParams pageParams = view.getLayoutParams();
			pageParams.height = newheight;
			view.setLayoutParams(pageParams);
			
			ViewGroup viewPar = (ViewGroup)view.getParent();
			// Only a parent widget whose id is below 100 is resized along with the block.
			if(viewPar != null && viewPar.getId() < 100){
				ViewGroup.LayoutParams params = viewPar.getLayoutParams();
				params.height = newheight;
				viewPar.setLayoutParams(params);
			}
			
			if(pageView.getTagType() == 155){
				CustomGallery gView = (CustomGallery)view;
				gView.setAdapter(null);
				SlidingContainerView slidingContainerView = (SlidingContainerView)pageView;
				slidingContainerView.getView(c, gView);
			}else{
				LinearLayout lView = (LinearLayout)view;
				lView.removeAllViews();
				pageView.getView(c, lView);
			}
			
			// Adds the difference to each ancestor's content height, up to and including the first
			// ancestor of tag type 3, 42 or 43. The cast assumes every ancestor is a BlockView.
			View block = pageView.getParent();
			while(block != null){
				BlockView bv = ((BlockView)block);
				bv.contentSize_.height_ += hoffset; //更新所有父节点高度
				if(block.getTagType() == 3 || block.getTagType() == 43 || block.getTagType() == 42) {
					break;
				}
				block = block.getParent();
			}
			int bodyheight;
			// If the rebuilt block is itself of tag type 3, 42 or 43, the widget walk starts at
			// it; otherwise it starts at its parent.
			if(pageView.getTagType() == 3 || pageView.getTagType() == 43 || pageView.getTagType() == 42) {					
			} else {
				pageView = (BlockView)pageView.getParent();
			}
			// This is the visible body height. The loop below lowers it by the difference when a
			// header or footer grows.
			if(isPopPage){
				bodyheight = ((PopPageActivity)c).getBodyVisibleHeight(popPageHeight); //整个的部分
			} else {
				bodyheight = ((BaseActivity)c).getBodyVisibleHeight();
			}
			/**更新各个父节点高度，直到刷新body */
			while(pageView != null) {
				// Ancestors that have a widget get their recomputed height. The walk stops at tag
				// type 3 (saved as bodyHeight), 42 (headerHeight) or 43 (footerHeight); these
				// stores cast the context to PageActivity.
				android.view.View tview = ((Activity) c).findViewById(pageView.getViewId());
				if(tview != null) {
					ViewGroup.LayoutParams lp = tview.getLayoutParams();
					int nwheight = pageView.getLayoutParam().height;
					if(pageView.getTagType() == 3) {
						((PageActivity)c).bodyHeight = nwheight; //保存body部分高度
						break;
					} else if(pageView.getTagType() == 42){
						((PageActivity)c).headerHeight = nwheight; //保存header的高度
						/**header高度改变，body可见高度随之改变 */
						bodyheight -= hoffset;
						
						lp.height = nwheight;
						tview.setLayoutParams(lp);
						break;
					} else if(pageView.getTagType() == 43){
						((PageActivity)c).footerHeight = nwheight; //保存footer的高度
						bodyheight -= hoffset;
						
						lp.height = nwheight;
						tview.setLayoutParams(lp);
						break;
					}	else { /**其他父节点，逐个更新高度 */
						lp.height = nwheight;
						tview.setLayoutParams(lp);
						
						ViewGroup v = (ViewGroup)tview.getParent();
						if(v != null && v.getId() < 100){
							ViewGroup.LayoutParams params = v.getLayoutParams();
							params.height = pageView.getLayoutParam().height;
							v.setLayoutParams(params);
						}
					}
				}
				pageView = (BlockView)pageView.getParent();
			}
			// Uses the larger of the visible body height and the stored body height. For example,
			// 700 visible and 900 stored give 900, which is then applied to the body LinearLayout
			// found through PageActivity.bodyView.
			thisPage.WholeBodyH = Math.max(bodyheight, ((PageActivity)c).bodyHeight); //整个屏幕的实际高度和结合init内的高度计算哪个最大取哪个
			LinearLayout bodyLayout = (LinearLayout)(((Activity)c).findViewById(((PageActivity)c).bodyView.getViewId()));
			ViewGroup.LayoutParams lp = bodyLayout.getLayoutParams();
			lp.height = thisPage.WholeBodyH;
			bodyLayout.setLayoutParams(lp);
		}
		
		Log.i("end   to refresh view="+System.currentTimeMillis());
		if(isPopPage){
			Global.getGlobal().changeResolution(true, widthBak, heightBak, c);
		}
	}

	/**
	 * Sets the flag on the view and, recursively through BlockView childViews_, on every
	 * descendant. Each call also sets true on all ancestors, so with false a block that has
	 * children ends up true again through its children's calls.
	 */
	public void setNeedReconstruct(View view, boolean needReconstruct) {
		view.needReconstruct=needReconstruct;
		View parent = view.getParent();
		while (parent!=null) {
			parent.needReconstruct=true;
			parent = parent.getParent();
		}
		if (view instanceof BlockView) {
			ArrayList<View> childList=((BlockView) view).childViews_;
			for (View child : childList){
				setNeedReconstruct(child, needReconstruct);
			}
		}
	}

	/**
	 * 根据输入的增加或减少高度值，来更新当前View 包括所有同一BlockElement下的其他View<br>
	 * 如果由于此View 的高度改变，而导致所在body 的高度改变，则另外更新body的高度
	 * @param diffHeight
	 */
	public void changeViewHeight(int diffHeight) {
		// Adds diffHeight to the content height of each ancestor block, up to the first of tag
		// type 3, 42 or 43. It remembers that block's widget id and layout height. pParentView_
		// must be non-null.
		View block = pParentView_;
		// If no such ancestor exists, the widget walk below targets the direct parent's id.
		int topParentID = block.getViewId();
		int topParentHeight = 0;
		boolean isInBody = false;
		while (block != null) {
			BlockView bv = ((BlockView) block);
			bv.contentSize_.height_  += diffHeight;
			if (block.getTagType() == 3
					|| block.getTagType() == 43
					|| block.getTagType() == 42) {
				topParentHeight = block.getLayoutParam().height;
				if(block.getTagType() == 3)
					isInBody = true;
				else
					isInBody = false;
				topParentID = block.getViewId();
				break;
			}
			block = block.getParent();
		}

		Context c = this.getPage().context;
		// Requires this view's widget to exist in the page activity. The walk follows Android
		// widget parents upward from it.
		android.view.View v = ((Activity) c).findViewById(this.getViewId());
		/** 如果控件v的高度改变，需要重新layout时调用。 */
		ViewParent currentView =  v.getParent() ;
		while(currentView != null){
			ViewGroup layout  = (ViewGroup)currentView;
			ViewGroup.LayoutParams params = layout.getLayoutParams();
			// At the top widget, a body block (tag type 3) gets the larger of the visible body
			// height and its layout height; for example, 600 and 450 give 600. A header or footer
			// widget just grows by diffHeight.
			if (layout.getId() == topParentID) {
				if(isInBody){
					boolean isPopPage = false;
					int popPageHeight = 0;
					if(c instanceof PopPageActivity){
						isPopPage = true;
						int width_ = ((BlockView)this.getPage().rootView_).contentSize_.width_;
						popPageHeight = ((BlockView)this.getPage().rootView_).contentSize_.height_;
					}
					int bodyheight;
					if(isPopPage){
						bodyheight = ((PopPageActivity)c).getBodyVisibleHeight(popPageHeight);
					} else {
						bodyheight = ((BaseActivity)c).getBodyVisibleHeight();
					}
					bodyheight = Math.max(bodyheight, topParentHeight);
					params.height = bodyheight;
					layout.setLayoutParams(params);
				}else{
					params.height += diffHeight;
					layout.setLayoutParams(params);
				}
				break;
			}else{
				// Between this view and the top widget, RelativeLayouts grow by diffHeight and
				// LinearLayouts copy the size of the ancestor view with the same id. Other
				// ViewGroups are left as they are.
				if(layout instanceof RelativeLayout){
					params.height += diffHeight;
					layout.setLayoutParams(params);
				}else if(layout instanceof LinearLayout){
					
					View temp = this.getParentByViewID(layout.getId());
					if(temp != null){
						params.width = temp.getLayoutParam().width;
						params.height = temp.getLayoutParam().height;
						layout.setLayoutParams(params);
					}
						
				}
			}
			currentView =  currentView.getParent() ;
		}
	}

	
	/**
	 * Searches ancestors only, not this view, and returns null if no ancestor has the id.
	 */
	View getParentByViewID(int viewID){
		View parent = this.pParentView_;
		while (parent != null) {
			if(parent.getViewId()==viewID)
				return parent;
			parent = parent.getParent();
		}
		return null;
	}
	
	/**
	 * Recursively clears content sizes for views with block tags, skipping MenuBarView subtrees;
	 * children with non-block tags are not visited. setSize afterwards re-measures from these
	 * cleared sizes.
	 */
	public void childViewPreferenceChanged(View view) {
		View pView=view;
		if(HtmlConst.isBlockTag(pView.getTagType())&& !(pView instanceof MenuBarView)){
			BlockView blockView=(BlockView)pView;
			blockView.clearContentSize();
			for(int i=0; i<(blockView).childViews_.size(); i++){
				View pTmpView = (blockView).childViews_.get(i);
				if(HtmlConst.isBlockTag(pTmpView.getTagType())){
					childViewPreferenceChanged(pTmpView);
				}
			}
		}
		return;
	}

	/**
	 * get align of the view
	 * 
	 * @param axis
	 * @return
	 */
	public int getAlignment(int axis, int defaultAlign) {
		// Axis 0 reads text-align and any other axis reads vertical-align. The default is passed
		// through to the CSS table.
		return axis == 0 ? cssTable_.getTextAlign(defaultAlign)
				: cssTable_.getVerticalAlign(defaultAlign);
	}

	/**
	 * set the control visible or invisible
	 * 
	 * @param isVisible
	 */
	public void setVisible(boolean isVisible) {
		// Hiding also clears isAllVisible_, while showing leaves it unchanged.
		isVisible_ = isVisible;
		if (!isVisible_) {
			isAllVisible_ = isVisible;
		}
	}

	/**
	 * get the control enable or not
	 * @return
	 */
	public boolean getDisabled(){
		return this.isDisabled_;
	}
	
	/**
	 * set the control enable or not
	 * 
	 * @param bIsDisabled
	 */
	public void setDisabled(boolean bIsDisabled) {
		isDisabled_ = bIsDisabled;
	}

	/**
	 * get the Name attribute of the tag
	 * 
	 * @return
	 */
	public String getName() {
		return name_;
	}

	/**
	 * get the Value attribute of the tag
	 * 
	 * @return
	 */
	public String getValue() {
		return value_;
	}

	/**
	 * get the Id attribute of the tag
	 * 
	 * @return
	 */
	public String getID() {
		return id_;
	}

	/**
	 * set the control is initialized or not
	 * 
	 * @param isInit
	 */
	public void setInitial(boolean isInit) {
		// Passing false runs the clearStatus hook.
		isInitial_ = isInit;
		if (!isInit) {
			clearStatus();
		}
	}

	/**
	 * set the control size
	 * 
	 * @param width
	 * @param height
	 * @param context
	 */
	public void setSize(int width, int height, Context context) {
		// Can only shrink, and zero means no limit. For example, with width 320, setSize(240,0)
		// makes it 240, while setSize(400,0) or setSize(0,0) keeps 320.
		if (width > 0 && size.width_ > width)
			size.width_ = width;
		if (height > 0 && size.height_ > height)
			size.height_ = height;
	}

	/**
	 * get attributes
	 * 
	 * @return
	 */
	public AttributeSet getAttributes() {
		// With no element it returns a new empty set on each call, so attributes written to it are
		// not kept.
		return (pElement_ != null ? pElement_.getAttributes()
				: new AttributeSet());
	}

	public void setDefaultValue(){
		
	}
	
	/**
	 * get Htmlpage
	 * 
	 * @return
	 */
	public HtmlPage getPage() {
		// Fills a missing page context with the top activity. The element's document must be
		// non-null.
		if (this.pElement_ == null) {
			return null;
		} else {
			HtmlPage hp = this.pElement_.getDocument().getPage();
			if(hp != null && hp.context == null){
				hp.context = AppActivityManager.getTopActivity();
			}
			return hp;
		}
	}

	/**
	 * get the appid
	 * 
	 * @return
	 */
	public String getAppId() {
		// Returns an empty string when there is no element, no page or no app id.
		if (pElement_ == null)
			return "";
		HtmlPage pPage = pElement_.getDocument().getPage();

		return (pPage != null ? pPage.appid_ : "");
	}

	/**
	 * get the style of the window
	 * 
	 * @return
	 */
	public int getWndStyle() {
		return style_;
	}

	/**
	 * get element
	 * 
	 * @return
	 */
	public Element getElement() {
		return pElement_;
	}

	/**
	 * get a value according to the attribute
	 * 
	 * @param Attribute
	 * @return
	 */
	public String getAttribute(int Attribute) {
		// Maps the numeric attribute id to its name. A missing attribute reads as an empty string.
		String sName = HtmlConst.attrIdToName(Attribute);
		return getAttributes().getAttribute_Str(sName, "");
	}

	/**
	 * Adds this view to the page's id, name and tag maps. Each key holds a list, so several views
	 * can share an id, name or tag.
	 */
	public void putView() {
		putViewById();
		putViewByName();
		putViewByTag();
	}

	public void putViewById() {
		AttributeSet attr = this.getAttributes();
		if (attr != null) {
			// The value of attribute 228 is the idMap_ key. pushStyleTable also uses it to look up
			// id rules.
			String id = attr.getAttribute_Str(
					HtmlConst.attrIdToName(228), "");
			if(id !=null && id.length() > 0){
				HtmlPage page = this.getPage();
				if(page.idMap_.containsKey(id)){
					page.idMap_.get(id).add(this);
				}else{
					ArrayList<View> list = new ArrayList<View>();
					list.add(this);
					page.idMap_.put(id, list);
				}
			}
		}
	}

	public void putViewByName() {
		AttributeSet attr = this.getAttributes();
		if (attr != null) {
			String name = attr.getAttribute_Str(
					HtmlConst.attrIdToName(200), "");
			if(name != null && name.length() > 0){
				HtmlPage page = this.getPage();
				if(page.nameMap_.containsKey(name)){
					page.nameMap_.get(name).add(this);
				}else{
					ArrayList<View> list = new ArrayList<View>();
					list.add(this);
					page.nameMap_.put(name, list);
				}
			}
		}
	}

	public void putViewByTag() {
		if (this.pElement_ != null) {
			String tag = this.pElement_.getName();
			// An element with no name and tag id 21 is filed under "p".
			if(tag == null && this.pElement_.getTagId() == 21){
				tag = "p";
			}
			if(tag !=null && tag.length() > 0){
				HtmlPage page = this.getPage();
				if(page.tagMap_.containsKey(tag)){
					page.tagMap_.get(tag).add(this);
				}else{
					ArrayList<View> list = new ArrayList<View>();
					list.add(this);
					page.tagMap_.put(tag, list);
				}
			}
		}
	}

	public void clearChildViews(){
		
	}
	
	/**
	 * Undoes putView by removing this instance from each list. A list left empty stays in its map.
	 */
	public void removeView() {
		removeViewById();
		removeViewByName();
		removeViewByTag();
	}

	public void removeViewById() {
		AttributeSet attr = this.getAttributes();
		if (attr != null) {
			String id = attr.getAttribute_Str(
					HtmlConst.attrIdToName(228), "");
			if(id !=null && id.length() > 0){
				HtmlPage page = this.getPage();
				if(page.idMap_.containsKey(id)){
					page.idMap_.get(id).remove(this);
				}
			}
		}
	}

	public void removeViewByName() {
		AttributeSet attr = this.getAttributes();
		if (attr != null) {
			String name = attr.getAttribute_Str(
					HtmlConst.attrIdToName(200), "");
			if(name != null && name.length() > 0){
				HtmlPage page = this.getPage();
				if(page.nameMap_.containsKey(name)){
					page.nameMap_.get(name).remove(this);
				}
			}
		}
	}

	public void removeViewByTag() {
		if (this.pElement_ != null) {
			String tag = this.pElement_.getName();
			if(tag !=null && tag.length() > 0){
				HtmlPage page = this.getPage();
				if(page.tagMap_.containsKey(tag)){
					page.tagMap_.get(tag).remove(this);
				}
			}
		}
	}

	/**
	 * 判断标签是否为整行(全屏宽度)显示的控件
	 * 
	 * @param tagId - tag id
	 */
	public static boolean isFullScreenView(int tagId) {
		// True only for the seven listed tag ids.
		if (tagId == 58
				|| tagId == 69
				|| tagId == 75
				|| tagId == 16
				|| tagId == 61
				|| tagId == 70
				|| tagId == 100) {
			return true;
		}
		return false;
	}

	/**
	 * clear status
	 */
	public void clearStatus() {
	}

	/**
	 * set the VisableSize
	 */
	public void setVisableSize(Size sz) {
	}

	/**
	 * Push view to the style table
	 */
	public void pushStyleTable(Element pElem) {
		// Builds the style cascade. Later merges override earlier ones: tag rules and inherited
		// font values, then inline attribute rules, the class rule, the id rule, the style
		// attribute, and finally the landscape class and landscape style.
		if (pElem == null) {
			return;
		}

		HtmlPage page = this.getPage();

		// Without a page stylesheet nothing is merged, not even defaults. The page must be
		// non-null.
		MyStyle _style = page.css_;
		if (_style == null) {
			return;
		}

		// normal css
		String _name = pElem.name;
		StringBuffer sb_name = new StringBuffer();
		if (_name != null && _name.length() > 0) {
			sb_name.append(_name);

			// Only views with a parent and either a block tag or tag type 83 inherit from the
			// parent's map.
			if (pParentView_ != null
					&& (HtmlConst.isBlockTag(getTagType()) || getTagType() == 83)) {
				// For tag type 83, normal rules for each decoration tag in the font attribute are
				// merged first. Then come the parent's font-size (when the font sets a size), the
				// parent's color (when the font color is transparent), the parent's weight and
				// style, this tag's own rules, and the attribute rules for each decoration.
				if(getTagType() == 83){
					AttributeFont font = getAttributes().getAttribute_Font();
					if(font != null){
						int arrSize = font.textDecorateArr_.size();
						for(int i=0;i<arrSize; i++){
							Integer decorateInt = font.textDecorateArr_.get(i);
							String decorateStr = HtmlConst.TagIdToName(decorateInt);
							HashMap<String, String> tempMap = _style.getPropertyFromNormal(decorateStr);
							if (tempMap != null) {
								hCSS_.putAll(tempMap);
							}
						}
						
						if(font.issizeset_){
							String cssValue = pParentView_.hCSS_.get("font-size");
							if(cssValue != null){
								hCSS_.put("font-size", cssValue);
							}
						}
						if(font.color_ == UIbase.COLOR_TRANSPARENT){
							String cssValue = pParentView_.hCSS_.get("color");
							if(cssValue != null){
								hCSS_.put("color", cssValue);
							}
						}
					}
					
					String weightCssValue = pParentView_.hCSS_.get("font-weight");
					if(weightCssValue != null){
						hCSS_.put("font-weight", weightCssValue);
					}
					String styleCssValue = pParentView_.hCSS_.get("font-style");
					if(styleCssValue != null){
						hCSS_.put("font-style", styleCssValue);
					}
					
					HashMap<String, String> tempMap = _style.getPropertyFromNormal(_name);
					if (tempMap != null) {
						hCSS_.putAll(tempMap);
					}
					
					if(font != null){
						int arrSize = font.textDecorateArr_.size();
						for(int i=0;i<arrSize; i++){
							Integer decorateInt = font.textDecorateArr_.get(i);
							String decorateStr = new String(HtmlConst.TagIdToName(decorateInt));
							tempMap = _style.getPropertyFromAttributes(decorateStr, pElem);
							if (tempMap != null) {
								hCSS_.putAll(tempMap);
							}
						}
					}
					
				}else{
					// Block tags copy these four font properties from the parent. A key the parent
					// lacks is stored here with a null value.
					hCSS_.put("font-size", pParentView_.hCSS_.get("font-size"));
					hCSS_.put("color", pParentView_.hCSS_.get("color"));
					hCSS_.put("font-weight", pParentView_.hCSS_.get("font-weight"));
					hCSS_.put("font-style", pParentView_.hCSS_.get("font-style"));
					
					// 根据全局样式表获得内部样式表和样式文件
					HashMap<String, String> tempMap = _style.getPropertyFromNormal(_name);
					// Tag id 21 skips its tag-name rules but still receives attribute rules.
					if (getTagType() != 21 && tempMap != null) {
						// 加入此View属性表
						hCSS_.putAll(tempMap);
					}
					
					// 标签的内联样式
					tempMap = _style.getPropertyFromAttributes(_name, pElem);
					if (tempMap != null) {
						hCSS_.putAll(tempMap);
					}
				}
			} else {
				// 根据全局样式表获得内部样式表和样式文件
				HashMap<String, String> tempMap = _style.getPropertyFromNormal(_name);
				if (tempMap != null) {
					Iterator<String> Key = tempMap.keySet().iterator();
					while (Key.hasNext()) {
						String key = Key.next();
						String value = tempMap.get(key);
						hCSS_.put(key, value);
					}
				}

				// 标签的内联样式
				tempMap = _style.getPropertyFromAttributes(_name, pElem);
				if (tempMap != null) {
					Iterator<String> Key = tempMap.keySet().iterator();
					while (Key.hasNext()) {
						String key = Key.next();
						String value = tempMap.get(key);
						hCSS_.put(key, value);
					}
				}
			}
		}

		// class css
		AttributeSet set = pElem.getAttributes();
		String _cssstyle = set.getAttribute_Str(HtmlConst.attrIdToName(238), "");
		String _className = set.getAttribute_Str(HtmlConst.attrIdToName(203), "");
		String _landcssstyle = set.getAttribute_Str(HtmlConst.attrIdToName(550), "");
		String _landclassName = set.getAttribute_Str(HtmlConst.attrIdToName(551), "");
		String _id = set.getAttribute_Str(HtmlConst.attrIdToName(228), "");

		// The selector is the tag name, a dot and the class. For example, "div" with class "menu"
		// gives "div.menu"; an element with no name gives ".menu".
		if (_className != null && _className.length() > 0) {
			sb_name.append(".");
			sb_name.append(_className);
			HashMap<String, String> tempMap = _style.getPropertyFromClass(sb_name.toString());
			if (tempMap != null) {
				Iterator<String> Key = tempMap.keySet().iterator();
				while (Key.hasNext()) {
					String key = Key.next();
					String value = tempMap.get(key);
					hCSS_.put(key, value);
				}
			}
		}

		// Id rules are merged after class rules, so they win on shared keys.
		if (_id != null && _id.length() > 0) {
			HashMap<String, String> temp_Map  = _style.getPropertyFromId(_id);
			if(temp_Map != null){
				Iterator<String> Key = temp_Map.keySet().iterator();
				while (Key.hasNext()) {
					String key = Key.next();
					String value = temp_Map.get(key);
					hCSS_.put(key, value);
				}
			}
		}
		
		// 标签内的style属性级别最高
		if (_cssstyle != null && _cssstyle.length() > 0) {
			// The style attribute is parsed last, so it overrides everything merged before it. Tag
			// defaults are applied only when there is no style attribute and nothing was merged.
			MyStyle.parserProperty(_cssstyle, hCSS_);
		}else{
			if(hCSS_.size() <= 0){
				MyStyle.setDefaultProperty(pElem.getTagId(), hCSS_);
			}
		}

		// 处理横屏情况
		if (Global.getGlobal().isLandscape){
			if (_landclassName != null && _landclassName.length() > 0) {
				StringBuffer sb_name1 = new StringBuffer();

				if (_name != null && _name.length() > 0) {
					sb_name1.append(_name);
				}

				sb_name1.append(".");
				sb_name1.append(_landclassName);
				HashMap<String, String> tempMap = _style
						.getPropertyFromClass(sb_name1.toString());
				if (tempMap != null) {
					Iterator<String> Key = tempMap.keySet().iterator();
					while (Key.hasNext()) {
						String key = Key.next();
						String value = tempMap.get(key);
						hCSS_.put(key, value);
					}
				}
			}

			if (_landcssstyle != null && _landcssstyle.length() > 0) {
				MyStyle.parserProperty(_landcssstyle, hCSS_);
			}
		}
	}

	public String getUrlPath(String url) {
		// Empty or null input gives "". An http(s) link typed download, preview or openfile gets
		// urlType_ and a colon prepended. Listed schemes pass through unchanged, and anything else
		// is resolved by Utils.getFileFullPath against the app id and page location.
		String path = "";
		if (url != null && url.length() > 0) {
			if (!isNormalUrlRequest(url)) {
				StringBuffer tempStr = new StringBuffer();
				tempStr.append(urlType_).append(":").append(url);
				path = tempStr.toString();
			} else {
				// A URL with "(" after its first character and a ")" also passes through
				// unchanged; for example, "foo(1)" is returned as is.
				if (url.startsWith("http://") || url.startsWith("https://")
						|| url.startsWith("script:")
						|| url.startsWith("sendsms:")
						|| url.startsWith("tel:") || url.startsWith("cache@")
						|| url.startsWith("imgdata:")
						|| url.startsWith("browser:")
						|| url.startsWith("download@")
						|| url.startsWith("disk:") || url.startsWith("ftp://")
						|| url.startsWith("sftp://") || url.startsWith("scp:")
						|| url.startsWith("datasource://")
						|| url.startsWith("exe:")
						|| (url.indexOf("(") > 0 && url.indexOf(")") > 0)
						|| url.startsWith("preview:")
						|| url.startsWith("download:")
						 || url.startsWith("openfile:")
						 || url.startsWith("open:") ) {
					path = url;
				} else {
					HtmlPage page = getPage();
					String appid = "";
					String pagelocation = "";
					if (page != null) {
						if (page.appid_ == null) {
							appid = "";
						} else {
							appid = page.appid_;
						}
						if (page.pageLocation_ == null) {
							pagelocation = "";
						} else {
							pagelocation = page.pageLocation_;
						}
					} 
					if (url.startsWith("open:")) {
						String urlTemp = url.substring(5);
						String path1 = Utils.getFileFullPath(appid, urlTemp, pagelocation);
						path = "open:"+ path1;
					} else {
						path = Utils.getFileFullPath(appid, url, pagelocation);
						// The resolved path is checked again, and that call resets urlType_ before
						// it is used as the prefix.
						if(!isNormalUrlRequest(path)){
							StringBuffer tempStr = new StringBuffer();
							tempStr.append(urlType_).append(":").append(path);
							path = tempStr.toString();
						}
					}
				}
			}
		}

		return path;
	}

	public void invalidate() {

	}
	
	/**
	 * get if the visibility property of the view is not hidden
	 * @return
	 */
	public boolean isCSSVisibility(){
		if(cssTable_ == null){
			return true;
		}else{
			// Reports not visible only when the table's visibility value is 2. The default passed
			// in is 1.
			int visibility = cssTable_.getVisibility(1);
			return (visibility != 2);
		}
	}
	
	/**
	 * set the visibility property
	 * @param visibility
	 */
	public void setCSSVisibility(String visibility){
		if(cssTable_ != null){
			this.cssTable_.setVisibility(visibility);
			// Width 0 makes preferenceChanged start from the parent unless the screen width is 0.
			preferenceChanged(null, 0, 0);
		}
	}
		
	/**
	 * get if the display property of the view is not none
	 * @return
	 */
	public boolean isCSSDisplay(){
		if(cssTable_ == null){
			return true;
		}else{
			int display = cssTable_.getDisplay(0);
			// Reports hidden only when the display value is 1. The default passed in is 0.
			return (display != 1);
		}
	}
	
	/**
	 * set the display property
	 * @param display
	 */
	public void setCSSDisplay(String display){
		if(cssTable_ != null){
			this.cssTable_.setDisplay(display);
			preferenceChanged(null, 0, 0);
		}
	}

	public boolean setFocus(boolean isFocus) {
		return false;
	}

	public void setImageBody(byte[] content){
		
	}
	
	public void setImageBody(InputStream is){
		
	}

	public void setImageBody(String imagePath){
		
	}

	public void setImageBody(String imagePath, int nDegress, boolean rotate){
		
	}
	
	public void getViewbyName(String name,ArrayList<View> vlist) {
		// Matches only this view, adding it when name_ equals name exactly.
		if(name_ != null && name_.equals(name)){
			vlist.add(this);
		}
		
		return;
	}
	public String getInputtype(){
		return "";
		
	}

	public View getNextView(View curview, int focusmove) {
		
		// Delegates to the parent, passing this view as the current one, so a parent is required.
		return pParentView_.getNextView(this, focusmove);
	}
	
	public android.view.View getView(Context context) {
		return null;
	}

	public ViewGroup.LayoutParams getLayoutParam(){
		// Copies the measured size into the shared params object on every call.
		layoutParams_.width = size.width_;
		layoutParams_.height = size.height_;
		return layoutParams_;
	}
	
	public void setLayoutParams(int width,int height){
		layoutParams_.width = width;
		layoutParams_.height = height;
	}
	
	public int getViewId() {
		return viewId;
	}
	
	public ArrayList<View> getChilds(){
		return null;
	}
	
	public void refreshUI(){
		
	}
	
	public boolean popContextmenu(String script, Context cx) {
		// Extracts the menu id and opens the first sibling element of tag id 76 whose id attribute
		// matches it, ignoring case. It returns true for any popmenu script, even when no sibling
		// matches.
		if (script != null && script.startsWith("script:popmenu(")) {
			int pos = 0;
			// Tracing "script:popmenu('m1')": "('" is at 14, so pos becomes 15 and then 16 after
			// the increment. "')" is found at 18, giving substring(16,18), which is "m1".
			if (script.indexOf("('") != -1) {
				pos = script.indexOf("('") + 1;
			} else if (script.indexOf('(') != -1) {
				pos = script.indexOf('(');
			}

			pos++;

			int posend = 0;
			if (script.indexOf("')") != -1) {
				posend = script.indexOf("')", pos);
			} else if (script.indexOf(')') != -1) {
				posend = script.indexOf(')', pos);
			}

			String id = script.substring(pos, posend);

			int cnt = pElement_.pParentElement.getElementCount();
			for (int i = 0; i < cnt; i++) {
				Element ele = pElement_.pParentElement.getElement(i);
				String contextMenuID = ele.attributes.getAttribute_Str(
						HtmlConst.attrIdToName(228), "");
				if (ele.getTagId() == 76
						&& contextMenuID.equalsIgnoreCase(id)) {
					pContextMenu = new ContextMenuView(ele);
					pContextMenu.contextMenuDialog(cx);
					break;
				}
			}

			return true;
		} else {
			return false;
		}
	}
	
	public void getParagraphPostParams(KeyValueList postParams) {
		return;
	}
	
	public void release() {
		// Drops references and empties both CSS maps. cssTable_ becomes null, so the view must not
		// be styled or laid out afterwards.
		value_ = null;
		pElement_ = null;
		pContextMenu = null;
		hCSS_.clear();
		cssTable_.csstab.clear();
		cssTable_ = null;
	}
	
	public boolean isLocalFile() {
		return false;
	}

	public boolean isNormalUrlRequest(String url) {
		// Empty or non-http(s) URLs are normal. For http(s), attribute 361 decides: download,
		// preview or openfile returns false and keeps that value, in its original case, in
		// urlType_. Any other value resets urlType_ to "normal".
		boolean res = true;
		if (url == null || url.length() <= 0 || 
				(!url.startsWith("http://") && !url.startsWith("https://"))  ) {
			urlType_ = "normal";
		}else {
			AttributeSet set = this.getAttributes();
			if (set != null) {
				urlType_ = set
						.getAttribute_Str(
								HtmlConst.attrIdToName(361),
								"");
				if (urlType_.equalsIgnoreCase("download")) {
					res = false;
				} else if (urlType_.equalsIgnoreCase("preview")) {
					res = false;
				} else if (urlType_.equalsIgnoreCase("openfile")) {
					res = false;
				} else {
					urlType_ = new String("normal");
				}
			}
		}
		return res;
	}

	public boolean isCorrectUrlType(String type) {
		// Case-insensitive check for the three special link types; null gives false.
		boolean res = false;

		if (type == null) {
			res = false;
		} else if (type.equalsIgnoreCase("download")
				|| type
						.equalsIgnoreCase("preview")
				|| type
						.equalsIgnoreCase("openfile")
				) {
			res = true;
		}

		return res;
	}

	public String checkUrl(String url) {
		// Strips a "download:" or "openfile:" prefix (9 characters) or a "preview:" prefix (8
		// characters); for example, "preview:a.pdf" becomes "a.pdf". Null gives "".
		String res = "";
		if (url == null) {
			res = "";
		} else if (url.startsWith("download:")) {
			res = url.substring(9);
		} else if (url.startsWith("openfile:")) {
			res = url.substring(9);
		} else if (url.startsWith("preview:")) {
			res = url.substring(8);
		}  else {
			res = url;
		}
		return res;
	}

	public void checkBindKey() {
		// Read-only or disabled views never bind keys.
		if(isReadOnly_ || isDisabled_){
			return;
		}
		
		AttributeSet set = this.getAttributes();
		String href = set.getAttribute_Str(HtmlConst.attrIdToName(216), "");
		String onclick = set.getAttribute_Str(HtmlConst.attrIdToName(219), "");
		AttributeLink tmp = set.getAttribute_Link(218);
		String lableHref = "";

		if (tmp != null && tmp.href_ != null && tmp.href_.length()> 0) {
			lableHref = tmp.href_;
		}

		// Only views that carry an href, an onclick or a link href can bind. A keybind value of
		// "menu" or "back" makes this view the page's handler, replacing any earlier one.
		if (href.length() > 0 || onclick.length() > 0
				|| lableHref.length() > 0) {
			String keybind = set.getAttribute_Str(HtmlConst.attrIdToName(529), "");
			if (keybind.equalsIgnoreCase("menu")) {
				HtmlPage page = getPage();
				if (page != null) {
					page.bindMenuKeyView_ = this;
				}
			} else if (keybind.equalsIgnoreCase("back")) {
				HtmlPage page = getPage();
				if (page != null) {
					page.bindBackKeyView_ = this;
				}
			}
		}
	}

	public String toXml(){
		// Gives an empty string when there is no element.
		return (pElement_ != null ? pElement_.toXml() : "");
	}
	
	public String getCssClassName(){
		AttributeSet  set = this.getAttributes();
		String  currentStyleClass = set.getAttribute_Str(HtmlConst.attrIdToName(203), "");
		return currentStyleClass;
	}
	
	public void setCssClassName(String name){
		// Ignores a null or empty name. Otherwise it clears both CSS maps, stores the new class,
		// re-runs the cascade and the loadCSS hook, then re-lays out starting one level up through
		// width 343.
		if(name == null || name.length() <= 0){
			return;
		}
		AttributeSet  set = this.getAttributes();
		if(set != null){
			if(hCSS_ != null)
			{
				hCSS_.clear();
			}
			if(cssTable_ != null){
				HashMap<String, String> map = cssTable_.getCSSTab();
				if(map != null){
					map.clear();
				}
			}
			set.setAttribute(HtmlConst.attrIdToName(203), name);
			pushStyleTable(pElement_);
			cssTable_.beginCSS(hCSS_);
			loadCSS();
			preferenceChanged(null, 343, 0);		
		}
	}

	public void setStyleBackgroundColor(){
		preferenceChanged(null, 0, 0);
	}
	
	public void setStyleBackgroundImage(String imageSrc){
		preferenceChanged(null, 0, 0);
	}
	
	public  void loadCSS(){
		
	}
	
	public boolean isDisplay(){
		// True only when this view and every ancestor have a display value other than none; the
		// walk stops at the first hidden one.
		boolean result = isCSSDisplay();
		View block = getParent();
		while(block != null){
			if(result && block.isCSSDisplay()){
				result = true;
			}else{
				result = false;
				break;
			}
			block = block.getParent();
		}
		return result;
	}
}
