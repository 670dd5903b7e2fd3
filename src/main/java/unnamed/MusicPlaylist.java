/*
 * Holds the songs being played and the current song, and finds the current song's position by id.
 */
package unnamed;

import java.util.ArrayList;

public final class MusicPlaylist {
   public ArrayList<SongInfo> playingSongList;
   public SongInfo currentSongInfo;

   /**
    * Ids a, b, c with current b give 1; no match, or a null list, song or id, gives 0.
    */
   public final int getCurrentIndex() {
      int i = 0;

      try { 
         for(i = 0; i < this.playingSongList.size(); ++i) {
            SongInfo song = this.playingSongList.get(i);
            if(this.currentSongInfo.id.equals(song.id)) {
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
