/*
 * Reads the device call log through the top activity's ContentResolver, newest first, and turns
 * each row into a CallRecord. Each record gets formatted start and end times and the 1–4 call-type
 * codes listed on CallRecord.callType. The calltype argument picks a provider WHERE clause. For
 * outgoing calls, a second check on duration inside the row loop separates connected calls from
 * unconnected ones.
 */
package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CallLog;

import com.welmerex.gaea.client.base.AppActivityManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CallRecordUtil {
	public static class CallRecord {
		public String phoneNumber;// 电话号码

		public String name;// 联系人

		public String startTime;// 开始时间

		public String endTime;// 结束时间

		public String callType;// 记录类型1呼出未接通2呼出已接通3呼入4未接
	}

	/**
	 * The loop reads these names by position 0–4, so their order must match the order the values
	 * are read.
	 */
	private final static String[] CallRecord_INFO = new String[] { "number",
			"name", "date", "type", "duration" };

	public static ArrayList<CallRecord> getCallRecord(int calltype) {
		String where = null;
		String order = "date DESC";

		// Codes 1 and 2 send the same outgoing query; only the duration filter after the row is
		// built tells them apart.
		if (calltype == 0) // record of all
		{
			where = null;
		} else if (calltype == 1) // call out not connected
		{
			where = CallLog.Calls.TYPE + " = 2"; // OUTGOING_TYPE
		} else if (calltype == 2) // call out timed ,note that it not includes
									// call out wrong
		{
			where = CallLog.Calls.TYPE + " = 2"; // OUTGOING_TYPE
		} else if (calltype == 3) // received
		{
			where = CallLog.Calls.TYPE + " = 1"; // INCOMING_TYPE
		} else if (calltype == 4) // missed
		{
			where = CallLog.Calls.TYPE + " = 3"; // MISSED_TYPE
		} else {
			// Resetting calltype to 0 also makes the later filter add every row, so unknown codes
			// return all records.
			calltype = 0;
		}

		ArrayList<CallRecord> call = new ArrayList<CallRecord>(0);
		CallRecord record;
		Cursor cursor = null;
		// If there is no top activity or the call-log permission is missing, the exception is
		// caught and an empty list is returned.
		Activity activity = AppActivityManager.getTopActivity();
		try {
			ContentResolver content = activity.getContentResolver();
			cursor = content.query(CallLog.Calls.CONTENT_URI, null, where,
					null, order);
			int Count = cursor.getCount();
			for (int i = 0; i < Count; i++) {
				cursor.moveToPosition(i);
				record = new CallRecord();
				String phoneNumber = cursor.getString(cursor
						.getColumnIndex(CallRecord_INFO[0]));
				String name = cursor.getString(cursor
						.getColumnIndex(CallRecord_INFO[1]));
				String startTime = cursor.getString(cursor
						.getColumnIndex(CallRecord_INFO[2]));
				String callType = cursor.getString(cursor
						.getColumnIndex(CallRecord_INFO[3]));
				String duration = cursor.getString(cursor
						.getColumnIndex(CallRecord_INFO[4]));
				long dur = 0;
				try {
					// A duration that fails to parse stays 0, so an outgoing call then counts as
					// not connected.
					dur = Long.parseLong(duration);
				} catch (Exception e) {

				}
				// Provider types other than these three keep their raw numeric string as callType.
				int type = Integer.parseInt(callType);
				if (CallLog.Calls.INCOMING_TYPE == type) {
					callType = "3"; // incoming
				} else if (CallLog.Calls.OUTGOING_TYPE == type) {
					if (dur > 0) {
						callType = "2"; // outgoing ok
					} else {
						callType = "1"; // outgoing unok
					}

				} else if (CallLog.Calls.MISSED_TYPE == type) {
					callType = "4"; // missed
				}
				long callstartTime = Long.parseLong(startTime);
				SimpleDateFormat sdfTimeb = null;
				Date startTimedate;
				Date endTimedate;
				String endTime;
				// "kk" gives hours 1–24 rather than 0–23.
				sdfTimeb = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
				startTimedate = new Date(callstartTime);
				startTime = sdfTimeb.format(startTimedate);
				// date is in milliseconds and duration in seconds, so a 65-second call ends 65000
				// ms after its start.
				long callendTime = callstartTime + dur * 1000;
				endTimedate = new Date(callendTime);
				endTime = sdfTimeb.format(endTimedate);
				record.phoneNumber = phoneNumber;
				record.name = name;
				record.startTime = startTime;
				record.endTime = endTime;
				record.callType = callType;

				if (calltype == 1) // call out not connected
				{
					if (dur == 0) {
						call.add(record);
					}
				} else if (calltype == 2) // call out timed ,note that it not
											// includes call out wrong
				{
					if (dur > 0) {
						call.add(record);
					}
				} else {
					call.add(record);
				}

			}

			return call;
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// A failure partway through the loop returns the rows collected so far. The finally block
		// closes the cursor on both paths.
		return call;
	}
}
