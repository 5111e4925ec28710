/*
 * Lets one item of a sliding control have its content replaced at runtime from an HTML fragment.
 * setInnerHtml drops the old views and child elements, then wraps the fragment in this item's
 * opening tag via parseXml. It loads the result into a fresh child document, moves that document's
 * top-level elements under this element and builds views for them through ViewFactory. Unless
 * every new child view is hidden, it then lays the item out again and requests its inner images.
 * The item's size lives in contentSize_ and is copied into layoutParams_.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.view.ViewGroup;

import com.welmerex.gaea.client.core.conn.HttpReqInfo;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ViewFactory;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.html.activity.PopPageActivity;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.ViewUtils;

import java.util.ArrayList;

public class SlidingItemView extends BlockView{
	private HtmlDocument childDoc = null;
	private String innerHtml = null; // the inner html of the sliding item.
	private int slidingItemIndex_ =0;  //item positions in the sliding control
	public SlidingItemView(Element pElem){
		super(pElem);
		setPropertiesFromAttributes();
	}
	
	//Initialize some public property
	private void setPropertiesFromAttributes(){
	    AttributeSet attrs = getAttributes();
	    if (attrs != null) {
	    	// Missing id or name attributes become empty strings, not null.
	    	id_ = attrs.getAttribute_Str(HtmlConst.attrIdToName(228),"");
	        name_ = attrs.getAttribute_Str(HtmlConst.attrIdToName(200), "");    
	    }
	}
	
	@Override
	public android.view.View getView(Context context){
		android.view.View itemView = super.getView(context);
		return itemView;
	}
	
	public String getInnerHtml(){
		// Built once from the element's children and cached; setInnerHtml overwrites the cache
		// with the new fragment.
		if(innerHtml == null){
			innerHtml = ViewUtils.getInnerHtml(pElement_);
		}
		return innerHtml;
	}
	  
	public void setInnerHtml(String innerStr, Context context){
		if(innerStr != null){
			Log.i("==== set inner html ==== " + innerStr + " ====");
			innerHtml = innerStr;
			// Clear all old content first.
			if(mBodylayout != null){
				mBodylayout.removeAllViews();
			}
			
			// Views, element children and the child document are all cleared so that nothing from
			// the previous content survives into the new tree.
			clearChildViews();// clear old children views!
			
			// Remove all old children element.
			int childSZ = pElement_.childElements.size();
			int i = 0;
			for ( ; i < childSZ; ++i) {
				pElement_.childElements.get(i).clear();
			}
			pElement_.childElements.clear();

			// This must run before childDoc is released below, because parseXml takes the opening
			// tag from the current child document's text.
			String xml = parseXml(innerStr);
			
			// Release old document first.
			if (childDoc != null) {
				childDoc.release();
			}
			childDoc = new HtmlDocument(getPage());
			childDoc.loadXHtml(xml);
			// Retrieve the root element.
			Element rootElement = childDoc.getRootElement();			
			if (rootElement != null) {
				
				int cnt = rootElement.getElementCount();				
				for (i = 0; i < cnt; ++i) {
					Element myELement = rootElement.getElement(i);
					// Reparenting makes the new elements belong to this item rather than to the
					// temporary document's root.
					myELement.pParentElement = pElement_;
					pElement_.childElements.add(myELement);
				}
				
				// Create the child views of the new elements.
				int elemCount = pElement_.getElementCount();
				for (i = 0; i < elemCount; ++i) {
					View childView = ViewFactory.create(pElement_.getElement(i));
					if (childView != null) {
						childView.setParent(this);
						childViews_.add(childView);
					}
				}
				// This stays false when the fragment is empty or yields no views, so layout still
				// runs; it ends true only if every child view is hidden, e.g. hidden, visible,
				// hidden stops at the second view with false.
				boolean isHiddeen = false;
			
				if (innerHtml != null && innerHtml.length() > 0) {
					// determine whether all the child views are hidden or not!
					int sz = childViews_.size();
					for (i=0; i < sz; ++i) {
						View tmpv = childViews_.get(i);
						isHiddeen = ViewUtils.isHiddenView(tmpv);
						if (isHiddeen == false) {
							break;
						}
					}
				}
				
				if (!isHiddeen) {
					// Lay out all the views again.
					if(context instanceof PopPageActivity){
						preferenceAllChanged(null, context);
					} else {
						preferenceChanged(null, maxWidth, 0);
					}

					// Load inner image
					ArrayList<HttpReqInfo> httpReqs = getInnerImageReqs(this);
					if (httpReqs.size() > 0) {
						HtmlPage page = getPage();
						Context activity = page.context;
						// The page's context is cast to PageActivity, which starts the image
						// downloads.
						PageActivity htmlActivity = (PageActivity) activity;
						htmlActivity.startToLoadInnerImage(httpReqs);
					}
				}
			}
		}	
	}
	
	private ArrayList<HttpReqInfo> getInnerImageReqs(View view) {
		ArrayList<HttpReqInfo> httpList = new ArrayList<HttpReqInfo>(0);
		ViewUtils.getInnerImageReq(view, httpList);
		return httpList;
	}
	
	private String parseXml(String innerhtml) {
		String oldstr = null;
		if (childDoc != null) {
			oldstr = childDoc.getText();
		} else {
			oldstr = super.toXml();
		}
		// parse the sliding item tag
		int endindex = oldstr.indexOf(">");
		oldstr = oldstr.substring(0, endindex + 1);
		if (oldstr.endsWith("/>")) {
			oldstr = oldstr.substring(0, oldstr.length() - 2);
			oldstr = oldstr + ">";
		}
		oldstr = oldstr + innerhtml;
		
		oldstr = oldstr + "</slidingitem>";
		
		return oldstr;
	}
	
	public void setSize(int _w, int _h, android.content.Context context){
		super.setSize(_w, _h, context);
		// Whatever width the base class computes, the content width is forced to the requested _w.
		contentSize_.width_ = _w;
	}

	public void setSlidingItemIndex(int index)
	{
		slidingItemIndex_ = index;
	}
	
	public int getSlidingItemIndex()
	{
		return slidingItemIndex_;
	}
	
	@Override
	public ViewGroup.LayoutParams getLayoutParam() {

		// The params are refreshed from contentSize_ on every call, so size changes made elsewhere
		// show up here.
		layoutParams_.width = contentSize_.width_;
		layoutParams_.height = contentSize_.height_;
		return layoutParams_;
	}
	
	public void reSetSize(int _w,int _h)
	{
		// Only the stored sizes change here; no relayout is triggered.
		contentSize_.width_ = _w;
		contentSize_.height_ = _h;
		
		layoutParams_.width = _w;
		layoutParams_.height = _h;	
		
	}
}
