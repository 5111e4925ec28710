/*
 * Backs a textarea element with an Android EditText and keeps the element's attributes in step
 * with both the fields and the widget. getView builds the widget. Read-only or disabled areas get
 * a plain, dimmed EditText, and others get the inner TextArea, which handles touches relayed from
 * the page's scroll view. Every text change is passed as an EditorFinishEvent to handleEvent,
 * which stores it in value_ and the value attribute. Form submission reads that attribute, and the
 * onchange link fires when focus leaves with changed text. Most widget-touching methods need
 * getView to have run first, since view_ is null until then.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.EditText;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.core.event.EditorFinishEvent;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.KeyValueList;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.Utils;

public class TextAreaView extends View {
    /**
     * Created anew by each getView call and cleared by release.
     */
    private EditText view_;
    public String target_ = "_blank";
    
	private int cols_;
	private int rows_;
	/**
	 * Value restored by setDefaultValue(). afterTextChanged also compares the current text against
	 * it.
	 */
	private String defaultvalue_;
	/**
	 * Text captured when the widget gains focus, compared on focus loss to decide whether onchange
	 * fires.
	 */
	private String preValue;
	public String onchange_;
	private String prompt_;
	private int promptcolor_;
    /**构造函数*/
	public TextAreaView(Element pElem)
	{
		super(pElem);
		// Starts at -1 in both axes until getPreferredSpan fills in a measured value.
		size = new Size(-1, -1);
		setPropertiesFromAttributes();
	}
	
	/**
	 * In the value, each "&#10;" entity becomes a newline and the result is trimmed. cols_
	 * defaults to 20. rows_ defaults to 5, and any value of zero or less is also replaced by 5.
	 */
	public void setPropertiesFromAttributes() {
		AttributeSet tblAttr = getAttributes();
		name_ = tblAttr.getAttribute_Str(HtmlConst
				.attrIdToName(200), "");
		value_ = tblAttr.getAttribute_Str(HtmlConst
				.attrIdToName(201), "");
		//处理换行回车符
		value_=value_.replaceAll("&#10;", "\n").trim();//空格		
		// The default is captured after the conversion and trim, so resetting restores the same
		// text the widget first showed.
		defaultvalue_ = value_;
		cols_ = tblAttr.getAttribute_Int(HtmlConst
				.attrIdToName(213), 20);
		rows_ = tblAttr.getAttribute_Int(HtmlConst
				.attrIdToName(214), 5);
		if(this.rows_ <=0)
			this.rows_=5;
		id_ = tblAttr.getAttribute_Str(HtmlConst
				.attrIdToName(228), "");
		isReadOnly_ = tblAttr.getAttribute_Bool(HtmlConst
				.attrIdToName(215), false);
		isDisabled_ = tblAttr.getAttribute_Bool(HtmlConst
				.attrIdToName(222), false);
		onchange_= tblAttr.getAttribute_Str(
				HtmlConst.attrIdToName(220),"");
		
		this.type_ =  "textarea";
		target_ = tblAttr.getAttribute_Str(HtmlConst.attrIdToName(234),"_blank");
		
		prompt_ = tblAttr.getAttribute_Str(
				HtmlConst.attrIdToName(397),"");
		promptcolor_ = tblAttr.getAttribute_Color(HtmlConst.attrIdToName(398),0xff000000);
	}
	
	/**
	 * Each call also writes the result into size and viewWidth_ or viewHeight_, so those fields
	 * follow the latest measurement.
	 */
	@Override
	public int getPreferredSpan(int axis, Context c) {
		
		switch (axis) {
		case 0: 
	    {  
            // A style width wins. Without one, the width is the screen width minus 1, so on a
            // 720-pixel screen it is 719.
            int w = cssTable_.getStyleWidth(Global.screenWidth_);
            if(w>0){
                size.width_=w;
                viewWidth_ = size.width_;
                return size.width_;
            }else{
                /** 默认使用屏幕宽度减1 */
                size.width_ = (Global.screenWidth_-1);
                viewWidth_ = size.width_;
                return size.width_;
            }
	    }
		case 1:
			int h = cssTable_.getStyleHeight(0);
            if(h>0){
                size.height_=h;
                viewHeight_ = size.height_;
                return size.height_;
            }else{
            	// Without a style height, a throwaway EditText with the same font size, weight and
            	// style is measured. The line count is forced only when rows_ is above 1, so one
            	// row uses the widget's own default height.
            	if(this.rows_>1){
            		EditText ed = new EditText(c);
        	        ed.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
        	        ed.setLines(this.rows_);
        	        int fw = cssTable_.getFontWeight(0);
        	        int fs = cssTable_.getFontStyle();
        	        CSSTable.getTextViewByFontWightAndFontStyle(fw, fs, ed);
        	        // measure(0, 0) passes unspecified constraints, so the measured height is the
        	        // widget's natural height for the given lines.
        	        ed.measure(0, 0);
        	        size.height_ = ed.getMeasuredHeight();
        	        viewHeight_ = size.height_;
                    return size.height_;
            	}else{
            		EditText ed = new EditText(c);
        	        ed.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
        	        int fw = cssTable_.getFontWeight(0);
        	        int fs = cssTable_.getFontStyle();
        	        CSSTable.getTextViewByFontWightAndFontStyle(fw, fs, ed);
        	        ed.measure(0, 0);
        	        size.height_ = ed.getMeasuredHeight();
        	        viewHeight_ = size.height_;
                    return size.height_;
            	}
            }
		}
		return 0;
	}

	/**
	 * Requires getView to have created view_.
	 */
	public void select(){
		view_.selectAll();
	}
	
    /*
     * 重新设置默认值
     * 
     */
    @Override
    public void setDefaultValue()
    {
    	// Resets the field, the value attribute and, if built, the widget. The widget's text
    	// watcher then records the same value again through handleEvent.
    	value_ = this.defaultvalue_;
    	AttributeSet tblAttr = getAttributes();
        tblAttr.setAttribute(HtmlConst.attrIdToName(201),this.value_);
    	if(view_!=null)
    		view_.setText(this.value_);
    }
	/**
	 * 获取列值
	 * 
	 * @return
	 */
	public int getCols() {
	        return cols_;
	}
	/**
	 * 设置列值
	 * 
	 * @param cols
	 */
	public void setCols(int cols) {
	    cols_ = cols;
	    AttributeSet tblAttr = getAttributes();
	    tblAttr.setAttribute(HtmlConst.attrIdToName(213),String.valueOf(cols));
	}
	/**
	 * 获取默认值
	 * 
	 * @return
	 */
	public String getDefaultValue() {
	        return defaultvalue_;
	}
	/**
	 * 设置默认值
	 * 
	 */
	public void setDefaultValue(String defaultValue) {
		// Stores the new default and applies it right away, replacing whatever the user typed.
		defaultvalue_ = defaultValue;
		this.setDefaultValue();
	}
	/**
	 * 是否禁用
	 * 
	 * @return
	 */
	@Override
	public boolean getDisabled() {
	        return isDisabled_;
	}
	/**
	 * 设置是否禁用
	 * 
	 * @param disabled
	 */
	@Override
	public void setDisabled(boolean disabled) {
	    // Disabling sets the attribute to "true", and enabling removes it. getParagraphPostParams
	    // checks this attribute, not the field.
	    isDisabled_ = disabled;
	    AttributeSet tblAttr = getAttributes();
	    if(this.isDisabled_){
	    	tblAttr.setAttribute(HtmlConst.attrIdToName(222),"true");
	    }else{
	    	tblAttr.removeAttribute(HtmlConst.attrIdToName(222));
	    }
	    if(view_!=null){
	    	// TYPE_NULL stops text entry from the keyboard. Enabling restores multi-line text
	    	// input.
	    	view_.setInputType(disabled ? android.text.InputType.TYPE_NULL
	    			: android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE);
	    	view_.setSingleLine(false);
	    	view_.setEnabled(!disabled);
	    }
	}
	/**
	 * 获取id
	 * 
	 * @return
	 */
	@Override
	public String getID() {
	        return id_;
	}
	/**
	 * 设置id
	 * 
	 */
	public void setID(String id) {
	    id_ = id;
	    AttributeSet tblAttr = getAttributes();
	    tblAttr.setAttribute(HtmlConst.attrIdToName(228),id_);
	}
	/**
	 * 获取name
	 * 
	 * @return
	 */
	@Override
	public String getName() {
	        return name_;
	}
	/**
	 * 设置name
	 * 
	 * @param name
	 */
	public void setName(String name) {
	    name_ = name;
	    AttributeSet tblAttr = getAttributes();
	    tblAttr.setAttribute(HtmlConst.attrIdToName(200),this.name_);
	}
	/**
	 * 是否只读
	 * 
	 * @return
	 */
	public boolean getReadOnly() {
	        return isReadOnly_;
	}
	/**
	 * 设置是否只读
	 * 
	 * @param readonly
	 */
	public void setReadOnly(boolean readonly) {
	    // Unlike setDisabled, the attribute is kept and written as "true" or "false". The widget
	    // gets the same input type and enabled-state changes as when disabling.
	    isReadOnly_ = readonly;
	    AttributeSet tblAttr = getAttributes();
	    if(this.isReadOnly_){
	    	tblAttr.setAttribute(HtmlConst.attrIdToName(215),"true");
	    }else{
	    	tblAttr.setAttribute(HtmlConst.attrIdToName(215),"false");
	    }
	    if(view_!=null){
	    	view_.setInputType(readonly ? android.text.InputType.TYPE_NULL
	    			: android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE);
	    	view_.setSingleLine(false);
	    	view_.setEnabled(!readonly);
	    }
	}
	/**
	 * 获取行值
	 */
	public int getRows() {
	        return rows_;
	}
	/**
	 * 设置行值
	 * 
	 */
	public void setRows(int rows) {
	    rows_ = rows;
	    AttributeSet tblAttr = getAttributes();
	    tblAttr.setAttribute(HtmlConst.attrIdToName(214),String.valueOf(this.rows_));
	    // The attribute always gets the new count. The widget is changed and the page relaid out
	    // only for a positive count on a built widget.
	    if(this.rows_ > 0 && view_!=null){
	    	view_.setLines(rows_);
	    	preferenceChanged(null, 0, 0);
	    }
	}
	/**
	 * 获取类型
	 * 
	 * @return
	 */
	public String getType() {
	        return type_;
	}
	/**
	 * 获取值
	 * 
	 * @return
	 */
	@Override
	public String getValue() {
	        return value_;
	}
	/**
	 * 设置值
	 * 
	 * @param values
	 */
	public void setValue(String values) {
		//处理换行回车符
		value_=values.replaceAll("&#10;", "\n").trim();
		// value_ has just had the same entity conversion and trim as at parse time, so the
		// attribute and widget get identical text. A null argument fails at that conversion.
		AttributeSet tblAttr = getAttributes();
		tblAttr.setAttribute(HtmlConst.attrIdToName(201),this.value_);
		if(view_!=null)
		view_.setText(this.value_);
	}
	
	 public String getPrompt(){
		 return prompt_;
	 }
	 
	 public void setPrompt(String prompt){
		 this.prompt_ = prompt;
		 AttributeSet tblAttr = getAttributes();
         tblAttr.setAttribute(HtmlConst.attrIdToName(397),prompt_);
         if(view_!=null)
             view_.setHint(prompt_);
         // Also clears the page's lastLink.
         getPage().lastLink = null;
	 }
	 public String getPromptColor(){
		 // Drops the alpha byte and prints six lowercase hex digits, so 0xff336699 gives
		 // "#336699".
		 return String.format("#%06x", 0xffffff & promptcolor_);
	 }
	 
	 public void setPromptColor(String promptcolor){
	    
        AttributeSet tblAttr = getAttributes();
        tblAttr.setAttribute(HtmlConst.attrIdToName(398),promptcolor);
        // The raw string goes into the attribute unchanged. If parsing fails, the current color is
        // kept as the fallback.
        promptcolor_ = CSSUtil.parseColor(promptcolor, this.promptcolor_,true);
        if(view_!=null){
            view_.setHintTextColor(this.promptcolor_);            
        }
	 }
	/**
	 * 设置焦点
	 * 
	 * @return
	 */
	@Override
	public boolean setFocus(boolean isfocus) {
	    // Only disabled areas refuse focus and return false. When isfocus is false, an enabled
	    // area still requests focus, but with the FOCUS_DOWN direction.
	    if(isfocus && !isDisabled_){
	    	return view_.requestFocus();
	    }else{
	    	if(!isDisabled_)
	    		return view_.requestFocus(android.view.View.FOCUS_DOWN);
	    	else
	    		return false;
	    }

	}
	
	 @Override
	 public android.view.View getView(Context context)
	 {
		 // Read-only and disabled areas use a plain EditText with a dimmed background, no touch
		 // focus and no input type. Editable areas use TextArea so they can take touches relayed
		 // from the scroll view.
		 if(this.isReadOnly_ || this.isDisabled_){
			 view_ = new EditText(context);
		 }else{
			 view_ = new TextArea(context);
		 }
		 view_.setId(this.viewId);
		 if(this.isReadOnly_ || this.isDisabled_){
			 EditText edittext=view_;
			 edittext.setBackgroundResource(R.drawable.edit_dis);
			 edittext.setClickable(false);
			 edittext.setFocusableInTouchMode(false);
			 edittext.setInputType(android.text.InputType.TYPE_NULL);
			 edittext.setTextColor(android.graphics.Color.DKGRAY);
		 }
		 view_.setFadingEdgeLength(0);
		 view_.setSingleLine(false);
	     view_.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
	     view_.setGravity(android.view.Gravity.TOP | android.view.Gravity.LEFT);
	     view_.setText(value_);
	     // Puts the cursor after the last character of the initial text.
	     view_.setSelection(value_.length());
	     int bgcolor = cssTable_.getBackgroundColor(0);
	     // A background color of -1 or 0 is skipped, leaving the widget's own background in place.
	     if(bgcolor!=-1){
	    	 if(bgcolor != 0)
	 	     view_.setBackgroundColor(bgcolor);
	     }
	     
	     int fw = cssTable_.getFontWeight(0);
	     int fs = cssTable_.getFontStyle();
	     CSSTable.getTextViewByFontWightAndFontStyle(fw, fs, view_);
	     view_.setLines(rows_);
		 view_.setTextColor(cssTable_.getFontColor(0xff000000));
		 view_.setEnabled(!this.isReadOnly_ && !this.isDisabled_);
	     
	     if(prompt_.length() > 0){
	          view_.setHint(prompt_);
	          if(this.promptcolor_ != 0)
	        	  view_.setHintTextColor(this.promptcolor_);
	     } 	     		 
	     // Returning false lets the EditText still handle the touch itself. The focus request is
	     // made even for disabled areas, though only enabled ones become focusable first.
	     view_.setOnTouchListener(new android.view.View.OnTouchListener(){
					@Override
	    				public boolean onTouch(android.view.View v, MotionEvent event) {
	    					if(!isDisabled_ && event.getAction() == MotionEvent.ACTION_DOWN){
	    						v.setFocusable(true);
	    						v.setFocusableInTouchMode(true);
	    					}
	    					v.requestFocusFromTouch();
	    					return false;
	    				}
		     });
		 //失去焦点且内容改变时触发onchange超链接
		 if(onchange_ != null && !"".equals(onchange_.trim()))
		     view_.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
	    				@Override
	    				public void onFocusChange(android.view.View v, boolean hasFocus) {
	    					if(hasFocus)
	    					{
	    						// Recording on focus gain means the comparison on focus loss sees
	    						// only edits made during this focus session.
	    						preValue = ((EditText)v).getText().toString();
	    					}
	    					else{
	    						//如果没有改变内容，则不做任何事件
		    					if(!preValue.equals(((EditText)v).getText().toString())){
		    						// The onchange path is resolved against the page and opened
		    						// through the page's link handling, with the textarea's
		    						// target.
		    						HtmlPage page = getPage();
		    						   if(page != null){
		    						        String changeUrl = getUrlPath(onchange_);
		    	                            AttributeLink link = Utils.linkHref(target_, changeUrl);
		    	                            if(link != null)
		    	                                page.handleLinkOpen(link, TextAreaView.this, false,(Activity) context);
		    						   }
		    					}
	    					}
	    				}
		     });
		 
	     view_.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				//如果当前的值和默认值一致，则弹出对话
				if(s.toString().equals(defaultvalue_)){
					// Runs whenever the edited text becomes equal to the default value, including
					// after a reset.
					popContextmenu(onchange_, context);
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
	            // Every keystroke passes through handleEvent, so the value attribute always
	            // matches the widget and form posts read it directly.
	            EditorFinishEvent msg = new EditorFinishEvent();
	            msg.pValue_ = s.toString();
	            handleEvent(msg);
			}
	    	
	     });
		 
		 HtmlPage page = getPage();
		 // Only editable areas are added to the page's list of edit views.
		 if (page != null && !isDisabled_ && !isReadOnly_) {
		     page.editViewList_.add(view_);
		 }

		 return view_;
	 }
	 
		/**
		 * Adds nothing when the disabled attribute is set or the name attribute is blank.
		 * Otherwise it posts the value attribute, which defaults to "", as kept current by
		 * handleEvent.
		 */
		@Override
		public void getParagraphPostParams(KeyValueList postParams) {
			AttributeSet attr = getAttributes();
			boolean isDis = attr.getAttribute_Bool(HtmlConst
					.attrIdToName(222), false);
			if (!isDis) {
				String name = attr.getAttribute_Str(HtmlConst
						.attrIdToName(200), "");
				String value = attr.getAttribute_Str(HtmlConst
						.attrIdToName(201), "");
				if (name.trim().length() > 0)
					postParams.add(name, value);
			}
		}
	 
		/**
		 * This and the methods down to setText need view_ to exist.
		 */
		public String getText(){
			return view_.getText().toString();
		}
	public void setEnabled(boolean b){
		view_.setEnabled(b);
		// Disabling first moves focus downward and then makes the widget unfocusable. Enabling
		// restores focusability and takes focus back.
		if(!b) {
		    view_.requestFocus(android.view.View.FOCUS_DOWN);
		    view_.setFocusable(false);
		} else {
		    view_.setFocusable(true);
	        view_.requestFocus();
	        view_.setFocusableInTouchMode(true);
		}
	}
	
	public void setText(String text){
		view_.setText(text);
	}
	
    /**
     * Only the event type cast to EditorFinishEvent is handled: it clears isFocus_ and copies the
     * text into value_ and the value attribute. Every event returns 1.
     */
    public int handleEvent(EventObj msg) {
        switch(msg.getEventType()) {
            case 11: {
                this.isFocus_ = false;
                EditorFinishEvent ev = (EditorFinishEvent)msg;
                AttributeSet tblAttr = getAttributes();
                value_ = new String(ev.pValue_);
                tblAttr.setAttribute(HtmlConst.attrIdToName(201), value_);
            }
            break;
        }
        return 1;
    }
    
	/**
	 * The widget reference is dropped before the base class releases its own state.
	 */
	@Override
	public void release() {
		view_ = null;
		super.release();
	}
	
	/**
	 * While a finger is down on this area, it registers itself as the touch listener of the
	 * activity's scroll view. Moves the scroll view receives are then replayed here instead of
	 * scrolling the page.
	 */
	class TextArea extends EditText implements android.view.View.OnTouchListener{
		boolean isOffset = false;
		/**
		 * Vertical correction fixed on the first relayed event of a gesture and reset on
		 * ACTION_UP.
		 */
		float scrollOffset = 0;
		
		public TextArea(Context context) {
			super(context);
		}
		@Override
		public boolean onTouch(android.view.View v, MotionEvent event) {
			if(v instanceof android.widget.ScrollView){
				if(!isOffset){
					// The offset is taken once per gesture. If the first relayed touch is 160
					// below the area's top, the offset becomes 60 and every later event is shifted
					// up by 60. Touches within 100 of the top need no shift.
					float y = event.getY()-this.getTop();
					if(y > 100){
						scrollOffset = y - 100;
					}
					isOffset = true;
				}
				// Converts scroll-view coordinates into this view's frame by subtracting its left
				// and top.
				this.dispatchTouchEvent(MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), event.getX()-this.getLeft(), event.getY()-this.getTop()-scrollOffset, event.getMetaState()));
			}
			// Always consumes the event, so the scroll view does not scroll while it relays
			// touches here.
			return true;
		}
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
		    switch (ev.getAction()) {
		    case MotionEvent.ACTION_DOWN:
		      // Looks up the activity's scroll view by id. This requires the context to be an
		      // Activity, and nothing is registered if the layout has no such view.
		      android.widget.ScrollView sv = ((android.widget.ScrollView) ((Activity) this.getContext() ).findViewById(R.id.scrollView));
		      if(sv!=null){
		    	  sv.setOnTouchListener(this);
		      }
		      break;
		    // Cancel events are consumed without reaching EditText.
		    case MotionEvent.ACTION_CANCEL:
		    	return true;
		    case MotionEvent.ACTION_UP:
		      android.widget.ScrollView sv2 = ((android.widget.ScrollView) ((Activity) this.getContext() ).findViewById(R.id.scrollView));
		      if(sv2!=null){
		    	  sv2.setOnTouchListener(null);
		      }
		      // Clearing the listener and offset on release means the next gesture starts fresh.
		      isOffset = false;
		      scrollOffset = 0;
		      break;
		    }
		    
		     return super.dispatchTouchEvent(ev);
			
		}
	}
	
}
