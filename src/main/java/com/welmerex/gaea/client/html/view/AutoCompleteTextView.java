/*
 * Wraps an Android auto-complete text box as a page view built from an HTML element, with
 * drop-down suggestions taken from the element's option children. The constructor reads name,
 * value, flags, onchange target and row count from the attributes. setParent then collects option
 * texts into optionTextList and builds the adapter, and getView creates the widget, styles it from
 * the CSS table and wires touch, focus and text listeners. Typed text flows through handleEvent
 * into value_ and the value attribute, which getParagraphPostParams reads back when posting. The
 * add and remove methods edit optionTextList and replace the adapter, so they need getView to have
 * run first.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.ViewMeasure;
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
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class AutoCompleteTextView extends View {
	/**
	 * Created anew by each getView call; it is null before the first call and after release, which
	 * setValue, setDefaultValue, setDisabled and setReadOnly check for.
	 */
	public android.widget.AutoCompleteTextView autoCompleteText;
	/**
	 * Built in setParent only when the element has children, and rebuilt by every add and remove;
	 * otherwise it stays null.
	 */
	private MyAdaper arrayAdapter; 
	/**
	 * Option texts shared by reference with the adapter and its filter; empty option values are
	 * skipped when it is filled, and adapterClear sets it to null.
	 */
	private ArrayList<String> optionTextList = new ArrayList<String>(3);

	/**
	 * Untrimmed value attribute as first read; setDefaultValue restores it, and afterTextChanged
	 * compares the widget text against it to decide whether to run onchange.
	 */
	private String defaultvalue_;
	private String tmpText;
	/**
	 * Text captured when focus arrives, compared with the text on focus loss to decide whether the
	 * onchange link opens.
	 */
	private String preValue;
	public int shownum_;
    /**
     * Raised by setDefaultValue just before it sets the widget text, and cleared by each touch and
     * focus change.
     */
    private boolean isSetDefault = false;
	public AutoCompleteTextView(Element elem) {
		super(elem);
		setPropertiesFromAttributes();
	}
	
	//获得属性
	private void setPropertiesFromAttributes(){
		AttributeSet set = getAttributes();
		name_ = set.getAttribute_Str(HtmlConst.attrIdToName(200), ""); //name值
		value_ = set.getAttribute_Str(HtmlConst.attrIdToName(201), ""); //当前值
		// defaultvalue_ keeps the untrimmed value while value_ and tmpText get the trimmed one;
		// for example a value of " ab " gives defaultvalue_ " ab " and value_ "ab".
		defaultvalue_ = value_;
		value_ = value_.trim();
		tmpText = value_;
		isReadOnly_ = set.getAttribute_Bool(HtmlConst.attrIdToName(215), false);
		isDisabled_ = set.getAttribute_Bool(HtmlConst.attrIdToName(222), false);
		onchange_ = set.getAttribute_Str(HtmlConst.attrIdToName(220), "");
		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(228), "");
		// Target defaults to _blank when the attribute is absent; it is passed with the onchange
		// URL to Utils.linkHref.
		target_ = set.getAttribute_Str(HtmlConst.attrIdToName(234), "_blank");
		// Number of drop-down rows to show; getView shows at most the option count.
		shownum_ = set.getAttribute_Int(HtmlConst.attrIdToName(375), 3);
	}
	public String onchange_;
	public String target_;
	
	//设置父节点
	public void setParent(View parent) {
		super.setParent(parent);
		// Each child named option contributes the value attribute of its own first child; an
		// element with no children returns before the adapter is created, leaving arrayAdapter
		// null.
		int n = pElement_.getElementCount();
		if(n > 0){
			for(int i = 0; i < n; ++i){
				if("option".equals(pElement_.getElement(i).name)){
					Element opElement = pElement_.getElement(i).getElement(0);
					String tempStr = opElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(201), "");
					if(!"".equals(tempStr)){
						optionTextList.add(tempStr);
					}
				}
			}
		}
		else {
			return;
		}
		arrayAdapter = new MyAdaper(getPage().context, R.layout.autocompletetextitem,
				optionTextList);
	}

	/**
	 * Returns the width for X_AXIS and the height for Y_AXIS, also storing it in size and in
	 * viewWidth_ or viewHeight_; any other axis gives 0.
	 */
	public int getPreferredSpan(int axis,Context context) {
		int width_;
		switch (axis) {
		case Base.X_AXIS:
			int cssWidth = cssTable_.getStyleWidth(Global.screenWidth_);
			if(cssWidth > 0){
				size.width_ = cssWidth;
				viewWidth_ = size.width_;
			}
			else{
				size.width_ = Global.screenWidth_-Utils.getScreenWidthNum(1);
				viewWidth_ = size.width_;
			}
				width_ = size.width_;
			break;
		case Base.Y_AXIS:
			int cssHeight = cssTable_.getStyleHeight(0);
			if(cssHeight > 0){
				size.height_ = cssHeight;
			}
			else{
				// Without a CSS height, the shared ViewMeasure.edittext is given this view's text
				// and font weight and style, then measured with unspecified specs (0, 0); its text
				// is overwritten on each call.
				EditText edt = ViewMeasure.edittext;
				edt.setText(value_);
				int fw = cssTable_.getFontWeight(0);
				int fs = cssTable_.getFontStyle();
				CSSTable.getTextViewByFontWightAndFontStyle(fw, fs, edt);
				edt.measure(0, 0);
				size.height_ = edt.getMeasuredHeight();
			}
			viewHeight_ = size.height_;
				width_ = size.height_;
			break;
			default:
				width_ = 0;
		}
		return width_;
	}

	public android.view.View getView(final Context context) {
		autoCompleteText = new android.widget.AutoCompleteTextView(context);
		autoCompleteText.setAdapter(arrayAdapter);
		//设置下拉时显示的条目数,每条50像素高
		int rows = shownum_;
		// The row count is capped at the option count, and a negative value means all options; for
		// example shownum_ 3 with 2 options gives 2 rows of getRealPixel(50) each.
		if(rows > optionTextList.size() || rows < 0)
			rows = optionTextList.size();
		// A negative shownum_ is replaced by the option count, so publishResults later caps with a
		// non-negative number; for example -1 with 5 options stores 5.
		if(shownum_ < 0)
			shownum_ = rows;
		autoCompleteText.setDropDownHeight(rows*Utils.getRealPixel(50));
		autoCompleteText.setThreshold(0); // 设为1就是当只要输入一个字就会提示用户，而非手动按键
		autoCompleteText.setId(viewId);
		autoCompleteText.setSingleLine(true);
		autoCompleteText.setText(value_);
		autoCompleteText.setTextSize(cssTable_
				.getFontSize(Font.FONT_NORMAL));
		String tdBackgrountImage = cssTable_.getBackgroundImage();
		Drawable d = null;
		if (tdBackgrountImage != null && tdBackgrountImage.length() > 0) {
			String urlPath;
			// Background image names starting with sys, in any case and after trimming, go through
			// Utils.getUrlImgPath; any other name goes through getUrlPath.
			if(tdBackgrountImage.trim().toLowerCase().startsWith("sys")) {
				urlPath = Utils.getUrlImgPath(tdBackgrountImage);
			} else {
				urlPath = getUrlPath(tdBackgrountImage);
			}
			d = FileUtil.getDrawable(urlPath, getPage().context);
		}
		// A loaded image backs both the field and its drop-down; otherwise a background color
		// other than -1 or 0 is used, with the drop-down given a GradientDrawable of that color
		// and corner radius 3.
		if (d != null) {
			autoCompleteText.setBackgroundDrawable(d);
			autoCompleteText.setDropDownBackgroundDrawable(d);
		} else {
			int color = cssTable_
					.getBackgroundColor(0);
			if (color != -1 && color != 0) {
				autoCompleteText.setBackgroundColor(color);
				GradientDrawable drawable = new GradientDrawable();
				drawable.setColor(color);
				drawable.setCornerRadius(3);
				autoCompleteText.setDropDownBackgroundDrawable(drawable);
			}
		}
		
		int fw = this.cssTable_.getFontWeight(0);
		int fs = this.cssTable_.getFontStyle();
		CSSTable.getTextViewByFontWightAndFontStyle(fw, fs, autoCompleteText);
		
		if (isReadOnly_ || isDisabled_) {
			autoCompleteText.setEnabled(false);
		} else {
			autoCompleteText.setEnabled(true);
		}
		
		// Read-only or disabled fields swap any background set above for the edit_dis resource.
		if (isReadOnly_ || isDisabled_) {
			autoCompleteText.setBackgroundResource(R.drawable.edit_dis);
		}
		
		int textColor = cssTable_.getFontColor(0xFF000000);
		// A font color of 0 leaves the widget's own text color.
		if (textColor != 0) {
			autoCompleteText.setTextColor(textColor);
		}
		if (isDisabled_ == true) {
			autoCompleteText.setClickable(false);
			autoCompleteText.setFocusable(false);
		}
		// A read-only field stays focusable but gets TYPE_NULL input, while a disabled one also
		// loses focusability.
		if (isReadOnly_ == true) {
			autoCompleteText.setClickable(false);
			autoCompleteText.setFocusable(true);
			autoCompleteText.setInputType(InputType.TYPE_NULL);
		}
		
		// Each touch clears both flags; an empty field opens the full drop-down at once, and a
		// non-empty one has its text set again, which runs the text listeners below. Returning
		// false lets the widget handle the touch as usual.
		autoCompleteText.setOnTouchListener(new android.view.View.OnTouchListener(){
			@Override
			public boolean onTouch(android.view.View v, MotionEvent event) {
				isSetDefault = false;
				isReturn = false;
				tmpText = autoCompleteText.getText().toString();
				if (tmpText.equals("")) {
					autoCompleteText.showDropDown();
				} else {
					tmpText = autoCompleteText.getText().toString();
					autoCompleteText.setText(tmpText);
				}
				return false;
			}
			
		});
		
		autoCompleteText.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(android.view.View v, boolean hasFocus) {
				isSetDefault = false;
				isReturn = false;
				// Focus loss opens the onchange link through the page only when the text differs
				// from the one recorded on focus gain and onchange is not blank.
				if (hasFocus) {
					preValue = ((android.widget.AutoCompleteTextView)v).getText().toString();
				} else {
					if (!preValue.equals(((android.widget.AutoCompleteTextView)v).getText().toString())) {
						if(onchange_ != null && !"".equals(onchange_.trim())){
							HtmlPage page = getPage();
							if (page == null)
								return;
							String changeUrl = getUrlPath(onchange_);
							AttributeLink link = Utils.linkHref(
									target_, changeUrl);
							if (link != null) {
								page.handleLinkOpen(link, AutoCompleteTextView.this, false,
										(Activity) context);
							}
						}
					}
				}
			}
		});
		
		autoCompleteText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every edit goes through handleEvent as an EditorFinishEvent, so value_ and the
				// value attribute follow the widget text as it is typed.
				EditorFinishEvent msg = new EditorFinishEvent();
				msg.pValue_ = s.toString();
				handleEvent(msg);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Clearing isReturn before each change lets the filter run again after a picked
				// item has set it.
				isReturn = false;
			}
			@Override
			public void afterTextChanged(Editable s) {
				// When onchange is set and the text differs from the untrimmed default,
				// popContextmenu runs with it; otherwise blank text reopens the drop-down unless
				// setDefaultValue has just set the text.
				if (onchange_ != null && !"".equals(onchange_.trim()) && ( !autoCompleteText.getText().toString().equals(defaultvalue_))) {
					popContextmenu(onchange_, autoCompleteText.getContext());
				} else {
					tmpText = autoCompleteText.getText().toString();
	                if (!isSetDefault) {
	                	isSetDefault = false;
		                if (tmpText.trim().equals("")) {
							autoCompleteText.showDropDown();
						}
	                }
				} 
			}
		});

		return autoCompleteText;
	}
	
	/**
	 * Set when a drop-down row is clicked; while it is set, performFiltering returns an empty
	 * result and publishResults returns without change.
	 */
	private boolean isReturn = false;
	/**
	 * Only event type 11 is handled, and such a message must be an EditorFinishEvent since it is
	 * cast; its text is stored in value_ and the value attribute. The result is always 1.
	 */
	public int handleEvent(EventObj msg) {
		int eventType = msg.getEventType();
		switch (eventType) {
		case 11:
			isFocus_ = false;
			EditorFinishEvent ev = (EditorFinishEvent) msg;
			value_ = ev.pValue_;
			AttributeSet set =getAttributes();
			set.setAttribute(HtmlConst.attrIdToName(201), value_);
			break;
		}
		return 1;
	}
	//获得当前值
	public String getValue() {
		return value_;
	}
	//设置当前值
	public void setValue(String value_) {
		// When the widget exists, its setText also fires the text listeners, which pass the same
		// text through handleEvent again.
		this.value_ = value_;
		AttributeSet set =getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(201), value_);
		if(autoCompleteText != null)
			autoCompleteText.setText(value_);
	}
	//设置控件为默认值
	public void setDefaultValue() {
		value_ = defaultvalue_;
		AttributeSet set =getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(201), value_);
		if(autoCompleteText != null) {
		    // The flag is raised before setText so afterTextChanged does not reopen the drop-down
		    // for an empty default.
		    isSetDefault = true;
			autoCompleteText.setText(defaultvalue_);
		}
	}
	//获得控件post参数值
	public void getParagraphPostParams(KeyValueList postParams){
		// Name and value come from the attributes rather than the fields, so this posts what
		// handleEvent and the setters stored; a disabled field or blank name adds nothing, and the
		// value is posted trimmed.
		AttributeSet attr = getAttributes();
		boolean disabled = attr.getAttribute_Bool(HtmlConst.attrIdToName(222), false);
		if(!disabled){
			String name = attr.getAttribute_Str(HtmlConst.attrIdToName(200), "");
			String value = attr.getAttribute_Str(HtmlConst.attrIdToName(201), "");
			if(name.trim().length() > 0){
				postParams.add(name,value.trim());
			}
		}
	}
	//获得是否可用属性
	public boolean getDisabled(){
		return isDisabled_;
	}
	public boolean getReadOnly(){
		return isReadOnly_;
	}
	//设置是否可用属性
	public void setDisabled(boolean disabled){
		this.isDisabled_ = disabled;
		AttributeSet set =getAttributes();
		// getParagraphPostParams reads this attribute, so this setter also decides whether the
		// field is posted.
		if(isDisabled_ == true)
			set.setAttribute(HtmlConst.attrIdToName(222), "true");
		else
			set.removeAttribute(HtmlConst.attrIdToName(222));
		if(autoCompleteText != null)
			autoCompleteText.setEnabled(!disabled);
	}
	public void setReadOnly(boolean readonly){
		isReadOnly_ = readonly;
		AttributeSet set =getAttributes();
		if(isReadOnly_ == true)
			set.setAttribute(HtmlConst.attrIdToName(215), "true");
		else
			set.setAttribute(HtmlConst.attrIdToName(215), "false");
		if(autoCompleteText != null)
			autoCompleteText.setEnabled(!isReadOnly_);
	}
	//获得下拉提示框集合
	public Object[] getOptions() {
		// Copies the option texts into a new array; an empty list gives a zero-length array.
		int len = optionTextList.size();
		Object[] obj = new Object[len];
		for (int i = 0; i < len; i++) {
			obj[i] = optionTextList.get(i);
		}
		return obj;
	}
	//增加一条下拉项，在最后面增加
	public void add(String value){
		// Appends without checking for duplicates, unlike add(String, int), then replaces the
		// adapter so the widget shows the new list.
		if(value.equals("")){
			return;
		}
		int itemSize = optionTextList.size();
		optionTextList.add(itemSize,value);
		arrayAdapter = new MyAdaper(getPage().context, R.layout.autocompletetextitem,
				optionTextList);
		autoCompleteText.setAdapter(arrayAdapter);
	}
	//添加一条下拉项，增加参数是否可以任意位置插入，也可以省略这个参数，则在最后插入
	public void add(String value,int index){
		if(value == null || value.length() <= 0)
			return;
		// An index of -1 or one out of range appends; for example with 3 options, index 3 or 7
		// appends, while index 1 inserts before the current second item.
		if(index != -1 && (index < 0 || index >= optionTextList.size()))
			index = -1;
		// A value already present, compared case-sensitively, is not added again.
		for(int i = 0;i < optionTextList.size() ; i++){
			String textItem = optionTextList.get(i);
			if(textItem.equals(value)){
				return;
			}
		}
		if(index == -1){
			optionTextList.add(optionTextList.size(),value);
		}
		else {
			optionTextList.add(index,value);
		}
		arrayAdapter = new MyAdaper(getPage().context, R.layout.autocompletetextitem,
				optionTextList);
		autoCompleteText.setAdapter(arrayAdapter);
	}
	//删除下拉项当中的一条
	public void remove(int index){
		// Out-of-range indexes are ignored.
		if(index < 0 || index >= optionTextList.size())
			return;
		optionTextList.remove(index);
		arrayAdapter = new MyAdaper(getPage().context, R.layout.autocompletetextitem,
				optionTextList);
		autoCompleteText.setAdapter(arrayAdapter);
	}
	//删除所有下拉项
	public void removeAll(){
		optionTextList.clear();
		arrayAdapter = new MyAdaper(getPage().context, R.layout.autocompletetextitem,
				optionTextList);
		autoCompleteText.setAdapter(arrayAdapter);
	}

    /**
     * Rows come from al, which starts as optionTextList and is replaced by each filter result;
     * getCount and getItem read al rather than the base adapter's list.
     */
    class MyAdaper extends ArrayAdapter<String> {

		ArrayList<String> al;
		LayoutInflater mInflater;
        MyTextFilter filter;

		public MyAdaper(Context context, int textViewResourceId,
				ArrayList<String> objects) {
			super(context, textViewResourceId, objects);
			mInflater = LayoutInflater.from(context);
			this.al = objects;
		}

		@Override
		public int getCount() {
			return al != null ? al.size() : 0;
		}

		@Override
		public android.view.View getView(final int position, android.view.View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Rows are inflated once and reused through the ViewHolder tag; color, text, height
			// and click listener are applied again on each call because a reused row may have
			// shown another item.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.autocompletetextitem, null);
				holder = new ViewHolder();
				// 获取控件对象
				holder.tv = (TextView) convertView
						.findViewById(R.id.autotext1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			int textColor = cssTable_.getFontColor(0xFF000000);
			if (textColor != 0) {
				holder.tv.setTextColor(textColor);
			}
			holder.tv.setText(al.get(position));
			holder.tv.setHeight(Utils.getRealPixel(45));
			// Clicking a row hides the soft keyboard, puts the item text in the field with the
			// cursor at its end, closes the drop-down and finally sets isReturn, so filter passes
			// yield nothing until a touch, focus change or edit clears it.
			holder.tv.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					InputMethodManager iManager = (InputMethodManager) autoCompleteText
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					iManager.hideSoftInputFromWindow(autoCompleteText
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					autoCompleteText.setText(holder.tv.getText());
					autoCompleteText.setSelection(holder.tv.getText()
							.length());
					autoCompleteText.dismissDropDown();
					isReturn = true;
				}
			});
			return convertView;
		}

		@Override
		public String getItem(int position) {
			return al.get(position);
		}

		@Override
		public Filter getFilter() {
			// One filter per adapter, created on first request.
			if (filter == null) {
				filter = new MyTextFilter();
			}
			return filter;
		}
		
		private class MyTextFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filr = new FilterResults();
				// Runs on the Filter worker thread; matching is a case-insensitive substring test
				// on a copy of optionTextList, so "an" matches "Banana" and "ANT". An empty or
				// null constraint returns optionTextList itself.
				if(isReturn == true)
					return filr;
				//执行搜索操作
				String tmpText = constraint != null ? constraint.toString().toLowerCase() : "";
				if (tmpText.length() > 0) {
					ArrayList<String> al = new ArrayList<String>();
					ArrayList<String> Items = new ArrayList<String>();
		            synchronized (this) {
		                Items.addAll(optionTextList); // 填充新的过滤列表
		            }
					for (int i = 0; i < Items.size(); i++) {
						if (Items.get(i).toLowerCase().contains(tmpText)) {
							al.add(Items.get(i));
						}
					}
					filr.count = al.size();
					filr.values = al;
				} else {
		            synchronized (this) {
		            	filr.count = optionTextList.size();
						filr.values = optionTextList;
		            }
				}
				return filr;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if(isReturn == true)
					return;
				//更新UI
				MyAdaper.this.al = (ArrayList<String>) results.values;
				// The drop-down height follows the result count, capped at shownum_ rows; for
				// example 5 matches with shownum_ 3 give 3 rows of getRealPixel(50), and 1 match
				// gives one row.
				if (al.size() <= shownum_) {
					autoCompleteText.setDropDownHeight(al.size()*Utils.getRealPixel(50));
				} else {
					autoCompleteText.setDropDownHeight(shownum_*Utils.getRealPixel(50));
				}
				// An empty result invalidates the data set instead of reporting a change.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
				
			}
			
		}
	}

	/**
	 * Caches the row's text view so reused rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView tv;
	}
	
	public void release(){
		// The adapter and options are cleared before the widget is dropped, and then the base view
		// releases.
		adapterClear();
		autoCompleteText = null;
		super.release();
	}
	public void adapterClear(){
		// Each step is skipped when its field is already null, so repeated calls do nothing.
		if(arrayAdapter != null){
			arrayAdapter.clear();
			arrayAdapter = null;
		}
		if(optionTextList != null){
			optionTextList.clear();
			optionTextList = null;
		}
	}
}
