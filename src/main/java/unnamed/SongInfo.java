/*
 * Downloadable music item; construction marks its inherited file type as Music.
 */
package unnamed;

import java.io.Serializable;

public final class SongInfo extends DownloadItem implements Serializable {
   public String artist;
   public int duration;
   public boolean isChecked;

   public SongInfo() {
      this.fileType = AppConstants.FileType.Music;
   }
}
