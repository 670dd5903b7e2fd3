/*
 * Subclasses in this package implement handleMessage, which is package-private.
 */
package unnamed;

import android.os.Message;

/**
 * Base of the response handlers; ForwardingHandler hands it the messages of its looper.
 */
public abstract class ResponseHandlerBase {
	abstract void handleMessage(Message msg);
}
