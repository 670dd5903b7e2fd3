/*
 * Holds an ad version, a rotation time and the list of AdAppInfo entries.
 */
package unnamed;

import java.util.Vector;

public final class AdConfig {
    public String version;
    public int rotateTime;
    public Vector<AdAppInfo> adsAppList;
}
