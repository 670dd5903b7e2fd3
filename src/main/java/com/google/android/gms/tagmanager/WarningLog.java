/*
 * Writes a warning to the Android log, tagged with the app's name.
 */
package com.google.android.gms.tagmanager;

import android.util.Log;

import unnamed.AppConstants;

public final class WarningLog {
	/**
	 * Logs a warning.
	 */
	public static void warn(String msg) {
		Log.w(AppConstants.APP_NAME, msg);
	}
}
