/*
 * Loads durations for the fragment's musicFiles on a background thread, then sends message 123 to
 * the fragment's handler even when loading throws.
 */
package com.drabedex.sleepmusic.music.downloadManagerPage;

class DownloadRefreshThread extends Thread {
    final MusicFragmentPageDownloaded fragment;

    DownloadRefreshThread(MusicFragmentPageDownloaded fragmentPageDownloaded) {
        super();
        this.fragment = fragmentPageDownloaded;
    }

    @Override
    public void run() {
        try {
            fragment.loadDurations(fragment.musicFiles);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.handler.sendEmptyMessage(123);
    }
}
