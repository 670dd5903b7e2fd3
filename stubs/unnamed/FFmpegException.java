// Replacement for the ffmpeg library's execute exception: a command cannot be started.
package unnamed;

public class FFmpegException extends Exception {
	public FFmpegException(String message) {
		super(message);
	}
}
