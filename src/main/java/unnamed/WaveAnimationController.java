/*
 * Declares create, stop and pause operations for a wave animation.
 */
package unnamed;

public interface WaveAnimationController {

	void createWaveAnimation();

	void stopWaveAnimation();

	void pauseWaveAnimation();
}
