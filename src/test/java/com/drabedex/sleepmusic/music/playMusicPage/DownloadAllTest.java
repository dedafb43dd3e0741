/*
 * Category 1504 holds four songs, and with 500 MB free the player opens on the first of them,
 * which it streams and caches whole. The test waits for that song's row to show done, then taps
 * download all and confirms. It relays every started service intent to one DownServiceMP3 until
 * all four files exist and all four rows show done. Each file's MP3 tag comment must then contain
 * its sid, and a second tap only shows a toast.
 */
package com.drabedex.sleepmusic.music.playMusicPage;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drabedex.sleepmusic.R;
import com.drabedex.sleepmusic.TestEnv;
import com.drabedex.sleepmusic.music.download.DownServiceMP3;
import com.drabedex.sleepmusic.music.util.Mp3TagReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's "download all" queues the category's unfinished songs for DownServiceMP3;
 * they land as qinbao/mp3/<name>.mp3 and their rows show done.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadAllTest {
    /**
     * SIDS and NAMES pair by index, in the order the drawer's rows show them; both the tag check
     * and the per-row check rely on that order.
     */
    private static final String[] SIDS = {"60401", "60402", "60403", "60404"};
    private static final String[] NAMES = {"小星星", "两只老虎", "找朋友", "拔萝卜"};

    private Application app;
    private MusicActivity player;
    private ServiceController<DownServiceMP3> service;
    /**
     * Raised before each delivery, so every intent gets its own start id, from 1 upward.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        TestEnv.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        TestEnv.server();
    }

    /** Hands each DownServiceMP3 intent the app started to the one service, as Android would. */
    private void deliverServiceIntents() {
        Intent next;
        // getNextStartedService removes each intent it returns, so the loop stops once the queue
        // is empty; intents for other services are dropped.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (DownServiceMP3.class.getName().equals(next.getComponent().getClassName())) {
                service.withIntent(next).startCommand(0, ++startId);
            }
        }
    }

    private void clickDownloadAll() {
        player.findViewById(R.id.head_music_all_down).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsTheCategorysSongsAndShowsThemDone() throws Exception {
        final File dir = new File(TestEnv.device(500), "qinbao/mp3");
        TestEnv.runWelcomePage(null);
        player = Robolectric.buildActivity(MusicActivity.class,
                new Intent(app, MusicActivity.class).putExtra("catid", "1504")).setup().get();
        // Only created here; commands reach it through deliverServiceIntents.
        service = Robolectric.buildService(DownServiceMP3.class).create();

        // The drawer button slides the drawer open; the slide advances as frames are drawn.
        player.findViewById(R.id.drawer_button).performClick();
        TestEnv.settleDrawer(player);
        // the song the player opened on is streamed and cached whole: its row shows done first
        final RecyclerView rows = (RecyclerView) player.findViewById(R.id.head_music_recycler);
        TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getChildAt(0).findViewById(R.id.download_bar_done).getVisibility() == View.VISIBLE;
            }
        }, 10000);
        clickDownloadAll();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Three, not four: the opening song is already cached and is left out.
        assertEquals("将下载3首歌曲", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Downloads queue more service intents as they go, so each poll passes on whatever
                // was started since the last one.
                deliverServiceIntents();
                for (int i = 0; i < NAMES.length; i++) {
                    View row = rows.getChildAt(i);
                    // A row can still be null while the list has not laid it out.
                    if (!new File(dir, NAMES[i] + ".mp3").exists() || row == null
                            || row.findViewById(R.id.download_bar_done).getVisibility() != View.VISIBLE) {
                        return false;
                    }
                }
                return true;
            }
        }, 30000);
        for (int i = 0; i < NAMES.length; i++) {
            Mp3TagReader reader = new Mp3TagReader(new File(dir, NAMES[i] + ".mp3").getPath());
            reader.parse();
            assertTrue(reader.getComment().contains(SIDS[i]));
        }

        // With every song on disk, the tap shows a toast instead of the dialog.
        clickDownloadAll();
        assertEquals("你已经下载完所有的歌曲", ShadowToast.getTextOfLatestToast());
    }
}
