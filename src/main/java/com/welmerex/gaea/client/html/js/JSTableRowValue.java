/*
 * Script-side wrapper for a table row, backed both by a TrView in the rendered UI and a TableRow
 * model. insertCell copies a script-built cell's id and innerHTML into a new TableCell in the
 * model. It then renders the same data as a td element, builds a view from it with ViewFactory and
 * adds that view to the row's children. The parent TableView is then re-initialised and relaid
 * out. Reading cells wraps each child view in a fresh TableCell object.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.ViewFactory;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.html.view.TableView;
import com.welmerex.gaea.client.html.view.TdView;
import com.welmerex.gaea.client.html.view.TrView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.html.view.table.TableCell;
import com.welmerex.gaea.client.html.view.table.TableRow;

import java.util.ArrayList;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

public class JSTableRowValue extends JSCtrlValue {
	private static final long serialVersionUID = -5908079158810789682L;
	private TrView trView;
	/**
	 * Model-side list of cells kept in step with the view by insertCell; the two lists are updated
	 * separately and are not compared.
	 */
	public TableRow tableRow=new TableRow();
	/**
	 * set view
	 */
	public void setView(View view) {
		super.setView(view);
		trView = (TrView) view;
	}
	public void setTrView(TrView tr){
		trView=tr;
	}
	
	public String jsGet_id(){
		return trView.getID();
	}
	public void jsSet_id(String id){
		if(trView!=null){
			trView.setID(id);
		}
		if(tableRow!=null){
			tableRow.id_=id;
		}
	}
	
	/**
	 * Each read builds new TableCell wrappers through the script context, so two reads give
	 * distinct objects bound to the same views. Every child of the row must be a TdView.
	 */
	public Object jsGet_cells(){
		ArrayList<View> children = trView.childViews_;
		int len = children.size();

		JSTableCellValue jsValue;
		ArrayList<JSTableCellValue> nodes=new ArrayList<JSTableCellValue>(len);
		for (int i = 0; i < len; i++) {
			jsValue = (JSTableCellValue) JScript.js_context_.newObject(
					JScript.js_global, "TableCell", ScriptRuntime.emptyArgs);
			jsValue.setTdView((TdView)children.get(i));
			nodes.add(jsValue);
		}
		return JScript.js_context_.newArray(JScript.js_global, nodes.toArray());

	}
	public String jsGet_rowIndex(){
		return trView.rowIndex+"";
	}
	public static void jsFunction_insertCell(Context cx, Scriptable thisObj,
            Object[] args, Function funObj){
		// The first argument must already be a TableCell script object; it is cast before the
		// argument count is checked.
		JSTableCellValue tdview=(JSTableCellValue)args[0];
		// With three or more arguments nothing is inserted.
		if(args.length==1){
			((JSTableRowValue)thisObj).insertCell(tdview);
		}else if(args.length==2){
			int indexOption=-1;
			try{
				// A non-numeric index leaves -1, which makes both the model and view inserts
				// append. For "2.7", the double truncates to 2.
				indexOption=(int)Double.parseDouble(args[1].toString());
			}catch(Exception e){
				
			}
			
			((JSTableRowValue)thisObj).insertCell(tdview,indexOption);
		}
	}
	
	
	/**
	 * The model and the UI are updated independently. The model cell is inserted at the index in
	 * tableCells, or appended when the index is out of range. The view is inserted at the index.
	 */
	public boolean insertCell(JSTableCellValue tdview,int index){
		//insert into dom
		if(tableRow!=null&&tdview!=null&&tdview.tableCell!=null){
			TableCell tbc=new TableCell();
			tbc.id_=tdview.tableCell.id_;
			tbc.innerHTML_=tdview.tableCell.innerHTML_;
			// Example: with 3 model cells, index 1 inserts at position 1, while index 3 or -1
			// appends at the end.
			if(index>=0&&index<tableRow.tableCells.size()){
				tableRow.tableCells.add(index,tbc);
			}else{
				tableRow.tableCells.add(tbc);
			}
		}
		
		//insert into ui
		if (trView != null && tdview != null) {
			// The markup is built from the script cell's TableCell data, not from any view it may
			// be bound to.
			String sb = tdInnerHtml(tdview.tableCell);
	    	 
			ArrayList<View> children=trView.childViews_;
			HtmlDocument doc = new HtmlDocument(trView.getPage());
			doc.loadXHtml(sb.toString());
			View view = ViewFactory.create(doc.getRootElement());
			if(view!=null){				
				view.setParent(trView);
				view.pParentView_=trView;
				int size=children.size();
				// Example: with 3 children, index 2 inserts before the last child and index 3
				// appends. With no children, only index 0 takes the first branch, and add at size
				// 0 gives the same result.
				if(index>=0&&(index<=size-1||(size<=0&&index==0))){
					 children.add(index, view);
				}else{
					children.add(size, view);
				}
				// The row's parent view must be a TableView; initTableGroup runs before
				// preferenceChanged so the new cell is counted in the layout.
				TableView tableView=(TableView)trView.pParentView_;
				tableView.initTableGroup();
				tableView.preferenceChanged(null, 0, 0);
				return true;
			}

		}
		// False means no view was created, though the model may already have received the new
		// cell.
		return false;	
	}
	 public boolean insertCell(JSTableCellValue tdview){
		//insert into dom
		if(tableRow!=null&&tdview!=null&&tdview.tableCell!=null){
		    	 TableCell tbc=new TableCell();
		    	 tbc.id_=tdview.tableCell.id_;
		    	 tbc.innerHTML_=tdview.tableCell.innerHTML_;
		    	 tableRow.tableCells.add(tbc);
		}
		
		//insert into ui
		if (trView != null && tdview != null) {
				 // Same conversion as the indexed overload, but the new view is always added at
				 // the end of the children.
				 String sb = tdInnerHtml(tdview.tableCell);
		    	 
				 ArrayList<View> children=trView.childViews_;
				 HtmlDocument doc = new HtmlDocument(trView.getPage());
				 doc.loadXHtml(sb.toString());
				 View view = ViewFactory.create(doc.getRootElement());
				
				 if(view!=null){
					
					 view.setParent(trView);
					
					 if(children.size()>0){
						 children.add(children.size(), view);
					 }else{
						 children.add(view);
					 }
					 
				
					 TableView tableView=(TableView)trView.pParentView_;
					 tableView.initTableGroup();
					 tableView.preferenceChanged(null,0,0);
					 return true;
				 }
			
		}
		return false;
	 }
	
	 /**
	  * A null cell gives an empty string. The id attribute is written only when non-empty, and
	  * innerHTML_ is appended unescaped. Example: id "c1" with innerHTML "x" gives <td id='c1'
	  * >x</td>.
	  */
	 public static String tdInnerHtml(TableCell tc){
	    	StringBuffer sb=new StringBuffer();
			
			if(tc!=null){
				sb.append("<td");
				
				if(tc.id_!=null&&tc.id_.length()>0){
					sb.append(" id='");
					sb.append(tc.id_);
					sb.append("' ");
				}	
				
				sb.append(">");
				sb.append(tc.innerHTML_);
				sb.append("</td>");
				
			}
			return sb.toString();
	}
	
	public String jsGet_objName(){
		return "tablerow";
	}
	
	/**
	 * Rhino uses "TableRow" as the script class name, matching the "TableCell" name passed to
	 * newObject for cells.
	 */
	public String getClassName() {
		return "TableRow";
	}
	
}
