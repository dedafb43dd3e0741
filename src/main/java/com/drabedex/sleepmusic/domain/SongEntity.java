/*
 * Serializable song record with two picture fields, a title, an intro, a star value, category id
 * and name, a content id, a states code, and two play URLs. Every member is a plain getter or
 * setter that stores values as given.
 */
package com.drabedex.sleepmusic.domain;

import java.io.Serializable;

public class SongEntity implements Serializable {

    private String pic_s;
    private String pic_b;
    private String title;
    private String intro;
    /**
     * Kept as a String, so callers must parse it before using it as a number.
     */
    private String star;
    private int catid;
    private String catName;
    private int conid;
    private int states;
    /**
     * playurl and playurl_h are independent fields; which one is played is left to the caller.
     */
    private String playurl;
    private String playurl_h;

    public String getCatName() {
        return catName;
    }

    public int getCatid() {
        return catid;
    }

    public int getConid() {
        return conid;
    }

    public String getIntro() {
        return intro;
    }

    public String getPic_b() {
        return pic_b;
    }

    public String getPic_s() {
        return pic_s;
    }

    public String getPlayurl() {
        return playurl;
    }

    public String getPlayurl_h() {
        return playurl_h;
    }

    public String getStar() {
        return star;
    }

    public int getStates() {
        return states;
    }

    public String getTitle() {
        return title;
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

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setPic_b(String pic_b) {
        this.pic_b = pic_b;
    }

    public void setPic_s(String pic_s) {
        this.pic_s = pic_s;
    }

    public void setPlayurl(String playurl) {
        this.playurl = playurl;
    }

    public void setPlayurl_h(String playurl_h) {
        this.playurl_h = playurl_h;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public void setStates(int states) {
        this.states = states;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
