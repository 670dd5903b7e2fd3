/*
 * Serves one HTTP connection for the sharing server and runs on its own thread. It reads the
 * request line and headers, taking a byte range from the Range header if present. It then
 * dispatches on the resource name taken from the path. Control names report server info or deliver
 * acceptance, Wi-Fi-off and access-request events to MainActivity. Other names, which need an
 * accepted client id, return the main JSON data, a JPEG photo thumbnail, or a file's bytes. The
 * socket is always closed in the finally block.
 */
package unnamed;

import android.graphics.Bitmap;

import com.jalnotec.ishare.MainActivity;
import com.jalnotec.ishare.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public final class HttpRequestHandler extends Thread {
    Socket socket;
    /**
     * This static buffer is shared by every handler instance and thread.
     */
    static byte buffer[] = new byte[10240];

    HttpRequestHandler(Socket socket) {
        this.socket = socket;
    }

    @Override
    public final void run() {
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(socket.getInputStream()));

            long start = 0;
            long end = 0;

            String line = "";
            String firstLine = "";

            // An empty line ends the HTTP headers. The first non-empty line is kept as the request
            // line, and all the parameters below are parsed from it.
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty()) break;

                if (CommonUtils.isNullOrEmpty(firstLine)) {
                    firstLine = line;
                    continue;
                }

                // Only the Range header is used. start and end stay 0 when it is absent, which
                // later selects a full-file 200 response.
                if (line.startsWith(AppConstants.STARTRANGE)) {
                    start = CommonUtils.getStartRange(line);
                    end = CommonUtils.getEndRange(line);
                }
            }

            // These values come from the query string of the request line. fileLength is the size
            // the client reports, and it controls whether the file is sent whole or in chunks.
            String clientID = CommonUtils.getParamValue(CommonUtils.getMainPath(firstLine), AppConstants.CLIENTIDPARAM);
            String accessTime = CommonUtils.getParamValue(CommonUtils.getMainPath(firstLine), AppConstants.ACCESSTIMEPARAM);
            String resourceName = CommonUtils.decodePath(CommonUtils.getPath(firstLine));
            long fileLength = CommonUtils.getLong(CommonUtils.getParamValue(CommonUtils.getMainPath(firstLine), AppConstants.FILELENGTHPARAM));
            boolean accepted = MainActivity.getInstance().isClientAccepted(clientID);
            String remoteAddress = socket.getInetAddress().toString().replace("/", "");

            // These control names are handled before the acceptance check, so a client that is not
            // yet accepted can fetch server info and request access.
            if (resourceName.equalsIgnoreCase("server_info")) {
                String serverInfo = com.google.android.gms.analytics.ServerJson.getMyServerInfo(accepted);
                printResponse(socket, serverInfo);
            } else if (resourceName.equalsIgnoreCase("accepted_me")) {
                MainActivity.getInstance().receiveAcceptanceResult(remoteAddress, true);
            } else if (resourceName.equalsIgnoreCase("wifi_off")) {
                MainActivity.getInstance().receiveWifiOffResult(remoteAddress);
            } else if (resourceName.equalsIgnoreCase("rejected_me")) {
                MainActivity.getInstance().receiveAcceptanceResult(remoteAddress, false);
            } else if (resourceName.equalsIgnoreCase("request_access")) {
                printResponse(socket, MainActivity.getInstance().getString(R.string.ok_msg));
                MainActivity.getInstance().receiveRequest(remoteAddress, accessTime);
            } else if (!accepted) {
                String msg = MainActivity.getInstance().getString(R.string.client_not_accepted);

                // A client that is not accepted gets the message with status 200 for main_data,
                // and with 403 for every other resource.
                if (resourceName.equalsIgnoreCase("main_data")) {
                    printResponse(socket, msg);
                } else {
                    printResponseNotAccepted(socket, msg);
                }
            } else {
                if (resourceName.equalsIgnoreCase("main_data")) {
                    String jsonData = new com.google.gson.Gson().toJson(MainActivity.getInstance().mMainData);
                    printResponse(socket, jsonData);
                } else {
                    if (!CommonUtils.isNullOrEmpty(resourceName)) {
                        AppConstants.FileType fileType = CommonUtils.getFileType(CommonUtils.getParamValue(CommonUtils.getMainPath(firstLine), AppConstants.FILETYPEPARAM));
                        boolean isPhotoThumb = resourceName.startsWith(AppConstants.PHOTOTHUMBMARK);
                        // A thumbnail is looked up by its numeric id. Any other resource is
                        // checked for sharing by its full name, which is also the file path read
                        // below.
                        int resourceId = isPhotoThumb ? CommonUtils.getInt(resourceName.substring(AppConstants.PHOTOTHUMBMARK.length())) : CommonUtils.getInt(resourceName);

                        boolean isResourceShared = isPhotoThumb ? MainActivity.getInstance().isResourceShared(resourceId) : MainActivity.getInstance().isResourceShared(resourceName);

                        if (!isResourceShared) {
                            String msg = MainActivity.getInstance().getString(R.string.resource_not_shared);
                            printResponseNotAccepted(socket, msg);
                        } else {
                            byte[] data = new byte[0];

                            if (isPhotoThumb) {
                                Bitmap photoBitmap = CommonUtils.getBitmapThumb(resourceId, fileType);
                                if (photoBitmap != null) {
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    // The thumbnail is sent whole, so fileLength is replaced with
                                    // the real JPEG size and the chunk loop is never used for it.
                                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                    data = stream.toByteArray();
                                    fileLength = data.length;
                                } else {
                                    socket.close();
                                    return;
                                }
                            } else if (start <= 0 && end <= 0) {
                                // With no range, a file the client reports as at most 512000 bytes
                                // is read at once. A larger file leaves data empty and is streamed
                                // below.
                                if (fileLength <= AppConstants.MAXRECEIVEBYTES) {
                                    data = FileManager.readFileAsBytes(resourceName);
                                }
                            } else {
                                // A closed range needs downloading to be enabled. An open-ended
                                // range from start is read at once only when the remainder fits
                                // within MAXRECEIVEBYTES. Otherwise it is streamed from start.
                                if (end > start) {
                                    if (MainActivity.getInstance().mMainData.isDownloadable == false) {
                                        String msg = MainActivity.getInstance().getString(R.string.resource_is_read_only);
                                        printResponseNotAccepted(socket, msg);
                                        socket.close();

                                        return;
                                    }
                                    data = FileManager.readFileAsBytes(resourceName, start, end);
                                } else if (fileLength - start <= AppConstants.MAXRECEIVEBYTES) {
                                    data = FileManager.readFileAsBytes(resourceName, start);
                                }
                            }

                            // A null result from the file reader ends the response without any
                            // status line. The finally block still runs and closes the socket.
                            if (data == null) {
                                socket.close();
                                return;
                            }

                            String headerString = "";

                            // Any nonzero start is answered as partial content. The header has no
                            // Content-Length or Content-Range, so the client relies on the
                            // connection closing to find the end.
                            if (start == 0) headerString += "HTTP/1.1 200 OK \r\n";
                            else {
                                headerString += "HTTP/1.1 206 Partial Content\r\n";
                            }

                            headerString += "\r\n";

                            byte[] headerBytes = headerString.getBytes();

                            socket.getOutputStream().write(headerBytes, 0, headerBytes.length);

                            // Non-empty data goes out in one write. Empty data means the file was
                            // too big to buffer, so it is sent in pieces starting at start.
                            if (isPhotoThumb || data.length != 0) {
                                socket.getOutputStream().write(data);
                                socket.getOutputStream().flush();
                            } else {
                                // Large files are streamed in chunks of at most MAXRECEIVEBYTES
                                while (start < fileLength) {
                                    // For example, with fileLength 1,200,000 and start 0, the
                                    // reads end at 512000, then 1,024,000, then 1,200,000 for the
                                    // last, shorter piece.
                                    long lastByte = (start + AppConstants.MAXRECEIVEBYTES > fileLength) ?
                                            fileLength : start + AppConstants.MAXRECEIVEBYTES;

                                    data = FileManager.readFileAsBytes(resourceName, start, lastByte);
                                    // The file may end before the client's length, or be gone.
                                    if (data == null || data.length == 0) {
                                        break;
                                    }

                                    socket.getOutputStream().write(data);
                                    // The offset moves forward by the bytes actually read, so a
                                    // short read does not skip any part of the file.
                                    start += data.length;
                                }

                                socket.getOutputStream().flush();
                            }
                        }
                    }
                }
            }

            // This is reached only when no branch returned early. It reports the caller's address
            // to MainActivity after every completed request.
            MainActivity.getInstance().receiveNewDevice(remoteAddress);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Content-Length is the byte count of the text in the platform default charset. PrintWriter
     * encodes with that same charset, so the two agree.
     */
    private void printResponse(Socket socket, String text) {
        try {
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            out.print("HTTP/1.1 200 OK \r\n");
            out.print("Content-Type: text/plain\r\n");
            out.print("Content-Length: " + text.getBytes().length + "\r\n");
            out.print("\r\n");
            out.print(text);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the same as printResponse except for the 403 status line.
     */
    private void printResponseNotAccepted(Socket socket, String text) {
        try {
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            out.print("HTTP/1.1 403 Forbidden \r\n");
            out.print("Content-Type: text/plain\r\n");
            out.print("Content-Length: " + text.getBytes().length + "\r\n");
            out.print("\r\n");
            out.print(text);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
