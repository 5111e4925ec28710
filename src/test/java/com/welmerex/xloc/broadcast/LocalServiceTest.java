/*
 * Checks LocalService in two ways. isWorkTime is called directly with a task's week, hour and date
 * filters against fixed calendar instants. The service itself is then created and started under
 * Robolectric with a shadowed GSM phone, driven by the shared XLocConfig from LocTaskInfo. The
 * main looper is advanced one minute at a time, and the saved cell-id rows are counted through
 * XLocDbManager.
 */
package com.welmerex.xloc.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.welmerex.xloc.dbase.XLocDbManager;
import com.welmerex.xloc.model.LocItemDetail;
import com.welmerex.xloc.model.LocTaskInfo;
import com.welmerex.xloc.model.TaskInfo;
import com.welmerex.xloc.model.XLocConfig;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The schedule rules of the location service: work days, hours, dates and sampling periods. */
@RunWith(RobolectricTestRunner.class)
public class LocalServiceTest {

	@Test
	public void workTimeFollowsWeekFilterHoursAndDateRange() {
		TaskInfo task = new TaskInfo();
		// One character per weekday, starting with Monday, as the Saturday and Sunday checks below
		// show.
		task.weekfilter = "1111100"; // Monday to Friday
		// Start and end as HHmm: 8:00 and 17:59 are inside and 18:00 is not, so the end is
		// exclusive.
		task.timefilter = "08001800";
		task.startdate = "2024-05-06";
		// The end date has no dashes while the start date has them, and May 10 still counts, so
		// both forms are expected to be read as dates.
		task.enddate = "20240510";
		assertTrue(LocalService.isWorkTime(task, at(2024, Calendar.MAY, 6, 8, 0))); // Monday, first minute
		assertTrue(LocalService.isWorkTime(task, at(2024, Calendar.MAY, 10, 17, 59))); // Friday, the end date
		assertFalse(LocalService.isWorkTime(task, at(2024, Calendar.MAY, 6, 7, 59)));
		assertFalse(LocalService.isWorkTime(task, at(2024, Calendar.MAY, 6, 18, 0)));
		assertFalse(LocalService.isWorkTime(task, at(2024, Calendar.MAY, 11, 9, 0))); // Saturday
		assertFalse(LocalService.isWorkTime(task, at(2024, Calendar.MAY, 3, 9, 0))); // Friday before the start
		assertFalse(LocalService.isWorkTime(task, at(2024, Calendar.MAY, 13, 9, 0))); // Monday after the end
		task.weekfilter = "0000001"; // Sunday only
		// With empty dates there is no range, so only the weekday decides: Sunday 6 January 2030
		// is work time and the Monday after is not.
		task.startdate = "";
		task.enddate = "";
		assertTrue(LocalService.isWorkTime(task, at(2030, Calendar.JANUARY, 6, 9, 0)));
		assertFalse(LocalService.isWorkTime(task, at(2030, Calendar.JANUARY, 7, 9, 0)));
	}

	@Test
	public void samplesFollowTheirFrequencyWhileTheTaskIsStarted() {
		Context app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The network type, the operator code and an empty GSM cell location are what the cell-id
		// sampling reads from the telephony shadow.
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		shadowOf(tm).setNetworkOperator("46000");
		shadowOf(tm).setCellLocation(new GsmCellLocation());
		// Loads the shared setting that getConfigInfo returns, and the services started below read
		// that same object.
		LocTaskInfo.getGlobal(app);
		XLocConfig config = LocTaskInfo.getConfigInfo();
		config.appinfo.id = "A1";
		// A 2 here gives the counts below: one row right after the start, still one after the
		// first minute, and two after the second.
		config.appinfo.cellidfrequence = "2";
		config.appinfo.gpsfrequence = ""; // never
		config.appinfo.reportfrequence = "0"; // never

		// With isstart still false, the started service is expected to stop itself at once.
		LocalService stopped = Robolectric.buildService(LocalService.class).create().startCommand(0, 1).get();
		assertTrue(shadowOf(stopped).isStoppedBySelf()); // isstart false: nothing to do

		config.isstart = true;
		Robolectric.buildService(LocalService.class).create().startCommand(0, 2);
		LocItemDetail key = new LocItemDetail();
		key.applicationid = "A1";
		// The row filter is rows of application A1 with report type 0.
		key.reporttype = 0;
		assertEquals(1, XLocDbManager.getInstance().queryLOCItem(key).size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals(1, XLocDbManager.getInstance().queryLOCItem(key).size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals(2, XLocDbManager.getInstance().queryLOCItem(key).size());
		assertEquals("cellid", XLocDbManager.getInstance().queryLOCItem(key).get(0).type);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With a blank gps frequency, no location listener may be registered.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	private static Calendar at(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, hour, minute);
		return c;
	}
}
