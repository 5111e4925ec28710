/*
 * Renders an HTML select element as an Android control. When size_ is at most 1 and multiple is
 * off, it is a Spinner that opens a single-choice dialog; otherwise it is a ListView of check
 * boxes or text rows inside a white LinearLayout. The constructor reads the element's attributes,
 * setParent turns the child elements into optionsList_ and strOptions_, getPreferredSpan measures
 * the control, and getView builds the widgets. Selection state lives in the Options'
 * optionSelected_ flags, in selectedIndex_ and defaultSelectIndex, and in the value attribute that
 * getParagraphPostParams submits, and the methods update these together by hand. Row taps and
 * dialog picks may open the option's own link and then the select's onchange link or script
 * function.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.customview.Option;
import com.welmerex.gaea.client.html.customview.OptionBaseAdapter;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.KeyValueList;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * optionsList_ may end with padding Options (isPaint_ set) that strOptions_ and mAdapter_ never
 * receive, so optionsList_ indexes match spinner positions only up to the last real option. cbla
 * gets one row per optionsList_ entry, padding included.
 */
public class SelectView extends View {
	/**
	 * Set only in spinner mode by getView and null in list mode, which is why every spinner update
	 * elsewhere first checks it for null.
	 */
	private SelectLinearLayoutView selectView = null;
	/**
	 * Follows selectedIndex_ after each choice; the dialog handler stages the clicked index here
	 * before applying it.
	 */
	private int cloneselectedIndex = 0;
	/** 选项文本的最大长度 */
	private int maxLen;
	/** 存放所有的选项 */
	 ArrayList<Option> optionsList_ = new ArrayList<Option>(0);
	/** 标明下拉框最大可见项的个数 */
	public int size_;
	/** 下拉框选择是否多选 */
	public boolean isMultiple_;
	/**
	 * The index that setDefaultValue returns to. In single mode setParent sets it to the initially
	 * selected option, and add, remove and setLength shift or clamp it so it stays within
	 * optionsList_.
	 */
	private int defaultSelectIndex = 0;
	/** 选择项的索引 */
	private int selectedIndex_ = 0;

	/** 存放所有选项的文本 */
	ArrayList<String> strOptions_ = new ArrayList<String>();
	/** 选项内容的 onChange 事件 */
	public Function onchangeFunc_;

	public String onchange_;
	/**
	 * Passed as the this object when onchangeFunc_ is called.
	 */
	public ScriptableObject thisObj;
	/** 选项要跳转的地址*/
	public String target_;
	/** 选择标题适配器 */
	private ArrayAdapter<String> mAdapter_;
	/**
	 * Container for list mode, kept so that refreshView can rebuild its list in place; it is null
	 * in spinner mode.
	 */
	private LinearLayout selectLayout;
	/**多选控件的列表适配器 */
	public CheckBoxifiedTextListAdapter cbla;
	private android.widget.ListView list;

	/**
	 * Set by SelectLinearLayoutView.setContent; until then, setDisabled and setReadOnly leave
	 * mAdapter_ as it is.
	 */
	private Context selContext_;

	/**
	 * size starts at -1 by -1 until getPreferredSpan measures it. The adapter wraps strOptions_
	 * itself, so later edits to that list show after notifyDataSetChanged. Attributes are read
	 * last, so size_ and isMultiple_ are ready before setParent builds the options.
	 */
	public SelectView(Element pElem) {
		super(pElem);
		size = new Size(-1, -1);
		
		mAdapter_ = new ArrayAdapter<String>(AppActivityManager.getTopActivity(),
				android.R.layout.simple_spinner_item,strOptions_);
		mAdapter_.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setPropertiesFromAttributes();
	}
	
	/**
	 * Matches by Option equality and returns -1 when the option is not held.
	 */
	public int getIndex(Option o) {
		return optionsList_.indexOf(o);
	}
	
	/**
	 * Writes the value of the option at selectedIndex_ to the value attribute, so at least one
	 * option must exist. It then rebuilds strOptions_ from every optionsList_ text, padding rows
	 * included, and refreshes the spinner adapter.
	 */
	public void setOption(String text)
	{
		AttributeSet set = getAttributes();
		Option seloption = optionsList_.get(selectedIndex_);
		set.setAttribute(HtmlConst.attrIdToName(201), seloption.optionValue_);
		int len = optionsList_.size();
		strOptions_.clear();
		for (int i = 0; i < len; i++) {
			strOptions_.add(optionsList_.get(i).optionText_);
		}
		mAdapter_.notifyDataSetChanged();
	}
	
	/**
	 * Each attribute falls back to a default when absent: size_ to 1, target_ to _blank, name_ to
	 * select, the three flags to false, and value_, id_ and onchange_ to empty strings.
	 */
	public void setPropertiesFromAttributes()
	{
		AttributeSet set = getAttributes();
		value_ = set.getAttribute_Str(HtmlConst.attrIdToName(201), "");
		name_ = set.getAttribute_Str(HtmlConst.attrIdToName(200), "select");
		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(228), "");
		

		
		size_ = set.getAttribute_Int(HtmlConst.attrIdToName(205), 1);

