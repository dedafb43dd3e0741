/*
 * Holds the category list from the server. data holds one DataBean per category, and each DataBean
 * carries its own songs in cat_contents as MusicSingResponse items.
 */
package com.drabedex.sleepmusic.response;

import java.util.List;

/**
 * 分类列表 (api/lists)，客户端把数组包成 {"data": ...}
 */
public class MusicSongResponse {
    /**
     * Has no setter, so it stays null unless the fields are filled from outside; callers should
     * check for null before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Static nested, so it can be created without an enclosing MusicSongResponse.
     */
    public static class DataBean {
        private String catid;
        private String parentid;
        private String catname;
        private String introduction;
        private String ads;
        private String catpic;
        /**
         * Text here, named orders and held as an int in MusicSongMenu.
         */
        private String order;
        /**
         * A category with no songs may give null or an empty list here, depending on the data
         * received.
         */
        private List<MusicSingResponse> cat_contents;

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

        public String getAds() {
            return ads;
        }

        public String getCatpic() {
            return catpic;
        }

        public String getOrder() {
            return order;
        }

        public List<MusicSingResponse> getCat_contents() {
            return cat_contents;
        }
    }
}
