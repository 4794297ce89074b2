/*
 * Sends info-level messages to logcat under the fixed tag KLog.
 */
package com.zenmevia.zhuanqianmao.extend;

import android.util.Log;

public class KLog {

	private static final String TAG = "KLog";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
