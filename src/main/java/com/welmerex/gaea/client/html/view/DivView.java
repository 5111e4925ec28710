/*
 * Adds three things to BlockView: a pressed drawable loaded once the view has a parent, a
 * long-click handler on the native view that BlockView builds, and replaceable content.
 * setInnerHtml parses new markup in a private HtmlDocument, moves the parsed elements under this
 * div's element, builds their views through ViewFactory and asks for a new layout. getInnerHtml
 * returns the last markup set or read.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;

import com.welmerex.gaea.client.core.conn.HttpReqInfo;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ViewFactory;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.html.activity.PopPageActivity;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.util.ViewUtils;

import java.util.ArrayList;

/**
 * A div: a block whose href and target BlockView reads for tag 4. It also has a long-click link
 * (onlongclick, longtarget), which child images and buttons without their own fall back to, and
 * a pressed background from the CSS background-click-image, which BlockView shows while the div
 * is touched. Scripts read and replace its content through getInnerHtml and setInnerHtml.
 */
public class DivView extends BlockView {
	public String onlongclick_;
	public String longtarget_;

	/**
	 * Holds the elements made by the last setInnerHtml; its text starts with the div's opening
	 * tag, which wrapInOwnTag reuses.
	 */
	private HtmlDocument childDoc_ = null;
	private String innerHtml_ = null;

	public DivView(Element pElem) {
		super(pElem);
		AttributeSet set = getAttributes();
		onlongclick_ = set.getAttribute_Str(HtmlConst.attrIdToName(542), "");
		longtarget_ = set.getAttribute_Str(HtmlConst.attrIdToName(543), "");
	}

	@Override
	public void setParent(View parent) {
		super.setParent(parent);
		// The drawable is loaded only here, so it follows the CSS known when the parent is set;
		// with no page it is fetched with a null context.
		String image = cssTable_.getBackgroundClickImage();
		if (image != null && image.length() > 0) {
			String urlPath;
			// Same path rule as the background image in BlockView.getView.
			if (image.trim().toLowerCase().startsWith("sys"))
				urlPath = Utils.getUrlImgPath(image);
			else
				urlPath = getUrlPath(image);
			HtmlPage page = getPage();
			clickDrawable_ = FileUtil.getDrawable(urlPath, page != null ? page.context : null);
		}
	}

	@Override
	public android.view.View getView(Context context) {
		android.view.View view = super.getView(context);
		// No listener is attached when onlongclick is missing or blank.
		if (view != null && onlongclick_ != null && onlongclick_.trim().length() > 0) {
			view.setOnLongClickListener(new android.view.View.OnLongClickListener() {
				@Override
				public boolean onLongClick(android.view.View v) {
					HtmlPage page = getPage();
					// Returning false when there is no page or no link leaves the long click
					// unconsumed.
					if (page == null) {
						return false;
					}
					AttributeLink link = Utils.linkHref(longtarget_, getUrlPath(onlongclick_.trim()));
					if (link == null) {
						return false;
					}
					page.handleLinkOpen(link, DivView.this, false, (Activity) v.getContext());
					return true;
				}
			});
		}
		return view;
	}

	/**
	 * The markup inside the div, read from the page text once and then kept.
	 */
	public String getInnerHtml() {
		if (innerHtml_ == null) {
			innerHtml_ = ViewUtils.getInnerHtml(pElement_);
		}
		// A null result is not stored, so the next call tries the page text again.
		return innerHtml_ == null ? "" : innerHtml_;
	}

	/**
	 * Replaces the div's content with the given markup: the old child views and elements are
	 * dropped, the markup is parsed inside the div's own opening tag, its elements become the
	 * div's children and the page is laid out again; images in the new content are loaded. A
	 * null string changes nothing.
	 */
	public void setInnerHtml(String innerStr, Context context) {
		if (innerStr == null) {
			return;
		}
		innerHtml_ = innerStr;
		// Old native views, child views and child elements are all removed before parsing, so the
		// new content never mixes with the old.
		if (mBodylayout != null) {
			mBodylayout.removeAllViews();
		}
		clearChildViews();
		for (int i = 0; i < pElement_.childElements.size(); i++) {
			pElement_.childElements.get(i).clear();
		}
		pElement_.childElements.clear();

		// Built before the old document is released, since it reads that document's text.
		String xml = wrapInOwnTag(innerStr);
		// Released only after wrapInOwnTag has read its text.
		if (childDoc_ != null) {
			childDoc_.release();
		}
		childDoc_ = new HtmlDocument(getPage());
		childDoc_.loadXHtml(xml);
		Element root = childDoc_.getRootElement();
		// If parsing gives no root, the div stays empty and no layout is requested.
		if (root == null) {
			return;
		}
		for (int i = 0; i < root.getElementCount(); i++) {
			Element child = root.getElement(i);
			// The parsed div's children are moved under this div's element; the parsed root itself
			// stays in childDoc_.
			child.pParentElement = pElement_;
			pElement_.childElements.add(child);
		}
		for (int i = 0; i < pElement_.getElementCount(); i++) {
			View childView = ViewFactory.create(pElement_.getElement(i));
			// Elements for which ViewFactory makes no view stay in the tree but get no view.
			if (childView != null) {
				childView.setParent(this);
				childViews_.add(childView);
			}
		}

		// A popup page uses preferenceAllChanged; any other context uses preferenceChanged.
		if (context instanceof PopPageActivity) {
			preferenceAllChanged(null, context);
		} else {
			preferenceChanged(null, 0, 0);
		}
		ArrayList<HttpReqInfo> imageReqs = new ArrayList<HttpReqInfo>(0);
		ViewUtils.getInnerImageReq(this, imageReqs);
		HtmlPage page = getPage();
		// Images are fetched only when the page's context is a PageActivity.
		if (imageReqs.size() > 0 && page != null && page.context instanceof PageActivity) {
			((PageActivity) page.context).startToLoadInnerImage(imageReqs);
		}
	}

	/**
	 * The div's opening tag (its attributes kept, a self-closing tag opened), the markup and
	 * the closing tag.
	 */
	private String wrapInOwnTag(String innerhtml) {
		String old = (childDoc_ != null) ? childDoc_.getText() : toXml();
		// Example: for <div id="a"/> the first > ends the tag, giving <div id="a"/>, which becomes
		// <div id="a">; the result is then <div id="a">new markup</div>.
		String open = old.substring(0, old.indexOf('>') + 1);
		if (open.endsWith("/>")) {
			open = open.substring(0, open.length() - 2) + ">";
		}
		String name = pElement_.getName();
		// An element without a name is closed as div.
		return open + innerhtml + "</" + (name != null ? name : "div") + ">";
	}
}
