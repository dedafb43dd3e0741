/*
 * Polls the stored file models on a background thread and hands unfinished ones to DownServiceMP3
 * in batches of at most ten. When requeueUnfinished is set, a pass first resets isWait to 0 for
 * every entry with progress under 100. Each pass then reloads entries with progress under 100 and
 * isWait 0 into activity.downloadList, sends up to ten, marks each isWait 1 so later passes skip
 * it, and sleeps. The activity's queueRunning and requeueUnfinished flags steer the loop from
 * outside.
 */
package com.drabedex.sleepmusic.music.playMusicPage;

import com.drabedex.sleepmusic.domain.MusicFileModel;
import com.drabedex.sleepmusic.music.download.DownServiceMP3;
import com.drabedex.sleepmusic.proguard.MusicDataFacade;

import java.util.List;

// 循环检查未完成的条目并交给下载服务，每次最多 10 条
class DownloadQueueThread extends Thread {
    final MusicActivity activity;

    DownloadQueueThread(MusicActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // One pass roughly every 10 s while queueRunning stays true. Any exception, including
            // an interrupt during sleep, ends the loop.
            while (activity.queueRunning) {

                // On the first pass after requeueUnfinished is set, every unfinished entry
                // becomes eligible again. The flag is then cleared so this happens once per
                // signal.
                if (activity.requeueUnfinished) {

                    // 将所有未完成条目的 isWait 重置为 0
                    List<MusicFileModel> problemFileModels = MusicDataFacade.listFileModels(activity.context, "  progress < 100 ", " updateTime desc ");
                    if (problemFileModels != null && problemFileModels.size() > 0) {
                        for (int i = 0; i < problemFileModels.size(); i++) {
                            MusicDataFacade.updateFileWaitState(activity.context, problemFileModels.get(i).getUrl(), 0);
                        }
                    }
                    activity.requeueUnfinished = false;
                }
                if (activity.downloadList.size() > 0) {
                    // Empties the old list object before the reference is replaced, so anything
                    // still holding that object sees it empty.
                    activity.downloadList.clear();
                }
                // Ordered by _id ascending; for example, 25 eligible entries mean the first ten
                // are sent and marked now, and the other 15 wait for the next pass about 10 s
                // later.
                activity.downloadList = MusicDataFacade.listFileModels(activity.context, "  progress < 100 and  isWait = 0 ", " _id ");
                if (activity.downloadList.size() > 0) {
                    if (activity.downloadList.size() > 10) {
                        for (int i = 0; i < 10; i++) {
                            MusicFileModel mp3File = activity.downloadList.get(i);
                            DownServiceMP3.sendDownloadIntent(activity.context, i, mp3File.getUrl(), mp3File);
                            // 已交给下载服务的条目 isWait 置为 1
                            MusicDataFacade.updateFileWaitState(activity.context, mp3File.getUrl(), 1);
                        }
                        sleep(10000);
                    } else {
                        for (int i = 0; i < activity.downloadList.size(); i++) {
                            MusicFileModel mp3File = activity.downloadList.get(i);
                            DownServiceMP3.sendDownloadIntent(activity.context, i, mp3File.getUrl(), mp3File);
                            MusicDataFacade.updateFileWaitState(activity.context, mp3File.getUrl(), 1);
                        }
                        sleep(10000);
                    }
                } else if (activity.downloadList.size() == 0) {
                    // With nothing left to send, message 124 goes to the service handler on every
                    // pass until queueRunning turns false.
                    activity.serviceHandler.sendEmptyMessage(124);
                    sleep(10000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
