/*
 * Holds one song as the server returns it: fourteen String fields with getters only. The class has
 * no setters and no constructor arguments, so its values can only reach the fields from outside
 * the shown methods.
 */
package com.drabedex.sleepmusic.response;

/**
 * 接口返回的单首儿歌 (cat_contents 中的一项)
 */
public class MusicSingResponse {
    /**
     * Has the same names as MusicSingCatContentsBean, minus catid, so copying a song across is
     * field by field.
     */
    private String conid;
    private String title;
    private String intro;
    private String pic_s;
    private String pic_sh;
    private String pic_b;
    private String pic_bh;
    private String playurl;
    private String playurl_h;
    private String create_time;
    private String update_time;
    private String hits;
    private String sid;
    /**
     * Text here but an int in MusicSingCatContentsBean; "4" parses to 4, while null or "" makes
     * Integer.parseInt throw.
     */
    private String star;

    public String getConid() {
        return conid;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getPic_s() {
        return pic_s;
    }

    public String getPic_sh() {
        return pic_sh;
    }

    public String getPic_b() {
        return pic_b;
    }

    public String getPic_bh() {
        return pic_bh;
    }

    public String getPlayurl() {
        return playurl;
    }

    public String getPlayurl_h() {
        return playurl_h;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getHits() {
        return hits;
    }

    public String getSid() {
        return sid;
    }

    public String getStar() {
        return star;
    }
}
