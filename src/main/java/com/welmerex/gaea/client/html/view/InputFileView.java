/*
 * Renders an HTML file-input element as an Android row: a non-focusable text box that shows the
 * chosen file's name, with a button beside it that opens a file-manager activity. The constructor
 * reads the element's attributes for the disabled and read-only flags, name, id and a starting
 * directory. getPreferredSpan fills the size that getView and FileView then use, so it should run
 * first, and setDisabled needs getView to have built fileview. A chosen path goes through
 * FileView.setFilePath into value_, filepath and the value attribute, which getParagraphPostParams
 * later posts.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.activity.FileManagerActivity;
import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.KeyValueList;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class InputFileView extends View{

	private FileView fileview;
	private String filepath;
	private String defaultPath;
	

	public InputFileView(Element elem){
		super(elem);
		// Stays -1 by -1 until getPreferredSpan fills in each axis.
		size = new Size(-1,-1);
		setPropertiesFromAttributes();
	}	
	
	public void setDisabled(boolean isDisabled) {
		this.fileview.setDisabled(isDisabled);
	}
	
	private void setPropertiesFromAttributes() {
		AttributeSet set = getAttributes();

		isDisabled_ = set.getAttribute_Bool(HtmlConst.attrIdToName(222),false);
		isReadOnly_ = set.getAttribute_Bool(HtmlConst.attrIdToName(215),false);
		name_ = set.getAttribute_Str(HtmlConst.attrIdToName(200),"");
		// The value always starts empty, and the default copies it, so setDefaultValue clears the
		// selection.
		value_ = "";
		defaultValue_ = value_;
		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(228),"");
		defaultPath = set.getAttribute_Str(HtmlConst.attrIdToName(548),"");
		if(defaultPath != null && defaultPath.length() > 0){
			defaultPath = getUrlPath(defaultPath);
		}else{
			defaultPath = Global.getFileRootPath();
		}
		// Turns backslashes into slashes, then collapses each non-overlapping pair of slashes. For
		// example, "a\\\\b" becomes "a//b" and then "a/b", while "a///b" only shrinks to "a//b".
		defaultPath = defaultPath.replace("\\", "/").replace("//", "/");
	}
	
	
	@Override
	public String getValue() {
		return value_;
	}

	public void setValue(String value) {
		// If the widget exists, setFilePath also updates value_ and the attribute. The lines below
		// repeat that so the value holds even before getView runs.
		if(fileview!=null)
			fileview.setFilePath(value);
		
		value_ = value;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(201),value);
	}
	
	
	@Override
	public int getPreferredSpan(int axis,Context context) {
		switch(axis)
		{
		case 0:
			int widthTmp = cssTable_.getStyleWidth(Global.screenWidth_);
			if(widthTmp > 0){
				size.width_ = widthTmp ;
			}else{
				// With no positive CSS width, the box takes the screen width minus
				// Utils.getScreenWidthNum(1).
				size.width_ = Global.screenWidth_ - Utils.getScreenWidthNum(1);
			}
			return size.width_;
		case 1:
			int heightTmp = cssTable_.getStyleHeight(0);
			if(heightTmp > 0){
				size.height_ = heightTmp ;
			}else{
				// measure a sample edit box to get the natural height
				EditText edt = new EditText(context);
				edt.setText("上传控件");
				edt.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
				// Measuring with two zero specs (UNSPECIFIED) gives the sample box's natural
				// height at the CSS font size.
				edt.measure(0, 0);
				size.height_ = edt.getMeasuredHeight();
			}
			return size.height_;
		default:
			return 0;
		}
	}
	
	public void getParagraphPostParams(KeyValueList postParams) 
	{
		AttributeSet attr = getAttributes();

		boolean disabled = attr.getAttribute_Bool(HtmlConst.attrIdToName(222),false);
		if (!disabled){
			String name = attr.getAttribute_Str(HtmlConst.attrIdToName(200),"");
			String value = attr.getAttribute_Str(HtmlConst.attrIdToName(201),"");
			// Posts only when the name isn't blank. A value of "/sdcard/a.txt" is sent as
			// "tempfilepath:/sdcard/a.txt".
			if (name.trim().length() > 0)
				postParams.add(name, "tempfilepath:"+value);
		}
	}
	
	@Override
	public android.view.View getView(Context context) {
		// The parent's layout width is split between the text box and the button.
		fileview = new FileView(context,viewId, getParent().getLayoutParam().width);
		fileview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		fileview.setId(viewId);
		fileview.setTag("inputfile");
		
		if(value_ != null && value_.length() > 0){
			fileview.setFilePath(value_);
		}
		return fileview;
	}
	
	public class FileView extends RelativeLayout{
		private EditText file;
		private Button button;
		private Drawable drawable;
		
		public int vid;
		
		public FileView(Context context){
			super(context);
		}
		
		public FileView(final Context context, int viewid, int parentWidth){
			super(context);
			drawable = context.getResources().getDrawable(R.drawable.inputfile_button_click);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			vid = viewid;
			
			file = new EditText(context);
			int tWidth = cssTable_.getStyleWidth(parentWidth);
			// The CSS width is used only if it is positive and no wider than the parent. The
			// button drawable's width is then taken off. For example, a 480 parent with no CSS
			// width and a 64-wide drawable gives a 416-wide box.
			if(tWidth > 0 && tWidth <= parentWidth){
				file.setWidth(cssTable_.getStyleWidth(parentWidth)-drawable.getIntrinsicWidth());
			}else{
				file.setWidth(parentWidth-drawable.getIntrinsicWidth());
			}
			file.setClickable(false);
			file.setSingleLine(true);
			file.setFocusable(false);
			file.setId(vid);
			file.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
			file.setTextColor(cssTable_.getFontColor(Color.BLACK));
			file.setEnabled(!isDisabled_ && !isReadOnly_);
			if(isReadOnly_ || isDisabled_){
				file.setBackgroundResource(R.drawable.edit_dis);
				if(isDisabled_){
					file.setTextColor(Color.BLACK);
				}
			}
			 
			int fw = cssTable_.getFontWeight(0);
			int fs = cssTable_.getFontStyle();
			CSSTable.getTextViewByFontWightAndFontStyle(fw, fs, file);
			
			button = new Button(context);
			button.setEnabled(!isDisabled_ && !isReadOnly_);
			button.setWidth(drawable.getIntrinsicWidth());
			if(cssTable_.getStyleHeight(0)>0 && cssTable_.getStyleHeight(0)<Global.screenHeight_){
				file.setHeight(cssTable_.getStyleHeight(0));
			}else{
				// Falls back to the height that getPreferredSpan(1) stored in size.
				file.setHeight(size.height_);
			}
			if(!isDisabled_ && !isReadOnly_){
				button.setClickable(true);
				button.setFocusable(true);
				button.setBackgroundDrawable(drawable);
			}else{
				button.setClickable(false);
				button.setFocusable(false);
				button.setBackgroundResource(R.drawable.folder_disable_inputfileview);
			}
			
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			// The button is placed relative to the text box through the id the box was given
			// above.
			layoutParams.addRule(RelativeLayout.RIGHT_OF,file.getId());
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			button.setLayoutParams(layoutParams);
			// With read-only set, no click listener is attached. A disabled button is already
			// turned off through setEnabled.
			if(!isReadOnly_){
				button.setOnClickListener (new android.view.View.OnClickListener() {
					@Override
					public void onClick(android.view.View v) {
						browserFile(context);
					}
				});
			}
			
			addView(file);
			addView(button);
		}
		
		/**
		 * Only the disabled state changes here. The read-only flag is not consulted.
		 */
		public void setDisabled(boolean isDisabled){
			boolean isEnable = isDisabled?false:true;
			file.setEnabled(isEnable);
			if(!isEnable){
				button.setFocusable(false);
				button.setEnabled(false);
				button.setBackgroundResource(R.drawable.folder_disable_inputfileview);
			}else{
				button.setEnabled(true);
				button.setFocusable(true);
				button.setBackgroundDrawable(drawable);
			}
		}
		
		public void setFilePath(String filepath){
			value_ = filepath;
			InputFileView.this.filepath = filepath;
			// lastIndexOf gives -1 when there is no slash, so the whole string is shown.
			// "/sdcard/doc/a.txt" shows as "a.txt". The path must not be null.
			String fileName = filepath.substring(filepath.lastIndexOf("/")+1);
			file.setText(fileName);
			
			setFileValueToSubmit(filepath);
		}
		
		public String getFilePath(){
			// Returns the displayed file name, not the full path held in the outer filepath.
			String strFile = file.getText().toString();
			if(strFile != null && strFile.length() > 0){
				return strFile;
			}

			return "";
		}
	}
	
	public String getFilePath(){
		return filepath;
	}
	
	public String getDefaultPath(){
		if(defaultPath != null && defaultPath.length() > 0){
			return defaultPath;
		}
		return Global.getFileRootPath();
	}
	
	public void setDefaultPath(String dpath){
		// Keeps the normalized path only if it exists on disk; otherwise uses the file root.
		String ignoreUrl = getUrlPath(dpath);
		dpath = ignoreUrl.replace("\\", "/").replace("//", "/");
		File tmpFile = new File(dpath);
		if(tmpFile.exists()){
			defaultPath = dpath;
		}else{
			defaultPath = Global.getFileRootPath();
		}
	}
	
	public void browserFile(Context context){
		Intent intent = new Intent(context, FileManagerActivity.class);
		// The activity receives the starting directory under "filepath". viewId serves as the
		// request code, so the result can be matched back to this element.
		intent.putExtra("filepath", defaultPath);
		((Activity)context).startActivityForResult(intent, viewId);
	}
	
	public void setFileValueToSubmit(String ifilepath){
		// Encodes the path with the platform default charset, and toString decodes it back with
		// that same default.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try {
			bout.write(ifilepath.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(201),bout.toString());
	}

	@Override
	public void setDefaultValue() {
		value_ = defaultValue_;
		// filepath is cleared directly because setFilePath below only runs when the widget exists.
		filepath = "";
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(201),value_);
		if(fileview!=null)
			fileview.setFilePath(defaultValue_);
	}

	@Override
	public ViewGroup.LayoutParams getLayoutParam() {
		// Uses the size computed by getPreferredSpan, so the layout matches the measured span.
		layoutParams_.width = size.width_;
		layoutParams_.height = size.height_;
		return layoutParams_;
	}
	public void release(){
		// Dropping the widget makes setValue and setDefaultValue skip the widget update
		// afterwards.
		fileview=null;
		super.release();
	}
}
