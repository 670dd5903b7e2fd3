/*
 * Runs one HTTP request on its own thread and reports progress to a NetEventListener. GET goes
 * through HttpURLConnection, with redirects handled by hand and an optional Range resume; POST,
 * PUT and DELETE go through Apache HttpClient. Both paths end with an input stream and a length,
 * which one shared loop reads into a DataWriter. Fields and setters must be set before
 * startRequest, since run reads them only on the new thread; cancel sets a flag that run checks
 * between steps.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;

public final class HttpDownloadThread extends Thread {

    /**
     * Method codes for setMethod; run treats any value other than GET, POST or PUT as DELETE.
     */
    public static final int HTTPMETHODGET = 0;
    public static final int HTTPMETHODPOST = 1;
    public static final int HTTPMETHODPUT = 2;
    public static final int HTTPMETHODDELETE = 3;
    public int mLevel;
    /**
     * Volatile so that a cancel from another thread is seen by run; it is checked between reads,
     * not during a blocking read, and once set it stops the final done and error reports.
     */
    volatile boolean mCancel = false;
    BufferedInputStream bis;
    public String filePath;
    public String folderPath;
    /**
     * Content length of the reply, -1 when unknown; for a resumed GET it covers only the returned
     * range.
     */
    public int filesize;
    String fileName;
    ByteArrayBuffer baf = new ByteArrayBuffer(50);
    int current = 0;
    int count = 0;
    NetEventListener mListener;
    String mLocalFile;
    String mUrl;
    List<NameValuePair> mNameValuePairs;
    boolean isFinished = false;
    /**
     * Bytes received in this response, not counting the resume offset; it is the value of each
     * data event.
     */
    public int total_count = 0;
    public boolean mNeedValidData = false;
    /**
     * When positive, GET sends Range: bytes=offset- so that the server can return only the rest.
     */
    int mResumeOffset = 0;
    /**
     * When set, the buffer starts at 1 MiB whatever the content length.
     */
    boolean mIsStreamingGet = false;
    /**
     * Extra request headers, applied on every GET attempt including redirects and on POST, PUT and
     * DELETE; set them before the thread starts.
     */
    public List<NameValuePair> mHeaders;
    int httpmethod = HTTPMETHODGET;
    /**
     * Caller-owned tag; run never reads it.
     */
    int mInfoInt = 0;

    public HttpDownloadThread(final NetEventListener listener, final String url) {
        mListener = listener;
        mUrl = url;
    }

    /**
     * The pairs become a UTF-8 form body for POST and PUT; GET and DELETE ignore them.
     */
    public HttpDownloadThread(final NetEventListener listener, final String url,
                              final List<NameValuePair> nameValuePairs) {
        mListener = listener;
        mUrl = url;
        mNameValuePairs = nameValuePairs;
    }

    public final void setMethod(final int method) {
        httpmethod = method;
    }

    public final void setResume(final int offset) {
        mResumeOffset = offset;
    }

    public final void setIsStreamingGet(final boolean s) {
        mIsStreamingGet = s;
    }

    /**
     * Starts run on a new thread; as with Thread.start, a second call throws
     * IllegalThreadStateException.
     */
    public final void startRequest() {
        start();
    }

    public final void cancel() {
        mCancel = true;
    }

    @Override
    public final void run() {
        try {
            int redirectCount = 0;
            InputStream is = null;

            // A malformed mUrl throws here for every method, and the Throwable catch reports it as
            // EVT_NET_ERROR with value 0.
            HttpURLConnection conn = (HttpURLConnection) (new URL(mUrl)).openConnection();
            if (httpmethod == HTTPMETHODGET) {
                // Each pass makes one attempt: it breaks once a reply is accepted, or continues on
                // a new connection after a followed redirect.
                while (!mCancel && mUrl != null) {
                    if (mHeaders != null) {
                        for (int i = 0; i < mHeaders.size(); ++i) {
                            conn.setRequestProperty(mHeaders.get(i).getName(), mHeaders.get(i).getValue());
                        }
                    }
                    // Redirects are followed by hand, so each hop is counted and the headers and
                    // Range are set again on the new connection.
                    conn.setInstanceFollowRedirects(false);
                    conn.setConnectTimeout(10000);
                    if (mResumeOffset > 0) {
                        conn.setRequestProperty("Range", "bytes=" + mResumeOffset + "-");
                    }
                    conn.connect();
                    int responseCode = conn.getResponseCode();
                    // Only 302 and 303 are followed, and only when Location differs from the
                    // current URL; any other status falls through to the 404 check and the body
                    // read.
                    if (responseCode == 302 || responseCode == 303) {
                        String redirectUrl = conn.getHeaderField("location");
                        if (redirectUrl != null && redirectUrl.compareTo(mUrl) != 0) {
                            redirectCount++; //allow redirect 2 times most
                            // Two hops are followed; on the third the listener gets
                            // EVT_NET_URL_REDIRECTED with value 0 and the new URL as arg, and
                            // nothing is read.
                            if (redirectCount > 2) {
                                mListener.onEvent(this, NetEventListener.EVT_NET_URL_REDIRECTED, 0, redirectUrl);
                                return;
                            }
                            mUrl = redirectUrl;
                            conn = (HttpURLConnection) (new URL(mUrl)).openConnection();
                            continue;
                        }
                    }
                    if (responseCode == 404) {
                        mListener.onEvent(this, NetEventListener.EVT_NET_ERROR, 404, null);
                        return;
                    }
                    // For a status of 400 or more other than 404, getInputStream throws, and the
                    // Throwable catch reports EVT_NET_ERROR with value 0.
                    filesize = conn.getContentLength();
                    is = conn.getInputStream();
                    break;
                }
            } else { // POST, PUT or DELETE
                // Each branch builds a new DefaultHttpClient and sets the same headers as GET;
                // only POST and PUT carry a form body.
                HttpClient httpclient;
                HttpResponse response = null;
                if (httpmethod == HTTPMETHODPOST) {
                    httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(mUrl);
                    if (mHeaders != null) {
                        for (int i = 0; i < mHeaders.size(); ++i) {
                            httppost.setHeader(mHeaders.get(i).getName(), mHeaders.get(i).getValue());
                        }
                    }
                    httppost.setEntity(new UrlEncodedFormEntity(mNameValuePairs, HTTP.UTF_8));
                    response = httpclient.execute(httppost);
                } else if (httpmethod == HTTPMETHODPUT) {
                    httpclient = new DefaultHttpClient();
                    HttpPut httpput = new HttpPut(mUrl);
                    if (mHeaders != null) {
                        for (int i = 0; i < mHeaders.size(); ++i) {
                            httpput.setHeader(mHeaders.get(i).getName(), mHeaders.get(i).getValue());
                        }
                    }
                    httpput.setEntity(new UrlEncodedFormEntity(mNameValuePairs, HTTP.UTF_8));
                    response = httpclient.execute(httpput);

                } else {
                    httpclient = new DefaultHttpClient();
                    HttpDelete httpdelete = new HttpDelete(mUrl);
                    if (mHeaders != null) {
                        for (int i = 0; i < mHeaders.size(); ++i) {
                            httpdelete.setHeader(mHeaders.get(i).getName(), mHeaders.get(i).getValue());
                        }
                    }
                    response = httpclient.execute(httpdelete);
                }
                // An error status is reported as on GET, with the status as value.
                if (response.getStatusLine().getStatusCode() >= 400) {
                    mListener.onEvent(this, NetEventListener.EVT_NET_ERROR, response.getStatusLine().getStatusCode(), null);
                    return;
                }
                // A reply without a body, such as 204 No Content, is done with no bytes.
                if (response.getEntity() == null) {
                    mListener.onEvent(this, NetEventListener.EVT_NET_DONE, 0, new byte[0]);
                    return;
                }
                // The entity length is a long cast to int; -1 marks an unknown length and still
                // goes on to the read.
                filesize = (int) response.getEntity().getContentLength();
                is = response.getEntity().getContent();
            }

            // An empty body is reported as an error, unless cancel ended the GET loop, but an unknown
            // length (-1) still proceeds to read.
            if (filesize == 0 || is == null) {
                isFinished = true;
                if (!mCancel) {
                    mListener.onEvent(this, NetEventListener.EVT_NET_ERROR, 0, null);
                }
                return;
            }

            bis = new BufferedInputStream(is);

            byte[] buffer = new byte[65536];
            // The writer starts at the known length, or at 10240 bytes when the length is -1; for
            // example, a 5000-byte reply starts at 5000.
            int capacity = filesize >= 0 ? filesize : 10240;
            int delta = 32768;
            if (mIsStreamingGet) {
                capacity = 1048576;
            }
            DataWriter dataWriter = new DataWriter(capacity);
            dataWriter.setIncreaseCapacity(delta);
            count = 0;
            // Sent once before any data, with the content length as value, which may be -1.
            mListener.onEvent(this, NetEventListener.EVT_NET_DATA_START, filesize, null);

            // Ends at end of stream, when read returns -1, or on cancel; a read of 0 bytes just
            // loops again.
            while (!mCancel && count != -1) {
                count = bis.read(buffer);
                if (count > 0) {
                    total_count += count;
                    dataWriter.write(buffer, 0, count);
                    // The value is the running total and the arg is the growing DataWriter itself;
                    // for example, reads of 65536, 65536 and 1000 bytes report 65536, 131072 and
                    // 132072.
                    mListener.onEvent(this, NetEventListener.EVT_NET_DATA_AVAILABLE, total_count, dataWriter);
                }
                // An 11 ms pause follows every read, including the last one that returns -1.
                sleep(11);
            }

            if (!mCancel) {
                // On success the listener gets the total size and the writer's bytes; a cancelled
                // run sends nothing here.
                mListener.onEvent(this, NetEventListener.EVT_NET_DONE, dataWriter.size(), dataWriter.getBytes());
            }

            bis.close();
            is.close();
        } catch (final UnknownHostException e) {
            e.printStackTrace();
            if (!mCancel) {
                mListener.onEvent(this, NetEventListener.EVT_NET_DOWN, 0, null);
            }
        } catch (final Throwable e) {
            e.printStackTrace();
            if (!mCancel) {
                // Only this error report is guarded, so a listener that throws here cannot escape
                // run.
                try {
                    mListener.onEvent(this, NetEventListener.EVT_NET_ERROR, 0, null);
                } catch (Exception ex) {
                    // a failing listener must not break the thread
                }
            }
        } finally {
            // Set on every exit path, including the early returns, so isHttpFinished turns true
            // once run ends.
            isFinished = true;
        }
    }

    /**
     * Each event passes this thread as sender, so a listener can cast it and read this tag to tell
     * requests apart.
     */
    public final int getUserDataInt() {
        return mInfoInt;
    }

    public final void setUserDataInt(final int v) {
        mInfoInt = v;
    }

    public final boolean isHttpFinished() {
        return isFinished;
    }
}
