/*
 * A mutable XML element tree that is also a Rhino ScriptableObject, so elements can be handed to
 * JavaScript. Each node holds a name, string attributes, text and an ordered child list. Its
 * parent link is set by the constructor and by appendChild. Queries look only at direct children.
 * toXml serializes the subtree recursively, toXmlFile writes that string to a file, and release
 * tears the whole subtree down.
 */
package com.welmerex.gaea.client.os.xml;

import com.welmerex.gaea.client.html.parser.Attribute;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.mozilla.javascript.ScriptableObject;

public class DomElement extends ScriptableObject {
	private static final long serialVersionUID = 1314658981390245983L;
	public String name_; //name
	public DomElement pParent_; //父节点
	public HashMap<String, String> attributes_; //xml属性键值对。
	/**
	 * toXml writes this verbatim, so it must already be XML-escaped; DomParser stores parser text
	 * through Utils.escapexml.
	 */
	public String text_;
	public ArrayList<DomElement> childElements_; //子节点列表
	
	public DomElement(DomElement parent)
	{
		pParent_ = parent;		
		childElements_ = new ArrayList<DomElement>(0);
		attributes_ = new HashMap<String,String>();
	}
	
	/**First-generation Nodes**/
	public ArrayList<DomElement> selectChildNodes(String name)
	{
		// Matches direct children in list order by exact, case-sensitive equals. Returns an empty
		// list rather than null when none match.
		ArrayList<DomElement> result = new ArrayList<DomElement>(0);
		int cnt = childElements_.size();
		for(int i = 0; i < cnt; i++)
		{
			DomElement ele = childElements_.get(i);
			if	( ele.name_.equals(name) )
			{
				result.add(ele);
			}
		}
		return result;
	}
	
	/**
	 * Returns the first matching direct child in list order, or null when none matches.
	 */
	public DomElement selectChildNode(String name)
	{
		int cnt = childElements_.size();
		for(int i = 0; i < cnt; i++)
		{
			DomElement ele = childElements_.get(i);
			if	( ele.name_.equals(name) )
			{
				return ele;
			}
		}
		return null;
	}

	public String getAttribute(String name)
	{
		String str = attributes_.get(name);
		// A missing attribute and one set to an empty string both come back as "", so use
		// attributes_.containsKey to tell them apart.
		return (str == null) ? "" : str;
	}
	
	public void setAttribute(String name, String value)
	{
		attributes_.put(name, value);
	}
	
	public void removeAttribute(String name)
	{	
		attributes_.remove(name);
	}
	
	public void appendChild(DomElement childDom)
	{	
		// Re-parents the child but does not remove it from any former parent's child list.
		childDom.pParent_ = this;
		childElements_.add(childDom);
	}
	
	public boolean removeChild(DomElement removeChild)
	{	
		// Removes the first occurrence found by equals. The removed child's pParent_ still points
		// at this element.
		return childElements_.remove(removeChild);
	}
	
	public String getName()
	{
		return (name_ == null) ? "" : name_;
	}
	
	public String getText()
	{
		return (text_ == null) ? "" : text_;
	}
	
	public void setText(String text)
	{
		text_ = text;
	}

	public void setName(String name)
	{
		name_ = name;
	}
	
	@Override
	public String getClassName() {
		// The class name Rhino reports for this scriptable object.
		return "DomElement";
	}
	
	public String toXml()
	{
		 
		StringBuffer sb = new StringBuffer();
		// Always leaves a space before ">", e.g. "<a >" when there are no attributes. Attribute
		// order follows HashMap iteration. Names and text are written exactly as stored; attribute
		// values are escaped.
		sb.append("<").append(name_).append(" ");
		Object[] set = attributes_.keySet().toArray();
		int sz = set.length;
		for (int i = 0; i < sz; i++) {
			String key = (String)set[i];
			String value = attributes_.get(key);
			sb.append(key).append("=\"").append(Utils.escapexml(value)).append("\" ");
		}
		sb.append(">");
		
		if (null != text_) sb.append(text_);
		int cnt = childElements_.size();
		// Children start on a new line, while leaf elements keep text and closing tag on one line.
		// Example: element a with text x and one child b yields "<a >x\n<b ></b>\n</a>\n".
		if (0 != cnt) sb.append("\n");
		for(int i = 0; i < cnt; ++i)
		{
			DomElement ele =  childElements_.get(i);
			sb.append(ele.toXml());
		}
		sb.append("</").append(name_).append(">\n");
		return sb.toString();
	}
	
	public boolean toXmlFile(String filepath)
	{
		 String saveContent = toXml();
		 // Returns whatever FileUtil.writeTxtFile reports.
		 return FileUtil.writeTxtFile(filepath, saveContent);
	}
	
	/**
	 * 转换到 hashmap
	 * @param lst
	 * @param map
	 */
	public void AttributeListToHashMap(ArrayList<Attribute> lst,
			HashMap<String, String> map) {
		// Fills the given map, not this element's attributes_. A later Attribute with the same
		// name overwrites an earlier one.
		int size = lst.size();
		for (int i = 0; i < size; i++) {
			Attribute ele = lst.get(i);
			map.put(ele.name_, ele.value_);
		}
	}
	
	public void release()
	{
		// Works depth-first: children are released before this node's lists are cleared and
		// nulled. Afterwards childElements_ and attributes_ are null, so release must be the last
		// call made on the subtree.
		int sz = childElements_.size();
		for (int i = 0; i < sz; i++) {
			DomElement element = childElements_.get(i);
			element.release();
		}
		
		childElements_.clear();
		childElements_ = null;
		attributes_.clear();
		attributes_ = null;
		text_ = null;
	}
}