		onchange_ = set.getAttribute_Str(HtmlConst.attrIdToName(220), "");
		target_= set.getAttribute_Str(HtmlConst.attrIdToName(234), "_blank");
		isMultiple_ = set.getAttribute_Bool(HtmlConst.attrIdToName(231), false);
		isDisabled_ = set.getAttribute_Bool(HtmlConst.attrIdToName(222), false);
		isReadOnly_ = set.getAttribute_Bool(HtmlConst.attrIdToName(215), false);
	}

	/**
	 * 初始化列表内所有选项的内容。 <br>
	 * 文档元素为SELECT时，其子元素为一系列的OPTION，每一个OPTION中的属性存放了该选项的信息。
	 */
	@Override
	public void setParent(View v){

		// The options are built from this element's children after super.setParent. Nothing is
		// cleared first, so a second call would append a second copy of every option.
		super.setParent(v);
		
		Element e = pElement_;
	    int n = e.getElementCount();
		if (n > 0) {
			for (int i = 0; i < n; i++) {
				// Each child element becomes one Option. Its flags and link fields come from the
				// child's attributes, and its text comes from the value attribute of the child's
				// first child.
				Option so = new Option();
				Element el = e.getElement(i);
				
				so.optionValue_ = el.attributes.getAttribute_Str(HtmlConst.attrIdToName(201), "");//有可能为空
				so.optionOnClick_ = el.attributes.getAttribute_Str(HtmlConst.attrIdToName(219), "");
	    			so.optionUrlType_ = el.attributes.getAttribute_Str(HtmlConst.attrIdToName(361), "");
				so.optionTarget_= el.attributes.getAttribute_Str(HtmlConst.attrIdToName(234), "_blank");
				so.optionId_=el.attributes.getAttribute_Str(HtmlConst.attrIdToName(228), "");
				so.optionDisabled_=el.attributes.getAttribute_Bool(HtmlConst.attrIdToName(222),
						false);
				so.optionSelected_ = el.attributes.getAttribute_Bool(HtmlConst.attrIdToName(232),
						false);
				so.defaultSelected_ = so.optionSelected_;
				
				Element testElement = el;
				
				if(testElement!=null&&testElement.childElements.size()>0)
				{
					testElement = el.getElement(0);//select==option==text
					so.optionText_ = testElement.attributes.getAttribute_Str(
							HtmlConst.attrIdToName(201), "");
					int tempLen = so.optionText_.length();
					// maxLen keeps the longest option text length seen so far.
					if (tempLen > maxLen){
						maxLen = tempLen;
					}
				}
				else
				{
					// A child with no children gets a text of two tab characters.
					so.optionText_ = "\t\t";
				}
				
				optionsList_.add(so);
				strOptions_.add(so.optionText_);
					
				if(so.optionSelected_){
					if(selectedIndex_ < 0)
					{
						selectedIndex_ = i;
						cloneselectedIndex = selectedIndex_;
					}
				}
			

			}
			
			// size 大于选项数时，追加空行
			if(size_>n)
			{
				// Padding goes only into optionsList_, not into strOptions_. For example, size_ 5
				// with 3 options adds 2 Options with isPaint_ set, which the list adapter draws as
				// blank rows.
				for(int i = 0;i < size_ - n;i++){
					Option so = new Option();
					so.isPaint_ = true;
					optionsList_.add(so);
				}
			}
				
			int size = strOptions_.size();
			if(size>0)
			{
				// Starts from the first option; in single mode the pass below moves it to the
				// selected option when there is one.
				selectedIndex_ = 0; 
				cloneselectedIndex = 0;
			}				
			
			StringBuffer multipleValue = new StringBuffer();
			if (!isMultiple_) { // 非多选
				// Scans from the end, so the last option marked selected wins. With options 0 and
				// 2 both selected, index 2 becomes selectedIndex_ and option 0 is cleared. With
				// none selected, selectedIndex_ stays 0.
				for (int i = optionsList_.size() - 1; i >= 0; i--) {
					Option selOption = optionsList_.get(i);

					if (selOption.optionSelected_) {
						selectedIndex_ = i;
						cloneselectedIndex = i;
						if (selOption.optionSelected_) {
							// 将其它的选项设置为“非选中状态”。
							for (int m = 0; m <= optionsList_.size() - 1; m++) {
								if (m != i) {
									Option so1 = optionsList_.get(m);
									so1.optionSelected_ = false;
								}
							}
						}
						break;
					}
				}
			} else {// 可多选
				// In multiple mode every option returns to its defaultSelected_ state, and the
				// selected values are joined with semicolons. For example, values a and c give
				// value_ a;c once the trailing semicolon is cut; with nothing selected, value_ is
				// left unchanged.
				for (int i = 0; i < optionsList_.size(); i++) {
					Option option = optionsList_.get(i);
					option.optionSelected_ = option.defaultSelected_;
					if (option.optionSelected_) {
						multipleValue.append(option.optionValue_).append(";");
					}
				}

				if (multipleValue.toString().endsWith(";")) {
					int length = multipleValue.toString().length() - 1;
					String val = multipleValue.substring(0, length);
					value_=val;
				}
			}
			
			// The adapter is rebuilt here, after all texts are in strOptions_. A disabled or
			// read-only select uses the app's spinner layout instead of the platform one.
			if(!isDisabled_ && !isReadOnly_)
				mAdapter_ = new ArrayAdapter<String>(AppActivityManager.getTopActivity(),
						android.R.layout.simple_spinner_item,strOptions_);
			else 
				mAdapter_ = new ArrayAdapter<String>(AppActivityManager.getTopActivity(),
						R.layout.spinner,strOptions_);
			mAdapter_.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			AttributeSet set = getAttributes();
			// n > 0 here, and selectedIndex_ is either 0 or an index found in the scan above, so
			// this lookup stays in range.
			Option seloption = optionsList_.get(selectedIndex_);
			if(isMultiple_)
				set.setAttribute(HtmlConst.attrIdToName(201), multipleValue.toString());
			else{
				// Only single mode records defaultSelectIndex here, so that setDefaultValue can
				// come back to this option later.
				if(seloption != null){
					defaultSelectIndex = selectedIndex_;
					set.setAttribute(HtmlConst.attrIdToName(201), seloption.optionValue_);			
				}
			}
		}
	}

	
	@Override
	public int getPreferredSpan(int axis,Context context) {
		int k = 0;
		switch (axis) {
		case 0:
			// A CSS width above zero wins. Otherwise a throwaway Spinner holding only the longest
			// text is measured unconstrained with measure(0, 0). When texts tie in length, the
			// later option is used, because the test is >=.
			int cssWidth = cssTable_.getStyleWidth(Global.screenWidth_);
			if(cssWidth<=0){	
				// 自适应大小
				Spinner sp= new Spinner(context);
				int tempLength = 0;
				ArrayList<String> strOptions_ = new ArrayList<String>();
				for (int i = 0; i < optionsList_.size(); i++) {
					Option option = optionsList_.get(i);
					int textLength = option.optionText_.length();
					if(textLength >=  tempLength){
						tempLength = textLength;
						k = i;
					}
				}
				if(optionsList_.size()>0)
					strOptions_.add(optionsList_.get(k).optionText_);
				ArrayAdapter<String> tAdapter_ = new ArrayAdapter<String>(getPage().context,
						android.R.layout.simple_spinner_item,strOptions_);
				sp.setAdapter(tAdapter_);
				sp.measure(0, 0);
				// Measuring the width also fills height_, and the height axis then keeps that
				// value instead of measuring again when size_ is at most 1.
				size.width_ = sp.getMeasuredWidth();
				size.height_ = sp.getMeasuredHeight();
				tAdapter_.clear();
				
				strOptions_.clear();	
			}
			else{
				//自定义长度
				size.width_ = cssWidth;
			}
			return size.width_;
		case 1:
			//自定义高度
			int tempHeight = cssTable_.getStyleHeight(0);
			if(tempHeight>0 && size_<=1){
				size.height_ = tempHeight;
			}
			else {
				if(size_ <= 1){
					//如果没有css定义高度，则自然适应。				
					if(size.height_<=0){
						Spinner sp= new Spinner(context);
						sp.setAdapter(mAdapter_);
						sp.measure(0, 0);
						size.height_ = sp.getMeasuredHeight();
					}
				}
				else{
					if(isMultiple_){
						size.height_ = Utils.getRealPixel(50) * size_;
					}
					else{
						size.height_ = Utils.getRealPixel(38) * size_;
					}
				}
			}
			return size.height_;
		}
		// Any axis other than 0 and 1 gets zero.
		return 0;
	}
	
	/** 设定Selectted 属性 */
	@Override
	public void setDefaultValue(){
		// The spinner moves only if it exists. In multiple mode, value_ is rebuilt from the
		// defaultSelected_ flags; if none is set, value_ keeps the default option's value from the
		// step above.
		selectedIndex_ = defaultSelectIndex;
		if(defaultSelectIndex< optionsList_.size()){
			value_ = optionsList_.get(selectedIndex_).optionValue_;	
		}
		if(selectView!=null)
			selectView.setSelected(selectedIndex_);		

		// 仅当select 元素中的属性multiple 为true 时，选项才是有效的。
		StringBuffer val_text = new StringBuffer(30);
		if(isMultiple_){
			for (int i = 0; i < optionsList_.size(); i++) {
				Option option = optionsList_.get(i);
				option.optionSelected_=option.defaultSelected_;
				if (option.optionSelected_) {
					val_text.append(option.optionValue_).append(";");
				}
			}
			if (val_text.toString().endsWith(";")) {
				int length = val_text.toString().length() - 1;
				String val = val_text.substring(0, length);
				value_=val;
			}
		}
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(201), value_);		
	}

	/**
	 * form提交，获取提交的值。
	 * 
	 * @param postParams
	 *            通过名称/值的集合来保存所有参加提交的元素的名称/值；
	 */
	@Override
	public void getParagraphPostParams(KeyValueList postParams) {
		// The posted value comes from the value attribute rather than value_, so multiple
		// selections go out as one semicolon-joined string under one name. Nothing is posted when
		// the disabled attribute is true, when the name is empty, or when the option at
		// selectedIndex_ is disabled.
		AttributeSet attr = this.getAttributes();
		
		boolean disabled=attr.getAttribute_Bool(HtmlConst.attrIdToName(222), false);
		 // 当为true时候，该元素是无效的。
		if (!disabled){
			String name = attr.getAttribute_Str(HtmlConst.attrIdToName(200), "");
			String value = attr.getAttribute_Str(HtmlConst.attrIdToName(201), "");
			if (name.length() > 0){
				if(optionsList_ != null && selectedIndex_>=0&&selectedIndex_ < optionsList_.size()){
					Option seloption =optionsList_.get(selectedIndex_);
					if(seloption!=null&&seloption.optionDisabled_){
						return;
					}
				}
				postParams.add(name, value);
			}
		}

	}

	@Override
	public android.view.View getView(Context context) {
		LinearLayout selectView;
		// Only a single-row, single-choice select gets the spinner; multiple mode uses the list
		// even when size_ is 1. Both containers take viewId, while the spinner inside gets its own
		// id in setContent.
		if (size_ <= 1&&!isMultiple_) {
			// 弹出菜单样式
			this.selectView = new SelectLinearLayoutView(context);
			this.selectView.setContent(this,context);
			this.selectView.setId(viewId);
			if (selectedIndex_ >= 0 && selectedIndex_ < optionsList_.size())
				this.selectView.setSelected(selectedIndex_);
			selectView = this.selectView;
		} else {
			list = getListView(context);
			selectLayout = new LinearLayout(context);
			selectLayout.setOrientation(LinearLayout.VERTICAL);
			selectLayout.setBackgroundColor(Color.WHITE);
			selectLayout.addView(list);
			selectLayout.setId(viewId);
			selectView = selectLayout;
		}

		return selectView;
	}

	/**
	 * Rebuilds the list and its adapter from optionsList_. It does nothing in spinner mode,
	 * because selectLayout is then null.
	 */
	public void refreshView() {
		if (selectLayout != null) {
			selectLayout.removeAllViews();
			list = getListView(selectLayout.getContext());
			selectLayout.setOrientation(LinearLayout.VERTICAL);
			selectLayout.setBackgroundColor(Color.WHITE);
			selectLayout.addView(list);
			selectLayout.setId(viewId);
		}
	}

	/** 初始化多选控件的内容 */
	private android.widget.ListView getListView(Context context) {

		TouchedSelectListView list;
		// Up to five visible rows use a plain list; more rows use the platform list style and are
		// marked as a scroll container.
		if (size_ <= 5) {
			list = new TouchedSelectListView(context);
		} else {
			list = new TouchedSelectListView(context, null,
					android.R.attr.listViewStyle);
			list.setScrollContainer(true);
		}
		list
				.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {

					@Override
					public void onScroll(android.widget.AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}

					@Override
					public void onScrollStateChanged(
							android.widget.AbsListView view, int scrollState) {
					}

				});
		int optSize = optionsList_.size();
		// 对初始选项进行处理
		if (!isMultiple_) {
			int k = 0;
			for (int i = optSize - 1; i > 0; i--) {
				Option so = optionsList_.get(i);
				if (!so.optionSelected_)
					continue;
				k++;
				for (int j = 0; j <= optSize - 1; j++) {
					if (j != i) {
						Option so1 = optionsList_.get(j);
						so1.optionSelected_ = false;
					}
				}
				break;
			}
			if (k == 0) {
				if (optionsList_.size() > 0
						&& optionsList_.get(0) != null) {
					optionsList_.get(0).optionSelected_ = true;
				}
			}
		}
		// One row per optionsList_ entry, padding included, so row positions equal option indexes;
		// the row handlers rely on this.
		cbla = new CheckBoxifiedTextListAdapter(context);
		for (int k = 0; k <= optSize - 1; k++) {
			Option sOption = optionsList_.get(k);
			cbla.addItem(new CheckBoxifiedText(sOption));
		}
		list.setAdapter(cbla);
		list.setBackgroundColor(Color.WHITE);
		list.setCacheColorHint(0);
		list.setDivider(new ColorDrawable(Color.BLACK));
		list.setDividerHeight(1);
		// Touch is turned off when all options fit in the visible rows: size_ 3 with 2 options
		// gives a non-touchable list, and size_ 3 with 8 options a touchable one. Above five rows,
		// the list is non-touchable only when there are five options or fewer.
		if (size_ <= 5 && size_ >= optSize || size_ > 5 && optSize <= 5) {
			list.setTouchable(false);
		}
		return list;
	}

	/** 返回选项数组对象 */
	public ArrayList<Option> getOptions(){
		return optionsList_;
	}


	/** 获取禁用(对应 disabled 属性) */
	@Override
	public boolean getDisabled(){
		return isDisabled_;
	}
	
	/** 获取只读(对应 readonly属性) */
	public boolean getReadOnly(){
		return isReadOnly_;
	}

	/** 取得选择框名称名字 */
	@Override
	public String getName(){
		return name_;
	}

	/** 取得选择框类型名字(对应 type 属性) */
	public String getType(){
		return type_;
	}
	
	/** 取得ID */
	@Override
	public String getID(){
		return id_;
	}	

	/** 返回选择框的长度(项的数目) */
	public int getLength(){
		return optionsList_.size();
	}

	/** 是否支持多选(对应multiple属性) */
	public boolean getMultiple(){
		// Reports false for a one-row control even when isMultiple_ is set.
		if(size_<=1)
			return false;
		return isMultiple_;
	}

	/** 返回第一个所选项的选项型号(对应selectedIndex属性) */
	public int getSelectedIndex(){
		return selectedIndex_;
	}

	/** 返回选项的行数 */
	public int getSize(){
		return size_;
	}

	/** 设置是否禁用(对应 disabled 属性) */
	@Override
	public void setDisabled(boolean disabled){
		// A replacement adapter is built only after setContent has stored a context. The spinner
		// is enabled or disabled directly, and preferenceChanged asks for a new layout.
		isDisabled_ = disabled;
		AttributeSet set = getAttributes();
		if(isDisabled_){
			if(selContext_!=null)
				mAdapter_ = new ArrayAdapter<String>(selContext_, R.layout.spinner,strOptions_);
			set.setAttribute(HtmlConst.attrIdToName(222), "true");
		}
		else{
			if(selContext_!=null)
				mAdapter_ = new ArrayAdapter<String>(selContext_
						, android.R.layout.simple_spinner_item,strOptions_);
			set.removeAttribute(HtmlConst.attrIdToName(222));
		}
		if(selectView!=null && selectView.mSpinner_!=null)
			selectView.mSpinner_.setEnabled(!disabled);
		preferenceChanged(null, 0, 0);
	}
	
	/** 设置只读(对应readonly)*/
	public void setReadOnly(boolean readonly){
		// Same pattern as setDisabled: the spinner is enabled only when the control is not
		// read-only.
		isReadOnly_ = readonly;
		AttributeSet set = getAttributes();
		if(isReadOnly_){
			set.setAttribute(HtmlConst.attrIdToName(222), "true");
			if(selContext_!=null)
				mAdapter_ = new ArrayAdapter<String>(selContext_,
						R.layout.spinner,strOptions_);
		}
		else{
			set.setAttribute(HtmlConst.attrIdToName(222), "false");
			if(selContext_!=null)
				mAdapter_ = new ArrayAdapter<String>(selContext_,
						android.R.layout.simple_spinner_item,strOptions_);
		}
		if(selectView!=null && selectView.mSpinner_!=null)
			selectView.mSpinner_.setEnabled(!isReadOnly_);
		preferenceChanged(null, 0, 0);
	}	

	/** 设置控件名字。(对应name属性) */
	public void setName(String name){
		name_ = name;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(200), name_);
	}

	/** 设置控件的唯一ID标识。(对应id属性) */
	public void setID(String id){
		id_ = id;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(228), id_);
	}

	/** 设置控件的有效选项的数目 */
	public void setLength(int length){
		// Removes options from the end down to length, so a length at or above the current count
		// does nothing. Texts leave mAdapter_ by equality, so with duplicate texts the first match
		// is removed. For example, five options and length 2 remove indexes 4, 3 and 2, and a
		// selectedIndex_ of 4 is clamped to 1; an empty list clamps both indexes to 0.
		for (int i = optionsList_.size(); i > length; i--) {
			Option o = optionsList_.remove(i - 1);
			mAdapter_.remove(o.optionText_);
			if (cbla != null) {
				 cbla.removeItem(i-1);
				}
		}
		if (selectedIndex_ >= optionsList_.size())
			selectedIndex_ = Math.max(optionsList_.size() - 1, 0);
		if (defaultSelectIndex >= optionsList_.size())
			defaultSelectIndex = Math.max(optionsList_.size() - 1, 0);
		mAdapter_.notifyDataSetChanged();
		if (cbla != null) {
			cbla.notifyDataSetChanged();
		}
	}

	/** 设置是否允许多选(对应multiple属性) */
	public void setMultiple(boolean multiple){
		// Only the flag and its attribute change. getView chooses between spinner and list only
		// when it builds the view.
		isMultiple_  = multiple;
		AttributeSet set = getAttributes();
		if(isMultiple_){
			set.setAttribute(HtmlConst.attrIdToName(231), "true");
		}
		else{
			set.setAttribute(HtmlConst.attrIdToName(231), "false");
		}
	}

	/** 多选框中勾选对应值的选项 */
	public void setSelectedIndex(int index, boolean isSelect) {
		// The value is joined from the Options' current optionSelected_ flags; isSelect only
		// changes the check on the adapter row, not the Option. When no option is selected, value_
		// and the attribute keep their old content.
		if (index < optionsList_.size()) {
			StringBuffer val_text = new StringBuffer();
			for (int i = 0; i < optionsList_.size(); i++) {
				Option option = optionsList_.get(i);
				if (option.optionSelected_) {
					val_text.append(option.optionValue_).append(";");
			}
		}
			if (val_text.toString().endsWith(";")) {
				int length = val_text.toString().length() - 1;
				String val = val_text.substring(0, length);
				value_=val;
				this.getAttributes().setAttribute(HtmlConst.attrIdToName(201), val);
			}
			if (cbla != null) {
				cbla.setChecked(isSelect, index);
				cbla.notifyDataSetChanged();
			}
		}
	}

	/** 下拉框中选择指定索引位置的选项(对应selectedIndex属性) */
	public void setSelectedIndex(int index){
		// Accepts any index below the option count and makes that option's value the single value.
		// The spinner, if present, is moved and the page's lastLink is cleared.
		if(index < optionsList_.size()){
			selectedIndex_ = index;
			Option option= optionsList_.get(selectedIndex_);
			StringBuffer val_text = new StringBuffer();
			val_text.append(option.optionValue_);
			value_=val_text.toString();
			this.getAttributes().setAttribute(HtmlConst.attrIdToName(201),
					val_text.toString());

			if(selectView!=null && selectView.mSpinner_!=null){
				selectView.mSpinner_.setSelection(selectedIndex_);
				getPage().lastLink = null;
			}
		}
	}

	/** 设置下拉框中显示选项的最大数目(对应size属性) */
	public void setSize(int index){
		// Stores the row count and its attribute; getView and getPreferredSpan read size_ when
		// they are next called.
		size_ = index;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(205), size_ + "");
	}

	/**
	 * 在选取列表中增加一个元素，成功返回true，失败返回false
	 * 
	 * @param option
	 *            要添加的元素
	 * @param index
	 *            添加元素在列表中的位置
	 * @return true或false
	 */
	public boolean add(Option option,int index){
		if(option != null){
			Option joption=option;
			// An index inside the list inserts there; any other index, such as -1 or the current
			// size, appends.
			if(index >=0 && index<=optionsList_.size()-1)
				{
				//如果在 指定的索引之前，就往前移动一位。
				optionsList_.add(index, joption);
				// Keeps defaultSelectIndex on the same option: with the default at 2, inserting at
				// 1 moves it to 3.
				if(index<=defaultSelectIndex){
					defaultSelectIndex++;
				}
				selectedIndex_ = defaultSelectIndex;
				if (isMultiple_) { // 可多选
					if(cbla!=null){
						cbla.addItem(new CheckBoxifiedText(option), index);
						cbla.notifyDataSetChanged();
					}
				}else{
					// For the spinner, strOptions_ is rebuilt from every option. The last option
					// marked selected becomes selectedIndex_; if none is marked, the spinner shows
					// the last option that is default-selected but not currently selected.
					if(size_<=1){
						strOptions_.clear();
						boolean flag = false;
						for(int i = 0,len = optionsList_.size();i<len;i++){
							strOptions_.add(optionsList_.get(i).optionText_);
							if(optionsList_.get(i).optionSelected_){
								selectedIndex_ = i;
								cloneselectedIndex = selectedIndex_;
								flag = true;
							}
							else if (optionsList_.get(i).defaultSelected_) {
								defaultSelectIndex = i;
							}
						}
						if(flag){
							if(selectView!=null && selectView.mSpinner_!=null)
								selectView.mSpinner_.setSelection(cloneselectedIndex);
						}
						else {
							if(selectView!=null && selectView.mSpinner_!=null)
								selectView.mSpinner_.setSelection(defaultSelectIndex);
						}
						if(mAdapter_ != null)
							mAdapter_.notifyDataSetChanged();
					}
					else{
						if(cbla!=null){
							cbla.addItem(new CheckBoxifiedText(option), index);
							cbla.notifyDataSetChanged();
						}
					}
				}
			}else{
				optionsList_.add(joption);
				if (isMultiple_) { // 可多选
					if(cbla!=null){
						cbla.addItem(new CheckBoxifiedText(option));
						cbla.notifyDataSetChanged();
					}
				}else{
					if(size_>1){
						if(cbla!=null){
							cbla.addItem(new CheckBoxifiedText(option));
							cbla.notifyDataSetChanged();
						}
					}else{
						if(mAdapter_!= null){
							mAdapter_.add(option.optionText_); 
							mAdapter_.notifyDataSetChanged();
						}
					}
				}
			}
			// Any non-null option counts as added and clears the page's lastLink; a null option
			// returns false.
			getPage().lastLink = null;
			return true;
		}
		return false;
	}

	/**
	 * 把所给的选项插入到指定选项之前。
	 * @param option 需要插入的选项
	 * @param indexOption 在哪一个选项前插入
	 * @return true：添加成功；
	 *         false：添加失败；
	 */
	public boolean add(Option option,Option indexOption){
		if(option != null){
			Option joption=option;
			Option indexJoption = indexOption;
			// indexOption must be in the list, because indexOf gives -1 otherwise and
			// ArrayList.add then throws IndexOutOfBoundsException. The new option's value becomes
			// the value attribute.
			int index = optionsList_.indexOf(indexJoption);
			optionsList_.add(index,joption);
			// 要更新之后，才能选中所添加的项
			mAdapter_.add(option.optionText_); 
			AttributeSet set = getAttributes();
			set.setAttribute(HtmlConst.attrIdToName(201), joption.optionValue_);
			mAdapter_.notifyDataSetChanged();
			return true;
		}
		return false;
	}
	
	
	/**
	 * 根据索引值将选择列表中的元素删除，成功返回true，失败返回false
	 * 
	 * @param index
	 *            要删除元素在列表中的位置
	 * @return true或false
	 */
	public boolean remove(int index) {
		// After removal, the selection moves to the last option still marked selected, or to 0,
		// and also becomes the default. For example, removing option 1 of three, where option 2
		// was selected, leaves that option selected at index 1. An index outside the list returns
		// false and changes nothing.
		if (index >= 0 && index < optionsList_.size()) {
			Option o = optionsList_.get(index);
			// The text leaves mAdapter_ by equality, so with duplicate texts the first match is
			// removed.
			mAdapter_.remove(o.optionText_);
			mAdapter_.notifyDataSetChanged();
			optionsList_.remove(index);
			if (cbla != null) {
				cbla.removeItem(index);
				cbla.notifyDataSetChanged();
			}
			// When the last option is removed, the indexes and the value attribute are left as
			// they were.
			if (optionsList_.size() != 0) {
				selectedIndex_ = 0;
				for(int i = 0;i<optionsList_.size();i++)
				{
					if(optionsList_.get(i).optionSelected_){
						selectedIndex_ = i;
						cloneselectedIndex = selectedIndex_;
					}
				}
				defaultSelectIndex = selectedIndex_;
				Option os = optionsList_.get(defaultSelectIndex);
				AttributeSet set = getAttributes();
				set.setAttribute(HtmlConst.attrIdToName(201), os.optionValue_);	
				if(selectView!=null && selectView.mSpinner_!=null)
					selectView.mSpinner_.setSelection(defaultSelectIndex);
				getPage().lastLink = null;
			}
			return true;
		} else{
			return false;
		}
	}
	
	@Override
	public boolean setFocus(boolean isfocus) {
		// Always declines focus.
		return false;
	}
	
	public FormView getFormView(){
				// Walks up the parent chain to the first view with tag type 10 or 18, and returns
				// null when there is none.
				View pView = getParent();
				while (pView != null) {
					if (pView.getTagType()==10|| pView.getTagType()==18)
					{
						return (FormView)pView;
					}
					pView = pView.getParent();
				}
		return (FormView)pView;
	}
	
	/** 释放资源 */
	@Override
	public  void release(){
		// After this call optionsList_ and mAdapter_ are null, so no other method of this view may
		// run.
		thisObj = null;
		if (mAdapter_ != null) {
			mAdapter_.clear();
		}
		mAdapter_ = null;
		onchangeFunc_ = null;
		if (optionsList_!= null) {
			optionsList_.clear();
		}
		cbla = null;
		optionsList_ = null;

		selectView = null;
		selectLayout = null;
		list = null;
		super.release();
	}
	/**
	 * Copies the option's fields when it is built. Later changes to the Option reach the row only
	 * where code updates both, as the row handlers do for the checked state.
	 */
	class CheckBoxifiedText implements Comparable<CheckBoxifiedText> {
		/** 选项上的文本信息。 */
		private String mText = "";
		/** 选项的value值。 */
		private String mValue = "";

		/**选项中的连接地址*/
		public String mHref = "";
		/**选项是否为补位的空行*/
		public boolean isF = false;
		/**选项对应的打开方式*/
		public String urlType;
		/**选项时候识别为是submit或者reset*/
		public boolean mIsSubmit;
		/**选项中的配置的跳转打开方式*/
		public String mTarget;
		
		/** 选项是否可用的状态。 */
		private boolean itemDisable = false;
		// being checked or not.
		private boolean mChecked;
		
		public boolean isItemDisable() {
			return itemDisable;
		}

		private final boolean isnull;

		public CheckBoxifiedText(Option option) {
			mText = option.optionText_;
			mValue = option.optionValue_;
			mChecked = option.optionSelected_;
			isnull = option.isNull;
			mHref = option.optionOnClick_;
			urlType = option.optionUrlType_;
			mTarget = option.optionTarget_;
			mIsSubmit = option.isSubmit_;
			isF = option.isPaint_;
			itemDisable = option.optionDisabled_;
		}

		public void setChecked(boolean value) {
			mChecked = value;
		}

		public boolean getChecked() {
			return mChecked;
		}

		public String getText() {
			return mText;
		}

		public void setText(String text) {
			mText = text;
		}

		/**
		 * Orders rows by text, and throws IllegalArgumentException when this row's text is null.
		 */
		public int compareTo(CheckBoxifiedText other) {
			if (mText != null)
				return mText.compareTo(other.getText());
			else
				throw new IllegalArgumentException();
		}

		public String getValue() {
			return mValue;
		}

		public boolean isnull() {
			return isnull;
		}

	}

	/*
	 * 执行带控件类型多选的列表
	 */
	class CheckBoxifiedTextListAdapter extends BaseAdapter {

		private final Context mContext;
		/**
		 * The row handlers use a row's position as an index into optionsList_, so items must be
		 * added and removed in step with it.
		 */
		private List<CheckBoxifiedText> mItems = new ArrayList<CheckBoxifiedText>();

		public CheckBoxifiedTextListAdapter(Context context) {
			mContext = context;
		}

		public void addItem(CheckBoxifiedText it) {
			mItems.add(it);
		}

		public void addItem(CheckBoxifiedText it, int index) {
			mItems.add(index, it);
		}

		public void removeItem(int index) {
			mItems.remove(index);
		}

		/**
		 * Replaces the backing list with the given list itself, without copying it.
		 */
		public void setListItems(List<CheckBoxifiedText> lit) {
			mItems = lit;
		}

		public int getCount() {
			return mItems.size();
		}

		public Object getItem(int position) {
			return mItems.get(position);
		}

		public void setChecked(boolean value, int position) {
			mItems.get(position).setChecked(value);
		}

		/**
		 * Changes only the rows' flags, not the Options, and invalidates the data set so the list
		 * redraws.
		 */
		public void selectAll(boolean isSelect) {
			Iterator it = mItems.iterator();
			while (it.hasNext()) {
				CheckBoxifiedText cboxtxt = (CheckBoxifiedText) it.next();
				cboxtxt.setChecked(isSelect);
			}
			notifyDataSetInvalidated();
		}

		public void deselectAll() {
			Iterator it = mItems.iterator();
			while (it.hasNext()) {
				CheckBoxifiedText cboxtxt = (CheckBoxifiedText) it.next();
				cboxtxt.setChecked(false);
			}
			notifyDataSetInvalidated();
		}

		public boolean areAllItemsSelectable() {
			return false;
		}

		public long getItemId(int position) {
			return position;
		}

		public android.view.View getView(final int position,
				android.view.View convertView, android.view.ViewGroup parent) {
			// A new view is built on every call and convertView is never reused. Padding rows
			// become an empty TextView getRealPixel(34) high; other rows become check boxes in
			// multiple mode and text rows otherwise.
			android.view.View view = null;
			if (mItems.get(position).isF) {
				TextView mRadioSelect = new TextView(mContext);
				mRadioSelect.setHeight(Utils.getRealPixel(34));
				view = mRadioSelect;
			} else if (isMultiple_) {
				final CheckBox mCheckBox = new CheckBox(mContext);
				mCheckBox.setChecked(mItems.get(position).getChecked());
				// A row is enabled only when the whole control is neither disabled nor read-only
				// and the option itself is not disabled; disabled rows are drawn gray.
				if (!isDisabled_ && !isReadOnly_) {
					mCheckBox.setEnabled(!mItems.get(position).isItemDisable());
				}
				else {
					mCheckBox.setEnabled(false);
				}
				mCheckBox.setText(mItems.get(position).getText());
				if(mCheckBox.isEnabled())
					mCheckBox.setTextColor(Color.BLACK);
				else 
					mCheckBox.setTextColor(Color.GRAY);
				mCheckBox
						.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(android.view.View v) {
							}
						});
				// Recomputes the value attribute from the rows each time a check box row is
				// rendered.
				setNewValue(mItems);
				mCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// Every toggle of a check box is a change, so no previous text is
								// passed and setListItemClickListener always considers onchange.
								String oldText = null;
								if (isChecked){
									mCheckBox.setBackgroundColor(Color.rgb(255,
											110, 2));
								}
								else{
									mCheckBox.setBackgroundColor(Color.WHITE);
								}
								// Keeps the row and the Option at the same position in step, then
								// rewrites the value and runs the row's link and onchange
								// handling.
								CheckBoxifiedText cbt = mItems.get(position);
								cbt.setChecked(isChecked);
								optionsList_.get(position).optionSelected_=isChecked;
								notifyDataSetChanged();
								setNewValue(mItems);
								setListItemClickListener(cbt,oldText, mContext);
							}
						});

				view = mCheckBox;
			} else {
				TextView mRadioSelect = new TextView(mContext);
				if (!isDisabled_ && !isReadOnly_) {
					mRadioSelect.setEnabled(!mItems.get(position).isItemDisable());
				}
				else {
					mRadioSelect.setEnabled(false);
				}
				mRadioSelect.setText(mItems.get(position).getText());
				mRadioSelect.setTextSize(16);
				mRadioSelect.setGravity(Gravity.CENTER_VERTICAL);
				mRadioSelect.setPadding(10, 0, 0, 0);
				
				if(mRadioSelect.isEnabled())
					mRadioSelect.setTextColor(Color.BLACK);
				else 
					mRadioSelect.setTextColor(Color.GRAY);
				mRadioSelect.setHeight(Utils.getRealPixel(38));
				if (mItems.get(position).isF) {
					mRadioSelect.setClickable(false);
					mRadioSelect.setSelected(false);
				} else {
					mRadioSelect.setClickable(true);
					mRadioSelect.setSelected(mItems.get(position).getChecked());
					if (!isDisabled_) {
						if (mItems.get(position).getChecked()) {
							mRadioSelect.setBackgroundColor(Color
									.rgb(255, 110, 2));
						} else {
							mRadioSelect.setBackgroundColor(Color.WHITE);
						}
					}
					mRadioSelect
							.setOnClickListener(new android.view.View.OnClickListener() {
								public void onClick(android.view.View v) {
									// The text of the previously selected row;
									// setListItemClickListener skips onchange when the tapped
									// row's text equals it.
									String oldText = mItems.get(selectedIndex_).mText;
									selectedIndex_ = position;
									for (CheckBoxifiedText cbt : mItems) {
										cbt.setChecked(false);
									}

									// Single choice: every row and every Option is cleared before
									// the tapped one is marked, and the value attribute becomes
									// that option's value alone.
									for (int i = 0; i < optionsList_.size(); i++) {
										(optionsList_.get(i)).optionSelected_ = false;
									}

									CheckBoxifiedText cbt = mItems
											.get(position);
									cbt.setChecked(true);
									optionsList_.get(selectedIndex_).optionSelected_ = true;
									notifyDataSetChanged();
									StringBuffer checkvalue = new StringBuffer();

									AttributeSet set = getAttributes();
									set.setAttribute(
													HtmlConst.attrIdToName(201),
													checkvalue.append(
															cbt.getValue())
															.toString());
									setListItemClickListener(cbt, oldText,mContext);
								}
							});
				}
				view = mRadioSelect;
			}
			return view;
		}

		// 根据各项的勾选状态更新 value 属性
		private void setNewValue(List<CheckBoxifiedText> list) {
			// Joins the checked rows' values with semicolons and drops the last semicolon: checked
			// values x and z give x;z, and nothing checked gives an empty value.
			StringBuffer checkvalue = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				CheckBoxifiedText cbt = list.get(i);
				if (cbt.mChecked) {
					checkvalue.append(cbt.getValue()).append(";");
				}
			}

			if (checkvalue.toString().endsWith(";")) {
				checkvalue.deleteCharAt(checkvalue.length() - 1);
			}

			value_ = checkvalue.toString();
			AttributeSet set = getAttributes();
			set.setAttribute(HtmlConst.attrIdToName(201), value_);
		}

		private void setListItemClickListener(CheckBoxifiedText cbt, String oldText,Context cx) {
			if (cbt != null) {
				HtmlPage page = getPage();
				// A non-blank row link is opened first, built from getUrlPath then checkUrl, and
				// prefixed with the row's urlType and a colon when isCorrectUrlType accepts it.
				// The context must be an Activity, since it is cast for handleLinkOpen.
				if (cbt.mHref.trim().length() > 0) {
					String tHref = cbt.mHref;
					tHref = getUrlPath(tHref.trim());
					tHref = checkUrl(tHref);
					if(isCorrectUrlType(cbt.urlType)){
						tHref = cbt.urlType + ":" + tHref;
					}
					AttributeLink link=Utils.linkHref(cbt.mTarget, tHref);
					if(link!=null){
						page.lastLink=null;
						page.handleLinkOpen(link,SelectView.this,false,(Activity)cx);
					}
				}
				// The same text as before means no change, so onchange is skipped; a null oldText
				// never matches, so every check box toggle goes on.
				if((cbt.getText().toString().equals(oldText)))
				{
					return;
				}
				// An onchange attribute string takes priority and is opened as a link with
				// target_. Only when it is absent is onchangeFunc_ called, with thisObj and no
				// arguments.
				if (onchange_ != null && onchange_.length() > 0) {
					String changeUrl = getUrlPath(onchange_) ;
					AttributeLink link=Utils.linkHref(target_,changeUrl);
					if(link!=null){
						page.lastLink=null;
						page.handleLinkOpen(link,SelectView.this,false,(Activity)cx);
					}
					
					
				} else if (onchangeFunc_ != null) {
					
					onchangeFunc_.call(page.js_.getContext(), page.js_.glob_,
							thisObj, new Object[0]);
				}
			}
		}
	}
	
	/**
	 * Lets this list scroll inside the page's ScrollView (R.id.scrollView) by registering as that
	 * ScrollView's touch listener for the length of a gesture.
	 */
	public class TouchedSelectListView extends android.widget.ListView implements android.view.View.OnTouchListener {
		private boolean touchable = true;

		public TouchedSelectListView(Context context) {
			super(context);
		}

		public TouchedSelectListView(Context context, android.util.AttributeSet attrs,
				int defStyle) {
			super(context, attrs, defStyle);
		}

		public boolean onTouch(android.view.View v, MotionEvent event) {
			if (v instanceof android.widget.ScrollView) {
				if (!isTouchable()) {
					return false;
				}
				// Forwards the ScrollView's event in this list's coordinates: x minus the list's
				// left edge, and y plus the ScrollView's scroll offset minus the list's top. When
				// the list is not touchable, it returns false so the ScrollView handles the touch
				// itself.
				dispatchTouchEvent(MotionEvent.obtain(event.getDownTime(), event
						.getEventTime(), event.getAction(),
						event.getX() - this.getLeft(), event.getY()
								+ v.getScrollY() - this.getTop(), event
								.getMetaState()));
			}
			return true;
		}
		
		boolean simulate = false;
		float oldy = 0;
		
		public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				oldy = ev.getY();
				android.widget.ScrollView sv = (android.widget.ScrollView) (((Activity)this.getContext()))
						.findViewById(R.id.scrollView);
				if (sv != null) {
					// The list takes over the ScrollView's touches only when size_ is at least 1
					// and smaller than the option count, that is, when there are more options than
					// visible rows.
					if (!(size_ < 1 || size_ >= optionsList_.size())) {
						sv.setOnTouchListener(this);
					}else {
						sv.setOnTouchListener(null);
					}
				}
				break;
			// An up event, and a cancel on a non-touchable list, remove the ScrollView listener
			// again.
			case MotionEvent.ACTION_UP:
				clear();
				break;
			case MotionEvent.ACTION_CANCEL:
				// While the list is touchable and simulate is false, a cancel is swallowed: it
				// returns true without reaching the ListView and leaves the ScrollView listener in
				// place.
				if (this.isTouchable()) {
					if(simulate){
						clear();
						simulate = false;
						break;
					}
					return true;
				}else{
					clear();
				}
				break;
			default:
				break;
			}
			return super.dispatchTouchEvent(ev);
		}
		
		private void clear(){
			android.widget.ScrollView sv2 = (android.widget.ScrollView) (((Activity)this.getContext()))
			.findViewById(R.id.scrollView);
			if(sv2!=null){
				sv2.setOnTouchListener(null);
			}
			oldy = 0;
		}

	public boolean isTouchable() {
		return touchable;
	}

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}


	}
