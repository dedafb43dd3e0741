package com.drabedex.sleepmusic.proguard;

import com.drabedex.sleepmusic.domain.ThreadInfo;
import com.drabedex.sleepmusic.download.DownloadException;
import com.drabedex.sleepmusic.download.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Downloads the part of a file that its ThreadInfo names into the temp file. The file is
 * downloadInfo.getName() in downloadInfo.getDirectory(); downloadInfo.getTotalBytes() is the file's
 * length and getDownloadedBytes() the bytes all parts have written so far.
 */
public abstract class BaseDownloadTask implements DownloadTask {
    private static final int TIMEOUT = 15000;
    private static final int STATUS_DOWNLOADING = 0;
    private static final int STATUS_COMPLETE = 1;
    private static final int STATUS_PAUSED = 2;
    private static final int STATUS_CANCELED = 3;
    private static final int STATUS_FAILED = 4;
    // A part's error by the listener its sibling parts share, for the last of them to report.
    private static final Map<DownloadTaskListener, DownloadException> FAILURES =
            Collections.synchronizedMap(new WeakHashMap<DownloadTaskListener, DownloadException>());

    private final DownloadInfo downloadInfo;
    private final ThreadInfo threadInfo;
    private final DownloadTaskListener listener;
    private volatile int status = STATUS_DOWNLOADING;
    private volatile boolean paused;
    private volatile boolean canceled;

    public BaseDownloadTask(DownloadInfo downloadInfo, ThreadInfo threadInfo,
                            DownloadTaskListener listener) {
        this.downloadInfo = downloadInfo;
        this.threadInfo = threadInfo;
        this.listener = listener;
        // Recorded when made, not when run: a part still waiting in the executor when the app
        // ends is then resumed with the others.
        ensureRecord(threadInfo);
    }

    protected abstract RandomAccessFile openFile(File directory, String name, long offset)
            throws IOException;

    protected abstract void ensureRecord(ThreadInfo threadInfo);

    protected abstract void updateRecord(ThreadInfo threadInfo);

    /**
     * The Range header of a ranged part, null when the whole file is fetched.
     */
    protected abstract Map<String, String> buildRangeHeaders(ThreadInfo threadInfo);

    protected abstract int getSuccessCode();

    protected abstract String getTaskName();

    @Override
    public void run() {
        if (canceled) {
            // Canceled while waiting: the first part to end reports it, when none was running.
            synchronized (listener) {
                status = STATUS_CANCELED;
                if (listener.isRunning()) {
                    listener.onCancelFinished();
                }
            }
            return;
        }
        Map<String, String> headers = buildRangeHeaders(threadInfo);
        long length = downloadInfo.getTotalBytes();
        long size = headers == null ? length
                : Math.min(threadInfo.getEnd() + 1, length) - threadInfo.getStart();
        DownloadException error = null;
        try {
            if (!paused && threadInfo.getFinished() < size) {
                download(headers, length);
            }
            if (threadInfo.getFinished() >= size) {
                listener.onProgress(downloadInfo.getDownloadedBytes(), length);
            } else if (!paused && !canceled) {
                throw new DownloadException(getTaskName() + ": connection closed early");
            }
        } catch (DownloadException e) {
            error = e;
        } catch (Exception e) {
            error = new DownloadException(getTaskName() + " failed: " + threadInfo.getUri(), e);
        }
        if (!canceled) {
            updateRecord(threadInfo);
        }
        // One task at a time ends, so the last one to end sees all the others ended.
        synchronized (listener) {
            if (canceled) {
                status = STATUS_CANCELED;
                if (listener.isRunning()) {
                    listener.onCancelFinished();
                }
            } else if (error == null && threadInfo.getFinished() >= size) {
                status = STATUS_COMPLETE;
                listener.onFinished();
                // A sibling failed earlier, while this part still ran: the last to end reports it.
                if (listener.isRunning() && FAILURES.containsKey(listener)) {
                    listener.onFatalError(FAILURES.get(listener));
                }
            } else if (paused) {
                status = STATUS_PAUSED;
                listener.onPaused();
            } else {
                status = STATUS_FAILED;
                FAILURES.put(listener, error);
                listener.onFatalError(error);
            }
        }
    }

    private void download(Map<String, String> headers, long length)
            throws IOException, DownloadException {
        HttpURLConnection connection = null;
        InputStream input = null;
        RandomAccessFile file = null;
        try {
            connection = (HttpURLConnection) new URL(threadInfo.getUri()).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int code = connection.getResponseCode();
            if (code != getSuccessCode()) {
                throw new DownloadException(getTaskName() + ": unexpected response code " + code);
            }
            input = connection.getInputStream();
            file = openFile(downloadInfo.getDirectory(), downloadInfo.getName(),
                    threadInfo.getStart() + threadInfo.getFinished());
            byte[] buffer = new byte[8192];
            long lastReport = 0;
            int len;
            while (!paused && !canceled && (len = input.read(buffer)) != -1) {
                file.write(buffer, 0, len);
                threadInfo.setFinished(threadInfo.getFinished() + len);
                long downloaded;
                synchronized (downloadInfo) {
                    downloaded = downloadInfo.getDownloadedBytes() + len;
                    downloadInfo.setDownloadedBytes(downloaded);
                }
                long now = System.currentTimeMillis();
                if (now - lastReport >= 500) {
                    lastReport = now;
                    updateRecord(threadInfo);
                    listener.onProgress(downloaded, length);
                }
            }
        } finally {
            IoUtils.closeIfNotNull(input);
            IoUtils.closeIfNotNull(file);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public boolean isComplete() {
        return status == STATUS_COMPLETE;
    }

    @Override
    public boolean isDownloading() {
        return status == STATUS_DOWNLOADING;
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void cancel() {
        canceled = true;
    }
}
