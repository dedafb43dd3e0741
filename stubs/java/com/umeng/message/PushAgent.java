// Stand-in for the Umeng push SDK (com.umeng.message), which is not on Maven Central. No push
// service and no network: register answers at once with a fixed device token, and the click
// handler is kept so that a test can hand it a UMessage as the push service would
// (getNotificationClickHandler().launchApp(context, message)).
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    public static final String DEVICE_TOKEN = "stand-in-device-token";

    private static PushAgent instance;

    private UmengNotificationClickHandler notificationClickHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void register(IUmengRegisterCallback callback) {
        callback.onSuccess(DEVICE_TOKEN);
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.notificationClickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }
}
