package com.drabedex.sleepmusic.proguard;

import com.drabedex.sleepmusic.download.DownloadException;

/**
 * Results of a DownloadTask. Each task ends with exactly one of onFinished, onPaused,
 * onCancelFinished or onFatalError; a cancel is reported only while the download still runs.
 */
public interface DownloadTaskListener {
    void onProgress(long downloaded, long length);

    void onFinished();

    void onPaused();

    void onCancelFinished();

    void onFatalError(DownloadException exception);

    boolean isRunning();
}
