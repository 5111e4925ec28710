/*
 * Builds its file list once in the constructor, then renders it in getView as a vertical
 * LinearLayout: a caption row that toggles expanded_, plus one clickable row per file while
 * expanded. expanded_ decides both the height getPreferredSpan reports and which rows getView
 * builds, so expand and collapse only flip it and request a layout. selectedindex is shared by the
 * row click handler, showSelection and any code reading the public fields.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A set of files (fileset): a caption bar that expands or collapses a list of files, one row per
 * file with its name and size. The files are those of the directory named by its path attribute
 * followed by those its child elements name with src or path. Tapping a file selects it and, if
 * the fileset has an href, opens that link (a script can then read the selected item).
 */
public class FileSetView extends View {
	/**
	 * Used both in measure and on the real rows, so the measured height matches what is drawn.
	 */
	private static final int ROW_PADDING = 8;

	public ArrayList<File> files = new ArrayList<File>();
	/**
	 * Starts at 0 and is not checked against the list size, even when no files are listed.
	 */
	public int selectedindex = 0;

	private String caption_;
	private String href_;
	private String target_;
	private boolean expanded_ = false;
	private int titleHeight_ = 0;
	private int rowHeight_ = 0;
	private TextView title_;
	private final ArrayList<TextView> rows_ = new ArrayList<TextView>();

	public FileSetView(Element pElem) {
		super(pElem);
		size = new Size(-1, -1);
		AttributeSet set = getAttributes();
		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(228), "");
		name_ = set.getAttribute_Str(HtmlConst.attrIdToName(200), "");
		caption_ = set.getAttribute_Str(HtmlConst.attrIdToName(233), "");
		href_ = set.getAttribute_Str(HtmlConst.attrIdToName(216), "");
		target_ = set.getAttribute_Str(HtmlConst.attrIdToName(234), "_self");
		isDisabled_ = set.getAttribute_Bool(HtmlConst.attrIdToName(222), false);

