/*
 * Groups photo categories, video folders and songs; every list starts empty, so none is null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Vector;

public final class MediaCategories {
    public Vector<PhotoCategory> photoCategories = new Vector<>();
    public Vector<VideoFolder> videoCategories = new Vector<>();
    public ArrayList<SongInfo> songList = new ArrayList<>();
}
