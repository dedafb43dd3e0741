package com.drabedex.sleepmusic;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens. Each subclass calls the steps it overrides from its own onCreate.
 */
public class AbsCommonActivity extends FragmentActivity {

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void setListeners() {
    }

    protected void initListeners() {
    }
}