		String dir = set.getAttribute_Str(HtmlConst.attrIdToName(267), "");
		if (dir.length() > 0) {
			// listFiles gives null for a missing or unreadable directory, which adds nothing;
			// subdirectories and hidden files are skipped, and the rest are sorted by path.
			File[] list = new File(getUrlPath(dir)).listFiles();
			if (list != null) {
				Arrays.sort(list);
				for (File f : list) {
					if (f.isFile() && !f.isHidden()) {
						files.add(f);
					}
				}
			}
		}
		int n = pElem.getElementCount();
		// Child entries are appended after the directory files without checking that the files
		// exist, so the list can hold both duplicates and missing files.
		for (int i = 0; i < n; i++) {
			Element child = pElem.getElement(i);
			if (child == null) {
				continue;
			}
			AttributeSet cs = child.getAttributes();
			String src = cs.getAttribute_Str(HtmlConst.attrIdToName(253), "");
			// src wins; path is read only when src is empty.
			if (src.length() == 0) {
				src = cs.getAttribute_Str(HtmlConst.attrIdToName(267), "");
			}
			if (src.length() > 0) {
				files.add(new File(getUrlPath(src)));
			}
		}
	}

	private void measure(Context context) {
		TextView tv = new TextView(context);
		tv.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
		tv.setPadding(0, ROW_PADDING, 0, ROW_PADDING);
		// A trial row at the real font size and padding; the caption gets the same height as a
		// file row.
		tv.setText("Ag");
		tv.measure(0, 0);
		rowHeight_ = tv.getMeasuredHeight();
		titleHeight_ = rowHeight_;
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		switch (axis) {
		case 0: {
			int w = cssTable_.getStyleWidth(Global.screenWidth_);
			size.width_ = (w > 0) ? w : Global.screenWidth_;
			return size.width_;
		}
		case 1:
			measure(context);
			// Example: a row height of 40 and 5 files gives 240 when expanded and 40 when
			// collapsed.
			size.height_ = titleHeight_ + (expanded_ ? files.size() * rowHeight_ : 0);
			return size.height_;
		}
		return 0;
	}

	@Override
	public android.view.View getView(final Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setId(viewId);
		int bg = cssTable_.getBackgroundColor(0);
		// 0 is both the default and the sign of no background, so no color is set then.
		if (bg != 0) {
			layout.setBackgroundColor(bg);
		}
		int textSize = cssTable_.getFontSize(Font.FONT_NORMAL);
		int textColor = cssTable_.getFontColor(Color.WHITE);

		title_ = new TextView(context);
		title_.setTextSize(textSize);
		title_.setTextColor(textColor);
		title_.setGravity(Gravity.CENTER_VERTICAL);
		title_.setSingleLine(true);
		title_.setPadding(ROW_PADDING, ROW_PADDING, ROW_PADDING, ROW_PADDING);
		title_.setBackgroundColor(Color.DKGRAY);
		title_.setText(getTitleText());
		title_.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				if (isDisabled_) {
					return;
				}
				if (expanded_) {
					collapse();
				} else {
					expand();
				}
			}
		});
		layout.addView(title_, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, titleHeight_));

		// Rebuilt with every view, so showSelection and release only touch the rows of the latest
		// layout.
		rows_.clear();
		if (expanded_) {
			for (int i = 0; i < files.size(); i++) {
				// Copied to a final local so each row's listener keeps its own index.
				final int index = i;
				File f = files.get(i);
				TextView row = new TextView(context);
				row.setTextSize(textSize);
				row.setTextColor(textColor);
				row.setSingleLine(true);
				row.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(ROW_PADDING * 3, ROW_PADDING, ROW_PADDING, ROW_PADDING);
				String text = f.getName();
				// The size is shown only for files that exist; a missing file shows its name
				// alone.
				if (f.exists()) {
					text += "  (" + Utils.FormatSize((int) f.length()) + ")";
				}
				row.setText(text);
				row.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(android.view.View v) {
						if (isDisabled_) {
							return;
						}
						selectedindex = index;
						showSelection();
						openLink(context);
					}
				});
				layout.addView(row, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, rowHeight_));
				rows_.add(row);
			}
			// Marks the row at selectedindex, if there is one, when the list is first shown.
			showSelection();
		}
		return layout;
	}

	private String getTitleText() {
		return (expanded_ ? "\u25BE " : "\u25B8 ") + caption_;
	}

	private void showSelection() {
		for (int i = 0; i < rows_.size(); i++) {
			// Only the selected row is tinted; every other row is set transparent, which clears an
			// earlier selection.
			rows_.get(i).setBackgroundColor(i == selectedindex ? 0x330000ff : Color.TRANSPARENT);
		}
	}

	private void openLink(Context context) {
		HtmlPage page = getPage();
		if (page == null || href_.length() == 0) {
			return;
		}
		// When popContextmenu returns true, the link is not opened.
		if (popContextmenu(href_, context)) {
			return;
		}
		AttributeLink link = Utils.linkHref(target_, getUrlPath(href_));
		if (link != null) {
			page.handleLinkOpen(link, this, false, (Activity) context);
		}
	}

	public String getCaption() {
		return caption_;
	}

	public void setCaption(String caption) {
		caption_ = (caption == null) ? "" : caption;
		// Written back to the caption attribute so the element agrees with the view; the caption
		// row updates only if it has been built.
		getAttributes().setAttribute(HtmlConst.attrIdToName(233), caption_);
		if (title_ != null) {
			title_.setText(getTitleText());
		}
	}

	public boolean isDisabled() {
		return isDisabled_;
	}

	/** Shows the file list; the page is laid out again for the new height. */
	public void expand() {
		if (!expanded_) {
			expanded_ = true;
			preferenceChanged(null, 0, 0);
		}
	}

	/** Hides the file list; the page is laid out again for the new height. */
	public void collapse() {
		if (expanded_) {
			expanded_ = false;
			preferenceChanged(null, 0, 0);
		}
	}

	@Override
	public void release() {
		// Drops the native views; files, selectedindex and expanded_ stay.
		title_ = null;
		rows_.clear();
		super.release();
	}
}
