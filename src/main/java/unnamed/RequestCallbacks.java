package unnamed;

/**
 * The callbacks of a request, held weakly by WeakCallbacksRef.
 */
public interface RequestCallbacks {
}
