package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.InputFileView;
import com.welmerex.gaea.client.html.view.View;

public class JSInputFileValue extends JSCtrlValue {

    private static final long serialVersionUID = -6521639368746655724L;

    private InputFileView fileView;

    @Override
    public void setView(View v) {
        super.setView(v);
        // Any view other than an InputFileView makes this cast throw ClassCastException. Accessors
        // used before setView see a null fileView.
        fileView = (InputFileView) v;
    }
    public void jsSet_disabled(boolean disabled){
    	// The field is written as well as the setter called, because jsGet_disabled reads
    	// isDisabled_ directly rather than asking the view.
    	fileView.isDisabled_=disabled;
    	fileView.setDisabled(disabled);
    }

    public String jsGet_id() {
        return fileView.id_;
    }

    public String jsGet_name() {
        return fileView.getName();
    }

    public boolean jsGet_disabled() {
        return fileView.isDisabled_;
    }

    public String jsGet_value() {
        return fileView.getValue();
    }
    public void jsSet_value(String value) {
    	fileView.setValue(value);
    }
    public String jsGet_defaultpath() {
    	
        return fileView.getDefaultPath();
    }
    public void jsSet_defaultpath(String path) {
    	fileView.setDefaultPath(path);
    }
    public String jsGet_type() {
        return "file";
    }

    public void jsFunction_blur() {
        fileView.setFocus(false);
    }

    public void jsFunction_focus() {
        fileView.setFocus(true);
    }

    @Override
    public String getClassName() {
        return "JSInputFileValue";
    }

    public String jsGet_className() {

        return fileView.getCssClassName();
    }

    public void jsSet_className(String className) {

        fileView.setCssClassName(className);
    }

    public String jsGet_objName() {
        return "fileupload";
    }

    @Override
    public Object jsGet_style() {
        return super.jsGet_style();
    }
}
