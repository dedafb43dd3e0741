package com.drabedex.sleepmusic.proguard;

/**
 * Runs download results on the thread the listener expects.
 */
public interface ResultDelivery {
    void post(Runnable runnable);
}
