package com.drabedex.sleepmusic.download;

import java.io.File;

/**
 * Each setter returns this for chaining. build may be called repeatedly, and any unset field
 * passes through as null or false.
 */
public class DownloadRequestBuilder {

    private String url; //资源地址

    private File directory; //存储目录

    private CharSequence fileName = null; //下载文件名

    private CharSequence title = null; //显示标题

    private boolean resumable = false; //是否支持断点续传

    /**
     * 创建DownloadRequest
     * @return DownloadRequest
     */
    public DownloadRequest build(){
        // title and resumable have no setters here, so built requests always carry null and false
        // for them.
        return new DownloadRequest(url, directory, fileName, title, resumable);
    }

    /**
     * 设置下载目录
     * @param directory
     * @return DownloadRequestBuilder
     */
    public DownloadRequestBuilder setDirectory(File directory) {
        this.directory = directory;
        return this;
    }

    /**
     * 设置下载文件名
     * @param fileName
     * @return DownloadRequestBuilder
     */
    public DownloadRequestBuilder setFileName(CharSequence fileName) {
        this.fileName = fileName;
        return this;
    }

    /**
     * 设置下载地址
     * @param url 下载地址
     * @return DownloadRequestBuilder
     */
    public DownloadRequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }
}
