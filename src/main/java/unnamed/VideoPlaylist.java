package unnamed;

import java.util.ArrayList;

public final class VideoPlaylist {
   public ArrayList<VideoInfo> playingSongList;
   public VideoInfo currentSongInfo;

   /**
    * Returns 0 both for a match at position 0 and when nothing matches.
    */
   public final int getCurrentIndex() {
      int i = 0;

      // A null list, current video or id lands in the catch and yields 0.
      try { 
         for(i = 0; i < this.playingSongList.size(); ++i) {
            VideoInfo video = this.playingSongList.get(i);
            if(this.currentSongInfo.id.equals(video.id)) {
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
