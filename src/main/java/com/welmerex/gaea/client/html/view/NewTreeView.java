/*
 * Parses the element tree once into Node objects, then renders only the visible rows, those under
 * expanded ancestors, as a vertical list of TextViews. getPreferredSpan on axis 1 sets rowHeight_,
 * which getView needs, and sizes the view from the visible row count. Expand and collapse only
 * flip Node.expanded and ask for a new layout; every measurement and view build collects the rows
 * afresh.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

/**
 * A tree (tree): its nested child elements are the nodes, shown one per row and indented by
 * depth; a node's caption is its caption attribute or its text. Nodes start collapsed. Tapping a
 * node with children expands or collapses it (the page is laid out again for the new height);
 * tapping a leaf opens its href with its target.
 */
public class NewTreeView extends View {
	private static final int PADDING = 8;

	/** One tree node read from an element. */
	protected static class Node {
		String caption;
		String href;
		String target;
		/**
		 * 0 for top-level nodes and one more per nesting level; it sets the indentation.
		 */
		int depth;
		boolean expanded;
		final ArrayList<Node> children = new ArrayList<Node>();
	}

	protected final ArrayList<Node> roots_ = new ArrayList<Node>();
	/** When set, expanding a node collapses its expanded siblings (TreeMenuView). */
	protected boolean singleBranch_ = false;
	/**
	 * Measured height of one row; 0 until getPreferredSpan runs on axis 1.
	 */
	private int rowHeight_ = 0;

	public NewTreeView(Element pElem) {
		super(pElem);
		size = new Size(-1, -1);
		AttributeSet set = getAttributes();
		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(228), "");
		name_ = set.getAttribute_Str(HtmlConst.attrIdToName(200), "");
		readNodes(pElem, 0, roots_);
	}

	/**
	 * Depth-first and in document order; an element whose children are all text runs becomes a
	 * leaf.
	 */
	private static void readNodes(Element parent, int depth, ArrayList<Node> out) {
		int n = parent.getElementCount();
		for (int i = 0; i < n; i++) {
			Element e = parent.getElement(i);
			// Text runs (tag 83) are captions, not nodes.
			if (e == null || e.getTagId() == 83) {
				continue;
			}
			AttributeSet set = e.getAttributes();
			Node node = new Node();
			node.depth = depth;
			node.href = set.getAttribute_Str(HtmlConst.attrIdToName(216), "");
			node.target = set.getAttribute_Str(HtmlConst.attrIdToName(234), "_self");
			node.caption = set.getAttribute_Str(HtmlConst.attrIdToName(233), "");
			if (node.caption.length() == 0) {
				Element text = e.getElement(0);
				if (text != null && text.getTagId() == 83) {
					node.caption = text.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(201), "").trim();
				}
			}
			readNodes(e, depth + 1, node.children);
			out.add(node);
		}
	}

	/** The rows shown: every node whose ancestors are all expanded, in tree order. */
	private void collectRows(ArrayList<Node> nodes, ArrayList<Node> rows) {
		// Pre-order walk: roots A (expanded, with A1 and A2) and B give A, A1, A2, B; a collapsed
		// node hides all its descendants.
		for (Node node : nodes) {
			rows.add(node);
			if (node.expanded) {
				collectRows(node.children, rows);
			}
		}
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		switch (axis) {
		case 0: {
			int w = cssTable_.getStyleWidth(Global.screenWidth_);
			size.width_ = (w > 0) ? w : Global.screenWidth_;
			return size.width_;
		}
		case 1: {
			TextView tv = new TextView(context);
			tv.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
			tv.setPadding(0, PADDING, 0, PADDING);
			tv.setText("Ag");
			tv.measure(0, 0);
			rowHeight_ = tv.getMeasuredHeight();
			ArrayList<Node> rows = new ArrayList<Node>();
			collectRows(roots_, rows);
			// E.g. 4 visible rows of 50 give a height of 200.
			size.height_ = rows.size() * rowHeight_;
			return size.height_;
		}
		}
		return 0;
	}

	@Override
	public android.view.View getView(final Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setId(viewId);
		int bg = cssTable_.getBackgroundColor(0);
		if (bg != 0) {
			layout.setBackgroundColor(bg);
		}
		int textSize = cssTable_.getFontSize(Font.FONT_NORMAL);
		int textColor = cssTable_.getFontColor(Color.WHITE);
		// Indent per depth level: 12, scaled to the screen.
		int indent = Utils.getScreenWidthNum(12);

		ArrayList<Node> rows = new ArrayList<Node>();
		collectRows(roots_, rows);
		for (final Node node : rows) {
			TextView row = new TextView(context);
			// The marker is a bullet for a leaf, a down triangle when expanded and a right
			// triangle when collapsed.
			String marker = node.children.isEmpty() ? "\u2022 " : (node.expanded ? "\u25BE " : "\u25B8 ");
			row.setText(marker + node.caption);
			row.setTextSize(textSize);
			row.setTextColor(textColor);
			row.setSingleLine(true);
			row.setGravity(Gravity.CENTER_VERTICAL);
			// E.g. depth 2 with an indent of 24 gives a left padding of 8 + 48 = 56.
			row.setPadding(PADDING + node.depth * indent, PADDING, PADDING, PADDING);
			// In single-branch mode, top-level rows get a dark gray background.
			if (singleBranch_ && node.depth == 0) {
				row.setBackgroundColor(Color.DKGRAY);
			}
			row.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					// A node with children only toggles; its own href is never opened.
					if (!node.children.isEmpty()) {
						toggle(node);
					} else {
						openLink(node, context);
					}
				}
			});
			layout.addView(row, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, rowHeight_));
		}
		return layout;
	}

	private void toggle(Node node) {
		// Before expanding in single-branch mode, the node and all its siblings are collapsed, so
		// the flip below leaves only this node expanded. Collapsing never touches siblings.
		if (!node.expanded && singleBranch_) {
			collapseSiblings(roots_, node);
		}
		node.expanded = !node.expanded;
		// Asks for layout again, since the visible row count, and so the height, changed.
		preferenceChanged(null, 0, 0);
	}

	/**
	 * Searches the tree for the list that holds node (contains compares by identity, as Node keeps
	 * Object.equals) and collapses every entry in it; returning true stops the search. Descendants
	 * keep their own expanded flags, so a branch opened again shows them as before.
	 */
	private static boolean collapseSiblings(ArrayList<Node> nodes, Node node) {
		if (nodes.contains(node)) {
			for (Node sibling : nodes) {
				sibling.expanded = false;
			}
			return true;
		}
		for (Node n : nodes) {
			if (collapseSiblings(n.children, node)) {
				return true;
			}
		}
		return false;
	}

	private void openLink(Node node, Context context) {
		HtmlPage page = getPage();
		// Nothing opens without a page or an href, or when popContextmenu consumes the link.
		if (page == null || node.href.length() == 0 || popContextmenu(node.href, context)) {
			return;
		}
		AttributeLink link = Utils.linkHref(node.target, getUrlPath(node.href));
		if (link != null) {
			page.handleLinkOpen(link, this, false, (Activity) context);
		}
	}
}
