/*
 * Holds two mutable download settings, a thread count that starts at 10 and a retry count that
 * starts at 1.
 */
package com.drabedex.sleepmusic.download;

/**
 * 下载配置
 */
public class DownloadConfig {

    /**
     * 线程数量
     */
    private int threadCount = 10;

    /**
     * 失败重试次数
     */
    private int retryCount = 1;
    
    public int getThreadCount() {
        return threadCount;
    }

    /**
     * Stores the value as given, with no check on the range, so zero or negative counts are
     * accepted.
     */
    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    
    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
