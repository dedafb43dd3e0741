/*
 * Holds a version and settings record from the server. It is read-only, with one getter for each
 * of its twenty-nine fields, and every field is a String. Any numeric or yes/no reading of a value
 * is therefore left to the caller, which must parse the text.
 */
package com.drabedex.sleepmusic.response;

/**
 * 版本信息 (api/ver)，字段即 musicversion 表的列
 */
public class MusicVerResponse {
    /**
     * The first five fields have the same names as the category fields of
     * MusicSongResponse.DataBean.
     */
    private String catid;
    private String parentid;
    private String catname;
    private String introduction;
    private String catpic;
    /**
     * Versions are text, and String.compareTo orders "10" before "9", so deciding which version is
     * newer needs a numeric parse, not a string comparison.
     */
    private String android_version;
    private String android_downurl;
    private String ios_version;
    private String ios_downurl;
    private String pc_version;
    private String pc_downurl;
    private String isapp;
    /**
     * isapp and islast are Strings, not booleans; a caller must choose which text counts as true.
     */
    private String islast;
    /**
     * Text, so sorting records by it directly puts "10" before "2".
     */
    private String listorder;
    private String softname;
    private String notes;
    private String ads;
    private String ads_interval;
    private String ads_baidu;
    private String ads_baidux;
    private String ads_qq;
    private String ads_1;
    private String ads_2;
    private String ads_3;
    private String ads_note;
    private String ads_kaiping;
    private String ads_kaiping_link;
    /**
     * Like list_ver, compared as exact text: "2" and "2.0", or a value with a trailing space, are
     * not equal under equals.
     */
    private String ads_ver;
    private String list_ver;

    public String getCatid() {
        return catid;
    }

    public String getParentid() {
        return parentid;
    }

    public String getCatname() {
        return catname;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getCatpic() {
        return catpic;
    }

    public String getAndroid_version() {
        return android_version;
    }

    public String getAndroid_downurl() {
        return android_downurl;
    }

    public String getIos_version() {
        return ios_version;
    }

    public String getIos_downurl() {
        return ios_downurl;
    }

    public String getPc_version() {
        return pc_version;
    }

    public String getPc_downurl() {
        return pc_downurl;
    }

    public String getIsapp() {
        return isapp;
    }

    public String getIslast() {
        return islast;
    }

    public String getListorder() {
        return listorder;
    }

    public String getSoftname() {
        return softname;
    }

    public String getNotes() {
        return notes;
    }

    public String getAds() {
        return ads;
    }

    public String getAds_interval() {
        return ads_interval;
    }

    public String getAds_baidu() {
        return ads_baidu;
    }

    public String getAds_baidux() {
        return ads_baidux;
    }

    public String getAds_qq() {
        return ads_qq;
    }

    public String getAds_1() {
        return ads_1;
    }

    public String getAds_2() {
        return ads_2;
    }

    public String getAds_3() {
        return ads_3;
    }

    public String getAds_note() {
        return ads_note;
    }

    public String getAds_kaiping() {
        return ads_kaiping;
    }

    public String getAds_kaiping_link() {
        return ads_kaiping_link;
    }

    public String getAds_ver() {
        return ads_ver;
    }

    public String getList_ver() {
        return list_ver;
    }
}
