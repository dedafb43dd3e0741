/*
 * Holds the four views of one in-progress row, so the row can be rebound, and written to directly
 * by progress events, without searching the layout.
 */
package com.drabedex.sleepmusic.music.downloadManagerPage;

import android.widget.ImageView;
import android.widget.TextView;

public class DownloadingViewHolder {
    final DownloadingAdapter adapter;
    public ImageView checkView;
    public TextView statusView;
    public TextView nameView;
    TextView indexView;

    public DownloadingViewHolder(DownloadingAdapter adapter) {
        this.adapter = adapter;
    }
}
