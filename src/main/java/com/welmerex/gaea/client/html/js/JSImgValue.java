/*
 * Script object for an image backed by either of two unrelated view classes. setView fills one of
 * img_ and gif_, and each member tests img_ for null to pick the backing view. Class name and
 * style go through the base view_, which holds whichever view was bound.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.GifImgView;
import com.welmerex.gaea.client.html.view.ImgView;
import com.welmerex.gaea.client.html.view.View;

/**
 * Script object of an img, over its ImgView, or its GifImgView for a .gif (the two are not
 * related, so each member asks the one that is set).
 */
public class JSImgValue extends JSCtrlValue {
	private static final long serialVersionUID = -5623937905637400593L;

	private ImgView img_;

	private GifImgView gif_;

	@Override
	public void setView(View view) {
		super.setView(view);
		// A GifImgView goes to gif_, and anything else is cast to ImgView, so a third kind throws
		// here. A second call with the other kind would leave both fields set, and img_ would then
		// win in every member.
		if (view instanceof GifImgView) {
			gif_ = (GifImgView) view;
		} else {
			img_ = (ImgView) view;
		}
	}

	public String jsGet_id() {
		// Before setView both fields are null, so this throws NullPointerException.
		return img_ != null ? img_.getID() : gif_.getID();
	}

	public String jsGet_name() {
		return img_ != null ? img_.getName() : gif_.getName();
	}

	public String jsGet_src() {
		return img_ != null ? img_.getSrc() : gif_.getSrc();
	}

	/**
	 * Shows the new image; a path equal to the current one does nothing.
	 */
	public void jsSet_src(String src) {
		if (img_ != null) {
			img_.setSrc(src);
		} else {
			gif_.setSrc(src);
		}
	}

	public String jsGet_href() {
		return img_ != null ? img_.getHref() : gif_.getHref();
	}

	public void jsSet_href(String href) {
		if (img_ != null) {
			img_.setHref(href);
		} else {
			gif_.setHref(href);
		}
	}

	public String jsGet_target() {
		return img_ != null ? img_.getTarget() : gif_.getTarget();
	}

	public void jsSet_target(String target) {
		if (img_ != null) {
			img_.setTarget(target);
		} else {
			gif_.setTarget(target);
		}
	}

	/**
	 * Always false for a .gif, which has no such state.
	 */
	public boolean jsGet_complete() {
		return img_ != null && img_.getComplete();
	}

	/**
	 * The alt attribute.
	 */
	public String jsGet_alt() {
		if (img_ != null) {
			// For a plain image the alt text is read from the attribute table under the name
			// mapped from that id, with "" when it is absent. The gif view has its own getter.
			return img_.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(227), "");
		}
		return gif_.getAlt();
	}

	@Override
	public String getClassName() {
		return "JSImgValue";
	}

	public String jsGet_className() {
		// view_ is the base field set by super.setView, so this works for both kinds without the
		// null test.
		return view_.getCssClassName();
	}

	public void jsSet_className(String className) {
		view_.setCssClassName(className);
	}

	public String jsGet_objName() {
		return "img";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
}
