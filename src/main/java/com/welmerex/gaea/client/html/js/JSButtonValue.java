/*
 * Script wrapper for a ButtonView, whose properties and functions forward to the view once setView
 * has stored it. The target property is kept in two places, the view's attribute set and its
 * target_ field, and the setter updates both. click clears the page's last link before simulating
 * a user click.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.ButtonView;
import com.welmerex.gaea.client.html.view.View;

public class JSButtonValue extends JSCtrlValue {
    private static final long serialVersionUID = 3558511492531147003L;

    private ButtonView button_;

    @Override
    public void setView(View view) {
        super.setView(view);
        button_ = (ButtonView) view;
    }

    public boolean jsGet_disabled() {
        return button_.getDisabled();
    }

    public String jsGet_id() {
        return button_.getID();
    }

    public String jsGet_name() {
        return button_.getName();
    }

    public String jsGet_type() {
        return button_.getType();
    }

    public String jsGet_value() {
        return button_.getValue();
    }

    public String jsGet_onclick() {
        return button_.getOnclick();
    }

    public void jsSet_disabled(boolean disabled) {
        button_.setDisabled(disabled);
    }

    public String jsGet_target() {
        AttributeSet set = button_.getAttributes();
        // Falls back to "_blank" when the attribute is absent.
        String target = set.getAttribute_Str(HtmlConst.attrIdToName(234), "_blank");
        return target;
    }

    /**
     * Any value other than "_self", "_parent" or "_top" is stored as "_blank", so "frame1" becomes
     * "_blank"; the attribute and target_ are written with the same value so they agree.
     */
    public void jsSet_target(String target) {
        AttributeSet set = button_.getAttributes();
        if (!"_self".equals(target) && !"_parent".equals(target)
                && !"_top".equals(target)) {
            target = "_blank";
        }
        set.setAttribute(HtmlConst.attrIdToName(234), target);
        
        button_.target_ = target;
    }

    public void jsSet_value(String value) {
        button_.setValue(value);
    }

    public void jsSet_onclick(String onclick) {
        button_.setOnclick(onclick);
    }

    public void jsFunction_blur() {
        button_.setFocus(false);
    }

    public void jsFunction_click() {
        // Clears the page's last link before the simulated click runs.
        button_.getPage().lastLink = null;
        button_.imitateClick();
    }

    public void jsFunction_focus() {
        button_.setFocus(true);
    }

    public ButtonView getView() {
        return button_;
    }

    @Override
    public String getClassName() {
        return "JSButtonValue";
    }

    public String jsGet_className() {
        return button_.getCssClassName();
    }

    public void jsSet_className(String className) {
        button_.setCssClassName(className);
    }

    /**
     * Unlike the other wrappers, objName here is the button's type rather than a fixed name.
     */
    public String jsGet_objName() {
        return button_.getType();
    }
    
    @Override
    public Object jsGet_style(){
        return super.jsGet_style();
    }
}
