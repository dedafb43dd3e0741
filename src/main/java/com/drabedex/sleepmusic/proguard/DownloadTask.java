package com.drabedex.sleepmusic.proguard;

/**
 * Downloads one part of a file.
 */
public interface DownloadTask extends Runnable {
    /**
     * True once its part is written in full.
     */
    boolean isComplete();

    /**
     * True from creation (waiting in the executor counts) until the task has ended.
     */
    boolean isDownloading();

    void pause();

    void cancel();
}
