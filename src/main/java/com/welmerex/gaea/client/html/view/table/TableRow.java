/*
 * Plain holder for a table row's id and its cells.
 */
package com.welmerex.gaea.client.html.view.table;

import java.util.ArrayList;

public class TableRow {
	public String id_;
	
	public ArrayList<TableCell> tableCells = new ArrayList<TableCell>(0);
}
