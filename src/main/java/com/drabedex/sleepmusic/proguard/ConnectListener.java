package com.drabedex.sleepmusic.proguard;

import com.drabedex.sleepmusic.download.DownloadException;

/**
 * Results of a ConnectTask.
 */
public interface ConnectListener {
    void onStart();

    /**
     * Connected: time is how long it took in ms, length the file's size in bytes, acceptRanges
     * whether the server serves byte ranges.
     */
    void onConnected(long time, long length, boolean acceptRanges);

    void onConnectFailed(DownloadException exception);

    void onCanceled();
}
