/*
 * Plain holder for one menu entry. Its strings start empty rather than null, so an entry whose
 * attributes were never set still yields empty text.
 */
package com.welmerex.gaea.client.common;

/**
 * One entry of the desktop menu (desktopdata.uixml): link, icon paths, label and link target.
 */
public class MenuData {
	public String href_ = "";
	public String iconPath_ = "";
	public String selectedIconPath_ = "";
	public String name_ = "";
	public short target_;
}
