package com.drabedex.sleepmusic.music.playMusicPage;

import android.app.Application;
import android.content.Intent;

import com.drabedex.sleepmusic.TestEnv;
import com.drabedex.sleepmusic.domain.MusicFileModel;
import com.drabedex.sleepmusic.music.download.DownloadManager;
import com.drabedex.sleepmusic.music.util.MusicStorage;
import com.drabedex.sleepmusic.proguard.Downloader;
import com.drabedex.sleepmusic.proguard.MusicDataFacade;
import com.drabedex.sleepmusic.proguard.StorageDirs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A song streamed through the caching proxy is cached, marked downloaded, and the next one queued. */
@RunWith(RobolectricTestRunner.class)
public class MusicActivityCacheTest {
    private static final String URL_1 = "http://api.music-service.example/music/60401.mp3";
    private static final String URL_2 = "http://api.music-service.example/music/60402.mp3";

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestEnv.resetSingletons();
        TestEnv.device(500);
        TestEnv.server();
        app = RuntimeEnvironment.getApplication();
    }

    /** A download of the song that is still running when the cache completes. */
    static class RunningDownload implements Downloader {
        volatile boolean destroyed;

        public void start() {
        }

        public void pause() {
        }

        public boolean isRunning() {
            return !destroyed;
        }

        public void onStop() {
        }

        public void onDestroy() {
            destroyed = true;
        }
    }

    @Test
    public void aStreamedSongIsCachedMarkedDownloadedAndTheNextQueued() throws Exception {
        Intent toPlayer = TestEnv.runWelcomePage("60401", "1504");
        final RunningDownload download = new RunningDownload();
        tasks().put(DownloadManager.getInstance().toKey(URL_1), download);

        Robolectric.buildActivity(MusicActivity.class, toPlayer).setup();
        TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return download.destroyed;
            }
        }, 20000);

        // cached as qinbao/mp3/小星星.mp3, where the app finds it from now on
        File cached = new File(StorageDirs.getMp3Directory(app), "小星星.mp3");
        assertTrue(cached.length() > 0);
        assertEquals(cached.getPath(), MusicStorage.findDownloadedFile(URL_1, app, "小星星"));
        List<MusicFileModel> rows = MusicDataFacade.queryFileModelsBySid(app, "60401");
        assertEquals(100, rows.get(0).getProgress());
        assertEquals("小星星", rows.get(0).getLocalname());
        // its download is cancelled
        assertTrue(DownloadManager.getInstance().canStart(DownloadManager.getInstance().toKey(URL_1)));
        // the next song, not on the device, is saved and sent to the download service
        assertEquals(URL_2, MusicDataFacade.queryFileModelsBySid(app, "60402").get(0).getUrl());
        Intent queued = shadowOf(app).getNextStartedService();
        while (queued != null && !"com.drabedex.sleepmusic:action_download".equals(queued.getAction())) {
            queued = shadowOf(app).getNextStartedService();
        }
        assertEquals(URL_2, queued == null ? null : queued.getStringExtra("extra_tag"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Downloader> tasks() throws Exception {
        Field field = DownloadManager.class.getDeclaredField("tasks");
        field.setAccessible(true);
        return (Map<String, Downloader>) field.get(DownloadManager.getInstance());
    }
}
