/*
 * Sorts DownSave entries by getTotallong in descending order, so the largest value comes first.
 * The raw compare casts both arguments to DownSave and delegates to compareByTotal, so any other
 * element type throws ClassCastException.
 */
package com.drabedex.sleepmusic.music.util;

import com.drabedex.sleepmusic.domain.DownSave;

import java.util.Comparator;

final class DownSaveComparator implements Comparator {
    public int compareByTotal(DownSave left, DownSave right) {
        int ret = 0;
        if(left.getTotallong() < right.getTotallong()) {
            ret = 1;
        } else if(left.getTotallong() == right.getTotallong()) {
            ret = 0;
        } else if(left.getTotallong() > right.getTotallong()) {
            ret = -1;
        }
        return ret;
    }

    @Override
    public int compare(Object first, Object second) {
        DownSave left = (DownSave)first;
        DownSave right = (DownSave)second;
        return this.compareByTotal(left, right);
    }
}
