/*
 * Exposes a page element's inline CSS to Rhino scripts as a "Style" object; Rhino turns each
 * jsGet_/jsSet_ method pair into a JavaScript property such as style.borderTopWidth. Each getter
 * reads the view's hCSS_ map under the hyphenated CSS name. Each setter stores the string in that
 * map and has cssTable_.beginCSS take in the whole map. It then asks the view to update itself and
 * calls refreshUI to repaint. The wrapper holds no style state of its own, so setView must be
 * called before any property is read or written.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.View;

import org.mozilla.javascript.ScriptableObject;

public class JSStyleValue extends ScriptableObject  {
	private static final long serialVersionUID = 8884238661653828186L;
	/**
	 * The element whose hCSS_ map and cssTable_ every property reads and writes; all getters and
	 * setters dereference it without a null check.
	 */
	private View view;
	/**
	 * set view
	 */
	public void setView(View v) {
		// Binds this wrapper to one view; scripts creating a Style object through the engine get
		// an unbound instance until this is called.
		view = v;
	}
	/**
	 * The camelCase JavaScript name maps to the CSS key, so backgroundColor reads
	 * "background-color"; the getter returns whatever hCSS_ holds for that key, with no parsing or
	 * defaulting.
	 */
	public String jsGet_backgroundColor(){
		return view.hCSS_.get("background-color");
	}
	public String jsGet_backgroundImage(){
		return view.hCSS_.get("background-image");
	}
	
	public String jsGet_color(){
		return view.hCSS_.get("color");
	}
	
	public String jsGet_fontSize(){
		return view.hCSS_.get("font-size");
	}
	
	public String jsGet_fontStyle(){
		return view.hCSS_.get("font-style");
	}
	
	public String jsGet_fontWeight(){
		return view.hCSS_.get("font-weight");
	}
	
	public String jsGet_height(){
		return view.hCSS_.get("height");
	}
	
	public String jsGet_left(){
		return view.hCSS_.get("left");
	}
	
	public String jsGet_padding(){
		return view.hCSS_.get("padding");
	}
	
	public String jsGet_paddingBottom(){
		return view.hCSS_.get("padding-bottom");
	}
	
	public String jsGet_paddingLeft(){
		return view.hCSS_.get("padding-left");
	}
	
	public String jsGet_paddingRight(){
		return view.hCSS_.get("padding-right");
	}
	
	public String jsGet_paddingTop(){
		return view.hCSS_.get("padding-top");
	}
	
	public String jsGet_right(){
		return view.hCSS_.get("right");
	}
	
	public String jsGet_textAlign(){
		return view.hCSS_.get("text-align");
	}
	
	public String jsGet_width(){
		return view.hCSS_.get("width");
	}
	
	public String jsGet_bottom(){
		return view.hCSS_.get("bottom");
	}
	
	public String jsGet_top(){
		return view.hCSS_.get("top");
	}
	
	public String jsGet_verticalAlign(){
		return view.hCSS_.get("vertical-align");
	}
	
	public String jsGet_backgroundRepeat(){
		return view.hCSS_.get("background-repeat");
	}
	
	public String jsGet_textDecoration(){
		return view.hCSS_.get("text-decoration");
	}
	
	public String jsGet_visibility(){
		return view.hCSS_.get("visibility");
	}
	
	/**
	 * The border shorthand and the per-side longhands are separate keys here, so reading "border"
	 * does not combine values set through borderTop or borderTopWidth.
	 */
	public String jsGet_border(){
		return view.hCSS_.get("border");
	}
	
	public String jsGet_borderBottom(){
		return view.hCSS_.get("border-bottom");
	}
	
	public String jsGet_borderLeft(){
		return view.hCSS_.get("border-left");
	}
	
	public String jsGet_borderRight(){
		return view.hCSS_.get("border-right");
	}
	
	public String jsGet_borderTop(){
		return view.hCSS_.get("border-top"); 
	}
	
	public String jsGet_borderWidth(){
		return view.hCSS_.get("border-width"); 
	}
	
	public String jsGet_borderColor(){
		return view.hCSS_.get("border-color"); 
	}
	
	public String jsGet_borderStyle(){
		return view.hCSS_.get("border-style"); 
	}
	
	public String jsGet_borderBottomWidth(){
		return view.hCSS_.get("border-bottom-width"); 
	}
	
	public String jsGet_borderBottomColor(){
		return view.hCSS_.get("border-bottom-color"); 
	}
	
	public String jsGet_borderBottomStyle(){
		return view.hCSS_.get("border-bottom-style"); 
	}
	
	public String jsGet_borderLeftWidth(){
		return view.hCSS_.get("border-left-width"); 
	}
	
	public String jsGet_borderLeftColor(){
		return view.hCSS_.get("border-left-color"); 
	}
	
	public String jsGet_borderLeftStyle(){
		return view.hCSS_.get("border-left-style"); 
	}
	
	public String jsGet_borderRightWidth(){
		return view.hCSS_.get("border-right-width"); 
	}
	
	public String jsGet_borderRightColor(){
		return view.hCSS_.get("border-right-color"); 
	}
	
	public String jsGet_borderRightStyle(){
		return view.hCSS_.get("border-right-style"); 
	}
	
	public String jsGet_borderTopWidth(){
		return view.hCSS_.get("border-top-width"); 
	}
	
	public String jsGet_borderTopColor(){
		return view.hCSS_.get("border-top-color"); 
	}
	
	public String jsGet_borderTopStyle(){
		return view.hCSS_.get("border-top-style"); 
	}
	
	/**
	 * Returns the stored display string, not the numeric state that jsSet_display compares against
	 * through cssTable_.getDisplay.
	 */
	public String jsGet_display(){
		return view.hCSS_.get("display");
	}
	
	public String jsGet_lineHeight(){
		return view.hCSS_.get("line-height");
	}
	
	/**
	 * The value goes into hCSS_ first because beginCSS is handed that same map, so it must already
	 * contain the new entry.
	 */
	public void jsSet_backgroundColor(String param){
		view.hCSS_.put("background-color",param);
		view.cssTable_.beginCSS(view.hCSS_);
		// Background colour is applied through its own view method instead of preferenceChanged,
		// so no relayout is requested for this property.
		view.setStyleBackgroundColor();
		view.refreshUI();
	}
	
	/**
	 * Unlike the colour setter, the image setter passes the raw string straight to the view as
	 * well as storing it in the map.
	 */
	public void jsSet_backgroundImage(String param){
		view.hCSS_.put("background-image",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.setStyleBackgroundImage(param);
		view.refreshUI();
	}
	
	public void jsSet_color(String param){
		view.hCSS_.put("color",param);
		view.cssTable_.beginCSS(view.hCSS_);
		// preferenceChanged(null,0,0) asks the view to recompute its size for properties that can
		// change layout. refreshUI then repaints with the new CSS.
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_fontSize(String param){
		view.hCSS_.put("font-size",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_fontStyle(String param){
		view.hCSS_.put("font-style",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_fontWeight(String param){
		view.hCSS_.put("font-weight",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	/**
	 * Height is only accepted as a whole number, with or without a trailing "px"; anything else
	 * leaves the style unchanged.
	 */
	public void jsSet_height(String param){
		// Null or empty input is ignored without touching hCSS_.
		if(param==null||param.length()==0){
			return;
		}

		try{
			// The check is >0, not >=0, so "px" alone is not stripped and then fails parsing. For
			// "120px" the index is 3, the suffix is removed and "120" is parsed.
			if(param.indexOf("px")>0){
				param = param.replace("px", "");
			}
			// The parse only validates; its result is discarded, and the stripped string is
			// stored. For "120px", hCSS_ gets "120", and "-5" also passes.
			Integer.parseInt(param);

		}catch(NumberFormatException  e){
			// Input such as "auto" or "50%" throws here and returns before any state changes.
			return;
		}
		

		view.hCSS_.put("height",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	/**
	 * Positional and padding setters below follow the same store, beginCSS, preferenceChanged,
	 * refreshUI order, with no validation of the value.
	 */
	public void jsSet_left(String param){
		view.hCSS_.put("left",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_padding(String param){
		view.hCSS_.put("padding",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_paddingBottom(String param){
		view.hCSS_.put("padding-bottom",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_paddingLeft(String param){
		view.hCSS_.put("padding-left",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_paddingRight(String param){
		view.hCSS_.put("padding-right",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_paddingTop(String param){
		view.hCSS_.put("padding-top",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_right(String param){
		view.hCSS_.put("right",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_textAlign(String param){
		view.hCSS_.put("text-align",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_width(String param){
		view.hCSS_.put("width",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_bottom(String param){
		view.hCSS_.put("bottom",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_top(String param){
		view.hCSS_.put("top",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	
	public void jsSet_verticalAlign(String param){
		view.hCSS_.put("vertical-align",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_backgroundRepeat(String param){
		view.hCSS_.put("background-repeat",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_textDecoration(String param){
		view.hCSS_.put("text-decoration",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_visibility(String param){
		view.hCSS_.put("visibility",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_border(String param){
		// Writing the shorthand does not clear the per-side keys already in hCSS_; both stay in
		// the map handed to beginCSS.
		view.hCSS_.put("border",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_borderBottom(String param){
		view.hCSS_.put("border-bottom",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_borderLeft(String param){
		view.hCSS_.put("border-left",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_borderRight(String param){
		view.hCSS_.put("border-right",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_borderTop(String param){
		view.hCSS_.put("border-top",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_borderWidth(String param){
		view.hCSS_.put("border-width",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_borderColor(String param){
		view.hCSS_.put("border-color",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_borderStyle(String param){
		view.hCSS_.put("border-style",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_borderBottomWidth(String param){
		view.hCSS_.put("border-bottom-width",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_borderBottomColor(String param){
		view.hCSS_.put("border-bottom-color",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_borderBottomStyle(String param){
		view.hCSS_.put("border-bottom-style",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_borderLeftWidth(String param){
		view.hCSS_.put("border-left-width",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_borderLeftColor(String param){
		view.hCSS_.put("border-left-color",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_borderLeftStyle(String param){
		view.hCSS_.put("border-left-style",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_borderRightWidth(String param){
		view.hCSS_.put("border-right-width",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_borderRightColor(String param){
		view.hCSS_.put("border-right-color",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_borderRightStyle(String param){
		view.hCSS_.put("border-right-style",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_borderTopWidth(String param){
		view.hCSS_.put("border-top-width",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_borderTopColor(String param){
		view.hCSS_.put("border-top-color",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	public void jsSet_borderTopStyle(String param){
		view.hCSS_.put("border-top-style",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}

	/**
	 * Changes visibility in layout. The work is skipped when the requested state already matches
	 * the one cssTable_ reports.
	 */
	public void jsSet_display(String param) {
		// Requests are reduced to two states: 1 for "none" (any letter case) and 0 for anything
		// else. So "block" and "inline" both count as 0.
		int pint=0;
		// param must not be null, because equalsIgnoreCase is called on it.
		if (param.equalsIgnoreCase("none")) {
			pint = 1;
		}
		// -1 is passed to getDisplay. A result of -1 disables the short-circuit below, so the
		// update always runs in that case.
		int dis = view.cssTable_.getDisplay(-1);
		// Example: if getDisplay reports 1 and the script sets "none", pint is 1 and nothing is
		// redrawn. If it then sets "block", pint is 0 and the update runs.
		if (dis!=-1&&dis == pint) {
			return;
		}
		view.hCSS_.put("display", param);
		view.cssTable_.beginCSS(view.hCSS_);
		// The page's setDisplay flag is raised only around the relayout and repaint, so code
		// reading it during those calls can tell they come from a display change.
		view.getPage().setDisplay=true;
		view.preferenceChanged(null,0,0);
		view.refreshUI();
		// The flag is cleared after refreshUI returns, so it is not left set for later layouts.
		view.getPage().setDisplay=false;
	}
	
	public void jsSet_lineHeight(String param){
		view.hCSS_.put("line-height",param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null,0,0);
		view.refreshUI();
	}
	
	/**
	 * Rhino uses this as the JavaScript class name, so "Style" is the name under which the engine
	 * constructs these objects.
	 */
	public String getClassName() {
		return "Style";
	}	
    /**
     * Gives scripts a fixed description when the object is converted to a string, instead of the
     * property values.
     */
    public String toString(){
    	return "[object:style property of dom element]";
    }

}
