/*
 * Turns an HTML capture element into a form control that shows a file path in a text field and
 * offers a button to take a photo or record a video. The constructor reads the mode, the target
 * directory, the quality and the width from the element's attributes. getPreferredSpan fills the
 * shared size, which getLayoutParam and the inner MyCameraView later read. getView builds that
 * inner widget. Its button starts either the system image capture or VideoActivity with
 * startActivityForResult, using viewId as the request code. value_, the value attribute and the
 * text field are kept in step by setValue and setCameraPath, and getParagraphPostParams submits
 * that path.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.activity.VideoActivity;
import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.KeyValueList;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;

public class CameraView extends View {
    
    /**
     * Capture modes. The mode attribute strings still, video and videoaudio map to 0, 1 and 2, and
     * any other string falls back to still.
     */
    public static final int CAMERACAPTURE_MODE_STILL = 0;
    public static final int CAMERACAPTURE_MODE_VIDEOONLY = 1;
    public static final int CAMERACAPTURE_MODE_VIDEOWITHAUDIO = 2;

    /**
     * Width from an attribute, with a trailing px removed before parsing. For example "320px"
     * gives 320, and an absent or unparsable value gives 0. It is copied into
     * MyCameraView.dstwidth when the view is built.
     */
    public int dstWidth = 0;
    
    private int mMode;    
    /**
     * Directory for captures. Both setPropertiesFromAttributes and setPath normalize it to forward
     * slashes and a trailing "/". privewCamera sends it to VideoActivity as the path extra.
     */
    private String mPath;
    private String mFileName = "";
    private String mQuality;
    /**
     * Created by getView and cleared by release. setPath and setValue check it for null before
     * touching it.
     */
    private MyCameraView view;
    
    public CameraView(Element elem) {
        super(elem);
        // Width and height stay -1 until getPreferredSpan computes them. MyCameraView reads them
        // for its child sizes, so spans should be measured before getView.
        size = new Size(-1, -1);
        setPropertiesFromAttributes();
    }
    
    private void setPropertiesFromAttributes() {
        
        AttributeSet attributeSet = getAttributes();
        id_ = attributeSet.getAttribute_Str(
                HtmlConst.attrIdToName(228), "");
        name_ = attributeSet.getAttribute_Str(
                HtmlConst.attrIdToName(200), "");
        mPath = attributeSet.getAttribute_Str(
                HtmlConst.attrIdToName(267), "");
        mFileName = attributeSet.getAttribute_Str(
                HtmlConst.attrIdToName(357), "");
        mQuality = attributeSet.getAttribute_Str(
                HtmlConst.attrIdToName(555), "noraml");
        isReadOnly_ = attributeSet.getAttribute_Bool(
                HtmlConst.attrIdToName(215), false);
        isDisabled_ = attributeSet.getAttribute_Bool(
                HtmlConst.attrIdToName(222), false);
        String mode = attributeSet.getAttribute_Str(
                HtmlConst.attrIdToName(268), "");
        String pwidthStr = attributeSet.getAttribute_Str(
                HtmlConst.attrIdToName(299),"0");
        value_ = attributeSet.getAttribute_Str(
                HtmlConst.attrIdToName(201),"");

        // Only a px suffix is stripped; any other unit text goes to parseToInt unchanged.
        if (pwidthStr.endsWith("px")) {
            pwidthStr = pwidthStr.substring(0, pwidthStr.length()-2);
        }
        
        dstWidth = Utils.parseToInt(pwidthStr, 0);
        
        // Matching ignores case, so "Video" selects VIDEOONLY, while an empty or unknown mode
        // selects still.
        if ("still".equalsIgnoreCase(mode)) {
            mMode = CAMERACAPTURE_MODE_STILL;
        } else if ("video".equalsIgnoreCase(mode)) {
            mMode = CAMERACAPTURE_MODE_VIDEOONLY;
        } else if ("videoaudio".equalsIgnoreCase(mode)) {
            mMode = CAMERACAPTURE_MODE_VIDEOWITHAUDIO;
        } else {
            mMode = CAMERACAPTURE_MODE_STILL;
        }

        //解析胖头路径
        if (mPath != null && mPath.length() > 0) {
           // A non-empty path attribute is resolved through getUrlPath; an empty one sends
           // captures to data/tmp/ under the app file root.
           mPath = getUrlPath(mPath);
        } else {
           mPath = Global.getFileRootPath() + "data/tmp" + "/";
        }
        
        // Both replacements run in a single pass each, so "a\\b//c" becomes "a/b/c". A run of
        // three slashes only shrinks to two.
        mPath = mPath.replace("\\", "/").replace("//", "/");
        
        //尾部为 "/"
        if (!mPath.endsWith("/")) {
        	mPath += "/";
        }
    }
    
    /**
     * Axis 0 is width and axis 1 is height; any other axis returns 0. Each result is also stored
     * in size for getLayoutParam and MyCameraView.
     */
    public int getPreferredSpan(int axis, Context context) {
        
        int ret = 0;
        
        switch (axis) {
        
            case 0:
                
                // A positive CSS width, resolved against the screen width, wins. Otherwise the
                // control takes the screen width minus whatever Utils.getScreenWidthNum(1)
                // returns.
                int width = cssTable_.getStyleWidth(Global.screenWidth_);
                if (width > 0) {
                    size.width_ = width;
                } else {
                    int allWidth = Global.screenWidth_;
                    int blank = Utils.getScreenWidthNum(1);
                    size.width_ = allWidth - blank;
                }
                ret = size.width_; 
                break;
            
            case 1:
                
                int height = cssTable_.getStyleHeight(0);
                if (height > 0) {
                    size.height_ = height;
                } else {
                    // measure a sample text field to get the default height
                    EditText edt = new EditText(context);
                    edt.setText("拍摄控件");
                    edt.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
                    // Zero specs are MeasureSpec.UNSPECIFIED, so the sample field reports its
                    // natural height for the current font size.
                    edt.measure(0, 0);
                    size.height_ = edt.getMeasuredHeight();
                }
                ret = size.height_;
                break;
            
            default:
        }
        return ret;
    }
    
    /**
     * Disabled state, name and value are read again from the attributes instead of the fields, so
     * setAttribute changes are seen here. A disabled control or a blank name adds nothing. A value
     * of /sdcard/a.jpg is posted as "tempfilepath:/sdcard/a.jpg".
     */
    public void getParagraphPostParams(KeyValueList params) {
        AttributeSet attributeSet = getAttributes();
        boolean isDisabled_ = attributeSet.getAttribute_Bool(
                HtmlConst.attrIdToName(222), false);
        if (!isDisabled_) {
            String name = attributeSet.getAttribute_Str(
                    HtmlConst.attrIdToName(200), "");
            String value = attributeSet.getAttribute_Str(
                HtmlConst.attrIdToName(201), "");
            if (name.trim().length() > 0) {
                String tmp = String.format("%s%s","tempfilepath:" ,value);
                params.add(name,tmp);
            }
        }
    }
    
    public android.view.View getView(Context cxt) {
        // Every call builds a new widget and replaces the stored reference; a non-empty value_ is
        // shown in it at once.
        view = new MyCameraView(cxt, this, viewId, mPath, mFileName);
        view.setId(viewId);
        view.setTag("camera");
        
        if(value_!=null && value_.length()>0)
            view.setCameraPath(value_);
        return view;
    }
    
    /**
     * Goes through setCameraPath, so the text, value_ and the value attribute are all cleared;
     * getView must already have built the widget.
     */
    public void setDefaultValue(){
    	view.setCameraPath("");
    }
    
    /**
     * Uses the size filled in by getPreferredSpan.
     */
    public ViewGroup.LayoutParams getLayoutParam(){
        layoutParams_.width = size.width_;
        layoutParams_.height = size.height_;
        return layoutParams_;
    }
    
    public String getPath() {
        return mPath;
    }
    

    public void setPath(String mPath) {
        this.mPath = mPath;
        
    	AttributeSet attributeSet = getAttributes();
    	// The attribute keeps the raw string as given; only the field gets the resolved and
    	// normalized form below.
    	attributeSet.setAttribute(HtmlConst.attrIdToName(267), mPath);

        //解析胖头路径
        if (this.mPath != null && this.mPath.length() > 0) {
           this.mPath = getUrlPath(this.mPath);
        } else {
           this.mPath = Global.getFileRootPath() + "data/tmp" + "/";
        }

        this.mPath = this.mPath.replace("\\", "/").replace("//", "/");
        
        //尾部为 "/"
        if (!this.mPath.endsWith("/")) {
        	this.mPath += "/";
        }
        
    	if(view!=null){    		
    		// Keeps an already built widget's directory in step with the new path.
    		view.temppath = this.mPath;
    	}
    }
    
    /**
     * Updates the field, the attribute and any shown text, and places the cursor at the end. While
     * the widget exists, val must not be null because its length is read.
     */
    public void setValue(String val){
        value_ = val;
    	AttributeSet attributeSet = getAttributes();
    	attributeSet.setAttribute(HtmlConst.attrIdToName(201), val);
    	if(view!=null&&view.camera!=null){
    		view.camera.setText(val);
    		view.camera.setSelection(val.length());
    	}
    }
    
    public String getValue(){
        return value_;
    }
    

    public void setFileName(String aFileName) {
        mFileName = aFileName;
    }
    
    
    public String getFileName() {
        return mFileName;
    }
    

    public void setPwidth(int aPwidth) {
        this.dstWidth = aPwidth;
    }
    
    public int getPwidth() {
        return dstWidth;
    }
    
    
    public void setQuality(String aQuality) {
        mQuality = aQuality;
    }
    
    
    public String getQuality() {
        return mQuality;
    }
    

    /**
     * Turns the int mode back into its attribute spelling; any unknown value reads as still.
     */
    public String getMode() {
        String ret;
        switch (mMode) {
        case CAMERACAPTURE_MODE_VIDEOONLY:
            ret = "video";
            break;
        case CAMERACAPTURE_MODE_VIDEOWITHAUDIO:
            ret = "videoaudio";
            break;
        default:
            ret = "still";
            break;
        }
        return ret;
    }
    

    /**
     * An Integer is matched against the mode constants, and any other object is matched by its
     * toString text ignoring case. Anything unrecognized becomes still.
     */
    public void setMode(Object mode) {
        if (mode instanceof Integer) {
            int mod = Integer.valueOf(mode.toString());
            switch (mod) {
            case CAMERACAPTURE_MODE_VIDEOONLY:
                mMode = CAMERACAPTURE_MODE_VIDEOONLY;
                break;
            case CAMERACAPTURE_MODE_VIDEOWITHAUDIO:
                mMode = CAMERACAPTURE_MODE_VIDEOWITHAUDIO;
                break;
            default:
                mMode = CAMERACAPTURE_MODE_STILL;
                break;
            }
        }else{
            if("video".equalsIgnoreCase(mode.toString())) {
                mMode = CAMERACAPTURE_MODE_VIDEOONLY;
            } else if ("videoaudio".equalsIgnoreCase(mode.toString())) {
                mMode = CAMERACAPTURE_MODE_VIDEOWITHAUDIO;
            } else {
                mMode = CAMERACAPTURE_MODE_STILL;
            }
        }
    	
    }
    
	public void release() {
		// Drops the widget reference first so later setPath and setValue calls skip it.
		view = null;
		super.release();
	}
	
    /**
     * Inner class that reads the enclosing control's size, cssTable_, value_, isDisabled_,
     * isReadOnly_, mPath, mMode and quality directly.
     */
    public class MyCameraView extends RelativeLayout {
        public int dstwidth = 0;
    	/**
    	 * Shows the captured path only; it is neither clickable nor focusable, so the user cannot
    	 * type into it.
    	 */
    	private final EditText camera ;
    	private final Button button;
        public String temppath;
        public String tempFileName = "";
    	
    	public MyCameraView(final Context context,final CameraView v,int vid,String path,String fileName) {
    		super(context);
    		
    		temppath = path;
    		tempFileName = fileName;
    		
    	    dstwidth = v.dstWidth;

    		Drawable buttonDrawable = context.getResources().getDrawable(R.drawable.camera_button_click);
            buttonDrawable.setBounds(0, 0, buttonDrawable.getIntrinsicWidth(), buttonDrawable.getIntrinsicHeight());
            camera = new EditText(context);
            // The text field leaves room for the button. For a 480 wide control and a 64 wide
            // icon, the field gets 416.
            camera.setWidth(size.width_-buttonDrawable.getIntrinsicWidth());
            camera.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
            camera.setClickable(false);
            camera.setSingleLine(true);
            camera.setFocusable(false);
            // The field takes the view id so the button's RIGHT_OF rule below can point at it.
            camera.setId(vid);
            if(value_.length()>0)
            	camera.setText(value_);
            if(cssTable_.getFontColor(Color.BLACK) != Color.BLACK) 
                camera.setTextColor(cssTable_.getFontColor(Color.BLACK));
            // The field is enabled only when the control is neither disabled nor read-only. A
            // disabled control also forces black text over any CSS colour.
            camera.setEnabled(!isDisabled_&&!isReadOnly_);
            if(isReadOnly_||isDisabled_){
                camera.setBackgroundResource(R.drawable.edit_dis);
                if (isDisabled_) {
                    camera.setTextColor(Color.BLACK);
                }
            }
            int fWeight = cssTable_.getFontWeight(0);
            int fStyle = cssTable_.getFontStyle();
            CSSTable.getTextViewByFontWightAndFontStyle(
					fWeight, fStyle, camera);

            button = new Button(context);
            button.setWidth(buttonDrawable.getIntrinsicWidth());
            
            camera.setHeight(size.height_);
            //从属性获取按钮状态
            if(!isDisabled_&&!isReadOnly_){
                button.setClickable(true);
                button.setFocusable(true);
                button.setBackgroundDrawable(buttonDrawable);
            }else{
                button.setClickable(false);
                button.setFocusable(false);
                button.setBackgroundResource(R.drawable.camera_disable);
            }
            // The button sits to the right of the field and is vertically centred.
            LayoutParams params=new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, camera.getId());
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            button.setLayoutParams(params);
            
            button.setOnClickListener(new android.view.View.OnClickListener() {
            
                public void onClick(android.view.View v) {
                    // A click starts capture only for an editable control.
                    if (!isDisabled_&&!isReadOnly_)
                    privewCamera(context);
                }
            });
            
            addView(camera);
            addView(button);
            
            // long press opens the captured file in an external viewer
            button.setOnLongClickListener(new OnLongClickListener(){

				@Override
				public boolean onLongClick(android.view.View v) {
					// The file is opened only when the field names an existing file that is not a
					// directory. Returning false otherwise leaves the long press unconsumed.
					String filename = camera.getText().toString();
					boolean openIt = false;
					if (filename == null || filename.length() == 0) {

					} else {
						File file = new File(filename);
						if (file != null && file.exists() && !file.isDirectory()) {
							openIt = true;

							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "image/*");
							Context context = v.getContext();
							context.startActivity(intent);
						}
					}

					return openIt;
				}
            	
            });
    	}
    	
        /**
         * Keeps the value attribute, the outer value_ and the shown text in step, with the cursor
         * at the end so the tail of a long path stays visible.
         */
        public void setCameraPath(String filepath){
        	AttributeSet attributeSet = CameraView.this.getAttributes();
        	attributeSet.setAttribute(HtmlConst.attrIdToName(201), filepath);
        	CameraView.this.value_ = filepath;        	
            camera.setText(filepath);
    		camera.setSelection(filepath.length());
        }
        
        public String getCameraPath(){
            return camera.getText().toString();
        }
        
        public String getText() {
        	return camera.getText().toString();
        }
        
        /**
         * The context is cast to Activity to start capture for a result with viewId as the request
         * code, so the result can be matched to this control. Without mounted external storage,
         * the method only shows a localized toast and returns.
         */
        public void privewCamera(Context context) {
        	
        	
            try {         
                Activity top = (Activity) context;
                Intent intent = null;
                String state = Environment.getExternalStorageState();
                if (!state.equals(Environment.MEDIA_MOUNTED)){
                    String RES_SDCARD_NOTEXIST = StringUtil.getResourceString("res_sdcard_notexist", context);
                    Toast toast = Toast.makeText(context, RES_SDCARD_NOTEXIST, Toast.LENGTH_LONG);   
                    toast.show();   
                    return;
                }
                
                // Both video modes go to VideoActivity with the target directory and the int mode
                // as extras.
                if(mMode == CAMERACAPTURE_MODE_VIDEOONLY || mMode == CAMERACAPTURE_MODE_VIDEOWITHAUDIO) {
                    intent = new Intent();
                    Bundle bundle = new Bundle();
                    
                    ActivityUtil.getMemoryInfo(context, true);
                    
                    bundle.putString("path", mPath);
                    bundle.putInt("mode", mMode);
                    intent.setClass(top, VideoActivity.class);
                    intent.putExtras(bundle);
                    top.startActivityForResult(intent, viewId);
                } else {
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // 获取视频清晰度  0低  1高
                    int videoQuality;
                    // A quality of "low" maps to 0, and any other value, including the attribute
                    // default, maps to 1.
                    if ("low".equals(CameraView.this.mQuality)) {
                        videoQuality = 0;
                    } else {
                        videoQuality = 1;
                    }
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, videoQuality);
                    // A fresh MediaStore image row is inserted, and its URI is passed as the
                    // capture output. Because the URI is kept in Global.photoUri, only the latest
                    // capture's URI is held.
                    Global.photoUri = null;
                    ContentValues values = new ContentValues();
                    Global.photoUri = top.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Global.photoUri);
                    if (top != null) {
                        ActivityUtil.getMemoryInfo(context, true);
                        top.startActivityForResult(intent, viewId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public int getMode() {
            return mMode;
        }
    }
}
