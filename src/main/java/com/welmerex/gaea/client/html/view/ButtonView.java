/*
 * Turns a button element into an Android Button and runs its actions. The constructor copies the
 * attributes into fields, and each setter writes its change back into the AttributeSet so the two
 * stay in step. getPreferredSpan measures the text with the shared ViewMeasure.button when CSS
 * gives no size. getView builds and styles the real widget and attaches the listeners. A click
 * opens the onclick link through HtmlPage.handleLinkOpen, then submits or resets the nearest form
 * ancestor for submit and reset types. A long click uses this element's onlongclick, or else the
 * nearest DivView ancestor's. The view field is only usable between getView and release.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.ViewMeasure;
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
import com.welmerex.gaea.client.util.Utils;

/**
 * Button支持的属性
 * <p/>
 * name:该属性指定了此Button组件的名字用于UI刷新操作 value:该属性指定了此Button组件的文本内容 disabled:该属性指定了此Button组件是否可用
 * readonly:该属性指定了此Button组件是否为只读属性 onclick:该属性指定了Button组件的鼠标单击事件
 * target:该属性指定了onclick方法触发跳转时候，跳转的方式
 */
public class ButtonView extends View {
    private String onclick_;
    public String target_;
    public String longtarget_;
    private boolean isReadOnly_;
    private int fontcolor;
    private String onlongclick_;
    private Button view = null;

    public ButtonView(Element elem) {
        super(elem);
        // Starting at -1 marks the size as unmeasured. The height branch of getPreferredSpan
        // measures only while size.height_ is still not positive.
        size = new Size(-1, -1);
        setPropertiesFromAttributes();
    }

    private void setPropertiesFromAttributes() {
        AttributeSet set = getAttributes();
        if (set != null) {
            value_ = set.getAttribute_Str(HtmlConst.attrIdToName(201),
                    "");
            type_ = set.getAttribute_Str(HtmlConst.attrIdToName(204), "");
            onclick_ = set.getAttribute_Str(
                    HtmlConst.attrIdToName(219), "");
            target_ = set.getAttribute_Str(HtmlConst.attrIdToName(234),
                    "_blank");
            onlongclick_ = set
                    .getAttribute_Str(HtmlConst.attrIdToName(542), "");
            id_ = set.getAttribute_Str(HtmlConst.attrIdToName(228), "");
            name_ = set.getAttribute_Str(HtmlConst.attrIdToName(200), "");
            defaultValue_ = value_;

            isDisabled_ = set.getAttribute_Bool(
                    HtmlConst.attrIdToName(222), false);
            // Readonly is read only for submit buttons, so every other type keeps isReadOnly_
            // false.
            if (type_.equals("submit")) {
                isReadOnly_ = set.getAttribute_Bool(
                        HtmlConst.attrIdToName(215), false);
            }
            this.longtarget_ = set.getAttribute_Str(HtmlConst.attrIdToName(543), "");
        }
        checkBindKey();
    }

    @Override
    public int getPreferredSpan(int axis, Context context) {
        int _width = 0, _height = 0;
        switch (axis) {
            case 0:
                _width = cssTable_.getStyleWidth(Global.screenWidth_);
                if (_width > 0) {
                    size.width_ = _width;
                    break;
                } else {
                    // The measuring Button is shared, so its text, text size and font are set
                    // again from this element before every measurement. The width spec allows at
                    // most the screen width and the height spec is unconstrained.
                    Button bt = ViewMeasure.button;
                    bt.setText(value_);
                    bt.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
                    int fw = cssTable_.getFontWeight(0);
                    int fs = cssTable_.getFontStyle();
                    CSSTable.getTextViewByFontWightAndFontStyle(fw, fs, bt);
                    bt.measure(Global.screenWidth_ + android.view.View.MeasureSpec.AT_MOST,
                            0);
                    size.width_ = bt.getMeasuredWidth();
                    // The height from this same measurement is kept, so a later axis 1 call with
                    // no CSS height returns it without measuring again.
                    size.height_ = bt.getMeasuredHeight();
                }
                _width = size.width_;
                return _width;
            case 1:
                _height = cssTable_.getStyleHeight(0);
                if (_height > 0) {
                    size.height_ = _height;
                } else {
                    // For example, if the axis 0 call already stored a height of 48, this branch
                    // is skipped and 48 is returned.
                    if (size.height_ <= 0) {
                        Button bt = ViewMeasure.button;
                        bt.setText(value_);
                        bt.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
                        int fw = cssTable_.getFontWeight(0);
                        int fs = cssTable_.getFontStyle();
                        CSSTable.getTextViewByFontWightAndFontStyle(fw, fs, bt);
                        bt.measure(Global.screenWidth_ + android.view.View.MeasureSpec.AT_MOST,
                                0);
                        size.height_ = bt.getMeasuredHeight();
                    }
                }
                _height = size.height_;
                return _height;
        }
        // Any axis other than 0 or 1 returns 0.
        return _width;
    }

