/*
 * Turns an input element into an Android EditText, optionally between two clickable icons in a
 * horizontal row. The constructor copies attributes into fields, getPreferredSpan measures the
 * field, and getView builds the widget, wires its listeners and registers editable fields with the
 * page. Setters update field, attribute and, once a view exists, the widget, so they work before
 * getView and after release. Icon links and onchange all go through openLink, and posting reads
 * the attributes rather than the widget.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welmerex.gaea.client.R;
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
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

/**
 * Single-line text field (input type="text" or "password"). Every edit is mirrored into value_
 * and the value attribute, which posting reads. Optional left and right icons (licon, ricon)
 * open their own links (liconhref/licontarget, riconhref/ricontarget); onchange opens its link
 * when the field loses focus with a changed text. prompt/promptcolor give the hint, maxlength
 * limits the text and hideborder drops the field frame.
 */
public class InputTextView extends View {
	/**
	 * Null until getView and again after release; every setter checks it before touching the
	 * widget.
	 */
	private EditText view_;
	public String onchange_;
	public String target_;

	/**
	 * The value attribute as first read; setDefaultValue restores it and setDefaultValue(String)
	 * replaces it.
	 */
	private String defaultvalue_;
	/**
	 * Text at the moment focus was gained, compared on focus loss to decide whether onchange
	 * fires.
	 */
	private String preValue_ = "";
	/**
	 * Negative (default -1) means no length limit; 0 or more installs a LengthFilter of that many
	 * characters.
	 */
	private int maxLength_;
	private String prompt_;
	private int promptcolor_;
	private boolean hideborder_;
	private String licon_;
	private String ricon_;
	private String liconHref_;
	private String liconTarget_;
	private String riconHref_;
	private String riconTarget_;

	public InputTextView(Element pElem) {
		super(pElem);
		// Both spans stay -1 until getPreferredSpan measures them; getView reads the height for
		// the icon size.
		size = new Size(-1, -1);
		setPropertiesFromAttributes();
	}

