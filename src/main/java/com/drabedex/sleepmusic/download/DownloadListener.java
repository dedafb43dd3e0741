package com.drabedex.sleepmusic.download;

/**
 * 下载监听
 */
public interface DownloadListener {
    /**
     * 下载开始
     */
    public void onStart2();

    /**
     * 开始链接
     */
    public void onConnecting2();

    /**
     * 链接成功
     */
    public void onConnected2(long totalBytes, boolean resumable);

    /**
     * 更新下载进度
     */
    public void onProgress2(long downloadedBytes, long totalBytes, int progress);

    /**
     * 下载完成
     */
    public void onCompleted2();

    /**
     * 下载失败
     */
    public void onFailed2(DownloadException e);

    /**
     * 下载暂停
     */
    public void onPaused();

    /**
     * 下载取消
     */
    public void onCanceled();
}
