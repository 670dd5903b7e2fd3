/*
 * Public-field holder for app-level texts, endpoints and media options; callers read and assign
 * fields directly, and String fields stay null until set.
 */
package unnamed;

import java.util.Vector;

public final class AppConfig {
   public String getClientsApi;
   public String scanClientTime;
   public String shareAndDownloadMsg;
   public String shareOnlyLabel;
   public String shareAndDownloadButton;
   public String shareOnlyButton;
   public String getPathMarkEnd;
   public String getPathMarkStart;
   public String getPathMarkEnd1;
   public String separatorString;
   public String shareAndDownloadLabel;
   public String shareOnlyMsg;
   public String httpTimeOut;
   public String inviteSubject;
   public String inviteContent;
   public String unauthorizedMsg;
   public String helpUrl;
   public String acceptanceTypeOneTime;
   public String acceptanceTypePermanent;
   public String acceptanceTypeOneTimeMsg;
   public String acceptanceTypePermanentMsg;
   public String rememberSelectionMsg;
   public String userAggreementTitle;
   public String userAggreementDescription;
   /**
    * VideoInfo.isStreamable compares bitrates against a field of this name reached through
    * AppConfig2.getSignal(); zero until assigned.
    */
   public int maxDataRateForStreaming;
   /**
    * Starts as an empty Vector, so it can be iterated or appended to before any options are
    * loaded.
    */
   public Vector<ResolutionOption> resolutionList = new Vector<>();
   public ResolutionOption resolutionMp3;
}
