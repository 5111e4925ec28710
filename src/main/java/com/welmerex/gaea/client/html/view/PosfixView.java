/*
 * Reads fixed-position settings from an element's attributes: a relation string defaulting to
 * "parent", a corner name mapped to a CornerEnu code, x and y offsets defaulting to 0, and an
 * orientation name mapped to an OrientationEnu code.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;

public class PosfixView extends View {
	public interface OrientationEnu {
		public final static int HORIZONTAL = 0, VERTICAL = 1;
	}

	public interface CornerEnu {
		public final static int TOPLEFT = 0, TOPRIGHT = 1, BOTTOMLEFT = 2,
				BOTTOMRIGHT = 3;
	}

	/**
	 * The relation name is stored as given, with no validation.
	 */
	public String pfRelate_;

	public int cornerType_;

	public int pfX_;

	public int pfY_;

	public int orientationType_;

	public PosfixView(Element pElem) {
		super(pElem);
		setPropertiesFromAttributes();
	}


	public void setPropertiesFromAttributes() {
		String s;

		AttributeSet attrs = this.getAttributes();
		pfRelate_ = attrs.getAttribute_Str(HtmlConst
				.attrIdToName(400), "parent");

		s = attrs.getAttribute_Str(HtmlConst
				.attrIdToName(401), "topleft");
		pfX_ = attrs.getAttribute_Int(HtmlConst
				.attrIdToName(402), 0);
		pfY_ = attrs.getAttribute_Int(HtmlConst
				.attrIdToName(403), 0);
		// Corner names are matched case-sensitively; anything other than the three listed,
		// including a missing attribute, gives TOPLEFT.
		cornerType_ = CornerEnu.TOPLEFT;
		if (s.equals("topright")) {
			cornerType_ = CornerEnu.TOPRIGHT;
		} else if (s.equals("bottomleft")) {
			cornerType_ = CornerEnu.BOTTOMLEFT;
		} else if (s.equals("bottomright")) {
			cornerType_ = CornerEnu.BOTTOMRIGHT;
		}

		s = attrs.getAttribute_Str(HtmlConst
				.attrIdToName(404), "horizontal");
		// Only the exact string "vertical" selects VERTICAL; every other value, including a
		// missing attribute, stays HORIZONTAL.
		orientationType_ = OrientationEnu.HORIZONTAL;
		if (s.equals("vertical")) {
			orientationType_ = OrientationEnu.VERTICAL;
		}
	}

};
