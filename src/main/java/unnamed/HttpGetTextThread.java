/*
 * Fetches a URL with a plain GET on its own thread and hands the body to a NetEventListener as a
 * String. The connection timeout comes from the app's configured value, taken in milliseconds as
 * HttpConnectionParams expects. cancel aborts the request object that run stores in _httpget, so
 * it has an effect only once run has created that object.
 */
package unnamed;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class HttpGetTextThread extends Thread {

    HttpGet _httpget;
    NetEventListener mListener;
    String mUrl;

    public HttpGetTextThread(final NetEventListener listener, final String url) {
        mListener = listener;
        mUrl = url;
    }

    /**
     * Aborting a running execute makes it throw IOException, so a cancelled request still reports
     * EVT_NET_ERROR.
     */
    public final void cancel() {
        try {
            if (_httpget != null) {
                _httpget.abort();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void run() {
        try {
            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                CommonUtils.getInt(AppConfig2.getSignal().httpTimeOut));
            HttpClient httpclient = new DefaultHttpClient(httpParameters);

            // Get the response that was received
            String result = "";
            try {
                // An invalid URL throws IllegalArgumentException here; that skips the inner
                // catches and the shutdown, and the outer catch reports it.
                _httpget = new HttpGet(mUrl);
                // Create a response handler
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                if (!_httpget.isAborted()) {
                    result = httpclient.execute(_httpget, responseHandler);
                    if (result == null) {
                        result = "";
                    }
                    // The value is always 0, and the String arg is the body, empty rather than
                    // null.
                    mListener.onEvent(this, NetEventListener.EVT_NET_DONE, 0, result);
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                mListener.onEvent(this, NetEventListener.EVT_NET_ERROR, 0, null);
            } catch (IOException e) {
                e.printStackTrace();
                mListener.onEvent(this, NetEventListener.EVT_NET_ERROR, 0, null);
            } finally {
                // The connection manager is shut down, the request aborted or not.
                if (_httpget != null) {
                    httpclient.getConnectionManager().shutdown();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            mListener.onEvent(this, NetEventListener.EVT_NET_ERROR, 0, null);
        }
    }
}
