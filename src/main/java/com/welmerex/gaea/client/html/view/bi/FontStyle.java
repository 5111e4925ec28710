/*
 * Holds four CSS-like font properties as raw strings and offers static converters around them.
 * getFontStyle parses a "name:value;name:value" string into a FontStyle, convertStyle and
 * convertWeight reduce style and weight text to booleans, convertSize passes a size string through
 * CSSTable, and getSectorColors parses a ';'-separated list of colours with
 * AttributeSet.parseColor.
 */
package com.welmerex.gaea.client.html.view.bi;

import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.model.AttributeSet;

import java.util.HashMap;

public class FontStyle
{
    /**
     * Each property keeps the text exactly as written, and "" means it was not given.
     */
    public String color = "";
    public String font_weight = "";
    public String font_size = "";
    public String font_style = "";

    public FontStyle()
    {

    }

    public static FontStyle getFontStyle(String value)
    {
        FontStyle fs = new FontStyle();
        if (value == null || value.length() <= 0)
        {
            return fs;
        }
        // For "color:red;font-weight:bold", color becomes "red" and font_weight becomes "bold".
        // Parts that do not split into exactly two pieces, such as "color" or "a:b:c", are
        // skipped. Names match case-insensitively but are not trimmed, so " color:red" is ignored,
        // and a later duplicate overwrites an earlier one.
        String[] fontSplit = value.split("\\;");
        if (fontSplit == null || fontSplit.length <= 0)
        {
            return fs;
        }
        int fCount = fontSplit.length;
        for (int k = 0; k < fCount; k++)
        {
            String[] fSplit = fontSplit[k].split("\\:");
            if (fSplit != null && fSplit.length == 2)
            {
                if ("color".equalsIgnoreCase(fSplit[0]))
                {
                    fs.color = fSplit[1];
                }
                else if ("font-weight".equalsIgnoreCase(fSplit[0]))
                {
                    fs.font_weight = fSplit[1];
                }
                else if ("font-size".equalsIgnoreCase(fSplit[0]))
                {
                    fs.font_size = fSplit[1];
                }
                else if ("font-style".equalsIgnoreCase(fSplit[0]))
                {
                    fs.font_style = fSplit[1];
                }
            }
        }
        return fs;
    }

    public static boolean convertStyle(String value)
    {
        boolean convertstyle = false;
        if (value == null || value.length() == 0)
        {
            return convertstyle;
        }
        else
        {
            // Only "italic" or "oblique", in any case, yields true; "normal", other text, null and
            // "" all yield false.
            if ("oblique".equalsIgnoreCase(value) || "italic".equalsIgnoreCase(value))
            {
                convertstyle = true;
            }
        }
        return convertstyle;

    }

    public static boolean convertWeight(String value)
    {
        boolean convertstyle = false;
        if (value == null || value.length() == 0)
        {
            return convertstyle;
        }
        else
        {
            // Only the word "bold" counts, so numeric weights such as "700" yield false.
            if ("bold".equalsIgnoreCase(value))
            {
                convertstyle = true;
            }
        }
        return convertstyle;
    }

    public static int convertSize(String value,int defaultvalue)
    {
        int size = defaultvalue;
        // The value is wrapped as a one-entry "font-size" map so CSSTable can resolve it, and
        // defaultvalue is handed on for CSSTable to use; the earlier assignment of size is always
        // overwritten.
        HashMap<String, String> hcss = new HashMap<String, String>();
        hcss.put("font-size", value);
        CSSTable cst = new CSSTable();
        cst.beginCSS(hcss);
        size = cst.getFontSize(defaultvalue);
        return size;
    }

    // 圆弧各点表示颜色
    public static int[] getSectorColors(String value)
    {
        // value must not be null, because split is called on it directly. "" yields one entry,
        // while text made only of ';' splits to nothing and returns null instead of an array.
        String[] colorSplit = value.split("\\;");
        int count = colorSplit.length;

        int[] colors = null;
        if (count > 0)
        {
            colors = new int[count];
            for (int i = 0; i < count; i++)
            {
                // Colours keep the order of the list, so "a;b" gives two ints, a first.
                colors[i] = AttributeSet.parseColor(colorSplit[i]);
            }
        }
        return colors;
    }
}
