package com.drabedex.sleepmusic;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.drabedex.sleepmusic.music.playMusicPage.MusicActivity;
import com.drabedex.sleepmusic.music.welcomePage.WelcomePageActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A push click leads to its song, through the welcome page until the catalog is loaded. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationPushTest {
    private Application app;
    private ActivityController<MusicActivity> player;

    @Before
    public void setUp() throws Exception {
        TestEnv.resetSingletons();
        TestEnv.device(500);
        TestEnv.server();
        app = RuntimeEnvironment.getApplication();
    }

    /** The push service hands a clicked notification to the app's handler. */
    private Intent clickPush(String sid, String catid) {
        UMessage message = new UMessage();
        message.extra.put("sid", sid);
        message.extra.put("catid", catid);
        PushAgent.getInstance(app).getNotificationClickHandler().launchApp(app, message);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aPushClickPlaysItsSongInItsCategory() throws Exception {
        // catalog not loaded yet: the welcome page loads it, then opens the player on the song
        Intent toWelcome = clickPush("60401", "1504");
        assertEquals(WelcomePageActivity.class.getName(), toWelcome.getComponent().getClassName());
        player = Robolectric.buildActivity(MusicActivity.class, TestEnv.runWelcomePage(toWelcome)).setup();
        assertEquals("经典儿歌", text(R.id.head_music_title));
        assertEquals("小星星", text(R.id.song_title_text));

        // catalog loaded: the push goes to the running player, which asks before playing
        Intent toPlayer = clickPush("60502", "1505");
        assertEquals(MusicActivity.class.getName(), toPlayer.getComponent().getClassName());
        player.newIntent(toPlayer);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("要播放《小星星》歌曲吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the 小星星 of category 1505 (sid 60502), not the one of 1504 that was playing
        assertEquals("睡前摇篮曲", text(R.id.head_music_title));
        assertEquals("http://api.music-service.example/music/60502.mp3",
                TestEnv.lastBroadcast("action.play_music_activity").getStringExtra("path"));
    }

    private String text(int id) {
        return ((TextView) player.get().findViewById(id)).getText().toString();
    }
}
