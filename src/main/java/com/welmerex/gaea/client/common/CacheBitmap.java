/*
 * Wraps a bitmap together with the ids of pages that asked for it, and checks whether any page of
 * the active window is still among them.
 */
package com.welmerex.gaea.client.common;

import android.graphics.Bitmap;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;

import java.util.ArrayList;
import java.util.HashSet;

public class CacheBitmap {
	private Bitmap bitmap;
	public HashSet<String> refPages = new HashSet<String>();
	public int refPageCount = 0;

	public CacheBitmap(Bitmap bitmap, String pageID) {
		this.bitmap = bitmap;
		this.refPages.add(pageID);
	}

	/**
	 * Returns null once the bitmap is recycled or missing; otherwise records the page as a user.
	 */
	public Bitmap getBitmap(String pageID) {
		Bitmap result = null;
		if ((this.bitmap != null) && (this.bitmap.isRecycled() == false)) {
			if (this.refPages.contains(pageID) == false) {
				this.refPages.add(pageID);
			}
			result = this.bitmap;
		}

		return result;
	}

	/**
	 * Looks only at the active window of module 0's window manager, and resets refPageCount to 0
	 * each time.
	 */
	public boolean checkRefPages() {
		boolean refed = false;
		this.refPageCount = 0;
		WinManagerModule wm = (WinManagerModule) EventManager.getInstance().getModule(
				(short) 0);
		Window currentWindow = wm.getActiveWindow();
		ArrayList<HtmlPage> pageList = currentWindow.getHtmlPages();

		for (HtmlPage page : pageList) {
			if (this.refPages.contains(page.uniqueIdentifier_)) {
				refed = true;
				break;
			}
		}

		return refed;
	}
}
