/*
 * Holds one song as kept locally, with a getter and a setter for each field. Every field is text
 * except star, which is an int. A bean made with the no-argument constructor returns null from
 * every String getter and 0 from getStar until its setters are called.
 */
package com.drabedex.sleepmusic.response;

/**
 * 单曲，字段即 musicSinglist 表的列
 */
public class MusicSingCatContentsBean {
    /**
     * The column names are used as field names as they stand, so each getter and setter matches
     * its column name.
     */
    private String conid;
    private String title;
    private String playurl;
    private String sid;
    /**
     * MusicSingResponse has no catid. In the response, the category id sits on the
     * MusicSongResponse.DataBean whose cat_contents holds the song, so a caller that fills this
     * bean takes catid from there.
     */
    private String catid;
    private String intro;
    private String pic_s;
    private String pic_b;
    private String playurl_h;
    /**
     * This is an int here but a String in MusicSingResponse, so copying from a response needs a
     * parse; a non-numeric or empty value makes Integer.parseInt throw NumberFormatException.
     */
    private int star;
    private String pic_sh;
    private String pic_bh;
    /**
     * create_time, update_time and hits are stored as the text received, not parsed into dates or
     * numbers, so sorting them sorts text.
     */
    private String create_time;
    private String update_time;
    private String hits;

    public String getConid() {
        return conid;
    }

    public void setConid(String conid) {
        this.conid = conid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlayurl() {
        return playurl;
    }

    public void setPlayurl(String playurl) {
        this.playurl = playurl;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getCatid() {
        return catid;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getPic_s() {
        return pic_s;
    }

    public void setPic_s(String pic_s) {
        this.pic_s = pic_s;
    }

    public String getPic_b() {
        return pic_b;
    }

    public void setPic_b(String pic_b) {
        this.pic_b = pic_b;
    }

    public String getPlayurl_h() {
        return playurl_h;
    }

    public void setPlayurl_h(String playurl_h) {
        this.playurl_h = playurl_h;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getPic_sh() {
        return pic_sh;
    }

    public void setPic_sh(String pic_sh) {
        this.pic_sh = pic_sh;
    }

    public String getPic_bh() {
        return pic_bh;
    }

    public void setPic_bh(String pic_bh) {
        this.pic_bh = pic_bh;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getHits() {
        return hits;
    }

    public void setHits(String hits) {
        this.hits = hits;
    }
}
