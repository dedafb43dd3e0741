package com.drabedex.sleepmusic.music.playMusicPage;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.sleepmusic.R;
import com.drabedex.sleepmusic.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player screen with its playback service, on the catalog the welcome page loads from the
 * stand-in server. Each song "lasts" 30 s of the looper clock.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {

    private static final int SONG_MS = 30000;

    private Application app;
    private ActivityController<MusicActivity> controller;
    private MusicActivity activity;
    private ServiceController<MusicServiceMP3> service;

    @Before
    public void setUp() throws Exception {
        TestEnv.resetSingletons();
        TestEnv.device(500);
        TestEnv.server();
        app = RuntimeEnvironment.getApplication();
        TestEnv.songsLast(SONG_MS);
    }

    @After
    public void tearDown() {
        // as Android ends them, so the service's progress timer stops
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void aCoverTapPlaysTheFirstSongOfItsCategory() throws Exception {
        openPlayer(TestEnv.runWelcomePage(null));
        // local songs + 1504..1508: two pages of three covers, the first page's dot lit
        ViewPager pager = (ViewPager) activity.findViewById(R.id.song_viewPage);
        assertEquals(2, pager.getAdapter().getCount());
        assertDots(0);

        pager.setCurrentItem(1);
        idle();
        assertDots(1);

        // the second cover of page two is 1507 动物儿歌
        MusicListAdapter shown = activity.adapter;
        View page2 = activity.pageFragments.get(1).getView();
        page2.findViewById(R.id.img_cover2).performClick();
        waitFor(playing("60701"));
        // the loading thread left the list the drawer showed alone; the new list came in a new adapter
        assertEquals(4, shown.getItemCount());
        assertEquals("60401", shown.getItem(0).getSid());
        assertEquals("小兔子乖乖", title());
        assertEquals("动物儿歌", text(R.id.head_music_title));
        assertEquals(View.VISIBLE, page2.findViewById(R.id.indicator2).getVisibility());
        View page1 = activity.pageFragments.get(0).getView();
        assertEquals(View.GONE, page1.findViewById(R.id.indicator2).getVisibility());

        // a page built without its category list shows the first cover; a tap on it changes nothing
        SongPageFragment bare = new SongPageFragment();
        bare.setArguments(new Bundle());
        activity.getSupportFragmentManager().beginTransaction().add(bare, "bare").commitNow();
        bare.getView().findViewById(R.id.img_cover1).performClick();
        idle();
        assertTrue(playing("60701").call());
    }

    @Test
    public void playsPausesGoesOnAndResumesWhereItLeftOff() throws Exception {
        // 小星星 of 1505, handed to the welcome page as a push would
        openPlayer(TestEnv.runWelcomePage("60502", "1505"));
        assertTrue(playing("60502").call());
        assertEquals(R.drawable.disc, imageRes(R.id.song_disc_layout));

        activity.findViewById(R.id.media_play_button).performClick();
        waitFor(paused());
        assertEquals(R.drawable.disc_nor, imageRes(R.id.song_disc_layout));
        activity.findViewById(R.id.media_play_button).performClick();
        waitFor(playing("60502"));
        assertEquals(R.drawable.disc, imageRes(R.id.song_disc_layout));

        // the song ends: the next one of 1505 plays
        finishSong();
        waitFor(playing("60503"));
        assertEquals("小白船", title());

        // 20 s into it the screen is closed and the service stopped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(R.id.play_time).equals("00:20/");
            }
        });
        controller.pause().stop().destroy();
        service.destroy();

        // the next start (no push) comes back to 1505, 小白船, at 20 s
        openPlayer(TestEnv.runWelcomePage(null));
        assertEquals("小白船", title());
        assertEquals("睡前摇篮曲", text(R.id.head_music_title));
        assertTrue(player().getCurrentPosition() >= 20000);
        assertTrue(player().getCurrentPosition() < 21000);
    }

    @Test
    public void aDrawerRowTapPlaysThatSong() throws Exception {
        openPlayer(TestEnv.runWelcomePage(null));
        activity.findViewById(R.id.drawer_button).performClick();
        TestEnv.settleDrawer(activity);
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.LEFT));

        // row 3 of 1504 经典儿歌 is 找朋友
        activity.songRecycler.getChildAt(2).performClick();
        waitFor(playing("60403"));
        assertEquals("找朋友", title());
        TestEnv.settleDrawer(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void theSleepTimerCountsDownAndPausesAtZero() throws Exception {
        openPlayer(TestEnv.runWelcomePage(null));
        activity.findViewById(R.id.popup_button).performClick();
        activity.menuPopup.getContentView().findViewById(R.id.music_menu_display).performClick();
        assertTrue(activity.themePopup.isShowing());

        activity.themePopup.getContentView().findViewById(R.id.theme_play_icon).performClick();
        assertEquals("15分钟后，停止播放音乐", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.themePopup.isShowing());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(R.id.countdown_seconds).equals("59");
            }
        });
        assertEquals("倒计时 14:", text(R.id.countdown_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.countdown_title).getVisibility());

        // the countdown ticks on a java.util.Timer (wall clock): leave it one second to go
        activity.countdownMinutes = 0;
        activity.countdownSeconds = 1;
        waitFor(paused());
        assertEquals(View.GONE, activity.findViewById(R.id.countdown_title).getVisibility());
        assertEquals(R.drawable.disc_nor, imageRes(R.id.song_disc_layout));
    }

    @Test
    public void theLoopItemSwitchesBetweenListAndSingleSongLoop() throws Exception {
        // 拔萝卜, the last song of 1504
        openPlayer(TestEnv.runWelcomePage("60404", "1504"));
        activity.findViewById(R.id.popup_button).performClick();
        View menu = activity.menuPopup.getContentView();
        View loopItem = menu.findViewById(R.id.music_menu_sort);

        loopItem.performClick();
        assertEquals("单曲循环", ((TextView) menu.findViewById(R.id.ordericon3)).getText().toString());
        assertEquals(R.drawable.ic_action_repeat_once, res((ImageView) menu.findViewById(R.id.ordericon1)));
        assertEquals(R.drawable.ic_action_repeat_once_hover_1, imageRes(R.id.song_button));
        assertEquals("已切换到单曲循环", ShadowToast.getTextOfLatestToast());
        // single-song loop: at its end the same song starts again, the category's last one too
        finishSong();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player().isPlaying() && player().getCurrentPosition() < 1000;
            }
        });
        assertEquals("拔萝卜", title());

        loopItem.performClick();
        assertEquals("列表循环", ((TextView) menu.findViewById(R.id.ordericon3)).getText().toString());
        assertEquals(R.drawable.ic_action_repeat, res((ImageView) menu.findViewById(R.id.ordericon1)));
        assertEquals(R.drawable.ic_action_repeat_hover_1, imageRes(R.id.song_button));
        assertEquals("已切换到列表循环", ShadowToast.getTextOfLatestToast());
        // list loop: after the last song the first
        finishSong();
        waitFor(playing("60401"));
    }

    @Test
    public void notificationNextHeadsetUnplugAndHeadsetButtonActOnThePlayer() throws Exception {
        openPlayer(TestEnv.runWelcomePage(null));

        app.sendBroadcast(new Intent("action.next_song_notification"));
        waitFor(playing("60402"));
        assertEquals("两只老虎", title());

        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        waitFor(paused());
        assertEquals(R.drawable.disc_nor, imageRes(R.id.song_disc_layout));

        // the headset button (MediaButtonReceiver -> service) resumes, and the screen follows
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player().isPlaying() && activity.playing;
            }
        });
        assertEquals(R.drawable.disc, imageRes(R.id.song_disc_layout));

        // "next" twice in quick succession, the first of the two songs slow to open (a stream can
        // be): the second one plays
        final DataSource slow = DataSource.toDataSource("http://api.music-service.example/music/60403.mp3");
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                try {
                    Thread.sleep(source.equals(slow) ? 500 : 0);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return new ShadowMediaPlayer.MediaInfo(SONG_MS, 0);
            }
        });
        app.sendBroadcast(new Intent("action.next_song_notification"));
        app.sendBroadcast(new Intent("action.next_song_notification"));
        waitFor(playing("60404"));
        // and still does once the slow one has opened
        Thread.sleep(1000);
        assertTrue(playing("60404").call());
        assertEquals("拔萝卜", title());
    }

    @Test
    public void theFirstBackPressOnlyWarns() throws Exception {
        openPlayer(TestEnv.runWelcomePage(null));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(player().isPlaying());
    }

    /** Opens the player, then starts the service it asks for, as Android would. */
    private void openPlayer(Intent start) throws Exception {
        controller = Robolectric.buildActivity(MusicActivity.class, start).setup();
        activity = controller.get();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(MusicServiceMP3.class.getName()));
        service = Robolectric.buildService(MusicServiceMP3.class, started).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player().isPlaying();
            }
        });
    }

    /** Lets the looper clock run past the end of the current song. */
    private void finishSong() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SONG_MS - player().getCurrentPosition() + 10));
    }

    private Callable<Boolean> playing(final String sid) {
        final DataSource song = DataSource.toDataSource("http://api.music-service.example/music/" + sid + ".mp3");
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player().isPlaying() && song.equals(shadowOf(player()).getDataSource());
            }
        };
    }

    private Callable<Boolean> paused() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !player().isPlaying() && !activity.playing;
            }
        };
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        TestEnv.idleUntil(condition, 10000);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MediaPlayer player() {
        return service.get().mediaPlayer;
    }

    private void assertDots(int lit) {
        for (int i = 0; i < activity.pageDots.size(); i++) {
            assertEquals(i == lit ? R.drawable.point_select : R.drawable.point_select_nor, res(activity.pageDots.get(i)));
        }
        assertEquals(2, activity.pageDots.size());
    }

    private String title() {
        return text(R.id.song_title_text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int imageRes(int id) {
        return res((ImageView) activity.findViewById(id));
    }

    private static int res(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
