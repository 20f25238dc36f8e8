/* Stand-in for xUtils' LogUtils: debug and error lines to Android's log. */
package com.priteno.xutils.util;

import android.util.Log;

public class LogUtils {

	/**
	 * A fixed tag; xUtils builds its tag from the calling class, method and line.
	 */
	private static final String TAG = "xutils";

	public static void d(String content) {
		Log.d(TAG, String.valueOf(content));
	}

	public static void e(String content) {
		Log.e(TAG, String.valueOf(content));
	}
}
