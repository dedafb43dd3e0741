/*
 * Splash screen: on create it starts MusicUpdateTask with itself as the listener. The task's
 * onProgress callback decides whether to record the catalogue version, and then always opens
 * MusicActivity and closes this screen.
 */
package com.drabedex.sleepmusic.music.welcomePage;

import android.content.Intent;
import android.os.Bundle;

import com.drabedex.sleepmusic.AbsCommonActivity;
import com.drabedex.sleepmusic.R;
import com.drabedex.sleepmusic.music.playMusicPage.MusicActivity;
import com.drabedex.sleepmusic.music.util.MusicStorage;
import com.drabedex.sleepmusic.proguard.DownloadProgressListener;
import com.drabedex.sleepmusic.proguard.MusicUpdateTask;

/**
 * 启动页：更新儿歌目录，然后进入播放页
 */
public class WelcomePageActivity extends AbsCommonActivity implements DownloadProgressListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initData();
    }

    @Override
    protected void initData() {
        // The 0 goes to the task as it is; the callback's type argument is not read here.
        new MusicUpdateTask(this, this, 0).execute();
    }

    /**
     * 1: 目录已更新，9: 无需更新，5: 获取失败，7: 无网络
     */
    @Override
    public void onProgress(int type, int status) {
        // Only an updated or up-to-date catalogue writes 1 to my_update_versions; a failure or no
        // network leaves the stored value as it was.
        if (status == 1 || status == 9) {
            MusicStorage.setIntPref(this, 1, "my_update_versions");
        }
        Intent intent = new Intent(this, MusicActivity.class);
        // Passes sid and catid on from the launching intent; each is null when absent.
        intent.putExtra("sid", getIntent().getStringExtra("sid"));
        intent.putExtra("catid", getIntent().getStringExtra("catid"));
        startActivity(intent);
        // Finishing here keeps Back from the player from returning to the splash screen.
        finish();
    }
}
