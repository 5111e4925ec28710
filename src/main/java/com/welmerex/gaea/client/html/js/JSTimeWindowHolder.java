/*
 * Shows a native picker dialog on the top activity and passes the choice to a script callback.
 * When mode_ is "time", a 24-hour TimePickerDialog picks hour and minute; any other mode picks a
 * date. The picked fields go into the shared calendar, isSuccess_ is set and onCallback runs with
 * thisObj as its this. getResult then formats the calendar as "HH:mm:ss" or "yyyy-MM-dd" according
 * to mode_. mode_, onCallback and thisObj must be set before startWindow is called.
 */
package com.welmerex.gaea.client.html.js;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * H5日历控件实现
 */
public class JSTimeWindowHolder {
	/**
	 * 是否已通过对话框选定了时间
	 */
	private boolean isSuccess_ = false;
	public String mode_ = "date";
	/**
	 * Starts at the time the holder is created; fields the picker does not set keep that value.
	 */
	private Calendar calendar = Calendar.getInstance();
	/*
	 * 返回值
	 */
	public String result_;
	public Function onCallback;
	public Scriptable thisObj;
	private SimpleDateFormat sdf;

	private void executeonCallback()
	{
		Log.i("start to execute timewindow callback");
		
		try {
			// thisObj must be non-null and its parent scope a JSWindowValue. Otherwise, like any
			// error from the callback itself, the exception is caught and logged and the callback
			// is skipped.
			JSWindowValue window =(JSWindowValue)thisObj.getParentScope();
			HtmlPage htmlPage = window.getWindow();
			if(onCallback != null && htmlPage != null)
			{
				onCallback.call(
						JScript.js_context_,
						htmlPage.js_.glob_, thisObj,
						new Object[] {});
			}
		} catch (Exception e) {
			Log.e("JSTimeWindowHolder.executeonCallback() = "+e.getMessage());
		}
		return;		
	}
	
	public void startWindow(){
		Context context_ = AppActivityManager.getTopActivity();  
		// Reset first, so a dialog that is dismissed without a pick leaves isSuccess false.
		isSuccess_ = false;
		if (mode_.equals("time")) {
			TimePickerDialog timeDialog = new TimePickerDialog(context_, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					isSuccess_ = true;
					// Only hour and minute change, so seconds keep their value from creation:
					// created at 10:15:42, a pick of 08:30 formats as "08:30:42".
					calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
					calendar.set(Calendar.MINUTE, minute);
					executeonCallback();
				}
			}, calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE), true);
			timeDialog.show();
		} else {
			DatePickerDialog dateDialog  = new DatePickerDialog(context_, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					isSuccess_ = true;
					// monthOfYear is zero-based like Calendar's month, so March arrives as 2 and
					// formats as "03"; the time of day is unchanged.
					calendar.set(year, monthOfYear, dayOfMonth);
					executeonCallback();
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dateDialog.show();
		}
	}

	public String getResult() {
		// mode_ is read when this is called, so changing it after a pick changes the format of the
		// same calendar value.
		sdf = mode_.equals("time") ? new SimpleDateFormat("HH:mm:ss") :new SimpleDateFormat("yyyy-MM-dd");
		result_ = sdf.format(calendar.getTime());
		return result_;
	}
	
	public boolean isSuccess() {
		return isSuccess_;
	}
}
