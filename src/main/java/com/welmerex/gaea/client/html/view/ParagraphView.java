/*
 * Adds no behaviour of its own: construction, layout and building of the native views all come
 * from BlockView.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.model.Element;

/**
 * A paragraph (p): a block whose text runs and inline children flow in lines, laid out and
 * built by BlockView.
 */
public class ParagraphView extends BlockView {

	public ParagraphView(Element pElem) {
		super(pElem);
	}
}
