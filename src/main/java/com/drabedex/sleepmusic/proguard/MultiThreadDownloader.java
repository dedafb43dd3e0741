/*
 * Coordinates a single download through a chain of callbacks: start submits a connect task,
 * onConnected records the length and range support and launches workers on the executor, and each
 * worker reports back through the DownloadTaskListener methods. Ranged downloads get one
 * ResumeDownloadWorker per saved or freshly split thread record, others a single
 * SingleDownloadWorker. The int state field tracks the phase and decides whether pause and destroy
 * report directly. Each terminal outcome notifies the state listener and then hands the downloader
 * back to its owner through notifyFinished.
 */
package com.drabedex.sleepmusic.proguard;

import android.content.Context;

import com.drabedex.sleepmusic.domain.ThreadInfo;
import com.drabedex.sleepmusic.download.DownloadConfig;
import com.drabedex.sleepmusic.download.DownloadException;
import com.drabedex.sleepmusic.download.DownloadInfo;
import com.drabedex.sleepmusic.download.DownloadRequest;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 下载器封装
 */
public class MultiThreadDownloader implements ConnectListener, DownloadTaskListener, Downloader {
    private DownloadRequest request;
    /**
     * Set to null by onDestroy; the methods that check it for null then skip their work.
     */
    private List<DownloadTask> workers;
    /**
     * The connect task last submitted; its cancel and pause flags decide how the connect callbacks
     * are interpreted.
     */
    private ConnectTask currentTask;
    private DownloadInfo downloadInfo;
    /**
     * Phase code set to 101 through 108 by the lifecycle methods; isRunning treats 101 to 104 as
     * active.
     */
    private int state;
    private Context context;
    private Executor executor;
    private String tag;
    private DownloadStateListener listener;
    private DownloadConfig config;
    private DownloaderListener callback;

    public MultiThreadDownloader(DownloadRequest request, DownloadStateListener listener,
                                 Executor executor, Context context, String tag,
                                 DownloadConfig config, DownloaderListener callback) {
        this.request = request;
        this.listener = listener;
        this.executor = executor;
        this.context = context;
        this.tag = tag;
        this.config = config;
        this.callback = callback;
        // Builds downloadInfo and the empty worker list that start and every later step rely on.
        initStorage();
    }
    @Override
    public void start() {// 第一步
        state = 101;
        listener.onStarted();// 下载开始
        startConnectTask();// 开始下载
    }

    /**
     * Reuses saved thread records for this tag so a resumed download keeps its ranges and
     * progress; otherwise it splits the length evenly. For 1000 bytes over 3 threads, block is 333
     * and the ranges are 0-332, 333-665 and 666-1000, the last taking the remainder up to
     * totalBytes.
     */
    private List<ThreadInfo> buildThreadInfos(long totalBytes) {
        List<ThreadInfo> list = MusicDataFacade.queryThreads(context, tag);
        if (list.isEmpty()) {
            int count = config.getThreadCount();
            for (int i = 0; i < count; i++) {
                long block = totalBytes / count;
                long start = block * i;
                long end = i == count - 1 ? totalBytes : start + block - 1;
                list.add(new ThreadInfo(i, tag, request.getUrl(), start, end, 0));
            }
        }
        return list;
    }

    private void startWorkers(long totalBytes, boolean isSupportRange) {
        if (workers != null) {
            state = 104;
            createWorkers(totalBytes, isSupportRange);
            for (DownloadTask worker : workers) {
                executor.execute(worker);
            }
        }
    }

    private void createWorkers(long totalBytes, boolean isSupportRange) {
        if (workers != null) {
            workers.clear();
            if (isSupportRange) {
                List<ThreadInfo> list = buildThreadInfos(totalBytes);
                // Sum of bytes already finished in the saved records, so reported progress starts
                // from what is already written.
                int downloaded = 0;
                for (ThreadInfo threadInfo : list) {
                    downloaded += threadInfo.getFinished();
                }
                downloadInfo.setDownloadedBytes(downloaded);
                for (ThreadInfo threadInfo : list) {
                    workers.add(new ResumeDownloadWorker(downloadInfo, threadInfo, context, this));
                }
            } else {
                // Without range support the whole file is fetched by one worker starting at byte
                // 0.
                ThreadInfo threadInfo = createSingleThreadInfo();
                workers.add(new SingleDownloadWorker(downloadInfo, threadInfo, this));
            }
        }
    }

    private void initStorage() {
        downloadInfo = new DownloadInfo(request.getFileName().toString(), request.getUrl(), request.getDirectory());
        workers = new LinkedList<DownloadTask>();
    }

    private void startConnectTask() {
        if (workers != null) {
            // This downloader is the listener, so onStart, onConnected and onConnectFailed come
            // back here.
            currentTask = new UrlConnectTask(request.getUrl(), this);
            executor.execute(currentTask);
        }
    }

    private ThreadInfo createSingleThreadInfo() {
        return new ThreadInfo(0, tag, request.getUrl(), 0);
    }

