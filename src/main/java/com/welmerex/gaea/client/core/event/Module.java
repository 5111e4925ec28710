/*
 * Gives every module one way to reach another. aSend stamps the sender's id on the event and
 * passes it to EventManager.postEvent for the destination, always on the main thread. Subclasses
 * supply handleEvent, and override getModuleId to receive replies.
 */
package com.welmerex.gaea.client.core.event;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Base of the modules that EventManager holds (0 window, 1 data, 2 logic, 3 http). A module
 * handles the events posted to it and sends events to other modules with aSend.
 */
public abstract class Module {

	public Module() {
	}

	/**
	 * Handles one event; the return value is the handler's own result.
	 */
	public abstract boolean handleEvent(EventObj msg, Context context);

	/**
	 * The sender id written into srcModule_ by aSend, so replies come back here. Modules that
	 * never expect a reply keep -1.
	 */
	public short getModuleId() {
		return -1;
	}

	/**
	 * Sends ev to module dstModule, marked as coming from this module. On the main thread it runs
	 * at once; from any other thread it is handed to the main thread.
	 */
	public void aSend(int dstModule, final EventObj ev, final Context context) {
		// The sender id is stamped before any hand-off, so srcModule_ is set even when the event
		// runs later on the main thread.
		ev.srcModule_ = getModuleId();
		final int dst = dstModule;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			EventManager.getInstance().postEvent(dst, ev, context);
			return;
		}
		// From a worker thread the event runs after the main thread's current work, not at once,
		// so the caller returns before it is handled.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				EventManager.getInstance().postEvent(dst, ev, context);
			}
		});
	}
}
