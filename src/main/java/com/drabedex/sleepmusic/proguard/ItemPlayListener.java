package com.drabedex.sleepmusic.proguard;

import android.view.View;

public interface ItemPlayListener<T> {

    /**
     * @param kind the layout index of the row
     */
    void onPlay(View view, int kind, int position, T item);
}
