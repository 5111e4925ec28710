/*
 * Lays out an HTML block element's child views as horizontal rows and turns those rows into
 * Android views. setParent builds the child tree from the element through ViewFactory. setSize
 * drives layoutX, which measures each child and groups the children into lines. Each finished line
 * passes through adjustDivPosition, which applies horizontal and vertical alignment and appends a
 * BlockLine to rowchilds. layoutY then sets the vertical offset. getView must run after layout: it
 * reads rowchilds, childSizes_ and the computed positions to build nested
 * LinearLayout/RelativeLayout containers, then applies background, click-link and touch handling.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ViewFactory;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.KeyValueList;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class BlockView extends View {

    /**
     * Created fresh by getView(Context) on every call and filled by getView(Context,
     * LinearLayout); it stays null until then, so setStyleBackgroundColor and
     * setStyleBackgroundImage need getView to have run first.
     */
    public LinearLayout mBodylayout;

    // 背景高亮
    public Drawable clickDrawable_;
    // 有链接的时候
    public String       target_;
    /**
     * Set only for tag type 4 in setParent. A non-empty value makes getView attach a click
     * listener that calls handleLinkOpen.
     */
    public String       href_;
    /**
     * Read from the CSS table at the end of layoutX. When it is positive, that gap is added once
     * between each pair of consecutive rows, both to the height in layoutX and as spacer views in
     * getView.
     */
    public int          lineHeight_ = 0;

    protected boolean changedView = false;
    /**
     * Cleared by layoutX and set by layoutY to the positive vertical alignment shift. getView adds
     * topInsets_ to it and uses the sum as the top padding of the body layout.
     */
    public int          v_align_height = 0; // 由于垂直布局被设置 影响布局

    /// < 用于存放所有的直接子View的容器。
    public ArrayList<View> childViews_ = new ArrayList<View>();

    /** 用于标记横排内的元素. */
    public ArrayList<BlockLine> rowchilds = new ArrayList<BlockLine>();

    /**
     * 记录各个部件的位置和大小，这个是局部位置，就是相对blockview的。
     */
    public ArrayList<Size> childLocations_;
    /**
     * Both lists are rebuilt by layoutX with one Size per entry of childViews_, at the same index.
     * In childLocations_, width_ holds the local x and height_ holds the local y. Slots for
     * skipped or hidden children stay 0x0.
     */
    public ArrayList<Size> childSizes_;

    /**
     * Filled from the element's own CSS margins in setParent, only for tag types 3, 42 and 43, and
     * zero otherwise. They shrink the width passed to layoutX and the height passed to layoutY.
     */
    public short                  bottomInsets_ = 0;
    public short                  rightInsets_  = 0;
    public short                  topInsets_    = 0;
    public short                  leftInsets_   = 0;

    /**
     * Background image loaded in getView or setStyleBackgroundImage. When it is non-null it takes
     * precedence over bgColor_, and the touch handler restores it after a highlight.
     */
    public Drawable        drawable_;
    /**
     * Defaults to transparent, or to black for tag types 42 and 43 (see getView). When it is
     * transparent, no colour is applied.
     */
    public int                    bgColor_;

    /** 布局过程中的block的大小. */
    public Size                   contentSize_;

    /** block对应的容器大小. */
    public Size                   visiableSize_;

    /**
     * Both sizes start at 0x0, so getPreferredSpan reports content size until a visible size is
     * set. The 0x0 LinearLayout params are the object that getLayoutParam later fills in.
     */
    public BlockView(Element pElem) {
        super(pElem);
        contentSize_ = new Size(0, 0);
        visiableSize_ = new Size(0, 0);

        layoutParams_ = new LinearLayout.LayoutParams(0, 0);
    }

    /**
     * Builds the subtree depth-first: each child view's own setParent runs before it is added, so
     * a child block creates its own children first. Elements for which ViewFactory returns null
     * get no view and no slot.
     */
    @Override
    public void setParent(View parent) {
        super.setParent(parent);

        Element e = pElement_;
        int n = e.getElementCount();
        for (int i = 0; i < n; i++) {
            // Child order in childViews_ follows element order, minus factory nulls; layoutX and
            // the index-aligned position lists rely on that order.
            View view = ViewFactory.create(e.getElement(i));
            if (view != null) {
                view.setParent(this);
                view.pParentView_ = this;
                childViews_.add(view);
            }
        }
        // 如果是超链接元素，则获取其跳转目标。
        int type = getTagType();
        // Tag type 4 reads two attributes by numeric id into target_ and href_. Missing attributes
        // become empty strings, not null.
        if (type == 4) {
            AttributeSet attrSet = getAttributes();
            target_ = attrSet.getAttribute_Str(HtmlConst.attrIdToName(234), "");
            href_ = attrSet.getAttribute_Str(HtmlConst.attrIdToName(216), "");
        }
        // For these tag types the element's own margins, resolved against the screen width, become
        // its insets. In layoutX the same types get zero child margins, so the spacing is applied
        // inside the block instead of around it.
        if (type == 42
                || type == 43
                || type == 3) {
            int screen_width = Global.screenWidth_;
            int topmargin = this.cssTable_.getMarginTop(screen_width);
            int rightmargin = this.cssTable_.getMarginRight(screen_width);
            int bottommargin = this.cssTable_.getMarginBottom(screen_width);
            int leftmargin = this.cssTable_.getMarginLeft(screen_width);
            // Negative margins are clamped to 0 before being narrowed to short.
            topInsets_ = (short) (topmargin >= 0 ? topmargin : 0);
            bottomInsets_ = (short) (bottommargin >= 0 ? bottommargin : 0);
            leftInsets_ = (short) (leftmargin >= 0 ? leftmargin : 0);
            rightInsets_ = (short) (rightmargin >= 0 ? rightmargin : 0);
        }

    }

    // / 当这个view的尺寸由其所属的页面知道或者有外部决定时调用。
    public void setVisableSize(Size sz, Context context) {
        // The given Size object itself is kept, not a copy, so later changes to it by the caller
        // show up in getPreferredSpan.
        visiableSize_ = sz;
        // 在最外面的div，需要预留页面容器的大小。
        if (getTagType() == 1) {
            // Only tag type 1 splits its height among its children. Fixed bars subtract their
            // height, and the tag type 3 child gets what remains. Example: sz height 800, a 42
            // child with style height 60, a 43 child with 40, and a shown menu of 50 give the body
            // 800-60-40-50 = 650.
            Size size2 = new Size(sz.width_, sz.height_);
            int usefulheight = size2.height_;

            BlockView bodyView = null;
            int cnt = childViews_.size();
            for (int i = 0; i < cnt; ++i) {
                View childView = childViews_.get(i);
                // If more than one child has tag type 3, the last one in the list receives the
                // remaining height.
                if (childView.getTagType() == 3) {
                    bodyView = (BlockView) childView;
                } else if (childView.getTagType() == 43
                        || childView.getTagType() == 42) {

                    BlockView fhView = (BlockView) childView;
                    int contentheight = 0;
                    // A style height of 0 or less subtracts nothing, and a larger one is capped at
                    // Global.screenDrawH. The child's own visible size is set to the full drawable
                    // screen regardless.
                    int tmpheight = fhView.cssTable_.getStyleHeight(0);
                    if (tmpheight > 0)
                        contentheight = tmpheight;
                    if (contentheight > Global.screenDrawH)
                        contentheight = Global.screenDrawH;
                    fhView.setVisableSize(new Size(Global.screenWidth_, Global.screenDrawH));
                    usefulheight -= contentheight;
                } else if (childView.getTagType() == 12) {
                    MenuBarView menuBarView = (MenuBarView) childView;
                    if (menuBarView.isShow()) {
                        // The menu height is subtracted only while the menu is shown.
                        usefulheight -= Global.getGlobal().menuHeight_;
                    }
                } else if (childView.getTagType() == 13) {
                    TaskBarView taskBarView = (TaskBarView) childView;
                    // A hidden tag 13 child is given a 0x0 visible size; a shown one takes
                    // taskBarHeight_ from the remaining height.
                    if (!taskBarView.isShown()) {
                        taskBarView.setVisableSize(new Size(0, 0));
                    } else
                        usefulheight -= Global.getGlobal().taskBarHeight_;
                }
            }

            // Without a tag type 3 child the computed remaining height is discarded.
            if (bodyView != null)
                bodyView.setVisableSize(new Size(size2.width_, usefulheight));
        }

    }

    /**
     * Axis 0 is width and any other axis is height. A positive visible width means the externally
     * imposed size wins over the measured content size.
     */
    @Override
    public int getPreferredSpan(int axis, Context context) {
        if (visiableSize_.width_ > 0) {
            return axis == 0 ? visiableSize_.width_ : visiableSize_.height_;
        } else {
            return axis == 0 ? contentSize_.width_ : contentSize_.height_;
        }
    }

    /**
     * Re-runs layout with the inner size, which is the new size minus insets, floored at 0.
     * Example: newWidth 320 with left and right insets of 10 gives layoutX(300).
     */
    @Override
    public void setSize(int newWidth, int newHeight, Context context) {
        // 如果内容没产生变化就不刷新了
        maxWidth = newWidth;
        // Tag types 8 and 9 always relayout, even when the size is unchanged, and reserve 4 pixels
        // of width. layoutX then replaces contentSize_.width_ with its own measured width.
        if (8 == this.getTagType()
                || 9 == this.getTagType()) {
            contentSize_.width_ = newWidth - 4;

            int width = contentSize_.width_;
            width = width - this.leftInsets_ - this.rightInsets_;
            width = Math.max(width, 0);
            layoutX(width, context);

            if (newHeight > 0) {
                int height = newHeight - this.topInsets_ - this.bottomInsets_;
                height = Math.max(height, 0);
                layoutY(height);
            }
        } else {
            // Because layoutX and layoutY overwrite contentSize_, this check compares the request
            // against the last measured size, not the last requested size.
            if (contentSize_.width_ == newWidth && contentSize_.height_ == newHeight) {
                return;
            }
            if (newWidth != contentSize_.width_) {
                contentSize_.width_ = newWidth;

                int width = contentSize_.width_;
                width = width - this.leftInsets_ - this.rightInsets_;
                width = Math.max(width, 0);
                layoutX(width, context);
            }
            // A height of 0 or less means no vertical layout, and the current height is kept.
            if (newHeight > 0 && newHeight != contentSize_.height_) {
                int height = newHeight - this.topInsets_ - this.bottomInsets_;
                height = Math.max(height, 0);
                layoutY(height);
            }
        }

        // The generic view size mirrors contentSize_ after layout.
        viewWidth_ = contentSize_.width_;
        viewHeight_ = contentSize_.height_;
    }

    @Override
    public ArrayList<View> getChilds() {
        return this.childViews_;
    }

    /**
     * 进一步释放各种资源。
     */
    @Override
    public void release() {
        // Releases children before clearing the list. It also empties the element's child lists,
        // so the element cannot rebuild this subtree afterwards. rowchilds becomes null here, and
        // layoutX recreates it.
        super.release();
        if (childViews_ != null) {
            int size = childViews_.size();
            for (int i = 0; i < size; i++) {
                View view = childViews_.get(i);
                view.release();
            }
            childViews_.clear();
        }
        // Each child element is cleared before the list itself is emptied.
        if (pElement_ != null && pElement_.childElements != null) {
            int sz = pElement_.childElements.size();
            for (int i = 0; i < sz; ++i) {
                pElement_.childElements.get(i).clear();
            }
            pElement_.childElements.clear();
        }

        if (childLocations_ != null) {

            childLocations_.clear();
            childLocations_ = null;

        }

        if (childSizes_ != null) {
            childSizes_.clear();
            childSizes_ = null;
        }

        // Position and size lists are set to null, not just emptied. getView and the touch handler
        // need layoutX to run again before they are used.
        if (rowchilds != null) {
            rowchilds.clear();
            rowchilds = null;
        }
        if (clickDrawable_ != null) {
            clickDrawable_ = null;
        }

        if (drawable_ != null) {
            drawable_ = null;
        }
        if (mBodylayout != null) {
            mBodylayout.removeAllViews();
            mBodylayout = null;
        }
    }

    /**
     * 根据最大宽度，计算各个子元素的位置。
     * 
     * @param width
     */
    public void layoutX(int width, Context context) {

        // Resets the alignment shift so that a layout without a following layoutY leaves no stale
        // top padding.
        v_align_height = 0;
        if (rowchilds == null) {
            rowchilds = new ArrayList<BlockLine>();
        } else {
            rowchilds.clear();
        }

        int childCnt = childViews_.size();
        if (childLocations_ != null) {
            childLocations_.clear();
        }

        if (childSizes_ != null) {
            childSizes_.clear();
        }

        // One 0x0 Size per child keeps the lists index-aligned with childViews_ even when children
        // are skipped.
        childLocations_ = new ArrayList<Size>(childCnt);
        childSizes_ = new ArrayList<Size>(childCnt);
        for (int i = 0; i < childCnt; ++i) {
            childLocations_.add(new Size(0, 0));
            childSizes_.add(new Size(0, 0));
        }

        // The block's own horizontal alignment (0, 50 or 100, default 0) is passed along for each
        // line, although adjustDivPosition reads it again itself.
        int defaultAlign = getAlignment(0, 0);

        // yOffset only accumulates finished line heights for contentSize_.height_. Child y
        // positions inside a line come from margins and alignment, and lines are stacked by
        // getView.
        int yOffset = topInsets_;
        int maxwidth = 0;
        int xoffset = 0;
        int maxdivheight = 0;
        int divStartIndex = 0; // 一个div的起始索引。
        HtmlPage page = getPage();

        // Lines are built greedily: xoffset is the used width in the current line, maxdivheight is
        // its tallest child including vertical margins, and divStartIndex is its first child
        // index.
        for (int i = 0; i < childCnt; ++i) {
            View v = childViews_.get(i);

            // A null child ends the whole layout early, leaving contentSize_ and rowchilds as they
            // stood.
            if (v == null) {
                return;
            }
            // For tag type 16 the height accumulator restarts at every child, so only lines closed
            // at or after the last child count toward its height.
            if (this.getTagType() == 16) {
                yOffset = topInsets_;
            }

            int tagType = v.getTagType();

            // A tag type 1 block lays out only children of types 12, 3, 13, 42 and 43. All other
            // children keep 0x0 slots.
            if (!(this.getTagType() == 1 && //
            tagType != 12 //
                    && tagType != 3 //
                    && tagType != 13 //
                    && (tagType != 42 && tagType != 43))) {
                // Tag type 2 is laid out only on pop pages, and types 87, 11 and 76 never are.
                if ((tagType != 2 || page.isPopPage_)
                        && !(tagType == 87)
                        && tagType != 11
                        && tagType != 76) {
                    // Records the tag 5 view on the page as the up or down view, and hides it
                    // through CSS display when the page has not loaded that side.
                    if (tagType == 5) {
                        HDivView tHdiv = (HDivView) v;
                        if (tHdiv.isupordown) {
                            page.upHdiv = tHdiv;
                            if (!page.isLoadUpHdiv)
                                tHdiv.cssTable_.setDisplay("none");
                        } else {
                            page.downHdiv = tHdiv;
                            if (!page.isLoadDownHdiv)
                                tHdiv.cssTable_.setDisplay("none");
                        }
                    }
                    int pref, prefH;
                    int topmargin = 0;
                    int rightmargin = 0;
                    int bottommargin = 0;
                    int leftmargin = 0;
                    // body、header、footer不计算自身的margin
                    if (tagType == 3
                            || tagType == 42
                            || tagType == 43) {

                    } else {
                        topmargin = v.cssTable_.getMarginTop(width);
                        rightmargin = v.cssTable_.getMarginRight(width);
                        bottommargin = v.cssTable_.getMarginBottom(width);
                        leftmargin = v.cssTable_.getMarginLeft(width);

                    }

                    // A child that is not CSS-displayed is skipped after its margins are read, so
                    // its slot stays 0x0; tag type 17 is laid out even then.
                    if (!v.isCSSDisplay() && tagType != 17) {
                        continue;
                    }

                    prefH = 0;
                    // The style height, resolved against 0, fixes the child's height. These tag
                    // types always measure their own height instead.
                    int cssH = v.cssTable_.getStyleHeight(0);
                    // 这些元素不使用样式中的高度
                    if (v.getTagType() == 94
                            || v.getTagType() == 53
                            || v.getTagType() == 16
                            || v.getTagType() == 17
                            || v.getTagType() == 83
                            || v.getTagType() == 71) {
                        cssH = 0;
                    }
                    // A select with size_ above 1 takes its current view height as the fixed
                    // height.
                    if (v.getTagType() == 55) {
                        SelectView sv = (SelectView) v;
                        if (sv.size_ > 1) {
                            cssH = sv.size.height_;
                        }
                    }

                    if (cssH > 0) {
                        prefH = cssH;
                    }

                    // A positive style width pins the child's width, capped at the full line
                    // width. Tag types 16 and 17 ignore it and measure themselves.
                    pref = v.cssTable_.getStyleWidth(width);
                    if (!HtmlConst.isBlockTag(tagType)) {
                        v.getPreferredSpan(0, context);
                        v.getPreferredSpan(1, context);
                    }
                    if (v.getTagType() == 16
                            || v.getTagType() == 17) {
                        pref = 0;
                    }

                    // Explicit width: if it does not fit in what is left of the line, the line is
                    // closed first. Example: width 300 and xoffset 250 leave 50, so a 100-wide
                    // child starts a new line.
                    if (pref > 0) {
                        if (pref > width) {
                            pref = width;
                        }
                        int leftwidth = width - xoffset;

                        if (leftwidth <= 0 || pref > leftwidth) {
                            // 换行。
                            int align = defaultAlign;
                            adjustDivPosition(divStartIndex, i - 1, align, width,
                                    this.childLocations_, this.childSizes_,
                                    maxdivheight);
                            divStartIndex = i;
                            yOffset += maxdivheight; // maxdivheight已经加上了margin。
                            maxdivheight = 0;
                            xoffset = 0;
                        }
                        // 重新布局子元素1
                        v.setSize(pref, prefH, context);
                    } else {
                        // 新建div。
                        if (HtmlConst.isBlockTag(tagType)) {
                            // Without an explicit width a block child cannot share a line with
                            // earlier children. It closes the current line and is sized to the
                            // full width.
                            if (xoffset != 0) {
                                int align = defaultAlign; // adjust div
                                adjustDivPosition(divStartIndex, i - 1, align,
                                        width, this.childLocations_,
                                        this.childSizes_, maxdivheight);
                                divStartIndex = i;
                                yOffset += maxdivheight; // maxdivheight已经加上了margin。
                                xoffset = 0;
                                maxdivheight = 0;
                            }
                        }
                        // 重新布局子元素2
                        v.setSize(width, prefH, context);
                    }

                    // Without a style width, the measured width is used: preferred span for block
                    // tags, current view width otherwise.
                    if (pref <= 0) {
                        if (HtmlConst.isBlockTag(tagType)) {
                            pref = v.getPreferredSpan(0, context);
                        } else {
                            pref = v.size.width_;
                        }
                    }
                    // Second fit check on the final width. On the first child, i-1 is below
                    // divStartIndex, so adjustDivPosition returns without adding a line.
                    int leftwidth = width - xoffset;
                    if (leftwidth <= 0 || pref > leftwidth) {
                        int align = defaultAlign; // adjust div
                        adjustDivPosition(divStartIndex, i - 1, align, width,
                                this.childLocations_, this.childSizes_,
                                maxdivheight);
                        divStartIndex = i;
                        yOffset += maxdivheight;
                        maxdivheight = 0;
                        leftwidth = width;
                        xoffset = 0;
                    }
                    if (pref <= leftwidth) {
                        // The left margin is applied only if margin plus width still fits. Either
                        // way the cursor advances by width plus both margins. Example: xoffset 0,
                        // margins 10 and 10, width 100 put x at 10 and the cursor at 120.
                        if (leftmargin + pref < leftwidth) {
                            childLocations_.get(i).SetWH(xoffset + leftmargin,
                                    topmargin);
                            xoffset += pref + leftmargin + rightmargin;
                        } else {
                            childLocations_.get(i).SetWH(xoffset, topmargin);
                            xoffset += pref + leftmargin + rightmargin;
                        }
                        maxwidth = Math.max(maxwidth, xoffset);
                    } else if (pref > width) { // 超出宽度时，设为最大宽度。
                        pref = width;
                        childLocations_.get(i).SetWH(xoffset, topmargin);
                        maxwidth = width;
                        xoffset += pref + leftmargin + rightmargin;
                    }

                    // Measured height is read after setSize has relaid out the child. A positive
                    // style height still overrides it.
                    if (HtmlConst.isBlockTag(tagType)) {
                        prefH = v.getPreferredSpan(1, context);
                    } else {
                        prefH = v.size.height_;
                    }
                    if (cssH > 0)
                        prefH = cssH;

                    // The line height includes vertical margins. adjustDivPosition later centres
                    // or aligns each child within this height.
                    maxdivheight = Math.max(maxdivheight, topmargin
                            + bottommargin + prefH);
                    childSizes_.get(i).SetWH(pref, prefH);
                    // A block child without a style width closes its line right after itself, so
                    // the next child starts a new line.
                    pref = v.cssTable_.getStyleWidth(width);
                    if (pref <= 0) {
                        if (HtmlConst.isBlockTag(tagType)) {
                            adjustDivPosition(divStartIndex, i, defaultAlign,
                                    width, this.childLocations_,
                                    this.childSizes_, maxdivheight);
                            divStartIndex = i + 1;

                            yOffset += maxdivheight;
                            xoffset = 0;
                            maxdivheight = 0;
                        }
                    }
                }

            }
        }

        // Width priority: visible width, then the screen width for tag types 42 and 43, then
        // insets plus the widest line.
        if (visiableSize_.width_ > 0) {
            contentSize_.width_ = visiableSize_.width_;
        } else {
            if (getTagType() == 42
                    || getTagType() == 43) {
                contentSize_.width_ = Global.screenWidth_;
            } else {
                contentSize_.width_ = leftInsets_ + maxwidth + rightInsets_;
            }
        }

        // The last line's height is counted here, before that line is aligned below.
        contentSize_.height_ = bottomInsets_ + yOffset + maxdivheight;

        // An open line is aligned only when it holds width. A line already closed by a block child
        // leaves xoffset at 0 and is not aligned twice.
        if (xoffset > 0) { // 调整最后一行。
            int align = defaultAlign;
            adjustDivPosition(divStartIndex, childCnt - 1, align, width,
                    this.childLocations_, this.childSizes_, maxdivheight);
        }
        // rowchilds now holds one BlockLine per adjustDivPosition call that passed its range
        // check.
        lineHeight_ = this.cssTable_.getlineheight();
        if (lineHeight_ > 0) {
            this.contentSize_.height_ += lineHeight_ * (this.rowchilds.size() - 1);
        }
    }

    /**
     * Computes the vertical alignment shift from the block's vertical alignment (0 to 100, default
     * 0) and the height left over after layoutX. Example: height 200, content 120 and alignment 50
     * give a shift of 40. For types other than 8 and 9 the content height then becomes the given
     * height.
     */
    public void layoutY(int height) {
        int align = getAlignment(1, 0); // 0~100
        int moveY = (height - contentSize_.height_) * align / 100;

        // moveY is computed first, because it needs the measured height before it is overwritten.
        if (getTagType() != 8
                && getTagType() != 9) {
            contentSize_.height_ = height;
        }
        // A negative shift, from content taller than the space, is ignored, and v_align_height
        // stays at the 0 set by layoutX.
        if (moveY > 0)
            v_align_height = moveY;
    }

    // / < 根据宽度调整
    public void adjustDivPosition(
            int startIndex,
            int endIndex,
            int align,
            int width,
            ArrayList<Size> locations,
            ArrayList<Size> sizes,
            int maxheight) {
        // Finalizes one line from startIndex to endIndex: it shifts x by alignment, shifts y
        // inside maxheight, writes the results back into locations and each view's location
        // fields, and appends a BlockLine. An empty or invalid range adds no line.
        if (startIndex == -1 || endIndex < startIndex)
            return;
        // x1 is the left edge of the first child and x2 the right edge of the last one with a
        // slot (trailing 0x0 slots are skipped). offset is the
        // free space in the line. With width 300, x1 10 and x2 210, offset is 100 and centeroffset
        // is 50.
        int x1 = locations.get(startIndex).width_;
        int last = endIndex;
        while (last > startIndex && locations.get(last).width_ == 0
                && sizes.get(last).width_ == 0) {
            last--;
        }
        int x2 = locations.get(last).width_ + sizes.get(last).width_;
        int offset = width - x2 + x1;
        int centeroffset = offset / 2;
        int align1 = -1;

        // The line-wide fallbacks come from this block: horizontal defaults to 0, and vertical
        // defaults to 50 when the block sets nothing.
        int defalign = getAlignment(0, 0);
        int defyalign = getAlignment(1, 50); // 子View的垂直布局，跟随父View

        // Collects the CSS-displayed views of this line for getView, together with the line
        // height.
        BlockLine thisLine = new BlockLine();
        for (int i = startIndex; i <= endIndex; ++i) {
            View view = childViews_.get(i);
            // align1 becomes the largest explicit horizontal alignment seen since the last child
            // without one. Tag type 4 children keep their alignment without raising it. A child
            // with no alignment resets it to -1, which selects the block default.
            if (view.getAlignment(0, -1) > -1) {
                if (view.getAlignment(0, 0) > align1) {
                    if (view.getTagType() != 4)
                        align1 = view.getAlignment(0, 0);
                }
            } else {
                align1 = -1; // 默认左对齐
            }
            int x = locations.get(i).width_;
            int y = locations.get(i).height_;

            // Alignment 50 shifts by half the free space and 100 by all of it. Alignment 0 chains
            // each child after the previous one, whose location was already updated in this loop,
            // so the gaps use margins alone.
            if (align1 == -1) {
                if (defalign == 50) {
                    x += centeroffset;
                } else if (defalign == 100) {
                    x += offset;
                } else if (defalign == 0) {
                    // Here x becomes the previous child's local x plus its width plus the
                    // margins between the two. The first child in a line keeps the x from layoutX.
                    if ((i - 1) >= startIndex) {
                        View pLastView = childViews_.get(i - 1);
                        x += locations.get(i - 1).width_ - x + sizes.get(i - 1).width_;

                        int rightmargin = pLastView.cssTable_.getMarginRight(width);
                        int currentmarginleft = view.cssTable_.getMarginLeft(width);
                        x += rightmargin + currentmarginleft;
                    }
                }
            } else if (align1 == 50) {
                x += centeroffset;
            } else if (align1 == 100) {
                x += offset;
            } else if (align1 == 0) {
                if ((i - 1) >= startIndex) {
                    View pLastView = childViews_.get(i - 1);
                    // 左对齐时，位置为前一元素的x加其宽度，再加上两者之间的margin
                    x += locations.get(i - 1).width_ - x + sizes.get(i - 1).width_;

                    int rightmargin = pLastView.cssTable_.getMarginRight(width);
                    int currentmarginleft = view.cssTable_.getMarginLeft(width);
                    x += rightmargin + currentmarginleft;
                }
            }

            // Vertical offset is (line height - child height with margins) * alignment / 100.
            // Example: maxheight 60, child 30 plus margins 5 and 5, and alignment 50 give
            // (60-40)*50/100 = 10.
            int ysize = sizes.get(i).height_;
            // 要考虑垂直方向上的margin
            int topmargin = view.cssTable_.getMarginTop(width);
            int bottommargin = view.cssTable_.getMarginBottom(width);

            ysize += topmargin + bottommargin;

            int yalign = view.getAlignment(1, -1);
            int yoffset = 0;
            if (yalign == -1) {
                yoffset = (maxheight - ysize) * defyalign / 100;
            } else {
                yoffset = (maxheight - ysize) * yalign / 100;
            }
            // A child taller than the line, or with no height, sits at its top margin.
            if (yoffset < 0 || ysize <= 0)
                yoffset = 0;

            if (yoffset > 0) {
                y += yoffset;
            }

            // location_x includes the left inset but location_y does not; getView applies the top
            // inset as padding.
            locations.get(i).SetWH(x, y);
            view.location_x = leftInsets_ + x;
            view.location_y = y;
            // Hidden views keep their computed location but are not placed in the line, so getView
            // never creates them.
            if (view.isCSSDisplay()) {
                thisLine.getViewList().add(view);
                thisLine.setLineHeight(maxheight);
            }
        }
        // The block can grow wider than layoutX measured when alignment pushes the last displayed
        // view further right.
        int size = thisLine.getViewList().size();
        if (size > 0) {
            View lastView = thisLine.getViewList().get(size - 1);
            int maxWidth = lastView.size.width_ + lastView.location_x;
            contentSize_.width_ = Math.max(contentSize_.width_, maxWidth);
        }
        // The line is added even when it holds no displayed views. getView then still reserves an
        // empty row of maxheight.
        rowchilds.add(thisLine);

    }

    /**
     * Tag types 42 and 43 also drop their visible size, so getPreferredSpan falls back to the
     * content size and layoutX measures them to the screen width again.
     */
    public void clearContentSize() {
        contentSize_.width_ = 0;
        contentSize_.height_ = 0;
        if (getTagType() == 42
                || getTagType() == 43) {
            visiableSize_.width_ = 0;
            visiableSize_.height_ = 0;
        }
    }

    /**
     * Only the children are updated; the block's own state is left unchanged.
     */
    @Override
    public void setVisible(boolean isVisible) {
        int n = childViews_.size();
        for (int i = 0; i < n; i++) {
            View child = childViews_.get(i);
            child.setVisible(isVisible);
        }
    }

    // / 清除所有的子view对象。
    @Override
    public void clearChildViews() {
        // Each child is released before being detached and emptied. The list is cleared
        // afterwards, so positions in childLocations_ no longer match until the next layoutX.
        int cnt = childViews_.size();
        for (int i = 0; i < cnt; ++i) {
            View view = childViews_.get(i);

            view.release();
            view.removeView();
            view.clearChildViews();
        }
        childViews_.clear();
    }

    /**
     * Searches the children recursively; the block itself is never added here.
     */
    @Override
    public void getViewbyName(String name, ArrayList<View> views) {

        int cnt = childViews_.size();
        for (int i = 0; i < cnt; ++i) {
            View view = childViews_.get(i);
            view.getViewbyName(name, views);
        }
    }

    /**
     * Turns rowchilds into views: a row with one view is added straight to the vertical layout,
     * and a row with several becomes a RelativeLayout of line height. Call it after layoutX,
     * because rows and locations come from there.
     */
    public android.view.View getView(final Context context ,LinearLayout mBodylayout) {
        if (this.getTagType() == 42
                || getTagType() == 43) {
            int headHeight = cssTable_.getStyleHeight(0);
            if (headHeight > 0) {
                headerOrfooterHeight = cssTable_.getStyleHeight(0);
            }
        }

        // The top inset and the vertical alignment shift become the layout's top padding rather
        // than part of child positions.
        v_align_height += topInsets_;
        mBodylayout.setOrientation(LinearLayout.VERTICAL);
        mBodylayout.setPadding(0, v_align_height, 0, 0);

        int rowNum = rowchilds.size();
        int blockViewWidth = 0;
        int blockViewHeight = 0;
        
        for(int i =0;i<rowNum;i++){
        	BlockLine thisLine = rowchilds.get(i);
    		 int lineHeight = thisLine.getLineHeight();
        	 int x_off=0;
        	 int viewNum = thisLine.getViewList().size();
        	 
        	 // A single-view row uses margins instead of a wrapper; x_off is 0 here, so the left
        	 // margin equals location_x.
        	 if(viewNum==1){
        		 View thisView = thisLine.getViewList().get(0);
        		 ViewGroup.LayoutParams viewLayout = thisView.getLayoutParam();
        		 android.view.View androidView = thisView.getView(context);
        		 // Tag type 84 is replaced by a blank view that still takes up its layout size.
        		 if(thisView.getTagType() == 84){
        			 androidView = new android.view.View(context);
        		 }
        		 if ( androidView == null) continue;
		            			
		            ///是否显示。
		            if (!thisView.isCSSVisibility())
		            	androidView.setVisibility(android.view.View.INVISIBLE);

		            // CSS visibility hidden makes the view INVISIBLE, so it still occupies its
		            // space.
		            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(viewLayout.width, viewLayout.height);
		            int leftMargin = thisView.location_x -x_off;
		            if (leftMargin<0) leftMargin = 0;
		            // The bottom margin pads the row out to the line height. Example: lineHeight
		            // 60, location_y 10 and height 40 give a bottom margin of 10.
		            int bottomMargin = lineHeight -thisView.location_y - viewLayout.height;
		            if (bottomMargin<0) bottomMargin=0;
		            int thisLocationY = thisView.location_y;
		            param.setMargins(leftMargin, thisLocationY, 0, bottomMargin);
		            mBodylayout.addView(androidView,param);

		            // Only the last row's size is kept, and it is what the background image is
		            // scaled to.
		            blockViewWidth = param.width;
		            blockViewHeight = param.height;
        	 }else{

		            // Multi-view rows are as wide as this block's preferred width and exactly one
		            // line tall.
		            RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(
		            		getPreferredSpan(0, context), lineHeight);
		            RelativeLayout relativelayout = new RelativeLayout(context);
		            int leftViewID = -1;
		           		            
		            for(int j=0;j< viewNum;j++){
		            	View thisView = thisLine.getViewList().get(j);
    		            ViewGroup.LayoutParams viewLayout = thisView.getLayoutParam();
    		            android.view.View androidView = thisView.getView(context);
    		            // Here tag type 84 and null views are skipped entirely, unlike in the
    		            // single-view case.
    		            if (androidView==null||thisView.getTagType() == 84) continue;
    		            		 if (!thisView.isCSSVisibility()) androidView.setVisibility(android.view.View.INVISIBLE);
    		            
    		            // RIGHT_OF already places a child after the previous one, so the margin is
    		            // only the gap from the previous right edge. Example: previous at 10 with
    		            // width 100 gives x_off 110, and a child at 130 gets margin 20.
    		            int leftMargin = thisView.location_x -x_off;
    		            if (leftMargin<0) leftMargin = 0;
    		            x_off =thisView.location_x+viewLayout.width;
    		            int tmpW = viewLayout.width;
    		            int tmpH = viewLayout.height;
    		            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(tmpW, tmpH);
    		            param.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
    		            // The first placed child anchors to the parent's left edge, and each later
    		            // one is chained to its predecessor's id.
    		            if(leftViewID ==-1){
    		                
    		                param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    		            }
    		            else{
    		                param.addRule(RelativeLayout.RIGHT_OF,leftViewID);
    		            }
    		            int thisLocationY = thisView.location_y ;
    		            param.setMargins(leftMargin, thisLocationY, 0, 0);
    		            // An Android view can have only one parent, so any old RelativeLayout
    		            // parent is emptied before the view is re-added.
    		            RelativeLayout  mParentLayout = (RelativeLayout)androidView.getParent();
    		            if(mParentLayout!=null)
    		            	mParentLayout.removeAllViews();
    		            relativelayout.addView(androidView,param);
    		            // A child with no id (View.NO_ID, -1) leaves leftViewID at -1, so the next
    		            // child is anchored to the left edge again.
    		            leftViewID = androidView.getId();
		            }
		            mBodylayout.addView(relativelayout,relativeParam);
		            blockViewWidth = relativeParam.width;
		            blockViewHeight =  relativeParam.height;
        	 }
		            
		            // The 1-pixel-wide spacer adds the lineHeight_ gap that layoutX counted
		            // between rows.
		            if (i<rowNum-1 && lineHeight_>0){
		            	android.view.View tempView = new android.view.View(context);
		            	android.view.ViewGroup.LayoutParams param = new android.view.ViewGroup.LayoutParams(1, lineHeight_);
		            	mBodylayout.addView(tempView,param);
		            }
        }
        
        
        
        // The returned layout carries this view's id.
        mBodylayout.setId(this.viewId);
        // 判断是否存在背景图片
        String backgrountImage = this.cssTable_.getBackgroundImage();
        drawable_ = null;
        // A path starting with "sys", checked case-insensitively after trimming, goes through
        // Utils.getUrlImgPath; any other path is resolved relative to the page.
        if (backgrountImage != null && backgrountImage.length() > 0) {
            String urlPath;
            // 是否是本地路径
            if (backgrountImage.trim().toLowerCase().startsWith("sys"))
                urlPath = Utils.getUrlImgPath(backgrountImage);
            else
                urlPath = getUrlPath(backgrountImage);
            drawable_ = FileUtil.getBgDrawable(urlPath, blockViewWidth, blockViewHeight, context);
        }
        
        // 判断是否存在背景色
        bgColor_ = this.cssTable_.getBackgroundColor(UIbase.COLOR_TRANSPARENT);
        // Tag types 42 and 43 default to black instead of transparent when no colour is set.
        if (this.getTagType() == 43 
				|| this.getTagType() == 42) {
			bgColor_ = this.cssTable_.getBackgroundColor(UIbase.COLOR_Black);
		}
       

        // For tag type 3 the background goes on the ScrollView that wraps the activity's body
        // layout, so the page context must be a PageActivity. Tag types 8 and 9 get no background.
        if (drawable_ != null) {
            if (getTagType() == 3) {
                Activity a = (Activity) getPage().context;
                ViewParent scroll = ((PageActivity) a).mBodylayout.getParent();
                if (scroll instanceof android.widget.ScrollView) {
                    ((android.widget.ScrollView) scroll)
                            .setBackgroundDrawable(drawable_);
                }
            } else if (getTagType() != 8
                    && getTagType() != 9
            ) {
                mBodylayout.setBackgroundDrawable(drawable_);
            }

        } else {// 背景颜色
            if (bgColor_ != UIbase.COLOR_TRANSPARENT) {
                if (getTagType() == 3) {
                    Activity a = (Activity) getPage().context;
                    ViewParent scroll = ((PageActivity) a).mBodylayout
                            .getParent();
                    if (scroll instanceof android.widget.ScrollView) {
                        ((android.widget.ScrollView) scroll)
                                .setBackgroundColor(bgColor_);
                    }
                } else if (getTagType() != 8
                        && getTagType() != 9) {
                    mBodylayout.setBackgroundColor(bgColor_);
                }
            }
        }

        // The click listener is attached only when href_ is non-empty.
        if (href_ != null && href_.length() > 0) {
            mBodylayout
                    .setOnClickListener(new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(android.view.View v) {

                            handleLinkOpen(context);
                        }
                    });
        }
        return mBodylayout;
    }

    /**
     * Does nothing without a page or href. Otherwise target_ and href_ are passed to
     * Utils.linkHref, and a non-null result is sent to the page with the context cast to Activity.
     */
    public void handleLinkOpen(Context ctx) {
        HtmlPage page_ = getPage();
        if (page_ == null)
            return;
        if (href_ != null) {
            if (href_.length() > 0) {
                AttributeLink linkMsg = Utils.linkHref(target_, href_);
                if (linkMsg != null)
                    page_.handleLinkOpen(linkMsg, this, false, (Activity) ctx);
            }
        }
    }

    /**
     * Discards the previous layout's children and builds a new touch-aware LinearLayout, then
     * fills it through getView(Context, LinearLayout).
     */
    @Override
    public android.view.View getView(Context context) {
    	
    	 if(mBodylayout!=null){
         	mBodylayout.removeAllViews();
         }
    	 mBodylayout =new LinearLayout(context){
         	 @Override
              public boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
         		// Only a DivView with clickDrawable_ set highlights. DOWN shows the highlight; UP
         		// and CANCEL keep it while selected, and otherwise restore the image, then the CSS
         		// colour with 0 as default.
         		if (clickDrawable_ != null && BlockView.this instanceof DivView) {
         			//背景高亮
         			if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
         				mBodylayout.setBackgroundDrawable(clickDrawable_);
         			} else if (paramMotionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
         				if (mBodylayout.isSelected())
         					mBodylayout.setBackgroundDrawable(clickDrawable_);
         				else if (drawable_ != null)
         					mBodylayout.setBackgroundDrawable(drawable_);
         				else
         					mBodylayout.setBackgroundColor(cssTable_.getBackgroundColor(0));
         			} else if (paramMotionEvent.getAction() == MotionEvent.ACTION_UP) {
         				if (mBodylayout.isSelected())
         					mBodylayout.setBackgroundDrawable(clickDrawable_);
         				else if (drawable_ != null)
         					mBodylayout.setBackgroundDrawable(drawable_);
         				else
         					mBodylayout.setBackgroundColor(cssTable_.getBackgroundColor(0));
         			}
         		}
         		 // Every touch event is also forwarded to each tag 155 child together with its
         		 // laid-out size, which needs childSizes_ from a prior layoutX, and the nearest
         		 // ancestor of type 3, 42 or 43.
         		 int cnt = childViews_.size();
                for (int i = 0; i < cnt; ++i) {
                    View childView = childViews_.get(i);
                    if (childView.getTagType() == 155) {
                    	int superType = getSlidingSuperType(childView);
                    	SlidingContainerView slidintView = (SlidingContainerView) childView;
                        slidintView.setOnTouchEvent(paramMotionEvent, childSizes_.get(i), superType);
                    }
                    
                    
                }
                      // Normal dispatch still runs after the forwarding, so children receive the
                      // event as well.
                      return super.dispatchTouchEvent(paramMotionEvent);
                 }
         	};
        return getView(context, mBodylayout);
    }

    /**
     * Walks up from the child's parent and returns the first tag type 3, 42 or 43 it finds, or -1
     * when none exists or the input is null.
     */
    private int getSlidingSuperType(View slidintView) {
    	if(slidintView != null){
    		View view = slidintView.getParent();
    		if(view != null){
        		while(view!= null){
        			int type = view.getTagType();
        			if(type==3 || type==42||type==43){
        				return type;
        			}else{
        				view = view.getParent();
        				if(view==null){
        					break;
        				}
        			}
        		}
        	}
    	}
    	
		return -1;
	}

	/**
	 * Returns the same params object on every call, refreshed from contentSize_, so earlier
	 * callers see the update.
	 */
	@Override
    public ViewGroup.LayoutParams getLayoutParam() {
        layoutParams_.width = contentSize_.width_;
        layoutParams_.height = contentSize_.height_;
        return layoutParams_;
    }

    /**
     * Overwrites the content size directly; getLayoutParam and getPreferredSpan reflect the new
     * size until the next layout.
     */
    @Override
    public void setLayoutParams(int width, int hight) {
        contentSize_.width_ = width;
        contentSize_.height_ = hight;

    }

    /**
     * Collects post parameters depth-first from children in list order; the block adds none of its
     * own.
     */
    @Override
    public void getParagraphPostParams(KeyValueList postParams) {
        int size = this.childViews_.size();
        for (int i = 0; i < size; i++) {
            View child = childViews_.get(i);
            child.getParagraphPostParams(postParams);
        }
    }

    /**
     * A loaded background image suppresses colour changes, and a transparent colour leaves the
     * layout unchanged.
     */
    @Override
    public void setStyleBackgroundColor() {
        if (null == drawable_) {
            bgColor_ = this.cssTable_.getBackgroundColor(UIbase.COLOR_TRANSPARENT);
            if (bgColor_ != UIbase.COLOR_TRANSPARENT) {
                mBodylayout.setBackgroundColor(bgColor_);
            }
        }
    }

    /**
     * imageSrc only decides whether to clear. The image actually loaded comes from the CSS table,
     * so an empty CSS image leaves the current background unchanged.
     */
    @Override
    public void setStyleBackgroundImage(String imageSrc) {
        if (imageSrc == null || imageSrc.length() == 0) {
            mBodylayout.setBackgroundDrawable(null);
            drawable_ = null;
        } else {
            // This path is resolved like in getView but loaded uncached and unscaled.
            String backgrountImage = this.cssTable_.getBackgroundImage();
            if (backgrountImage != null && backgrountImage.length() > 0) {
                String urlPath;
                // 是否是本地路径
                if (backgrountImage.trim().toLowerCase().startsWith("sys"))
                    urlPath = Utils.getUrlImgPath(backgrountImage);
                else
                    urlPath = getUrlPath(backgrountImage);
                drawable_ = FileUtil.getNoCacheDrawable(urlPath, getPage().context);
                if (drawable_ != null) {
                    mBodylayout.setBackgroundDrawable(drawable_);
                }
            }
        }
    }
}
