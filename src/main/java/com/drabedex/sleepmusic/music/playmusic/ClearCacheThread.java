/*
 * Walks the activity's playlist off the UI thread, then asks the activity's download handler to
 * restart the queue.
 */
package com.drabedex.sleepmusic.music.playmusic;

import com.drabedex.sleepmusic.domain.MusicFileModel;
import com.drabedex.sleepmusic.proguard.MusicDataFacade;

// 未完成的歌曲置为等待下载并保存，然后通知开始排队下载
class ClearCacheThread extends Thread {
    final MusicActivity activity;

    ClearCacheThread(MusicActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if (activity.myplaylist != null && activity.myplaylist.size() > 0) {
                for (int i = 0; i < activity.myplaylist.size(); i++) {
                    MusicFileModel musicFileModel = activity.myplaylist.get(i);
                    // Any progress short of 100, including an earlier -1, is set to -1 and saved
                    // again.
                    if (musicFileModel.getProgress() != 100) {
                        musicFileModel.setProgress(-1);
                        MusicDataFacade.saveFileModel(activity.context, musicFileModel);
                    }
                }
            }
            // 125 restarts the download queue.
            activity.downloadQueueHandler.sendEmptyMessage(125);
        } catch (Exception e) {
            // A failure is only printed, and if it happens before the send, the restart message
            // never goes out.
            e.printStackTrace();
        }
    }
}
