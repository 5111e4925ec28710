package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.InputTextView;
import com.welmerex.gaea.client.html.view.View;

/**
 * Script wrapper for an InputTextView. Getters and setters pass through to the view, and the
 * target and onchange setters also record the value in the view's AttributeSet.
 */
public class JSInputTextValue extends JSCtrlValue {

	private static final long serialVersionUID = 1654402411828054698L;

	private InputTextView text_;

	@Override
	public void setView(View v) {
		super.setView(v);
		text_ = (InputTextView) v;
	}
	
    public String jsGet_onchange()
    {
        return text_.onchange_;
    }

    public void jsSet_onchange(String onclick)
    {
        // The text is stored both as an attribute and in onchange_, so jsGet_onchange, which reads
        // only onchange_, returns what was set.
        AttributeSet attrs = text_.getAttributes();
        
        // 保存属性
        attrs.setAttribute(HtmlConst.attrIdToName(220), onclick);
        text_.onchange_ = onclick;
    }
    
    public String jsGet_target()
    {
        AttributeSet attrs = text_.getAttributes();
        
        String target = attrs.getAttribute_Str(HtmlConst.attrIdToName(234), "");
        // An unset or empty attribute reads back as "_blank", the same value jsSet_target stores
        // for unknown input.
        if (target.equals("")) {
            target = "_blank";
        }
        
        return target;
    }

    public void jsSet_target(String target)
    {
        AttributeSet attrs = text_.getAttributes();
        
        // Only "_self", "_parent" and "_top" are kept. Anything else, including null, becomes
        // "_blank", and the match is case-sensitive, so "_SELF" also becomes "_blank".
        String target_tmp = "_blank";
        if ("_self".equals(target)) {
            target_tmp = "_self";
        } else if ("_parent".equals(target)) {
            target_tmp = "_parent";
        } else if ("_top".equals(target)) {
            target_tmp = "_top";
        }
        
        // 保存属性
        attrs.setAttribute(HtmlConst.attrIdToName(234), target_tmp);
        // Kept in step with the attribute written just above.
        text_.target_ = target_tmp;
    }
    
    public String jsGet_liconhref()
    {
        return text_.getLiconHref();
    }

    public void jsSet_liconhref(String href)
    {
        text_.setLiconHref(href);
    }
    
    public String jsGet_licontarget()
    {
        return text_.getLiconTarget();
    }

    public void jsSet_licontarget(String target)
    {
        AttributeSet attrs = text_.getAttributes();
        
        // Uses the same whitelist as jsSet_target, so unrecognised or null targets fall back to
        // "_blank".
        String target_tmp = "_blank";
        if ("_self".equals(target)) {
            target_tmp = "_self";
        } else if ("_parent".equals(target)) {
            target_tmp = "_parent";
        } else if ("_top".equals(target)) {
            target_tmp = "_top";
        }
        
        // 保存属性
        attrs.setAttribute(HtmlConst.attrIdToName(395), target_tmp);
        text_.setLiconTarget(target_tmp);
    }
    
    public String jsGet_riconhref()
    {
        return text_.getRiconHref();
    }

    public void jsSet_riconhref(String href)
    {
        text_.setRiconHref(href);
    }
    
    public String jsGet_ricontarget()
    {
        return text_.getRiconTarget();
    }

    public void jsSet_ricontarget(String target)
    {
        AttributeSet attrs = text_.getAttributes();
        
        String target_tmp = "_blank";
        if ("_self".equals(target)) {
            target_tmp = "_self";
        } else if ("_parent".equals(target)) {
            target_tmp = "_parent";
        } else if ("_top".equals(target)) {
            target_tmp = "_top";
        }
        
        // 保存属性
        attrs.setAttribute(HtmlConst.attrIdToName(283), target_tmp);
        text_.setRiconTarget(target_tmp);
    }
    
	public boolean jsGet_disabled() {
		return text_.getDisabled();
	}

	/**
	 * 设置文本框控件disabled属性
	 * */
	public void jsSet_disabled(Object disabled) {
		// Script may pass a Boolean or a string. Only Boolean true or the exact string "true"
		// disables; null, "TRUE" and numbers all enable.
		if (disabled instanceof Boolean) {
			if (disabled.equals(Boolean.TRUE)) {
				text_.setDisabled(true);
			}else {
				text_.setDisabled(false);
			}
		}else if ("true".equals(disabled)) {
			text_.setDisabled(true);
		}else {
			text_.setDisabled(false);
		}
	}

	/**
	 * 获取文本框控件id
	 * */
	public String jsGet_id() {
		return text_.getID();
	}

