/*
 * Groups photos under a name and path, with expand and check flags for display.
 */
package unnamed;

import java.util.Vector;

public final class PhotoCategory {

    public String name;
    public String path;
    public int index;
    public boolean isExpanded;
    public boolean isAllChecked;

    public Vector<PhotoInfo> photos = new Vector<>();

    /**
     * Computed fresh from photos, without reading or updating the isAllChecked field; an empty
     * category counts as all checked.
     */
    public final boolean getIsAllChecked() {
        for (PhotoInfo photo : photos) {
            if (!photo.isChecked) {
                return false;
            }
        }
        return true;
    }

}
