/*
 * Renders one radio-type input element as an Android RadioButton and keeps three copies of its
 * checked state in step: the isChecked_ field, a boolean attribute in the element's AttributeSet,
 * and the widget itself. Properties are read from attributes once, in the constructor.
 * getPreferredSpan sizes the control before getView builds the widget. Checking a button goes
 * through setOtherRadioButton, which walks the page's views that share this name, unchecks the
 * others and fires their onchange links. Form posting reads the attributes rather than the fields,
 * so most setters also write the matching attribute.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.KeyValueList;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class RadioButtonView extends View {

    // Attributes
    private boolean  isChecked_ = false;
    private String   caption_;
    /**
     * Checked state captured at construction; setDefaultValue restores it.
     */
    private boolean defaultIsChecked_;
	/**
	 * Widget created by getView; null before that and after release, so methods that can run
	 * without a widget check it for null first.
	 */
	private RadioButton view;
	public String onchange_="";
	public String onclick_="";
	/**
	 * Target passed to Utils.linkHref for both the onchange and onclick links; it is _blank when
	 * the attribute is absent.
	 */
	public String target_ ="_blank";

    public RadioButtonView(Element elem) {
        super(elem);
        setPropertiesFromAttributes();
    }


    public boolean getChecked() {
        return isChecked_;
    }

    /**
     * Ignored while disabled or read-only. The field and the attribute are updated even when no
     * widget exists yet, but other buttons are cleared only when this widget exists and is not
     * already checked.
     */
    public void setChecked(boolean checked) {
        if (!isDisabled_ && !isReadOnly_)
        {
        	if(checked == true){
        		if(view != null){
        			if(!view.isChecked()){
        				setOtherRadioButton();
        				// The widget is checked before isChecked_ is updated, so the change
        				// listener sees a real unchecked-to-checked change and fires this view's
        				// onchange.
        				view.setChecked(checked);
        			}
        		}
        	}else{
        		if(view != null){
        			if(view.isChecked()){
        				view.setChecked(checked);
        			}
        		}
        	}
            isChecked_ = checked;

            setCheckedAttr();
        }
    }
    
    /**
     * Mirrors isChecked_ into the attribute that getParagraphPostParams reads: set to "true" when
     * checked and removed otherwise, so an unchecked button posts nothing.
     */
    public void setCheckedAttr(){
    	if (isChecked_)
        	getAttributes().setAttribute(HtmlConst.attrIdToName(221), "true");
        else
        	getAttributes().removeAttribute(HtmlConst.attrIdToName(221));
    }

    
    /**
     * Runs once from the constructor. Missing attributes fall back to defaults, such as value "on"
     * and name "radio". checkBindKey is called only after every field has been set.
     */
    private void setPropertiesFromAttributes()
    {
        AttributeSet attr = getAttributes();

        this.value_ = attr.getAttribute_Str(HtmlConst.attrIdToName(201), "on");
        this.name_ = attr.getAttribute_Str(HtmlConst.attrIdToName(200), "radio");
        this.type_    = attr.getAttribute_Str(HtmlConst.attrIdToName(204), "radio");

        this.caption_ = attr.getAttribute_Str(HtmlConst.attrIdToName(233), "");
        this.id_ = attr.getAttribute_Str(HtmlConst.attrIdToName(228), "");

        this.isChecked_   = attr.getAttribute_Bool(HtmlConst.attrIdToName(221), false);
        this.isDisabled_   = attr.getAttribute_Bool(HtmlConst.attrIdToName(222), false);
        this.isReadOnly_   = attr.getAttribute_Bool(HtmlConst.attrIdToName(215), false);

        // Snapshot taken before any user change; setDefaultValue uses it.
        this.defaultIsChecked_  = isChecked_;
        
        this.align_   = cssTable_.getTextAlign(0);
        
        this.target_ = attr.getAttribute_Str(HtmlConst.attrIdToName(234), "_blank");
        this.onchange_ = attr.getAttribute_Str(HtmlConst.attrIdToName(220), "");
        
        this.onclick_ = attr.getAttribute_Str(HtmlConst.attrIdToName(219), "");

        this.checkBindKey();

    }

    /**
     * Axis 0 gives the width, axis 1 the height and any other axis 0. Each result is also stored
     * in size for getLayoutParam. Without a positive CSS size, a throwaway RadioButton holding the
     * caption is measured with unspecified specs, since a spec of 0 means UNSPECIFIED.
     */
    @Override
    public int getPreferredSpan(int axis, Context context) {
    	
        switch (axis) {
        case 0:
        	int styleWidth =cssTable_.getStyleWidth(Global.screenWidth_);
        	if (styleWidth > 0) {
        		size.width_ = styleWidth;
        	} 
        	else {
                RadioButton rb = new RadioButton(context);
                rb.setText(caption_);
                
                rb.measure(0, 0);
                
                size.width_ = rb.getMeasuredWidth();
                // On screens wider than 750 and taller than 1200 the measured width gains 10, so
                // 120 becomes 130.
                if(Global.screenWidth_ > 750 && Global.screenHeight_ > 1200){
                	size.width_ = size.width_ + 10;
                }
                
        	}    
            return size.width_;
        
        case 1:
        	
        	 int styleHeight =cssTable_.getStyleHeight(0);
        	 if (styleHeight > 0) {
        		 size.height_ = styleHeight;
         	} 
        	 else {
		                RadioButton rb = new RadioButton(context);
		                rb.setText(caption_);
		                
		                rb.measure(0, 0);
		                
		                // A screen-scaled margin from Utils.getScreenWidthNum(2) is added to the
		                // measured height.
		                size.height_ = rb.getMeasuredHeight() + Utils.getScreenWidthNum(2);
        	 }
            return size.height_;
        }

        return 0;
    }

	/**
	 * Builds a new RadioButton on each call and replaces the stored widget. A disabled or
	 * read-only button gets a fixed checked or unchecked drawable, grey text, and no click or
	 * focus. Otherwise it uses the CSS font colour and left, vertically centred text.
	 */
	@Override
	public android.view.View getView(Context context) {
		    view = new RadioButton(context);
		    
		    if(isDisabled_ || isReadOnly_)
		    {
		    	Drawable s;
		    	if(isChecked_){
		    		s = context.getResources().getDrawable(R.drawable.radiobuttonchecked);
		    	}else{
		    		s = context.getResources().getDrawable(R.drawable.radiobutton);
		    	}
		    	
		    	view.setCompoundDrawables(s, null, null, null);
		    	view.setTextColor(Color.GRAY);
		    	view.setClickable(false);
			    view.setFocusable(false);
		    }else{
		    	view.setTextColor(cssTable_.getFontColor(-1));
		    	view.setClickable(true);
			    view.setFocusable(true);
			    view.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		    }
		    
		    view.setChecked(isChecked_);
		   
		    view.setId(viewId);
		    view.setEnabled(!(isDisabled_||isReadOnly_));
		    view.setText(caption_);
		    
		    view.setTextSize(Font.FONT_NORMAL);
		    // A button that starts checked clears the other same-name buttons that already have
		    // widgets.
		    if(isChecked_){
		    	/**
				* 处理onchange事件
				*/
				
		    	setOtherRadioButton();
		    }
		    if(onchange_!=null && !"".equals(onchange_)){
				popContextmenu(onchange_,context);
			}
		    
		    // A click only opens the onclick link; the checked state is handled by the change
		    // listener below.
		    view.setOnClickListener(new android.view.View.OnClickListener(){

				@Override
				public void onClick(android.view.View v) {
					if (!isDisabled_
							&& !isReadOnly_) {
						performClick();
					}
				}
		    	
		    });
		    
			// Runs on every state change of the widget, including setChecked calls made by other
			// views' setOtherRadioButton. The attribute is updated first, so posting matches the
			// widget even on the early returns.
			view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					if (isChecked) {
						getAttributes().setAttribute(
								HtmlConst.attrIdToName(221), "true");
					} else {
						getAttributes().removeAttribute(
								HtmlConst.attrIdToName(221));
					}
					
					// Re-checking a button that is already checked returns here, so onchange fires
					// only on a real change to checked.
					if(isChecked_==true && isChecked_==isChecked){
						return;
					}else{
						// Becoming unchecked only updates the field. The onchange of the button
						// losing the selection is fired by setOtherRadioButton, run in the view
						// that took it.
						if(!isChecked){
							isChecked_=isChecked;
							return;
						}else{
							// The cast requires the context passed to getView to be an Activity.
							if(onchange_!=null && !"".equals(onchange_)){
								HtmlPage page = getPage();
								String changeUrl = getUrlPath(onchange_);
								AttributeLink myLink = Utils.linkHref(target_, changeUrl);
								if (myLink != null) {
									page.handleLinkOpen(myLink, RadioButtonView.this,false,
											(Activity) context);
								}							
							}
							setOtherRadioButton();
						}
					}
					
					isChecked_=isChecked;
					
					view.setChecked(true);
				}
			});
		
		return view;
	}

	@Override
	public ViewGroup.LayoutParams getLayoutParam() {
		layoutParams_.width = size.width_;
    	layoutParams_.height = size.height_;
	    return layoutParams_;
	}
    
    /**
     * Adds a name/value pair only when the attributes mark the button enabled and checked and its
     * name is not blank. It reads attributes, not fields, so state must have been mirrored by
     * setCheckedAttr or by the change listener.
     */
    @Override
    public void getParagraphPostParams(KeyValueList varlist) {
        AttributeSet attr = getAttributes();

        // Retrieve the disabled attribute
        boolean disabled_ =
                attr.getAttribute_Bool(HtmlConst.attrIdToName(222), false);

        // If this isn't disabled, then we can add our value (if it is checked)
        if (disabled_ != true) {
            boolean checked_ =
                    attr.getAttribute_Bool(HtmlConst.attrIdToName(221), false);

            // If it is checked, we can add it to the input vars
            if (checked_) {
                String name_ = attr.getAttribute_Str(HtmlConst.attrIdToName(200), "");
                String value_ =
                        attr.getAttribute_Str(HtmlConst.attrIdToName(201), "");

                if (name_.trim().length() > 0) {
                    varlist.add(name_, value_);
                }
            }
        }
    }

    /**
     * Clears the selection in the other radio views on the page that share this name. A candidate
     * must have tag type 51, a type attribute equal to radio ignoring case, an existing widget, a
     * different view id and an equal name. For each candidate that is checked, its widget and
     * field are cleared and its onchange link, if any, is opened. Views without a widget keep
     * their state.
     */
    public void setOtherRadioButton()
    {
    	HtmlPage page=getPage();
		if(page!=null)
		{
			ArrayList<View> list=page.getElementsByName(this.name_);
			if(list==null)return;
			for(int i=0;i<list.size();i++)
			{
				View view=list.get(i);
				if(view.getTagType()!=51)
					continue;
				
				String type = view.getAttributes().getAttribute(HtmlConst.attrIdToName(204));
				if(type==null || !type.equalsIgnoreCase("radio"))
					continue;
				
				RadioButtonView radioView=(RadioButtonView)view;
				if(radioView.view==null || radioView.getViewId()==this.viewId)
					continue;
				
				if(!radioView.getName().equals(this.getName()))
					continue;
				
				if(radioView.view.isChecked())
				{
					if(radioView.view.isChecked()){
						radioView.view.setChecked(false);
					}
					radioView.isChecked_=false;
					
					if(radioView.onchange_!=null && !"".equals(radioView.onchange_))
					{
						String changeUrl = radioView.getUrlPath(radioView.onchange_);
						AttributeLink myLink = Utils.linkHref(radioView.target_, changeUrl);
						if (myLink != null) {
							page.handleLinkOpen(myLink, this,false,
									(Activity) page.context);
						}
					}
				}
			}
		}
    }

	public void setValue(String value) {
		value_ = value;
		
		AttributeSet attr = getAttributes();
		attr.setAttribute(HtmlConst.attrIdToName(201), value_);
	}


	public String getType() {
		return type_;
	}


	@Override
	public String getValue() {
		return value_;
	}

	@Override
	public boolean getDisabled() {
		return isDisabled_;
	}


	public boolean getReadOnlu() {
		return isReadOnly_;
	}


	public String getCaption() {
		return caption_;
	}


	public void setCaption(String caption) {
		caption_ = caption;
		
	}


	@Override
	public void setDisabled(boolean disabled) {
		isDisabled_=disabled;
		
		AttributeSet attr = getAttributes();
		
		if (isDisabled_)
			attr.setAttribute(HtmlConst.attrIdToName(222), "true");
		else
			attr.removeAttribute(HtmlConst.attrIdToName(222));
		if(view != null){
			view.setEnabled(!isDisabled_);
		}
	}


	public void setReadOnly(boolean readonly) {
		isReadOnly_ = readonly;
		
		AttributeSet attr = getAttributes();
		
		if (isReadOnly_)
			attr.setAttribute(HtmlConst.attrIdToName(215), "true");
		
		if(view != null){
			view.setEnabled(!isReadOnly_);
		}
	}


	@Override
	public String getID() {
		return id_;
	}


	public void setID(String id) {
		id_ = id;
		
		AttributeSet attr = getAttributes();
		attr.setAttribute(HtmlConst.attrIdToName(228), id_+"");
		
	}


	@Override
	public String getName() {
		return name_;
	}


	public void setName(String name) {
		name_ = name;
		
		AttributeSet attr = getAttributes();
		attr.setAttribute(HtmlConst.attrIdToName(200), name_);
		
	}


	@Override
	public boolean setFocus(boolean isfocus) {
		return false;
	}



	/**
	 * Restores the state captured at construction, without the disabled or read-only check that
	 * setChecked applies; restoring to checked also clears the other buttons.
	 */
	@Override
	public void setDefaultValue() {
		isChecked_=defaultIsChecked_;
		
		setCheckedAttr();
		
		if(view!=null){
			view.setChecked(isChecked_);
		}
		if(isChecked_){
			setOtherRadioButton();
		}
	}
	
	/**
	 * Checks the button and does nothing if it is already checked. The field is set before the
	 * widget, so the change listener returns early and this view's onchange is not fired.
	 */
	public void isChecked(){
		if(!isChecked_){
			isChecked_=!isChecked_;
			setCheckedAttr();
			if(isChecked_){
				setOtherRadioButton();
			}
			if(view!=null){
				view.setChecked(isChecked_);
			}
		}
		
		
	}


	/**
	 * Opens the onclick link through the page when one is set. The cast requires page.context to
	 * be an Activity.
	 */
	public void performClick() {
		if(onclick_!=null && !"".equals(onclick_)){
			HtmlPage page = getPage();
			String changeUrl = getUrlPath(onclick_);
			AttributeLink myLink = Utils.linkHref(target_, changeUrl);
			if (myLink != null) {
				page.handleLinkOpen(myLink, RadioButtonView.this,false,
						(Activity) page.context);
			}							
		}
	}
	
	/**
	 * Drops the widget before the base release, so later state changes skip the widget.
	 */
	@Override
	public void release(){
		view = null;
		
		super.release();
	}
}
