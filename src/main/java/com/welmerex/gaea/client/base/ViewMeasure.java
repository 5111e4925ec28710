/*
 * Holds one TextView, CheckBox, Button and EditText in static fields, so any code can measure text
 * or control sizes without building widgets of its own. init must run with a Context before any
 * field is read, because every field stays null until then.
 */
package com.welmerex.gaea.client.base;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Shared widgets that the page views use only to measure text and controls before they build
 * their real widgets. Created once at start-up.
 */
public class ViewMeasure {
	public static TextView textview;
	public static CheckBox checkbox;
	public static Button button;
	public static EditText edittext;

	/**
	 * Each call builds four new widgets from the given context and replaces the ones made before.
	 */
	public static void init(Context context) {
		textview = new TextView(context);
		checkbox = new CheckBox(context);
		button = new Button(context);
		edittext = new EditText(context);
		// setText after measure() relays out through the layout params, so each widget has some.
		textview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		checkbox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		edittext.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
