/*
 * Represents a form block whose attributes are read into fields at construction, and whose setters
 * write both the field and the element's attribute set so the two stay in step. Submission walks
 * the form's view subtree through getParagraphPostParams into a KeyValueList. getFormSubmitEvent
 * then turns that list into a SubmitFormEvent carrying coded url, enctype, charset and method
 * entries plus one entry per field. submit posts that event directly, while previewSubmit first
 * drops its "url" entry and wraps it in a PreviewFileEvent. reset walks the child views
 * recursively, restoring each one's default value.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.view.ViewGroup;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.PreviewFileEvent;
import com.welmerex.gaea.client.core.event.SubmitFormEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.KeyValueList;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;

public class FormView extends BlockView {
	private String action_;
	private String method_;
	private String enctype_;
	private String charset_;
	private String id_;
	/**
	 * Raw target string; getFormSubmitEvent and previewSubmit convert it with Utils.linkTargetType
	 * when building events.
	 */
	public String target_;

	public FormView(Element pElem) {
		super(pElem);
		setPropertiesFromAttributes();
	}

	/**
	 * Each field falls back to an empty string when its attribute is absent, except target_, which
	 * falls back to "_blank".
	 */
	public void setPropertiesFromAttributes() {
		AttributeSet set = getAttributes();
		pElement_.getElementCount();

		action_ = set.getAttribute_Str(HtmlConst.attrIdToName(223), "");

		method_ = set.getAttribute_Str(HtmlConst.attrIdToName(224), "");

		enctype_ = set.getAttribute_Str(HtmlConst.attrIdToName(225), "");

		charset_ = set.getAttribute_Str(HtmlConst.attrIdToName(226), "");

		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(228), "");

		name_ = set.getAttribute_Str(HtmlConst.attrIdToName(200), "");

		target_ = set.getAttribute_Str(HtmlConst.attrIdToName(234), "_blank");
	}

	/**
	 * After the superclass sizing, the content width is forced to exactly the given width, so
	 * getLayoutParam reports the full allotted width.
	 */
	public void setSize(int width, int height, Context context) {
		super.setSize(width, height, context);
		contentSize_.width_ = width;
	}

	/**
	 * The same layoutParams_ object is reused, with width and height overwritten from contentSize_
	 * on each call.
	 */
	public ViewGroup.LayoutParams getLayoutParam() {
		layoutParams_.width = contentSize_.width_;
		layoutParams_.height = contentSize_.height_;

		return layoutParams_;
	}

	// 将表单参数拼接为 key=value&... 形式的字符串
	public String getSubmitString() {
		StringBuffer sb = new StringBuffer();

		String sbvalue = null;
		int size;
		KeyValueList postParams = new KeyValueList();
		// When the form element has no children this returns null rather than an empty string.
		// Pairs a=1 and b=2 give "a=1&b=2&", and the trailing "&" is then trimmed. Keys and values
		// are appended exactly as collected.
		if (pElement_.getElementCount() > 0) {
			getParagraphPostParams(this, postParams);
			size = postParams.size();
			for (int i = 0; i < size; i++) {
				sb.append(postParams.getKey(i)).append("=")
						.append(postParams.getValue(i)).append("&");
			}

			sbvalue = sb.toString();
			if (sbvalue.endsWith("&")) {
				sbvalue = sbvalue.substring(0, sbvalue.length() - 1);
			}
		}

		return sbvalue;
	}

	/**
	 * Nothing is posted when getFormSubmitEvent returns null, which happens when the page's appid
	 * is empty.
	 */
	public void submit() {

		SubmitFormEvent event = getFormSubmitEvent();
		if (event != null) {
			EventManager.getInstance().postEvent(1, event,
					getPage().context);
		}
	}

	/**
	 * A null or empty url makes this a no-op. The preview event takes the page's identifiers and
	 * the given url, and wraps the form's submit event.
	 */
	public void previewSubmit(String url) {
		if (url == null || url.length() <= 0)
			return;
		PreviewFileEvent event = new PreviewFileEvent();
		HtmlPage page = getPage();
		event.appid_ = page.appid_;
		event.htmlPageUniqueIdentifier_ = page.uniqueIdentifier_;
		event.url_ = url;
		event.pushidentifier_ = page.pushidentifier_;
		SubmitFormEvent submitevent = getFormSubmitEvent();
		if (submitevent != null) {
			// 去除form里的url
			int i;
			// The preview carries its address in its own url_ field, so the "url" entry added by
			// getFormSubmitEvent is removed; the loop stops at the first match.
			for (i = 0; i < submitevent.formData_.size(); i++) {
				if (submitevent.formData_.getKey(i).equals("url")) {
					submitevent.formData_.remove(i);
					break;
				}
			}
			event.subMitFormEvent_ = submitevent;
			event.target_ = Utils.linkTargetType(target_);

			EventManager.getInstance().postEvent(1, event,
					getPage().context);
		}
	}

	// 获取SubmitFormEvent对象
	public SubmitFormEvent getFormSubmitEvent() {

		// Returns null unless the page's appid is non-empty.
		KeyValueList data_ = getPostParams();

		SubmitFormEvent event;
		if (data_ != null) {
			event = new SubmitFormEvent();

			String action = getAction();
			String enctype_ = getEnctype();
			String method_ = getMethod();

			event.url_ = action;
			event.enctype_ = enctype_;
			event.method_ = method_;

			HtmlPage page = getPage();
			event.charset_ = this.getCharset();

			// The charset falls back to the page charset when the form has none. If both are
			// empty, the charset entry below becomes "GB2312".
			if (event.charset_.length() == 0)
				event.charset_ = page.charset_;

			event.appId_ = page.appid_;
			event.url_ = getUrlPath(event.url_);
			event.pushidentifier_ = page.pushidentifier_;
			if (event.appId_.length() > 0) {
				if (event.url_.length() > 0)
					event.formData_.add("url", event.url_);

				// The enctype is coded as "2" only for multipart/form-data (case-insensitive).
				// Anything else, including empty, is coded as "1".
				if (event.enctype_.length() <= 0) {
					event.formData_.add("enctype", "1");
				} else {
					if (event.enctype_.equalsIgnoreCase("multipart/form-data")) {
						// 多媒体表单提交
						event.formData_.add("enctype", "2");
					} else {
						event.formData_.add("enctype", "1");
					}
				}

				event.formData_
						.add("charset", "".equals(event.charset_) ? "GB2312"
								: event.charset_);

				// The method is coded as "2" only for post (case-insensitive); empty or any other
				// method gives "1".
				if (event.method_.length() <= 0) {
					event.formData_.add("method", "1");

				} else {
					if (event.method_.equalsIgnoreCase("post")) {
						event.formData_.add("method", "2");
					} else {
						event.formData_.add("method", "1");
					}
				}

				int size = data_.size();
				String key;
				String value;
				StringBuffer keydata;
				// Plain values go into formData_ under "#key". A value starting with
				// "tempfilepath:" has that 13-character prefix stripped and becomes two
				// specialFormData_ entries. Example: key photo, value tempfilepath:/sd/a.jpg, file
				// of 2048 bytes gives "@photo.filename" mapped to the FileUtil short name, and
				// "@photo.data=2048" mapped to "/sd/a.jpg". A missing file gives empty values and
				// a length of 0.
				for (int i = 0; i < size; i++) {
					key = data_.getKey(i);
					value = data_.getValue(i);
					keydata = new StringBuffer();
					keydata.append("#").append(key);

					if (value != null
							&& value.startsWith("tempfilepath:")) {
						String strvaluedata = value.substring(13);
						File fi = new File(strvaluedata);
						if (fi.exists()) {
							String FileName = FileUtil
									.getFileShortName(strvaluedata);
							keydata.setLength(0);
							keydata.append("@").append(key).append(".filename");
							event.specialFormData_.add(keydata.toString(),
									FileName);
							keydata.setLength(0);
							keydata.append("@").append(key)
									.append(".data=" + fi.length());
							event.specialFormData_.add(keydata.toString(),
									strvaluedata);
						} else {
							keydata.setLength(0);
							keydata.append("@").append(key).append(".filename");
							event.specialFormData_.add(keydata.toString(), "");
							keydata.setLength(0);
							keydata.append("@").append(key)
									.append(".data=" + 0);
							event.specialFormData_.add(keydata.toString(), "");
						}
					} else {
						event.formData_.add(keydata.toString(), value);
					}
				}

				// The list is the fresh one built by getPostParams, so clearing it after copying
				// affects no other holder.
				data_.clear();

				event.target_ = Utils.linkTargetType(target_);
				return event;
			}

		}

		return null;
	}

	public void reset() {
		int n = childViews_.size();
		if (n == 0)
			return;
		View child;
		for (int i = 0; i < n; i++) {
			child = childViews_.get(i);
			resetChild(child);
		}
	}

	/**
	 * The child's default is restored first. Recursion descends only into block tags and tag type
	 * 21, which are cast to BlockView; every other child is treated as a leaf.
	 */
	public void resetChild(View child) {
		child.setDefaultValue();
		int size;
		if (HtmlConst.isBlockTag(child.getTagType())
				|| child.getTagType() == 21) {
			BlockView bv = (BlockView) child;
			size = bv.childViews_.size();
			View childv;
			for (int i = 0; i < size; i++) {
				childv = bv.childViews_.get(i);
				resetChild(childv);
			}

			return;
		}
	}

	/**
	 * Tags 55, 57 and 83 always qualify. Tag 51 qualifies only when attrtype matches one of the
	 * six listed values, ignoring case. attrtype is read only for tag 51, so it may be null for
	 * other ids.
	 */
	public boolean isSubmitTag(int tagId, String attrtype) {
		boolean flag = false;
		switch (tagId) {
		case 55:
		case 57:
		case 83:
			flag = true;
			break;
		case 51:
			if ((attrtype.equalsIgnoreCase("hidden"))
					|| (attrtype.equalsIgnoreCase("text"))
					|| (attrtype.equalsIgnoreCase("checkbox"))
					|| (attrtype.equalsIgnoreCase("radio"))
					|| (attrtype.equalsIgnoreCase("password"))
					|| (attrtype.equalsIgnoreCase("file"))
			)
				flag = true;
		}
		return flag;
	}

	public String getAction() {
		return action_;
	}

	/**
	 * Each setter updates both the field and the matching attribute, so a later
	 * setPropertiesFromAttributes reads the same value back.
	 */
	public void setAction(String action) {
		this.action_ = action;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(223), action_);
	}

	public String getEnctype() {
		return enctype_;
	}

	public String getCharset() {
		return charset_;
	}

	public void setCharset(String pCharset) {
		this.charset_ = pCharset;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(226), charset_);
	}

	public void setEnctype(String enctype) {
		this.enctype_ = enctype;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(225), enctype_);
	}

	public String getID() {
		return id_;
	}

	public void setID(String id) {
		this.id_ = id;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(228), id_);
	}

	/**
	 * Returns the number of child views, not the views themselves.
	 */
	public int getChildViews() {
		return childViews_.size();
	}

	public String getMethod() {
		return method_;
	}

	public void setMethod(String method) {
		this.method_ = method;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(224), method_);
	}

	public String getName() {
		return name_;
	}

	public void setName(String name) {
		this.name_ = name;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(200), name_);
	}

	public String getTarget() {
		return target_;
	}

	public void setTarget(String target) {
		this.target_ = target;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(234), target_);
	}

	/**
	 * A new list is built on each call and filled by walking the view tree from this form.
	 */
	public KeyValueList getPostParams() {
		KeyValueList postParams = new KeyValueList();

		getParagraphPostParams(this, postParams);
		return postParams;
	}

	/**
	 * A null view or list makes this a no-op. Otherwise the view's own getParagraphPostParams
	 * fills the list.
	 */
	public void getParagraphPostParams(View view, KeyValueList postParams) {
		if (view == null || postParams == null) {
			return;
		}

		view.getParagraphPostParams(postParams);
	}
}
