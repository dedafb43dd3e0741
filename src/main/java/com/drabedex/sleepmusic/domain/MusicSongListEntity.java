/*
 * Serializable wrapper holding MusicSongMenu entries in filelist. It uses the same field name as
 * MusicPlayListEntity but a different element type.
 */
package com.drabedex.sleepmusic.domain;

import com.drabedex.sleepmusic.response.MusicSongMenu;

import java.io.Serializable;
import java.util.List;

public class MusicSongListEntity implements Serializable {
    List<MusicSongMenu> filelist;

    public List<MusicSongMenu> getFilelist() {
        return filelist;
    }

    public void setFilelist(List<MusicSongMenu> filelist) {
        this.filelist = filelist;
    }
}