/**
 * Holds the spinner for single-row mode and replaces its platform dropdown with the dialog below.
 */
private class SelectLinearLayoutView extends LinearLayout {
	 public Spinner mSpinner_;

	public SelectLinearLayoutView(Context context) {
		super(context);

		mSpinner_ = new Spinner(context) {
			// Always reports the click as handled; with no options, no dialog opens.
			public boolean performClick() {
				int count = optionsList_.size();
				if (count != 0) {
					String[] stroptions = new String[count];
					for (int i = 0; i < count; i++) {
						stroptions[i] = optionsList_.get(i).optionText_;
					}
					selectViewDialog(context);
					return true;
				}
				return true;
			}
		};

	}

	// 数据选择相应函数。
	private void selectViewDialog(final Context context) {
		Dialog dialog;
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

		DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
			/** whichButton 记录选中的是第几个 */
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Log.i("cilck option  i=" + whichButton);
				// A negative choice is treated as the first option.
				if (whichButton < 0)
					whichButton = 0;
					cloneselectedIndex = whichButton;
					int temInt = selectedIndex_;
					selectedIndex_ = cloneselectedIndex;
					mSpinner_.setSelection(selectedIndex_);
					// Pulls defaultSelectIndex back to the last option when options have been
					// removed.
					if(defaultSelectIndex>=optionsList_.size())
						defaultSelectIndex = optionsList_.size()-1;
	 				Option so;
					so = optionsList_.get(defaultSelectIndex);
					// If the default option is both selected and disabled, the spinner snaps back
					// to it, and picking a disabled option also restores the default. Only an
					// enabled pick updates the value, becomes the sole selected option, follows
					// its own link and, when it differs from the previous index, fires onchange.
					if(so.optionSelected_==true&&so.optionDisabled_){
						mSpinner_.setSelection(defaultSelectIndex);
					}else{
					// 将其它的选项设置为“非选中状态”。
					so = optionsList_.get(selectedIndex_);
					if(so.optionDisabled_){
						mSpinner_.setSelection(defaultSelectIndex);
						selectedIndex_ = defaultSelectIndex;
					}else{
						AttributeSet set = getAttributes();
						set.setAttribute(HtmlConst.attrIdToName(201),
								so.optionValue_);
						so.optionSelected_ = true;
						for (int k = 0; k < optionsList_.size(); k++) {
							Option dso = optionsList_.get(k);
							if (dso != so) {
								dso.optionSelected_ = false;
							}
						}
						HtmlPage page = getPage();
						if (page == null)
							return;
						if (so.optionOnClick_.trim().length() > 0) {
							String tHref = so.optionOnClick_;
							tHref = getUrlPath(tHref.trim());
							tHref = checkUrl(tHref);
							if(isCorrectUrlType(so.optionUrlType_)){
								tHref = so.optionUrlType_+":" +tHref;
							}
							AttributeLink link=Utils.linkHref(so.optionTarget_, tHref);
							if(link!=null){
								page.lastLink=null;
								page.handleLinkOpen(link,SelectView.this,false,(Activity)context);
							}
						}							
						// Compares with the index from before the click, so choosing the same
						// option again fires no onchange.
						if(whichButton != temInt) {
							if (onchange_ != null && onchange_.length() > 0) {
								String changeUrl = getUrlPath(onchange_);
								AttributeLink link=Utils.linkHref(target_,changeUrl);
								if(link!=null){
									page.lastLink=null;
									page.handleLinkOpen(link,SelectView.this,false,(Activity)context);
								}
							} else if (onchangeFunc_ != null) {
								onchangeFunc_.call(page.js_.getContext(), page.js_.glob_, thisObj,
											new Object[0]);
							}
						}
					}
				}
				dialog.cancel();
			}

		};
		// The dialog lists every optionsList_ entry through OptionBaseAdapter, with the current
		// selectedIndex_ checked.
		dialog = alertDialog
				.setTitle(R.string.pleaseSelect)
				.setSingleChoiceItems(
						new OptionBaseAdapter(context, optionsList_),
						selectedIndex_, ocl).create();
		dialog.show();
	}
	
	
	public void setContent(SelectView ctrl, final Context context){
		// Stores the context that setDisabled and setReadOnly later use. The spinner id is offset
		// from viewId so it differs from its container's. The layout uses size as measured by
		// getPreferredSpan; while size is still -1 by -1, both values equal
		// LinearLayout.LayoutParams.MATCH_PARENT.
		selContext_ = context;
		mSpinner_.setAdapter(mAdapter_);
		mSpinner_.setPrompt(context.getText(R.string.pleaseSelect));
		mSpinner_.setId(viewId+100001);

		mSpinner_.setEnabled(!isDisabled_ && !isReadOnly_);
		if(!isDisabled_ && !isReadOnly_)
 			mSpinner_.setBackgroundResource(R.drawable.button_dropdown_click);
		else
			mSpinner_.setBackgroundResource(R.drawable.button_dropdown_disable);
		
		mSpinner_.setFocusable(true);
		
		mSpinner_.setLayoutParams(new LinearLayout.LayoutParams(size.width_,size.height_));
		
		this.addView(mSpinner_);
	}
	
	
	public void setSelected(int index){
		if(index<optionsList_.size() && index >= 0){
			// A selected, disabled option shows the default option instead. An unselected disabled
			// option leaves the spinner unchanged, and out-of-range indexes are ignored.
			if(optionsList_.get(index).optionDisabled_ && optionsList_.get(index).optionSelected_){
				mSpinner_.setSelection(defaultSelectIndex);
			}else{
				if(!optionsList_.get(index).optionDisabled_)
					mSpinner_.setSelection(index);
			}
		}
	}

}

}
