/*
 * Passes DownloadStateListener calls, which come on the downloader's worker threads, on to a
 * DownloadListener. Each call is wrapped in a Runnable and posted to the ResultDelivery, so the
 * listener runs wherever the delivery runs posts. Connect failure and connect cancel reuse the
 * download failure and cancel paths, so the listener sees onFailed and onCanceled for both.
 */
package com.drabedex.sleepmusic.proguard;

import com.drabedex.sleepmusic.download.DownloadException;
import com.drabedex.sleepmusic.download.DownloadListener;

/**
 * Hands a downloader's states to a DownloadListener through a ResultDelivery.
 */
public class DownloadCallbackWrapper implements DownloadStateListener {
    private final ResultDelivery delivery;
    private final DownloadListener listener;

    public DownloadCallbackWrapper(ResultDelivery delivery, DownloadListener listener) {
        this.delivery = delivery;
        this.listener = listener;
    }

    @Override
    public void onStarted() {
        // The listener is called from the posted Runnable, not directly from this method.
        delivery.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
    }

    @Override
    public void onConnecting() {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnecting();
            }
        });
    }

    @Override
    public void onConnected(long time, final long length, final boolean acceptRanges) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnected(length, acceptRanges);
            }
        });
    }

    @Override
    public void onConnectFailed(DownloadException e) {
        onDownloadFailed(e);
    }

    @Override
    public void onConnectCanceled() {
        onDownloadCanceled();
    }

    /**
     * The arguments are final so the posted Runnable captures their values at call time.
     */
    @Override
    public void onProgress(final long downloaded, final long length, final int percent) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(downloaded, length, percent);
            }
        });
    }

    @Override
    public void onCompleted() {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted();
            }
        });
    }

    @Override
    public void onDownloadPaused() {
        // onDownloadPaused maps to the listener's onPaused; the two interfaces name these states
        // differently.
        delivery.post(new Runnable() {
            @Override
            public void run() {
                listener.onPaused();
            }
        });
    }

    @Override
    public void onDownloadCanceled() {
        // Reached both from a download cancel and, through onConnectCanceled, from a connect
        // cancel.
        delivery.post(new Runnable() {
            @Override
            public void run() {
                listener.onCanceled();
            }
        });
    }

    @Override
    public void onDownloadFailed(final DownloadException e) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(e);
            }
        });
    }
}
