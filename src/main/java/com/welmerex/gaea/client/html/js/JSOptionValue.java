/*
 * Presents one option of a select control to scripts. Reads and writes go to an Option model, and
 * changes that affect display are pushed to the owning SelectView. Both setOption and setView must
 * run before scripts use the object, since most accessors dereference option_ or select_ without
 * checking them.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.customview.Option;
import com.welmerex.gaea.client.html.view.SelectView;
import com.welmerex.gaea.client.html.view.View;

/**
 * <p>
 * JSOptionValue
 * </p>
 * 
 */
public class JSOptionValue extends JSCtrlValue {
	private static final long serialVersionUID = 6029788070560729604L;

	private Option option_;
	private SelectView select_;
	
	/**
	 * setOption
	 * 
	 * @param option
	 */
	public void setOption(Option option) {
		this.option_ = option;
	}

	/**
	 * setView
	 */
	@Override
	public void setView(View view) {
		super.setView(view);
		// Casts the view, so any view other than a SelectView throws ClassCastException.
		select_ = (SelectView)view;
	}

	/**
	 * jsGet_disabled
	 * 
	 * @return
	 */
	public boolean jsGet_disabled() {
		return option_.optionDisabled_;
	}

	/**
	 * jsSet_disabled
	 * 
	 * @param disabled
	 */
	public void jsSet_disabled(boolean disabled) {
		option_.optionDisabled_ = disabled;
		// Only list-style selects, with more than one visible row or multiple selection, are
		// redrawn when an option's disabled state changes.
		if(select_.size_ > 1 || select_.isMultiple_)
		{
			select_.refreshView();
		}
	}

	/**
	 * jsGet_target
	 * 
	 * @return
	 */
	public String jsGet_target() {
		return option_.optionTarget_;
	}

	/**
	 * jsSet_target
	 * 
	 * @param target
	 */
	public void jsSet_target(String target) {
		// Only _self, _parent and _top are kept; any other value, null included, is stored as
		// _blank, so "_new" becomes "_blank".
		if ("_self".equals(target)
				|| "_parent".equals(target)
				|| "_top".equals(target)) {
		} else {
			target = "_blank";
		}
		option_.optionTarget_ = target;
	}

	/**
	 * jsGet_id
	 * 
	 * @return
	 */
	public String jsGet_id() {
		return option_.optionId_;
	}

	/**
	 * jsGet_index
	 * 
	 * @return
	 */
	public int jsGet_index() {
		
		// The position is looked up in the select each time it is read, so it follows any
		// reordering.
		return select_.getIndex(option_);
		
	}

	/**
	 * jsGet_selected
	 * 
	 * @return
	 */
	public boolean jsGet_selected() {
		return option_.optionSelected_;
	}

	/**
	 * jsSet_selected
	 * 
	 * @param selected
	 */
	public void jsSet_selected(boolean selected) {
		// In a single-row select, selected=false is ignored and selected=true moves the single
		// selection to this option. In a multi-row select, the flag is stored either way and
		// passed on with this option's index.
		if(select_.size_ <= 1){
			if(selected)
			{
				option_.optionSelected_ = selected;
				select_.setSelectedIndex(select_.getIndex(option_));
			}
		}else{
			option_.optionSelected_ = selected;
			if(select_!=null){
				select_.setSelectedIndex(select_.getIndex(option_), selected);
			}
		}
	}

	/**
	 * jsGet_onclick
	 * 
	 * @return
	 */
	public String jsGet_onclick() {
		return option_.optionOnClick_;
	}
	
	/**
	 * jsSet_onclick
	 * 
	 * @param onclick
	 */
	public void jsSet_onclick(String onclick) {
		option_.optionOnClick_ = onclick;
	}
	
	/**
	 * jsGet_text
	 * 
	 * @return
	 */
	public String jsGet_text() {
		return option_.optionText_;
	}

	/**
	 * jsSet_text
	 * 
	 * @param text
	 */
	public void jsSet_text(String text) {
		option_.optionText_ = text;
		if(select_!=null){
			// Pushes the new text into the select view so the change is shown.
			select_.setOption(text);
		}
	}

	/**
	 * jsGet_value
	 * 
	 * @return
	 */
	public String jsGet_value() {
		return option_.optionValue_;
	}

	/**
	 * jsSet_value
	 * 
	 * @param value
	 */
	public void jsSet_value(String value) {
		// Only the model changes here; nothing is redrawn.
		option_.optionValue_ = value;
	}

	/**
	 * jsGet_style
	 * 
	 * @return
	 */
	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}

	/**
	 * jsGet_objName
	 * 
	 * @return
	 */
	public String jsGet_objName() {
		return "option";
	}

	/**
	 * getClassName
	 * 
	 * @return
	 */
	@Override
	public String getClassName() {
		return "JSOptionValue";
	}

	/**
	 * getView
	 * 
	 * @return
	 */
	public Option getView() {
		// Returns the Option model, not the SelectView.
		return option_;
	}
}
