/*
 * Wraps a MyHandSignView signature pad in a RelativeLayout with a clear button on its right, and
 * reports the pad's image path to the form. Attributes set the pen width, pen color, disabled and
 * read-only flags, and a file name. The setters pass changes on to the pad once it exists.
 * getParagraphPostParams posts the current path prefixed with "tempfilepath:". clearSign erases
 * the canvas, deletes the old image file and obtains a new path. release deletes the file and
 * calls OnExit on the pad.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.customview.MyHandSignView;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.KeyValueList;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;

public class HandSignView extends View {
    /**
     * Null before getView runs and again after release. Methods that use the pad check it first.
     */
    public MyHandSignView view;
    private Button bt;
    public int m_iPenWidth = 2;
    public int penColor_;
    public String fileName_;

    public HandSignView(Element elem) {
        super(elem);
        name_ = "";
        isDisabled_ = false;
        size = new Size(-1, -1);
        setPropertiesFromAttributes();
    }

    private void setPropertiesFromAttributes() {
        AttributeSet attrSet = this.getAttributes();
        this.isDisabled_ = attrSet.getAttribute_Bool(HtmlConst.attrIdToName(222), false);
        this.isReadOnly_ = attrSet.getAttribute_Bool(HtmlConst.attrIdToName(215), false);
        this.m_iPenWidth = attrSet.getAttribute_Int(HtmlConst.attrIdToName(334), 2);
        this.penColor_ = attrSet.getAttribute_Color(HtmlConst.attrIdToName(335), Color.BLACK);
        this.name_ = attrSet.getAttribute_Str(HtmlConst.attrIdToName(200), "");
        this.id_ = attrSet.getAttribute_Str(HtmlConst.attrIdToName(228), "");
        this.fileName_  = attrSet.getAttribute_Str(HtmlConst.attrIdToName(357), "");
    }

    @Override
    public int getPreferredSpan(int axis, Context context) {
        int retSize = 0;
        switch (axis) {
            case 0: {
                int cssWidth = this.cssTable_.getStyleWidth(Global.screenWidth_);
                if (cssWidth > 0) {// css width
                    size.width_ = cssWidth;
                } else {
                    // Without a CSS width, the pad is one pixel narrower than the screen. Without
                    // a CSS height, its height comes from Utils.getScreenHeightNum(200).
                    size.width_ = Global.screenWidth_ - 1;
                }
                retSize = size.width_;
                break;
            }
            case 1: {
                int cssHeight = cssTable_.getStyleHeight(0);
                if (cssHeight > 0) {
                    size.height_ = cssHeight;
                } else {
                    size.height_ = Utils.getScreenHeightNum(200);
                }
                retSize = size.height_;
                break;
            }
        }

        return retSize;
    }
    @Override
    public void getParagraphPostParams(KeyValueList postParams) {
        AttributeSet attrSet = this.getAttributes();
        // Whether the value is posted depends on the attribute, not on isDisabled_. A later call
        // to setDisabled_ therefore does not change posting.
        boolean isDisabled = attrSet.getAttribute_Bool(HtmlConst.attrIdToName(222), false);
        if (!isDisabled)
        {
            String tempHsPath ="";
            if(view != null)
            {
            	tempHsPath = view.hsPath_;
            }
            // The value attribute is overwritten with the live path, or with "" when no pad
            // exists. A blank or whitespace-only name posts nothing. A null path posts just
            // "tempfilepath:".
            attrSet.setAttribute(HtmlConst.attrIdToName(201), tempHsPath);
            String name = attrSet.getAttribute_Str(HtmlConst.attrIdToName(200), "");
            if(name.trim().length() > 0){
            	postParams.add(name, "tempfilepath:"+(tempHsPath==null?"":tempHsPath));
            }
        }
    }

    @Override
    public android.view.View getView(Context context) {
        boolean disabled = false;
        if(isDisabled_ || isReadOnly_){
            disabled = true;
        }
        // A width of zero or less is reset to 2 before the pad is created.
        if(m_iPenWidth<=0)
        {
            m_iPenWidth = 2;
        }
        view = new MyHandSignView(context,disabled,this);
        
        RelativeLayout ll = new RelativeLayout(context);
        ll.setId(viewId);
        // The container takes the spans stored by getPreferredSpan, so both axes must be measured
        // before this call.
        ll.setLayoutParams(new ViewGroup.LayoutParams(size.width_, this.size.height_));
        ll.addView(view);

        bt = new Button(context);
        bt.setText(context.getText(R.string.clear));
        // The button is as tall as the pad, pinned to the parent's right edge, and inset by small
        // margins.
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.size.height_);
        llp.addRule(RelativeLayout.RIGHT_OF, RelativeLayout.LayoutParams.FILL_PARENT);  
        llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        llp.setMargins(1, 6, 1, 4);
        bt.setLayoutParams(llp);
        bt.setEnabled(!isDisabled_ && !isReadOnly_);
        bt.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                clearSign();
            }
        });
        if (isDisabled_ || isReadOnly_) {
            bt.setTextColor(Color.GRAY);
        } else {
            bt.setTextColor(Color.BLACK);
        }
        bt.setTextSize(16.0f);
        ll.addView(bt);
        return ll;
    }
    
    /**
     * Before getView has built the pad, or after release, only the value and attribute are
     * cleared. setDefaultValue calls it.
     */
    public void clearSign() {
        value_ = "";
        AttributeSet attrSet = this.getAttributes();
        attrSet.setAttribute(HtmlConst.attrIdToName(201), "");
        if (view == null) {
            return;
        }

        // The CLEAR mode with a fill style erases every pixel in the pad-sized rectangle. The
        // style and xfermode are then restored so later strokes draw normally.
        view.mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        Rect rect = new Rect(0, 0, size.width_, size.height_);
        view.mPaint.setStyle(Paint.Style.FILL);
        view.mCanvas.drawRect(rect, view.mPaint);
        view.mPaint.setStyle(Paint.Style.STROKE);
        view.mPaint.setXfermode(null);

        // The background image, or else the background color, is repainted over the erased area.
        if(view.bgImg_ != null )
        {
            view.mCanvas.drawBitmap(view.bgImg_, MyHandSignView.matrix, view.mPaint);
        }
        else
        {
            view.mCanvas.drawColor(view.bgColor_);
        }

        view.handSign = false;
        // The old signature file is removed. Then hsPath_ is set to fileName_ (or "") before
        // getSignPath is called, and the value it returns becomes the new path.
        File fi = new File(view.hsPath_);
        if (fi != null && fi.exists() && fi.isFile()) {
            fi.delete();
        }
        view.hsPath_ = "";
        if(this.fileName_.length()>0)
        {
        	view.hsPath_  = this.fileName_;
        }
        view.hsPath_ = view.getSignPath();
        view.invalidate();
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParam() {
        this.layoutParams_.width = this.size.width_;
        this.layoutParams_.height = this.size.height_;
        return this.layoutParams_;
    }

    @Override
    public void release() {
        if(view != null)
        {
        	// The image file is deleted before the pad exits. After this, clearSign only resets
        	// the value and the attribute.
        	File fi = new File(view.hsPath_);
            if (fi != null && fi.exists() && fi.isFile()) {
                fi.delete();
            }
            view.OnExit();
            view = null;
        }
        if(bt != null){
            bt = null;
        }
        super.release();
    }
    public boolean isDisabled_() {
        return isDisabled_;
    }
    public void setDisabled_(boolean disable) {
        this.isDisabled_ = disable;
        if (view != null) {
            view.setDisabled(isDisabled_);
            // The button's enabled state here follows only the disabled flag, even if read-only is
            // set.
            bt.setEnabled(!isDisabled_);
        }
    }

    public boolean isReadOnly() {
        return isReadOnly_;
    }
    @Override
    public void setDefaultValue()
    {
    	clearSign();
    }

    public void setReadOnly(boolean readonly) {
        isReadOnly_ = readonly;
        if (view != null) {
            view.setReadOnly(isReadOnly_);
            bt.setEnabled(!isReadOnly_);
        }
    }
    
    public String getFontColor()
    {
    	// The mask drops the alpha byte. For example, opaque red 0xFFFF0000 becomes "#ff0000".
    	return String.format("#%06x", penColor_ & 0xFFFFFF);
    }
    
    public void setFontColor(String fontColor)
    {
    	// -2 acts as a "could not parse" marker, so an unrecognised color leaves the pen color
    	// unchanged.
    	int color = CSSUtil.parseColor(fontColor, -2, false);
    	if(color != -2){
    		penColor_ = color;
    		if(view != null){
    			view.setPenColor(penColor_);
    		}
    	}
    }
    public int getM_iPenWidth()
    {
    	return m_iPenWidth;
    }
    
    public void  setM_iPenWidth(int penWidth)
    {
    	this.m_iPenWidth = penWidth;
    	if(view != null){
    		view.setPenSize(m_iPenWidth);
    	}
    }
}
