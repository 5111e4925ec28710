/*
 * Script-side wrapper for one table cell. It reads cell data from its TdView and writes the id and
 * innerHTML both to that view and to a standalone TableCell. JSTableRowValue.insertCell later
 * copies that TableCell into a new row.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.TdView;
import com.welmerex.gaea.client.html.view.TrView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.html.view.table.TableCell;

public class JSTableCellValue extends JSCtrlValue {
	private static final long serialVersionUID = 6755047358893377359L;
	private TdView tdView;
	/**
	 * Holds the id and innerHTML set by scripts even when no view is bound, so a cell built in
	 * script can be inserted later.
	 */
	public TableCell tableCell=new TableCell();
	/**
	 * set view
	 */
	public void setView(View view) {
		super.setView(view);
		// The cast means setView accepts only a TdView; any other view throws ClassCastException
		// after the superclass has already stored it.
		tdView = (TdView) view;
	}
	
	
	public void setTdView(TdView td){
		tdView=td;
	}
	
	public String jsGet_id(){
		return tdView.getID();
	}
	public void jsSet_id(String id){
		if(tdView!=null){
			tdView.setID(id);
		}
		if(tableCell!=null){
			tableCell.id_=id;
		}
		
	}
	public String jsGet_colSpan(){
		return tdView.colspan_+"";
	}
	
	public String jsGet_rowSpan(){
		return tdView.rowspan_+"";
	}
	
	public String jsGet_cellIndex(){
		return tdView.cellIndex+"";
	}
	
	public String jsGet_rowIndex(){
		// Row index comes from the parent view, which must be a TrView.
		TrView tr=(TrView)tdView.pParentView_;
		return tr.rowIndex+"";
	}
	
	public String jsGet_innerHTML(){
		return tdView.getInnerHtml();
	}
	public void jsSet_innerHTML(String innerHTML){
		if(tdView!=null){
			tdView.setInnerHtml(innerHTML);
		}
		if(tableCell!=null){
			tableCell.innerHTML_=innerHTML;
		}
		
	}
	
	public String jsGet_objName(){
		return "tablecell";
	}
	public String getClassName() {
		return "TableCell";
	}

}
