/*
 * Holds one log tag and sends debug, warning and error messages under it through android.util.Log.
 */
package com.galletra.util;

import android.util.Log;

public class Logger {
	private final String tag;

	public Logger(String tag) {
		this.tag = tag;
	}

	public void d(String msg) {
		Log.d(tag, msg);
	}

	public void w(String msg) {
		Log.w(tag, msg);
	}

	public void e(String msg) {
		Log.e(tag, msg);
	}
}
