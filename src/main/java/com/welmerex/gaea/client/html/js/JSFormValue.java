/*
 * Binds a form view to page scripts. Form attributes such as action, method, enctype and target
 * are read and written straight through to the FormView captured in setView, and reset, submit and
 * previewSubmit are forwarded to it. setView has to be called before any accessor, since all of
 * them use that field.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.FormView;
import com.welmerex.gaea.client.html.view.View;

/**
 * 
 * <p>
 * Title:Js 表单控件
 * </p>
 * 
 */
public class JSFormValue extends
    JSCtrlValue {

	private static final long serialVersionUID = 3475094243050764985L;
	public JSFormValue(){
        
    }
	/**
	 * 表单控件view
	 */
	private FormView form_;
	

	/* (non-Javadoc)
	 * @see com.welmerex.gaea.client.html.js.JSCtrlValue#setView(com.welmerex.gaea.client.html.view.View)
	 */
	@Override
	public void setView(
	    View view) {
		super.setView(view);
		// The cast throws ClassCastException if the control is not a FormView.
		form_ = (FormView)view;
	}
    

	public String jsGet_action() {
		return form_.getAction();
	}

	public String jsGet_enctype() {
		return form_.getEnctype();
	}
	

	public String jsGet_id() {
		return form_.getID();
	}

	public String jsGet_length() {
		return String.valueOf(form_.getChildViews());
	}

	public String jsGet_method() {
		return form_.getMethod();
	}

	public String jsGet_name() {
		return form_.getName();
	}

	public String jsGet_target() {
		return form_.getTarget();
	}

	public void jsSet_action(
	    String action) {
		form_.setAction(action);
	}
	
	public void jsSet_enctype(
	    String entype) {
		form_.setEnctype(entype);
	}

	public void jsSet_method(
	    String method) {
		form_.setMethod(method);
	}

	public void jsSet_target(
	    String target) {
		form_.setTarget(target);
	}

	public void jsFunction_reset() {
		// Reset also clears lastLink on the form's page, and does so before the view resets its
		// own fields.
		form_.getPage().lastLink = null;
		form_.reset();
	}

	public void jsFunction_submit() {
		form_.submit();
	}
	
	public void jsFunction_previewSubmit(String url){
		form_.previewSubmit(url);
	}

	/**
	 * Gives Java callers the typed view, which is the same object that was passed to setView.
	 */
	public FormView getView(){
    	return form_;
    }
	@Override
	public String getClassName() {
		return "JSFormValue";
	}

    public String jsGet_className() {
        return form_.getCssClassName();
    }

    public void jsSet_className(
        String className) {
        form_.setCssClassName(className);
    }

    public String jsGet_objName() {
        return "form";
    }
    
    @Override
    public Object jsGet_style(){
        return super.jsGet_style();
    }
}
