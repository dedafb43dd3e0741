package com.drabedex.sleepmusic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;

import com.drabedex.sleepmusic.music.download.DownloadManager;
import com.drabedex.sleepmusic.music.welcomePage.WelcomePageActivity;
import com.drabedex.sleepmusic.proguard.DatabaseManager;
import com.drabedex.sleepmusic.proguard.MusicDatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import musicserver.MusicApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the device facts a test sets (storage mounted, free space), the stand-in music
 * server on port 80, the app's singletons cleared so each test starts on a fresh app, and the
 * steps several tests take alike.
 */
public final class TestEnv {
    private static MusicApiServer server;

    private TestEnv() {
    }

    /** The stand-in server on 127.0.0.1:80, started once for the JVM. */
    public static MusicApiServer server() throws Exception {
        if (server == null) {
            server = MusicApiServer.start(80);
        }
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** External storage mounted with the given free megabytes; the app's singletons cleared. */
    public static File device(long freeMb) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(root, (int) (freeMb * 256), (int) (freeMb * 256), (int) (freeMb * 256));
        return root;
    }

    /** Clears static state that would otherwise outlive the test's application. */
    public static void resetSingletons() throws Exception {
        // the player's looping threads of an earlier test would reopen the database for their
        // own, dead application
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith("com.drabedex.sleepmusic.")) {
                thread.interrupt();
                thread.join(2000);
            }
        }
        setStatic(MusicDatabaseHelper.class, "instance", null);
        setStatic(DatabaseManager.class, "instance", null);
        setStatic(DownloadManager.class, "instance", null);
        // the fresh DownloadManager is set up as MyApplication.onCreate sets it up
        Method initDownloader = MyApplication.class.getDeclaredMethod("initDownloader");
        initDownloader.setAccessible(true);
        initDownloader.invoke(RuntimeEnvironment.getApplication());
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    public static void idleUntil(Callable<Boolean> done, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Runs the welcome page on the given start intent (null: as the launcher starts it) until it
     * finishes, and returns the intent it opened next.
     */
    public static Intent runWelcomePage(Intent start) throws Exception {
        final ActivityController<WelcomePageActivity> welcome =
                Robolectric.buildActivity(WelcomePageActivity.class, start).setup();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return welcome.get().isFinishing();
            }
        }, 20000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The same, on a start that hands the welcome page a song, as a push does. */
    public static Intent runWelcomePage(String sid, String catid) throws Exception {
        return runWelcomePage(new Intent(RuntimeEnvironment.getApplication(), WelcomePageActivity.class)
                .putExtra("sid", sid).putExtra("catid", catid));
    }

    /** Every song the shadowed MediaPlayer is given "lasts" this long. */
    public static void songsLast(final int durationMs) {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(durationMs, 0);
            }
        });
    }

    /** Draws frames until a drawer's slide has settled, as the display would. */
    public static void settleDrawer(Activity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last broadcast the app sent with this action. */
    public static Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no broadcast " + action);
    }
}
