/*
 * Carries the look of one text run: style bits, size, color, CSS style and class strings, and the
 * stack of decorating tag ids. The copy constructor lets a nested tag change its own copy without
 * touching the font of the enclosing text.
 */
package com.welmerex.gaea.client.html.model;

import com.welmerex.gaea.client.os.UIbase;

import java.util.ArrayList;

/**
 * Font of a text run, built by the parser from the decorating tags around the text (b, i, u,
 * font, h1..h6, a...). Each decorating tag starts from a copy of the enclosing font.
 */
public class AttributeFont {

	/** 2 bold, 4 italic, 8 underline, or-ed together */
	public int style_;

	/** font size, 0 when not set */
	public int size_;

	public int flag_;

	/**
	 * Starts white; a copied font keeps whatever color the enclosing font had.
	 */
	public int color_ = UIbase.COLOR_White;

	/** true when a font tag gave the size */
	public boolean issizeset_;

	/** true when a font tag gave the color */
	public boolean setAttrColor;

	/** inline style of the font or a tag */
	public String cssStyle_ = "";

	/** landscape inline style */
	public String landStyle = "";

	public String cssId_;

	public String cssClass_;

	public String cssLandClass_;

	/** ids of the decorating tags around the text, outermost first */
	public ArrayList<Integer> textDecorateArr_ = new ArrayList<Integer>();

	public AttributeFont() {
	}

	public AttributeFont(AttributeFont font) {
		style_ = font.style_;
		size_ = font.size_;
		flag_ = font.flag_;
		color_ = font.color_;
		issizeset_ = font.issizeset_;
		setAttrColor = font.setAttrColor;
		cssStyle_ = font.cssStyle_;
		landStyle = font.landStyle;
		cssId_ = font.cssId_;
		cssClass_ = font.cssClass_;
		cssLandClass_ = font.cssLandClass_;
		// A new list, so ids added for an inner tag never show up in the outer font's list; the
		// strings are immutable and can be shared.
		textDecorateArr_ = new ArrayList<Integer>(font.textDecorateArr_);
	}
}