    @Override
    public boolean setFocus(boolean isFocus) {
        // True asks for focus directly, and false asks for focus in the FOCUS_RIGHT direction.
        // Both need getView to have created the widget.
        return isFocus ? view.requestFocus() : view.requestFocus(android.view.View.FOCUS_RIGHT);
    }

    @Override
    public void getParagraphPostParams(KeyValueList postParams) {
        // Only a submit button contributes, and only when its disabled attribute is false and its
        // name is not blank. The disabled state is read from the attribute set, not from
        // isDisabled_. For example, name "ok" with value "Send" adds ok=Send, while a name of
        // spaces adds nothing.
        if (type_.equals("submit")) {
            AttributeSet attr = getAttributes();
            boolean disabled = attr.getAttribute_Bool(
                    HtmlConst.attrIdToName(222), false);
            if (!disabled) {
                String name = attr.getAttribute_Str(
                        HtmlConst.attrIdToName(200), "");
                String value = attr.getAttribute_Str(
                        HtmlConst.attrIdToName(201), "");
                if (name.trim().length() > 0) {
                    postParams.add(name, value);
                }
            }
        }
    }

    @Override
    public void refreshUI() {
        if (!isDisabled_ && type_.equals("submit") && !isReadOnly_) {
            // Passing the current color as the default keeps the existing text color when CSS sets
            // none.
            fontcolor = cssTable_.getFontColor(fontcolor);
            int fw = cssTable_.getFontWeight(0);
            int fs = cssTable_.getFontStyle();
            if (view != null) {
                view.setTextColor(fontcolor);
                view.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
                CSSTable.getTextViewByFontWightAndFontStyle(fw, fs, view);
            }
        }
    }

    @Override
    public android.view.View getView(android.content.Context context) {
        // Text is black unless CSS gives a color. The color is kept in fontcolor for refreshUI.
        fontcolor = cssTable_.getFontColor(Color.BLACK);
        view = new Button(context);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setText(value_);
        view.setId(viewId);
        view.setEnabled(!isDisabled_);
        if (!isDisabled_) {
            view.setTextColor(fontcolor);
            // An enabled submit button is clickable only when not readonly. A readonly one gets
            // the disabled background and gray text. Other enabled types keep the Button defaults.
            if (type_.equals("submit")) {
                if (!isReadOnly_) {
                    view.setClickable(true);
                    view.setFocusable(true);
                } else {
                    view.setClickable(false);
                    view.setFocusable(false);
                    view.setBackgroundResource(R.drawable.button_normal_disable);
                    view.setTextColor(Color.GRAY);
                }
            }
        } else {
            view.setTextColor(Color.GRAY);
            view.setClickable(false);// 按钮不可点击
            view.setFocusable(false);
        }
        view.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
        int fw = cssTable_.getFontWeight(0);
        int fs = cssTable_.getFontStyle();
        CSSTable.getTextViewByFontWightAndFontStyle(fw, fs, view);
        view.setOnClickListener(onClickListener);
        view.setOnLongClickListener(onLongClickListener);
        return view;
    }

