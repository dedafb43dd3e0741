/*
 * Lists the callbacks a downloader reports its states through; DownloadCallbackWrapper implements
 * it and forwards each call through a ResultDelivery.
 */
package com.drabedex.sleepmusic.proguard;

import com.drabedex.sleepmusic.download.DownloadException;

/**
 * The states a downloader goes through, called on its worker threads.
 */
public interface DownloadStateListener {
    void onStarted();

    void onConnecting();

    void onConnected(long time, long length, boolean acceptRanges);

    void onConnectFailed(DownloadException e);

    void onConnectCanceled();

    /**
     * The wrapper forwards percent as given, together with downloaded and length.
     */
    void onProgress(long downloaded, long length, int percent);

    void onCompleted();

    void onDownloadPaused();

    void onDownloadCanceled();

    void onDownloadFailed(DownloadException e);
}
