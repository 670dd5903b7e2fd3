/*
 * An Android Handler that passes every message it receives to a ResponseHandlerBase, so that
 * handler's handleMessage runs on the Looper this Handler is bound to.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

final class ForwardingHandler extends Handler {
	private final ResponseHandlerBase handler;

    ForwardingHandler(ResponseHandlerBase handler) {
        this.handler = handler;
    }

    @Override
    public void handleMessage(Message msg) {
        handler.handleMessage(msg);
    }
}
