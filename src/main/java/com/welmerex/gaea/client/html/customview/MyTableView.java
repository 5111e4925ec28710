/*
 * Builds a TableLayout of text cells from an array of string rows, once, in the constructor. Each
 * row is padded with " " up to maxColumn, and only the first maxColumn entries are shown. Each
 * cell is a TableCell, which draws a grey box with the outer border width around its text.
 */
package com.welmerex.gaea.client.html.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.util.Linkify;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

public class MyTableView extends TableLayout {
	private int maxColumn = 0;
	/**
	 * The row lists are padded in place, so the caller's lists grow.
	 */
	private ArrayList<String>[] rowItems;
	private Context context;
	private int backgroundcolor;
	private int border;
	private boolean istitle_;

	/**
	 * @param context
	 * @param contentes
	 *            the child string elements
	 *            the first row, and so on
	 * @param maxCount
	 *             how much column will be
	 */
	public MyTableView(Context context, ArrayList<String>[] contentes, int maxCount, int bgcolor, int border){
		super(context);
		this.context = context;
		maxColumn = maxCount;
		rowItems = contentes;
		backgroundcolor = bgcolor;
		this.border = border;
		this.setPadding(0, 0, 0, 1);
		setContent();
	}

	public void setContent() {
		int cn = rowItems.length;
		for (int i = 0; i < cn; i++) {
			ArrayList<String> strs = rowItems[i];
			int cu = strs.size();
			if (cu < maxColumn) {
				int diffSize = maxColumn - cu;
				for (int j = 0; j < diffSize; j++) {
					strs.add(" ");
				}
			}
			
			TableRow tableRow = new TableRow(context);
			for (int j = 0; j < maxColumn; j++) {
				TableCell cell = new TableCell(context);
				cell.setText(strs.get(j));
				cell.setAutoLinkMask(Linkify.ALL);
				cell.setGravity(Gravity.LEFT);
					cell.setTextColor(Color.BLACK);
					cell.setTextSize(22);
					cell.setBackgroundColor(backgroundcolor);
				if(i == 0 && istitle_){
					Typeface tf = Typeface.defaultFromStyle(Typeface.BOLD);
					cell.setTypeface(tf);
					cell.setBackgroundColor(Color.WHITE);
				}
				
				// The last cell is widened so the final row reaches at least 300 px. Example: the
				// cells before it measure 220, so the minimum width is 80.
				if (i==cn-1&&j==maxColumn-1) {  //最后一个单元格
					tableRow.measure(0, 0);
					int rw=tableRow.getMeasuredWidth();
					int rectWidth=300;
					if (rw<rectWidth) {
						cell.setMinimumWidth(rectWidth-rw);
					}
				}
				tableRow.addView(cell);
			}
			// Only the first row gets 3 px of top padding.
			if(i == 0){
				tableRow.setPadding(0, 3, 0, 0);
			}
			addView(tableRow);
		}
		
		// measure(0,0) measures with UNSPECIFIED specs, so a measured size is available right
		// after construction.
		measure(0,0);
		
	}

	/**
	 * An inner class, so it reads the outer table's border when setting the stroke width.
	 */
	public class TableCell extends TextView {
		private Paint mPaint;

		public TableCell(Context context) {
			super(context, null, android.R.attr.textViewStyle);
			this.setPadding(0, 0, 0, 1);
			mPaint = new Paint();
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(0xFF888888);
			mPaint.setStrokeWidth(border);
		}
		
		/**
		 * Each drawRect has zero width or height; with STROKE style it draws as a single line.
		 * Together they draw the left, top, right (at stopX-1) and bottom edges from the text
		 * layout, with the width at least 100. The text is drawn over them.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			Paint paint = mPaint;
			int bottom = this.getLayout().getHeight();
			int top = this.getLayout().getLineTop(0);
			int x = (int) this.getLayout().getLineLeft(0);
			int stopX = this.getLayout().getWidth();
			if(stopX < 100)
				stopX = 100;
			canvas.drawRect(x, top, x, bottom, paint);
			canvas.drawRect(x, top, stopX, top, paint);
			canvas.drawRect(stopX-1, top, stopX-1, bottom, paint);
			canvas.drawRect(x, bottom, stopX, bottom, paint);
			super.onDraw(canvas);
		}
	}
	

}
