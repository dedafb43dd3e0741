/*
 * Serves a fixed list of fragments as ViewPager pages by adding each fragment to the
 * FragmentManager and using its root view as the page. The constructor installs this object as
 * both adapter and page change listener, so constructing it is enough to wire the pager. On
 * selection it broadcasts the page index, pauses the previous fragment, resumes the new one, and
 * forwards events to an optional PageChangeCallback.
 */
package com.drabedex.sleepmusic.music.playMusicPage;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class SongPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private Context context;
    private List<? extends Fragment> fragments;
    private FragmentManager fragmentManager;
    private ViewPager viewPager;
    private PageChangeCallback pageListener;
    /**
     * Index of the page treated as current for the pause and resume calls; it starts at 0,
     * matching the pager's first page.
     */
    private int currentPosition = 0;
    public SongPagerAdapter(Context context, FragmentManager fragmentManager,
                            ViewPager viewPager, List<? extends Fragment> fragments) {
        this.context = context;
        this.fragments = fragments;
        this.fragmentManager = fragmentManager;
        this.viewPager = viewPager;
        this.viewPager.setAdapter(this);
        this.viewPager.setOnPageChangeListener(this);

    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is detached; the fragment stays added, so instantiateItem later reuses it
        // without a new transaction.
        container.removeView(fragments.get(position).getView());
    }

    @Override
    public int getCount() {
        return fragments.size();

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        if (!fragment.isAdded()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(fragment, fragment.getClass().getSimpleName());
            transaction.commit();
            // Runs the commit at once so the fragment's view exists before getView is read below.
            fragmentManager.executePendingTransactions();
        }

        // A view that already has a parent is not added again, which avoids the
        // IllegalStateException addView throws for such a child.
        if (fragment.getView().getParent() == null) {
            container.addView(fragment.getView());
        }

        return fragment.getView();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by the fragment's root view itself, as returned from instantiateItem.
        return view == object;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int index) {
        Intent intent = new Intent();
        intent.setPackage("com.drabedex.sleepmusic");
        intent.setAction("action.page");
        intent.putExtra("current_page", index);
        context.sendBroadcast(intent);
        // Swiping from page 0 to 1 pauses fragment 0, resumes fragment 1 only if it is added, then
        // records 1 as current.
        fragments.get(currentPosition).onPause();
        if (fragments.get(index).isAdded()) {
            fragments.get(index).onResume();
        }
        currentPosition = index;
        if (pageListener != null) {
            pageListener.onPageSelected(index);
        }
    }
}
