/*
 * Holds a context and a song for a background thread. run first reports the song's play via
 * MusicStorage.updateSongHits, then passes the song's URL to MusicDataFacade.touchFileModel.
 */
package com.drabedex.sleepmusic.music.util;

import android.content.Context;

import com.drabedex.sleepmusic.domain.MusicFileModel;
import com.drabedex.sleepmusic.proguard.MusicDataFacade;

final class SongHitsTask implements Runnable {

    final MusicFileModel model;
    final Context context;

    SongHitsTask(Context context,MusicFileModel model) {
        this.context = context;
        this.model = model;
    }


    @Override
    public void run() {
        MusicStorage.updateSongHits(context, model);
        MusicDataFacade.touchFileModel(context, model.getUrl());
    }
}
