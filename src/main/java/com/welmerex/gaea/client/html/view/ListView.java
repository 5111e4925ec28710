/*
 * Shows an element's child views as rows of an Android ListView. getView copies the non-null
 * children into a ListDataManager and hands that manager to a ListViewAdapter. clear, add, remove,
 * size and get all work on that same manager. Building one also sets the page's isGridView flag.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.view.ViewGroup;

import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.view.listview.ListDataManager;
import com.welmerex.gaea.client.html.view.listview.ListViewAdapter;
import com.welmerex.gaea.client.os.Global;

public class ListView extends DivView {

	private int dividerheight;
	private String footercontent;
	private String headercontent;
	private String itemcontent;
	private String bkground;
	private boolean headerdivider;
	private boolean footerdivider;
	private boolean headerdisplay;
	private boolean footerdisplay;
	private String itemdivider;
	private android.view.View headerview;
	private android.view.View footerview;
	private android.view.View itemview;
	
	/**
	 * Row store shared by the adapter and by the add, remove and get methods.
	 */
	private ListDataManager dataManager;
	
	private android.widget.ListView listview;
	private ListViewAdapter viewAdapter;
	public ListView(Element pElem) {
		super(pElem);
		dataManager = new ListDataManager();
		setPropertiesFromAttributes();
	}
	
	private void setPropertiesFromAttributes() {
		getAttributes();
		// Constructing a list view sets the page's isGridView flag.
		getPage().isGridView = true;
	}
	
	@Override
	public int getPreferredSpan(int axis, Context context) {
		switch (axis) {
		case 0:
			// The list always spans the full screen width.
			size.width_ = Global.screenWidth_;
			return size.width_;

		case 1:
			// A height of -1 equals LayoutParams.MATCH_PARENT, and getLayoutParam copies it into
			// the layout parameters, so the list fills its parent's height.
			size.height_= -1;
			return size.height_;
		}
		return 0;
	}

	@Override
	public android.view.View getView(Context context) {
		listview = new android.widget.ListView(context);
		// The item children are the rows.
		if (dataManager.size() == 0) {
			for (View child : childViews_) {
				if (child != null) {
					dataManager.add(child);
				}
			}
		}
		// Each call creates a new adapter and ListView, both over the same data manager.
		viewAdapter = new ListViewAdapter(context, dataManager);
		listview.setAdapter(viewAdapter);
		listview.setId(viewId);
		return listview;
	}
	
	public android.view.View convertViewByContent(String content) {
		return null;
	}
	
	public void bindItemValue(String data,int position)
	{
		
	}
	public void bindItemValue(String data)
	{
		
	}
	public void addItemValue(String data,int position)
	{
		
	}
	public void addItemValue(String data)
	{
		
	}
	public void setItemStyle(String pStyle)
	{
		
	}
	public void setListBackground(String pBgd)
	{
		
	}
	public void setDivider(String pDivider)
	{
		
	}
	public void setDividerHeight(int pHeight)
	{
		
	}
	public void setHeader(String pHeader)
	{
		
	}
	public void removeHeader()
	{
		
	}
	public void setHeaderDisplay(boolean pDisplay)
	{
		
	}
	public void setFooter(String pFooter)
	{
		
	}
	public void removeFooter()
	{
		
	}
	public void setFooterDisplay(boolean pDisplay)
	{
		
	}
	public ViewGroup.LayoutParams getLayoutParam()
	{
		// Copies the width and height set by getPreferredSpan.
		layoutParams_.width = size.width_;
		layoutParams_.height = size.height_;
		return layoutParams_;
	}
	
	public void release()
	{
		super.release();
	}
	
	
	public void clear(){
		dataManager.clear();
	}
	public void add(Object item){
		dataManager.add(item);
	}
	public void remove(int positon){
		dataManager.remove(positon);
	}
	public void remove(Object item){
		dataManager.remove(item);
	}
	public int size(){
		return dataManager.size();
	}
	public Object get(int position){
		return dataManager.get(position);
	}

}
