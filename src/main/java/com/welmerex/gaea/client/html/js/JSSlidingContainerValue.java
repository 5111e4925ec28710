/*
 * Exposes a SlidingContainerView to scripts. Property setters such as id and name write both the
 * attribute set and the matching view field, so both stay in step. Item accessors wrap each
 * SlidingItemView in a JSSlidingItemValue created in the page's global scope and bound to that
 * page. Adding an item builds a slidingitem markup string and passes it, with an index, to the
 * view. Callbacks are stored on the view, not in the onCallback field.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.SlidingContainerView;
import com.welmerex.gaea.client.html.view.SlidingItemView;
import com.welmerex.gaea.client.html.view.View;

import java.util.ArrayList;

import org.mozilla.javascript.Function;

public class JSSlidingContainerValue extends JSCtrlValue {

	private static final long serialVersionUID = 4847666915890407769L;
	private SlidingContainerView slidingContainerView;
	/**
	 * 切换后执行的方法
	 */
	public Function onCallback;
	
	/**
	 * Must run before any other member, since all of them dereference slidingContainerView; a view
	 * of another type makes the cast throw.
	 */
	@Override
	public void setView(View value) {
		super.setView(value);
		SlidingContainerView  div =(SlidingContainerView)value;
		slidingContainerView=div;
	}
	
	public SlidingContainerView getView() {
		return slidingContainerView;
	}

	public void jsSet_id(String id){
		AttributeSet set = slidingContainerView.getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(228), id);
		slidingContainerView.id_=id;
	}
	
	
	public String jsGet_id(){
		return slidingContainerView.id_;
	}
	
	public void jsSet_name(String name) {
		AttributeSet set = slidingContainerView.getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(200), name);
		this.slidingContainerView.name_ = name;
	}

	public String jsGet_name() {
		return this.slidingContainerView.name_;
	}
	
    public String jsGet_className() {   	
    	return slidingContainerView.getCssClassName();
    }

    public void jsSet_className(String className) {
    	slidingContainerView.setCssClassName(className);
    }
    
    /**
     * Returns the inherited style field directly.
     */
    @Override
    public Object jsGet_style(){
		return this.style;
	}
	
	/**
	 *  滑槽当前的下标
	 * @return int
	 */
   public int jsGet_selectedIndex(){
	   return this.slidingContainerView.getSelectedIndex();
   }
   
   /**
    *  设置滑槽当前的下标
    * @param selectedIndex
    */
    public void jsSet_selectedIndex(int selectedIndex){
    	this.slidingContainerView.setSelectedIndex(selectedIndex);
    }
    
    /**
	 *  切换滑槽后执行的方法
	 * @return Function
	 */
    public Function jsGet_onCallback(){
    	return this.slidingContainerView.getSelectedCallback();
    }
    
    /**
 	 *  切换滑槽后执行的方法
 	 * @param callback
 	 */
    public void jsSet_onCallback(Function callback){
    	this.slidingContainerView.setSelectedCallback(callback);
    }
    /**
     * 
     * @description 用来获取当前所有的JSSlidingItem
     *
     * @return JSSlidingItem数组
     */
    public Object jsFunction_getSlidingItems() {
    	HtmlPage page=slidingContainerView.getPage();
    	ArrayList<SlidingItemView> sItemViews=slidingContainerView.getSlidingItemViews();
    	int len=sItemViews.size();
    	ArrayList<JSSlidingItemValue> JSSlidingItemValues=new ArrayList<JSSlidingItemValue>(0);
		for(int i=0;i<len;i++){
			SlidingItemView sItemView= sItemViews.get(i);
			JSSlidingItemValue jsSitemView=(JSSlidingItemValue)JScript.js_context_.newObject(page.js_.glob_,"JSSlidingItemValue", new Object[] {});
			jsSitemView.setView(sItemView);
			jsSitemView.setValue(page);
			JSSlidingItemValues.add(jsSitemView);
		}
		return JScript.js_context_.newArray(page.js_.glob_, JSSlidingItemValues.toArray());
    }
    /**
     * 
     * @description 通过id获取JSSlidingItem
     *
     * @param id
     * @return JSSlidingItem
     */
    public Object jsFunction_getSlidingItem(String id) {
    	HtmlPage page=slidingContainerView.getPage();
    	ArrayList<SlidingItemView> sItemViews=slidingContainerView.getSlidingItemViews();
    	int len=sItemViews.size();
    	JSSlidingItemValue jsSitemView=(JSSlidingItemValue)JScript.js_context_.newObject(page.js_.glob_,"JSSlidingItemValue", new Object[] {});
		for(int i=0;i<len;i++){
			SlidingItemView sItemView= sItemViews.get(i);
			if(sItemView.id_.equalsIgnoreCase(id)){
				
				jsSitemView.setView(sItemView);
				jsSitemView.setValue(page);
				break;
			}
		}
		return jsSitemView;
    }
    /**
     * 
     * @description 往容器新插入一个滑槽，index表示插入的位置。
     *
     * @param newItem
     * @param index
     * @return 是否插入成功
     */
    public boolean jsFunction_addSlidingItem(JSSlidingItemInfo newItem, int index) {
    	StringBuffer xml=new StringBuffer();
    	xml.append("<slidingitem");
    	if(newItem.getID().length()>0){
				xml.append(" ").append("id=\"").append(newItem.getID()).append("\"");
			}
    	if(newItem.getStrCssClass().length()>0){
    			xml.append(" ").append("class=\"").append(newItem.getStrCssClass()).append("\"");
    	}
			xml.append(">");
			xml.append(newItem.getinnerHTML());
			xml.append("</slidingitem>");
			
    	return this.slidingContainerView.addSlidingItem(xml.toString(), index);
    }
    /**
     * 
     * @description 删除指定滑槽。
     *
     * @param index
     * @return 是否删除成功
     */
    public boolean jsFunction_removeSlidingItemAt(int index) {
    	// Success or failure is decided by the view's removeSlidingItemAt.
    	return this.slidingContainerView.removeSlidingItemAt(index);
    }
    
	@Override
	public String getClassName() {
		return "JSSlidingContainerValue";
	}

	/**
	 * Type name that scripts read through the objName property.
	 */
	public String jsGet_objName() {
		return "slidingcontainer";
	}
	
}
