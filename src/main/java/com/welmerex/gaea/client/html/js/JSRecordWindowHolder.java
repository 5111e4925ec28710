/*
 * Records microphone audio into a timestamped .amr file, one recording at a time, and reports how
 * many seconds it lasted. startRecord creates the file and a MediaRecorder capped at maxtime_
 * seconds, then notes the start time. stopRecord ends the recording and frees the recorder. It is
 * called either by the caller or by the max-duration listener. The isRecording_ flag guards both
 * calls, so a second start or stop does nothing. getRecordTime is only meaningful after a stop.
 */
package com.welmerex.gaea.client.html.js;

import android.media.MediaRecorder;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.html.activity.PageActivity;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.IOException;

public class JSRecordWindowHolder {
	private MediaRecorder mMediaRecorder;
	private boolean isRecording_ = false;

	/**
	 * Default output directory; setRecordPath can replace it with a path resolved against the
	 * current page.
	 */
	private String recordPath_ = Global.getFileRootPath() + "data/tmp";
	/**
	 * Cap in seconds. getRecordTime also compares recordtime_ against it to tell that the cap
	 * ended the recording.
	 */
	private int maxtime_ = 60;// 单位秒
	private int recordtime_ = 0;// 单位sec
	private long startRecordTime_ = 0l;
	private long endRecordTime_ = 0l;
	private String value_ = "";

	public JSRecordWindowHolder() {
	}

	public void startRecord() {
		try {
			// Guard so a second call cannot open a second recorder over the one in use.
			if (isRecording_ == false) {
				String datename = Utils
						.getFmtDateTime("%d%02d%02d%02d%02d%02d");
				this.value_ = recordPath_ + "/" + "record" + datename + ".amr";
				this.recordtime_ = 0;
				FileUtil.createFile(value_);
				this.mMediaRecorder = new MediaRecorder();
				mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
				mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
				// Converts seconds to milliseconds, e.g. 60 becomes 60000.
				mMediaRecorder.setMaxDuration(maxtime_ * 1000);
				mMediaRecorder.setOutputFile(value_);
				mMediaRecorder
						.setOnInfoListener(new MediaRecorder.OnInfoListener() {
							@Override
							public void onInfo(MediaRecorder mr, int what,
									int extra) {
								// Sets recordtime_ to the cap before stopping, so getRecordTime
								// reports exactly maxtime_ instead of the clock difference.
								if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
									recordtime_ = maxtime_;
									stopRecord();
								}
							}
						});

				mMediaRecorder.prepare();
				mMediaRecorder.start();
				// Taken only after start() succeeds; the catch blocks zero both times.
				this.startRecordTime_ = System.currentTimeMillis();
				isRecording_ = true;
			}
		} catch (IllegalStateException e) {
			this.startRecordTime_ = 0;
			this.endRecordTime_ = 0;
			isRecording_ = false;
			e.printStackTrace();
		} catch (IOException e) {
			this.startRecordTime_ = 0;
			this.endRecordTime_ = 0;
			isRecording_ = false;
			e.printStackTrace();
		}

	}

	public void stopRecord() {
		if (isRecording_ == true) {
			this.endRecordTime_ = System.currentTimeMillis();
			try {
				// stop() can throw a RuntimeException, for example when no valid audio was
				// captured. Catching it lets release() still run and the flag still clear.
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
			isRecording_ = false;
		}

	}

	public boolean isRecord() {
		return isRecording_;
	}

	public void setRecordPath(String recordPath) {
		// Values containing a dot, and empty values, are ignored and the previous directory is
		// kept. Otherwise the top activity is cast to PageActivity, and the path is resolved with
		// its page's appid_ and pageLocation_.
		if (recordPath != null && recordPath.contains(".") == false) {
			if (recordPath != null && recordPath.length() > 0) {
				PageActivity top = (PageActivity) AppActivityManager
						.getTopActivity();
				recordPath = Utils.getFileFullPath(top.page.appid_, recordPath,
						top.page.pageLocation_);
				recordPath_ = recordPath;
			}
		}
	}

	public String getRecordPath() {
		return recordPath_;
	}

	public int getRecordMaxTime() {
		return maxtime_;
	}

	public void setRecordMaxTime(int maxtime) {
		// Only 1 to 3600 seconds is accepted; anything else leaves the current cap.
		if (maxtime > 0 && maxtime <= 3600) {
			maxtime_ = maxtime;
		}
	}

	public String getRecordValue() {
		return value_;
	}

	/**
	 * Returns 0 while recording. After a stop it keeps recordtime_ if the listener set it to the
	 * cap; otherwise it uses whole elapsed seconds, e.g. start 1000 ms and end 4500 ms gives 3.
	 */
	public int getRecordTime() {
		if (isRecord()) {
			return 0;
		} else {
			if (this.recordtime_ == maxtime_) {
				recordtime_ = maxtime_;
			} else {
				recordtime_ = (int) ((endRecordTime_ - startRecordTime_) / 1000);
			}
			return recordtime_;
		}
	}

}
