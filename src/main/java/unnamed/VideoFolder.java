/*
 * Groups videos under a named path, with flags for expansion and checking.
 */
package unnamed;

import java.util.Iterator;
import java.util.Vector;

public final class VideoFolder {
   public int index;
   public String name;
   public String path;
   public Vector<VideoInfo> videos = new Vector<>();
   public boolean isExpanded;
   public boolean isAllChecked;

   /**
    * Stops at the first unchecked video, and an empty folder counts as all checked; it reads only
    * the list and never updates the isAllChecked field.
    */
   public final boolean getIsAllChecked() {
      boolean allChecked = true;
      Iterator<VideoInfo> iterator = this.videos.iterator();

      while(iterator.hasNext()) {
         VideoInfo video = iterator.next();
         if(!video.isChecked) {
            allChecked = false;
            break;
         }
      }

      return allChecked;
   }
}
