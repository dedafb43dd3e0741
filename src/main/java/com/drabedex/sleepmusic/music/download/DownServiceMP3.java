/*
 * Android started service that runs MP3 downloads. Each start intent carries an action string, and
 * onStartCommand sends it to start, pause, cancel, pause-all or cancel-all, or to posting an
 * EventBus event. onCreate and every startDownload resolve the storage path and set the static
 * downloadDir, which NotificationDownloadListener reads again on completion to rename the finished
 * file. Each download is handed to DownloadManager under a tag, with its own
 * NotificationDownloadListener for progress, and onDestroy stops all of them.
 */
package com.drabedex.sleepmusic.music.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationManagerCompat;

import com.drabedex.sleepmusic.domain.MusicFileModel;
import com.drabedex.sleepmusic.domain.MusicFileModelEvent;
import com.drabedex.sleepmusic.download.DownloadRequest;
import com.drabedex.sleepmusic.download.DownloadRequestBuilder;
import com.drabedex.sleepmusic.music.util.MusicStorage;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * 后台服务下载
 */

public class DownServiceMP3 extends Service {
    /**
     * Also used as the log tag by NotificationDownloadListener.
     */
    static final String TAG = DownServiceMP3.class.getSimpleName();
    private DownloadManager downloadManager;
    private NotificationManagerCompat notificationManager;
    /**
     * Static so that NotificationDownloadListener can build file paths from it. It is reassigned
     * on every onCreate and every startDownload.
     */
    static File downloadDir;

    public DownServiceMP3() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = DownloadManager.getInstance();
        notificationManager = NotificationManagerCompat.from(getApplicationContext());
        // An empty selected path falls back to external storage. An SD-card path is resolved
        // through getStoragePath and has "/qinbao" removed, so appending "qinbao/mp3" below gives
        // a single qinbao level.
        String path = MusicStorage.getSelectedStoragePath(this);
        if (path.length() == 0) {
            path = MusicStorage.getExternalStoragePath();
        } else {
            if (MusicStorage.isSdCardPath(path)) {
                path = MusicStorage.getStoragePath(path, this);
                path =path.replace("/qinbao","");
            }
        }
        downloadDir = new File(path, "qinbao/mp3");
        // The directory is created only here; startDownload reassigns downloadDir but does not
        // create it.
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls stopAll, the same call used by the pause-all action, rather than cancelAll.
        downloadManager.stopAll();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored.
        if (intent != null) {
            String action = intent.getAction();
            // Every extra is read before dispatch, even for actions that don't use it. Position
            // defaults to 0, and info and tag may be null.
            int position = intent.getIntExtra("extra_position", 0);
            MusicFileModel info = (MusicFileModel) intent.getSerializableExtra("extra_app_info");
            String tag = intent.getStringExtra("extra_tag");
            // Action strings must match those set by sendDownloadIntent and sendCompleteIntent;
            // any other action does nothing.
            if (action.equals("com.drabedex.sleepmusic:action_download")) {
                startDownload(position, info, tag);
            } else if (action.equals("com.drabedex.sleepmusic:action_pause")) {
                pauseDownload(tag);
            } else if (action.equals("com.drabedex.sleepmusic:action_cancel")) {
                cancelDownload(tag);
            } else if (action.equals("com.drabedex.sleepmusic:action_pause_all")) {
                pauseAll();
            } else if (action.equals("com.drabedex.sleepmusic:action_cancel_all")) {
                cancelAll();
            } else if (action.equals("com.drabedex.sleepmusic:action_alert_show")) {
                broadcastAlert(info, tag);
            } else if (action.equals("com.drabedex.sleepmusic:action_Complete")) {
                broadcastDownloadState(info);
            }
        }
        // Returns the base Service start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Downloads to the md5 of the URL plus ".mp3.download". onCompleted rebuilds the same name
     * from the URL to rename it, so both must stay in step.
     */
    private void startDownload(int position, MusicFileModel info, String tag) {
        // 下载中的临时文件名，下载完成后再重命名
        String filename = MusicStorage.md5Hex(info.getUrl()) + ".mp3.download";
        // Resolves the path again in the same way as onCreate, so a storage choice changed since
        // the service was created takes effect for this download.
        String path = MusicStorage.getSelectedStoragePath(this);
        if (path.length() == 0) {
            path = MusicStorage.getExternalStoragePath();
        } else {
            if (MusicStorage.isSdCardPath(path)) {
                path = MusicStorage.getStoragePath(path, this);
                path =path.replace("/qinbao","");
            }
        }
        downloadDir = new File(path, "qinbao/mp3");

        // Title and resumable keep the builder defaults of null and false.
        DownloadRequest request = new DownloadRequestBuilder().setFileName(filename)
                .setUrl(info.getUrl())
                .setDirectory(downloadDir)
                .build();
        // Each download gets a new listener that carries position as its notification id. The tag
        // identifies the download for later stop and cancel calls.
        downloadManager.download(request, tag, new NotificationDownloadListener(position, info,
                notificationManager, getApplicationContext()));
    }

    private void pauseDownload(String tag) {
        downloadManager.stop(tag);
    }

    private void cancelDownload(String tag) {
        downloadManager.cancel(tag);
    }

    private void pauseAll() {
        downloadManager.stopAll();
    }

    private void cancelAll() {
        downloadManager.cancelAll();
    }


    /**
     * position is sent as extra_position, which becomes the notification id.
     */
    public static void sendDownloadIntent(Context context, int position, String tag, MusicFileModel info) {
        Intent intent = new Intent(context, DownServiceMP3.class);
        intent.setAction("com.drabedex.sleepmusic:action_download");
        intent.putExtra("extra_position", position);
        intent.putExtra("extra_tag", tag);
        intent.putExtra("extra_app_info", info);
        // startService creates the service first if it is not running, then delivers the intent to
        // onStartCommand.
        context.startService(intent);
    }


    public static void sendCompleteIntent(Context context,MusicFileModel info) {
        // Position is sent as 0, but the Complete branch uses only info.
        int position = 0;
        Intent intent = new Intent(context, DownServiceMP3.class);
        intent.setAction("com.drabedex.sleepmusic:action_Complete");
        intent.putExtra("extra_position", position);
        intent.putExtra("extra_app_info", info);
        context.startService(intent);
    }

    /**
     * Posts the same tag and message as the listener's sendBroadcast, so subscribers cannot tell
     * the two sources apart.
     */
    void broadcastDownloadState(MusicFileModel fileModel) {
        MusicFileModelEvent event=new MusicFileModelEvent();
        event.setFileModel(fileModel);
        event.setTag("2");
        event.setMsg("ACTION_DOWNLOAD_BROAD_CAST");
        EventBus.getDefault().post(event);
    }

    void broadcastAlert(MusicFileModel fileModel, String tag) {
        // When the intent carried no model, a new one is made with the tag stored in its URL
        // field.
        if (fileModel == null) {
            fileModel = new MusicFileModel();
            fileModel.setUrl(tag);
        }
        MusicFileModelEvent event=new MusicFileModelEvent();
        event.setFileModel(fileModel);
        event.setTag("2");
        event.setMsg("ACTION_ALERT_SHOW");
        EventBus.getDefault().post(event);
    }

}
