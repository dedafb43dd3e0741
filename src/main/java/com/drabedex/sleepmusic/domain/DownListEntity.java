package com.drabedex.sleepmusic.domain;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable wrapper around a list of DownSave records; the list is stored as given and is null
 * until set.
 */
public class DownListEntity implements Serializable {
    List<DownSave> savelist;

    public List<DownSave> getSavelist() {
        return savelist;
    }

    public void setSavelist(List<DownSave> savelist) {
        this.savelist = savelist;
    }
}
