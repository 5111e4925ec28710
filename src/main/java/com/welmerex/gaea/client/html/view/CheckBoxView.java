package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.welmerex.gaea.client.base.ViewMeasure;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.KeyValueList;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.Utils;

/**
 * Form checkbox whose checked state is mirrored in three places: the field isChecked_, the
 * element's checked attribute, and the widget once one exists. Every toggle path updates all three
 * so that form posting, which reads only the attribute, stays in step with the screen.
 */
public class CheckBoxView extends View {
	private boolean isChecked_ = false;
	private String caption_;//check box名称
	private boolean isReadOnly_;
	private String id_;
	private boolean defaultIsChecked_;
	public String onclick_ = "";
	public String target_ = "_blank";
	private CheckBox view;
	public CheckBoxView(Element pElem) {
		super(pElem);		
		// -1 marks the size as not yet measured. The y-axis branch of getPreferredSpan relies on a
		// height of 0 or less meaning "measure me".
		size = new Size(-1, -1); 
		setPropertiesFromAttributes();		
	}

	private void setPropertiesFromAttributes() {
		AttributeSet set = getAttributes();
		value_ = set
				.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR201_INPUT_VALUE_VALUE), "on");
		
		caption_= set
		.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR233_OPTION_TEXT_value), "");	
		
		name_ = set
				.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR200_INPUT_NAME_value), "checkbox");

		type_ = set
				.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR204_INPUT_TYPE_value), "checkbox");
		id_= set
		.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR228_INPUT_ID_value),"");
		isChecked_ = set
				.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR221_INPUT_CHECKED_bFlag), false);

		isDisabled_ = set
				.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR222_INPUT_DISABLED_bFlag), false);

		isReadOnly_ = set
				.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR215_INPUT_READONLY_bFlag), false);

		// Captured before any toggle so that setDefaultValue can restore the state the page was
		// loaded with.
		defaultIsChecked_ = isChecked_;
		align_ = cssTable_.getTextAlign(0);

		target_= set.getAttribute_Str(
			HtmlConst.attrIdToName(HtmlConst.ATTR234_LINK_TARGET_value),
			"_blank");
		onclick_= set.getAttribute_Str(
			HtmlConst.attrIdToName(HtmlConst.ATTR219_EVENT_ONCLICK_value),
			"");
		
		checkBindKey();
		
	}	
	
	@Override
	public int getPreferredSpan(int axis, Context context) {
		switch (axis) {
		case 0: // x axis
	    	int cssWidth= this.cssTable_.getStyleWidth(Global.screenWidth_);
	    	if (cssWidth > 0) {
	    		this.size.width_=cssWidth;
	    	} else {
		    	// The shared measuring CheckBox is given this caption and measured unconstrained.
		    	// The x axis also fills in height, so a later y-axis call reuses it instead of
		    	// measuring again. Both dimensions get the same Utils.getScreenWidthNum(2)
		    	// padding.
		    	CheckBox cb=ViewMeasure.checkbox;
		    	cb.setText(this.caption_);    	
		    	cb.measure(android.view.View.MeasureSpec.UNSPECIFIED, android.view.View.MeasureSpec.UNSPECIFIED);
		    	this.size.width_=cb.getMeasuredWidth()+Utils.getScreenWidthNum(2);
		    	this.size.height_=cb.getMeasuredHeight()+Utils.getScreenWidthNum(2);
	    	}
	    	return this.size.width_;
		case 1: // y axis
			int cssHeiht=this.cssTable_.getStyleHeight(0);
			if (cssHeiht > 0) {
				this.size.height_=cssHeiht;
			} else if (this.size.height_ <= 0){
				CheckBox cb=ViewMeasure.checkbox;
		    	cb.setText(this.caption_);    	
		    	cb.measure(android.view.View.MeasureSpec.UNSPECIFIED, android.view.View.MeasureSpec.UNSPECIFIED);
		    	this.size.height_=cb.getMeasuredHeight()+Utils.getScreenWidthNum(2);
			}	    
	    	return this.size.height_;
		default:
			return 0;
		}
	}

	@Override
	public android.view.View getView(Context context) {
		view = new CheckBox(context);
		if (isDisabled_ || isReadOnly_) {
			view.setTextColor(Color.GRAY);
			view.setClickable(false);
			view.setFocusable(false);
		}else{
			view.setTextColor(cssTable_.getFontColor(Color.WHITE));
			view.setClickable(true);
			view.setFocusable(true);
		}
		view.setId(this.viewId);
		view.setChecked(this.isChecked_);
		view.setEnabled(!(this.isDisabled_ || this.isReadOnly_));
		view.setTextSize(Font.FONT_NORMAL);
		view.setText(this.caption_);
		view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		// 设置点击
		view.setOnClickListener(new android.view.View.OnClickListener(){
			
			@Override
			public void onClick(android.view.View v) {
				performClick();
			}
			
		});
		return view;
	}
	
	@Override
	public void getParagraphPostParams(KeyValueList postParams)
	{
		AttributeSet attr = getAttributes();
		
		boolean disabled = attr.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR222_INPUT_DISABLED_bFlag),
				false);
		
		if (!disabled)
		{
			String pushname = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR200_INPUT_NAME_value), "");
			// Only the attribute set is consulted here, not isChecked_. setCheckedAttr keeps the
			// checked flag there as "true" or removes it. A name of "ispush" always posts, as
			// ispush=true or ispush=false.
			if(pushname.equalsIgnoreCase("ispush") ){
				
				boolean checked = attr.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR221_INPUT_CHECKED_bFlag),
						false);
				String startpush = "true";
				String stoppush = "false";
				if (checked)
				{
					postParams.add(pushname, startpush);
				}else{
					postParams.add(pushname, stoppush);
				}				
			}
			else if(pushname.equalsIgnoreCase("push_channel")){
				String unname = "unpush_channel";
				String value = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR201_INPUT_VALUE_VALUE), "");
				boolean checked = attr.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR221_INPUT_CHECKED_bFlag),
						false);
				if(checked){
					postParams.add(pushname, value);
					}else{
						postParams.add(unname, value);
					}
				
			}else{
				boolean checked = attr.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR221_INPUT_CHECKED_bFlag),
						false);
				
				// Ordinary boxes post name=value only when checked and the name is not blank.
				// Unchecked boxes post nothing.
				if (checked)
				{
					String name = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR200_INPUT_NAME_value), "");
					String value = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR201_INPUT_VALUE_VALUE), "");
					if (name.trim().length()>0) {
						postParams.add(name, value);
					}
				}
			}
		}
	
	}

	/**
	 * To get the value of the field is checked.
	 * 
	 * @return
	 */
	public boolean getChecked() {
		return this.isChecked_;
	}

	/**
	 * To return the name of the field. This method will return the value
	 * of the NAME attribute in the input tag.
	 * 
	 * @return 当前元素的名称.
	 */
	@Override
	public String getName() {
		return name_;
	}

	/**
	 * To return the type of the field. This method will return the value of the
	 * TYPE attribute in the input tag.
	 * 
	 * @return 当前元素的类型.
	 */
	public String getType() {
		return this.type_;
	}

	/**
	 * To return the value of the field. This method will return the value of
	 * the VALUE attribute in the input tag.
	 */
	@Override
	public String getValue() {
		return this.value_;
	}

	/**
	 * To set the value of the field. This method will set the value of the
	 * VALUE attribute in the input tag.
	 * @param value 需要设置的值.
	 */
	public void setValue(String value) {
		this.value_ = value;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(
				HtmlConst.ATTR201_INPUT_VALUE_VALUE), this.value_);
	}

	/**
	 * To return value if the field is disabled
	 * @return 当前元素是否是禁用的.
	 */
	@Override
	public boolean getDisabled() {
		return this.isDisabled_;
	}
	
	/**
	 * To return value if the field is readOnly
	 * @return 当前元素是否是只读的.
	 */
	public boolean getReadOnly() {
		return this.isReadOnly_;
	}
	
	/**
	 * To disable the field. This method will set the value of the disabled
	 * attribute in the input tag.
	 */
	@Override
	public void setDisabled(boolean disabled) {
		this.isDisabled_ = disabled;
		AttributeSet set = getAttributes();
		if(this.isDisabled_){
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR222_INPUT_DISABLED_bFlag), "true");
		}else{
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR222_INPUT_DISABLED_bFlag), "false");
		}		
		if(view != null){
			view.setEnabled(!isDisabled_);
		}
	}
	
	/**
	 * To make the field readonly. This method will set the value of the
	 * readonly attribute in the input tag.
	 * @param readonly 是否是只读状态.
	 */
	public void setReadOnly(boolean readonly) {
		this.isReadOnly_ =readonly;
		AttributeSet set = getAttributes();
		if(this.isReadOnly_){
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR215_INPUT_READONLY_bFlag), "true");
		}else{
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR215_INPUT_READONLY_bFlag), "false");
		}		
		if(view != null){
			view.setEnabled(!isReadOnly_);
		}
	}
	
	/**
	 * To return value of the field. This method will return the value of the
	 * ID attribute in the input tag.
	 * 
	 * @return 当前元素的id.
	 */
	@Override
	public String getID() {
		return this.id_;
	}

	/**
	 * To set the ID of the field. This method will set the value of the ID
	 * attribute in the input tag.
	 * 
	 * @param id 当前元素的id.
	 */
	public void setID(String id) {
		this.id_ = id;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(
						HtmlConst.ATTR228_INPUT_ID_value), this.id_);
	}
	/**
	 * To set the checked status of the field. This method will set the value of the
	 * CHECK attribute in the input tag.
	 * @param checked 是否选中状态.
	 */
	public void setChecked(boolean checked) {
		// Script or API calls are ignored while the box is disabled or read-only. setDefaultValue
		// and isChecked() do not apply this guard.
		if(this.isDisabled_ || this.isReadOnly_) return;		
		this.isChecked_ = checked;		
		setCheckedAttr();
		if(this.view!=null){
			view.setChecked(checked);
		}
		
	}

	/**
	 * To set the name of the field. This method will set the value of the Name
	 * attribute in the input tag.
	 * @param name 需要设置的名称.
	 */
	public void setName(String name){
		this.name_ = name;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(
				HtmlConst.ATTR200_INPUT_NAME_value), this.name_);
	}

	@Override
	public boolean setFocus(boolean isfocus) {
		if (isfocus)
			return this.view.requestFocus();
		else {
			return this.view.requestFocus(android.view.View.FOCUS_FORWARD);
		}
	}
    
	@Override
	public  void setDefaultValue(){
		this.isChecked_= this.defaultIsChecked_;
		setCheckedAttr();
		if(this.view!=null){
			view.setChecked(this.isChecked_);
		}
	}
	/**
	 * An unchecked state removes the attribute rather than storing "false".
	 */
	public void setCheckedAttr(){
		AttributeSet set=this.getAttributes();		
		if(this.isChecked_){
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR221_INPUT_CHECKED_bFlag), "true");
		}else{
			set.removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR221_INPUT_CHECKED_bFlag));
		}
	}
	@Override
	public ViewGroup.LayoutParams getLayoutParam() {
		layoutParams_.width = this.size.width_;
		layoutParams_.height = this.size.height_;		
		return layoutParams_;	
	}
	
	/**
	 * Runs the same path as a real tap, including the guard and the onclick link.
	 */
	public void imitateClick() {
		this.performClick();
	}
	
	/**
	 * Flips the state unconditionally, without the disabled/read-only guard and without firing
	 * onclick.
	 */
	public void isChecked() {
		this.isChecked_=!this.isChecked_;
		setCheckedAttr();
		if(this.view!=null){
			view.setChecked(this.isChecked_);
		}
	}
	@Override
	public String getInputtype(){
		return type_;
	}
	
	/**
	 * 选中/非选中切换状态.
	 */
	private void performClick() {
		// Clicks do nothing while disabled or read-only. The onclick link opens only after the new
		// state has been written to the attribute, so a page opened by it sees the updated value.
		if(!(this.isDisabled_|| this.isReadOnly_)){
			// Android's CheckBox has already flipped itself before the listener runs. The model
			// flips its own flag and re-applies it, so both end up on the same state when they
			// started in sync.
			this.isChecked_ = !this.isChecked_;
			setCheckedAttr();
			if(this.view!=null){
				view.setChecked(this.isChecked_);
			}
			
			if (!(onclick_==null) && !("".equals(onclick_))) {			

				HtmlPage page = getPage();
				String changeUrl = getUrlPath(onclick_);
				AttributeLink link = Utils.linkHref(target_,
						changeUrl);
				if (link != null) {
					// lastLink is cleared before handleLinkOpen. The cast requires the page's
					// context to be an Activity.
					page.lastLink = null;
					page.handleLinkOpen(link,
							this, false, (Activity) page.context);
				}	
			}
		}
	}
	
	@Override
	public void release(){
		// With view null, the setters below update only the model and attributes.
		view=null;
		super.release();
	}

}
