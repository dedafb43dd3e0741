// Stand-in for the maker's caching proxy library (com.drabedex.android.videocache), which no
// registry serves: the name and sid of the song the next getProxyUrl call caches.
package com.drabedex.android.videocache;

public class ProxyCacheInfo {

    private static volatile String songName = "";
    private static volatile String songSid = "";

    public static void setSongName(String name) {
        songName = name;
    }

    public static void setSongSid(String sid) {
        songSid = sid;
    }

    static String getSongName() {
        return songName;
    }

    static String getSongSid() {
        return songSid;
    }
}
