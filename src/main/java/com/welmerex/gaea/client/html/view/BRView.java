/*
 * Only overrides sizing: the width offered becomes its own and the height is always zero, whatever
 * the context or the element's attributes.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.html.model.Element;

/**
 * A line break (br). It takes the whole width offered and no height, so the flow layout ends the
 * current line before it and starts a new line after it. BlockView shows it as an empty view.
 */
public class BRView extends View {

	public BRView(Element pElem) {
		super(pElem);
	}

	@Override
	public void setSize(int width, int height, Context context) {
		size.width_ = width;
		size.height_ = 0;
	}
}
