/*
 * Keeps at most one download task per tag and runs tasks on a shared fixed-size thread pool. Each
 * task's results go through a delivery built on the main Looper. init must run before download,
 * because it supplies the context, config, executor and delivery. download checks network and
 * storage, then looks the URL up in the music database; if a matching local file exists, it
 * reports the song complete instead of downloading. Entries leave the task map through stop,
 * cancel, or the onDownloadRemoved callback that each task receives with its key.
 */
package com.drabedex.sleepmusic.music.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.drabedex.sleepmusic.R;
import com.drabedex.sleepmusic.domain.MusicFileModel;
import com.drabedex.sleepmusic.download.DownloadConfig;
import com.drabedex.sleepmusic.download.DownloadListener;
import com.drabedex.sleepmusic.download.DownloadRequest;
import com.drabedex.sleepmusic.internal.util.LogUtil;
import com.drabedex.sleepmusic.music.util.Mp3TagReader;
import com.drabedex.sleepmusic.music.util.MusicStorage;
import com.drabedex.sleepmusic.net.NetworkUtils;
import com.drabedex.sleepmusic.proguard.DownloadCallbackWrapper;
import com.drabedex.sleepmusic.proguard.DownloadLog;
import com.drabedex.sleepmusic.proguard.Downloader;
import com.drabedex.sleepmusic.proguard.DownloaderListener;
import com.drabedex.sleepmusic.proguard.HandlerResultDelivery;
import com.drabedex.sleepmusic.proguard.MultiThreadDownloader;
import com.drabedex.sleepmusic.proguard.MusicDataFacade;
import com.drabedex.sleepmusic.proguard.ResultDelivery;
import com.drabedex.sleepmusic.response.MusicSingCatContentsBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the DownloaderListener passed to every task it creates, so tasks can report their own
 * removal.
 */
public class DownloadManager implements DownloaderListener {
    public static final String TAG = DownloadManager.class.getSimpleName();

    private static DownloadManager instance = null;

    /**
     * Maps the toKey result to its task. Insertion order is kept, so stopAll and cancelAll visit
     * tasks in the order they were started.
     */
    private Map<String, Downloader> tasks = new LinkedHashMap<String, Downloader>();
    private DownloadConfig config;

    private ExecutorService executor;
    private ResultDelivery resultDelivery;

    private DownloadManager() {

    }

    /**
     * Creates the instance on first call and returns that same instance on later calls.
     */
    public static DownloadManager getInstance() {
        if (null == instance) {
            synchronized (DownloadManager.class) {
                instance = new DownloadManager();
            }
        }

        return instance;
    }

    Context context = null;

    /**
     * The pool size comes from config.getThreadCount(), and every task started later shares this
     * one executor. Calling init again replaces both the executor and the delivery for tasks
     * started afterward.
     */
    public void init(Context context, @NonNull DownloadConfig config) {

        this.context = context;
        this.config = config;
        executor = Executors.newFixedThreadPool(this.config.getThreadCount());
        resultDelivery = new HandlerResultDelivery(new Handler(Looper.getMainLooper()));
    }

