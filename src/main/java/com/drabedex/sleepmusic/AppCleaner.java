package com.drabedex.sleepmusic;

import com.drabedex.sleepmusic.music.download.DownloadManager;

/**
 * Runs before exitApp ends the process.
 */
public class AppCleaner {

    /**
     * Stops the running downloads, so they stay resumable.
     */
    public static void cleanUp() {
        DownloadManager.getInstance().stopAll();
    }
}
