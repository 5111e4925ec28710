/*
 * Resolves a string resource by its name at run time.
 */
package com.welmerex.gaea.client.util;

import android.content.Context;

/**
 * Looks up app strings by resource name.
 */
public class StringUtil {
	/** The string resource called name, or "" when there is none. */
	public static String getResourceString(String name, Context context) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		// getIdentifier gives 0 when no such resource exists.
		return id == 0 ? "" : context.getString(id);
	}
}
