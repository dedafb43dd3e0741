package com.drabedex.sleepmusic.proguard;

/**
 * Told when a downloader has ended (completed, failed, paused or canceled).
 */
public interface DownloaderListener {
    void onDownloadRemoved(String key, Downloader downloader);
}
