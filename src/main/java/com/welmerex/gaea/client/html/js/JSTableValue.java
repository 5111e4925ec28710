/*
 * Exposes a table view to scripts: it reports the table's id and row and column counts, wraps row
 * and cell views as TableRow and TableCell script objects, finds rows and cells by id, and inserts
 * or deletes rows. setView must bind the view first, because most members dereference tableView.
 * Inserting turns a script row object into "<tr>" markup, parses it into a new HtmlDocument for
 * the table's page, builds a view with ViewFactory and splices it into the table's child list.
 * Inserts and deletes then call initTableGroup and preferenceChanged on the table. Wrappers are
 * created fresh on each call through the shared script context and global scope.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.ViewFactory;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.html.view.TableView;
import com.welmerex.gaea.client.html.view.TdView;
import com.welmerex.gaea.client.html.view.TrView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.html.view.table.TableCell;

import java.util.ArrayList;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

/**
 * 对应的是Table控件的句柄
 * 没有在js中做数据检查
 */
public class JSTableValue extends JSCtrlValue {
	private static final long serialVersionUID = -6072121828860793440L;
	/**
	 * Set only by setView and null until then; the insertRow methods return false while it is
	 * null, and the other accessors would throw.
	 */
	public TableView tableView;
	@Override
	public void setView(View view){
		super.setView(view);
		// The cast throws ClassCastException unless the view is a TableView, so this handle may
		// only be bound to table views.
		tableView =(TableView)view;
	}
	/**
	 * 得到Table控件的id
	 * @return
	 */
	public String jsGet_id(){
		String id = tableView.getID();
		return id;
	}
	/**
	 * 得到Table控件行数
	 * @return
	 */
	public String jsGet_rowSize(){
		// Concatenating with "" gives scripts the count as a string, so 3 rows read as "3".
		String rowSize = tableView.rowCnt_ + "";
		return rowSize;
	}
	/**
	 * 得到Table控件列数
	 * @return
	 */
	public String jsGet_colSize(){
		String colSize = tableView.colCnt_ + "";
		return colSize;
	}
	/**
	 * 得到Table控件的所有行
	 * @return
	 */
	public Object jsGet_rows() {
		// Every child is cast to TrView, so the table's children must all be row views.
		ArrayList<View> children = tableView.childViews_;
		int len = children.size();
		ArrayList<JSTableRowValue> nodes = new ArrayList<JSTableRowValue>(
				len);
		for (int i = 0; i < len; i++) {
			// A new TableRow wrapper is made for each row on every read, so two reads give
			// distinct script objects over the same TrView.
			JSTableRowValue jsValue = (JSTableRowValue) JScript.js_context_.newObject(
					JScript.js_global, "TableRow", ScriptRuntime.emptyArgs);
			jsValue.setTrView((TrView) children.get(i));
			nodes.add(jsValue);
		}
		return JScript.js_context_.newArray(JScript.js_global, nodes.toArray());
	}
	/**
	 * 插入行函数-  支持
	 */
	public static void jsFunction_insertRow(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		// The first argument must be a TableRow script object or the cast throws. With one
		// argument the row is appended; with two the second is the position; other argument counts
		// insert nothing.
		JSTableRowValue trview =(JSTableRowValue)args[0];
		if(args.length == 1){
			((JSTableValue)thisObj).insertRow(trview);
		}else if(args.length == 2){
			int indexOption = -1;			
			try{
				// The index is parsed from its string form and truncated, so 2.7 or "2.7" gives 2;
				// text that does not parse leaves -1, which appends.
				indexOption =(int)(Double.parseDouble(args[1].toString()));
			}catch(Exception e){}
			((JSTableValue)thisObj).insertRow(trview, indexOption);
		}
	}
	/**
	 * 在某行插入一行
	 * @param trview
	 * @param index
	 * @return
	 */
	private boolean insertRow(JSTableRowValue trview, int index ){
    	if(tableView == null||  trview == null){
    		return false;
    	}
    	// The row is rebuilt from markup rather than reusing its view, so the table gets a new
    	// view parsed in its own page.
    	String sb = trInnerHtml(trview);
		ArrayList<View> children = tableView.childViews_;
		HtmlDocument doc = new HtmlDocument(tableView.getPage());		
		doc.loadXHtml(sb.toString());
		View view = ViewFactory.create(doc.getRootElement());
		// When no view is built, the table is left unchanged and false is returned.
		if (view != null) {
			view.setParent(tableView);			
			view.pParentView_ = tableView;
			// 先判断索引是否合法，合法则插入；小于0或大于行数时插入到最后
	        int size= children.size();
	        // With 3 rows, index 1 puts the new row before the old second row; index -1, 3 or 7
	        // appends it at position 3.
	        if(index<0 || index>(size-1)){
	        	children.add(size,view);
	        }else{
	        	children.add(index,view);
	        }			
	        
	        // Runs only after the child list has changed, so the table is regrouped and laid out
	        // with the new row in place.
	        tableView.initTableGroup();
	        tableView.preferenceChanged(null, 0, 0);
	        return true;
		}
		
		return false;		
    }
	
