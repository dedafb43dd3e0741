package com.drabedex.sleepmusic.proguard;

/**
 * Finds the length of a download and whether its server serves byte ranges.
 */
public interface ConnectTask extends Runnable {
    void pause();

    void cancel();

    boolean isPaused();

    boolean isCanceled();
}
