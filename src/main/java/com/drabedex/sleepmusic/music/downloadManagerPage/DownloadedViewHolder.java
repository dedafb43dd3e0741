/*
 * Holds the four views of one finished-download row, so its adapter can rebind a recycled row
 * without searching the layout again.
 */
package com.drabedex.sleepmusic.music.downloadManagerPage;

import android.widget.ImageView;
import android.widget.TextView;

public class DownloadedViewHolder {
    final DownloadedAdapter adapter;
    public ImageView checkView;
    public TextView statusView;
    public TextView nameView;
    TextView indexView;

    public DownloadedViewHolder(DownloadedAdapter adapter) {
        this.adapter = adapter;
    }
}
