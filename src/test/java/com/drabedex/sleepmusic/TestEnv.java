package com.drabedex.sleepmusic;

import android.os.Environment;
import android.os.Looper;

import com.drabedex.sleepmusic.music.download.DownloadManager;
import com.drabedex.sleepmusic.proguard.DatabaseManager;
import com.drabedex.sleepmusic.proguard.MusicDatabaseHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import musicserver.MusicApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the device facts a test sets (storage mounted, free space), the stand-in music
 * server on port 80, and the app's singletons cleared so each test starts on a fresh app.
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
}
