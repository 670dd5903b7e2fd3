/*
 * Adds a File field to the response handler base for subclasses; ResumableResponseHandler reads it
 * to size a resume.
 */
package unnamed;

import java.io.File;

public abstract class FileResponseHandler extends ResponseHandlerBase {
    protected File file;
}
