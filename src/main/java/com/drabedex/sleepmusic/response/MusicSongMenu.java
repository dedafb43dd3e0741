/*
 * One song category with getters and setters. It implements Serializable, so it can be put in an
 * Intent or Bundle extra.
 */
package com.drabedex.sleepmusic.response;

import java.io.Serializable;

/**
 * 儿歌分类
 */
public class MusicSongMenu implements Serializable {
    /**
     * The fields match MusicSongResponse.DataBean except that the song list cat_contents is left
     * out.
     */
    private String parentid;
    private String catid;
    private String catname;
    private String introduction;
    private String ads;
    private String catpic;
    /**
     * An int named orders, while DataBean gives the same value as a String from getOrder; filling
     * this from a response takes a parse and the rename, e.g. "3" becomes 3.
     */
    private int orders;

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getCatid() {
        return catid;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public String getCatname() {
        return catname;
    }

    public void setCatname(String catname) {
        this.catname = catname;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getAds() {
        return ads;
    }

    public void setAds(String ads) {
        this.ads = ads;
    }

    public String getCatpic() {
        return catpic;
    }

    public void setCatpic(String catpic) {
        this.catpic = catpic;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }
}
