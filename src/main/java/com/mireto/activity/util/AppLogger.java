/*
 * Static wrappers over android.util.Log; the overloads that take a Throwable add its stack trace
 * to the entry.
 */
package com.mireto.activity.util;

import android.util.Log;

/**
 * Debug and error output of the app under one tag.
 */
public class AppLogger {

	static final String TAG = "LeadCapture";

	public static void log(String message) {
		// String.valueOf turns a null message into "null", so the call still logs a line.
		Log.d(TAG, String.valueOf(message));
	}

	public static void log(String message, Throwable ex) {
		Log.d(TAG, String.valueOf(message), ex);
	}

	public static void error(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	public static void error(String message, Throwable ex) {
		Log.e(TAG, String.valueOf(message), ex);
	}
}
