/*
 * Runs once on its own thread: each song of the activity whose progress is not 100 gets progress
 * -1 and is saved through MusicDataFacade, and then message 125 goes to the service handler.
 */
package com.drabedex.sleepmusic.music.playMusicPage;

import com.drabedex.sleepmusic.domain.MusicFileModel;
import com.drabedex.sleepmusic.proguard.MusicDataFacade;

// 重置未完成下载的进度
class DownloadProgressResetThread extends Thread {
    final MusicActivity activity;

    DownloadProgressResetThread(MusicActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // 进度不为 100 的条目进度置为 -1 并保存
            if (activity.songs != null && activity.songs.size() > 0) {
                for (int i = 0; i < activity.songs.size(); i++) {
                    MusicFileModel musicFileModel = activity.songs.get(i);
                    if (musicFileModel.getProgress() != 100) {
                        musicFileModel.setProgress(-1);
                        MusicDataFacade.saveFileModel(activity.context, musicFileModel);
                    }

                }
            }
            // Sent even when the song list is null or empty; skipped only if an earlier step
            // throws.
            activity.serviceHandler.sendEmptyMessage(125);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
