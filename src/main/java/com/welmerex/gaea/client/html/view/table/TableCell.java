/*
 * Plain holder for one table cell's id and HTML content.
 */
package com.welmerex.gaea.client.html.view.table;

public class TableCell {
	public String id_;
	
	public String innerHTML_;
}
