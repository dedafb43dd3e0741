/*
 * Turns the callbacks of one download into a status-bar notification and EventBus events for a
 * MusicFileModel. Every callback updates the shared NotificationCompat.Builder and reposts it
 * under notificationId + 1000, and most also set the model status and post the model through
 * sendBroadcast. onProgress limits these updates to one per 500 ms. onCompleted renames the
 * temporary file named by DownServiceMP3.startDownload, records the result through MusicDataFacade
 * and starts a media scan that stores the track duration. Its file paths depend on the static
 * DownServiceMP3.downloadDir.
 */
package com.drabedex.sleepmusic.music.download;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.drabedex.sleepmusic.R;
import com.drabedex.sleepmusic.domain.MusicFileModel;
import com.drabedex.sleepmusic.domain.MusicFileModelEvent;
import com.drabedex.sleepmusic.download.DownloadException;
import com.drabedex.sleepmusic.download.DownloadListener;
import com.drabedex.sleepmusic.internal.util.LogUtil;
import com.drabedex.sleepmusic.music.util.Mp3TagReader;
import com.drabedex.sleepmusic.music.util.MusicStorage;
import com.drabedex.sleepmusic.proguard.DownloadLog;
import com.drabedex.sleepmusic.proguard.MusicDataFacade;
import com.drabedex.sleepmusic.proguard.SizeFormatter;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class NotificationDownloadListener implements DownloadListener {
    /**
     * The position passed from the service; the id actually posted is this value plus 1000.
     */
    int notificationId;
    private LocalBroadcastManager broadcastManager;
    Context context;
    int retryCount = 0;
    NotificationManagerCompat notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private MusicFileModel model;
    /**
     * Zero means no progress has been seen yet. onProgress seeds it with the time of its first
     * call, so the first visible update comes only after 500 ms.
     */
    private long lastNotifyTime;

    public NotificationDownloadListener(int notificationId,
                                        MusicFileModel model,
                                        NotificationManagerCompat notificationManager,
                                        Context context) {
        this.notificationId = notificationId;
        this.model = model;
        this.notificationManager = notificationManager;
        this.broadcastManager = LocalBroadcastManager.getInstance(context);
        this.context = context;
        // A single builder serves every callback, so text, ticker and progress set earlier stay in
        // later notifications unless overwritten.
        notificationBuilder = new NotificationCompat.Builder(context);
    }


    /**
     * Converts milliseconds to mm:ss with zero padding and does not roll minutes into hours. For
     * example, 3,725,000 ms is 3725 s, giving "62:05", and 65,000 ms gives "01:05".
     */
    private String formatDuration(long duration) {
        duration = duration / 1000;
        String min = duration / 60 + "";
        min = min.length() < 2 ? ("0" + min) : min;
        String sec = duration % 60 + "";
        sec = sec.length() < 2 ? ("0" + sec) : sec;
        return min + ":" + sec;
    }

    //发送广播
    private void sendBroadcast(MusicFileModel info) {
        // Uses the same tag "2" and message as DownServiceMP3.broadcastDownloadState.
        MusicFileModelEvent event = new MusicFileModelEvent();
        event.setFileModel(info);
        event.setTag("2");
        event.setMsg("ACTION_DOWNLOAD_BROAD_CAST");
        EventBus.getDefault().post(event);
    }

    @Override
    public void onStart() {
        DownloadLog.info(DownServiceMP3.TAG, "onStart()");
        // The true argument makes the bar indeterminate until real progress arrives.
        notificationBuilder.setSmallIcon(R.drawable.download_icon)
                .setContentTitle(model.getName())
                .setContentText("Init Download")
                .setProgress(100, 0, true)
                .setTicker("Start download " + model.getName());
        updateNotification();
    }

    @Override
    public void onConnecting() {
        DownloadLog.info(DownServiceMP3.TAG, "onConnecting()");
        notificationBuilder.setContentText("Connecting")
                .setProgress(100, 0, true);
        updateNotification();
        model.setStatus(MusicFileModel.STATUS_CONNECTING);
        sendBroadcast(model);
    }

    @Override
    public void onConnected(long totalBytes, boolean isRangeSupport) {
        DownloadLog.info(DownServiceMP3.TAG, "onConnected()");
        notificationBuilder.setContentText("Connected")
                .setProgress(100, 0, true);
        updateNotification();
    }

    @Override
    public void onProgress(long finished, long totalBytes, int progress) {
        if (lastNotifyTime == 0) {
            lastNotifyTime = System.currentTimeMillis();
        }
        // The model fields change on every call, but the notification and event go out only when
        // more than 500 ms have passed since the last one.
        model.setStatus(MusicFileModel.STATUS_DOWNLOADING);
        model.setProgress(progress);
        // Holds the formatted total size, not the bytes finished so far. onCompleted also treats a
        // non-null value as proof that progress was reported.
        model.setDownloadPerSize(SizeFormatter.formatMegabytes(totalBytes));
        long time = System.currentTimeMillis();
        // For calls at t, t+300 and t+600 ms: the first call seeds the time and sees a 0 ms gap,
        // the second skips at 300, and the third posts at 600 and resets the time to t+600.
        if (time - lastNotifyTime > 500) {
            DownloadLog.info(DownServiceMP3.TAG, "onProgress()");
            notificationBuilder.setContentText("Downloading");
            notificationBuilder.setProgress(100, progress, false);
            updateNotification();
            sendBroadcast(model);
            lastNotifyTime = time;
        }
    }

    @Override
    public void onCompleted() {
        DownloadLog.info(DownServiceMP3.TAG, "onCompleted()");
        notificationBuilder.setContentText("Download Complete");
        // A maximum of 0 with a determinate bar removes the progress bar from the notification.
        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setTicker(model.getName() + " download Complete");
        updateNotification();
        MusicStorage.saveLocalSong(context, "1");
        MusicStorage.setIntPref(context, 1, "fragment_page_down_num");
        // Rebuilds the temporary name exactly as startDownload made it, from the md5 of the URL
        // plus ".mp3.download".
        String resName = MusicStorage.md5Hex(model.getUrl()) + ".mp3.download";
        File resFile = new File(DownServiceMP3.downloadDir, resName);
        String newName = model.getName();
        String targetName = newName + ".mp3";
        File targetFile = new File(DownServiceMP3.downloadDir, targetName);
        // If "<name>.mp3" already exists, its MP3 comment tag is checked for this model's sid. A
        // match renames the new file onto the same name; no match gives "<name>-<sid>.mp3"; any
        // exception while reading the tag falls back to the plain name.
        if (targetFile.exists())//判断是否存在文件
        {
            try {
                Mp3TagReader tagReader = new Mp3TagReader(targetFile.getPath());
                tagReader.parse();
                if (tagReader.getComment().contains(model.getSid())) {
                    //更換文件名字
                    renameIntoDownloadDir(resFile, targetFile);
                } else {
                    // newName changes as well, so the database update below stores the name with
                    // the suffix.
                    newName = model.getName() + "-" + model.getSid();
                    targetName = newName + ".mp3";
                    File mTargetFile = new File(DownServiceMP3.downloadDir, targetName);
                    renameIntoDownloadDir(resFile, mTargetFile);
                }
            } catch (Exception e) {
                renameIntoDownloadDir(resFile, targetFile);
            }
        } else {
            renameIntoDownloadDir(resFile, targetFile);
        }
        model.setStatus(MusicFileModel.STATUS_COMPLETE);
        model.setProgress(100);
        // The database update and duration lookup run only when onProgress recorded a size and a
        // pending entry exists for the URL.
        if (model.getDownloadPerSize() != null) {
            if (MusicDataFacade.hasPendingFile(context,model.getUrl())){
                MusicDataFacade.updateDownloadProgress(context, model.getUrl(), 100, model.getDownloadPerSize(), newName);
                String filePath = MusicStorage.findDownloadedFile(model.getUrl(), context, model.getName());
                // The scan runs in the background: the duration is read once it has indexed the file.
                MediaScannerConnection.scanFile(context, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        ContentResolver mContentResolver = context.getContentResolver();
                        // Rows are matched by a title equal to the model name. Every row with a
                        // positive duration writes its time, so the last such row wins.
                        Cursor mMediaCursor = mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "title=?", new String[]{model.getName()}, null); //获取时长
                        // A null or empty cursor leaves the stored time unchanged.
                        if (mMediaCursor != null && mMediaCursor.getCount() > 0) {
                            mMediaCursor.moveToFirst();
                            for (; !mMediaCursor.isAfterLast(); mMediaCursor.moveToNext()) {
                                int duration = mMediaCursor.getInt(mMediaCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                                if (duration> 0) {
                                    String time = formatDuration(duration);
                                    MusicDataFacade.updateFileCountTime(context,model.getUrl(),time);
                                }
                            }
                        }
                        if (mMediaCursor != null) {
                            mMediaCursor.close();
                        }
                    }
                }); //下载完成后更新歌曲时长
            }
        }
        // Posted as soon as the scan has started, before the duration has been stored.
        sendBroadcast(model);

    }

    @Override
    public void onFailed(DownloadException e) {
        DownloadLog.info(DownServiceMP3.TAG, "onFailed()");
        e.printStackTrace();
        notificationBuilder.setContentText("Download Failed");
        notificationBuilder.setTicker(model.getName() + " download failed");
        // The bar stays at the model's last recorded progress.
        notificationBuilder.setProgress(100, model.getProgress(), false);
        updateNotification();
        model.setStatus(MusicFileModel.STATUS_DOWNLOAD_ERROR);
        sendBroadcast(model);
    }

    @Override
    public void onPaused() {
        LogUtil.log("=6=DownloadService========onDownloadPaused=");
        DownloadLog.info(DownServiceMP3.TAG, "onDownloadPaused()");
        notificationBuilder.setContentText("Download Paused");
        notificationBuilder.setTicker(model.getName() + " download Paused");
        notificationBuilder.setProgress(100, model.getProgress(), false);
        updateNotification();
        model.setStatus(MusicFileModel.STATUS_PAUSED);
        sendBroadcast(model);
    }

    @Override
    public void onCanceled() {
        DownloadLog.info(DownServiceMP3.TAG, "onDownloadCanceled()");
        notificationBuilder.setContentText("Download Canceled");
        notificationBuilder.setTicker(model.getName() + " download Canceled");
        updateNotification();
        // clear notification on canceled
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                notificationManager.cancel(notificationId + 1000);
            }
        }, 1000);
        // Size resets to an empty string rather than null, so a later onCompleted on this model
        // would still pass the non-null check.
        model.setStatus(MusicFileModel.STATUS_NOT_DOWNLOAD);
        model.setProgress(0);
        model.setDownloadPerSize("");
        sendBroadcast(model);
    }

    private void updateNotification() {
        // The 1000 offset must match the one used by the cancel call in onCanceled.
        notificationManager.notify(notificationId + 1000, notificationBuilder.build());
    }

    /**
     * Renames only when the target's canonical parent equals the canonical download directory. For
     * example, a name like "../x" resolves outside that directory and returns false. An
     * IOException also returns false, and in both cases the temporary file stays where it is.
     */
    private static boolean renameIntoDownloadDir(File source, File target) {
        try {
            File dir = DownServiceMP3.downloadDir.getCanonicalFile();
            File parent = target.getCanonicalFile().getParentFile();
            if (parent == null || !parent.equals(dir)) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        return source.renameTo(target);
    }

}
