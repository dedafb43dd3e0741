/*
 * Callback for a tapped list row, given the row's view, position and item.
 */
package com.drabedex.sleepmusic.proguard;

import android.view.View;

public interface ItemClickListener<T> {

    void onItemClick(View view, int position, T item);
}