	private void setPropertiesFromAttributes() {
		AttributeSet set = getAttributes();
		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(228), "");
		name_ = set.getAttribute_Str(HtmlConst.attrIdToName(200), "");
		value_ = set.getAttribute_Str(HtmlConst.attrIdToName(201), "");
		defaultvalue_ = value_;
		type_ = set.getAttribute_Str(HtmlConst.attrIdToName(204), "text").toLowerCase();
		isReadOnly_ = set.getAttribute_Bool(HtmlConst.attrIdToName(215), false);
		isDisabled_ = set.getAttribute_Bool(HtmlConst.attrIdToName(222), false);
		onchange_ = set.getAttribute_Str(HtmlConst.attrIdToName(220), "");
		target_ = set.getAttribute_Str(HtmlConst.attrIdToName(234), "_blank");
		prompt_ = set.getAttribute_Str(HtmlConst.attrIdToName(397), "");
		promptcolor_ = set.getAttribute_Color(HtmlConst.attrIdToName(398), 0);
		maxLength_ = set.getAttribute_Int("maxlength", -1);
		hideborder_ = set.getAttribute_Bool("hideborder", false);
		licon_ = set.getAttribute_Str("licon", "");
		ricon_ = set.getAttribute_Str("ricon", "");
		liconHref_ = set.getAttribute_Str("liconhref", "");
		liconTarget_ = set.getAttribute_Str(HtmlConst.attrIdToName(395), "_blank");
		riconHref_ = set.getAttribute_Str("riconhref", "");
		riconTarget_ = set.getAttribute_Str(HtmlConst.attrIdToName(283), "_blank");
	}

	@Override
	public int getPreferredSpan(int axis, Context c) {
		switch (axis) {
		case 0: {
			int w = cssTable_.getStyleWidth(Global.screenWidth_);
			// A CSS width, resolved against the screen width, wins; otherwise one less than the
			// screen width is used, e.g. 719 on a 720-wide screen.
			size.width_ = (w > 0) ? w : Global.screenWidth_ - 1;
			viewWidth_ = size.width_;
			return size.width_;
		}
		case 1: {
			int h = cssTable_.getStyleHeight(0);
			if (h > 0) {
				size.height_ = h;
			} else {
				// With no CSS height, a throwaway single-line EditText with the same font size,
				// weight and style is measured; measure(0, 0) passes unspecified specs, so it
				// reports its natural height.
				EditText ed = new EditText(c);
				ed.setSingleLine(true);
				ed.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
				CSSTable.getTextViewByFontWightAndFontStyle(cssTable_.getFontWeight(0),
						cssTable_.getFontStyle(), ed);
				ed.measure(0, 0);
				size.height_ = ed.getMeasuredHeight();
			}
			viewHeight_ = size.height_;
			return size.height_;
		}
		}
		return 0;
	}

	@Override
	public android.view.View getView(final Context context) {
		view_ = new EditText(context);
		view_.setSingleLine(true);
		if ("password".equals(type_)) {
			view_.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// A maxLength of 0 is accepted and lets the field hold no text at all.
		if (maxLength_ >= 0) {
			view_.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength_) });
		}
		view_.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
		CSSTable.getTextViewByFontWightAndFontStyle(cssTable_.getFontWeight(0),
				cssTable_.getFontStyle(), view_);
		view_.setTextColor(cssTable_.getFontColor(Color.BLACK));
		view_.setText(value_);
		view_.setSelection(view_.getText().length());
		if (prompt_.length() > 0) {
			view_.setHint(prompt_);
			if (promptcolor_ != 0) {
				view_.setHintTextColor(promptcolor_);
			}
		}
		// With hideborder the CSS background replaces the frame drawable even when it is 0, which
		// gives a transparent background; otherwise a value of -1 or 0 keeps the default EditText
		// frame.
		int bgcolor = cssTable_.getBackgroundColor(0);
		if (hideborder_) {
			view_.setBackgroundColor(bgcolor);
		} else if (bgcolor != -1 && bgcolor != 0) {
			view_.setBackgroundColor(bgcolor);
		}
		// Read-only and disabled look the same here: the disabled frame unless the border is
		// hidden, no focus by touch, no soft keyboard through TYPE_NULL, and dark gray text.
		if (isReadOnly_ || isDisabled_) {
			if (!hideborder_) {
				view_.setBackgroundResource(R.drawable.edit_dis);
			}
			view_.setFocusableInTouchMode(false);
			view_.setInputType(InputType.TYPE_NULL);
			view_.setTextColor(Color.DKGRAY);
		}
		view_.setEnabled(!isReadOnly_ && !isDisabled_);

		// On touch-down of an editable field, focusability is turned back on before the EditText
		// sees the event; returning false lets the EditText still handle the touch as usual.
		view_.setOnTouchListener(new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(android.view.View v, MotionEvent event) {
				if (!isDisabled_ && !isReadOnly_ && event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setFocusable(true);
					v.setFocusableInTouchMode(true);
				}
				return false;
			}
		});
		view_.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(android.view.View v, boolean hasFocus) {
				// Example: focus is gained with "ab", "c" is typed and focus leaves; "abc" differs
				// from "ab", so onchange opens with target_. Leaving without a change opens
				// nothing.
				String text = ((EditText) v).getText().toString();
				if (hasFocus) {
					isFocus_ = true;
					preValue_ = text;
				} else {
					isFocus_ = false;
					if (onchange_ != null && onchange_.trim().length() > 0 && !preValue_.equals(text)) {
						openLink(onchange_, target_, context);
					}
				}
			}
		});
		view_.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every change, including the setText done by setValue, is copied into value_ and
				// the value attribute, which posting reads.
				value_ = s.toString();
				getAttributes().setAttribute(HtmlConst.attrIdToName(201), value_);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		HtmlPage page = getPage();
		// Only fields editable when the view is built are registered; later setDisabled or
		// setReadOnly calls do not change page.editViewList_.
		if (page != null && !isDisabled_ && !isReadOnly_) {
			page.editViewList_.add(view_);
		}

		if (licon_.length() == 0 && ricon_.length() == 0) {
			view_.setId(viewId);
			return view_;
		}

		// With icons the field sits between them in a row that carries the view id.
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setId(viewId);
		// Icons are squares as tall as the measured field; if the height was never measured (-1),
		// they wrap their drawable.
		int iconSize = size.height_ > 0 ? size.height_ : LinearLayout.LayoutParams.WRAP_CONTENT;
		if (licon_.length() > 0) {
			row.addView(makeIcon(context, licon_, true), new LinearLayout.LayoutParams(iconSize, iconSize));
		}
		// Width 0 with weight 1 gives the field all the width left between the icons.
		row.addView(view_, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		if (ricon_.length() > 0) {
			row.addView(makeIcon(context, ricon_, false), new LinearLayout.LayoutParams(iconSize, iconSize));
		}
		return row;
	}

	/**
	 * Icon paths starting with "sys" (any case, after trimming) go through Utils.getUrlImgPath,
	 * others through getUrlPath. When no drawable loads, the ImageView stays empty but clickable.
	 * Clicks are ignored while disabled, but a read-only field still opens icon links, and href
	 * and target are read at click time.
	 */
	private ImageView makeIcon(final Context context, String icon, final boolean left) {
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		String path = icon.trim().toLowerCase().startsWith("sys") ? Utils.getUrlImgPath(icon)
				: getUrlPath(icon);
		Drawable d = FileUtil.getDrawable(path, context);
		if (d != null) {
			image.setImageDrawable(d);
		}
		image.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				if (isDisabled_) {
					return;
				}
				if (left) {
					openLink(liconHref_, liconTarget_, context);
				} else {
					openLink(riconHref_, riconTarget_, context);
				}
			}
		});
		return image;
	}

	/**
	 * A blank href does nothing; popContextmenu returning true consumes the link; without a page,
	 * or when Utils.linkHref gives null, nothing opens. The Context is cast to Activity, so
	 * getView must be given an Activity.
	 */
	private void openLink(String href, String target, Context context) {
		if (href == null || href.trim().length() == 0) {
			return;
		}
		if (popContextmenu(href, context)) {
			return;
		}
		HtmlPage page = getPage();
		if (page != null) {
			AttributeLink link = Utils.linkHref(target, getUrlPath(href.trim()));
			if (link != null) {
				page.handleLinkOpen(link, this, false, (Activity) context);
			}
		}
	}

	@Override
	public void getParagraphPostParams(KeyValueList postParams) {
		// Disabled fields are left out of the post; read-only ones are still posted.
		if (isDisabled_) {
			return;
		}
		AttributeSet attr = getAttributes();
		String name = attr.getAttribute_Str(HtmlConst.attrIdToName(200), "");
		String value = attr.getAttribute_Str(HtmlConst.attrIdToName(201), "");
		if (name.trim().length() > 0) {
			postParams.add(name, value);
		}
	}

	@Override
	public String getInputtype() {
		return type_;
	}

	public String getType() {
		return type_;
	}

	@Override
	public String getValue() {
		return value_;
	}

	public void setValue(String value) {
		// Null becomes the empty string. Setting the text fires the TextWatcher, which writes the
		// same value into value_ and the attribute again, and then the cursor moves to the end.
		value_ = (value == null) ? "" : value;
		getAttributes().setAttribute(HtmlConst.attrIdToName(201), value_);
		if (view_ != null) {
			view_.setText(value_);
			view_.setSelection(view_.getText().length());
		}
	}

	public String getDefaultValue() {
		return defaultvalue_;
	}

	/**
	 * Puts the field back to its default value (form reset).
	 */
	@Override
	public void setDefaultValue() {
		setValue(defaultvalue_);
	}

	/**
	 * Sets the default value and, as TextAreaView does, resets the field to it.
	 */
	public void setDefaultValue(String defaultValue) {
		// Null becomes the empty string before the reset.
		defaultvalue_ = (defaultValue == null) ? "" : defaultValue;
		setDefaultValue();
	}

	public int getMaxLength() {
		return maxLength_;
	}

	public void setMaxLength(int maxLength) {
		// The attribute keeps the number even when negative, e.g. "-1". The whole filter array is
		// replaced, and a negative value leaves it empty.
		maxLength_ = maxLength;
		getAttributes().setAttribute("maxlength", String.valueOf(maxLength));
		if (view_ != null) {
			view_.setFilters(maxLength >= 0 ? new InputFilter[] { new InputFilter.LengthFilter(maxLength) }
					: new InputFilter[0]);
		}
	}

	@Override
	public void setDisabled(boolean disabled) {
		// Writes the flag through setFlagAttribute so posting and later attribute reads see it,
		// then restyles the view.
		isDisabled_ = disabled;
		setFlagAttribute(222, disabled);
		updateEnabled();
	}

	public boolean getReadOnly() {
		return isReadOnly_;
	}

	public void setReadOnly(boolean readOnly) {
		isReadOnly_ = readOnly;
		setFlagAttribute(215, readOnly);
		updateEnabled();
	}

	/**
	 * Flag attributes count as set whatever their value (AttributeSet.getAttribute_Bool), so a
	 * cleared flag is removed rather than written as "false".
	 */
	private void setFlagAttribute(int attrId, boolean on) {
		AttributeSet set = getAttributes();
		if (on) {
			set.setAttribute(HtmlConst.attrIdToName(attrId), "true");
		} else {
			set.removeAttribute(HtmlConst.attrIdToName(attrId));
		}
	}

	/**
	 * Re-applies every state-dependent setting from isDisabled_ and isReadOnly_ to an existing
	 * view; without a view only the fields have changed.
	 */
	private void updateEnabled() {
		if (view_ != null) {
			boolean enabled = !isDisabled_ && !isReadOnly_;
			view_.setEnabled(enabled);
			view_.setFocusable(enabled);
			view_.setFocusableInTouchMode(enabled);
			if (enabled) {
				// Editable again: password fields get their password input type back, all others
				// plain text, and the text colour returns to the CSS colour.
				view_.setInputType("password".equals(type_)
						? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
						: InputType.TYPE_CLASS_TEXT);
				view_.setTextColor(cssTable_.getFontColor(Color.BLACK));
			} else {
				// Password fields keep their input type when locked; other types get TYPE_NULL.
				if (!"password".equals(type_))
					view_.setInputType(InputType.TYPE_NULL);
				view_.setTextColor(Color.DKGRAY);
			}
			if (!hideborder_) {
				int bgcolor = cssTable_.getBackgroundColor(0);
				if (!enabled) {
					// Locked fields get the disabled frame; editable ones get the CSS background
					// when it is neither -1 nor 0, else the normal frame drawable.
					view_.setBackgroundResource(R.drawable.edit_dis);
				} else if (bgcolor != -1 && bgcolor != 0) {
					view_.setBackgroundColor(bgcolor);
				} else {
					view_.setBackgroundResource(R.drawable.edit);
				}
			}
		}
	}

	public String getPrompt() {
		return prompt_;
	}

	public void setPrompt(String prompt) {
		prompt_ = (prompt == null) ? "" : prompt;
		getAttributes().setAttribute(HtmlConst.attrIdToName(397), prompt_);
		if (view_ != null) {
			view_.setHint(prompt_);
		}
	}

	public String getPromptColor() {
		// Only the low 24 bits are kept, so alpha is dropped: 0xFF336699 gives "#336699", and 0
		// (no colour set) gives "#000000".
		return String.format("#%06x", 0xffffff & promptcolor_);
	}

	public void setPromptColor(String promptColor) {
		// The attribute keeps the string as given; the field takes the parsed colour, with the
		// current colour passed as the fallback.
		getAttributes().setAttribute(HtmlConst.attrIdToName(398), promptColor);
		promptcolor_ = CSSUtil.parseColor(promptColor, promptcolor_, true);
		if (view_ != null) {
			view_.setHintTextColor(promptcolor_);
		}
	}

	public boolean getHideborder() {
		return hideborder_;
	}

	public void setHideborder(boolean hideborder) {
		hideborder_ = hideborder;
		AttributeSet set = getAttributes();
		if (hideborder) {
			set.setAttribute("hideborder", "true");
		} else {
			set.removeAttribute("hideborder");
		}
		if (view_ != null) {
			if (hideborder) {
				// Hiding the border clears the background to transparent, not to the CSS
				// background that getView would use.
				view_.setBackgroundColor(0);
			} else {
				// Showing it again picks the frame drawable by state and ignores any CSS
				// background.
				view_.setBackgroundResource((isDisabled_ || isReadOnly_) ? R.drawable.edit_dis : R.drawable.edit);
			}
		}
	}

	public String getLicon() {
		return licon_;
	}

	public String getRicon() {
		return ricon_;
	}

	public String getLiconHref() {
		return liconHref_;
	}

	public void setLiconHref(String href) {
		liconHref_ = (href == null) ? "" : href;
		getAttributes().setAttribute("liconhref", liconHref_);
	}

	public String getLiconTarget() {
		return liconTarget_;
	}

	public void setLiconTarget(String target) {
		liconTarget_ = (target == null) ? "_blank" : target;
		getAttributes().setAttribute(HtmlConst.attrIdToName(395), liconTarget_);
	}

	public String getRiconHref() {
		return riconHref_;
	}

	public void setRiconHref(String href) {
		riconHref_ = (href == null) ? "" : href;
		getAttributes().setAttribute("riconhref", riconHref_);
	}

	public String getRiconTarget() {
		return riconTarget_;
	}

	public void setRiconTarget(String target) {
		riconTarget_ = (target == null) ? "_blank" : target;
		getAttributes().setAttribute(HtmlConst.attrIdToName(283), riconTarget_);
	}

	@Override
	public boolean setFocus(boolean isFocus) {
		// A disabled field refuses focus and returns false; a read-only one can still take focus.
		if (view_ == null || isDisabled_) {
			return false;
		}
		if (isFocus) {
			view_.setFocusable(true);
			view_.setFocusableInTouchMode(true);
			return view_.requestFocus();
		}
		view_.clearFocus();
		return true;
	}

	public void select() {
		if (view_ != null) {
			view_.selectAll();
		}
	}

	@Override
	public void release() {
		// Drops the widget reference first, so setters called after release only update fields and
		// attributes.
		view_ = null;
		super.release();
	}
}
