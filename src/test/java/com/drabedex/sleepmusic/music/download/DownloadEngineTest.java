/*
 * Drives DownServiceMP3 with the intents the app itself sends, then checks the request counts on
 * MusicApiServer, the finished file under qinbao/mp3, the thread records and rows kept by
 * MusicDataFacade, and the MusicFileModelEvent stream. Each test resets the singletons, subscribes
 * this instance to the default EventBus, and seeds state before starting a download. That state
 * can be thread records with a partial temp file to resume, a file already under the song's name,
 * or a blocking task on the DownloadManager's private executor so that queued downloads can be
 * paused or cancelled while they wait.
 */
package com.drabedex.sleepmusic.music.download;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drabedex.sleepmusic.R;
import com.drabedex.sleepmusic.TestEnv;
import com.drabedex.sleepmusic.domain.MusicFileModel;
import com.drabedex.sleepmusic.domain.MusicFileModelEvent;
import com.drabedex.sleepmusic.domain.ThreadInfo;
import com.drabedex.sleepmusic.music.util.Mp3TagReader;
import com.drabedex.sleepmusic.music.util.MusicStorage;
import com.drabedex.sleepmusic.proguard.MusicDataFacade;
import com.drabedex.sleepmusic.response.MusicSingCatContentsBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import musicserver.MusicApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * DownServiceMP3 intents drive DownloadManager + MultiThreadDownloader against the
 * stand-in music server; Mp3TagReader tells a local file's song by its comment.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
    private static final String HOST = "http://api.music-service.example";
    private static final String URL_1 = HOST + "/music/60401.mp3";
    private MusicApiServer server;
    private Application app;
    private File dir;
    /**
     * Every file model the engine posts, in order of arrival; the wait helpers scan the whole
     * list, not only the latest event.
     */
    private final List<MusicFileModel> events = new ArrayList<MusicFileModel>();

    @Before
    public void setUp() throws Exception {
        // Runs before any download so that the DownloadManager singleton, its records and its
        // executor start empty in each test.
        TestEnv.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        server = TestEnv.server();
        // The engine reports progress and status only through the default EventBus, so the test
        // must be registered before the first download starts.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Without this, the bus would keep the previous test's instance and its events list
        // registered.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MusicFileModelEvent event) {
        events.add(event.getFileModel());
    }

    /**
     * Saves the row first, because the service and the later listFileModels checks read the song
     * from MusicDataFacade rather than from the intent alone.
     */
    private MusicFileModel song(String url, String name, String sid) {
        MusicFileModel model = new MusicFileModel();
        model.setUrl(url);
        model.setName(name);
        model.setSid(sid);
        MusicDataFacade.saveFileModel(app, model);
        return model;
    }

    /** Sends the download intent as the app does; the service starts on the intent Android got. */
    private void download(int position, MusicFileModel model) {
        DownServiceMP3.sendDownloadIntent(app, position, model.getUrl(), model);
        // Robolectric only records startService calls, so the recorded intent is taken here and
        // handed to a service built by hand; startCommand(0, 1) passes flags 0 and start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DownServiceMP3.class, started).create().startCommand(0, 1);
    }

    private void waitForDone() throws Exception {
        // Status 6 is what this test class treats as a finished download.
        waitForStatus(6);
    }

    private void waitForStatus(final int status) throws Exception {
        TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matches if any event so far reached the status, so an earlier event with the
                // status also ends the wait.
                for (MusicFileModel m : events) {
                    if (m.getStatus() == status) {
                        return true;
                    }
                }
                return false;
            }
        }, 20000);
    }

    /**
     * Reads the whole body from the server; each call counts as one request there, so tests call
     * it before taking their request baseline or after checking the count.
     */
    private static byte[] fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void resumesRangedDownloadFromThreadRecords() throws Exception {
        dir = new File(TestEnv.device(500), "qinbao/mp3");
        MusicFileModel model = song(URL_1, "小星星", "60401");
        // The key under which thread records are stored and queried, and which canStart checks.
        String tag = DownloadManager.getInstance().toKey(URL_1);
        byte[] bytes = fetch(URL_1);
        // A download stopped earlier: part one of three 1000 bytes in, in the temp file.
        dir.mkdirs();
        // The temp file name the engine resumes from: the URL's MD5 hex plus ".mp3.download".
        File temp = new File(dir, MusicStorage.md5Hex(URL_1) + ".mp3.download");
        RandomAccessFile file = new RandomAccessFile(temp, "rw");
        file.write(bytes, 0, 1000);
        file.close();
        // Splits the length into three parts. For a 9000-byte body: block 3000, parts 0-2999,
        // 3000-5999 and 6000-9000, with part one already 1000 bytes done.
        long block = bytes.length / 3;
        for (int i = 0; i < 3; i++) {
            long start = block * i;
            MusicDataFacade.saveThreadInfo(app, new ThreadInfo(i, tag, URL_1, start,
                    i == 2 ? bytes.length : start + block - 1, i == 0 ? 1000 : 0));
        }
        // Taken after fetch above, so only the download's own requests are counted.
        int before = server.requests("/music/60401.mp3");

        download(3, model);
        waitForDone();

        // One request for the length and range support, then one ranged request per part.
        assertEquals(4, server.requests("/music/60401.mp3") - before);
        // The resumed bytes plus the ranged parts must rebuild the body exactly, under the song's
        // name rather than the temp name.
        assertArrayEquals(bytes, Files.readAllBytes(new File(dir, "小星星.mp3").toPath()));
        assertFalse(temp.exists());
        assertTrue(MusicDataFacade.queryThreads(app, tag).isEmpty());
        // The first row by _id is the only song saved in this test.
        assertEquals(100, MusicDataFacade.listFileModels(app, "", "_id").get(0).getProgress());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the download position plus 1000, so position 3 gives 1003.
        assertNotNull(shadowOf(manager).getNotification(3 + 1000));
    }

    @Test
    public void freshDownloadIsSplitByThreadCount() throws Exception {
        dir = new File(TestEnv.device(500), "qinbao/mp3");
        int before = server.requests("/music/60401.mp3");
        download(0, song(URL_1, "小星星", "60401"));
        waitForDone();
        // One request for the length, then one ranged request per download thread (the app has one).
        assertEquals(2, server.requests("/music/60401.mp3") - before);
        // The fetch here runs after the count was checked, so its extra request does not affect
        // the assertion.
        assertArrayEquals(fetch(URL_1), Files.readAllBytes(new File(dir, "小星星.mp3").toPath()));
    }

    @Test
    public void unreadableLocalFileIsReportedDoneWithoutADownload() throws Exception {
        dir = new File(TestEnv.device(500), "qinbao/mp3");
        // the song is in the catalog, and a file under its name has no readable tag
        MusicSingCatContentsBean row = new MusicSingCatContentsBean();
        row.setTitle("小星星");
        row.setPlayurl(URL_1);
        row.setSid("60401");
        MusicDataFacade.saveSingCatContents(app, Collections.singletonList(row));
        // 4096 zero bytes carry no ID3 tag, so the tag reader throws and the file is taken as this
        // song's own.
        save(new byte[4096], "小星星.mp3");
        int before = server.requests("/music/60401.mp3");
        download(0, song(URL_1, "小星星", "60401"));
        // Gives the service time to reach the server if it were going to; the count must stay
        // unchanged.
        Thread.sleep(300);
        assertEquals(before, server.requests("/music/60401.mp3"));
        assertEquals(100, MusicDataFacade.listFileModels(app, "", "_id").get(0).getProgress());
    }

    @Test
    public void aPartFailingWhileTheOthersWaitEndsTheDownloadFailed() throws Exception {
        dir = new File(TestEnv.device(500), "qinbao/mp3");
        // Same key the thread records are saved under, polled below through canStart.
        final String tag = DownloadManager.getInstance().toKey(URL_1);
        // Records of an earlier run: part one's address is gone from the server. It fails first,
        // while parts two and three wait behind the one download thread.
        long length = fetch(URL_1).length;
        long block = length / 3;
        for (int i = 0; i < 3; i++) {
            // Part one points at an address the server does not serve, so its request fails before
            // the other parts run.
            MusicDataFacade.saveThreadInfo(app, new ThreadInfo(i, tag, i == 0 ? HOST + "/music/gone.mp3" : URL_1,
                    block * i, i == 2 ? length : block * i + block - 1, 0));
        }
        download(0, song(URL_1, "小星星", "60401"));
        // Status 5 is what this test treats as the failed end of the download.
        waitForStatus(5);
        // the download left the manager, so the song can start again
        TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    // canStart throws IllegalStateException while the key is still held by the
                    // manager; treating that as false keeps the poll going until the entry is
                    // gone.
                    return DownloadManager.getInstance().canStart(tag);
                } catch (IllegalStateException stillMapped) {
                    return false;
                }
            }
        }, 5000);
    }

    @Test
    public void lowStorageShowsToastAndStartsNothing() throws Exception {
        // Sets up the device with less room than the 500 the other tests use, which the service's
        // storage check rejects.
        TestEnv.device(50);
        int before = server.requests("/music/60401.mp3");
        download(0, song(URL_1, "小星星", "60401"));
        // The toast is posted to the main looper, so it only appears after idling it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.stroageError), ShadowToast.getTextOfLatestToast());
        // Waits a short time so that a download started in the background would have shown up in
        // the request count.
        Thread.sleep(300);
        assertEquals(before, server.requests("/music/60401.mp3"));
    }

    @Test
    public void tagCommentTellsWhoseFileItIs() throws Exception {
        dir = new File(TestEnv.device(500), "qinbao/mp3");
        // Reads the tag of the real 60401 body saved to disk.
        Mp3TagReader reader = new Mp3TagReader(save(fetch(URL_1), "check.mp3").getPath());
        reader.parse();
        // The song's sid is found in the ID3 comment, and another song's sid is not.
        assertTrue(reader.getComment().contains("60401"));
        assertFalse(reader.getComment().contains("60402"));
        // A file without an ID3 tag makes parse() throw; its callers take it as this song's.
        try {
            // A tagless file makes parse throw; fail() is reached only if it does not.
            new Mp3TagReader(save(new byte[4096], "plain.mp3").getPath()).parse();
            fail();
        } catch (Exception expected) {
        }

        // Another song's file under this song's name stays; the download takes "<name>-<sid>".
        byte[] other = fetch(HOST + "/music/60402.mp3");
        // A file from song 60402 saved under 60401's name has a readable tag with the wrong sid.
        save(other, "小星星.mp3");
        download(0, song(URL_1, "小星星", "60401"));
        waitForDone();
        assertArrayEquals(other, Files.readAllBytes(new File(dir, "小星星.mp3").toPath()));
        // The new download goes to "<name>-<sid>.mp3" so the other song's file stays untouched.
        assertArrayEquals(fetch(URL_1), Files.readAllBytes(new File(dir, "小星星-60401.mp3").toPath()));
    }

    @Test
    public void cancelIntentDropsPartialDownload() throws Exception {
        dir = new File(TestEnv.device(500), "qinbao/mp3");
        String tag = DownloadManager.getInstance().toKey(URL_1);
        // A download stopped earlier, 1000 bytes in. It connects, then its parts wait behind the
        // one busy download thread when it is cancelled.
        File temp = save(new byte[1000], MusicStorage.md5Hex(URL_1) + ".mp3.download");
        // One thread record over bytes 0-4999 with 1000 done, matching the 1000-byte temp file.
        MusicDataFacade.saveThreadInfo(app, new ThreadInfo(0, tag, URL_1, 0, 4999, 1000));
        // The manager's executor is private, so reflection is the only way to queue a blocking
        // task on it.
        Field field = DownloadManager.class.getDeclaredField("executor");
        field.setAccessible(true);
        ExecutorService thread = (ExecutorService) field.get(DownloadManager.getInstance());
        download(0, song(URL_1, "小星星", "60401"));
        // running tells the test the blocker holds the download thread; busy keeps it holding
        // until the cancel has been sent.
        final CountDownLatch running = new CountDownLatch(1);
        final CountDownLatch busy = new CountDownLatch(1);
        // Queued after the download's connect step, so once it runs, the parts that connect step
        // queues wait behind it.
        thread.execute(new Runnable() {
            @Override
            public void run() {
                running.countDown();
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // Ensures the download thread is occupied before the cancel intent arrives.
        running.await();

        // The cancel action names the download by its URL in extra_tag.
        app.startService(new Intent(app, DownServiceMP3.class)
                .setAction("com.drabedex.sleepmusic:action_cancel").putExtra("extra_tag", URL_1));
        Intent started = shadowOf(app).getNextStartedService();
        // A fresh service instance with start id 2, built from the recorded intent as in
        // download().
        Robolectric.buildService(DownServiceMP3.class, started).create().startCommand(0, 2);
        // Releases the blocker so the queued parts can run and see the cancel.
        busy.countDown();
        // An empty task queued last; waiting on its future means the tasks queued before it on the
        // download thread are done.
        thread.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        // Runs whatever the download thread posted to the main looper before checking the files.
        shadowOf(Looper.getMainLooper()).idle();

        // Cancelling removes the temp file and the thread records, and leaves no finished file.
        assertFalse(temp.exists());
        assertTrue(MusicDataFacade.queryThreads(app, tag).isEmpty());
        assertFalse(new File(dir, "小星星.mp3").exists());
    }

    @Test
    public void pauseAllStopsEveryWaitingDownload() throws Exception {
        dir = new File(TestEnv.device(500), "qinbao/mp3");
        // The private executor again; the blocker occupies it before either download is queued.
        Field field = DownloadManager.class.getDeclaredField("executor");
        field.setAccessible(true);
        ExecutorService thread = (ExecutorService) field.get(DownloadManager.getInstance());
        final CountDownLatch busy = new CountDownLatch(1);
        thread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // two downloads wait to connect behind the one busy download thread
        download(0, song(URL_1, "小星星", "60401"));
        // Both downloads now wait to connect behind the blocker.
        download(1, song(HOST + "/music/60402.mp3", "两只老虎", "60402"));
        // pause_all carries no tag; it applies to every download the manager holds.
        app.startService(new Intent(app, DownServiceMP3.class)
                .setAction("com.drabedex.sleepmusic:action_pause_all"));
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DownServiceMP3.class, started).create().startCommand(0, 3);
        // Releasing the blocker lets the waiting downloads run and find themselves paused.
        busy.countDown();
        shadowOf(Looper.getMainLooper()).idle();
        // Counts status-4 events, which this test treats as paused; exactly one per song is
        // expected.
        int paused = 0;
        for (MusicFileModel m : events) {
            paused += m.getStatus() == 4 ? 1 : 0;
        }
        assertEquals(2, paused);
    }

    private File save(byte[] bytes, String name) throws Exception {
        // Creates qinbao/mp3 if missing, since setting dir does not create it.
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }
}
