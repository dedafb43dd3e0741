package com.drabedex.sleepmusic.download;

import java.io.File;

/**
 * 下载文件信息
 */
public class DownloadInfo {
    private boolean paused;
    private long totalBytes;
    private long downloadedBytes;
    private String url;
    private String name;
    private File file;

    /**
     * Byte counts start at zero and paused at false. The empty constructor below also leaves url,
     * name and file null.
     */
    public DownloadInfo(String url, String name, File file) {
        this.url = url;
        this.name = name;
        this.file = file;
    }

    public DownloadInfo() {
    }

    public String getUrl() {
        return url;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public File getFile() {
        return file;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
