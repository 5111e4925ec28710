/*
 * Reads the class, text, colour and id attributes of a canvas element. It reports a preferred size
 * taken only from explicit positive CSS width and height, and 0 on any axis without one.
 * clearScreen draws nothing.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Size;

public class CanvasView extends View {
	
	
	public static final int LEFT_BLANK = 10;
	public static final int RIGHT_BLANK = 10;
	
	String id_;
	String osClass_;
	String text_; 
	String color_; 
	Size size_; 

	public CanvasView(Element pElem) {
		super(pElem);
		setPropertiesFromAttributes();
		size_ = new Size(-1, -1);
	}

	public void setPropertiesFromAttributes() {

		AttributeSet attrs = getAttributes();
		osClass_ = attrs.getAttribute_Str(HtmlConst.attrIdToName(203),"");
		text_ = attrs.getAttribute_Str(HtmlConst.attrIdToName(251),"");
		color_ = attrs.getAttribute_Str(HtmlConst.attrIdToName(206),"");
		id_ = attrs.getAttribute_Str(HtmlConst.attrIdToName(228),"");
	}

	@Override
	public void setParent(View pParent) {
		// The CSS size is read after the parent is set, not in the constructor. A non-positive
		// value leaves -1, which getPreferredSpan reports as 0.
		super.setParent(pParent);

		int width = cssTable_.getStyleWidth(Global.screenWidth_);
		if (width > 0) {
			size_.width_ = width;
		}
		
		int height = cssTable_.getStyleHeight(0);
		if (height > 0) {
			size_.height_ = height;
		}
	}
	
	
	@Override
	public int getPreferredSpan(int axis, Context cxt) {
		
		int ret = 0;
		
		switch(axis){
		
		case 0:
			ret = (size_.width_ > 0) ? size_.width_ : 0;
			break;
		
		case 1:
			ret = (size_.height_ > 0) ? size_.height_ : 0;
			break;
		
		default:
		}
		
		return ret;
	}
	
	/**
	 * The requested alignment is ignored; 0 is always passed on.
	 */
	public int getAlignment(int axis,int align) {
		return super.getAlignment(axis, 0);
	}
	

	public void clearScreen() {
	}

}
