/*
 * Flat lists of photos, videos and songs with an item count; the lists start empty and
 * isDownloadable starts false.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Vector;

public final class MediaList {
    public Vector<PhotoInfo> photoList = new Vector<>();
    public Vector<VideoInfo> videoList = new Vector<>();
    public ArrayList<SongInfo> songList = new ArrayList<>();
    public int itemCount;
    public boolean isDownloadable = false;
}
