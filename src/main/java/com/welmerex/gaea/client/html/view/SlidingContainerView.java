/*
 * Lays out a container's <iview> children as pages of a horizontally sliding CustomGallery and
 * runs a script callback when the selected page changes. setSize works out the item width and the
 * container height and resizes every item. getView(Context) creates a fresh gallery, and the
 * two-argument getView fills its adapter and applies the CSS background. selectedIndex_ is shared
 * by setSelectedIndex, which selects programmatically with an animation, and onItemSelected, which
 * reacts to the gallery; isSetSelected_ links the two. addSlidingItem and removeSlidingItemAt edit
 * the element tree and childViews_ at the same index. setOnTouchEvent passes touches that land
 * inside the gallery's screen rectangle on to the gallery.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.common.SlidingAdapter;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ViewFactory;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomGallery;

import java.util.ArrayList;

import org.mozilla.javascript.Function;

/**
 * Sliding Container class
 */
public class SlidingContainerView extends BlockView implements
		AdapterView.OnItemSelectedListener {
	/**
	 * Null until getView(Context) runs, and several methods check for that before touching the
	 * gallery.
	 */
	private CustomGallery slidingContainerView_ = null;

	/**
	 * Called with no arguments on the page's global JavaScript scope.
	 */
	private Function selectedCallback_ = null;

	/**
	 * Both animations are loaded in getView. setSelectedIndex plays slideLeftIn_ when moving to a
	 * higher index and slideRightIn_ when moving to a lower one.
	 */
	private Animation slideRightIn_ = null;

	private Animation slideLeftIn_ = null;

	/**
	 * Both setters only assign values from 0 to slidingItemSize_ - 1, as the count stands at that
	 * moment.
	 */
	private int selectedIndex_ = 0;// Mark up the selected index

	/**
	 * Number of <iview> children. It is refreshed by getView, by the fallback path of
	 * getSlidingContainerHeight, and by setSelectedIndex while no gallery exists.
	 */
	private int slidingItemSize_ = 0;

	/**
	 * Status bar height plus the PageActivity title height, captured in getView and used as the
	 * vertical offset in getSlidingAbsoluteY.
	 */
	private int taskBarAndTitleHeight_ = 0;

	private String childWidth_ = "";// Width of each child item, as set by the
									// attribute
	private boolean isSetSelected_ = false;// Whether active invocation
	// setSelectedIndex method
	private HtmlPage page;
	/**
	 * Header and footer heights are captured from PageActivity in getView and used by
	 * getSlidingAbsoluteY for the body and footer cases.
	 */
	private int footerHeight_;
	private int headerHeight_;

	public SlidingContainerView(Element pElem) {
		super(pElem);
		setPropertiesFromAttributes();
	}

	private void setPropertiesFromAttributes() {
		AttributeSet set = getAttributes();
		if (set != null) {
			// In the current page of the view unique identification
			id_ = set.getAttribute_Str(HtmlConst.attrIdToName(228), "");
			// The current page of the various view becomes part of the json
			// object(event) unique identification -- name
			name_ = set.getAttribute_Str(HtmlConst.attrIdToName(200), "");
			childWidth_ = set.getAttribute_Str(HtmlConst.attrIdToName(408), "");
		}
	}

	/**
	 * The context must be a PageActivity, because of the casts below. Only children with tag 156
	 * become pages; each is numbered by its position among those pages and given its own layout
	 * width with the container's contentSize_ height.
	 */
	public android.view.View getView(Context context,
			CustomGallery slidingContainerView) {
		page = getPage();
		taskBarAndTitleHeight_ = Global.getGlobal().taskBarHeight_
				+ ((PageActivity) context).titleHeight;

		headerHeight_ = ((PageActivity) context).headerHeight;
		footerHeight_ = ((PageActivity) context).footerHeight;
		slidingContainerView.setGravity(Gravity.LEFT | Gravity.TOP);
		// The property view specifies the id attribute
		slidingContainerView.setId(viewId);

		ArrayList<android.view.View> adapterViews = new ArrayList<android.view.View>(
				0);
		int childcnt = childViews_.size();
		int slidingItemNumber = 0;
		for (int i = 0; i < childcnt; i++) {
			View thisView = childViews_.get(i);

			// 156: <iview> tag
			if (thisView != null && thisView.getTagType() == 156) {
				SlidingItemView sItemView = (SlidingItemView) thisView;
				sItemView.setSlidingItemIndex(slidingItemNumber);

				slidingItemNumber++;
				android.view.View tempView = sItemView.getView(context);

				ViewGroup.LayoutParams viewLayout = thisView.getLayoutParam();
				Gallery.LayoutParams param = new Gallery.LayoutParams(
						viewLayout.width, contentSize_.height_);
				tempView.setLayoutParams(param);

				adapterViews.add(tempView);
			}
		}
		slidingItemSize_ = adapterViews.size();
		slidingContainerView.setAdapter(new SlidingAdapter(adapterViews,
				context));
		slidingContainerView.setSpacing(0);
		slidingContainerView.setFadingEdgeLength(0);

		slidingContainerView.setOnItemSelectedListener(this);

		// A stored selection is restored only if it is still in range. For example, index 3 with
		// two items is left alone.
		if (selectedIndex_ >= 0 && selectedIndex_ < slidingItemSize_) {
			slidingContainerView.setSelection(selectedIndex_);
		}

		// Draw css background pictures and background colors
		String backgrountImage = cssTable_.getBackgroundImage();

		drawable_ = null;

		// A path starting with "sys" (checked after trimming, case-insensitive) is resolved by
		// Utils.getUrlImgPath; any other path goes through getUrlPath.
		if (backgrountImage != null && backgrountImage.length() > 0) {
			String urlPath;
			if(backgrountImage.trim().toLowerCase().startsWith("sys")){
				urlPath = Utils.getUrlImgPath(backgrountImage);
			}else{
				urlPath = getUrlPath(backgrountImage);
			}
			
			drawable_ = FileUtil.getBgDrawable(urlPath, layoutParams_.width,
					layoutParams_.height, context);
		}

		bgColor_ = cssTable_.getBackgroundColor(UIbase.COLOR_TRANSPARENT);

		// An image takes precedence over a colour. A transparent colour leaves the gallery's
		// background untouched.
		if (drawable_ != null) {
			slidingContainerView.setBackgroundDrawable(drawable_);
		} else {
			if (bgColor_ != UIbase.COLOR_TRANSPARENT) {
				slidingContainerView.setBackgroundColor(bgColor_);
			}
		}

		return slidingContainerView;
	}

	/**
	 * The old gallery's adapter is detached before a new gallery is created, so every call builds
	 * a fresh gallery.
	 */
	public android.view.View getView(Context context) {
		if (slidingContainerView_ != null) {
			slidingContainerView_.setAdapter(null);
		}

		slidingContainerView_ = new CustomGallery(context);

		slideLeftIn_ = AnimationUtils.loadAnimation(context,
				R.anim.slide_left_in);
		slideRightIn_ = AnimationUtils.loadAnimation(context,
				R.anim.slide_right_in);

		return getView(context, slidingContainerView_);
	}

	/**
	 * Example with width 300: "50%" gives 150; a result under 100 is raised to 100; "150%" gives
	 * 450, which is capped to 300. super.setSize receives the item width, then contentSize_.width_
	 * is reset to the full container width.
	 */
	public void setSize(int width, int height, Context context) {
		// The user set the subview width
		int childWidth = width;
		if (childWidth_ != null && childWidth_.length() > 0) {
			childWidth = parseLength(childWidth_, width);
			// It cannot be less than 1/3 of the width
			if (childWidth < (width / 3)) {
				childWidth = width / 3;
			}

			// It cannot be wider than the container
			if (childWidth >= width) {
				childWidth = width;
			}

		}
		super.setSize(childWidth, height, context);

		contentSize_.width_ = width;

		int scHeight = getSlidingContainerHeight();

		// Use the css height or the tallest item, else a default height
		if (scHeight > 0) {
			contentSize_.height_ = scHeight;
		} else {
			contentSize_.height_ = Utils.getScreenWidthNum(200);
		}

		// Reset size for each iview
		reSetSlidingItemSize(childWidth, contentSize_.height_);
	}

	/**
	 * Reports the container's size, not the item width that setSize passed to super.setSize.
	 */
	public ViewGroup.LayoutParams getLayoutParam() {
		layoutParams_.width = contentSize_.width_;
		layoutParams_.height = contentSize_.height_;
		return layoutParams_;
	}

	public void setSelectedIndex(int index) {
		// Without a gallery, the item count is recomputed so the index can be stored now and
		// applied later by getView.
		if (slidingContainerView_ == null) {
			slidingItemSize_ = getSlidingItemViews().size();
		}

		if (index >= 0 && index < slidingItemSize_) {
			isSetSelected_ = true;
			// The animation and selection change only happen when the index differs. An equal
			// index still sets isSetSelected_, and an out-of-range index is ignored.
			if (slidingContainerView_ != null) {
				if (index > selectedIndex_) {
					slidingContainerView_.startAnimation(slideLeftIn_);
					slidingContainerView_.setSelection(index, true);
				} else if (index < selectedIndex_) {
					slidingContainerView_.startAnimation(slideRightIn_);
					slidingContainerView_.setSelection(index, true);
				}
			}
			selectedIndex_ = index;
		}
	}

	public int getSelectedIndex() {
		return selectedIndex_;
	}

	public Function getSelectedCallback() {
		return selectedCallback_;
	}

	public void setSelectedCallback(Function callback) {
		selectedCallback_ = callback;
	}

	/**
	 * Returns all the <iview> views
	 */
	public ArrayList<SlidingItemView> getSlidingItemViews() {
		// Also renumbers each item's sliding index, as getView, getSlidingContainerHeight and
		// reSetSlidingItemSize do.
		ArrayList<SlidingItemView> slidingItemViews = new ArrayList<SlidingItemView>(
				0);
		int itemSize = childViews_.size();
		int slidingItemNumber = 0;
		for (int i = 0; i < itemSize; i++) {
			View thisView = childViews_.get(i);

			if (thisView != null && thisView.getTagType() == 156) {
				SlidingItemView sItemView = (SlidingItemView) thisView;
				sItemView.setSlidingItemIndex(slidingItemNumber);
				slidingItemNumber++;
				slidingItemViews.add(sItemView);
			}
		}

		return slidingItemViews;
	}

	public boolean addSlidingItem(String xml, int index) {
		// The gallery's adapter is detached, so the gallery shows no items until getView rebuilds
		// it.
		if (slidingContainerView_ != null) {
			slidingContainerView_.setAdapter(null);
		}

		HtmlPage page = getPage();
		// Create new subview objects
		Element el = new Element(page.getDocument(), pElement_, 0, 0);
		el.tagId = 156;
		el.childElements.clear();

		HtmlDocument childDoc = new HtmlDocument(getPage());
		// The XML is parsed into a separate HtmlDocument. Its root's attributes and children are
		// moved onto a new tag-156 element and reparented to this page's document. A missing root
		// returns true without inserting anything.
		childDoc.loadXHtml(xml);
		Element rootElement = childDoc.getRootElement();
		if (rootElement != null) {
			AttributeSet set = rootElement.getAttributes();
			el.attributes = set;// Assignment property

			int cnt = rootElement.getElementCount();
			for (int i = 0; i < cnt; i++) {
				Element myELement = rootElement.getElement(i);
				myELement.pParentElement = el;
				myELement.pDocument = page.getDocument();
				el.childElements.add(myELement);
			}
		} else {
			return true;
		}

		// An in-range index inserts before that position in both lists; any other index appends.
		// This keeps pElement_.childElements and childViews_ aligned by position.
		if (index >= 0 && index < childViews_.size()) {
			// Insert the virtual object to the specified index Element
			pElement_.childElements.add(index, el);

			// Insert the actual view object to the specified index
			// childViews_
			View view = ViewFactory.create(el);
			if (view == null) {
				return false;
			}
			view.setParent(this);
			childViews_.add(index, view);
		} else {
			// Insert the virtual object to the last specified index Element
			pElement_.childElements.add(el);

			// Insert the actual view object to the last specified index
			// childViews_
			View view = ViewFactory.create(el);
			if (view == null) {
				return false;
			}
			view.setParent(this);
			childViews_.add(view);
		}

		preferenceChanged(null, 0, 0);

		return true;
	}

	/**
	 * Removes the same position from childViews_ and pElement_.childElements. An out-of-range
	 * index returns false and changes nothing.
	 */
	public boolean removeSlidingItemAt(int index) {
		boolean result = false;

		if (index >= 0 && index < childViews_.size()) {
			childViews_.remove(index);

			pElement_.childElements.remove(index);

			preferenceChanged(null, 0, 0);

			result = true;
		}

		return result;
	}

	public void onItemSelected(AdapterView<?> parent, android.view.View view,
			int position, long id) {
		// Acts only when both the reported position and the stored index are in range. The
		// callback runs when the position changes or a setSelectedIndex call is pending. For
		// example, after setSelectedIndex(2), the gallery reports 2 and the callback runs once;
		// isSetSelected_ is then cleared.
		if (position >= 0 && position < slidingItemSize_ && selectedIndex_ >= 0
				&& selectedIndex_ < slidingItemSize_) {
			// Call the callback function placed here
			if (position != selectedIndex_ || isSetSelected_) {
				selectedIndex_ = position;
				if (selectedCallback_ != null) {
					try {
						HtmlPage page = getPage();
						if (page == null) return;
						selectedCallback_.call(page.js_.getContext(),
								page.js_.glob_, page.js_.glob_, new Object[] {});
					} catch (Exception e) {
						isSetSelected_ = false;
						Log.e("selectedCallback is running error");
					}
				}
			}
			isSetSelected_ = false;
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Uses a positive CSS height. Otherwise it takes the tallest <iview> layout height, or 0 when
	 * there are no items, and on that path also refreshes slidingItemSize_ and the item indices.
	 */
	private int getSlidingContainerHeight() {
		int cssH = cssTable_.getStyleHeight(0);
		if (cssH <= 0) {
			int childcnt = childViews_.size();
			int maxChildViewHeight = 0;
			int slidingItemNumber = 0;
			for (int i = 0; i < childcnt; i++) {
				View thisView = childViews_.get(i);

				if (thisView != null
						&& thisView.getTagType() == 156) {
					SlidingItemView sItemView = (SlidingItemView) thisView;
					sItemView.setSlidingItemIndex(slidingItemNumber);

					slidingItemNumber++;

					ViewGroup.LayoutParams viewLayout = sItemView
							.getLayoutParam();

					if (maxChildViewHeight <= viewLayout.height) {
						maxChildViewHeight = viewLayout.height;
					}
				}
			}

			slidingItemSize_ = slidingItemNumber;
			cssH = (maxChildViewHeight > 0) ? maxChildViewHeight : 0;

			return cssH;
		}

		return cssH;
	}

	/**
	 * Applies the same width and height to every <iview> child.
	 */
	private void reSetSlidingItemSize(int width, int height) {
		int childcnt = childViews_.size();
		int slidingItemNumber = 0;
		for (int i = 0; i < childcnt; i++) {
			View thisView = childViews_.get(i);

			if (thisView != null && thisView.getTagType() == 156) {
				SlidingItemView sItemView = (SlidingItemView) thisView;
				sItemView.setSlidingItemIndex(slidingItemNumber);

				slidingItemNumber++;
				sItemView.reSetSize(width, height);
			}
		}
	}

	/**
	 * On ACTION_DOWN, every EditText in the page's list loses focusability. The event is passed
	 * unchanged to the gallery only if its point lies in the gallery's screen rectangle shifted up
	 * by getSlidingAbsoluteY. For a body source (3), the point's y is first reduced by the page
	 * scroll.
	 */
	public void setOnTouchEvent(MotionEvent event, Size size, int superType) {
		if (page != null && page.editViewList_ != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int editViewSize = page.editViewList_.size();
				if (editViewSize > 0) {
					for (int i = 0; i < editViewSize; i++) {
						EditText eidtTextView = page.editViewList_.get(i);
						if (event != null) {
							eidtTextView.setFocusable(false);
						}
					}

				}
			}
		}
		if (slidingContainerView_ != null) {
			int[] location = new int[2];
			slidingContainerView_.getLocationOnScreen(location);

			// record the scroll height
			int scrolly = 0;
			// 3: body
			if (page.pageSv != null && superType == 3) {
				scrolly = page.pageSv.getScrollY();
			}
			int absoluteY = getSlidingAbsoluteY(superType,
					taskBarAndTitleHeight_);
			// Example: screen y 400 with absoluteY 150 and height 200 gives 250 to 450. A body
			// event at y 500 with scroll 100 tests 400, which is inside.
			Rect slidrect = new Rect(location[0], location[1] - absoluteY,
					location[0] + size.width_, location[1] - absoluteY
							+ size.height_);
			if (slidrect.contains((int) event.getX(), (int) event.getY()
					- scrolly)) {
				slidingContainerView_.onTouchEvent(event);
			}
		}
	}

	/**
	 * Window, no tag or no page gives taskbar plus title. Body adds the header height, for example
	 * 100 + 50 = 150. Footer gives screenDrawH minus the footer height. Any other tag keeps
	 * taskbar plus title.
	 */
	private int getSlidingAbsoluteY(int tagType, int taskBarAndTitleHeight) {
		int y = taskBarAndTitleHeight;
		// -1: no tag, 42: window, 3: body, 43: footer
		if (tagType == -1 || tagType == 42 || page == null) {
			y = taskBarAndTitleHeight;
		} else if (tagType == 3) {
			y = headerHeight_ + taskBarAndTitleHeight;
		} else if (tagType == 43) {
			// Whole screen height minus footer height
			y = Global.screenDrawH - footerHeight_;
		}
		return y;
	}

	public void setStyleBackgroundColor() {
		// The colour is applied only when there is no background image, and a transparent colour
		// changes nothing.
		if (drawable_ == null) {
			bgColor_ = cssTable_.getBackgroundColor(UIbase.COLOR_TRANSPARENT);
			if (bgColor_ != UIbase.COLOR_TRANSPARENT
					&& slidingContainerView_ != null) {
				slidingContainerView_.setBackgroundColor(bgColor_);
			}
		}
	}

	public void setStyleBackgroundImage(String imageSrc) {
		// Draw css background pictures and background colors
		if ((imageSrc == null || imageSrc.length() == 0)
				&& slidingContainerView_ != null) {
			slidingContainerView_.setBackgroundDrawable(null);
			drawable_ = null;
		} else {
			String backgrountImage = cssTable_.getBackgroundImage();

			if (backgrountImage != null && backgrountImage.length() > 0) {
				String urlPath;
				if(backgrountImage.trim().toLowerCase().startsWith("sys")){
					
					urlPath = Utils.getUrlImgPath(backgrountImage);
					
				}else{
					
					urlPath = getUrlPath(backgrountImage);
					
				}
				
				drawable_ = FileUtil.getNoCacheDrawable(urlPath,
						getPage().context);
				if (drawable_ != null && slidingContainerView_ != null) {
					slidingContainerView_.setBackgroundDrawable(drawable_);
				}
			}
		}
	}

	/**
	 * A "px" or "em" suffix and a bare number are all scaled by getScreenWidthNum, so "12em" is
	 * treated like "12px". "%" takes a share of width, for example "40%" of 300 is 40 * 3.0 = 120.
	 * An unparsable number becomes 0.
	 */
	private int parseLength(String length, int width) {
    	int ivalue;
		int pxidx = length.indexOf("px") ;
		
		if (pxidx != -1) {
			ivalue = Utils.getScreenWidthNum(Utils.parseToInt(length.substring(0, pxidx),0));
		}else {
			 pxidx = length.indexOf("em") ;
			if (pxidx != -1) {
				ivalue = Utils.getScreenWidthNum(Utils.parseToInt(length.substring(0, pxidx),0));
			}else{
				pxidx = length.indexOf("%") ;
				if(pxidx != -1){
					ivalue = (int) ((Utils.parseToInt(length.substring(0, pxidx),0))*(width*0.01));
				}else{
					ivalue = Utils.getScreenWidthNum(Utils.parseToInt(length,0));
				}
			}
		}		
		return ivalue;
	}

}
