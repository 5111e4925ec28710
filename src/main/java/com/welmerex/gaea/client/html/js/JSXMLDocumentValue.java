/*
 * Exposes an XML tree to Rhino scripts as the XMLDocument class, holding one root DomElement. The
 * root is filled by parsing text or a page-relative file, or by appending an element, and toXml
 * serialises it back. Lookups walk the tree recursively and return each matching DomElement
 * wrapped in a new XMLElement, created through the shared JScript context in this object's parent
 * scope. Each wrapper keeps the DomElement it was given, so edits made through an element change
 * this document's tree.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSXMLDocumentValue extends ScriptableObject{

	private static final long serialVersionUID = -7860126319165399058L;
	/**
	 * Root of the tree; it is null until a parse succeeds or appendRootElement sets it, and every
	 * lookup treats null as an empty document.
	 */
	public DomElement domElement_;	
	
	public void jsConstructor(){
		
	}
	
	public JSXMLElementValue jsGet_rootElement(){
		
		// Unlike getRootElement, this wraps the root even when it is null, giving an XMLElement
		// with no element inside.
		return (JSXMLElementValue)JScript.js_context_.newObject(getParentScope(),"XMLElement", new Object[]{domElement_});
	}
	
	public String jsGet_objName(){
		return "xmldocument";
	}
	 
	
	
	public boolean jsFunction_parseXmlText(String xtext){
		boolean rst = false;
		try{
			// If parsing throws, the assignment never happens, so the previous root is kept and
			// false is returned.
			domElement_ = DomParser.parseXmlText(xtext);
			rst = true;
		}catch (Exception e) {
			e.printStackTrace();
		}		
		return rst;
	}
	
	
	public boolean jsFunction_parseXmlFile(String path){
		// The path is resolved against the app id and page location of the top activity, so a
		// PageActivity must be on top when this runs.
		PageActivity top = (PageActivity) AppActivityManager.getTopActivity() ;	
		String fileFullPath = Utils.getFileFullPath(top.page.appid_, path, top.page.pageLocation_) ;
		boolean rst = false;
		try{
			domElement_ = DomParser.parseXmlFile(fileFullPath,null);
			rst = true;
		}catch (Exception e) {
			e.printStackTrace();
		}		
		return rst;
	}
	
	 public static  JSXMLElementValue jsFunction_createElement(Context cx, Scriptable thisObj,
				Object[] args, Function funObj){
		        String name = Context.toString(args[0]) ;
			   // The new element has no parent and is not attached to this document until the
			   // script passes it to appendChild or appendRootElement.
			   DomElement dom  = new DomElement(null);
			   dom.name_ = name;
			   return (JSXMLElementValue)JScript.js_context_.newObject(thisObj.getParentScope(),"XMLElement", new Object[]{dom});
	 }
	
	public String jsFunction_toXml(){
		    DomElement det = domElement_;		    
		    // An empty document serialises to an empty string.
		    return det!=null?det.toXml():"";		    
	}
	

	public DomElement getDomElement(){
		return domElement_;
	}
     
    /**
     * Depth-first pre-order search: the node is checked before its children, and the first hit is
     * returned, so with duplicate ids the earliest in document order wins.
     */
    static DomElement getDomWithId(DomElement dom ,String id_){
     if(dom!=null){
		String idAttr = dom.getAttribute("id");		
		if(idAttr.equals(id_)){			
			return  dom;
		}else{
			int size = dom.childElements_.size();			
			if(size>0){			
			 for(int i=0;i<size;i++){			
					DomElement childDom = dom.childElements_.get(i);
					
					DomElement findDom = getDomWithId(childDom,id_);
					if(findDom!=null){
						return findDom;
					}								
			}									
		  }
		}	
      }
       return null; 
    }
    
    
    
    /**
     * Collects every element whose name equals name into rst in pre-order, and also descends into
     * matches, so for <a><a/></a> and name a both elements are added, outer first. The return
     * value is always null; only rst carries results.
     */
    static DomElement getDomWithName(DomElement dom ,String name,ArrayList<DomElement> rst){
    if(dom!=null){
	    	String nameAttr = dom.getName();
	    	if(nameAttr.equals(name)){
	    		rst.add(dom);	
	    	}
	    	int cnt = dom.childElements_.size();	    	
	    	for(int i=0;i<cnt;i++){
	    		DomElement ele = dom.childElements_.get(i);
	    		getDomWithName(ele,name,rst);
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
		// thisObj is cast directly, so this must be called on an XMLDocument.
		JSXMLDocumentValue doc = (JSXMLDocumentValue)thisObj;		
		DomElement findDom = getDomWithId(doc.domElement_,id);
		
		// Scripts get null when no element has the id.
		return findDom!=null?(JSXMLElementValue)JScript.js_context_.newObject(thisObj.getParentScope(),"XMLElement", new Object[]{findDom}):null;
	}
   /**
    * 根据元素名称查找匹配的XMLElement
    */
	public static Object jsFunction_getElementsByName(Context cx, Scriptable thisObj,
			Object[] args, Function funObj){
		String name = Context.toString(args[0]) ;
		JSXMLDocumentValue doc = (JSXMLDocumentValue)thisObj;		
		DomElement det = doc.domElement_;
		ArrayList<JSXMLElementValue> je = new ArrayList<JSXMLElementValue>();
		if(det!=null){
			// A root without children is tested by name alone; otherwise getDomWithName also tests
			// the root itself, so in both branches a matching root is included.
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
		// Always returns a JS array, empty when the document is empty or nothing matches.
		return JScript.js_context_.newArray(thisObj.getParentScope(),je.toArray());
	}
	
	
	public static JSXMLElementValue jsFunction_getRootElement(Context cx, Scriptable thisObj,
			Object[] args, Function funObj){
		JSXMLDocumentValue doc = (JSXMLDocumentValue)thisObj;
		DomElement det = doc.getDomElement();
		// Returns null for an empty document, unlike the rootElement property.
		return det!=null?(JSXMLElementValue)JScript.js_context_.newObject(thisObj.getParentScope(),"XMLElement", new Object[]{det}):null;
		
	}
	
	
	 public static  void jsFunction_appendRootElement(Context cx, Scriptable thisObj,
				Object[] args, Function funObj){
		 JSXMLDocumentValue doc = (JSXMLDocumentValue)thisObj;
		 if(doc!=null){
			 // args[0] must be an XMLElement; its DomElement replaces the current root instead of
			 // going under it, and the node itself is stored rather than a copy.
			 JSXMLElementValue jsElement = (JSXMLElementValue)args[0];
			 DomElement addDom = jsElement.getDomElement();
			 doc.domElement_ = addDom;
		 }
	 }
	 
	@Override
	public String getClassName() {
		// Name under which defineClass registers this type and which newObject calls use to build
		// it.
		return "XMLDocument";
	}

}
