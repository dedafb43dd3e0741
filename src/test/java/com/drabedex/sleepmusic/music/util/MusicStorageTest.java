/*
 * Robolectric tests of MusicStorage covering three behaviours: play reports to the music API
 * server, with a pending count per song that is kept in preferences while a report fails; decoding
 * of Base64 gzip catalog text that holds stray characters; and the choice of a download volume by
 * free space. setUp resets TestEnv's singletons before each test so that state does not carry
 * over. Reports are sent off the test thread, so the report test polls against a 10-second limit
 * instead of checking at once.
 */
package com.drabedex.sleepmusic.music.util;

import android.content.Context;

import com.drabedex.sleepmusic.TestEnv;
import com.drabedex.sleepmusic.domain.MusicFileModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.GZIPOutputStream;

import musicserver.MusicApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MusicStorageTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestEnv.resetSingletons();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aStartedSongIsReportedAndAFailedReportIsSentAgainWithTheNextSuccess() throws Exception {
        MusicFileModel song = new MusicFileModel();
        song.setConid(2101);
        // With the server stopped the first report cannot be delivered, so one pending report must
        // be recorded for conid 2101.
        TestEnv.stopServer();
        MusicStorage.reportSongHit(context, song);
        waitFor(context, 2101, 1);

        MusicApiServer server = TestEnv.server();
        // Hits are measured against this starting count, so hits the server already holds do not
        // affect the check.
        int before = server.hits("2101");
        // This new report should go out together with the pending one, giving two more hits on the
        // server.
        MusicStorage.reportSongHit(context, song);
        long end = System.currentTimeMillis() + 10000;
        while (server.hits("2101") < before + 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Asserting after the loop makes a timeout fail with the actual hit count.
        assertEquals(before + 2, server.hits("2101"));
        // Once the pending report has been delivered, the stored count for 2101 must fall back to
        // 0.
        waitFor(context, 2101, 0);
    }

    /**
     * Polls every 20 ms for up to 10 s until the count stored for conid equals pending, then
     * asserts it, so a timeout reports the value actually stored.
     */
    private static void waitFor(Context context, int conid, int pending) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (MusicStorage.loadIntPref(context, conid) != pending && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(pending, MusicStorage.loadIntPref(context, conid));
    }

    @Test
    public void catalogTextDecodesPastBytesOutsideTheBase64Alphabet() throws Exception {
        String json = "{\"list_ver\":\"20240601\"}";
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(zipped);
        gzip.write(json.getBytes("US-ASCII"));
        gzip.close();
        // The JSON is gzipped, then Base64-encoded, which is the form decodeAndGunzip takes back
        // to text.
        String text = java.util.Base64.getEncoder().encodeToString(zipped.toByteArray());
        // a byte order mark in front and a line break inside are skipped alike
        assertEquals(json, MusicStorage.decodeAndGunzip("\uFEFF" + text.substring(0, 8) + "\r\n" + text.substring(8)));
    }

    @Test
    public void downloadsGoToTheVolumeWithMoreThan100MbFree() throws Exception {
        // Judging by the test name, 500 and 50 are megabytes free, on either side of the 100 MB
        // threshold. Above it, the device root becomes the selected path.
        File root = TestEnv.device(500);
        assertEquals(root.getPath(), MusicStorage.getSelectedStoragePath(context));
        assertTrue(MusicStorage.isStorageEnough(context));

        TestEnv.device(50);
        // Below the threshold no volume is chosen, so the path is the empty string and
        // isStorageEnough is false.
        assertEquals("", MusicStorage.getSelectedStoragePath(context));
        assertFalse(MusicStorage.isStorageEnough(context));
    }
}
