/*
 * Static logging helpers that forward to android.util.Log only while isDebug is true; the
 * one-argument forms use the tag "test" and the two-argument forms the caller's tag.
 */
package com.jalrelix.android.util;

import android.util.Log;

public class L {
	private static final String TAG = "test";
	/**
	 * False by default, so nothing is logged until some code sets it.
	 */
	public static boolean isDebug;

	private L() {
		/* Protect from instantiations */
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	public static void i(String message) {
		if (isDebug)
			Log.i(TAG, message);
	}

	public static void d(String message) {
		if (isDebug)
			Log.d(TAG, message);
	}

	public static void e(String message) {
		if (isDebug)
			Log.e(TAG, message);
	}

	public static void v(String message) {
		if (isDebug)
			Log.v(TAG, message);

	}

	public static void i(String TAG, String message) {
		if (isDebug)
			Log.i(TAG, message);
	}

	public static void d(String TAG, String message) {
		if (isDebug)
			Log.d(TAG, message);
	}

	public static void e(String TAG, String message) {
		if (isDebug)
			Log.e(TAG, message);
	}

	public static void v(String TAG, String message) {
		if (isDebug)
			Log.v(TAG, message);

	}
}
