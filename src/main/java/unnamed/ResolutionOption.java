/*
 * One selectable output option: label, value, width, conversion kind, audio name.
 */
package unnamed;

public final class ResolutionOption {
   public String name;
   public String value;
   public int width;
   public AppConstants.MediaKind convertType;
   public String audioFileName;
}