    public String getType() {
        return type_;
    }

    @Override
    public String getValue() {
        return value_;
    }

    /**
     * The new value goes to the field, the attribute and the widget if it exists. Layout is redone
     * only when the length changes: "OK" to "No" does not trigger it, but "OK" to "Cancel" calls
     * preferenceChanged.
     */
    public void setValue(String value) {
        String tempValue;
        AttributeSet set;
        tempValue = value_;
        value_ = value;
        set = getAttributes();
        set.setAttribute(HtmlConst.attrIdToName(201), value_);
        if (view != null) {
            view.setText(value_);
        }
        if (value.length() != tempValue.length()) {
            preferenceChanged(null, 0, 0);
        }
    }

    /**
     * Performs a click in code when the button is neither disabled nor readonly. Unlike the click
     * listener, it reads the target again from the attributes with "" as the default, instead of
     * using target_, which defaults to "_blank". It then walks up the parents and stops at the
     * first one whose tag type is 10 or 18.
     */
    public void imitateClick() {
        if (isDisabled_ == false && isReadOnly_ == false) {
            HtmlPage page = getPage();
            AttributeSet set = getAttributes();
            if (onclick_ != null && !"".equals(onclick_.trim())) {
                String onclick = getUrlPath(onclick_);
                String target = set.getAttribute_Str(
                        HtmlConst.attrIdToName(234), "");
                AttributeLink link = Utils.linkHref(target, onclick);
                if (link != null) {
                    page.handleLinkOpen(link, this, false,
                            (Activity) (page.context));
                }
            }
            if (type_.equals("submit") || type_.equals("reset")) {
                View pView = pParentView_;
                for (; pView != null; pView = pView.getParent()) {
                    if (pView.getTagType() == 10
                            || pView.getTagType() == 18) {
                        FormView fView = (FormView) pView;
                        if (type_.equalsIgnoreCase("submit")) {
                            fView.submit();// 提交当前页面
                            break;
                        } else if (type_.equalsIgnoreCase("reset")) {
                            fView.reset();
                            break;
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean getDisabled() {
        return isDisabled_;
    }

    public boolean getReadOnly() {
        return isReadOnly_;
    }

    @Override
    public void setDisabled(boolean disabled) {
        // Setting disabled stores "true" and clearing it removes the attribute.
        // getParagraphPostParams reads that attribute, so it follows this change.
        isDisabled_ = disabled;
        AttributeSet set = getAttributes();
        if (isDisabled_ == true) {
            set.setAttribute(HtmlConst.attrIdToName(222), "true");
        } else {
            set.removeAttribute(HtmlConst.attrIdToName(222));
        }
        if (view != null) {
            view.setEnabled(!disabled);
        }
    }

    public void setReadOnly(boolean readonly) {
        // Unlike setDisabled, both states are written explicitly as "true" or "false".
        isReadOnly_ = readonly;
        AttributeSet set = getAttributes();
        if (isReadOnly_ == true) {
            set.setAttribute(HtmlConst.attrIdToName(215), "true");
        } else {
            set.setAttribute(HtmlConst.attrIdToName(215), "false");
        }
        if (view != null) {
            view.setEnabled(!isReadOnly_);
        }
    }

    public String getOnclick() {
        return onclick_;
    }

    public void setOnclick(String onclick) {
        onclick_ = onclick;
        AttributeSet set = getAttributes();
        set.setAttribute(HtmlConst.attrIdToName(219), onclick_);
    }

    @Override
    public String getID() {
        return id_;
    }

    public void setID(String id) {
        id_ = id;
        AttributeSet set = getAttributes();
        set.setAttribute(HtmlConst.attrIdToName(228), id_);
    }

    @Override
    public String getName() {
        return name_;
    }

    public void setName(String name) {
        name_ = name;
        AttributeSet set = getAttributes();
        set.setAttribute(HtmlConst.attrIdToName(200), name_);
    }

    @Override
    public void setDefaultValue() {
        // Restores the value captured when the attributes were first read, and clears the focus
        // flag.
        value_ = defaultValue_;
        AttributeSet set = getAttributes();
        isFocus_ = false;
        set.setAttribute(HtmlConst.attrIdToName(201), value_);
    }

    /**
     * The onclick link, if there is one, opens first. A submit or reset type then walks up the
     * parent chain. At tag type 10 the ancestor is treated as a FormView: submit collects its post
     * params, and reset resets it. At tag type 18 it is treated as a PushView, which collects
     * params and submits, or resets, before returning. If no such ancestor exists, nothing more
     * happens.
     */
    android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {
        public void onClick(android.view.View v) {
            HtmlPage page = getPage();
            if (page != null) {
                if (onclick_ != null && !"".equals(onclick_.trim())) {
                    String onclick = getUrlPath(onclick_);
                    AttributeLink link=Utils.linkHref(target_, onclick);
                    if(link!=null){
                        // 如果有onclick属性就按照onclick方式打开
                        page.handleLinkOpen(link, ButtonView.this, false,
                                (Activity) (v.getContext()));
                    }
                }
                if (type_.equals("submit") || type_.equals("reset")) {
                    KeyValueList data_ = null;
                    View pView = pParentView_;
                    for (; pView != null; pView = pView.getParent()) {
                        if (pView.getTagType() == 10) {
                            FormView fView = (FormView) pView;
                            if (type_.equalsIgnoreCase("submit")) {
                                data_ = fView.getPostParams();
                                break;
                            } else if (type_.equalsIgnoreCase("reset")) {
                                fView.reset();
                                break;
                            }
                            break;
                        } else if (pView.getTagType() == 18) {
                            PushView pushView = (PushView) pView;
                            if (type_.equalsIgnoreCase("submit")) {
                                pushView.getPostParams();
                                pushView.submit();// 提交当前页面
                                return;
                            } else if (type_.equalsIgnoreCase("reset")) {
                                pushView.reset();
                                return;
                            }
                            return;
                        }
                    }
                    // The form is submitted only after the walk found a tag type 10 ancestor and
                    // getPostParams returned something other than null. A null result therefore
                    // cancels the submission.
                    if (pView != null && data_ != null) {
                        if (type_.equals("submit")) {
                            FormView fView = (FormView) pView;
                            fView.submit();
                        }
                    }
                }
            }
        }
    };
    /**
     * The listener returns true, consuming the long click, only when some link was opened. DivView
     * ancestors with a blank onlongclick are skipped and the search goes on upward. A handled
     * ancestor link is opened with that DivView as the source view.
     */
    android.view.View.OnLongClickListener onLongClickListener = new android.view.View.OnLongClickListener() {
        public boolean onLongClick(android.view.View v) {
            HtmlPage page = getPage();
            boolean isReturn = false;
            if (page == null) {
                isReturn = false;
            } else if (onlongclick_ != null && !"".equals(onlongclick_.trim())) {
                onlongclick_ = getUrlPath(onlongclick_);
                AttributeLink link = Utils.linkHref(longtarget_, onlongclick_);
                page.handleLinkOpen(link, ButtonView.this, false, (Activity) (v.getContext()));
                isReturn = true;
            } else {
                // 自身没有onlongclick时，向上查找DivView的onlongclick
                View pView = pParentView_;
                for (; pView != null; pView = pView.getParent()) {
                    if (pView instanceof DivView) {
                        String tempLongClick_ = ((DivView) pView).onlongclick_;
                        String tempLongTarget = ((DivView) pView).longtarget_;
                        if (tempLongClick_ != null && !"".equals(tempLongClick_.trim())) {
                            AttributeLink link = Utils.linkHref(tempLongTarget, tempLongClick_);
                            page.handleLinkOpen(link, (DivView) pView, false,
                                    (Activity) (v.getContext()));
                            return true;
                        }
                    }
                }
            }
            return isReturn;
        }
    };

    @Override
    public void release() {
        // The widget reference is cleared before the base class releases its own state.
        view = null;
        super.release();
    }

	@Override
	public String getInputtype() {
		return type_;
	}
}
