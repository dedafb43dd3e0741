/*
 * Tests MusicDownloadManagerActivity under Robolectric against rows saved through MusicDataFacade
 * and files written where MusicStorage looks for them. The downloaded page is checked for listing,
 * for playing a tapped song in MusicActivity and for deleting the selected songs. The downloading
 * page is checked for dropping finished rows when MusicFileModelEvents arrive, and for deleting
 * unfinished downloads with their temp files. Deletion runs on AsyncTask's serial executor, so the
 * tests first wait for that executor to drain, check that list and adapter still agree, and only
 * then idle the main looper. Other tests cover tapping edit before the pages exist, and durations
 * read from a fake MediaStore provider.
 */
package com.drabedex.sleepmusic.music.downloadManagerPage;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.sleepmusic.R;
import com.drabedex.sleepmusic.TestEnv;
import com.drabedex.sleepmusic.domain.MusicFileModel;
import com.drabedex.sleepmusic.domain.MusicFileModelEvent;
import com.drabedex.sleepmusic.music.playMusicPage.MusicActivity;
import com.drabedex.sleepmusic.music.util.MusicStorage;
import com.drabedex.sleepmusic.proguard.MusicDataFacade;
import com.drabedex.sleepmusic.proguard.StorageDirs;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The download manager lists the downloaded songs, plays from them and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class MusicDownloadManagerActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Singletons, device storage and the music server are set up fresh before every test, in
        // this order.
        TestEnv.resetSingletons();
        TestEnv.device(500);
        TestEnv.server();
        app = RuntimeEnvironment.getApplication();
    }

    /** A finished download: its row (progress 100) and its file where the app looks for it. */
    private File downloaded(String sid, String name, int conid) throws Exception {
        // A finished row: progress 100 and a local name matching the file written below.
        MusicFileModel model = new MusicFileModel();
        model.setUrl("http://api.music-service.example/music/" + sid + ".mp3");
        model.setSid(sid);
        model.setName(name);
        model.setLocalname(name);
        model.setConid(conid);
        model.setProgress(100);
        MusicDataFacade.saveFileModel(app, model);
        // Writes 1024 zero bytes at the MP3 directory under "<name>.mp3".
        File file = new File(StorageDirs.getMp3Directory(app), name + ".mp3");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[1024]);
        out.close();
        // Fails at setup if MusicStorage would not find the file under this URL and name, so later
        // failures are not about file placement.
        assertEquals(file.getPath(), MusicStorage.findDownloadedFile(model.getUrl(), app, name));
        return file;
    }

    @Test
    public void listsPlaysAndDeletesTheDownloadedSongs() throws Exception {
        // the player starts on a downloaded song, so it streams (and caches) nothing
        Intent toPlayer = TestEnv.runWelcomePage("60402", "1504");
        File tiger = downloaded("60402", "两只老虎", 2102);
        File poem = downloaded("60601", "静夜思", 2109);
        ActivityController<MusicActivity> player = Robolectric.buildActivity(MusicActivity.class, toPlayer).setup();

        // the player's menu opens the download manager
        player.get().findViewById(R.id.popup_button).performClick();
        // The popup window holds the menu; its download-manager item starts the activity, whose
        // intent is taken to build it.
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.music_menu_download_manager).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MusicDownloadManagerActivity.class.getName(), open.getComponent().getClassName());
        final MusicDownloadManagerActivity manager =
                Robolectric.buildActivity(MusicDownloadManagerActivity.class, open).setup().get();
        // Lets the pages load their rows before the list is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        // the downloaded page lists both songs
        final DownloadedAdapter adapter = manager.downloadedFragment.getAdapter();
        ListView list = manager.downloadedFragment.listView;
        assertEquals(2, list.getChildCount());
        assertEquals(new HashSet<String>(Arrays.asList("两只老虎", "静夜思")),
                new HashSet<String>(Arrays.asList(rowName(list, 0), rowName(list, 1))));

        // a tap plays the downloaded list in the player from the tapped song, from its file
        String tapped = rowName(list, 1);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MusicActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The player's head list shows the 本地儿歌 title when playing from downloads.
        assertEquals("本地儿歌", ((TextView) player.get().findViewById(R.id.head_music_title)).getText().toString());
        assertEquals(tapped, ((TextView) player.get().findViewById(R.id.song_title_text)).getText().toString());
        assertEquals(tapped.equals("静夜思") ? poem.getPath() : tiger.getPath(),
                TestEnv.lastBroadcast("action.play_music_activity").getStringExtra("path"));

        // edit mode, nothing selected: delete only says so
        tap(manager.findViewById(R.id.top_bar_edit_button));
        // With nothing selected, delete only shows the 请选择数据 toast and opens no dialog.
        tap(manager.findViewById(R.id.ll_download_manager_delete));
        assertEquals("请选择数据", ShadowToast.getTextOfLatestToast());

        // select all, delete, confirm: rows and files are gone
        tap(manager.findViewById(R.id.ll_download_manager_select_all));
        tap(manager.findViewById(R.id.ll_download_manager_delete));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm button lives in the dialog's custom layout, so it is found through the
        // dialog window.
        confirm.getWindow().findViewById(R.id.dialog_button_delete_sure).performClick();
        // while the deletion runs in the background, the list's rows change only on the UI thread
        rowCountAgreesWhenTheDeletionIsDone(list);
        // After the UI thread hears of the deletion, the adapter must end up empty.
        TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getCount() == 0;
            }
        }, 10000);
        // Both downloaded rows are gone from the database, and their files from the disk.
        assertTrue(MusicDataFacade.listFileModels(app, "  progress = 100 ", " updateTime desc ").isEmpty());
        assertFalse(tiger.exists());
        assertFalse(poem.exists());
        // the player's 本地儿歌 list, reloaded on the manager's word, is empty too
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) player.get().findViewById(R.id.head_music_recycler)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, player.get().findViewById(R.id.head_music_empty).getVisibility());
    }

    @Test
    public void aSongThatFinishesOffScreenLeavesTheDownloadingList() throws Exception {
        // Twenty rows at progress 50, enough that the list cannot show them all.
        for (int i = 0; i < 20; i++) {
            MusicFileModel model = new MusicFileModel();
            model.setUrl("http://api.music-service.example/music/" + (70000 + i) + ".mp3");
            model.setName("歌" + i);
            model.setProgress(50);
            MusicDataFacade.saveFileModel(app, model);
        }
        MusicDownloadManagerActivity manager = Robolectric.buildActivity(MusicDownloadManagerActivity.class).setup().get();
        tap(manager.findViewById(R.id.layout_download_manager_ed));
        MusicFragmentPageDownloading page = manager.downloadingFragment;
        assertEquals(20, page.getAdapter().getCount());
        int last = page.listView.getLastVisiblePosition();
        // The last visible row is below 19, so the 20th song has no view on screen.
        assertTrue(last >= 0 && last < 19);

        // the download engine's word that the 20th song, off screen, is done
        MusicFileModel done = new MusicFileModel();
        // The event matches its row by URL only; status 6 and progress 100 mark it done.
        done.setUrl(page.getAdapter().items.get(19).getUrl());
        done.setStatus(6);
        done.setProgress(100);
        MusicFileModelEvent event = new MusicFileModelEvent();
        event.setFileModel(done);
        // Tag "2" and the ACTION_DOWNLOAD_BROAD_CAST message are what the downloading page acts
        // on.
        event.setTag("2");
        event.setMsg("ACTION_DOWNLOAD_BROAD_CAST");
        EventBus.getDefault().post(event);
        // The row is removed from the adapter even though it was never drawn.
        assertEquals(19, page.getAdapter().getCount());
    }

    @Test
    public void aFinishedRowLeavesTheListAndTheSelectedDownloadsAreDeleted() throws Exception {
        File[] temps = new File[3];
        for (int i = 0; i < 3; i++) {
            MusicFileModel model = new MusicFileModel();
            model.setUrl("http://api.music-service.example/music/" + (80000 + i) + ".mp3");
            model.setName("歌" + i);
            model.setConid(80000 + i);
            model.setProgress(50);
            MusicDataFacade.saveFileModel(app, model);
            // Each unfinished download gets an empty temp file named from its URL's MD5 hex.
            temps[i] = new File(StorageDirs.getMp3Directory(app), MusicStorage.md5Hex(model.getUrl()) + ".mp3.download");
            temps[i].getParentFile().mkdirs();
            assertTrue(temps[i].createNewFile());
        }
        MusicDownloadManagerActivity manager = Robolectric.buildActivity(MusicDownloadManagerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final DownloadingAdapter adapter = manager.downloadingFragment.getAdapter();
        ListView list = manager.downloadingFragment.listView;

        // the first song reaches 100 %; the next redraw (edit mode) leaves the other two, in order
        MusicFileModel done = new MusicFileModel();
        done.setUrl(adapter.items.get(0).getUrl());
        // Progress 100 here marks the row finished even with status 3.
        done.setStatus(3);
        done.setProgress(100);
        MusicFileModelEvent event = new MusicFileModelEvent();
        event.setFileModel(done);
        event.setTag("2");
        event.setMsg("ACTION_DOWNLOAD_BROAD_CAST");
        EventBus.getDefault().post(event);
        tap(manager.findViewById(R.id.top_bar_edit_button));
        // The redraw in edit mode shows the two remaining rows in their original order.
        assertEquals(2, list.getChildCount());
        assertEquals("歌1", rowName(list, 0));
        assertEquals("歌2", rowName(list, 1));

        // select all, delete, confirm: records and temp files go, the rows leave on the UI thread
        tap(manager.findViewById(R.id.ll_download_manager_select_all));
        tap(manager.findViewById(R.id.ll_download_manager_delete));
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_button_delete_sure).performClick();
        rowCountAgreesWhenTheDeletionIsDone(list);
        TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getCount() == 0;
            }
        }, 10000);
        // The finished row was only dropped from the list, so its database row and its temp file
        // stay; only the two listed downloads are deleted.
        assertEquals(1, MusicDataFacade.listFileModels(app, "  progress < 100 ", " updateTime asc ").size());
        assertTrue(temps[0].exists());
        assertFalse(temps[1].exists());
        assertFalse(temps[2].exists());
    }

    @Test
    public void editTappedBeforeThePagesAreBuilt() {
        // Created, started and resumed but not yet visible, so the downloaded page has no adapter
        // yet.
        ActivityController<MusicDownloadManagerActivity> controller =
                Robolectric.buildActivity(MusicDownloadManagerActivity.class).create().start().resume();
        assertNull(controller.get().downloadedFragment.getAdapter());
        // The click must not fail on the missing adapter; the edit bar is shown once the activity
        // becomes visible and idles.
        controller.get().findViewById(R.id.top_bar_edit_button).performClick();
        controller.visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.layout_download_manager_edit_bar).getVisibility());
    }

    @Test
    public void durationsComeFromTheMediaStoreByNameOrLocalName() throws Exception {
        final List<Cursor> cursors = new CopyOnWriteArrayList<Cursor>();
        // A fake MediaStore provider answers each duration query and keeps its cursors so the test
        // can check they get closed.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media.DURATION});
                // Only 两只老虎 and jingyesi get a row; 185000 ms is 185 s, shown as 03:05.
                if (args[0].equals("两只老虎") || args[0].equals("jingyesi")) {
                    cursor.addRow(new Object[]{185000});
                }
                cursors.add(cursor);
                return cursor;
            }
            @Override public boolean onCreate() { return true; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        downloaded("60402", "两只老虎", 2102);
        // found by its local file name only
        downloaded("60601", "jingyesi", 2109);
        MusicDataFacade.deleteFileModel(app, "http://api.music-service.example/music/60601.mp3");
        MusicFileModel model = new MusicFileModel();
        model.setUrl("http://api.music-service.example/music/60601.mp3");
        model.setName("静夜思");
        model.setLocalname("jingyesi");
        model.setProgress(100);
        MusicDataFacade.saveFileModel(app, model);

        final ListView list = Robolectric.buildActivity(MusicDownloadManagerActivity.class).setup().get()
                .downloadedFragment.listView;
        // both rows show the duration once the lookup is done
        TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 2 && rowTime(list, 0).equals("03:05") && rowTime(list, 1).equals("03:05");
            }
        }, 10000);
        // Three queries: 两只老虎 by name, then 静夜思 by name with no row, then jingyesi by local name.
        assertEquals(3, cursors.size());
        // Every cursor the provider returned must have been closed by the page.
        for (Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    /**
     * Once the deletion's background work is done, and before the UI thread hears of it, the list
     * and its adapter still agree on the row count (else ListView's next layout pass throws: "The
     * content of the adapter has changed but ListView did not receive a notification").
     */
    private static void rowCountAgreesWhenTheDeletionIsDone(ListView list) throws Exception {
        // An empty task on AsyncTask's serial executor; it finishes only after the tasks queued
        // there before it, the deletion's background work included.
        FutureTask<Void> mark = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
            }
        }, null);
        AsyncTask.SERIAL_EXECUTOR.execute(mark);
        mark.get(10, TimeUnit.SECONDS);
        // ListView's count comes from its last layout, so it still matches the adapter only if the
        // adapter has not changed off the UI thread.
        assertEquals(list.getCount(), list.getAdapter().getCount());
    }

    private static String rowName(ListView list, int row) {
        // Reads the name from a row view that is already laid out; rows off screen have no child
        // view.
        return ((TextView) list.getChildAt(row).findViewById(R.id.musicText)).getText().toString();
    }

    private static String rowTime(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.time)).getText().toString();
    }

    /** A tap, then the frames that follow it. */
    private static void tap(View view) {
        // Idling the main looper runs the redraws and posted work the click sets off.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
