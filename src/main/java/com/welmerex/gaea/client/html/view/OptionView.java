/*
 * Builds a two-level list of Option entries from this view's child elements when it is attached to
 * a parent, and remembers which top-level entry is selected. showMenu turns the selected entry's
 * nested options into an XHTML popup and posts it through EventManager. setParent must run before
 * getPreferredSpan or showMenu, because that is where itemlist_ gets filled. release clears the
 * list and then nulls it, so no other method should be called after it.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.PopupPageEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.customview.Option;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class OptionView extends View {
    final int DEFAULT_WIDTH = Utils.getScreenWidthNum(18);
    /**
     * Height of one row; it sizes both the inline list and each popup row, and also pads the popup
     * width.
     */
    final int DEFAULT_HEIGHT = Utils.getScreenHeightNum(20);

    private ArrayList<Option> itemlist_ = new ArrayList<Option>(); // 存放数据的集合;

    /**
     * Index into itemlist_ of the selected top-level option; it stays 0 when no option carries the
     * selected flag.
     */
    private int curIndex_ = 0;

    public OptionView(Element elem) {
        super(elem);
        setPropertiesFromAttributes();
    }

    private void setPropertiesFromAttributes() {
    }

    @Override
    public void setParent(View parent) {
        super.setParent(parent);
        Element e = this.pElement_;
        // Each direct child element becomes a top-level Option and each grandchild a nested entry;
        // deeper levels are not read.
        int n = e.getElementCount();

        if(n > 0)
        {
            for(int i=0;i<n;i++)
            {
                Option itext = new Option();
                Element iElement = e.getElement(i);
                setProperties(iElement, itext);

                int childcnt = iElement.getElementCount();
                for(int j=0;j<childcnt;j++)
                {
                    Option chText = new Option();
                    Element chElement = iElement.getElement(j);
                    setProperties(chElement, chText);
                    itext.childOption_.add(chText);
                }
                itemlist_.add(itext);

                // Each selected item overwrites the index, so when several are selected the last
                // one wins.
                if(itext.optionSelected_) {
                    curIndex_ = i;
                }

            }
        }
    }

    /**
     * Missing attributes fall back to defaults: strings to empty, method to "get", target to
     * "_blank", and both flags to false.
     */
    private void setProperties(Element e, Option option)
    {
        option.optionValue_ = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(201), "");
        option.optionText_ = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(233), "");
        option.optionUrlType_ = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(361), "");
        option.optionSelected_ = e.attributes.getAttribute_Bool(HtmlConst.attrIdToName(232), false);
        option.optionDisabled_ = e.attributes.getAttribute_Bool(HtmlConst.attrIdToName(222), false);
        option.optionOnClick_ = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(219), "");
        option.method_ = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(224), "get");
        option.optionTarget_ = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(234), "_blank");
    }

    public int getPreferredSpan(int axis)
    {
        // Axis 0 gives the page width only on a popup page and 0 otherwise; axis 1 gives one row
        // per item plus a small margin, so 3 items give 3 * DEFAULT_HEIGHT +
        // getScreenHeightNum(2); any other axis gives 0.
        switch(axis) {
        case 0:
        {
            HtmlPage page = getPage();
            if(page.isPopPage_){
                return page.pageRect_.width();
            }
            return 0;
        }
        case 1:
        {
            int size = 0;
            size = itemlist_.size() * DEFAULT_HEIGHT + Utils.getScreenHeightNum(2);
            return size;
        }
        }
        return 0;
    }

    public void showMenu(int x, int y, android.content.Context context)
    {
        // Requires at least one built item, since the current index is read without a bounds
        // check; an entry with no nested options posts nothing.
        Option opd = itemlist_.get(curIndex_);
        int childcnt = opd.childOption_.size();
        if(childcnt <= 0) {
            return;
        }

        Rect client = new Rect();
        client.x_ = x;
        client.y_ = y;

        PopupPageEvent popEvent = new PopupPageEvent();
        int maxWidth = 0;
        StringBuffer strbuf = new StringBuffer();
        strbuf.append("<body>");
        strbuf.append("<option>");
        for (int i = 0; i < childcnt; i++) {
            Option item = opd.childOption_.get(i);
            // The widest caption in the normal font sets the popup width.
            maxWidth = Math.max(maxWidth, Graphic.getSingleWidth(Font.FONT_NORMAL, item.optionText_));
            // Every value goes through Utils.escapexml so quotes or angle brackets in option data
            // cannot break the generated attribute syntax.
            strbuf.append("<item value=\"").append(Utils.escapexml(item.optionValue_));
            strbuf.append("\" caption=\"").append(Utils.escapexml(item.optionText_));
            strbuf.append("\" onclick=\"").append(Utils.escapexml(item.optionOnClick_));
            strbuf.append("\" target=\"").append(Utils.escapexml(item.optionTarget_));
            strbuf.append("\" urltype=\"").append(Utils.escapexml(item.optionUrlType_));
            strbuf.append("\" method=\"").append(Utils.escapexml(item.method_));
            // Each optional attribute is added only when true, and each segment opens by closing
            // the previous value's quote, which the final "\" />" relies on.
            if (item.optionDisabled_) {
                strbuf.append("\" disabled=\"true");
            }
            if(item.optionSelected_) {
                strbuf.append("\" selected=\"true");
            }
            strbuf.append("\" />");
        }
        strbuf.append("</option>");
        strbuf.append("</body>");

        popEvent.xhtml = strbuf.toString();
        // 弹出菜单统一处理
        popEvent.isNewWindow = false;
        popEvent.target = 0;
        // Width is the widest caption plus one row height; height uses the same per-row formula as
        // getPreferredSpan, applied to the nested count.
        client.width_ = maxWidth + DEFAULT_HEIGHT;
        client.height_ = childcnt * DEFAULT_HEIGHT + Utils.getScreenHeightNum(2);
        popEvent.client = client;
        HtmlPage page = getPage();
        popEvent.clickModule_ = page.clickModule_;
        popEvent.isSys_ = true;
        EventManager.getInstance().postEvent(0, popEvent, context);
    }

    @Override
    public void release()
    {
        // The list is cleared before it is nulled so any other holder of the list also sees it
        // empty.
        itemlist_.clear();
        itemlist_ = null;
        super.release();
    }
}