	/**
	 * 获取文本框控件默认value
	 * */
	public String jsGet_defaultValue() {
		return text_.getDefaultValue();
	}

	/**
	 * 设置文本框控件默认value
	 * */
	public void jsSet_defaultValue(String defaultValue) {
		text_.setDefaultValue(defaultValue);
	}

	/**
	 * 获取文本框控件name
	 * */
	public String jsGet_name() {
		return text_.getName();
	}

	/**
	 * 获取文本框控件type
	 * */
	public String jsGet_type() {
		return text_.getType();
	}

	/**
	 * 获取文本框控件value
	 * */
	public String jsGet_value() {
		return text_.getValue();
	}

	/**
	 * 设置文本框控件value
	 * */
	public void jsSet_value(String value) {
		text_.setValue(value);
	}

	/**
	 * 获取文本框控件maxlength
	 * */
	public int jsGet_maxlength() {
		return text_.getMaxLength();
	}

	/**
	 * 设置文本框控件maxlength
	 * */
	public void jsSet_maxlength(int maxLength) {
		text_.setMaxLength(maxLength);
	}

	/**
	 * 获取文本框控件readonly
	 * */
	public boolean jsGet_readonly() {
		return text_.getReadOnly();
	}

	/**
	 * 设置文本框控件readOnly
	 * */
	public void jsSet_readonly(Object readOnly) {
		// Uses the same coercion as jsSet_disabled: only Boolean true or the exact string "true"
		// makes the field read-only.
		if (readOnly instanceof Boolean) {
			if (readOnly.equals(Boolean.TRUE)) {
				text_.setReadOnly(true);
			}else {
				text_.setReadOnly(false);
			}
		}else if ("true".equals(readOnly)) {
			text_.setReadOnly(true);
		}else {
			text_.setReadOnly(false);
		}
	}
	
	/**
	 * 获取控件左侧图标 - licon
	 * */
	public String jsGet_licon() {
		return text_.getLicon();
	}

    /**
     * 获取控件右侧图标 - ricon
     * */
    public String jsGet_ricon() {
        return text_.getRicon();
    }
	
	/**
	 * 获取控件属性hideborder
	 * */
	public boolean jsGet_hideborder() {
		return text_.getHideborder();
	}
	
	/**
	 * 设置控件属性hideborder
	 * */
	public void jsSet_hideborder(Object hideborder) {
		// Uses the same coercion as jsSet_disabled: only Boolean true or the exact string "true"
		// hides the border.
		if(hideborder instanceof Boolean){
			if(hideborder.equals(Boolean.TRUE))
				text_.setHideborder(true);
			else
				text_.setHideborder(false);
		} else if ("true".equals(hideborder)) {
			text_.setHideborder(true);
		} else {
			text_.setHideborder(false);
		}
	}
	
	/**
	 * 获取控件属性prompt
	 * */
	public String jsGet_prompt() {
		return text_.getPrompt();
	}
	
	/**
	 *  设置控件属性prompt
	 * */
	public void jsSet_prompt(String prompt) {
		text_.setPrompt(prompt);
	}
	
	/**
	 * 获取控件属性promptcolor
	 * */
	public String jsGet_promptcolor() {
		return text_.getPromptColor();
	}
	
	/**
	 * 设置控件属性promptcolor
	 * */
	public void jsSet_promptcolor(String color) {
		text_.setPromptColor(color);
	}

	/**
	 * 焦点失去接口
	 * */
	public void jsFunction_blur() {
		text_.setFocus(false);
	}

	/**
	 * 选中接口
	 * */
	public void jsFunction_select() {
		text_.select();
	}

   /**
     * 获取真实输入值
     * */
    public String jsFunction_getRealvalue() {
        // Returns the same value as jsGet_value, but is exposed to script as a function rather
        // than a property.
        return text_.getValue();
    }
    
	/**
	 * 点击接口
	 * */
	public void jsFunction_click() {
		text_.setFocus(false);
	}

	/**
	 * 获取焦点接口
	 * */
	public void jsFunction_focus() {
		text_.setFocus(true);
	}
	
	/**
	 * Exposes the bound view to Java callers. It is null until setView runs.
	 */
	public InputTextView getView(){
		return text_;
	}
	
	@Override
	public String getClassName() {		
		return "JSInputTextValue";
	}

    public String jsGet_className()
    {

        return text_.getCssClassName();
    }

    public void jsSet_className(String className)
    {

        text_.setCssClassName(className);
    }

    public String jsGet_objName() {
        // objName follows the view's input type, unlike the other wrappers, which return a fixed
        // string.
        return text_.getType();
    }

    @Override
    public Object jsGet_style() {
        return super.jsGet_style();
    }
}
