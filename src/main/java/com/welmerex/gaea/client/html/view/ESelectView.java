/*
 * Renders an HTML select element as an Android widget: a text field that shows the chosen option's
 * text, sitting beside a spinner that opens a single-choice dialog when tapped. Options are read
 * from the element's child elements once the view is attached to its parent. They are kept in
 * optionsList_ and also copied as plain strings into an adapter. selectedIndex_ holds the
 * committed choice, and cloneselectedIndex holds the choice still pending in an open dialog.
 * Confirming the dialog copies the pending choice across, writes the option's value into attribute
 * 201 (which getParagraphPostParams posts), and may open the option's link before firing the
 * onchange link or script function.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.Selection;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.welmerex.gaea.client.R;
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
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

public class ESelectView extends View {
	private ArrayAdapter<String> mAdapter_;
	public ArrayList<Option> optionsList_;
	public ScriptableObject thisObj;
	public Function onchangeFunc_;
	public String onchange_;
	private int eselectColor;
	private String prompt_;
	private int promptcolor_;
	/**
	 * Pending choice while the dialog is open; it is copied into selectedIndex_ only when the
	 * positive button is pressed.
	 */
	private int cloneselectedIndex = 0;
	private SelectView_ view = null;
	
	/**
	 * Index of the option that was selected when the options were first loaded; invalid or
	 * disabled choices fall back to it.
	 */
	private int defaultSelectIndex;
	
	/**
	 * Committed selection index; it stays 0 when no option is flagged selected.
	 */
	private int selectedIndex_=0;
	
		
	public ESelectView(Element elem) {
		super(elem);
		isFocus_=false;
		defaultSelectIndex=0;
		optionsList_=new ArrayList<Option>(0);
		// -1 marks both dimensions as not yet measured; getPreferredSpan measures the height only
		// while it is still not positive.
		size= new Size(-1,-1);
		setPropertiesFromAttributes();
		
	}
	private void setPropertiesFromAttributes() {
		
		AttributeSet set = getAttributes();
		
		name_=set.getAttribute_Str(HtmlConst.attrIdToName(200),"select");
		
		isDisabled_ = set.getAttribute_Bool(HtmlConst.attrIdToName(222),false);
		isReadOnly_ = set.getAttribute_Bool(HtmlConst.attrIdToName(215),false);
		onchange_ = set.getAttribute_Str(HtmlConst.attrIdToName(220), "");	
		eselectColor = cssTable_.getFontColor(Color.BLACK);
		prompt_ = set.getAttribute_Str(HtmlConst.attrIdToName(397), "");
		promptcolor_ = set.getAttribute_Color(HtmlConst.attrIdToName(398), Color.BLACK);
	}
	/**
	 * Builds the option list from the element's children and sets up the adapter, so it must run
	 * before getView, which binds that adapter.
	 */
	public void setParent(View parent) {
		super.setParent(parent);
		//with the element linking, get strOptions_
		Element e = pElement_;
		int n = e.getElementCount();
		if (n > 0) {
			
			ArrayList<String> strOptions_ = new ArrayList<String>();

			for (int i = 0; i < n; i++)
			{
				Option optext = new Option();
				Element opElement = e.getElement(i);
				optext.optionValue_ = opElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(201), "");
				optext.optionSelected_ = opElement.attributes.getAttribute_Bool(HtmlConst.attrIdToName(232),false);
				optext.optionUrlType_ = opElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(361), "");
				// The option's first child element supplies the display text through its attribute
				// 201; if there is no child, optionText_ is left as Option sets it.
				Element testElement = opElement.getElement(0);	
				if(testElement != null)
				{
					optext.optionText_ = testElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(201), "");
				}
				
				optext.optionDisabled_ = opElement.attributes.getAttribute_Bool(HtmlConst.attrIdToName(222),false);
				optext.optionOnClick_ = opElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(219), "");
				optext.optionTarget_ =opElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(234), "_blank");
				optionsList_.add(optext);
				strOptions_.add(optext.optionText_);
				// If several options are flagged selected, each later one overwrites the earlier,
				// so the last flagged option wins; the reverse scan below settles on the same
				// index.
				if(optext.optionSelected_)
				{
					selectedIndex_ = i;
					cloneselectedIndex = selectedIndex_;
				}	
				
			}
			int size = strOptions_.size();
			
			if(size>0)
			{
				if(selectedIndex_==-1)
				{
					selectedIndex_=0;
					cloneselectedIndex = 0;
				}
				
			}
			for(int i=optionsList_.size()-1;i>=0;i--)
			{
				Option selOption=optionsList_.get(i);
				if(selOption.optionSelected_)
				{
					selectedIndex_=i;
					break;
				}
			}
			

			
			// Disabled or read-only selects use the app's own spinner layout, while editable ones
			// use the platform's simple item layout.
			if(isDisabled_||isReadOnly_)
			{
				mAdapter_ = new ArrayAdapter<String>(
						getPage().context,
						R.layout.spinner,
						strOptions_);
			}else
			{
				mAdapter_ = new ArrayAdapter<String>(getPage().context,
						android.R.layout.simple_spinner_item, strOptions_);
			}
					
			mAdapter_
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			AttributeSet set = getAttributes();
			// With no option flagged, this is option 0; its value becomes defaultValue_, which
			// setDefaultValue restores later.
			Option seloption =optionsList_.get(selectedIndex_); 
			
			if(seloption !=null)
			{
				defaultSelectIndex=selectedIndex_;
				AttributeSet sets =getAttributes();
				defaultValue_ = seloption.optionValue_;
				sets.setAttribute(HtmlConst.attrIdToName(201), defaultValue_);
				
			}
			set.setAttribute(HtmlConst.attrIdToName(201), seloption.optionValue_);
			
		}
		
	}
	/**
	 * Axis 0 is width and axis 1 is height; any other axis returns 0.
	 */
	public int getPreferredSpan(int axis, Context context) {
		switch (axis) {
		case 0:
			
			int cssWidth = cssTable_.getStyleWidth(Global.screenWidth_);
						
			// With no CSS width, a throwaway spinner holding only the longest option text (by
			// character count) is measured. For example, with "A", "Longer" and "Mid", k ends at 1
			// and "Longer" is measured.
			if (cssWidth <= 0)
			{				
				Spinner	sp = new Spinner(context);

				ArrayList<String> strOptions_ = new ArrayList<String>();
				int tempLength=0;
				int k=0;
				for(int i=0;i<optionsList_.size();i++)
				{
					Option option=optionsList_.get(i);
					int textLength=option.optionText_.length();
					if(textLength>tempLength)
					{
						tempLength=textLength;
						k=i;
					}
					
				}
				if(optionsList_.size()>0)
				{
					strOptions_.add(optionsList_.get(k).optionText_);
				}

				ArrayAdapter<String> tAdapter_ = new ArrayAdapter<String>(
						getPage().context,
						android.R.layout.simple_spinner_item, strOptions_);
			sp.setAdapter(tAdapter_);

			// Measuring with spec 0 means UNSPECIFIED, so the spinner reports its natural size.
			sp.measure(0, 0);
			size.width_ = sp.getMeasuredWidth();

	
			// The height from the same measurement is cached too, so a later axis-1 call can reuse
			// it without measuring again.
			size.height_=sp.getMeasuredHeight();
			
			
			tAdapter_.clear();
			strOptions_.clear();
				
				
			}else
			{
				size.width_ = cssWidth;
				
			}
			return size.width_;
		case 1:
			
			// A positive CSS height wins; otherwise a height that was measured earlier is kept as
			// it is.
			int cssHeight = cssTable_.getStyleHeight(0);

			if (cssHeight > 0)
				size.height_ = cssHeight;
			else if (size.height_ <= 0) {
				Spinner sp = new Spinner(context);
				sp.setAdapter(mAdapter_);

				sp.measure(0, 0);

				size.height_ = sp.getMeasuredHeight();
			}

			return size.height_;
		}
		return 0;
	}
	
	/**
	 * Reads the disabled flag, name and value from attributes rather than fields, so setDisabled,
	 * setName and the dialog take effect through the attributes they write; an empty name posts
	 * nothing.
	 */
	public void getParagraphPostParams(KeyValueList postParams) {
		AttributeSet attr = getAttributes();

		boolean disabled = attr.getAttribute_Bool(HtmlConst.attrIdToName(222), false);
		if (!disabled) {
			String name = attr.getAttribute_Str(HtmlConst.attrIdToName(200), "");
			String value = attr.getAttribute_Str(HtmlConst.attrIdToName(201), "");

			if (name.length() > 0) {
				postParams.add(name, value);
			}

		}
	}
	/**
	 * Each call builds a new widget and replaces the stored view, which the setters below then
	 * update.
	 */
	public android.view.View getView(Context context) {
		view = new SelectView_(context);
		view.setContent(this, context);
		view.setId(viewId);
		if(selectedIndex_ >= 0 && selectedIndex_ < optionsList_.size()){
			view.setSelected(selectedIndex_);
		}
		return view;
	}

	private class SelectView_ extends RelativeLayout {
		private Spinner mSpinner_;
		public EditText mEditor_;

		public SelectView_(Context context) {
			super(context);
			mEditor_ = new EditText(context);
			// Overriding performClick stops the spinner from opening its own dropdown; a tap shows
			// the custom dialog instead, or does nothing when there are no options.
			mSpinner_ = new Spinner(context) {
				public boolean performClick() {
					mEditor_.requestFocusFromTouch();
					int count = optionsList_.size();

					if (count == 0)
						return true;

					final String[] stroptions = new String[count];

					for (int i = 0; i < count; i++)
						stroptions[i] = optionsList_.get(i).optionText_;

					eselectViewDialog(context);

					return true;
				}

			};
		}
		private void eselectViewDialog(Context context) {
			// Resetting the pending choice to the committed one means that cancelling, or pressing
			// OK without tapping an item, leaves the selection unchanged.
			cloneselectedIndex = selectedIndex_;
			new AlertDialog.Builder(context)
			.setTitle(context.getText(R.string.pleaseSelect))
			
			.setSingleChoiceItems(
					new OptionBaseAdapter(context, optionsList_),
					selectedIndex_, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
							// A negative position from the list is clamped to 0.
							int i = whichButton <0?0:whichButton;
							cloneselectedIndex = i;
						}
					}
			)
				
				.setPositiveButton(
						context.getText(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							
							selectedIndex_=cloneselectedIndex;
							// Clamps the fallback index into range before it is used to read an
							// option.
							if(defaultSelectIndex>=optionsList_.size())
							{
								defaultSelectIndex=optionsList_.size()-1;
							}
							Option so=optionsList_.get(defaultSelectIndex);
								
							// If the fallback option is both pre-selected and disabled, the
							// spinner snaps back to it, and the attribute and editor text are left
							// as they were.
							if(so.optionSelected_&&so.optionDisabled_)
							{
								mSpinner_.setSelection(defaultSelectIndex);
								
							}else
							{
								Option so1=optionsList_.get(selectedIndex_);
								// Only an enabled choice is applied: its value goes into attribute
								// 201, its text goes into the editor, and the cursor moves to the
								// end of that text.
								if(!so1.optionDisabled_)
								{
									AttributeSet set = getAttributes();
									set.setAttribute(HtmlConst.attrIdToName(201), so1.optionValue_);
											
									mEditor_.setText(so1.optionText_);
									Editable etext = mEditor_.getText();
									int posit = etext.length();
									Selection.setSelection(etext, posit);
									mEditor_.requestFocus();
									mSpinner_.setFocusable(true);
									HtmlPage page = getPage();
									// Without a page, returning here also skips the onchange
									// handling below.
									if(page == null){
										return;
									}
									// The option's onclick text is resolved as a URL and, when its
									// URL type passes isCorrectUrlType, prefixed with that type
									// and a colon before the page opens it.
									if(so1.optionOnClick_.trim().length() > 0)
									{
										String tHref = so1.optionOnClick_;
					
										tHref = getUrlPath(tHref.trim());
										tHref = checkUrl(tHref);
										
										if(isCorrectUrlType(so1.optionUrlType_)){							
											tHref = so1.optionUrlType_ + ":" + tHref;						
										}
										
										AttributeLink link = Utils.linkHref(so1.optionTarget_, tHref);
										if(link != null){
											page.handleLinkOpen(link, ESelectView.this, false, (Activity) context);
										}
									
									}
								}else
								{
									// A disabled choice reverts both the spinner and the committed
									// index to the fallback option.
									Option so2 = optionsList_.get(defaultSelectIndex);
									
									mSpinner_.setSelection(defaultSelectIndex);
									selectedIndex_=defaultSelectIndex;
									mEditor_.setText(so2.optionText_);
									Editable etext = mEditor_.getText();
									int posit = etext.length();
									Selection.setSelection(etext, posit);

								}
							}
							HtmlPage page = getPage();
							// An onchange attribute string takes precedence over a script
							// function. Either one fires on every OK press, even when the
							// selection did not change.
							if(onchange_ != null && onchange_.length() > 0)
							{
								String changeUrl = getUrlPath(onchange_);
								AttributeLink link = new AttributeLink(changeUrl, (short) 1);

								if(link != null){
									page.handleLinkOpen(link, null, false, (Activity) context);
								}
							}else if(onchangeFunc_ != null)
							{
								// Calls the script function with thisObj as its receiver and no
								// arguments.
								onchangeFunc_.call(page.js_.getContext(),page.js_.glob_,
										thisObj, new Object[]{});
				
							}
							
		
							
						}
					}

					

			)
			.setNegativeButton(
					context.getText(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							//do nothing
						}
					}
					)
				
				.create().show();
		}

		

		public void setContent(ESelectView ctrl, Context context) {	
			mEditor_.setSingleLine();
			mEditor_.setTextSize(16.0f);			
			// Disabled or read-only selects leave the editor empty; it is also not added to the
			// layout further down.
			if (!ctrl.isDisabled_ && !ctrl.isReadOnly_)
			{
				mEditor_.setText(setText());
			}	
			mSpinner_.setAdapter(mAdapter_);		
			mEditor_.setTextColor(eselectColor);
			mSpinner_.setPrompt(context.getText(R.string.pleaseSelect));
			mSpinner_.setEnabled(!ctrl.isDisabled_ && !ctrl.isReadOnly_);	
			mEditor_.setEnabled(!ctrl.isDisabled_ && !ctrl.isReadOnly_);	
			if(!ctrl.isDisabled_ && !ctrl.isReadOnly_)
				mSpinner_.setBackgroundResource(R.drawable.button_dropdown_click);
			else
				mSpinner_.setBackgroundResource(R.drawable.button_dropdown_disable);	
			if(prompt_.length() > 0)
			{
				mEditor_.setHint(prompt_);
				if(promptcolor_ != 0)
					mEditor_.setHintTextColor(promptcolor_);
			}
			mSpinner_.setFocusable(false);
			
			// Width reserved for the spinner's arrow area; a specific phone model at 240 pixels
			// and 320-pixel screens use fixed values instead.
			int spinnerwidth = Utils.getAnScreenWidthNum(42);
			int reEditHeight = 0;
			if(Global.screenWidth_==240&&Global.getGlobal().phoneModel_.toLowerCase().equals("c8500"))
			{
				spinnerwidth=23;
				reEditHeight = 4;
			}else if(Global.screenWidth_==320)
			{
				spinnerwidth = 40;
			}
			// The spinner fills the whole measured box, aligned right, and the editor is laid over
			// its left part.
			LayoutParams lp = new LayoutParams(size.width_,
					size.height_);

		
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
			addView(mSpinner_, lp);
			
			if (!ctrl.isDisabled_ && !ctrl.isReadOnly_) {
				// For example, a width of 200 with spinnerwidth 40 gives an editor 160 wide;
				// Math.abs keeps the width non-negative when the box is narrower than the arrow
				// area.
				LayoutParams lpp = new LayoutParams(Math.abs(size.width_
						- spinnerwidth), size.height_ - reEditHeight);	
				mEditor_.setWidth(Math.abs(size.width_ - spinnerwidth));
				mEditor_.setHeight(size.height_ - reEditHeight);	
				if(Global.screenWidth_==240)
				{
					lpp.setMargins(-1, reEditHeight, 0, 0);
				}
				addView(mEditor_, lpp);
			}
			 

		}
		
		/**
		 * Returns the text at selectedIndex_ if any option is flagged selected, otherwise the
		 * first option's text, or an empty string when there are no options.
		 */
		public String setText(){
			boolean hasSelected = false;
			String selectItemText = "";
			for (int i = 0; i < optionsList_.size(); i++) {
				Option option = optionsList_.get(i);
				if (option.optionSelected_) {
					hasSelected = true;
					selectItemText = optionsList_.get(selectedIndex_).optionText_;
				}
			}
			if(!hasSelected && optionsList_.size()>0){
				selectItemText = optionsList_.get(0).optionText_;
			}
			
			return selectItemText;
		}
		
		/**
		 * A disabled option that is also pre-selected makes the spinner show the fallback option;
		 * a disabled option that is not pre-selected is ignored.
		 */
		public void setSelected(int index){
			if(index <= optionsList_.size() && index >= 0){
				if(optionsList_.get(index).optionDisabled_&&optionsList_.get(index).optionSelected_)
				{
					mSpinner_.setSelection(defaultSelectIndex);
				}else if(!optionsList_.get(index).optionDisabled_){
					mSpinner_.setSelection(index);
				}
							
			}
			
		}
	}
	
	/**
	 * Restores the committed index and attribute 201 to the values captured in setParent, and
	 * refreshes the editor text if the widget exists.
	 */
	public void setDefaultValue()
	{
		selectedIndex_ = defaultSelectIndex;
		if (view !=null && view.mEditor_ !=null)
		{
			view.mEditor_.setText(view.setText());						
		}

		AttributeSet set = getAttributes();
		
		set.setAttribute(HtmlConst.attrIdToName(201), defaultValue_);
	}
	
	/**
	 * Drops the script object, the function, the adapter contents and the widget before the base
	 * release.
	 */
	public void release() {
		thisObj=null;
		if(mAdapter_ != null){
			mAdapter_.clear();
		}
		mAdapter_=null;
		optionsList_.clear();
		optionsList_=null;
		onchangeFunc_=null;
		view = null;
		super.release();

	}	
	
	public ArrayList<Option> getOptions() {
		
		return optionsList_;
	}

	

	public String getName() {
		return name_;
	}

	

	public String getID() {
		return id_;
	}

	

	public int getLength() {
		
		return optionsList_.size();
	}

	
	/**
	 * This is the committed index; a choice still pending in an open dialog is not reflected.
	 */
	public int getSelectedIndex() {
		
		return selectedIndex_;
	}

	/**
	 * 控件不可用
	 * 
	 * @param disabled
	 *            如果这个参数为TRUE，那么控件不可用 如果这个参数为FALSE，那么控件可用
	 */
	public void setDisabled(boolean disabled) {
		// The flag is stored as the string "true" or "false", so getParagraphPostParams sees the
		// change.
		isDisabled_ = disabled;
		AttributeSet set = getAttributes();
		if(isDisabled_){
			set.setAttribute(HtmlConst.attrIdToName(222), "true");
		}else{
			set.setAttribute(HtmlConst.attrIdToName(222), "false");
		}
		// Assumes getView has already built the widget.
		view.mSpinner_.setEnabled(!disabled);
		preferenceChanged(null, 0, 0);
	}
    /**
     * 设置控件readOnly
     * @param readonly
     */
    public void setReadOnly(boolean readonly){
           // Mirrors setDisabled for read-only: it updates the field, the attribute and the
           // spinner's enabled state, then calls preferenceChanged.
           isReadOnly_ = readonly;
           AttributeSet set = getAttributes();
           if(isReadOnly_){
                  set.setAttribute(HtmlConst.attrIdToName(215), "true");
           }else{
                  set.setAttribute(HtmlConst.attrIdToName(215), "false");
           }
           view.mSpinner_.setEnabled(!isReadOnly_);
           preferenceChanged(null, 0, 0);
    }
	/**
	 * 对name_属性赋值
	 * 
	 */
	public void setName(String name) {
		name_ = name;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(200), name_);
	}

	/**
	 * 对id_属性赋值
	 * 
	 */
	public void setID(String id) {
		id_ = id;
		
		AttributeSet set = getAttributes();
		// The id goes into attribute 228, which is separate from the name attribute used for
		// posting.
		set.setAttribute(HtmlConst.attrIdToName(228), id_);
	}

	

	/**
	 * 使用该属性确定某个列表项目成为选中状态。
	 */
	public void setSelectedIndex(int index) {
		// Only the upper bound is checked. This updates the index and attribute 201 but does not
		// touch the spinner or editor on screen.
		if(index < optionsList_.size()){
			
			selectedIndex_ = index;
			Option option = optionsList_.get(selectedIndex_);
			AttributeSet set = getAttributes();
		    set.setAttribute(HtmlConst.attrIdToName(201), option.optionValue_);
		}
	}

	/**
	 * 添加一个选项
	 * 
	 * @param option
	 *            需要添加的选项
	 * @param index
	 *            选项插入的位置
	 * @return true:添加成功; false:添加失败
	 */
	public boolean add(Option option, int index) {

		Option joption;

		if ((option != null)) {
			joption = option;

			// An index of -1 appends; any other index is passed straight to ArrayList.add, which
			// throws if it is out of range.
			if (index == -1) // add last
			{
				optionsList_.add(joption);
			} else // selected position
			{
				optionsList_.add(index, joption);
			}

			// The adapter string is always appended at the end, and attribute 201 takes the new
			// option's value even though selectedIndex_ does not change.
			mAdapter_.add(option.optionText_);
			AttributeSet set = getAttributes();
			set.setAttribute(HtmlConst.attrIdToName(201), joption.optionValue_);
			mAdapter_.notifyDataSetChanged();
			
			return true;
		}

		return false;
	}
	
	public String getPrompt(){
		return prompt_;
	}
	
	/**
	 * 此方法用设置提示信息，此提示信息显示在文本框上。
	 * */
	public void setPrompt(String prompt){
		prompt_ = prompt;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(397), prompt_);
		
		if(view != null && view.mEditor_ != null){
			view.mEditor_.setHint(prompt_);
		}
		// Setting the prompt also clears the page's lastLink.
		getPage().lastLink = null;

	}
	
	public String getPromptColor(){
		// Masks off the alpha byte and formats six hex digits; for example, 0xFF336699 becomes
		// "#336699".
		return String.format("#%06x", promptcolor_ & 0xffffff);
	}
	
	/**
	 * 此方法用设置提示信息显示的颜色
	 * */
	public void setPromptColor(String promptcolor){
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(398), promptcolor);
		// The raw string is stored in the attribute, while parsing falls back to the current
		// colour if the string cannot be read.
		promptcolor_ = CSSUtil.parseColor(promptcolor, promptcolor_, true);
		if(view != null && view.mEditor_ != null){
			view.mEditor_.setHintTextColor(promptcolor_);
		}
	}
	
	
}
