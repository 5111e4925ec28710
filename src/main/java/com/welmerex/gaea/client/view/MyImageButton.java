package com.welmerex.gaea.client.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welmerex.gaea.client.util.FileUtil;

/**
 * Desktop menu bar button whose normal and pressed images are image files (paths from
 * desktopdata.uixml) rather than resources.
 */
public class MyImageButton extends ImageView {

	private Drawable normal_;
	private Drawable pressed_;

	public MyImageButton(Context context) {
		super(context);
		setClickable(true);
	}

	public MyImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	/**
	 * An image that cannot be read leaves the button's current image.
	 */
	public void setNormalPath(String path) {
		Drawable d = FileUtil.getDrawable(path, getContext());
		if (d != null) {
			normal_ = d;
			updateImage();
		}
	}

	public void setPressedPath(String path) {
		Drawable d = FileUtil.getDrawable(path, getContext());
		if (d != null) {
			pressed_ = d;
			updateImage();
		}
	}

	/**
	 * The pressed image shows while pressed or focused, the normal one otherwise. Without a normal
	 * image the pressed one is used for every state.
	 */
	private void updateImage() {
		StateListDrawable states = new StateListDrawable();
		if (pressed_ != null) {
			states.addState(new int[] { android.R.attr.state_pressed }, pressed_);
			states.addState(new int[] { android.R.attr.state_focused }, pressed_);
		}
		Drawable normal = (normal_ != null) ? normal_ : pressed_;
		states.addState(new int[0], normal);
		setImageDrawable(states);
	}
}
