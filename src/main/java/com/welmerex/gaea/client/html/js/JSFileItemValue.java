/*
 * Gives scripts read-only facts about one java.io.File set through setItemValue. Each property
 * asks the File when it is read, so it shows the disk as it is then, not as it was when the item
 * was made.
 */
package com.welmerex.gaea.client.html.js;

import java.io.File;

import org.mozilla.javascript.ScriptableObject;

/**
 * Script object for one file of a fileset control (JSFileSetValue items and getSelectedItem).
 */
public class JSFileItemValue extends ScriptableObject {
	private static final long serialVersionUID = 1907744101834009813L;

	private File file_;

	/**
	 * Must be called before any property is read, since every getter dereferences file_.
	 */
	public void setItemValue(File item) {
		file_ = item;
	}

	public String jsGet_name() {
		return file_.getName();
	}

	public String jsGet_path() {
		return file_.getPath();
	}

	/**
	 * Size in bytes.
	 */
	public double jsGet_size() {
		// File.length() gives 0 for a missing file rather than throwing.
		return file_.length();
	}

	@Override
	public String getClassName() {
		return "JSFileItemValue";
	}

	public String jsGet_objName() {
		return "fileitem";
	}
}
