/*
 * Describes one download request with no setters: URL, target directory, file name, display title
 * and a resumable flag. It is filled only through the package-private constructor, which
 * DownloadRequestBuilder.build calls.
 */
package com.drabedex.sleepmusic.download;

import java.io.File;

/**
 * 下载请求
 */
public class DownloadRequest {

    private File directory; //存储目录

    private CharSequence fileName = null; //下载文件名

    private CharSequence title = null; //显示标题

    private boolean resumable = false; //是否支持断点续传

    private String url; //资源地址

    /**
     * Being private, it stops outside code from making a request with every field unset.
     */
    private DownloadRequest() {
    }

    DownloadRequest(String url, File directory,
                    CharSequence fileName,
                    CharSequence title,
                    boolean resumable) {
        this.url = url;
        this.directory = directory;
        this.fileName = fileName;
        this.title = title;
        this.resumable = resumable;
    }

    public String getUrl() {
        return url;
    }

    public File getDirectory() {
        return directory;
    }

    public CharSequence getFileName() {
        return fileName;
    }
}
