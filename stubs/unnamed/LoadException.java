// Replacement for the ffmpeg library's load exception: the ffmpeg binary cannot be prepared.
package unnamed;

public class LoadException extends Exception {
}
