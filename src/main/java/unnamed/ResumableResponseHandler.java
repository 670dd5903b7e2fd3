/*
 * Sets an HTTP Range header so a download resumes after the bytes already in the target file; file
 * must be assigned first or the call throws NullPointerException.
 */
package unnamed;

import org.apache.http.client.methods.HttpUriRequest;

public abstract class ResumableResponseHandler extends FileResponseHandler {
    private long resumeOffset = 0;

    public final void addRangeHeader(HttpUriRequest request) {
        if (file.exists() && file.canWrite()) {
            this.resumeOffset = file.length();
        }

        // resumeOffset keeps its last value when the file is missing or not writable; a 2048-byte
        // file gives "Range: bytes=2048-", and 0 adds no header.
        if (this.resumeOffset > 0) {
            request.setHeader("Range", "bytes=" + this.resumeOffset + "-");
        }
    }
}
