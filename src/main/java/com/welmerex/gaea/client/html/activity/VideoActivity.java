/*
 * Records camera video, with or without microphone sound, into a new file in the requested folder
 * and hands that file back. onCreate reads the extras and wires the three buttons. startRecord
 * sets up a MediaRecorder that previews on the SurfaceView, stopRecord ends and releases it, and
 * stopAndReturn also sets the result. A non-null recorder_ means a recording is running, and tick_
 * on handler_ updates the clock from startTime_ until stopRecord removes it. Leaving the screen
 * stops recording without setting a result.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;

/**
 * Video recorder of the camera control and the page script camera. Extras: "path", the folder to
 * record into, and "mode", 1 for video only or 2 for video with sound. Record starts a recording
 * into video<time>.3gp in that folder; stop ends it and returns RESULT_OK with the file's path in
 * the extra "value". Return (or back) cancels.
 */
public class VideoActivity extends Activity {

	/**
	 * Any other mode, including the default 1, records video only.
	 */
	private static final int MODE_VIDEO_AUDIO = 2;

	private String folder_;
	private int mode_;
	/** The file of the recording, "" until one has started. */
	private String path_ = "";
	private MediaRecorder recorder_;
	private SurfaceView surface_;
	private TextView timeText_;
	private long startTime_;
	private final Handler handler_ = new Handler();

	private final Runnable tick_ = new Runnable() {
		public void run() {
			showTime((int) ((SystemClock.elapsedRealtime() - startTime_) / 1000));
			handler_.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video);

		folder_ = getIntent().getStringExtra("path");
		// Without a folder, recordings go to data/tmp under the storage root, the same place
		// RecordActivity uses.
		if (folder_ == null || folder_.length() == 0) {
			folder_ = Global.getFileRootPath() + "data/tmp";
		}
		// A missing "mode" means 1, video only.
		mode_ = getIntent().getIntExtra("mode", 1);

		surface_ = (SurfaceView) findViewById(R.id.SurfaceView);
		timeText_ = (TextView) findViewById(R.id.TextViewtime);
		showTime(0);

		findViewById(R.id.Buttonrecord).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startRecord();
			}
		});
		findViewById(R.id.Buttonstop).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopAndReturn();
			}
		});
		findViewById(R.id.Buttonreturn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopRecord();
				// Cancels even when a recording was made. Its file stays on disk but is not
				// returned.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Recording stops and the recorder is released when the activity leaves the foreground. No
		// result is set here.
		stopRecord();
	}

	private void startRecord() {
		if (recorder_ != null) {
			return;
		}
		File folder = new File(folder_);
		folder.mkdirs();
		String datename = Utils.getFmtDateTime("%d%02d%02d%02d%02d%02d");
		// The name carries the date and time to the second, as in RecordActivity.
		String path = new File(folder, "video" + datename + ".3gp").getAbsolutePath();
		recorder_ = new MediaRecorder();
		try {
			// MediaRecorder needs the sources set before the output format and the encoders after
			// it. That is why audio source and audio encoder are each set in their own place in
			// this order.
			if (mode_ == MODE_VIDEO_AUDIO) {
				recorder_.setAudioSource(MediaRecorder.AudioSource.MIC);
			}
			recorder_.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder_.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			if (mode_ == MODE_VIDEO_AUDIO) {
				recorder_.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			}
			recorder_.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
			recorder_.setOutputFile(path);
			// The preview is drawn on the SurfaceView's surface.
			recorder_.setPreviewDisplay(surface_.getHolder().getSurface());
			recorder_.prepare();
			recorder_.start();
		} catch (Exception e) {
			Log.e("VideoActivity: cannot record: " + e.getMessage());
			recorder_.release();
			recorder_ = null;
			return;
		}
		path_ = path;
		startTime_ = SystemClock.elapsedRealtime();
		showTime(0);
		// No earlier tick can be pending here. Ticks are posted only in this method, and recorder_
		// was null on entry, so stopRecord has already removed any tick.
		handler_.postDelayed(tick_, 1000);
	}

	private void stopRecord() {
		if (recorder_ == null) {
			return;
		}
		try {
			recorder_.stop();
		} catch (RuntimeException e) {
			// stop() throws when nothing was recorded yet.
			Log.e("VideoActivity: stop failed: " + e.getMessage());
		}
		// Released even when stop threw.
		recorder_.release();
		recorder_ = null;
		handler_.removeCallbacks(tick_);
	}

	/**
	 * Ends the recording and hands its file back; before any recording nothing happens.
	 */
	private void stopAndReturn() {
		stopRecord();
		if (path_.length() > 0) {
			Intent data = new Intent();
			data.putExtra("value", path_);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private void showTime(int seconds) {
		// The same clock as in RecordActivity, but without spaces: 75 seconds give "01:15".
		timeText_.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
	}
}
