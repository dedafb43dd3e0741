package com.drabedex.sleepmusic.proguard;

public interface ResultCallback extends BaseCallback {
    /**
     * Called when the request is completed.
     *
     *  回调
     */
    void onResult(RequestStatus status, Object data);
}
