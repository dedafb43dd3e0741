package com.drabedex.sleepmusic.proguard;

/**
 * 下载器
 */
public interface Downloader {
    void start();

    void pause();

    boolean isRunning();

    /**
     * Stops the download and keeps what it has written, so it can resume.
     */
    void onStop();

    /**
     * Cancels the download and drops its thread records and temp file.
     */
    void onDestroy();
}
