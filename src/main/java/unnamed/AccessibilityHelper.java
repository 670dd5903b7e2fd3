/*
 * Implements ResponseHandler with empty callbacks and offers static helpers. The node helpers cast
 * an Object to AccessibilityNodeInfo to set or read its visibility and accessibility focus.
 * setFileReadableWritable relies on version(), which parses the SDK level from Build.VERSION.SDK.
 */
package unnamed;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

import java.io.File;

public class AccessibilityHelper implements ResponseHandler {

    public void onSuccess(String content) {
    }

    public void onProgress(String content) {
    }

    public void onFailure(String content) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    /**
     * The cast throws ClassCastException when nodeInfo is not an AccessibilityNodeInfo; the same
     * holds for the other node helpers.
     */
    public static void setNodeVisible(Object nodeInfo, boolean visible) {
        AccessibilityNodeInfo node = (AccessibilityNodeInfo) nodeInfo;
        node.setVisibleToUser(visible);
    }

    public static boolean isNodeVisible(Object nodeInfo) {
        AccessibilityNodeInfo node = (AccessibilityNodeInfo) nodeInfo;
        return node.isVisibleToUser();
    }

    public static boolean setFileReadableWritable(String filePath) {
        boolean result = false;
        // version() returns 0 when the SDK string cannot be parsed, so the method then returns
        // false and leaves the file untouched.
        if (version() >= Build.VERSION_CODES.GINGERBREAD) {
            File file = new File(filePath);
            // Permissions are first cleared for everyone (ownerOnly false) and then granted to the
            // owner only, leaving the file readable and writable by its owner alone.
            file.setReadable(false, false);
            file.setWritable(false, false);
            file.setReadable(true, true);
            file.setWritable(true, true);
            // True means the calls were made; their own boolean results are not checked.
            result = true;
        }
        return result;
    }

    public static void setNodeAccessibilityFocused(Object nodeInfo,
                                                   boolean focused) {
        AccessibilityNodeInfo node = (AccessibilityNodeInfo) nodeInfo;
        node.setAccessibilityFocused(focused);
    }

    public static boolean isNodeAccessibilityFocused(Object nodeInfo) {
        AccessibilityNodeInfo node = (AccessibilityNodeInfo) nodeInfo;
        return node.isAccessibilityFocused();
    }

    /**
     * Build.VERSION.SDK is a string, so it is parsed here; a malformed value is logged as a
     * warning and yields 0.
     */
    public static int version() {
        int versionNumber = 0;
        try {
            versionNumber = Integer.parseInt(Build.VERSION.SDK);
        } catch (final NumberFormatException e) {
            com.google.android.gms.tagmanager.WarningLog.warn("Invalid version number: "
                    + Build.VERSION.SDK);
        }
        return versionNumber;
    }
}
