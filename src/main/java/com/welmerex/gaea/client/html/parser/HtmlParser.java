/*
 * Turns an HTML string into a tree of Element nodes by walking KXmlParser pull events: parse()
 * resets the shared state and hands start tags, end tags, text and comments to the process
 * methods. Structural tags become elements, and pRecent_ tracks the open element where new
 * children attach. Font-decorate tags, <a> and <pre> create no element; they change the state
 * applied to later text instead. A stack of AttributeFont objects is pushed on each font-decorate
 * start tag and popped on its end tag, so text carries the innermost font. Most text runs become
 * tag-83 elements carrying the current font, link and one-shot <a> attributes, after the static
 * helpers normalise their whitespace.
 */
package com.welmerex.gaea.client.html.parser;

import com.welmerex.gaea.client.html.model.AttributeFont;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.kxml2.io.KXmlParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class HtmlParser {

    /**
     * Start offset of the latest font-decorate or <pre> start tag, so the first text after it
     * begins at the tag rather than at the text. Every end tag sets it back to -1. parse() does
     * not reset it.
     */
    private int textStartPos = -1;
    private KXmlParser parser_ = null;

    /**
     * pRoot_ is the first element created. pRecent_ is the element still open, which receives new
     * children and text; it moves up to its parent on a structural end tag.
     */
    private Element pRoot_, pRecent_;
    
    private HtmlDocument pDocument_;

    /**
     * Fonts saved at each font-decorate start tag, restored last-in-first-out at the matching end
     * tag.
     */
    private ArrayList<AttributeFont> fontDecorates_;

    /**
     * Font in effect for the next text run.
     */
    private AttributeFont lastFont_;

    /**
     * Link built from the latest <a> start tag, applied to every text run until any </a> clears
     * it.
     */
    private AttributeLink linkAttr_;

    /**
     * A plain flag, not a depth count, so the first </pre> clears it even inside nested <pre>
     * tags.
     */
    private boolean isInPre_;

    /**
     * One-shot urltype and keybind values from an <a> tag, given to the next text element and then
     * emptied by putTextAttribute. Neither parse() nor clear() resets them.
     */
    private String tagAUrlType_="";
    private String isKeyBind_;
    
    
    
    /**
     * Drops '\r' and '\n', expands each tab to four spaces, then trims. For example "\t a\r\n"
     * becomes "     a" and then "a"; a string of only line breaks becomes "".
     */
    public static String trimStringBlank(String str) {
        if (str == null) {
            return str;
        }
        int len = str.length();
        if (len <= 0) {
            return str;
        }
        char buf[] = str.toCharArray();

        StringBuffer strbuf = new StringBuffer(len + 1);
        boolean changed = false;
        for (int i = 0; i < len; i++) {
            char c = buf[i];
            switch (c) {
                case '\r':
                    changed = true;
                    break;
                case '\n':
                    changed = true;
                    break;
                case '\t':
                    strbuf.append("    ");
                    changed = true;
                    break;
                default:
                    strbuf.append(c);
                    break;
            }
        }
        // The rebuilt string is used only when a character was dropped or expanded; otherwise the
        // original string is kept.
        if (changed) {
            str = strbuf.toString();
        }

        buf = str.toCharArray();

        len = str.length();
        if (len <= 0) {
            return str;
        } else if (buf[0] == ' ' || buf[len - 1] == ' ') {
            return str.trim();
        }

        return str;
    }

    /**
     * Unlike trimStringBlank, keeps the line structure for textarea content: each '\n' becomes
     * "\r\n", each '\r' is dropped and each tab becomes four spaces. No trimming is done.
     */
    public String trimTextAreaBlank(String str) {
        if (str == null) {
            return str;
        }
        int len = str.length();
        if (len <= 0) {
            return str;
        }
        char buf[] = str.toCharArray();

        StringBuffer strbuf = new StringBuffer(len + 1);
        boolean changed = false;
        for (int i = 0; i < len; i++) {
            char c = buf[i];
            switch (c) {
                case '\r':
                    break;
                case '\n':
                    strbuf.append("\r\n");
                    changed = true;
                    break;
                case '\t':
                    strbuf.append("    ");
                    changed = true;
                    break;
                default:
                    strbuf.append(c);
                    break;
            }
        }
        if (changed) {
            str = strbuf.toString();
        }
        return str;
    }

    /**
     * Appends the lines of text to lines, dropping '\r' and expanding tabs. For example "a\r\nb\n"
     * gives "a" and "b", because a trailing empty segment is not added, while "a\n\nb" gives "a",
     * "" and "b". Null or empty text adds nothing.
     */
    public static void splitTextLines(String text, ArrayList<String> lines) {
        if (text == null || text.length() == 0) {
            return;
        }

        int len = text.length();
        // Text with no '\n' is added as it stands, with no tab expansion or '\r' removal.
        if (text.indexOf('\n') < 0) {
            lines.add(text);
            return;
        }

        char buf[] = text.toCharArray();
        StringBuffer strbuf = new StringBuffer(len + 1);
        for (int i = 0; i < len; i++) {
            char c = buf[i];

            switch (c) {
                case '\r':
                    break;
                case '\n':
                    String line = strbuf.toString();
                    strbuf.setLength(0);

                    lines.add(line);

                    break;
                case '\t':
                    strbuf.append("    ");
                    break;
                default:
                    strbuf.append(c);
                    break;
            }
        }

        if (strbuf.length() > 0) {
            String line = strbuf.toString();
            strbuf.setLength(0);
            lines.add(line);
        }
    }

    /**
     * Copies the known <a> attributes into a new AttributeLink; when a name repeats, the later
     * value wins. Names are matched ignoring case, though getParserAttributes has already
     * lowercased them.
     */
    public AttributeLink getTagLink(ArrayList<Attribute> attributes) {
        AttributeLink link = new AttributeLink();
        int size = attributes.size();
        for (int i = 0; i < size; i++) {
        	
            Attribute attr = attributes.get(i);
            if (attr.name_.equalsIgnoreCase("target")) {
                link.target_ = Utils.linkTargetType(attr.value_);
            }
            else if (attr.name_.equalsIgnoreCase("href")) {
                link.href_ = attr.value_;

            }
            else if (attr.name_.equalsIgnoreCase("id")) {
                link.id_ = attr.value_;

            }
            else if (attr.name_.equalsIgnoreCase("name")) {
                link.name_ = attr.value_;

            }
            else if (attr.name_.equalsIgnoreCase("class")) {
                link.class_ = attr.value_;

            }
            else if (attr.name_.equalsIgnoreCase("style")) {
                link.style_ = attr.value_;

            }
            else if(attr.name_.equalsIgnoreCase("landclass")){
                link.landclass_ = attr.value_;

            }
            else if(attr.name_.equalsIgnoreCase("landstyle")){
                link.landstyle_ = attr.value_;
            }
        }
        return link;
    }


    /**
     * Builds the font for a font-decorate tag from a copy of the enclosing font and records tagId
     * in its decoration list. Tag ids missing from the switch still get this copy with the id
     * added.
     */
    public AttributeFont getTagFont(AttributeFont lastFont, int tagId,
            ArrayList<Attribute> attributes) {
        AttributeFont font = new AttributeFont(lastFont);
        font.textDecorateArr_.add(new Integer(tagId));
        switch (tagId) {
            case 24:
                font.style_ |= 2;
                break;
            case 25:
                font.style_ |= 4;
                break;
            case 26:
                font.style_ |= 2;
                break;
            case 28:
                font.style_ |= 8;
                break;
            case 29:
                font.flag_ |= 0xc;
                break;
            case 30:
                float h1 = 2.2f;
                // Adding 0.5 before the int cast rounds to the nearest size: with a normal size of
                // 20, 2.2 gives 44.5 and then 44.
                h1 = h1 * Font.FONT_NORMAL + 0.5f;
                font.size_ = (int) h1;
                break;
            case 31:

                float h2 = 2.0f;

                h2 = h2 * Font.FONT_NORMAL + 0.5f;

                font.size_ = (int) h2;
                break;
            case 32:

                float h3 = 1.8f;

                h3 = h3 * Font.FONT_NORMAL + 0.5f;

                font.size_ = (int) h3;
                break;
            case 33:
                float h4 = 1.6f;

                h4 = h4 * Font.FONT_NORMAL + 0.5f;

                font.size_ = (int) h4;

                break;

            case 34:
                float h5 = 1.4f;

                h5 = h5 * Font.FONT_NORMAL + 0.5f;

                font.size_ = (int) h5;

                break;
            case 35:
                float h6 = 1.2f;

                h6 = h6 * Font.FONT_NORMAL + 0.5f;

                font.size_ = (int) h6;

                break;
            case 36:
                float big = 1.5f;

                big = big * Font.FONT_NORMAL + 0.5f;

                font.size_ = (int) big;
                break;
            case 37:
                float small = 0.8f;

                small = small * Font.FONT_NORMAL + 0.5f;

                font.size_ = (int) small;
                break;
            case 27: { // <font>
                int size = attributes.size();
                for (int i = 0; i < size; i++) {
                    Attribute attr = attributes.get(i);
                    if (attr.name_.equalsIgnoreCase("size")) {
                        float em = 0.0f;

                        String str = attr.value_.toLowerCase();

                        // Only values ending in "em" are parsed as numbers. A plain number such as
                        // "3", or any other unknown word, falls to the final else and counts as
                        // 1em.
                        if (str.endsWith("em")) {
                            // Every "em" in the value is removed before parsing. A value that
                            // still is not a number, like "bigem" or "2rem", counts as 1em.
                            try {
                                em = Float.parseFloat(str.replaceAll("em", ""));
                            } catch (NumberFormatException e) {
                                em = 1.0f;
                            }
                        } else if (str.equals("large")) {
                            em = 1.5f;
                        } else if (str.equals("normal")) {
                            em = 1.0f;
                        } else if (str.equals("small")) {
                            em = 0.8f;
                        } else {
                            em = 1.0f;
                        }
                        // The factor is clamped to 0.8 to 4.0 and, unlike the heading sizes,
                        // truncated without rounding: "0.5em" becomes 0.8 and "6em" becomes 4.0,
                        // each times Font.FONT_NORMAL.
                        if (em < 0.8f) {
                            em = 0.8f;
                        } else if (em > 4.0f) {
                            em = 4.0f;
                        }
                        em *= Font.FONT_NORMAL;
                        font.size_ = (int) em;
                        font.issizeset_ = true;
                    }
                    else if (attr.name_.equalsIgnoreCase("color")) {
                        // setAttrColor records that the color came from the tag;
                        // CSSUtil.parseColor receives -1 as its fallback.
                        font.setAttrColor = true;
                        font.color_ = CSSUtil.parseColor(attr.value_,
                                -1, false);
                    }
                    else if (attr.name_.equalsIgnoreCase("style")) {
                        font.cssStyle_= attr.value_;
                    }
                    else if (attr.name_.equalsIgnoreCase("id")) {
                        font.cssId_= attr.value_;

                    }
                    else if (attr.name_.equalsIgnoreCase("class")) {
                        font.cssClass_= attr.value_;

                    }
                    else if (attr.name_.equalsIgnoreCase("landstyle")) {
                        font.landStyle = attr.value_;
                    }
                    else if(attr.name_.equalsIgnoreCase("landclass")){
                        font.cssLandClass_= attr.value_;
                    }
                }

                break;
            }
            case 40: { // <a>: starts from a fresh font instead of the inherited one

                // Because the font is new, size, color and decorations set by enclosing tags do
                // not reach link text; its decoration list holds only the <a> id.
                font = new AttributeFont();
                font.textDecorateArr_.add(new Integer(tagId));
                font.style_ |= 8;
                int size = attributes.size();
                for (int i = 0; i < size; i++) {
                    Attribute attr = attributes.get(i);
                    if (attr.name_.equalsIgnoreCase("style")) {
                        font.cssStyle_= attr.value_;
                    }
                    else if (attr.name_.equalsIgnoreCase("id")) {
                        font.cssId_= attr.value_;

                    }
                    else if (attr.name_.equalsIgnoreCase("class")) {
                        font.cssClass_= attr.value_;

                    }
                    else if (attr.name_.equalsIgnoreCase("landstyle")) {
                        font.landStyle = attr.value_;
                    }
                    else if(attr.name_.equalsIgnoreCase("landclass")){
                        font.cssLandClass_= attr.value_;
                    }
                }
                break;
            }
        }
        return font;
    }

    /**
     * Parsing stops at END_DOCUMENT and returns the root. On an XmlPullParserException or
     * IOException the error is logged and the tree built so far is returned, so a caller can
     * receive a partial tree or null.
     */
    public Element parse(String text, HtmlDocument pDocument) {
        boolean writecontent=false;
        if(writecontent){
            File files =new File("/sdcard/"+AppConstant.projectName+"/content/");
            files.mkdirs();
            File file = new File("/sdcard/"+AppConstant.projectName+"/content/"+System.currentTimeMillis());
            try {
                FileOutputStream out =new FileOutputStream(file);
                out.write(text.getBytes());
                out.close();
            } catch (Exception e) {
            }
        }
        // All tree and font state is rebuilt here, so one HtmlParser can parse several documents
        // and can be reused after clear().
        pRoot_ = null;
        pRecent_ = null;
        pDocument_ = pDocument;
        if (fontDecorates_ != null) {
            fontDecorates_.clear();
        } else {
            fontDecorates_ = new ArrayList<AttributeFont>();
        }
        lastFont_ = new AttributeFont();
        isInPre_ = false;
        linkAttr_ = null;
        boolean doing = true;
        parser_ = new KXmlParser();
        // String.getBytes and InputStreamReader both use the platform default charset, so the text
        // round-trips through the same encoding.
        ByteArrayInputStream bytes = new ByteArrayInputStream(text.getBytes());
        InputStreamReader reader = new InputStreamReader(bytes);
        try

        {
            parser_.setInput(reader);
            while (doing) {
                int eventType = parser_.next();
                switch (eventType) {
                    case KXmlParser.START_TAG:
                        processStartTag(parser_);
                        break;
                    case KXmlParser.END_TAG:
                        processEndTag(parser_);
                        break;
                    case KXmlParser.TEXT:
                        // Text before the first element has no parent to attach to and is dropped.
                        if (pRecent_ != null) {
                            processText(parser_);
                        }
                        break;
                    case KXmlParser.IGNORABLE_WHITESPACE:
                        // Whitespace the parser calls ignorable is kept only inside <pre>.
                        if (isInPre_) {
                            processText(parser_);
                        }
                        break;
                    case KXmlParser.COMMENT:
                        // A comment inside a script element is stored on it under attribute id
                        // 201, the attribute that holds text content elsewhere.
                        if (pRecent_!=null&&pRecent_.name != null
                                && pRecent_.name.equals("script")) {
                            pRecent_.attributes.setAttribute(HtmlConst
                                    .attrIdToName(201), parser_.getText());
                        }
                       break;
                    case KXmlParser.END_DOCUMENT:
                        doing = false;
                        // The return runs through the finally block, so the reader is closed on
                        // this path too.
                        return pRoot_;
                }
            }
        }
        catch (XmlPullParserException e) {
            Log.i("exception with xmlpullparser");
        } catch (IOException e) {
            Log.i("exception with xmlpullparser");
        }
        finally{
            if (reader != null) { 
                try{ 
                   reader.close(); 
                } 
                catch (IOException e) {  
                }
            } 
        }
        Log.i("end to parser xml="+System.currentTimeMillis());
        return pRoot_;
    }

    /**
     * Creates no element for font-decorate tags and <pre>; it only updates the font, link and
     * <pre> state that later text picks up. Any other tag becomes a child element of pRecent_ and
     * then becomes pRecent_ itself.
     */
    public boolean processStartTag(KXmlParser event) {
        String tagName = event.getName().toLowerCase();
        int tagId = HtmlConst.tagNameToId(tagName);
        if (HtmlConst.isFontDecorateTag(tagId)) {
            // The font in effect before this tag is saved so that the matching end tag can restore
            // it.
            fontDecorates_.add(lastFont_);

            ArrayList<Attribute> ats = getParserAttributes(event);
            lastFont_ = getTagFont(lastFont_, tagId, ats);
            if (tagId == 40) {
                linkAttr_ = getTagLink(ats);
                // The loop stops at the first urltype attribute, so a keybind attribute after it
                // is not read.
                for(int i=0;i<ats.size();i++){
                    Attribute attr=ats.get(i);
                    if(attr.name_.equalsIgnoreCase("urltype")){
                        tagAUrlType_=attr.value_;
                        break;
                    }
                    else if(attr.name_.equalsIgnoreCase("keybind")){
                        if(attr.value_!=null){
                            isKeyBind_=attr.value_;

                        }
                    }
                }
            }

            textStartPos = event.start;
        }else if (tagId == 50) { // <pre>
            isInPre_ = true;
            
            textStartPos = event.start;
        }
        else {
            // Attribute names are lowercased by getParserAttributesMap; when names differ only in
            // case, the later one is kept.
            Element pEle = new Element(pDocument_, pRecent_, 0, 0);
            pEle.startOffset = event.start;
            pEle.attributes = new AttributeSet(getParserAttributesMap(event));
            pEle.name = tagName;
            pEle.tagId = tagId;

            // This runs for the first element and also for any start tag after the root has
            // closed, since pRecent_ is null again then; in that case pRoot_ is replaced.
            if (pRecent_ == null) {
                pRoot_ = pEle;

                pRecent_ = pRoot_;
            } else {
            	Element element =  pEle;
                // Every branch appends the new element and makes it current. Only a block parent
                // with a non-block child also assigns pParentElement directly, beyond the pRecent_
                // passed to the constructor.
                if (HtmlConst.isBlockTag(pRecent_.tagId)) {

                    if (HtmlConst.isBlockTag(pEle.tagId)) {

                        pRecent_.childElements.add(element);
                        pRecent_ = pEle;
                    }
                    else {

                        pEle.pParentElement = pRecent_;
                        pRecent_.childElements.add(element);
                        pRecent_ = pEle;
                    }
                }
                else {
                    pRecent_.childElements.add(element);

                    pRecent_ = pEle;
                }
            }
        }
        return true;
    }

    /**
     * Reverses processStartTag. Font-decorate and </pre> end tags restore state and close the
     * offset of the last child of pRecent_. Any other end tag closes pRecent_ whatever its name,
     * because names are not matched against the open element.
     */
    public boolean processEndTag(KXmlParser event) {
        int tagId = HtmlConst.tagNameToId(event.getName().toLowerCase());
        textStartPos = -1;
        if (HtmlConst.isFontDecorateTag(tagId)) {
            int size = fontDecorates_.size();
            // An end tag with no saved font, as in an unbalanced close, falls back to a default
            // font.
            if (size > 0) {
                lastFont_ = fontDecorates_.get(size - 1);
                fontDecorates_.remove(size - 1);
            }
            else {
                lastFont_ = new AttributeFont();
                fontDecorates_.clear();
            }
            if (tagId == 40) {
                linkAttr_ = null;
            }
            // The last child is the element most recently inserted under pRecent_, usually the
            // text this tag wrapped, so its endOffset is stretched to cover the end tag.
            int index=pRecent_.childElements.size()-1;
            if(index>=0){
                Element textElement=pRecent_.childElements.get(pRecent_.childElements.size()-1);
                textElement.endOffset = event.end;
            }

        }else if (tagId == 50) {
            isInPre_ = false;
            int index=pRecent_.childElements.size()-1;
            if(index>=0){
                Element textElement=pRecent_.childElements.get(pRecent_.childElements.size()-1);
                textElement.endOffset = event.end;
            }

        }  else {
            if (pRecent_ == null) {
                return true;
            }
            pRecent_.endOffset = event.end;
            // Moving up to the parent means the next start tag or text attaches to the enclosing
            // element.
            pRecent_ = pRecent_.pParentElement;
        }

        // After a font end tag that leaves no enclosing font tag, a copy of the restored font has
        // its size, size flag and color reset.
        if (tagId == 27 && !lastFont_.textDecorateArr_.contains(Integer.valueOf(27))) {
            lastFont_ = new AttributeFont(lastFont_);
            lastFont_.size_ = 0;
            lastFont_.issizeset_ = false;
            lastFont_.color_ = UIbase.COLOR_White;

        }

        return true;
    }

    /**
     * Copies the current font, its css id and classes, and any open link onto a text element. Link
     * id, name and class values are set after the font's, so they take their place. The font style
     * and link style are joined with ";": "color:red" and "font-size:12" give
     * "color:red;font-size:12".
     */
    public void putTextAttribute(Element pEle) {
        StringBuffer sb = new StringBuffer();
        StringBuffer sb1 = new StringBuffer();
        pEle.attributes.setAttribute_Font(lastFont_);
        pEle.attributes.setAttribute(HtmlConst.attrIdToName(228), lastFont_.cssId_);
        pEle.attributes.setAttribute(HtmlConst.attrIdToName(203), lastFont_.cssClass_);
        pEle.attributes.setAttribute(HtmlConst.attrIdToName(551), lastFont_.cssLandClass_);
        // The urltype and keybind values reach only the first text element after the <a> tag,
        // because they are emptied here.
        if(tagAUrlType_!=null && tagAUrlType_.length()>0){
            pEle.attributes.setAttribute(HtmlConst
                    .attrIdToName(361), tagAUrlType_);
            tagAUrlType_="";
        }

        if(isKeyBind_!=null && isKeyBind_.length()>0){
            pEle.attributes.setAttribute(HtmlConst
                    .attrIdToName(529), isKeyBind_);
            isKeyBind_="";
        }
        sb.append(lastFont_.cssStyle_);
        sb1.append(lastFont_.landStyle);
        if (linkAttr_ != null) {
            if(linkAttr_!=null&&linkAttr_.href_!=null){
                linkAttr_.href_=Utils.unescapeXml(linkAttr_.href_);
            }
            pEle.attributes.setAttribute_Link(linkAttr_);
            pEle.attributes.setAttribute(HtmlConst.attrIdToName(228),
                    linkAttr_.id_);
            pEle.attributes.setAttribute(HtmlConst.attrIdToName(200),
                    linkAttr_.name_);
            pEle.attributes.setAttribute(HtmlConst.attrIdToName(203),
                    linkAttr_.class_);
            pEle.attributes.setAttribute(HtmlConst.attrIdToName(551),
                    linkAttr_.landclass_);
            
            if(linkAttr_.style_!=null && linkAttr_.style_.length()>0){
                if(sb.toString().length()>0){
                   sb.append(";");
                }
                sb.append(linkAttr_.style_);
            }
            
            if(linkAttr_.landstyle_!=null && linkAttr_.landstyle_.length()>0){
                if(sb1.toString().length()>0){
                    sb1.append(";");
                }
                sb1.append(linkAttr_.landstyle_);
            }

        }
        if (sb.toString().length()>0) {
            pEle.attributes.setAttribute(HtmlConst.attrIdToName(238),sb.toString());
        }
        if(sb1.toString().length()>0){
            pEle.attributes.setAttribute(HtmlConst.attrIdToName(550),sb1.toString());
        }
        
    }

    /**
     * Both branches append pEle to the open element; only a block parent also sets pEle's parent
     * directly.
     */
    public void insertTextElement(Element pEle) {
        if (HtmlConst.isBlockTag(pRecent_.tagId)) {

            pEle.pParentElement = pRecent_;

            pRecent_.childElements.add(pEle);
        }
        else {

            pRecent_.childElements.add(pEle);
        }
    }

    /**
     * Turns one text event into text elements under pRecent_. Textarea content becomes an
     * attribute, <pre> text becomes one element per line, and other text is trimmed and becomes
     * one element if anything is left.
     */
    public boolean processText(KXmlParser event) {
        String text = event.getText();
        if (text == null || text.length() == 0) {

            return true;
        }

        // textarea content is stored as an attribute of the textarea itself
        if (pRecent_.tagId == 57) {

            text = trimTextAreaBlank(text);
            
            pRecent_.attributes.setAttribute(
                    HtmlConst.attrIdToName(201), text);
            return true;
        }

        if (isInPre_) {

            // one text element per line, separated by line-break elements
            ArrayList<String> lines = new ArrayList<String>(0);
            splitTextLines(text, lines);
            int size = lines.size();
            for (int i = 0; i < size; i++) {
                String texts = lines.get(i);
                Element pEle = new Element(pDocument_, pRecent_, 0, 0);
                // Only the last line takes textStartPos as its start offset, and no <pre> line
                // gets an end offset here.
                if (i == size - 1) {
                    pEle.startOffset = textStartPos;
                }
                pEle.tagId = 83;

                pEle.attributes.setAttribute_Font(lastFont_);
                pEle.attributes.setAttribute(HtmlConst.attrIdToName(201),
                        texts);

                putTextAttribute(pEle);
                insertTextElement(pEle);
                if (i < size - 1) {
                    Element pElet = new Element(pDocument_, pRecent_, 0, 0);
                    pElet.tagId = 84;

                    insertTextElement(pElet);
                }
            }
            return true;
        }
        // Text is kept untrimmed only inside a "msg" element whose parent is "alert", or inside a
        // tag-87 element; everywhere else trimStringBlank runs.
        if((pRecent_.name==null||!pRecent_.name.equalsIgnoreCase("msg")||pRecent_.pParentElement==null||!pRecent_.pParentElement.name.equalsIgnoreCase("alert"))&&pRecent_.tagId!=87){
            text = trimStringBlank(text);
        }

        // Whitespace-only text between tags trims to "" and creates no element.
        if (text == null || text.length() == 0) {
            return true;
        }
        Element pEle = new Element(pDocument_, pRecent_, 0, 0);
        
        // A text run right after a font-decorate or <pre> start tag starts at that tag; otherwise
        // it starts at its own event.
        if (textStartPos < 0) {
            pEle.startOffset = event.start;
        }
        else {
            pEle.startOffset = textStartPos;
        }

        pEle.endOffset = event.end;

        pEle.tagId = 83;

        pEle.attributes.setAttribute_Font(lastFont_);
        pEle.attributes.setAttribute(HtmlConst.attrIdToName(201), text);
        

        putTextAttribute(pEle);

        insertTextElement(pEle);

        return true;

    }
    
    private HashMap<String, String> getParserAttributesMap(KXmlParser parser) {
        int sz = parser.getAttributeCount();
        HashMap<String, String> attrs = new HashMap<String, String>(sz);
        for (int i = 0; i < sz; i++) {
            attrs.put(parser.getAttributeName(i).toLowerCase(), parser.getAttributeValue(i));
        }
        return attrs;
    }

    /**
     * Unlike the map version, keeps attribute order and duplicate names, with each name
     * lowercased.
     */
    private ArrayList<Attribute> getParserAttributes(KXmlParser parser) {
        int sz = parser.getAttributeCount();
        ArrayList<Attribute> attrs = new ArrayList<Attribute>(sz);
        for (int i = 0; i < sz; i++) {
            attrs.add(new Attribute(parser.getAttributeName(i).toLowerCase(), parser
                    .getAttributeValue(i)));
        }
        return attrs;
    }

    /**
     * Drops references to the last tree and parser state. The process methods need parse() to run
     * again before they can be used.
     */
    public void clear() {
        pRoot_ = null;
        pRecent_ = null;
        pDocument_ = null;
        fontDecorates_ = null;
        lastFont_ = null;
        linkAttr_ = null;
        parser_ = null;
    }

}
