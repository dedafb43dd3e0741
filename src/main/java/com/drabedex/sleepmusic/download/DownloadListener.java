package com.drabedex.sleepmusic.download;

/**
 * 下载监听
 */
public interface DownloadListener {
    /**
     * 下载开始
     */
    public void onStart();

    /**
     * 开始链接
     */
    public void onConnecting();

    /**
     * 链接成功
     */
    public void onConnected(long totalBytes, boolean resumable);

    /**
     * 更新下载进度
     */
    public void onProgress(long downloadedBytes, long totalBytes, int progress);

    /**
     * 下载完成
     */
    public void onCompleted();

    /**
     * 下载失败
     */
    public void onFailed(DownloadException e);

    /**
     * 下载暂停
     */
    public void onPaused();

    /**
     * 下载取消
     */
    public void onCanceled();
}
