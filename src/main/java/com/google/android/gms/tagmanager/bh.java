package com.google.android.gms.tagmanager;

import android.util.Log;

import unnamed.AppConstants;

public final class bh {
	/**
	 * Logs a warning.
	 */
	public static void T(String msg) {
		Log.w(AppConstants.APP_NAME, msg);
	}
}
