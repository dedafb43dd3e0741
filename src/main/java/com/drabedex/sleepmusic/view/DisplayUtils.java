/*
 * Converts density-independent pixels to screen pixels using the display density.
 */
package com.drabedex.sleepmusic.view;

import android.content.Context;

public class DisplayUtils {

    /**
     * Converts density-independent pixels to pixels, rounded.
     */
    public static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 and then truncating rounds positive results to the nearest pixel, e.g. 3 dp
        // at density 1.5 is 4.5, plus 0.5 is 5.0, which gives 5.
        return (int) (dp * density + 0.5f);
    }
}
