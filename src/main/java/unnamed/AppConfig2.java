/*
 * Caches two configs in static fields, each loaded on first use: the signal config, read from a
 * saved file with a bundled fallback, and the version info from VersionManager. It also shows link
 * dialogs (house ads, update, rate prompt) whose button opens a URL in another app. resetData
 * clears both caches, so the next getter calls load them again.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.jalnotec.ishare.MainActivity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.Vector;

/**
 * Holds the signal config (config.xml) and the version info (app.xml) the app runs with, and the
 * dialogs that come with them.
 */
public final class AppConfig2 {
	public static AdsConfig mVersionInfo;
	private static AppConfig _signal;

	public static void resetData() {
		mVersionInfo = null;
		_signal = null;
	}

	// The cached config.xml that VersionManager saved, else the bundled one.
	public static AppConfig getSignal() {
		if (_signal == null) {
			String content = FileManager.readFileAsString(AppConstants.FOLDER_APP, "config.xml");
			// A saved file that fails to parse leaves _signal null, so the bundled copy is tried
			// next. If that fails too, null is returned and the next call tries again.
			if (!CommonUtils.isNullOrEmpty(content))
				_signal = com.google.android.gms.analytics.SignalConfigReader.getSignal(content);
			if (_signal == null)
				_signal = com.google.android.gms.analytics.SignalConfigReader.getSignal(FileManager.readResourceAsString("config.xml"));
		}
		return _signal;
	}

	public static void setSignal(AppConfig signal) {
		_signal = signal;
	}

	public static AdsConfig getVersionInfo() {
		if (mVersionInfo == null)
			mVersionInfo = VersionManager.getVersionInfo();
		return mVersionInfo;
	}

	// The nickname saved in Settings, else the device's model name.
	public static String getDefaultName() {
		String name = MainActivity.getInstance().getSharedPreferences(AppConstants.APPPREF, Context.MODE_PRIVATE).getString(AppConstants.DEVICENAMESETTING, null);
		// An empty saved nickname also falls back to the model name.
		return CommonUtils.isNullOrEmpty(name) ? Build.MODEL : name;
	}

	/**
	 * Shows the first app of houseAdsSettings.xml (cached, else bundled) that has been shown fewer
	 * than its DisplayNumber times; the count of each AppId is kept under ads_app_id + AppId.
	 */
	public static void doShowHouseAds() {
		try {
			String content = FileManager.readFileAsString(AppConstants.FOLDER_APP, "houseAdsSettings.xml");
			if (CommonUtils.isNullOrEmpty(content))
				content = FileManager.readResourceAsString("houseAdsSettings.xml");
			Document xmlDoc = GoogleAnalytics.XmlParser.parseDocument(content);
			AdConfig config = new AdConfig();
			config.adsAppList = new Vector<AdAppInfo>();
			NodeList apps = xmlDoc.getElementsByTagName(AppConstants.APPNODE);
			for (int i = 0; i < apps.getLength(); i++) {
				// Apps that populateHouseAds returns as null are skipped, and the rest keep their
				// XML order.
				AdAppInfo app = (AdAppInfo) CommonUtils.populateHouseAds(new AdAppInfo(), (Element) apps.item(i));
				if (app != null)
					config.adsAppList.add(app);
			}

			for (AdAppInfo app : config.adsAppList) {
				String key = AppConstants.ADSAPPID + app.AppId;
				int shown = CommonUtils.getFromSharedPref(key, 0);
				// With DisplayNumber "3" the count goes 0, 1 and 2 over three calls, and each of
				// those calls shows this app. The fourth call finds 3 and moves on to the next
				// app. At most one dialog appears per call.
				if (shown < CommonUtils.getInt(app.DisplayNumber)) {
					CommonUtils.saveToSharedPref(key, shown + 1);
					showLinkDialog(app.MessageTitle, app.Message, app.ShowButtonTitle, app.AppURL);
					return;
				}
			}
		} catch (Throwable e) {
			// Unreadable XML gives a null document, and using it throws, so the error lands here
			// and nothing is shown.
			e.printStackTrace();
		}
	}

	public static void showUpdateNewApp() {
		AdsConfig info = getVersionInfo();
		showLinkDialog(info.UpdateAppTitle, info.UpdateAppMsg, "Update", info.AppLink);
	}

	// Counts the uses and asks for a review on every tenth one. Returns whether it asked.
	public static boolean showRateAndReview() {
		int uses = CommonUtils.getFromSharedPref(AppConstants.NUMUSESSETTING, 0) + 1;
		CommonUtils.saveToSharedPref(AppConstants.NUMUSESSETTING, uses);
		// The count is saved before this check, so every call counts: uses 10, 20 and 30 ask, and
		// the rest return false.
		if (uses % 10 != 0)
			return false;
		showLinkDialog("Rate " + AppConstants.APP_NAME, "If you enjoy " + AppConstants.APP_NAME + ", please take a moment to rate and review it.", "Rate", getVersionInfo().AppLink);
		return true;
	}

	// Callers may run off the UI thread, so the dialog is posted to MainActivity.
	private static void showLinkDialog(final String title, final String message, final String button, final String url) {
		final MainActivity activity = MainActivity.getInstance();
		// MainActivity.getInstance() must already be set, and the dialog is built on the UI thread
		// because Android dialogs need it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
						.setPositiveButton(button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// When no app can open the URL, startActivity throws, and the
									// error is only printed.
									activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
								} catch (Throwable t) {
									t.printStackTrace();
								}
							}
						})
						.setNegativeButton("Later", null).show();
			}
		});
	}
}
