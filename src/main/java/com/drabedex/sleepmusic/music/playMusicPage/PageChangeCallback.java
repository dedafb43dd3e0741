/*
 * Empty page-event callback base; SongPagerAdapter forwards scroll and selection events to an
 * instance.
 */
package com.drabedex.sleepmusic.music.playMusicPage;

public class PageChangeCallback {

    public void onPageSelected(int index) {

    }
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    public void onPageScrollStateChanged(int state) {

    }
}
