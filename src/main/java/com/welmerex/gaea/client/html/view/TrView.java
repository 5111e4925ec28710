/*
 * Lays out a table row from its element's children: only children whose tag type is 8 or 9 are
 * kept, as TdView cells, which receive the row's alignment defaults and consecutive cellIndex
 * values. The preferred width is the sum of the cell widths and the height is the tallest cell,
 * each capped to the page size, or to the screen size for pop pages. getcols and initTdviews work
 * on caller-supplied arrays: per-row counts of occupied columns, and a row-by-column grid of cells
 * that accounts for rowspan and colspan. getView returns null, so the row has no Android view of
 * its own.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ViewFactory;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.CSSUtil;

public class TrView extends BlockView {

	/**
	 * Row-level alignment, copied into each cell whose own alignment is still 0.
	 */
	private int tempAlign_;
	
	private int tempValign_;
	
	public int rowIndex;  //th tr的索引
	
	public int maxTdWidth; //列最大宽度

	public TrView(Element elem) {
		super(elem);
		
		pushStyleTable(elem);
		cssTable_.beginCSS(hCSS_);

		setPropertiesFromAttributes();
	}

	@Override
	public void setSize(int width, int height, Context context) {
		super.setSize(width, height, context);
	}

	private void setPropertiesFromAttributes() {
		AttributeSet set = getAttributes();
		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(228), "");

		tempAlign_ = CSSUtil.alignStringToInt(set.getAttribute_Str(
				HtmlConst.attrIdToName(339), "left"),
				0);

		// A cell whose vertical alignment is still 50 takes this row value in setParent.
		tempValign_ = CSSUtil.alignStringToInt(set.getAttribute_Str(
                HtmlConst.attrIdToName(340), "middle"),
				50);
	}

	@Override
	public void setParent(View parent) {
		// Children are rebuilt from the element on every call, so repeated calls do not duplicate
		// cells.
		childViews_.clear();

		Element e = pElement_;
		int n = e.getElementCount();
		if (n >= 0) {
			for (int i = 0; i < n; i++) {
				Element d = e.getElement(i);
				View view = ViewFactory.create(d);

				// 只接受 td / th
				if ((view != null)
						&& ((view.getTagType() == 8) || (view
								.getTagType() == 9))) {
					view.setParent(this);

					TdView tdv = (TdView) view;

					// A value of 0 for align or 50 for valign is treated as not set on the cell.
					if (tdv.getTDAlign() == 0) {
						tdv.setTDAlign(tempAlign_);
					}

					if (tdv.getTDValign() == 50) {
						tdv.setTDValign(tempValign_);
					}

					childViews_.add(view);

				}

			}
			
			// Indexes count only accepted cells, so skipped children leave no gaps.
			for (int i = 0; i < childViews_.size(); i++) {
				TdView tdv = (TdView) childViews_.get(i);
				tdv.cellIndex = i;

			}
		}

	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		int gwidth = Global.screenWidth_;
		int gheight = Global.screenHeight_;
		HtmlPage page = getPage();
		// Pop pages are bounded by the screen size; other pages use pageRect_.
		if (!page.isPopPage_) {
			gwidth = page.pageRect_.width();
			gheight = page.pageRect_.height();
		}

		int tdtotalwidth = 0;

		switch (axis) {
		case 0:
			// tdtotalwidth

			int cnt = childViews_.size();
			for (int i = 0; i < cnt; i++) {
				View childView = childViews_.get(i);
				tdtotalwidth += childView.getPreferredSpan(axis, context);
			}

			// The width is capped to the available width, e.g. cells of 300 and 400 on a 600-wide
			// page give 600.
			if (tdtotalwidth >= gwidth) {
				tdtotalwidth = gwidth;
			}
			break;
		case 1:
			// tdtotalheight
			cnt = childViews_.size();

			int tdmaxheight = 0;
			for (int i = 0; i < cnt; i++) {
				View childView = childViews_.get(i);

				if (tdmaxheight <= childView.getPreferredSpan(axis, context))
					tdmaxheight = childView.getPreferredSpan(axis, context);
			}

			if (tdmaxheight >= gheight) {
				tdmaxheight = gheight;
			}
			// The height is returned through the same variable used for the width.
			tdtotalwidth = tdmaxheight;
			break;

		}

		return tdtotalwidth;
	}

	@Override
	public android.view.View getView(Context context) {
		return null;
	}

	public int getMaxCols() {
		int cnt = childViews_.size();
		return cnt;
	}

	/**
	 * cols[r] counts the columns already taken in row r. Each cell adds its colspan to the current
	 * row, and a row-spanning cell also adds to the rows below it.
	 */
	public void getcols(int[] cols, int currow, int maxrow, int tdnums) {
		int cnt = childViews_.size();
		int j = 0;
		int colspan = 0; // 每行 td colspan 之和

		boolean isTrue = false;
		for (int i = 0; i < cnt; i++) {// 判断此行是否超出表格的总列数
			TdView childView = (TdView) childViews_.get(i);
			if (isTrue) {// 若colspan 之和大于表格总列数 之后的colspan=1；
				childView.setColspan(1);
			} else {
				colspan += childView.getColspan();// 计算每行的colspan 之和

				// When the colspans add up to more than tdnums and the cell count equals tdnums, i
				// is reset and the remaining passes force colspan 1 on the cells they visit.
				if (colspan > tdnums && tdnums == cnt) {// 判断行的总数是否大于 表格列数
				// 改变 i 的值 重新遍历此行
					i = 0;
					isTrue = true;
				}
			}
		}

		for (int i = 0; i < cnt; i++) {

			TdView childView = (TdView) childViews_.get(i);

			// 针对设置行合并的Td
			if (childView.getRowspan() > 1) {
				// A row-spanning cell reserves columns in later rows j, running from currow + 1
				// while j stays below currow plus the rowspan value and within maxrow.
				for (j = currow + 1; j < currow + childView.getRowspan(); j++) {
					if (j > maxrow - 1)
						break;

					// For spanned rows the last cell adds 1 instead of its colspan.
					if (i != cnt - 1) {
						cols[j] += (childView.getColspan()); // 默认列默认从0开始
					} else {
						int tempcol = (cols[j]);

						cols[j] = tempcol + 1;
					}
				}

			}

			if (childView.getColspan() > 1) {
				int tmpcol = cols[currow];

				// Clamps a colspan that runs past the right edge. With tdnums 4, cols[currow] 1, i
				// 0 and colspan 5, 4-0-1 is 3, so the colspan becomes 3 and cols[currow] goes from
				// 1 to 4.
				if (childView.getColspan() > tdnums - tmpcol) { // 若当前单元格colspan值超出右边界,
																// 设置为右边界宽度;
					// 针对当前列是否是最后一列单独处理
					if (tdnums - i - cols[currow] < 1)
						childView.setColspan(1);
					else
						childView.setColspan(tdnums - cols[currow]);
				}

				cols[currow] = tmpcol + (childView.getColspan() - 1);
			}

			// Together with the line above, each cell advances the row's count by its full
			// colspan.
			cols[currow] = cols[currow] + 1;

		}

	}

	/**
	 * Fills row currow of the grid left to right. k skips slots already claimed by cells from
	 * earlier rows, and startrow and startcol record each cell's top-left slot.
	 */
	public void initTdviews(TdView[][] tdviewlist, int currow, int maxrow,
			int maxcol) {

		int cnt = childViews_.size();
		int j;
		int k = 0;
		for (int i = 0; i < cnt; i++) {
			if (k < maxcol) {
				while ((tdviewlist[currow][k]) != null) {
					k++;
				}
				TdView childView = (TdView) childViews_.get(i);
				if (childView.getRowspan() > 1) {

					// A row-spanning cell is copied into every column of its colspan in the rows
					// below, stopping at maxrow.
					for (j = 1; j < childView.getRowspan(); j++) {
						if (j + currow >= maxrow)
							break;

						for (int q = 0; q < childView.getColspan(); q++) {

							tdviewlist[j + currow][k + q] = childView;
						}
					}
				}
				tdviewlist[currow][k] = childView;
				childView.startrow = currow;
				childView.startcol = k;
				k++;
				if (childView.getColspan() > 1) {
					j = 1;
					// Claims the rest of the cell's colspan in this row, never past maxcol.
					while (j < childView.getColspan() && k < maxcol) {
						tdviewlist[currow][k] = childView;
						k++;
						j++;
					}
				}
			}
		}
	}

	public int getAlign() {
		return tempAlign_;
	}

	public int getValign() {
		return tempValign_;
	}

	

	public String getID() {
		return id_;
	}

	public void setID(String id) {
		id_ = id;
	}

}
