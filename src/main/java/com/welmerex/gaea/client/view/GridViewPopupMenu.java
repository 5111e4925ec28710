package com.welmerex.gaea.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of apps that the app switcher shows as a pop-up menu over its cover; the activity shows and
 * hides it together with the cover.
 */
public class GridViewPopupMenu extends GridView {

	public GridViewPopupMenu(Context context) {
		super(context);
	}

	public GridViewPopupMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
