/*
 * Scripts create this object with "new CameraWindow()". jsConstructor makes a JSCameraWindowHolder
 * and points it back at this object, and every property and function then forwards to that holder.
 * Settings are set first; then startCamera opens the camera, and the callback runs once the result
 * comes back. value and isSuccess read that result afterwards.
 */
package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * Script "CameraWindow" object: takes a photo or a video and calls onCallback with the result
 * file in value. Defined in the page scope, so its parent scope is the page's window object.
 */
public class JSCameraWindowValue extends ScriptableObject {
	private static final long serialVersionUID = 6202419766253893519L;

	private JSCameraWindowHolder holder;

	/**
	 * Every accessor reads holder, so the object must come from a script "new", which runs this
	 * method.
	 */
	public void jsConstructor() {
		holder = new JSCameraWindowHolder();
		holder.thisObj = this;
	}

	/**
	 * "still", "video" or "videoaudio".
	 */
	public String jsGet_mode() {
		return holder.mode_;
	}

	public void jsSet_mode(String mode) {
		holder.mode_ = mode;
	}

	/**
	 * "low" or "normal".
	 */
	public String jsGet_quality() {
		return holder.quality_;
	}

	public void jsSet_quality(String quality) {
		holder.quality_ = quality;
	}

	/**
	 * Folder the photo is saved to, relative to the page's app.
	 */
	public String jsGet_path() {
		return holder.path_;
	}

	public void jsSet_path(String path) {
		// Path goes through holder.setPath rather than a direct field write as mode and quality
		// do; the getter still reads path_ directly.
		holder.setPath(path);
	}

	public String jsGet_filename() {
		return holder.fileName_;
	}

	public void jsSet_filename(String filename) {
		holder.setFileName(filename);
	}

	/**
	 * Width the photo is scaled to, 0 to keep it as taken.
	 */
	public int jsGet_pwidth() {
		return holder.dstWidth_;
	}

	public void jsSet_pwidth(int pwidth) {
		// The width is stored as given; Rhino has already truncated a fractional script number to
		// int.
		holder.dstWidth_ = pwidth;
	}

	public Function jsGet_onCallback() {
		return holder.onCallback;
	}

	public void jsSet_onCallback(Function onCallback) {
		holder.onCallback = onCallback;
	}

	/**
	 * Path of the file taken.
	 */
	public String jsGet_value() {
		return holder.value_;
	}

	/**
	 * Nothing is returned here; the outcome arrives later through onCallback, value and isSuccess.
	 */
	public void jsFunction_startCamera() {
		holder.startCamera();
	}

	public boolean jsFunction_isSuccess() {
		return holder.isSuccess();
	}

	@Override
	public String getClassName() {
		return "CameraWindow";
	}

	public String jsGet_objName() {
		return "camerawindow";
	}
}
