/*
 * Saves an XLocConfig with every field filled and reads it back with loadSetting three times. The
 * first read has both saved copies present. The second comes after deleting the copy at
 * getSysConfigPath, and the third after also deleting the copy at getSDConfigPath. External
 * storage is shadowed as mounted on a temporary folder, so the SD copy can be written and is
 * removed with the test.
 */
package com.welmerex.xloc.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The location setting as saved and read back: the phone copy, then the SD copy, then defaults. */
@RunWith(RobolectricTestRunner.class)
public class XLocConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savedSettingReadsBackFromPhoneThenSdCopy() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());
		Context app = RuntimeEnvironment.getApplication();
		// LocTaskInfo is given the application context before any save, load or config path call.
		LocTaskInfo.getGlobal(app);

		XLocConfig c = new XLocConfig();
		c.ip = "127.0.0.1";
		c.port = "8080";
		c.isstart = true;
		c.taskid = "T1";
		c.tenantid = "ten";
		c.userid = "u1";
		c.timeout = 30;
		TaskInfo t = new TaskInfo();
		t.id = "A1";
		t.cellidfrequence = "1";
		t.gpsfrequence = "2";
		t.wififrequence = "3";
		t.reportfrequence = "4";
		t.weekfilter = "1111100";
		t.timefilter = "08001800";
		t.startdate = "2024-05-06";
		t.enddate = "2024-05-10";
		t.reportid = "R1";
		c.setAppInfo(t);
		assertTrue(c.saveSetting());

		String expected = "127.0.0.1|8080|true|T1|ten|u1|30|A1|1|2|3|4|1111100|08001800|2024-05-06|2024-05-10|R1";
		assertEquals(expected, fields(XLocConfig.loadSetting(app)));
		assertTrue(new File(LocTaskInfo.getSysConfigPath()).delete());
		// With the phone copy deleted, the SD copy alone gives back every field.
		assertEquals(expected, fields(XLocConfig.loadSetting(app)));
		assertTrue(new File(LocTaskInfo.getSDConfigPath()).delete());
		// With both copies gone, the defaults are empty strings, isstart false, timeout 15,
		// weekfilter 1111111 and timefilter 00002400.
		assertEquals("||false||||15||||||1111111|00002400|||", fields(XLocConfig.loadSetting(app)));
	}

	/**
	 * Joins all the fields, the task's included, with a bar in a fixed order, so that one
	 * assertion compares them all.
	 */
	private static String fields(XLocConfig c) {
		TaskInfo a = c.appinfo;
		return String.join("|", c.ip, c.port, String.valueOf(c.isstart), c.taskid, c.tenantid, c.userid,
				String.valueOf(c.timeout), a.id, a.cellidfrequence, a.gpsfrequence, a.wififrequence, a.reportfrequence,
				a.weekfilter, a.timefilter, a.startdate, a.enddate, a.reportid);
	}
}
