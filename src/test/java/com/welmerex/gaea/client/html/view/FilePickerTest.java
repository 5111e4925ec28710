/*
 * Installs an app whose page holds a form with one file input and writes notes.txt into that app's
 * folder. It then clicks the button beside the input's text field and walks the file manager down
 * to that file. After the pick, control must return to a BaseActivity whose first text field shows
 * the picked file's name.
 */
package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welmerex.gaea.client.Launcher;
import com.welmerex.gaea.client.html.activity.BaseActivity;
import com.welmerex.gaea.client.html.activity.FileManagerActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: a file input's button opens the file picker, and the picked file fills the input. */
@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pickedFileFillsTheFileInput() throws Exception {
		File sd = tmp.getRoot();
		File app = Launcher.installApp(sd, "demo", "Demo", "<form action=\"x\"><input type=\"file\" name=\"f\"/></form>");
		Files.writeString(new File(app, "notes.txt").toPath(), "hello");
		Launcher l = new Launcher();
		l.launch(sd, "demo");
		EditText field = first(l.top().getWindow().getDecorView());
		((ViewGroup) field.getParent()).getChildAt(1).performClick();
		l.settle();
		assertEquals(FileManagerActivity.class, l.top().getClass());

		// Each step clicks an entry by its shown name, with folders ending in a slash, going from
		// apps/ to demo/ and then to the file written above.
		l.step("click:apps/");
		l.step("click:demo/");
		l.step("click:notes.txt");
		assertEquals(BaseActivity.class, l.top().getClass());
		assertEquals("notes.txt", first(l.top().getWindow().getDecorView()).getText().toString());
	}

	/**
	 * Depth-first over children in order, so it returns the first EditText in layout order, or
	 * null when the tree has none.
	 */
	private static EditText first(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = first(((ViewGroup) v).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}
}
