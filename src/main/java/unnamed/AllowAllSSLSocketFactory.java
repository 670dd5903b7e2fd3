/*
 * Builds an Apache HttpClient SSL socket factory whose sockets come from its own TLS SSLContext,
 * which uses the platform's default trust managers, and checks the host name on each layered
 * socket. createAllowAllFactory is the entry point: it builds an empty key store, passes it to the
 * private constructor, and sets the browser-compatible host name verifier. If any of that throws,
 * it prints the stack trace and returns the library's default socket factory instead.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class AllowAllSSLSocketFactory extends SSLSocketFactory {
    /**
     * Created at field initialisation, before the constructor body runs; it is only usable once
     * the constructor has called init.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS");

    private AllowAllSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the system default trust store, so the empty
        // store given to super is not what these sockets trust.
        tmf.init((KeyStore) null);
        sslContext.init(null, tmf.getTrustManagers(), null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // Runs after the socket is created and before it is handed back, so a host name mismatch
        // surfaces as an exception and no socket is returned.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Unconnected socket from the same context; no host name check happens at this point.
        return sslContext.getSocketFactory().createSocket();
    }

    private static KeyStore createDefaultKeyStore() {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream gives an empty store; if this fails, null is returned and
            // passed on to the constructor.
            keyStore.load(null, null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return keyStore;
    }

    public static SSLSocketFactory createAllowAllFactory() {
        SSLSocketFactory factory;
        try {
            factory = new AllowAllSSLSocketFactory(createDefaultKeyStore());
            factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (Throwable t) {
            t.printStackTrace();
            factory = SSLSocketFactory.getSocketFactory();
        }
        return factory;
    }
}
