/*
 * Work runs on one shared cached thread pool, and results come back through one Handler on the
 * main Looper. mStatus is volatile so getStatus sees the latest state from any thread.
 */
package com.welmerex.gaea.client.os.image;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small AsyncTask: execute runs onPreExecute, then doInBackground on a worker thread;
 * onProgressUpdate and onPostExecute run on the main thread. There is no cancel, so onCancelled
 * is only an override point.
 */
public abstract class UserTask<Params, Progress, Result> {
	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	/**
	 * Shared by all tasks; a cached pool makes threads on demand, so tasks run side by side rather
	 * than one after another.
	 */
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private volatile Status mStatus = Status.PENDING;

	public final Status getStatus() {
		return mStatus;
	}

	public abstract Result doInBackground(Params... params);

	public void onPreExecute() {
	}

	public void onProgressUpdate(Progress... values) {
	}

	public void onPostExecute(Result result) {
	}

	public void onCancelled() {
	}

	/** Starts the task; a task runs once, so a second call throws IllegalStateException. */
	public final UserTask<Params, Progress, Result> execute(final Params... params) {
		if (mStatus != Status.PENDING)
			throw new IllegalStateException("UserTask is " + mStatus);
		// Status changes before onPreExecute, so a second execute called from inside onPreExecute
		// is also rejected.
		mStatus = Status.RUNNING;
		// onPreExecute runs on the calling thread, before the worker is queued.
		onPreExecute();
		sExecutor.execute(new Runnable() {
			public void run() {
				Result result = null;
				try {
					result = doInBackground(params);
				} finally {
					final Result r = result;
					sHandler.post(new Runnable() {
						public void run() {
							onPostExecute(r);
							// FINISHED is set only after onPostExecute returns, so inside
							// onPostExecute getStatus still reports RUNNING.
							mStatus = Status.FINISHED;
						}
					});
				}
			}
		});
		return this;
	}

	protected final void publishProgress(final Progress... values) {
		// Posted to the same Handler as onPostExecute, so progress published during doInBackground
		// runs before onPostExecute.
		sHandler.post(new Runnable() {
			public void run() {
				onProgressUpdate(values);
			}
		});
	}
}
