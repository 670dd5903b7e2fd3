/*
 * Keeps the app's version config file, app.xml, in step with the server and acts on what changed.
 * processUpdateVersion caches newly fetched content and compares its SignalVersion and
 * PopupAdVersion with the current AdsConfig from AppConfig2. Where they differ, it starts async
 * downloads of the signal config and house ads settings, handled by the two NetEventListener
 * fields. updateNewVersion promotes the cached app.xml to the live one only once
 * _isSignalDownloaded is true. That happens at once when the signal version is unchanged, or later
 * from the signal listener. getVersionInfo parses every required element of app.xml into an
 * AdsConfig, falling back from the stored copy to the bundled resource.
 */
package unnamed;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.jalnotec.ishare.MainActivity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class VersionManager {
	/**
	 * True once the signal config matching the newest app.xml is in place; it gates the promotion
	 * in updateNewVersion.
	 */
	private static boolean _isSignalDownloaded;

	/**
	 * Saves the fetched house ads settings and then shows house ads. On network error or network
	 * down it still calls doShowHouseAds, so house ads are attempted whatever the download
	 * outcome.
	 */
	private static NetEventListener downloadHouseAdsCompleted = new NetEventListener() {
		@Override
		public void  onEvent( Object sender,  int eventType,  int byteCount,  Object data) {
			if (eventType == NetEventListener.EVT_NET_DONE) {
				try {
					byte[] bytes = (byte[]) data;
					FileManager.saveFile(bytes, AppConstants.FOLDER_APP, "houseAdsSettings.xml");
					AppConfig2.doShowHouseAds();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			
			if (eventType == NetEventListener.EVT_NET_ERROR || eventType == NetEventListener.EVT_NET_DOWN) {
				CommonUtils.showMessageToast("Network error!");    	      
    	        AppConfig2.doShowHouseAds();
			}
		}
	};
	
	/**
	 * Accepts the downloaded signal config only when SignalConfigReader parses it to a non-null
	 * AppConfig. Only then is it saved, applied and the pending app.xml promoted.
	 */
	private static NetEventListener downloadSignalCompleted = new NetEventListener() {
		@Override
		public void  onEvent( Object sender,  int eventType,  int byteCount,  Object data) {
			if (eventType == NetEventListener.EVT_NET_DONE) {
				try {
					byte[] bytes = (byte[]) data;
					// Only the first byteCount bytes are decoded, using the platform default
					// charset.
					AppConfig signal = com.google.android.gms.analytics.SignalConfigReader.getSignal(new String(bytes, 0, byteCount));
					if (signal != null) {						
						FileManager.saveFile(bytes, 0, byteCount, AppConstants.FOLDER_APP, "config.xml");
						AppConfig2.setSignal(signal);		
						_isSignalDownloaded = true;
						updateNewVersion();						
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			
			if (eventType == NetEventListener.EVT_NET_ERROR || eventType == NetEventListener.EVT_NET_DOWN) {
				// On a network failure the flag stays false, so the cached app.xml is not promoted
				// and the old version info stays in use.
				CommonUtils.showMessageToast("Network error!");    	                
			}
		}
	};
	
	// Caches the given app.xml content, then fetches the signal config and
	// house ads settings when their versions changed.
	public static void processUpdateVersion(String content) {
		// The new content goes to a Caches subfolder first; the live app.xml is replaced only
		// after the signal config is confirmed.
		String appFileName = CommonUtils.combinePaths("Caches", "app.xml");
		FileManager.saveFile(content.getBytes(), AppConstants.FOLDER_APP, appFileName);
		
		AdsConfig newVersionInfo = getVersionInfo(content);
		// A null result means the content failed to parse, and then nothing else runs: no
		// downloads and no ad decisions.
		if (newVersionInfo != null) {
			AdsConfig currentVersionInfo = AppConfig2.getVersionInfo();
			// A changed SignalVersion requires a new signal config before the cached app.xml can
			// be promoted.
			if (!newVersionInfo.SignalVersion.equals(currentVersionInfo.SignalVersion)) {
				String link = CommonUtils.buildUrlNoCache(CommonUtils.combinePaths("http://vendor.example/android_apps/ishare", "config.xml"));
				CommonUtils.download(downloadSignalCompleted, link);
				// The signal listener sets the flag back to true when the config is accepted.
				_isSignalDownloaded = false;
			} else {
				_isSignalDownloaded = true;
			}
			
			boolean showInterstitial = false;
			// The update prompt is shown when AppVersion differs from the version string written
			// here and AdSwitches allows it; in that case no interstitial is shown.
			if (!"1.0.1".equals(newVersionInfo.AppVersion) && com.google.android.gms.analytics.AdSwitches.isShowUpdateApp()) {
				AppConfig2.showUpdateNewApp();
				showInterstitial = false;
			} else {				
				// An interstitial is shown only when showRateAndReview returns false.
				showInterstitial = !AppConfig2.showRateAndReview();
			}
			
			if (showInterstitial) {	      
				MainActivity.getInstance().showIntersitialAds(true);
			}
						
			// House ads are shown on both branches: directly when the version is unchanged, or by
			// the listener after the download.
			if (!newVersionInfo.PopupAdVersion.equals(currentVersionInfo.PopupAdVersion)) {
				String houseAdsLink = CommonUtils.combinePaths("http://vendor.example/android_apps/ishare", "houseAdsSettings.xml");
    	        CommonUtils.download(downloadHouseAdsCompleted, houseAdsLink);
			} else {
				AppConfig2.doShowHouseAds();
			}
			
			// Promotes the cached file right away when the signal version was unchanged. Otherwise
			// this call does nothing, and the signal listener repeats it later.
			updateNewVersion();
		}
	}

	private static void updateNewVersion() {
		String appFileName = CommonUtils.combinePaths("Caches", "app.xml");
		// Both conditions must hold; a failed rename leaves mVersionInfo as it was.
		if (_isSignalDownloaded && FileManager.rename(AppConstants.FOLDER_APP, appFileName, "app.xml")) {
			AppConfig2.mVersionInfo = getVersionInfo();			
		}
	}
	
	public static AdsConfig getVersionInfo() {
		// An empty or missing stored file goes straight to the bundled resource.
		String content = FileManager.readFileAsString(AppConstants.FOLDER_APP, "app.xml");
		if (!CommonUtils.isNullOrEmpty(content)) {
			AdsConfig versionInfo = getVersionInfo(content);
			if (versionInfo != null) {
				return versionInfo;
			} else {
				// A stored file that fails to parse is deleted, so later reads use the bundled
				// resource.
				FileManager.removeFile(AppConstants.FOLDER_APP, "app.xml");
			}
		}
		
		return getVersionInfo(FileManager.readResourceAsString("app.xml"));
	}
	
	
	/**
	 * Reads the value attribute of the first element for each setting. A missing required element
	 * makes item(0) null, the attribute read throws, and the catch returns null.
	 * ShowIntersitialAdsWhenStart alone is optional and falls back to "no". If the parser returns
	 * null, the AdsConfig comes back with no fields set rather than null.
	 */
	public static AdsConfig getVersionInfo(String content) {
		try {
			AdsConfig info = new AdsConfig();						
			Document xmlDoc = GoogleAnalytics.XmlParser.parseDocument(content);
			if (xmlDoc != null) {
				
				Element versionElement = (Element) xmlDoc.getElementsByTagName("Version").item(0);
				info.Version = versionElement.getAttribute("value");

				Element PopupAdVersionElement = (Element) xmlDoc.getElementsByTagName("PopupAdVersion").item(0);
				info.PopupAdVersion = PopupAdVersionElement.getAttribute("value");

				Element SignalVersionElement = (Element) xmlDoc.getElementsByTagName("SignalVersion").item(0);
				info.SignalVersion = SignalVersionElement.getAttribute("value");
				
				Element AdsIdElement = (Element) xmlDoc.getElementsByTagName("AdsId").item(0);
				info.AdsId = AdsIdElement.getAttribute("value");

				Element DevIdElement = (Element) xmlDoc.getElementsByTagName("DevId").item(0);
				info.DevId = DevIdElement.getAttribute("value");
				
				Element ShowIntersitialAdsWhenExitElement = (Element) xmlDoc.getElementsByTagName("ShowIntersitialAdsWhenExit").item(0);
				info.ShowIntersitialAdsWhenExit = ShowIntersitialAdsWhenExitElement.getAttribute("value");
				
				Element ShowIntersitialAdsWhenExitOnlyElement = (Element) xmlDoc.getElementsByTagName("ShowIntersitialAdsWhenExitOnly").item(0);
				info.ShowIntersitialAdsWhenExitOnly = ShowIntersitialAdsWhenExitOnlyElement.getAttribute("value");
				
				Element IntersitialAdsTypeWhenRunningElement = (Element) xmlDoc.getElementsByTagName("IntersitialAdsTypeWhenRunning").item(0);
				info.IntersitialAdsTypeWhenRunning = IntersitialAdsTypeWhenRunningElement.getAttribute("value");
				
				Element ShowUpdateAppElement = (Element) xmlDoc.getElementsByTagName("ShowUpdateApp").item(0);
				info.ShowUpdateApp = ShowUpdateAppElement.getAttribute("value");
				
				Element SmaatoPublisherIdElement = (Element) xmlDoc.getElementsByTagName("SmaatoPublisherId").item(0);
				// Integer settings go through CommonUtils.getInt, and some of those below also
				// pass a default value as the second argument.
				info.SmaatoPublisherId = CommonUtils.getInt(SmaatoPublisherIdElement.getAttribute("value"));
				
				Element SmaatoAdspaceIdElement = (Element) xmlDoc.getElementsByTagName("SmaatoAdspaceId").item(0);
				info.SmaatoAdspaceId = CommonUtils.getInt(SmaatoAdspaceIdElement.getAttribute("value"));
				
				Element BannerTypesElement = (Element) xmlDoc.getElementsByTagName("BannerTypes").item(0);
				info.BannerTypes = BannerTypesElement.getAttribute("value");
				
				Element AdmobAdUnitIdElement = (Element) xmlDoc.getElementsByTagName("AdmobAdUnitId").item(0);
				info.AdmobAdUnitId = AdmobAdUnitIdElement.getAttribute("value");
				
				Element AdmobIntersitialAdUnitIdElement = (Element) xmlDoc.getElementsByTagName("AdmobIntersitialAdUnitId").item(0);
				info.AdmobIntersitialAdUnitId = AdmobIntersitialAdUnitIdElement.getAttribute("value");
				
				Element ShowAdsInRunningTimeElement = (Element) xmlDoc.getElementsByTagName("ShowAdsInRunningTime").item(0);
				info.ShowAdsInRunningTime = CommonUtils.getInt(ShowAdsInRunningTimeElement.getAttribute("value"), 10000);
				
				Element ShowAdsInRunningRepeatTimeElement = (Element) xmlDoc.getElementsByTagName("ShowAdsInRunningRepeatTime").item(0);
				info.ShowAdsInRunningRepeatTime = CommonUtils.getInt(ShowAdsInRunningRepeatTimeElement.getAttribute("value"), 300000);
				
				Element ShowBannerAdsElement = (Element) xmlDoc.getElementsByTagName("ShowBannerAds").item(0);
				info.ShowBannerAds = ShowBannerAdsElement.getAttribute("value");
				
				try {
				Element ShowIntersitialAdsWhenStartElement = (Element) xmlDoc.getElementsByTagName("ShowIntersitialAdsWhenStart").item(0);
				info.ShowIntersitialAdsWhenStart = ShowIntersitialAdsWhenStartElement.getAttribute("value");
				} catch (Throwable e) {
					info.ShowIntersitialAdsWhenStart = "no";
					e.printStackTrace();
				}
				
				Element AppVersionElement = (Element) xmlDoc.getElementsByTagName("AppVersion").item(0);
				info.AppVersion = AppVersionElement.getAttribute("value");
				
				Element AppLinkElement = (Element) xmlDoc.getElementsByTagName("AppLink").item(0);
				info.AppLink = AppLinkElement.getAttribute("value");
				
				Element UpdateAppMsgElement = (Element) xmlDoc.getElementsByTagName("UpdateAppMsg").item(0);
				info.UpdateAppMsg = UpdateAppMsgElement.getAttribute("value");
				
				Element UpdateAppTitleElement = (Element) xmlDoc.getElementsByTagName("UpdateAppTitle").item(0);
				info.UpdateAppTitle = UpdateAppTitleElement.getAttribute("value");
				
				Element SupportEmailElement = (Element) xmlDoc.getElementsByTagName("SupportEmail").item(0);
				info.SupportEmail = SupportEmailElement.getAttribute("value");
				
				Element AutoReloadFrequencyElement = (Element) xmlDoc.getElementsByTagName("AutoReloadFrequency").item(0);
				info.AutoReloadFrequency = CommonUtils.getInt(AutoReloadFrequencyElement.getAttribute("value"), 10);
			}
			return info;			
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the stored copy of fileName, or the bundled resource of the same name when the stored
	 * copy is empty or missing, and returns its Version value.
	 */
	public static String getVersion(String fileName) {
		String content = FileManager.readFileAsString(AppConstants.FOLDER_APP, fileName);
		if (!CommonUtils.isNullOrEmpty(content)) {
			return getVersionByContent(content);
		}

		return getVersionByContent(FileManager.readResourceAsString(fileName));		
	}

	/**
	 * Returns the value attribute of the first Version element, or "1" when there is none or
	 * parsing throws.
	 */
	public static String getVersionByContent(String content) {
		try {
			Document xmlDoc = GoogleAnalytics.XmlParser.parseDocument(content);
			if (xmlDoc != null) {
				NodeList ele = xmlDoc.getElementsByTagName("Version");
				if (ele.getLength() > 0) {
					Element elementType = (Element) ele.item(0);
					return elementType.getAttribute("value");
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return "1";
	}

	/**
	 * Returns the text of the first descendant named nodeName; with no match, item(0) is null and
	 * the call throws.
	 */
	private static String getContentByNodeName(Element element, String nodeName) {
		return element.getElementsByTagName(nodeName).item(0).getTextContent();
	}
}
