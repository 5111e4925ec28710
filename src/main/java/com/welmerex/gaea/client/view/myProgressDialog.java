package com.welmerex.gaea.client.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.welmerex.gaea.client.R;

import java.text.NumberFormat;

/**
 * Request progress dialog driven by ProgressBarManager: a horizontal bar (0 to 100) with a status
 * text, an optional "received/total" size line and a cancel button whose action the manager sets.
 */
public class myProgressDialog extends ProgressDialog {

	private String progressText_ = "";

	public myProgressDialog(Context context) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		setMax(100);
		// A message present from the start keeps its line in the layout; the status text goes
		// there.
		setMessage("");
		// The button exists once the dialog is shown; ProgressBarManager replaces its click
		// handling through getCancelButton().
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
				(DialogInterface.OnClickListener) null);
	}

	public void setProgressText(String text) {
		progressText_ = text;
		setMessage(text);
	}

	public String getProgressText() {
		return progressText_;
	}

	/**
	 * Shows or hides the cancel button. Before the dialog is shown there is no button and nothing
	 * changes.
	 */
	public void setCancelButton(boolean show) {
		Button button = getButton(DialogInterface.BUTTON_NEGATIVE);
		if (button != null) {
			button.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public Button getCancelButton() {
		return getButton(DialogInterface.BUTTON_NEGATIVE);
	}

	/**
	 * Shows the size line (for example "12.0KB/48.0KB") with the percentage, and moves the bar to
	 * percent.
	 */
	public void changeview(String sizeInfo, int percent) {
		// The size line is used as a format string, so a literal '%' must be doubled.
		setProgressNumberFormat(sizeInfo == null ? null : sizeInfo.replace("%", "%%"));
		setProgressPercentFormat(NumberFormat.getPercentInstance());
		setProgress(percent);
	}

	/**
	 * Hides the size line and the percentage until changeview shows them.
	 */
	public void hideTxtInfo() {
		setProgressNumberFormat(null);
		setProgressPercentFormat(null);
	}
}
