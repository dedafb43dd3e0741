/*
 * Shows finished downloads, read through the data facade as records with progress 100 and newest
 * update first, in a ListView backed by DownloadedAdapter. onCreateView inflates the layout, then
 * onActivityCreated finds the list and builds the adapter over musicFiles. The adapter holds that
 * list by reference, so each reload refills what it shows. A tap toggles the row's checked flag
 * while its checkbox is showing; otherwise it broadcasts the whole list with the tapped position
 * and opens the player. On resume, a stored counter of new downloads triggers a reload and, if
 * rows were added, a media-store duration lookup followed by a refresh through the handler.
 */
package com.drabedex.sleepmusic.music.downloadManagerPage;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drabedex.sleepmusic.R;
import com.drabedex.sleepmusic.domain.MusicFileModel;
import com.drabedex.sleepmusic.domain.MusicPlayListEntity;
import com.drabedex.sleepmusic.music.playMusicPage.MusicActivity;
import com.drabedex.sleepmusic.music.util.MusicStorage;
import com.drabedex.sleepmusic.proguard.MusicDataFacade;

import java.util.ArrayList;
import java.util.List;

public class MusicFragmentPageDownloaded extends Fragment {
    /**
     * Created once in initData and only cleared and refilled after that, because the adapter keeps
     * this same instance.
     */
    public List<MusicFileModel> musicFiles;
    ListView listView;
    boolean editMode = false;
    View rootView;
    Context context;
    DownloadedAdapter downloadAdapter;

    /**
     * Formats milliseconds as mm:ss, with both parts padded to two digits and leftover
     * milliseconds dropped. 185000 gives "03:05", and 3723000 gives "62:03" because minutes never
     * roll over into hours.
     */
    private String formatDuration(long ms) {
        String minutes = "" + (ms / 1000) / 60;
        if (minutes.length() < 2) {
            minutes = "0" + minutes;
        }
        String second = "" + (ms / 1000) % 60;
        if (second.length() < 2) {
            second = "0" + second;
        }
        return minutes + ":" + second;
    }

