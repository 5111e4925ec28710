package com.welmerex.gaea.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The splash screen's root frame; WelcomeActivity sets its background.
 */
public class CustomFrame extends FrameLayout {

	public CustomFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
