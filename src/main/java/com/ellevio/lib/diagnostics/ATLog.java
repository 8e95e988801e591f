/*
 * Both methods format with Locale.US, so numbers never take locale separators, then write at info
 * or error level; a format mismatch throws.
 */
package com.ellevio.lib.diagnostics;

import java.util.Locale;

import android.util.Log;

/**
 * Logging with String.format-style messages.
 */
public class ATLog {

	public static void i(String tag, String format, Object... args) {
		Log.i(tag, String.format(Locale.US, format, args));
	}

	public static void e(String tag, String format, Object... args) {
		Log.e(tag, String.format(Locale.US, format, args));
	}
}
