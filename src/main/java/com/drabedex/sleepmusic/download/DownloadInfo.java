/*
 * Mutable record of one download. It holds the file name, source URL, target directory, the total
 * and downloaded byte counts, and whether the transfer can be resumed.
 */
package com.drabedex.sleepmusic.download;

import java.io.File;

/**
 * 下载文件信息
 */
public class DownloadInfo {
    private boolean resumable;
    private long downloadedBytes;
    /**
     * Stays zero until setTotalBytes is called, and nothing here compares it with downloadedBytes.
     */
    private long totalBytes;
    private String name;
    private String url;
    private File directory;

    /**
     * Byte counts start at zero and resumable at false. The empty constructor below also leaves url,
     * name and directory null.
     */
    public DownloadInfo(String name, String url, File directory) {
        this.name = name;
        this.url = url;
        this.directory = directory;
    }

    /**
     * No setters exist for name, url or directory, so an instance made this way keeps them null
     * for its whole life.
     */
    public DownloadInfo() {
    }

    public String getName() {
        return name;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    public File getDirectory() {
        return directory;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }
}
