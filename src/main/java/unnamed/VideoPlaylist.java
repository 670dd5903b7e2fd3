/*
 * Holds the videos being played and the current video, locating it by id.
 */
package unnamed;

import java.util.ArrayList;

public final class VideoPlaylist {
   public ArrayList<VideoInfo> playingVideoList;
   public VideoInfo currentVideoInfo;

   /**
    * Linear search by id; 0 covers both a first-place match and no match or a null failure.
    */
   public final int getCurrentIndex() {
      int i = 0;

      try { 
         for(i = 0; i < this.playingVideoList.size(); ++i) {
            VideoInfo video = this.playingVideoList.get(i);
            if(this.currentVideoInfo.id.equals(video.id)) {
               return i;
            }
         }

         i = 0;
      } catch (Throwable e) {
    	  i = 0;
      }
      return i;
   }
}
