/*
 * Application subclass that sets up the app's process-wide services at startup and handles taps on
 * push notifications. onCreate registers for push, stores the static instance, configures the
 * downloader and the feedback API, then installs a click handler that reads "sid" and "catid" from
 * the message extras. The handler opens either the welcome page or the music player, depending on
 * a stored preference. A local caching proxy is created lazily by getProxy and reused after that.
 * exitApp runs a fixed shutdown sequence that ends in process exit.
 */
package com.drabedex.sleepmusic;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.drabedex.android.videocache.HttpProxyCacheServer;
import com.drabedex.sleepmusic.download.DownloadConfig;
import com.drabedex.sleepmusic.music.download.DownloadManager;
import com.drabedex.sleepmusic.music.playMusicPage.MusicActivity;
import com.drabedex.sleepmusic.music.util.MusicStorage;
import com.drabedex.sleepmusic.music.welcomePage.WelcomePageActivity;
import com.drabedex.sleepmusic.proguard.StorageDirs;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

public class MyApplication extends Application {
    private static final String TAG = MyApplication.class.getName();
    /**
     * Null until the first getProxy call creates it; later calls return the same server.
     */
    private HttpProxyCacheServer proxyCache;
    /**
     * Assigned in onCreate, so getInstance returns null if it is called before the application has
     * been created.
     */
    private static MyApplication instance;
    /**
     * Set true at the start of exitApp, before the process is killed, so other code can see that
     * shutdown is under way.
     */
    public boolean exiting = false;

    public static HttpProxyCacheServer getProxy(Context context) {
        // The cast assumes the application context is this class; under any other Application
        // class it throws ClassCastException.
        MyApplication app = (MyApplication) context.getApplicationContext();
        return app.proxyCache == null ? (app.proxyCache = app.createProxy()) : app.proxyCache;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    private HttpProxyCacheServer createProxy() {
        // Cached audio is stored in the mp3 directory that StorageDirs resolves for this context.
        return new HttpProxyCacheServer(this, StorageDirs.getMp3Directory(this));
    }

    private void initDownloader() {
        DownloadConfig config = new DownloadConfig();
        // A single download thread, so downloads run one after another, with each retried up to
        // three times.
        config.setThreadCount(1);
        config.setRetryCount(3);

        DownloadManager.getInstance().init(getApplicationContext(), config);
    }

    /**
     * Order matters because System.exit(0) ends the process: the preference reset, the cleanup and
     * the analytics notification must all come before it, and nothing after it runs.
     */
    public void exitApp() {
        exiting = true;
        MusicStorage.setIntPref(MyApplication.this, 0, "isShow");
        AppCleaner.cleanUp();
        MobclickAgent.onKillProcess(this);
        System.exit(0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On success the device token is only logged; a failure is ignored.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                Log.e("deviceToken",deviceToken);
            }

            @Override
            public void onFailure(String errCode, String errDesc) {

            }
        });

        instance = this;
        initDownloader();
        FeedbackAPI.init(this, "YOUR_FEEDBACK_APP_KEY");

        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void launchApp(final Context context, final UMessage uMessage) {
                // Posting to the main looper makes the activity launch run on the UI thread,
                // whatever thread calls launchApp.
                new Handler(MyApplication.this.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Both default to empty strings, so a message without these extras still
                        // launches an activity with empty values.
                        String sid = "";
                        String catid = "";
                        //这里可以写你的做自己的处理
                        for (Map.Entry<String, String> entry : uMessage.extra.entrySet()) {
                            String key = entry.getKey();
                            String value = entry.getValue();

                            if (key.equals("sid")) {
                                sid = value;
                            }
                            if (key.equals("catid")) {
                                catid = value;
                            }

                        }

                        // A stored value of 0 routes to the welcome page; any other value goes
                        // straight to the music player. Both intents carry the same two extras.
                        if (MusicStorage.getIntPref(context, "my_update_versions") == 0) {
                            Intent intent = new Intent(context, WelcomePageActivity.class);
                            // NEW_TASK is needed because the given context may not be an Activity,
                            // and Android requires this flag to start an activity from such a
                            // context.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("sid", sid);
                            intent.putExtra("catid", catid);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, MusicActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("sid", sid);
                            intent.putExtra("catid", catid);
                            context.startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void openUrl(Context context, UMessage uMessage) {
                //这里可以写您自己的处理
                super.openUrl(context, uMessage);
            }


        });

    }
}
