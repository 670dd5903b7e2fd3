/*
 * Plain key, display name and value triple for one setting.
 */
package unnamed;

public final class SettingEntry {
   public String key;
   public String name;
   public String value;
}
