/*
 * Checked error for a failed download, with or without an underlying cause.
 */
package com.drabedex.sleepmusic.download;

/**
 * 下载异常
 */
public class DownloadException extends Exception {

    public DownloadException(String message) {
        super(message);
    }

    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
