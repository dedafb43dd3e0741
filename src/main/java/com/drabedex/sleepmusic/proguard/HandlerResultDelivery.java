package com.drabedex.sleepmusic.proguard;

import android.os.Handler;

/**
 * Posts results to the handler's thread (the main thread in DownloadManager).
 */
public class HandlerResultDelivery implements ResultDelivery {
    private final Handler handler;

    public HandlerResultDelivery(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
