/*
 * Callback that receives a single boolean telling whether some operation has finished.
 */
package unnamed;

public interface FinishedListener {
	void onfinished(boolean finished);
}
