package com.drabedex.sleepmusic.music.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The song list's layout manager: a vertical LinearLayoutManager.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }
}
