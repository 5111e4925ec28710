package com.welmerex.xpush.manager;

import android.content.Context;

/**
 * Completion callback of the push modules: the delayed events of Services/Module and the requests
 * of AjaxMng call run with their two int arguments and a parameter, usually the WebResponse.
 */
public interface Callback {
	public void run(int arg1, int arg2, Object param, Context context);
}
