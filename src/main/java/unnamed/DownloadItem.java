/*
 * Serializable state of one download: its source, target, size, progress and status, which starts
 * as Queue.
 */
package unnamed;

import java.io.Serializable;

public class DownloadItem implements Serializable {
    public AppConstants.DownloadState downloadStatus = AppConstants.DownloadState.Queue;

    public String id = "";
    public String name;
    public AppConstants.FileType fileType;
    public String url;
    public String path;
    public String localUri;
    public long fileSize;
    public long startRange;
    public int percentage;
    public int resourceId;
    public boolean isInLocal = true;

    /**
     * Returns the enum constant's name, so a new item shows "Queue".
     */
    public String getDisplayStatus() {
        return downloadStatus.name();
    }

}
