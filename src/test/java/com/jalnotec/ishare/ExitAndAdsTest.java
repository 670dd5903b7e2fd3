/*
 * Restarts the app over an edited cached app.xml, then checks three things. First, banner
 * rotation, seen through banner() as the class of the strip's first child. Second, that a version
 * update flipping the start switch asks for an interstitial. Third, the dialog Back opens on the
 * home screen.
 */
package com.jalnotec.ishare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppConfig2;
import unnamed.AppConstants;
import unnamed.FileManager;
import unnamed.VersionManager;

/** Job 14: the ads (banner rotation, interstitials asked for as the switches say) and the exit dialog. */
public class ExitAndAdsTest extends AppTest {
	/**
	 * Returns null for an empty strip, so a cleared strip differs from any loaded banner.
	 */
	private Class<?> banner() {
		ViewGroup strip = main._bannerView;
		return strip.getChildCount() == 0 ? null : strip.getChildAt(0).getClass();
	}

	@Test
	public void bannerRotationInterstitialsAndExitDialog() throws Exception {
		// the next run starts from a cached app.xml: smaato first, in-run interstitials right away
		String appXml = FileManager.readResourceAsString("app.xml").replace("startapp,smaato", "smaato,startapp")
				.replace("\"10000\"", "\"0\"");
		// The running activity is torn down before the edited app.xml is written, and the next
		// launch finds the cached copy.
		app.pause().stop().destroy();
		FileManager.saveFile(appXml.getBytes("UTF-8"), AppConstants.FOLDER_APP, "app.xml");
		// The fresh launch replaces both app and main, which every later step uses.
		app = Launcher.start();
		main = (MainActivity) app.get();

		// the smaato stand-in fails its load: the strip is cleared and moves on to startapp 5 s later
		assertNotEquals(com.startapp.android.publish.banner.Banner.class, banner());
		waitFor(() -> banner() == com.startapp.android.publish.banner.Banner.class);
		// ShowIntersitialAdsWhenStart is "no": nothing asked at start
		assertFalse(main._isShowIntersitial);

		// in the run: a version check asks for one (admob), and the new app.xml's start switch "yes" is heeded
		VersionManager.processUpdateVersion(appXml.replace("WhenStart value=\"no\"", "WhenStart value=\"yes\""));
		assertTrue(main._isShowIntersitial);
		long asked = main._startedTime;
		// Waits until _startedTime moves past its value when the interstitial was asked.
		waitFor(() -> main._startedTime > asked);
		assertEquals("yes", AppConfig2.getVersionInfo().ShowIntersitialAdsWhenStart);

		// Back on the home screen asks Exit / Background; with no ad loaded Background goes straight to the background
		main.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit", exit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Background", exit.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		// Background is the neutral button; Exit is the positive one.
		exit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(() -> shadowOf(main).isTaskMovedToBack());
		assertFalse(main._isSleepToHome);
		assertFalse(exit.isShowing());
	}
}
