/*
 * Plain data holder of public string fields for one advertised app.
 */
package unnamed;

public final class AdAppInfo {
    public String AppId;
    public String AppURL;
    public String ShowButtonTitle;
    public String DisplayNumber;
    public String MessageTitle;
    public String Message;
}
