/*
 * Mutable record with public fields; every string starts empty, and the child list starts empty
 * rather than null.
 */
package com.welmerex.gaea.client.html.view;

import java.util.ArrayList;

/**
 * Data of one menu item as read by MenuItemView: its value, caption, click link, request method,
 * target, inline style, selected state and direct sub-items.
 */
public class MenuItem {
	public String value_ = "";
	public String text_ = "";
	public String onClick_ = "";
	public String method_ = "";
	public String target_ = "";
	public String strstyle_ = "";
	public boolean isSelected_;
	/**
	 * Holds only direct children; deeper levels hang off each child.
	 */
	public ArrayList<MenuItem> childMenuItems_ = new ArrayList<MenuItem>(0);
}
