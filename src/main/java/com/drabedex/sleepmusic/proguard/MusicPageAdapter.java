/*
 * Serves a list of fragments as ViewPager pages and passes the pager's scroll, selection and
 * scroll-state events on to an optional callback. The constructor sets itself as both the pager's
 * adapter and its page listener, so the pager works as soon as the adapter exists. The callback
 * may be set at any later time; events that come before it is set are dropped.
 */
package com.drabedex.sleepmusic.proguard;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.drabedex.sleepmusic.music.playMusicPage.PageChangeCallback;

import java.util.List;

/**
 * Fragment pages. Constructing the adapter sets it on the pager and makes it the pager's page
 * listener; page events go on to the callback set with setPageChangeListener.
 */
public class MusicPageAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Page i is fragments.get(i), and getCount follows the list's size. The list reference is kept
     * as given.
     */
    private List<Fragment> fragments;
    /**
     * May stay null; each forwarding method checks it before calling.
     */
    private PageChangeCallback pageListener;

    public MusicPageAdapter(FragmentManager fragmentManager, ViewPager viewPager, List<Fragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
        // Both registrations happen here, so one adapter instance must not be built twice for the
        // same pager, or it would be added as a listener twice.
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(this);
    }

    public void setPageChangeListener(PageChangeCallback pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The null check lets the pager report scrolling before setPageChangeListener has been
        // called without throwing.
        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }
}
