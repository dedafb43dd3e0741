/*
 * Runs a background loop that hands unfinished songs to the download service in batches. The
 * database's isWait flag marks entries already handed over, so later passes skip them. The loop
 * reads and writes MusicActivity's shared fields downloadLoopRunning, downloadFirstPass and
 * tempDownloadQueue, and reports an empty queue to the activity's handler.
 */
package com.drabedex.sleepmusic.music.playmusic;

import com.drabedex.sleepmusic.domain.MusicFileModel;
import com.drabedex.sleepmusic.music.download.DownServiceMP3;
import com.drabedex.sleepmusic.proguard.MusicDataFacade;

import java.util.List;

// 循环检查未完成的条目并交给下载服务，每次最多 10 条
class MusicLoadThread extends Thread {
    final MusicActivity activity;

    MusicLoadThread(MusicActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // One pass about every 10 s; two empty passes (message 124) end the loop until 125
            // starts a new thread.
            while (activity.downloadLoopRunning) {
                // First pass after a start: every unfinished entry may be sent again.
                if (activity.downloadFirstPass) {
                    // Lists newest first by updateTime; each unfinished entry gets isWait 0, so a
                    // restart sends again the ones handed over before.
                    List<MusicFileModel> unfinished = MusicDataFacade.listFileModels(activity.context, "  progress < 100 ", " updateTime desc ");
                    if (unfinished != null && unfinished.size() > 0) {
                        for (int i = 0; i < unfinished.size(); i++) {
                            MusicDataFacade.updateFileWaitState(activity.context, unfinished.get(i).getUrl(), 0);
                        }
                    }
                    activity.downloadFirstPass = false;
                }
                // Lists only unfinished entries not yet handed over, oldest _id first.
                activity.tempDownloadQueue = MusicDataFacade.listFileModels(activity.context, "  progress < 100 and  isWait = 0 ", " _id ");
                if (activity.tempDownloadQueue.size() > 0) {
                    // Caps the batch: with 23 waiting, 10 go now and the rest on later passes,
                    // once these are marked 1.
                    int count = Math.min(10, activity.tempDownloadQueue.size());
                    for (int i = 0; i < count; i++) {
                        MusicFileModel mp3File = activity.tempDownloadQueue.get(i);
                        // The batch index i goes to the service along with the url and the model.
                        DownServiceMP3.sendDownloadIntent(activity.context, i, mp3File.getUrl(), mp3File);
                        // 已交给下载服务的条目 isWait 置为 1
                        MusicDataFacade.updateFileWaitState(activity.context, mp3File.getUrl(), 1);
                    }
                } else {
                    activity.downloadQueueHandler.sendEmptyMessage(124);
                }
                // Sleeps after every pass, so a cleared downloadLoopRunning is seen only at the
                // next check; an interrupt ends the loop through the catch.
                sleep(10000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
