/*
 * Records the last app run and its settings as name-value pairs.
 */
package unnamed;

import java.util.Vector;

import org.apache.http.NameValuePair;

public final class AppRunHistory {
   public String lastRunAppId;
   public Long lastRunDate;
   public Vector<NameValuePair> appSettingList;
}
