/*
 * Writes one setting entry as a string into the app's private preferences, reaching them through
 * the running MainActivity.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnotec.ishare.MainActivity;

import unnamed.AppConstants;
import unnamed.SettingEntry;

public final class AppPrefs {
	public static final class SettingSaver {
		/**
		 * Stores the entry's value under its key in the "AppPref" preferences.
		 */
		public static void saveSettingInfo(SettingEntry settingEntry) {
			SharedPreferences.Editor editor = MainActivity.getInstance().getSharedPreferences(AppConstants.APPPREF, Context.MODE_PRIVATE).edit();
			editor.putString(settingEntry.key, settingEntry.value);
			// commit writes before returning, so the value is stored by the time this method ends.
			editor.commit();
		}
	}
}
