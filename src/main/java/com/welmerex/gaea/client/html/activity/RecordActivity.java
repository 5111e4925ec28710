/*
 * Records sound from the microphone into a new file each time, plays the last recording back, and
 * returns it to the caller. Recorder and player never run together: startRecord stops playback,
 * play stops recording, and the stop button and onPause stop both. path_ keeps the last recording
 * that started, so play and save always act on it. tick_ on handler_ updates the clock from
 * startTime_ while either one runs; startTicking resets the clock, and each stop method removes
 * the pending tick.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;

/**
 * Sound recorder opened by "script:record": record, stop, play back and save. A recording goes to
 * data/tmp/record<time>.amr under the storage root, like the page script recorder. Save ends the
 * activity with RESULT_OK and the file's path in the extra "value".
 */
public class RecordActivity extends Activity {

	/**
	 * Non-null only while recording. startRecord returns early when it is set, so a second tap on
	 * record is ignored.
	 */
	private MediaRecorder recorder_;
	/**
	 * Non-null only while playing. It is released on completion, on stop and in onPause.
	 */
	private MediaPlayer player_;
	/** The file of the last recording started, "" before the first one. */
	private String path_ = "";
	private TextView timeText_;
	/**
	 * The elapsedRealtime value at the start of the current recording or playback.
	 */
	private long startTime_;
	private final Handler handler_ = new Handler();

	/** Shows the seconds since startTime_ once a second while recording or playing. */
	private final Runnable tick_ = new Runnable() {
		public void run() {
			showTime((int) ((SystemClock.elapsedRealtime() - startTime_) / 1000));
			// Reschedules itself. The chain ends only through removeCallbacks in the stop methods
			// or in startTicking.
			handler_.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!Global.getGlobal().supportLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.record_layout);

		ImageView goBack = (ImageView) findViewById(R.id.desktop_taskbar_goback);
		goBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleText = (TextView) findViewById(R.id.desktop_taskbar_text);
		titleText.setText(getTitle());
		timeText_ = (TextView) findViewById(R.id.TextViewtime);
		// Shows "00 : 00" before anything has run.
		showTime(0);

		findViewById(R.id.record_record).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startRecord();
			}
		});
		findViewById(R.id.record_stop).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopRecord();
				stopPlay();
			}
		});
		findViewById(R.id.record_play).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				play();
			}
		});
		findViewById(R.id.record_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopRecord();
				stopPlay();
				// Save does nothing until a recording has started.
				if (path_.length() > 0) {
					Intent data = new Intent();
					data.putExtra("value", path_);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen ends recording and playback and releases both. The part of the file
		// recorded so far stays on disk.
		stopRecord();
		stopPlay();
	}

	private void startRecord() {
		if (recorder_ != null) {
			return;
		}
		stopPlay();
		// The date and time, down to the second, make the file name unique per second.
		String datename = Utils.getFmtDateTime("%d%02d%02d%02d%02d%02d");
		String folder = Global.getFileRootPath() + "data/tmp";
		// Creates data/tmp when it is missing. The result is not checked, so a missing folder
		// shows up as an exception in the try block below.
		new File(folder).mkdirs();
		String path = folder + "/record" + datename + ".amr";
		recorder_ = new MediaRecorder();
		try {
			recorder_.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder_.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			recorder_.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			recorder_.setOutputFile(path);
			recorder_.prepare();
			recorder_.start();
		} catch (Exception e) {
			Log.e("RecordActivity: cannot record: " + e.getMessage());
			recorder_.release();
			recorder_ = null;
			return;
		}
		// Set only after start succeeded.
		path_ = path;
		startTicking();
	}

	private void stopRecord() {
		if (recorder_ == null) {
			return;
		}
		try {
			recorder_.stop();
		} catch (RuntimeException e) {
			// stop() throws when nothing was recorded yet.
			Log.e("RecordActivity: stop failed: " + e.getMessage());
		}
		// Released whether or not stop succeeded, so the microphone is freed.
		recorder_.release();
		recorder_ = null;
		// Stops the clock, and the last time stays on screen.
		handler_.removeCallbacks(tick_);
	}

	private void play() {
		stopRecord();
		stopPlay();
		// There is nothing to play before the first recording, or when its file is gone.
		if (path_.length() == 0 || !new File(path_).exists()) {
			return;
		}
		player_ = new MediaPlayer();
		// At the end of the file, the player is released and the clock stops, the same as with the
		// stop button.
		player_.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				stopPlay();
			}
		});
		try {
			player_.setDataSource(path_);
			player_.prepare();
			player_.start();
		} catch (Exception e) {
			Log.e("RecordActivity: cannot play: " + e.getMessage());
			player_.release();
			player_ = null;
			return;
		}
		// Playback restarts the clock at 0.
		startTicking();
	}

	private void stopPlay() {
		if (player_ == null) {
			return;
		}
		try {
			player_.stop();
		} catch (IllegalStateException e) {
			Log.e("RecordActivity: stop playing failed: " + e.getMessage());
		}
		player_.release();
		player_ = null;
		handler_.removeCallbacks(tick_);
	}

	private void startTicking() {
		startTime_ = SystemClock.elapsedRealtime();
		// Drops any pending tick, so only one chain of tick_ runs at a time.
		handler_.removeCallbacks(tick_);
		showTime(0);
		handler_.postDelayed(tick_, 1000);
	}

	/**
	 * "MM : SS", as the page recorder shows it; 75 seconds give "01 : 15".
	 */
	private void showTime(int seconds) {
		// Minutes are not capped at 59, so 3600 seconds give "60 : 00".
		timeText_.setText(String.format("%02d : %02d", seconds / 60, seconds % 60));
	}
}
