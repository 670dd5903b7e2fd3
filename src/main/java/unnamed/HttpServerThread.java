/*
 * Listens on port 8888 and starts a separate HttpRequestHandler thread for each accepted
 * connection, after setting a 30-second read timeout on it. The loop ends only when binding or
 * accepting throws, which ends the thread.
 */
package unnamed;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public final class HttpServerThread extends Thread {
    public static final int HttpServerPORT = 8888;
    public ServerSocket httpServerSocket;

    @Override
    public final void run() {
        try {
            httpServerSocket = new ServerSocket(HttpServerPORT);
            while (true) {
                Socket socket = httpServerSocket.accept();
                socket.setSoTimeout(AppConstants.SOCKETTIMEOUT);
                new HttpRequestHandler(socket).start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
