/*
 * Stores the shuffle and repeat choices as enum ordinals in shared preferences and turns them back
 * into enum values. When nothing is saved, shuffle reads as Off and repeat as RepeatAll.
 */
package com.google.android.gms.analytics;

import unnamed.AppConstants;
import unnamed.CommonUtils;

/**
 * Player settings, kept as enum ordinals in the "AppPref" preferences.
 */
public final class PlayerSettings {
	public static AppConstants.SwitchState getShuffleType() {
		// The saved number indexes values(), so reordering the enum's constants changes what
		// earlier saved settings mean.
		return AppConstants.SwitchState.values()[CommonUtils.getFromSharedPref(AppConstants.AUDIO_SHUFFLE_TYPE, AppConstants.SwitchState.Off.ordinal())];
	}

	public static AppConstants.RepeatMode getRepeatType() {
		return AppConstants.RepeatMode.values()[CommonUtils.getFromSharedPref(AppConstants.AUDIO_REPEAT_TYPE, AppConstants.RepeatMode.RepeatAll.ordinal())];
	}

	public static void SavePlayerShuffleSetting(AppConstants.SwitchState shuffleType) {
		CommonUtils.saveToSharedPref(AppConstants.AUDIO_SHUFFLE_TYPE, shuffleType.ordinal());
	}

	public static void SavePlayerRepeatSetting(AppConstants.RepeatMode repeatType) {
		CommonUtils.saveToSharedPref(AppConstants.AUDIO_REPEAT_TYPE, repeatType.ordinal());
	}
}
