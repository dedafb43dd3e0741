package com.drabedex.sleepmusic.music.welcomePage;

import android.content.Intent;

import com.drabedex.sleepmusic.TestEnv;
import com.drabedex.sleepmusic.music.playMusicPage.MusicActivity;
import com.drabedex.sleepmusic.music.util.MusicStorage;
import com.drabedex.sleepmusic.proguard.MusicDataFacade;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import musicserver.MusicApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WelcomePageActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.resetSingletons();
        TestEnv.device(500);
    }

    @Test
    public void storesTheCatalogAndOpensThePlayerWithTheGivenSong() throws Exception {
        MusicApiServer server = TestEnv.server();
        int lists = server.requests("/api/lists/1503");

        Intent next = TestEnv.runWelcomePage("60401", "1504");

        assertEquals(MusicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("60401", next.getStringExtra("sid"));
        assertEquals("1504", next.getStringExtra("catid"));
        assertEquals(lists + 1, server.requests("/api/lists/1503"));
        // catids 1503 and 1519 are dropped; five categories remain
        assertEquals(5, MusicDataFacade.listSongMenus(RuntimeEnvironment.getApplication()).size());
        assertEquals(4, MusicDataFacade.querySingCatContents(RuntimeEnvironment.getApplication(), "1504").size());
        assertEquals(1, MusicStorage.getIntPref(RuntimeEnvironment.getApplication(), "my_update_versions"));

        // a second start with the same list_ver does not fetch the lists again
        TestEnv.runWelcomePage(null);
        assertEquals(lists + 1, server.requests("/api/lists/1503"));

        // a new list_ver on the server: the next start fetches the lists once, the one after not
        server = serverWith("20240601", "20250101");
        TestEnv.runWelcomePage(null);
        TestEnv.runWelcomePage(null);
        assertEquals(1, server.requests("/api/lists/1503"));
        // the server goes back to the earlier list_ver: again once, then not
        TestEnv.stopServer();
        server = TestEnv.server();
        TestEnv.runWelcomePage(null);
        TestEnv.runWelcomePage(null);
        assertEquals(1, server.requests("/api/lists/1503"));
    }

    @Test
    public void listsThatFailToLoadAreFetchedAgainAtTheNextStart() throws Exception {
        // a star that is not a whole number: the lists fail to load and nothing is stored
        MusicApiServer server = serverWith("\"star\": \"4\"", "\"star\": \"4.5\"");
        TestEnv.runWelcomePage(null);
        assertEquals(1, server.requests("/api/lists/1503"));
        assertTrue(MusicDataFacade.listSongMenus(RuntimeEnvironment.getApplication()).isEmpty());

        // the same list_ver with good lists: the next start fetches and stores them
        TestEnv.stopServer();
        server = TestEnv.server();
        TestEnv.runWelcomePage(null);
        assertEquals(1, server.requests("/api/lists/1503"));
        assertEquals(5, MusicDataFacade.listSongMenus(RuntimeEnvironment.getApplication()).size());
    }

    /** Restarts the stand-in server on a copy of its catalog with one text replaced. */
    private static MusicApiServer serverWith(String text, String replacement) throws Exception {
        TestEnv.stopServer();
        File catalog = File.createTempFile("catalog", ".json");
        Files.write(catalog.toPath(), new String(Files.readAllBytes(Paths.get("stubs/server/catalog.json")),
                StandardCharsets.UTF_8).replace(text, replacement).getBytes(StandardCharsets.UTF_8));
        System.setProperty("musicserver.catalog", catalog.getPath());
        try {
            return TestEnv.server();
        } finally {
            System.clearProperty("musicserver.catalog");
        }
    }

    @Test
    public void withTheServerDownThePlayerStillOpens() throws Exception {
        TestEnv.stopServer();

        Intent next = TestEnv.runWelcomePage(null);

        assertEquals(MusicActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(MusicDataFacade.listSongMenus(RuntimeEnvironment.getApplication()).isEmpty());
        assertEquals(0, MusicStorage.getIntPref(RuntimeEnvironment.getApplication(), "my_update_versions"));
    }
}
