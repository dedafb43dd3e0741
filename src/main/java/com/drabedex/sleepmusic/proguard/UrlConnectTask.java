/*
 * Probes a download URL once on the calling thread to learn its total size and whether byte ranges
 * are served. It reports onStart and then either onConnected or onConnectFailed. pause and cancel
 * only set flags, which run checks before starting and again before each report. A task stopped
 * after onStart therefore ends without a second callback, although run can still be blocked in the
 * request until it returns or times out.
 */
package com.drabedex.sleepmusic.proguard;

import com.drabedex.sleepmusic.download.DownloadException;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the server for the first byte of the URL: a 206 answer (or Accept-Ranges: bytes) means
 * ranges are served, and the length comes from Content-Range or Content-Length.
 */
public class UrlConnectTask implements ConnectTask {
    /**
     * Milliseconds, used for both the connect and the read timeout (15 seconds each).
     */
    private static final int TIMEOUT = 15000;

    private final String url;
    private final ConnectListener listener;
    /**
     * volatile, so that a flag set from another thread while run is working is seen by run's later
     * checks.
     */
    private volatile boolean paused;
    private volatile boolean canceled;

    public UrlConnectTask(String url, ConnectListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        // A pause or cancel is reported by the downloader itself while it connects, so this task
        // stays silent once either is asked for.
        if (paused || canceled) {
            return;
        }
        listener.onStart();
        // Start of the elapsed time, in milliseconds, that is passed to onConnected.
        long time = System.currentTimeMillis();
        long length;
        boolean acceptRanges;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Asking for only byte 0 keeps the probe small. A server that honours the request
            // answers 206; one that ignores it answers 200 with the whole body, which disconnect
            // then abandons.
            connection.setRequestProperty("Range", "bytes=0-0");
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                String range = connection.getHeaderField("Content-Range");
                // The total follows the last slash, e.g. "bytes 0-0/524288" gives 524288. A
                // missing header or a non-numeric total throws here and is reported through the
                // catch below as a connect failure.
                length = Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
                acceptRanges = true;
            } else if (code == HttpURLConnection.HTTP_OK) {
                // getContentLength returns an int and gives -1 when the length is unknown or does
                // not fit in an int; the length check below rejects that.
                length = connection.getContentLength();
                acceptRanges = "bytes".equalsIgnoreCase(connection.getHeaderField("Accept-Ranges"));
            } else {
                throw new DownloadException("Unexpected response code " + code + ": " + url);
            }
            // Zero or negative lengths are refused, so onConnected always receives a positive
            // length.
            if (length <= 0) {
                throw new DownloadException("Unknown length: " + url);
            }
        } catch (Exception e) {
            // A DownloadException from the checks above is passed on as it is; any other exception
            // is wrapped with the URL. Nothing is reported if the task was paused or canceled
            // meanwhile.
            if (!paused && !canceled) {
                listener.onConnectFailed(e instanceof DownloadException ? (DownloadException) e
                        : new DownloadException("Connect failed: " + url, e));
            }
            return;
        } finally {
            // Runs on every path, the early return in catch included, so the connection is always
            // released before run ends.
            if (connection != null) {
                connection.disconnect();
            }
        }
        // This is checked again because the request may have taken up to the timeouts, time in
        // which pause or cancel could have been called.
        if (!paused && !canceled) {
            listener.onConnected(System.currentTimeMillis() - time, length, acceptRanges);
        }
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }
}
