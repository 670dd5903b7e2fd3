/*
 * Decides which ads and prompts the app shows by reading yes/no switches from the version info
 * that AppConfig2 loads once and caches. registerAds starts the ad SDK with that same info's DevId
 * and AdsId.
 */
package com.google.android.gms.analytics;

import com.jalnotec.ishare.MainActivity;
import com.jalnotec.ishare.main.AdsViewBanner;
import com.startapp.android.publish.StartAppSDK;

import unnamed.AppConfig2;

/**
 * Ad switches of app.xml. The switches hold "yes" or "no".
 */
public final class AdSwitches {
	public static void registerAds() {
		// MainActivity.getInstance() must already be set when this runs, since the SDK is started
		// with that activity.
		StartAppSDK.init(MainActivity.getInstance(), AppConfig2.getVersionInfo().DevId, AppConfig2.getVersionInfo().AdsId);
	}

	public static boolean isShowBannerAds() {
		return isYes(AppConfig2.getVersionInfo().ShowBannerAds);
	}

	public static boolean isShowIntersitialAdsWhenExit() {
		return isYes(AppConfig2.getVersionInfo().ShowIntersitialAdsWhenExit);
	}

	public static boolean isShowIntersitialAdsWhenExitOnly() {
		return isYes(AppConfig2.getVersionInfo().ShowIntersitialAdsWhenExitOnly);
	}

	public static boolean isShowIntersitialAdsWhenStart() {
		return isYes(AppConfig2.getVersionInfo().ShowIntersitialAdsWhenStart);
	}

	// "startapp" or "admob"
	public static boolean isStartAppInterstitalAdsShowInRunning() {
		// The type is compared with AdsViewBanner's banner constant, ignoring case, so any other
		// value or null gives false.
		return AdsViewBanner.ADVIEW_TYPE_STARTAPP_BANNER.equalsIgnoreCase(AppConfig2.getVersionInfo().IntersitialAdsTypeWhenRunning);
	}

	public static boolean isShowUpdateApp() {
		return isYes(AppConfig2.getVersionInfo().ShowUpdateApp);
	}

	private static boolean isYes(String value) {
		// Case is ignored, so "Yes" counts, while null or any other text reads as off.
		return "yes".equalsIgnoreCase(value);
	}
}
