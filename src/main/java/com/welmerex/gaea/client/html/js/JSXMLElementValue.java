/*
 * Wraps one DomElement as the script class XMLElement, so scripts can read its name, text, id,
 * attributes and children and edit attributes, text and the child list. Every child or search
 * result is handed back as a fresh XMLElement around the same DomElement, so edits through any
 * wrapper change the shared tree. The search functions start at this element rather than at a
 * document root. The getters for name, text, id, attributes and childNodes read the element
 * without a null check, so they need a wrapper built with a real DomElement.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class JSXMLElementValue  extends JSCtrlValue{
	private static final long serialVersionUID = -5116453444939727041L;

	/**
	 * The wrapped node; null only when the constructor was given something other than a
	 * DomElement.
	 */
	private DomElement domElement_;
	
	
	/**
	 * Package-private so XMLDocument.appendRootElement can take the node out of an element passed
	 * in from script.
	 */
	DomElement getDomElement(){
		return domElement_;
	}
	
	// The element comes as Object: defineClass refuses a DomElement parameter.
	public void jsConstructor(Object domElement){
		    // Any other argument leaves the wrapper empty, and the methods that check for null
		    // then do nothing or return an empty string.
		    domElement_ = domElement instanceof DomElement ? (DomElement) domElement : null;
           
	}
	
	
	
	public void selectChildNodes(String name){
		if(domElement_!=null){
			  ArrayList<DomElement> rst = domElement_.selectChildNodes(name);
			   for(int i=0;i<rst.size();i++){
				   
			   }
		}
	}
	
	public void selectChildNode(String name){
		if(domElement_!=null){
			  ArrayList<DomElement> rst = domElement_.selectChildNodes(name);
			   for(int i=0;i<rst.size();i++){
				   
			   }
		}
	}
	
	/**
	 * Same pre-order search as XMLDocument's: this element is tested first, then each child
	 * subtree in order, and the first element whose id attribute equals id_ is returned.
	 */
	static DomElement getDomWithId(DomElement dom ,String id_){
		DomElement findDom = null;
		if(dom==null) return findDom;
		String idAttr = dom.getAttribute("id");		
		if(idAttr.equals(id_)){			
				return dom;
		}else{
			int size = dom.childElements_.size();			
			if(size>0){			
			 for(int i=0;i<size;i++){			
					DomElement childDom = dom.childElements_.get(i);
					findDom = getDomWithId(childDom,id_);
					if(findDom!=null){
						return findDom;
					}								
			}									
		  }		
		}	
	  return null;		 
	  }    
    /**
     * Unlike XMLDocument's version, the walk stops at a matching element and does not look inside
     * it, so for <a><a/></a> and name a only the outer element is collected. Results are gathered
     * only in rst.
     */
    static DomElement getDomWithName(DomElement dom ,String name,ArrayList<DomElement> rst){
    if(dom!=null){
	    	String nameAttr = dom.getName();
	    	if(nameAttr.equals(name)){
	    		rst.add(dom);	    		
	    	}else{
	    		if(dom.childElements_.size()>0){	    	
			    	for(int i=0;i<dom.childElements_.size();i++){
			    		DomElement childDom = dom.childElements_.get(i);
			    		DomElement findDom = getDomWithName(childDom,name,rst);
			    		if(findDom!=null){
			    			rst.add(findDom);
			    		}
			    	}	
	    		}
	    	}
    	}
    	return null;
   }
    
    /**
     * 根据id找到XMLDocument的节点元素
     */
	public static  JSXMLElementValue jsFunction_getElementById(Context cx, Scriptable thisObj,
			Object[] args, Function funObj){
		String id = Context.toString(args[0]) ;
		// The receiver is this element, so the search covers this element and its descendants, not
		// the whole document.
		JSXMLElementValue doc = (JSXMLElementValue)thisObj;		
		DomElement findDom = getDomWithId(doc.domElement_,id);
		return findDom!=null?(JSXMLElementValue)JScript.js_context_.newObject(thisObj.getParentScope(),"XMLElement", new Object[]{findDom}):null;
	}
   
	/**
    * 根据元素名称查找匹配的XMLElement
    */
	public static Object jsFunction_getElementsByName(Context cx, Scriptable thisObj,
			Object[] args, Function funObj){
		String name = Context.toString(args[0]) ;
		JSXMLElementValue doc = (JSXMLElementValue)thisObj;		
		DomElement det = doc.domElement_;
		ArrayList<JSXMLElementValue> je = new ArrayList<JSXMLElementValue>();
		if(det!=null){
			// A childless element is tested by name alone; otherwise getDomWithName tests the
			// element itself too, so a match on this element is returned either way.
			if(det.childElements_.size()>0){
				ArrayList<DomElement> rst = new ArrayList<DomElement>();
				getDomWithName(det,name,rst);
				for(int i=0;i<rst.size();i++){
					DomElement domelement = rst.get(i);					
					je.add((JSXMLElementValue)JScript.js_context_.newObject(thisObj.getParentScope(),"XMLElement", new Object[]{domelement}));
				}
			}else{
				    String nodeName = det.getName();
				    if(nodeName.equals(name)){
				    	je.add((JSXMLElementValue)JScript.js_context_.newObject(thisObj.getParentScope(),"XMLElement", new Object[]{det}));
				    }
			}
		}
		return JScript.js_context_.newArray(thisObj.getParentScope(),je.toArray());
	}
	
	public String jsFunction_getAttribute(String attrName){
	    // An empty wrapper answers every attribute with an empty string.
	    return domElement_!=null?domElement_.getAttribute(attrName):"";	
	}
	
	
	public Object jsGet_attributes(){
		// Each map entry becomes an XMLAttribute built from its key and value, in the map's
		// iteration order; len fixes the array size, so the map must not change during the loop.
		int len = domElement_.attributes_.size();
		if(len>0){
			Iterator<Map.Entry<String, String>> it = domElement_.attributes_.entrySet().iterator();
			Object[] ja = new Object[len];
			for(int i=0;i<len;i++){
				Map.Entry<String, String> e = it.next();
				ja[i] = JScript.js_context_.newObject(getParentScope(),"XMLAttribute", new Object[]{e.getKey(),e.getValue()});
			}
		    return JScript.js_context_.newArray(getParentScope(),ja);
		}else{
			return JScript.js_context_.newArray(getParentScope(),new Object[0]);
		}
		
	}
	
	public Object jsGet_childNodes(){
		int len = domElement_.childElements_.size();
		if(len>0){
			Iterator<DomElement> it = domElement_.childElements_.iterator();
			Object[] ja = new Object[len];
			for(int i=0;i<len;i++){
				
				// Children are wrapped in list order, and each call makes new wrappers, so two
				// reads of childNodes give different objects for the same nodes.
				ja[i] = (JSXMLElementValue)JScript.js_context_.newObject(getParentScope(),"XMLElement", new Object[]{it.next()});
			}
		    return JScript.js_context_.newArray(getParentScope(),ja);
		}else{
			return JScript.js_context_.newArray(getParentScope(),new Object[0]);
		}
		
	}
	 
	public String jsGet_name(){
		    return domElement_.getName();
	}
	
	public String jsGet_text(){
		return domElement_.getText();
	}
	 
	
	public String jsGet_id(){
		return domElement_.getAttribute("id");
	}
	
	public String jsGet_objName(){
		return "xmlelement";
	}
	
	
	public void jsFunction_setAttribute(String attrName,String attrValue){
		 if(domElement_!=null){
			 domElement_.setAttribute(attrName, attrValue);
		 }
	}
	
	public void jsFunction_removeAttribute(String attrName){
		 if(domElement_!=null){
			 domElement_.removeAttribute(attrName);
		 }
	}
	
	
	public String jsFunction_toXml(){
		return domElement_!=null?domElement_.toXml():"";
	}
	
	public  void jsFunction_toXmlFile(String fileName){
		  // The file name is resolved against the app id of this control's window with an empty
		  // location; the write only happens when an element is wrapped.
		  String path = Utils.getFileFullPath(getWindow().appid_, fileName, "");
		if(domElement_!=null){
			domElement_.toXmlFile(path);
		}
	}
	
	public void jsFunction_appendChild(JSXMLElementValue dom){
		 // The appended node gets this element as its parent and is placed at the end of the child
		 // list.
		 dom.domElement_.pParent_ = domElement_;
		 domElement_.childElements_.add(dom.domElement_);
		
	}
	
	public void jsFunction_removeChild(JSXMLElementValue removeChild){
		 if(domElement_!=null){
			   // The node is matched by the DomElement inside the wrapper, not by the wrapper
			   // object.
			   domElement_.removeChild(removeChild.domElement_);
		 }
	}
	
	public String jsFunction_getText(){
		 return domElement_.getText();
	}
	
	public String jsFunction_getName(){
		return domElement_.getName();
	}
	
	public void jsFunction_setText(String text){
		domElement_.setText(text);
	}
	
	@Override
	public String toString(){
		// Always the same text whatever the content; scripts wanting the serialised tree must call
		// toXml.
		return "<root/>";
	}
	@Override
	public String getClassName() {
		// Name used by defineClass and by every newObject call that builds an XMLElement.
		return "XMLElement";
	}

}
