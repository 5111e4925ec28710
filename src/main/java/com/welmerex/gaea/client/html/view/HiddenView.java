/*
 * Carries one name/value pair for form posting. The constructor copies id, name and value from
 * attributes, setValue keeps value_ and the value attribute equal, and getParagraphPostParams adds
 * the pair read from the attributes.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.KeyValueList;

/**
 * A hidden form field (input type="hidden"): no size and no view; its name and value are posted
 * with the form unless it is disabled.
 */
public class HiddenView extends View {

	public HiddenView(Element pElem) {
		super(pElem);
		AttributeSet set = getAttributes();
		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(228), "");
		name_ = set.getAttribute_Str(HtmlConst.attrIdToName(200), "");
		value_ = set.getAttribute_Str(HtmlConst.attrIdToName(201), "");
		type_ = "hidden";
	}

	@Override
	public String getInputtype() {
		return type_;
	}

	/**
	 * Keeps the value attribute in step, since posting reads the attribute.
	 */
	public void setValue(String value) {
		// Null is stored as the empty string, so this method never writes null into the attribute.
		value_ = (value == null) ? "" : value;
		getAttributes().setAttribute(HtmlConst.attrIdToName(201), value_);
	}

	@Override
	public void getParagraphPostParams(KeyValueList postParams) {
		AttributeSet attr = getAttributes();
		if (!attr.getAttribute_Bool(HtmlConst.attrIdToName(222), false)) {
			String name = attr.getAttribute_Str(HtmlConst.attrIdToName(200), "");
			String value = attr.getAttribute_Str(HtmlConst.attrIdToName(201), "");
			// A blank or whitespace-only name posts nothing; an empty value is still posted.
			if (name.trim().length() > 0) {
				postParams.add(name, value);
			}
		}
	}
}
