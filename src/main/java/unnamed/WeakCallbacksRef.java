/*
 * Wraps RequestCallbacks in a WeakReference, so holding this wrapper does not keep the callbacks
 * from being garbage-collected; ref.get() returns null once they are.
 */
package unnamed;

import java.lang.ref.WeakReference;

public final class WeakCallbacksRef {
    final WeakReference<RequestCallbacks> ref;

    public WeakCallbacksRef(RequestCallbacks callbacks) {
        this.ref = new WeakReference<RequestCallbacks>(callbacks);
    }
}
