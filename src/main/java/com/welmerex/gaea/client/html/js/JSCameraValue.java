/*
 * Lets scripts read and set a camera input's settings. setView casts the view to CameraView, and
 * each property forwards to that view's getter or setter, so the view holds all the state and this
 * object keeps none of its own. The path, filename, mode, quality and pwidth properties configure
 * the capture, and value reads back the resulting file.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.CameraView;
import com.welmerex.gaea.client.html.view.View;

/**
 * Script object of a camera input, over its CameraView.
 */
public class JSCameraValue extends JSCtrlValue {
	private static final long serialVersionUID = 5301930364575612766L;

	private CameraView cameraView_;

	@Override
	public void setView(View view) {
		super.setView(view);
		// This must run before any accessor, because each one dereferences cameraView_.
		cameraView_ = (CameraView) view;
	}

	public String jsGet_id() {
		return cameraView_.getID();
	}

	public String jsGet_name() {
		return cameraView_.getName();
	}

	/**
	 * Path of the file taken.
	 */
	public String jsGet_value() {
		return cameraView_.getValue();
	}

	public void jsSet_value(String value) {
		cameraView_.setValue(value);
	}

	/**
	 * Folder the photo is saved to.
	 */
	public String jsGet_path() {
		return cameraView_.getPath();
	}

	public void jsSet_path(String path) {
		cameraView_.setPath(path);
	}

	/**
	 * "still", "video" or "videoaudio"; set also takes 0, 1 or 2.
	 */
	public String jsGet_mode() {
		return cameraView_.getMode();
	}

	/**
	 * The parameter is an Object, not a String, so Rhino hands over a script number or string as
	 * it is and CameraView.setMode handles either form.
	 */
	public void jsSet_mode(Object mode) {
		cameraView_.setMode(mode);
	}

	public String jsGet_quality() {
		return cameraView_.getQuality();
	}

	public void jsSet_quality(String quality) {
		cameraView_.setQuality(quality);
	}

	public String jsGet_filename() {
		return cameraView_.getFileName();
	}

	public void jsSet_filename(String filename) {
		cameraView_.setFileName(filename);
	}

	/**
	 * Width the photo is scaled to, 0 to keep it as taken.
	 */
	public int jsGet_pwidth() {
		return cameraView_.getPwidth();
	}

	/**
	 * Rhino converts the script number to int on the way in, so a fractional width is truncated:
	 * 320.9 becomes 320.
	 */
	public void jsSet_pwidth(int pwidth) {
		cameraView_.setPwidth(pwidth);
	}

	public boolean jsGet_disabled() {
		return cameraView_.getDisabled();
	}

	public void jsSet_disabled(boolean disabled) {
		cameraView_.setDisabled(disabled);
	}

	/**
	 * Fixed, and with no setter type is read-only to scripts.
	 */
	public String jsGet_type() {
		return "camera";
	}

	public void jsFunction_blur() {
		cameraView_.setFocus(false);
	}

	public void jsFunction_focus() {
		cameraView_.setFocus(true);
	}

	@Override
	public String getClassName() {
		return "JSCameraValue";
	}

	public String jsGet_className() {
		return cameraView_.getCssClassName();
	}

	public void jsSet_className(String className) {
		cameraView_.setCssClassName(className);
	}

	public String jsGet_objName() {
		return "camera";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
}
