/*
 * Stand-in for the Presage SDK's Logger (an ad SDK, not part of this project): hands each message
 * on to android.util.Log.
 */
package io.presage.util;

import android.util.Log;

public class Logger {
	public static void log(String tag, String message) {
		Log.v(tag, message);
	}

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void info(String tag, String message) {
		Log.i(tag, message);
	}

	public static void warn(String tag, String message) {
		Log.w(tag, message);
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}

	public static void error(String tag, String message, Throwable error) {
		Log.e(tag, message, error);
	}

	public static void logError(String tag, String message, Throwable error) {
		Log.e(tag, message, error);
	}
}