    /**
     * Also returns true for a null or empty worker list.
     */
    private boolean allWorkersFinished() {
        if (workers != null) {
            for (DownloadTask worker : workers) {
                if (!worker.isComplete()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Stopped means no worker reports isDownloading; allWorkersPaused and allWorkersCancelled
     * apply the same test.
     */
    private boolean allWorkersStopped() {
        if (workers != null) {
            for (DownloadTask worker : workers) {
                if (worker.isDownloading()) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean allWorkersPaused() {
        if (workers != null) {
            for (DownloadTask worker : workers) {
                if (worker.isDownloading()) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean allWorkersCancelled() {
        if (workers != null) {
            for (DownloadTask worker : workers) {
                if (worker.isDownloading()) {
                    return false;
                }
            }
        }
        return true;
    }

    private void clearPending() {
    }

    /**
     * Removing the records makes the next start split the file afresh.
     */
    private void deleteRecord() {
        MusicDataFacade.deleteThreads(context, tag);
    }

    private void deleteFile() {
        File file = new File(downloadInfo.getDirectory(), downloadInfo.getName());
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }
    @Override
    public void onStart() {// 第二步
        state = 102;
        listener.onConnecting();// 连接中
    }
    @Override
    public void onProgress(long downloaded, long totalBytes) {
        // Multiplying in long before dividing keeps precision: 250 of 1000 bytes gives 25.
        int percent = (int) (downloaded * 100 / totalBytes);
        listener.onProgress(downloaded, totalBytes, percent);
    }

    @Override
    public void onConnected(long time, long length, boolean acceptRanges) {
        if (workers != null) {
            // A cancel that arrived while connecting takes precedence over the connection result.
            if (currentTask.isCanceled()) {
                onCanceled();
            } else {
                state = 103;
                listener.onConnected(time, length, acceptRanges);
                // downloadInfo must hold the range flag and length before startWorkers, since the
                // workers are built from it.
                downloadInfo.setResumable(acceptRanges);
                downloadInfo.setTotalBytes(length);
                startWorkers(length, acceptRanges);
            }
        }
    }

    @Override
    public void onConnectFailed(DownloadException exception) {
        // The connect task's flags tell a requested cancel or pause apart from a real failure,
        // which ends the download with state 108.
        if (workers != null) {
            if (currentTask.isCanceled()) {
                onCanceled();
            } else if (currentTask.isPaused()) {
                onPaused();
            } else {
                state = 108;
                listener.onConnectFailed(exception);
                notifyFinished();
            }
        }
    }

    @Override
    public void pause() {
        onStop();
    }

    @Override
    public void onFatalError(DownloadException exception) {
        // Calls made while any worker is still downloading are ignored; the report comes from the
        // call that finds all of them stopped.
        if (allWorkersStopped()) {
            state = 108;
            listener.onDownloadFailed(exception);
            notifyFinished();
        }
    }

    @Override
    public void onCanceled() {
        // Clears records and the partial file without checking workers, as used when the connect
        // task was cancelled.
        deleteRecord();
        deleteFile();
        state = 107;
        listener.onConnectCanceled();
        notifyFinished();
    }

    @Override
    public void onFinished() {
        // Each worker calls this when done; only the call that finds every worker complete reports
        // completion and deletes the records.
        if (allWorkersFinished()) {
            clearPending();
            deleteRecord();
            state = 105;
            listener.onCompleted();
            notifyFinished();
        }
    }

    @Override
    public void onPaused() {
        if (allWorkersPaused()) {
            state = 106;
            listener.onDownloadPaused();
            notifyFinished();
        }
    }

    @Override
    public void onCancelFinished() {
        // Like onPaused, but also deletes the records and partial file once no worker is
        // downloading.
        if (allWorkersCancelled()) {
            deleteRecord();
            deleteFile();
            state = 107;
            listener.onDownloadCanceled();
            notifyFinished();
        }
    }

    @Override
    public boolean isRunning() {// 是否正在下载
        return (state == 101 ||
                state == 102 ||
                state == 103 ||
                state == 104);
    }

    @Override
    public void onStop() {
        if (workers != null) {
            if (currentTask != null) {
                currentTask.pause();
            }
            for (DownloadTask worker : workers) {
                worker.pause();
            }
            // Before state 104 no worker has been started, so the pause is reported here; in state
            // 104 this method reports nothing itself.
            if (state != 104) {
                onPaused();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (workers != null) {
            if (currentTask != null) {
                currentTask.cancel();
            }
            for (DownloadTask worker : workers) {
                worker.cancel();
            }
            // Same rule as onStop: before workers start, the cancel is reported here directly.
            if (state != 104) {
                onCancelFinished();
            }
            currentTask = null;
            workers.clear();
            // With the list nulled, later connect callbacks and stop or destroy requests skip
            // their work.
            workers = null;
        }
    }

    /**
     * Gives the owner the tag and this instance after each terminal outcome.
     */
    public void notifyFinished() {
        callback.onDownloadRemoved(tag, this);
    }
}
