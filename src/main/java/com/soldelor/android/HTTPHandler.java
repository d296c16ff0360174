/*
 * Sends POST requests to the chat server through HttpURLConnection and returns each reply body as
 * UTF-8 text. uploadFile wraps its one optional path in a list and hands off to
 * UploadMultipleFile, which streams a multipart body; postToUrl sends a fixed-length JSON body.
 * All three get their shared connection settings from open, and all three end in readReply, which
 * turns a status of 400 or more into an IOException and always disconnects. No state is kept
 * between calls, and each request opens its own connection.
 */
package com.soldelor.android;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat SDK's calls to the chat server's rest urls: a JSON body, or a multipart form whose
 * "data" part holds the JSON and whose "file" parts hold the files. Each returns the reply body,
 * and throws when the server can't be reached or answers with an HTTP error.
 */
public class HTTPHandler {

    /**
     * The JSON, the part headers and the reply are all coded as UTF-8, so non-ASCII chat text
     * keeps its bytes in both directions.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * The multipart format defines its line ends as CRLF.
     */
    private static final String LINE_END = "\r\n";

    /**
     * Posts json as the "data" part of a form, with the file at filePath as its "file" part when
     * filePath is not null.
     */
    public static String uploadFile(String filePath, String json, String url) throws IOException {
        List<String> files = new ArrayList<String>();
        // With a null path the form carries only the data part, so the same url also takes a
        // message that has no file.
        if (filePath != null) {
            files.add(filePath);
        }
        return UploadMultipleFile(files, json, url);
    }

    /**
     * Posts json as the "data" part of a form and each local file of uris as a "file" part, in
     * order.
     */
    public static String UploadMultipleFile(List<String> uris, String json, String url) throws IOException {
        // The millis keep the boundary unlikely to occur inside the JSON or the file bytes.
        String boundary = "----SoldeLor" + System.currentTimeMillis();
        HttpURLConnection connection = open(url);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Chunked streaming sends the body as it is written, so a large file is never buffered
        // whole just to learn its length.
        connection.setChunkedStreamingMode(8192);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(("--" + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"data\"" + LINE_END
                    + "Content-Type: application/json; charset=UTF-8" + LINE_END + LINE_END).getBytes(UTF_8));
            out.write(json.getBytes(UTF_8));
            out.write(LINE_END.getBytes(UTF_8));
            if (uris != null) {
                for (String uri : uris) {
                    File file = new File(uri.replaceAll("^file:/+", "/"));
                    out.write(("--" + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
                            + "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes(UTF_8));
                    InputStream in = new FileInputStream(file);
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                    }
                    out.write(LINE_END.getBytes(UTF_8));
                }
            }
            // The closing boundary ends in "--", which marks the end of the form.
            out.write(("--" + boundary + "--" + LINE_END).getBytes(UTF_8));
        } finally {
            // Closing the stream finishes the request body, and the reply can only be read after
            // that.
            out.close();
        }
        return readReply(connection);
    }

    /**
     * Posts json as the request body.
     */
    public static String postToUrl(String url, String json) throws IOException {
        HttpURLConnection connection = open(url);
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        byte[] body = json.getBytes(UTF_8);
        // Uses the byte length, not json.length(), because a non-ASCII character takes more than
        // one UTF-8 byte.
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
        return readReply(connection);
    }

    private static HttpURLConnection open(String url) throws IOException {
        // A null url becomes an IOException, so callers handle it along with network failures
        // instead of getting a NullPointerException from URL.
        if (url == null) {
            throw new IOException("no url");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting may take up to 15 s and each read up to 30 s; a timeout reaches the caller as
        // an IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        return connection;
    }

    private static String readReply(HttpURLConnection connection) throws IOException {
        try {
            // getResponseCode sends the request if it has not gone out yet and waits for the
            // status line.
            int status = connection.getResponseCode();
            if (Constants.DEBUG_VERSION)
                Log.d("HTTPHandler", connection.getURL() + " answered " + status);
            // Any 4xx or 5xx status throws before the body is read, so the server's error text
            // never reaches the caller.
            if (status >= 400) {
                throw new IOException("HTTP " + status + " from " + connection.getURL());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try {
                copy(in, reply);
            } finally {
                in.close();
            }
            return new String(reply.toByteArray(), UTF_8);
        } finally {
            // Runs on every path, including after a thrown status, and releases the connection.
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
