/*
 * Downloadable photo item; construction marks its inherited file type as Photo.
 */
package unnamed;

import java.io.Serializable;

public final class PhotoInfo extends DownloadItem implements Serializable {
   public int index;
   public boolean isChecked;
   public String urlThumb;

   public PhotoInfo() {
      this.fileType = AppConstants.FileType.Photo;
   }
}
