// Stand-in for the Umeng push SDK (com.umeng.message), which is not on Maven Central: what runs
// when the user taps a pushed notification. The defaults do nothing; the app overrides them.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void launchApp(Context context, UMessage uMessage) {
    }

    public void openUrl(Context context, UMessage uMessage) {
    }
}
