/*
 * Plain mutable holder for advertising and app-update settings; every field is public and is read
 * or written directly, with no checks or methods.
 */
package unnamed;

public final class AdsConfig {
   /**
    * Only the three int settings have non-zero defaults; every String field starts null until
    * assigned.
    */
   public int ShowAdsInRunningTime = 10000;
   public int ShowAdsInRunningRepeatTime = 300000;
   public int AutoReloadFrequency = 10;
   public String ShowUpdateApp;
   public String Version;
   public String DevId;
   public String AppVersion;
   public String BannerTypes;
   public String ShowBannerAds;
   public String IntersitialAdsTypeWhenRunning;
   public String ShowIntersitialAdsWhenExit;
   public String ShowIntersitialAdsWhenExitOnly;
   public String ShowIntersitialAdsWhenStart;
   public String AdsId;
   public String PopupAdVersion;
   public String UpdateAppTitle;
   public String UpdateAppMsg;
   public String SupportEmail;
   public String SignalVersion;
   public int SmaatoPublisherId;
   public int SmaatoAdspaceId;
   public String AdmobAdUnitId;
   public String AdmobIntersitialAdUnitId;
   public String AppLink;
}
