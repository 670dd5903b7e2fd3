// Replacement for the ffmpeg library's ResponseHandler: the callbacks every run begins and ends with.
package unnamed;

public interface ResponseHandler {
	void onStart();

	void onFinish();
}