    /**
     * Fills in missing durations. For each model whose count time is null or empty, it queries the
     * media store for audio titled with the model's name. If nothing matches, it asks the media
     * scanner to scan the downloaded file and queries again by local name. Each positive duration
     * is formatted, saved through the facade under the model's URL and set on the model. When
     * several rows match, the last positive one wins.
     */
    void loadDurations(List<MusicFileModel> items) {
        for (int i = 0; i < items.size(); i++) {
            String countTime = items.get(i).getCount_time();
            if ((countTime == null) || (countTime.equals(""))) {
                MusicStorage.md5Hex(items.get(i).getUrl());
                ContentResolver resolver = getActivity().getContentResolver();
                Cursor cursor = resolver.query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "title=?",
                        new String[]{items.get(i).getName()}, null);

                // A null cursor and an empty one both send the lookup to the local-name path
                // below.
                if ((cursor != null) && (cursor.getCount() > 0)) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        int duration = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DURATION));
                        // A zero or negative duration leaves the model's count time unchanged.
                        if (duration > 0) {
                            String durationText = formatDuration(duration);
                            MusicDataFacade.updateFileCountTime(context, items.get(i).getUrl(), durationText);
                            items.get(i).setCount_time(durationText);
                        }
                        cursor.moveToNext();
                    }
                } else {
                    // Resolves the file from the URL and local name through MusicStorage; the scan
                    // and the second query use that path and the local name.
                    final String path = MusicStorage
                            .findDownloadedFile(items.get(i).getUrl(),
                                    context,items.get(i).getLocalname());

                    // Requests a scan so the media store can index the file; the second query
                    // below runs straight after the request.
                    MediaScannerConnection
                            .scanFile(context, new String[]{path}, null, null);

                    Cursor localNameCursor = resolver.query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "title=?",
                            new String[]{items.get(i).getLocalname()}, null);

                    if ((localNameCursor != null) && (localNameCursor.getCount() > 0)) {
                        localNameCursor.moveToFirst();
                        while (!localNameCursor.isAfterLast()) {
                            int duration = localNameCursor.getInt(localNameCursor
                                    .getColumnIndex(MediaStore.Audio.Media.DURATION));
                            if (duration > 0) {
                                String durationText = formatDuration(duration);
                                MusicDataFacade.updateFileCountTime(context, items.get(i).getUrl(), durationText);
                                items.get(i).setCount_time(durationText);
                            }
                            localNameCursor.moveToNext();
                        }
                    }
                    if (localNameCursor != null) {
                        localNameCursor.close();
                    }
                }
                // Closes the first cursor whichever branch ran, and only after the local-name path
                // has finished with its own cursor.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    void findListView() {
        listView = (ListView) rootView.findViewById(R.id.listView);
    }

    /**
     * Built with no looper argument, so it runs on the thread that creates the fragment. It
     * refreshes the adapter only for message 123, which onResume sends after durations are loaded.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 123) {
                if (downloadAdapter != null) {
                    downloadAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Only records the flag; rows switch to checkboxes when updateSelection runs and reads it.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /*负责填充listView的模型数据*/
    void initData() {
        // Creates the list before setupAdapter, which fills it and passes this same instance to
        // the adapter.
        musicFiles = new ArrayList<>();
        setupAdapter();
    }

    /**
     * Needs listView and musicFiles to be set first. It loads the rows before building the
     * adapter, so the adapter constructor seeds flags for every loaded row. It also starts a
     * DownloadRefreshThread that is given this fragment.
     */
    public void setupAdapter() {
        reloadMusicList();
        DownloadRefreshThread refreshThread = new DownloadRefreshThread(this);
        refreshThread.start();
        downloadAdapter = new DownloadedAdapter(context, musicFiles);
        listView.setAdapter(downloadAdapter);
        //添加item的监听事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long
                    id) {
                View checkView = view.findViewById(R.id.checkImageView);
                // The checkbox shows only for a row whose edit flag is true, so its visibility
                // tells whether the tap selects or plays.
                if (checkView.getVisibility() == View.VISIBLE) {
                    //设置当前状态
                    System.out.println("=====选择===" + downloadAdapter.items.size());
                    // If the URL has no flag, unboxing the null from get throws and the catch
                    // stores false, so the first tap on such a row leaves it unchecked.
                    try {
                        boolean checked = downloadAdapter.checkedStates.get(downloadAdapter.items.get(position).getUrl());
                        if (checked) {
                            downloadAdapter.checkedStates.put(downloadAdapter.items.get(position).getUrl(), false);
                        } else {
                            downloadAdapter.checkedStates.put(downloadAdapter.items.get(position).getUrl(), true);
                        }
                    } catch (Exception e) {
                        downloadAdapter.checkedStates.put(downloadAdapter.items.get(position).getUrl(), false);
                    }
                    // Redrawing rebinds the rows, and that is what brings selectedItems in line
                    // with the new flag.
                    downloadAdapter.notifyDataSetChanged();
                } else {
                    /**
                     * 1.cmd 2 向service 传递队列和播放哪一个
                     * 2.发送播放指令,携带position
                     * */
                    MusicPlayListEntity entity = new MusicPlayListEntity();
                    // Sends the whole list with the tapped index; the position refers to
                    // musicFiles, which the adapter shows in the same order.
                    entity.setFilelist(musicFiles);
                    Intent intent = new Intent();
                    // setPackage limits delivery of the broadcast to receivers in this app's
                    // package.
                    intent.setPackage("com.drabedex.sleepmusic");
                    intent.setAction("action.local_music");
                    intent.putExtra("playlist", entity);
                    intent.putExtra("position", position);
                    context.sendBroadcast(intent);

                    // Opens the player screen straight after the broadcast.
                    Intent playerIntent = new Intent(context, MusicActivity.class);
                    context.startActivity(playerIntent);
                }
            }
        });
    }

    /**
     * Reloads from the database. In edit mode it then marks every row as editing and gives each
     * URL a checked flag, keeping an existing flag's value and using false for a new URL. Outside
     * edit mode the flags stay as they were, so rows keep the visibility their last flags gave
     * them.
     */
    public void updateSelection() {
        reloadMusicList();
        if (editMode) {
            for (int i = 0; i < downloadAdapter.getCount(); i++) {
                String key = downloadAdapter.items.get(i).getUrl();
                if (downloadAdapter.checkedStates.containsKey(key)) {
                    boolean checked = downloadAdapter.checkedStates.get(key);
                    if (!checked) {
                        downloadAdapter.checkedStates.put(key, false);
                    } else {
                        downloadAdapter.checkedStates.put(key, true);
                    }
                } else {
                    downloadAdapter.checkedStates.put(key, false);
                }
                downloadAdapter.editStates.put(key, true);
            }
        }
        // Runs in both modes, so a reload alone also redraws the list.
        downloadAdapter.notifyDataSetChanged();
    }

    void reloadMusicList() {
        // Clears and refills in place instead of replacing the list, so the adapter's reference
        // still points at the current rows.
        musicFiles.clear();
        List<MusicFileModel> list = MusicDataFacade.listFileModels(getActivity(), "  progress = 100 ", " updateTime desc ");
        for (MusicFileModel model : list) {
            musicFiles.add(model);
        }
    }

    /**
     * Returns null until onActivityCreated has run initData.
     */
    public DownloadedAdapter getAdapter() {
        return downloadAdapter;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = getActivity();

        // Has to run before initData, because setupAdapter sets the adapter on listView.
        findListView();

        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // onActivityCreated later looks up the list view in this layout.
        rootView = inflater.inflate(R.layout.local_collect_fragment_page, null);
        context = getActivity();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // reload the list when downloads finished since the last check
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (MusicStorage.getIntPref(context, "fragment_page_down_num") != 0) {
                    MusicStorage.setIntPref(context, 0, "fragment_page_down_num");
                    int size = musicFiles.size();
                    updateSelection();
                    // Looks up durations only when the reload added rows. With 5 rows before and 6
                    // after it runs; with 6 and 6 it does not, even if a row was replaced.
                    if (size < musicFiles.size()) {
                        loadDurations(musicFiles);
                        handler.sendEmptyMessage(123);
                    }
                }
            }
        }, 100);
    }
}
