// Stand-in for the Umeng analytics SDK (com.umeng.analytics), which is not on Maven Central. It
// collects and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /**
     * The real SDK saves its pending statistics before the process ends; here there are none.
     */
    public static void onKillProcess(Context context) {
    }
}
