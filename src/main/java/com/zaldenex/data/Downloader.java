/*
 * Streams an HTTP response body into a file and reports to a DownloadListener as it goes: a state
 * line, the response headers, progress after each buffer, and onComplete or onCancel at the end. A
 * position above zero asks the server for the rest of the file. Only a 206 answer appends to the
 * existing file; any other answer rewrites it from the start. Another thread may call
 * cancelDownload at any time. The read loop stops after the chunk it is writing, and the ending
 * then goes to onCancel instead of the short-body check.
 */
package com.zaldenex.data;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Downloads a url into a file over HttpURLConnection, resuming from a position with a Range
 * request. A 404 ends in FileNotFoundException, socket failures, a body shorter than its
 * Content-Length among them, in SocketException or SocketTimeoutException; the caller handles each.
 */
public class Downloader {

    /**
     * Volatile, so a cancel from another thread is seen by the read loop. Nothing resets it, so a
     * later download on the same instance reads nothing and ends in onCancel.
     */
    private volatile boolean canceled = false;

    public void download(DownloadListener listener, String url, String path, int bufferSize, long position)
            throws IOException {
        listener.state("connect " + url + " from " + position);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = null;
        FileOutputStream out = null;
        long done;
        long total;
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            if (position > 0) {
                conn.setRequestProperty("Range", "bytes=" + position + "-");
            }
            in = conn.getInputStream();
            listener.viewHttpHeaders(headersOf(conn));
            // 206: the server continues at position; 200: it sends the whole file again
            boolean resume = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            // Example: position 1000 and a 206 with Content-Length 500 give done 1000 and total
            // 1500. A 200 with length 1500 gives done 0 and total 1500. When the length is
            // unknown, getContentLength gives -1, so total is done minus 1.
            done = resume ? position : 0;
            total = done + conn.getContentLength();
            listener.state("response " + conn.getResponseCode() + ", " + done + "/" + total);
            // The second argument is append mode. A 200 answer truncates the file because its body
            // starts at byte 0.
            out = new FileOutputStream(path, resume);
            byte[] buffer = new byte[bufferSize];
            int read;
            // The flag is checked before each read, so a cancel takes effect within one buffer.
            while (!canceled && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                listener.downloading(done, total);
            }
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            conn.disconnect();
        }
        listener.state("received " + done + "/" + total);
        // A canceled download is never treated as short. An uncanceled one that got fewer bytes
        // than announced fails like a dropped socket, after the file is closed.
        if (!canceled && done < total) {
            throw new SocketException("connection closed at " + done + "/" + total);
        }
        if (canceled) {
            listener.onCancel();
        } else {
            listener.onComplete();
        }
    }

    public void cancelDownload() {
        canceled = true;
    }

    private static String headersOf(HttpURLConnection conn) {
        StringBuilder buf = new StringBuilder();
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            // HttpURLConnection files the status line under a null key, so it prints bare. Values
            // print as lists, such as "Content-Length: [500]".
            buf.append(header.getKey() == null ? "" : header.getKey() + ": ").append(header.getValue()).append('\n');
        }
        return buf.toString();
    }
}
