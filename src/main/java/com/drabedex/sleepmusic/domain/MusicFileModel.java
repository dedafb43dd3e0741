package com.drabedex.sleepmusic.domain;

import java.io.Serializable;

/**
 * Record for one music track: catalog fields, file and download fields, and a download status. The
 * status codes 0–7 drive the two label methods. All other members are plain accessors with no
 * validation.
 */
public class MusicFileModel implements Serializable {

    /**
     * The codes run from 0 to 7 in sequence; getButtonText and getStatusText each switch on them.
     */
    public static final int STATUS_NOT_DOWNLOAD = 0; //未下载
    public static final int STATUS_CONNECTING = 1; //正在连接
    public static final int STATUS_CONNECT_ERROR = 2; //连接错误
    public static final int STATUS_DOWNLOADING = 3; //正在下载
    public static final int STATUS_PAUSED = 4; //暂停
    public static final int STATUS_DOWNLOAD_ERROR = 5; //下载错误
    public static final int STATUS_COMPLETE = 6; //下载完成
    public static final int STATUS_WAITING = 7; //等待下载


    String count_time;
    String catName;
    String name;
    String downloadPerSize;
    String sid;
    String img;
    String url;
    String localname;
    String updateTime;
    /**
     * isWait, isPaused, states and progress are separate from status. Nothing here updates them
     * when status changes, and neither label method reads them.
     */
    int isWait;
    int isPaused;
    int fileid;
    int catid;
    int conid;
    int states;
    int song_type;
    /**
     * status is the only private field. The other fields are package-private, so classes in this
     * package can read and write them directly.
     */
    private int status;
    int progress;

    /**
     * Chooses the action label for the current status. For example, status 3 gives "Pause" and
     * status 4 gives "Resume". Both error codes, 2 and 5, give "Try Again".
     */
    public String getButtonText() {
        String buttonText;
        switch(status){
            case STATUS_NOT_DOWNLOAD: {
                buttonText = "Download";
                break;
            }
            case STATUS_CONNECTING:{
                buttonText = "Cancel";
                break;
            }
            case STATUS_CONNECT_ERROR:{
                buttonText = "Try Again";
                break;
            }
            case STATUS_DOWNLOADING: {
                buttonText = "Pause";
                break;
            }
            case STATUS_PAUSED: {
                buttonText = "Resume";
                break;
            }
            case STATUS_DOWNLOAD_ERROR:{
                buttonText = "Try Again";
                break;
            }
            case STATUS_COMPLETE:{
                buttonText = "Install";
                break;
            }
            case STATUS_WAITING:{
                buttonText = "Waiting";
                break;
            }
            // Any value outside 0–7, such as -1 or 8, gets the same label as STATUS_NOT_DOWNLOAD.
            default:{
                buttonText = "Download";
                break;
            }
        }
        return buttonText;
    }


    /**
     * Gives the state label for the same codes. For status 4 it returns "Pause", while
     * getButtonText returns "Resume".
     */
    public String getStatusText() {
        String statusText;
        switch(status){
            case STATUS_NOT_DOWNLOAD: {
                statusText = "Not Download";
                break;
            }
            case STATUS_CONNECTING:{
                statusText = "Connecting";
                break;
            }
            case STATUS_CONNECT_ERROR:{
                statusText = "Connect Error";
                break;
            }
            case STATUS_DOWNLOADING: {
                statusText = "Downloading";
                break;
            }
            case STATUS_PAUSED: {
                statusText = "Pause";
                break;
            }
            case STATUS_DOWNLOAD_ERROR:{
                statusText = "Download Error";
                break;
            }
            case STATUS_COMPLETE:{
                statusText = "Complete";
                break;
            }
            case STATUS_WAITING:{
                statusText = "Waiting";
                break;
            }
            // Unknown codes read as "Not Download", which matches the button's fallback.
            default:{
                statusText = "Not Download";
                break;
            }
        }
        return statusText;
    }

    public String getCatName() {
        return catName;
    }

    public int getCatid() {
        return catid;
    }

    public int getConid() {
        return conid;
    }

    public String getCount_time() {
        return count_time;
    }

    public String getDownloadPerSize() {
        return downloadPerSize;
    }

    public int getFileid() {
        return fileid;
    }

    public String getImg() {
        return img;
    }

    public int getIsPaused() {
        return isPaused;
    }

    public int getIsWait() {
        return isWait;
    }

    public String getLocalname() {
        return localname;
    }

    public String getName() {
        return name;
    }

    public int getProgress() {
        return progress;
    }

    public String getSid() {
        return sid;
    }

    public int getSong_type() {
        return song_type;
    }

    public int getStates() {
        return states;
    }

    public int getStatus() {
        return status;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUrl() {
        return url;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public void setCatid(int catid) {
        this.catid = catid;
    }

    public void setConid(int conid) {
        this.conid = conid;
    }

    public void setCount_time(String count_time) {
        this.count_time = count_time;
    }

    public void setDownloadPerSize(String downloadPerSize) {
        this.downloadPerSize = downloadPerSize;
    }

    public void setFileid(int fileid) {
        this.fileid = fileid;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIsPaused(int isPaused) {
        this.isPaused = isPaused;
    }

    public void setIsWait(int isWait) {
        this.isWait = isWait;
    }

    public void setLocalname(String localname) {
        this.localname = localname;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSong_type(int song_type) {
        this.song_type = song_type;
    }

    public void setStates(int states) {
        this.states = states;
    }

    /**
     * Any int is accepted; values outside 0–7 only affect the label methods, which fall back to
     * their defaults.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
