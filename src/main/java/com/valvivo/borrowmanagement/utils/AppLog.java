/*
 * Thin static wrappers over android.util.Log at verbose, info and debug level, each taking a tag
 * and a message.
 */
package com.valvivo.borrowmanagement.utils;

import android.util.Log;

public class AppLog {

	public static void log(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
