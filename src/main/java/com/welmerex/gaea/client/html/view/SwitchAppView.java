/*
 * Turns a switchapp element into a plain Button whose click goes through the page's own link
 * handling. The constructor reads the id, name, disabled flag and caption from the element's
 * attributes. getPreferredSpan sizes the button from its CSS, or by measuring a sample button.
 * getView builds the real button with the same text and font size.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.Utils;

/**
 * The application switcher (switchapp): a button that opens the switch-application screen, the
 * same as the menu bar's switch button (script:goswitchapp). Its text is its caption or value.
 */
public class SwitchAppView extends View {
	private static final String SWITCH_SCRIPT = "script:goswitchapp";

	private final String caption_;

	public SwitchAppView(Element pElem) {
		super(pElem);
		size = new Size(-1, -1);
		AttributeSet set = getAttributes();
		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(228), "");
		name_ = set.getAttribute_Str(HtmlConst.attrIdToName(200), "");
		isDisabled_ = set.getAttribute_Bool(HtmlConst.attrIdToName(222), false);
		// If the first attribute is absent, the second attribute's value (or "") becomes the
		// caption.
		caption_ = set.getAttribute_Str(HtmlConst.attrIdToName(233),
				set.getAttribute_Str(HtmlConst.attrIdToName(201), ""));
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		switch (axis) {
		case 0: {
			// Uses the CSS width resolved against the screen width. Without one, the button spans
			// the screen less one pixel, so a 720-wide screen gives 719.
			int w = cssTable_.getStyleWidth(Global.screenWidth_);
			size.width_ = (w > 0) ? w : Global.screenWidth_ - 1;
			return size.width_;
		}
		case 1: {
			int h = cssTable_.getStyleHeight(0);
			// Without a CSS height, a throwaway Button with the same text and font size is
			// measured with measure(0, 0), an unspecified spec, to get its natural height.
			if (h <= 0) {
				Button b = new Button(context);
				b.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
				b.setText(getText(context));
				b.measure(0, 0);
				h = b.getMeasuredHeight();
			}
			size.height_ = h;
			return size.height_;
		}
		}
		return 0;
	}

	private String getText(Context context) {
		// An empty caption falls back to the app's switch-application string resource.
		return caption_.length() > 0 ? caption_ : context.getString(R.string.menu_switchapp);
	}

	@Override
	public android.view.View getView(final Context context) {
		Button button = new Button(context);
		button.setId(viewId);
		button.setText(getText(context));
		button.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
		button.setEnabled(!isDisabled_);
		button.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				HtmlPage page = getPage();
				// With no page, or when isDisabled_ is set, the click does nothing.
				if (page == null || isDisabled_) {
					return;
				}
				// Opens the switch script in the current target through the page's normal link
				// handling. The context is cast to Activity, so getView must be given an Activity
				// context.
				AttributeLink link = Utils.linkHref("_self", SWITCH_SCRIPT);
				if (link != null) {
					page.handleLinkOpen(link, SwitchAppView.this, false, (Activity) context);
				}
			}
		});
		return button;
	}
}
