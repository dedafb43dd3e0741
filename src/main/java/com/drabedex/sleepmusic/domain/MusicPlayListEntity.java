/*
 * Serializable wrapper holding a list of MusicFileModel tracks in filelist, which is null until
 * set.
 */
package com.drabedex.sleepmusic.domain;

import java.io.Serializable;
import java.util.List;

public class MusicPlayListEntity implements Serializable {
    List<MusicFileModel> filelist;

    public List<MusicFileModel> getFilelist() {
        return filelist;
    }

    public void setFilelist(List<MusicFileModel> filelist) {
        this.filelist = filelist;
    }
}
