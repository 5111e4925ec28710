/*
 * Records where one view sits in a paragraph line; pNext can chain nodes into a singly linked
 * list.
 */
package com.welmerex.gaea.client.html.view;

/**
 * One view placed in a ParaViewLine, with its offset and span inside the paragraph.
 */
public class ParaViewNode {
	public ParaViewNode pNext;
	public View pView;
	public int xoffset;
	public int yoffset;
	public int xspan;
	public int yspan;
	public int lineHeight_;
}
