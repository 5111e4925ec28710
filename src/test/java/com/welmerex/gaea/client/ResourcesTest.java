/*
 * Inflates the splash layout in a plain Activity and checks that the committed R ids find a
 * CustomFrame and a ProgressBar. It also checks that this package's R and the base package's R
 * give projectname the same id, and that the string resolves to "gaea".
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.welmerex.gaea.client.view.CustomFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The packaged resources answer to the ids that the committed R classes hold. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void splashLayoutInflatesWithCommittedIds() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		View root = LayoutInflater.from(activity).inflate(R.layout.splashlayout, null);
		assertTrue(root.findViewById(R.id.splashlayout) instanceof CustomFrame);
		assertTrue(root.findViewById(R.id.circle) instanceof ProgressBar);
		// The two R classes must carry the same number, or code using the base package's R would
		// look up a different resource.
		assertEquals(R.string.projectname, com.welmerex.gaea.client.base.R.string.projectname);
		assertEquals("gaea", activity.getString(R.string.projectname));
	}
}