    /**
     * Returns without doing anything when a task with this key is running or no network is
     * available. Low storage shows a toast instead. canStart can throw for a key whose task is
     * present but not running.
     */
    public void download(DownloadRequest request, String tag, DownloadListener downloadListener) {
        String key = toKey(tag);
        if (canStart(key)) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                if (!MusicStorage.isStorageEnough(context)) {
                    Toast.makeText(context, R.string.stroageError, Toast.LENGTH_LONG).show();
                    return;
                }
                //先从数据库验证是否已下载完
                final MusicFileModel model = new MusicFileModel();
                model.setUrl(request.getUrl());
                // With no database record for the URL, the local-file checks are skipped and a
                // real download starts.
                MusicSingCatContentsBean contentsBean = MusicDataFacade.querySingCatContent(context, model.getUrl());
                if (contentsBean != null) {
                    model.setSid(contentsBean.getSid());
                    model.setName(contentsBean.getTitle());
                    String filePath = MusicStorage.findDownloadedFile(model.getUrl(), context,
                            model.getName());
                    // A path counts as local only if it is non-empty and does not contain "http:".
                    // Otherwise the lookup is retried under the name-sid form below.
                    if (filePath.length() != 0 && !filePath.contains("http:")) {
                        try {
                            Mp3TagReader mp3TagReader = new Mp3TagReader(filePath);
                            mp3TagReader.parse();
                            // A local file counts as complete if its MP3 comment tag holds this
                            // song's sid, or if its tag cannot be read (the catch below).
                            if (mp3TagReader.getComment().contains(model.getSid())) {
                                model.setStatus(MusicFileModel.STATUS_COMPLETE);//状态类型
                                model.setStates(0);
                                model.setProgress(100);
                                model.setLocalname(model.getName());
                                // Reports completion the same way as a finished download: a
                                // completion intent, plus a database update to progress 100 with
                                // the local name.
                                DownServiceMP3.sendCompleteIntent(context, model);
                                MusicDataFacade.updateDownloadProgress(context, model.getUrl(), 100, "", model.getName());
                                return;
                            } else {
                                model.getUrl();
                            }
                        } catch (Exception e) {
                            model.setStatus(MusicFileModel.STATUS_COMPLETE);//状态类型
                            model.setStates(0);
                            model.setProgress(100);
                            model.setLocalname(model.getName() + "-" + model.getSid());
                            DownServiceMP3.sendCompleteIntent(context, model);
                            MusicDataFacade.updateDownloadProgress(context, model.getUrl(), 100, "", model.getName() + "-" + model.getSid());
                            return;
                        }
                    } else {
                        // This second lookup uses the file name formed as title, a dash, then sid.
                        // For example, title "Rain" with sid "42" gives "Rain-42".
                        filePath = MusicStorage.findDownloadedFile(model.getUrl(), context,
                                model.getName() + "-" + model.getSid());
                        if (filePath.length() != 0 && !filePath.contains("http:")) {
                            model.setStatus(MusicFileModel.STATUS_COMPLETE);//状态类型
                            model.setStates(0);
                            model.setProgress(100);
                            model.setLocalname(model.getName() + "-" + model.getSid());
                            DownServiceMP3.sendCompleteIntent(context, model);
                            MusicDataFacade.updateDownloadProgress(context, model.getUrl(), 100, "", model.getName() + "-" + model.getSid());
                            return;
                        } else {
                            model.getUrl();
                        }
                    }
                }
                // Wraps the caller's listener so its callbacks go through the main-thread delivery
                // rather than the pool threads.
                DownloadCallbackWrapper downloadCallbackWrapper = new DownloadCallbackWrapper(
                        resultDelivery, downloadListener);
                // The task receives its key and this manager so it can later call
                // onDownloadRemoved with the same key.
                Downloader task = new MultiThreadDownloader(request,
                        downloadCallbackWrapper, executor, context, key, this.config, this);

                // The entry is stored before start, so a task that ends at once and calls
                // onDownloadRemoved finds it and removes it.
                tasks.put(key, task);
                task.start();

                LogUtil.print(key + "===========download=" + tasks.size());
            }
        }
    }

    /**
     * Calls onStop only on a running task, but removes the entry whether or not the task was
     * running. This clears the key so a later download with the same tag passes canStart.
     */
    public void stop(String tag) {
        String key = toKey(tag);
        if (tasks.containsKey(key)) {
            Downloader task = tasks.get(key);
            if (task == null) {
                return;
            }

            if (task != null && task.isRunning()) {
                task.onStop();
            }

            tasks.remove(key);
        }
    }

    @Override
    public void onDownloadRemoved(String key, Downloader downloader) {
        if (tasks.containsKey(key)) {
            tasks.remove(key);
        }
    }

    /**
     * Does not remove entries itself; it relies on each stopped task calling onDownloadRemoved.
     */
    public void stopAll() {
        // a copy: a task that stops at once leaves the map through onDownloadRemoved
        Iterator<Downloader> downloaders = new ArrayList<Downloader>(tasks.values()).iterator();
        while (downloaders.hasNext()) {
            Downloader task = downloaders.next();
            if (task != null && task.isRunning()) {
                task.onStop();
            }
        }
    }

    /**
     * Works like stop but calls onDestroy instead of onStop, and removes the entry whatever the
     * task's state.
     */
    public void cancel(String tag) {
        String key = toKey(tag);
        if (tasks.containsKey(key)) {
            Downloader task = tasks.get(key);

            if (task != null && task.isRunning()) {
                task.onDestroy();
            }

            tasks.remove(key);
        }
    }

    /**
     * Like stopAll, this relies on onDownloadRemoved to empty the map.
     */
    public void cancelAll() {
        // a copy: a task that stops at once leaves the map through onDownloadRemoved
        Iterator<Downloader> downloaders = new ArrayList<Downloader>(tasks.values()).iterator();
        while (downloaders.hasNext()) {
            Downloader task = downloaders.next();
            if (task != null && task.isRunning()) {
                task.onDestroy();
            }
        }
    }

    /**
     * Returns true when the key is absent or maps to null, and false when its task is running. It
     * throws when a task is present but not running, for example a task that ended without calling
     * onDownloadRemoved.
     */
    public boolean canStart(String key) {
        if (tasks.containsKey(key)) {
            Downloader task = tasks.get(key);

            if (task != null) {
                if (!task.isRunning()) {
                    throw new IllegalStateException(
                            "Downloader instance with same tag has not been destroyed!");
                } else {
                    DownloadLog.debug("Task has been started!");
                    return false;
                }
            } else {
                return true;
            }
        }

        return true;
    }

    /**
     * Turns a tag into the decimal string of its hashCode; for example, "abc" gives 96354, so the
     * key is "96354". Tags with equal hash codes share one key and are treated as the same task.
     */
    public String toKey(String tag) {
        if (tag == null) {
            throw new NullPointerException("Tag can't be null!");
        }

        return String.valueOf(tag.hashCode());
    }
}
