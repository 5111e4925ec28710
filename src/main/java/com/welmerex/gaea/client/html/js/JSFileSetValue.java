/*
 * Exposes a file-set view to page scripts as a scriptable control. Script property reads and
 * writes and function calls are forwarded to the FileSetView captured in setView, so setView must
 * run before any accessor. File entries reach scripts as fresh JSFileItemValue objects created
 * through the shared script context, so scripts never hold the view's own entries.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.FileSetView;
import com.welmerex.gaea.client.html.view.View;

import java.util.ArrayList;

/**
 * 
 * <p>
 * Title:Js 文件选择框控件
 * </p>
 * 
 */
public class JSFileSetValue extends
    JSCtrlValue {

	private static final long serialVersionUID = -9214932046018504923L;

	/**
     * 控件view
     */
    private FileSetView fileSetView;

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.welmerex.gaea.client.html.js.JSCtrlValue#setView(com.welmerex.gaea
     * .client.html.view.View)
     */
    @Override
    public void setView(
        View view){
        // The base class keeps the generic view, and the cast copy gives typed access to file-set
        // members such as files and selectedindex. A view of another type fails here with
        // ClassCastException.
        super.setView(view);
        fileSetView = (FileSetView)view;
    }

    public String jsGet_id(){
        return fileSetView.getID();
    }

    public String jsGet_name(){
        return fileSetView.getName();
    }

    /**
     * 文件列表，没有文件时返回null
     */
    public Object jsGet_items(){
        // A null list and an empty list both leave size at 0, so both make the method return null
        // below rather than an empty script array.
        int size = 0;
        if(fileSetView.files != null && fileSetView.files.size()>0){
            size = fileSetView.files.size();
        }
        if(size > 0){
            ArrayList<JSFileItemValue> fList = new ArrayList<JSFileItemValue>(size);
            JSFileItemValue jsValue;
            for(int i=0;i<size;i++){
                // Each item is created through the script context by its registered class name, so
                // it gets the script prototype and scope, and is then filled with the matching
                // view entry. Three files give a three-element script array.
                jsValue = (JSFileItemValue) JScript.js_context_
                        .newObject(JScript.js_global,
                                "JSFileItemValue", new Object[0]);
                jsValue.setItemValue(fileSetView.files.get(i));
                fList.add(jsValue);                
            }
            return JScript.js_context_.newArray(JScript.js_global, fList.toArray());
        }
        return null;
    }

    public void jsSet_caption(
        String caption){
        fileSetView.setCaption(caption);
    }

    public String jsGet_caption(){
        return fileSetView.getCaption();
    }

    public void jsSet_disabled(
        boolean disable){
        fileSetView.setDisabled(disable);
    }

    public boolean jsGet_disabled(){
        return fileSetView.isDisabled();
    }
    
	public Object jsFunction_getSelectedItem() {
		JSFileItemValue jsValue = null;
		// The index must lie in 0..size-1. For example, selectedindex -1, or 3 with three files,
		// yields null instead of an item.
		if(fileSetView.files != null && fileSetView.selectedindex >= 0
				&& fileSetView.selectedindex < fileSetView.files.size()){
			jsValue = (JSFileItemValue) JScript.js_context_
					.newObject(JScript.js_global, "JSFileItemValue",
							new Object[0]);
			jsValue.setItemValue(fileSetView.files.get(fileSetView.selectedindex));
		}
		
		return jsValue;
	}

    @Override
    public String getClassName(){
        return "JSFileSetValue";
    }

    public String jsGet_className(){
        return fileSetView.getCssClassName();
    }

    public void jsSet_className(
        String className){
        fileSetView.setCssClassName(className);
    }

    public String jsGet_objName(){
        return "fileset";
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.welmerex.gaea.client.html.js.JSCtrlValue#jsGet_style()
     */
    @Override
    public Object jsGet_style(){
        return super.jsGet_style();
    }

    public void jsFunction_blur(){
    }

    public void jsFunction_focus(){
    }

    public void jsFunction_expand(){
        fileSetView.expand();
    }

    public void jsFunction_collapse(){
        fileSetView.collapse();
    }

}