	/**
	 * 插入行函数-  支持
	 * @return
	 */
	private boolean insertRow(JSTableRowValue trview){
    	if(tableView == null ||  trview ==  null){
    		return false;
    	}
    	String sb = trInnerHtml(trview);
		ArrayList<View> children = tableView.childViews_;
		HtmlDocument doc = new HtmlDocument(tableView.getPage());		
		doc.loadXHtml(sb.toString());
		View view = ViewFactory.create(doc.getRootElement());
		if (view != null) {
			view.setParent(tableView);			
			view.pParentView_ = tableView;
			// Both branches append at the end of the list.
			if(children.size() >0){
				children.add(children.size(),view);
			}else{
				children.add(view);
			}
			
			tableView.initTableGroup();
			tableView.preferenceChanged(null, 0, 0);
			return true;
		}
		
		return false;
		
    }
	/**
	 * Builds, for example, "<tr id='r1' >" followed by each cell's markup from
	 * JSTableRowValue.tdInnerHtml and then "</tr>". The id attribute is left out when the id is
	 * null or empty, and an empty string is returned when the row object has no tableRow.
	 */
	private String trInnerHtml(JSTableRowValue trview){
    	StringBuffer sb = new StringBuffer();
    	if(trview.tableRow!= null){
    		sb.append("<tr");
    		if(trview.tableRow.id_!= null && trview.tableRow.id_.length() >0){
    			sb.append(" id='");
    			sb.append(trview.tableRow.id_);
    			sb.append("' ");
    		}
    		sb.append(">");
    		if(trview.tableRow!= null){
    			ArrayList<TableCell> tableCells =  trview.tableRow.tableCells;
	    		for(int i = 0 ; i<tableCells.size(); i++){
	    			TableCell tc = tableCells.get(i);
	    			sb.append(JSTableRowValue.tdInnerHtml(tc));
	    		}
    		}
    		sb.append("</tr>");
    	}
    	return sb.toString();
    }
	/**
	 * 根据id 得到行- 支持
	 * @param id
	 * @return
	 */
	public Object jsFunction_getRowById(String id){
		// Scans rows in order and wraps the first whose id_ equals id; the result is null when
		// none match. The id must not be null, since equals is called on it.
		ArrayList<View> children = tableView.childViews_;
		int len = children.size();
		JSTableRowValue jsValue = null;
		for (int i = 0; i < len; i++) {
			TrView trView = (TrView) children.get(i);
			if(id.equals(trView.id_)){
				jsValue = (JSTableRowValue) JScript.js_context_.newObject(
						JScript.js_global, "TableRow", ScriptRuntime.emptyArgs);
				jsValue.setTrView((TrView) children.get(i));
				return jsValue;
			}
		}
		return jsValue;
	}
	 /**
	  * Searches every row, and within each row every cell, returning a new TableCell wrapper for
	  * the first TdView whose id_ matches, or null. Each row's children must be TdView.
	  */
	 public Object jsFunction_getCellById(String id){
		 ArrayList<View> children = tableView.childViews_;
		 int trSize = children.size();
		 boolean isReturn = false;
		 for (int i = 0; i < trSize; i++) {
			 TrView trView = (TrView) children.get(i);
			 ArrayList<View> tdChildren = trView.childViews_;
			 int tdSize = tdChildren.size();
			 for (int j = 0; j < tdSize; j++) {
				TdView tdView = (TdView) tdChildren.get(j);
				if(id.equals(tdView.id_)){
					JSTableCellValue jsValue = (JSTableCellValue) JScript.js_context_.newObject(
								JScript.js_global, "TableCell", ScriptRuntime.emptyArgs);
					jsValue.setTdView((TdView) tdChildren.get(j));
					isReturn = true;
					return jsValue;
				}
			 }
			 if(isReturn){
				 break;
			 }
		 }
		 return null;
	 }
	/**
	 * 删除行函数-  支持
	 * @return
	 */
	public boolean jsFunction_deleteRow(String index){
		
		// Parsed like insertRow's index, so "1.9" deletes row 1. Text that does not parse, a
		// negative value or one at or past the row count returns false and leaves the table
		// unchanged.
		int indexOption = -1;
		try{
			indexOption =(int)(Double.parseDouble(index)) ;			
		}catch(Exception e){}
		ArrayList<View> children = tableView.childViews_;
		int len = children.size();
		if(indexOption>=0 &&indexOption<len){
			for (int i = 0; i < len; i++) {
				
				if(i==indexOption){
					// Removing the row shifts later rows up by one before the table is regrouped
					// and laid out again.
					children.remove(i);
					tableView.initTableGroup();
			        tableView.preferenceChanged(null, 0, 0);
			        return true;
				}
			}
		}
		return false;
	}
	public String jsGet_objName(){
		return "table";
	}
	@Override
	public String getClassName() {
		return "JSTableValue";
	}
	/**
	 * 得到class属性 -- 支持
	 * @return
	 */
	public String jsGet_className() {

		String className=this.tableView.getCssClassName();
		return  className;

	}
	/**
	 * 改变table 的class属性
	 */
	public void jsSet_className(String className)
	{
		this.tableView.setCssClassName(className);
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}	
}
