/*
 * Passes its arguments unchanged to DatePickerDialog. The listener gets the chosen date with a
 * 0-based month, where 0 is January.
 */
package com.welmerex.gaea.client.html.customview;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * Date picker of a date field (DateView); month is 0-based as in DatePickerDialog.
 */
public class MyDateDialog extends DatePickerDialog {

	public MyDateDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}
}
