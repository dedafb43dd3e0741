package com.drabedex.sleepmusic.domain;

import java.io.Serializable;

/**
 * Serializable record of one download with two path strings, a title, a numeric total, text total
 * and surplus values, and an integer state. The setters store values as given, with no validation.
 */
public class DownSave implements Serializable {
    String sdcardpath;
    /**
     * The numeric and text totals are independent fields; no code here keeps them consistent.
     */
    long totallong;
    String path;
    String total;
    String surplus;
    /**
     * Starts at 0 for a new object until setState changes it.
     */
    int state=0;
    String title;

    public String getPath() {
        return path;
    }

    public String getSdcardpath() {
        return sdcardpath;
    }

    public int getState() {
        return state;
    }

    public String getSurplus() {
        return surplus;
    }

    public String getTitle() {
        return title;
    }

    public String getTotal() {
        return total;
    }

    public long getTotallong() {
        return totallong;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSdcardpath(String sdcardpath) {
        this.sdcardpath = sdcardpath;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSurplus(String surplus) {
        this.surplus = surplus;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setTotallong(long totallong) {
        this.totallong = totallong;
    }
}
